/*
 * Shows a read-only list of user reviews with name, comment, star rating and round avatar. Rows
 * are recycled through a ViewHolder tag, and the star colours are tinted once, when a row is
 * inflated. Every item is disabled, so rows do not respond as clickable items.
 */
package vn.lanvetra.hellolingo.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import vn.lanvetra.hellolingo.R;
import vn.lanvetra.hellolingo.customView.CircleTransform;
import vn.lanvetra.hellolingo.object.UserReview;

public class ReviewAdapter extends ArrayAdapter<UserReview> {
    List<UserReview> reviews;
    Context mContext;
    public ReviewAdapter(Context context, List<UserReview> reviews) {
        super(context, R.layout.item_review_user, reviews);
        this.reviews = reviews;
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is used only when inflating; a recycled row replaces it with the holder
        // from its tag.
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_review_user, parent, false);
            viewHolder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            viewHolder.txt_comment = (TextView) convertView.findViewById(R.id.txt_comment);
            viewHolder.img_profile = (ImageView) convertView.findViewById(R.id.img_profile);
            viewHolder.rate = (RatingBar) convertView.findViewById(R.id.rate);
            // Tints layer 2 of the rating drawable, the filled stars, with the primary colour and
            // layer 0, the background, with colorBackDark1. The tint stays with the recycled view,
            // so it is applied only on inflation.
            LayerDrawable stars = (LayerDrawable) viewHolder.rate.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(convertView.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(mContext.getResources().getColor(R.color.colorBackDark1), PorterDuff.Mode.SRC_ATOP);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        UserReview myReview = getItem(position);

        viewHolder.txt_name.setText(myReview.getUserName());
        // A null or empty comment shows a placeholder instead of the bare prefix.
        if(myReview.getComment() == null || myReview.getComment().equals("")){
            viewHolder.txt_comment.setText("Comment: Nothing");
        } else {
            viewHolder.txt_comment.setText("Comment: " + myReview.getComment());
        }


        // The rate is stored as a string and parsed as a float, e.g. "4.5" fills four and a half
        // stars.
        viewHolder.rate.setRating(Float.parseFloat(myReview.getRate()));
        // Picasso loads the avatar asynchronously, showing the user placeholder until then, and
        // applies CircleTransform before setting the image.
        Picasso.with(mContext).load(myReview.getAvatar())
                .placeholder(R.drawable.user)
                .transform(new CircleTransform())
                .into(viewHolder.img_profile);

        return convertView;
    }

    @Override
    public int getCount() {
        return reviews.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so the list never treats a tap as an item click.
        return false;
    }


    static class ViewHolder {
        public TextView txt_name;
        public TextView txt_comment;
        public RatingBar rate;
        public ImageView img_profile;
    }
}
