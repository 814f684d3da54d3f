/*
 * Displays a fixed String array of sentences, one TextView row per entry.
 */
package vn.lanvetra.hellolingo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import vn.lanvetra.hellolingo.R;

public class SentenceAdapter extends ArrayAdapter<String> {

    Context context;
    String[] sentences;
    public SentenceAdapter(Context context, String[] sentences) {
        // The array is not handed to the superclass; getView and getCount use the sentences field.
        super(context, R.layout.row_sentence);
        this.context = context;
        this.sentences = sentences;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is never reused.
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.row_sentence, parent, false);
        TextView tvSentence = (TextView) view.findViewById(R.id.tv_sentence);
        tvSentence.setText(sentences[position]);
        return view;
    }

    @Override
    public int getCount() {
        return sentences.length;
    }
}
