/*
 * Shows one list row per review with the reviewer's name and avatar, the review text, its date and
 * a read-only rating. Each row is either a recycled view or a newly inflated one. The ReviewsItem
 * stays on the row as its tag.
 */
package ru.fentador.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

import ru.fentador.R;
import ru.fentador.api.json.User.ReviewsItem;
import ru.fentador.lib.DownloadImageTask;

public class UserReviews extends ArrayAdapter<ReviewsItem> {

    /**
     * getView reads reviews by position from this list, which is also the one passed to the
     * ArrayAdapter superclass.
     */
    private ArrayList<ReviewsItem> items;



    public UserReviews(Context context, ArrayList<ReviewsItem> items) {
        super(context, R.layout.list_view_user_reviews, items);
        this.items = items;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View v = convertView;

        // A row is inflated only when convertView is null; otherwise the recycled row's views are
        // overwritten below.
        if (convertView == null)
            v = LayoutInflater.from(getContext()).inflate(R.layout.list_view_user_reviews, null);


        ReviewsItem review = items.get(pos);

        final TextView textViewName = (TextView)v.findViewById(R.id.textViewName);
        // The reviewer's name here and the avatar URL below are both read through
        // review.getUser().
        textViewName.setText(review.getUser().getFullName());

        final TextView textViewText = (TextView)v.findViewById(R.id.textViewText);
        textViewText.setText(review.getText());

        final TextView textViewDate = (TextView)v.findViewById(R.id.textViewDate);
        textViewDate.setText(review.getDate());

        final RatingBar ratingBar = (RatingBar)v.findViewById(R.id.ratingBar);
        ratingBar.setRating(review.getRating());
        // Indicator mode leaves the stars for display only, so touches cannot change the rating
        // shown.
        ratingBar.setIsIndicator(true);

        // Either way a DownloadImageTask runs on the avatar view; with no URL it is given null.
        if (review.getUser().getUrlImage() != null) {
            new DownloadImageTask((ImageView) v.findViewById(R.id.imageView)).execute(review.getUser().getUrlImage());
        } else {
            new DownloadImageTask((ImageView) v.findViewById(R.id.imageView)).execute(null);
        }

        v.setTag(review);

        return v;
    }

}
