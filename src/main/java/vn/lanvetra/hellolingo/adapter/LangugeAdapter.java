package vn.lanvetra.hellolingo.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Language names for the translator's spinners, one row of the given layout each.
 */
public class LangugeAdapter extends ArrayAdapter<String> {

    public LangugeAdapter(Context context, int resource, List<String> languages) {
        super(context, resource, languages);
    }
}
