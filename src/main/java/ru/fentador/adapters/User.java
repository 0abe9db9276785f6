/*
 * Shows one list row per user with the name, avatar, a read-only star rating and the counts of
 * successful and failed orders. The adapter has the same simple name as the model class, so the
 * model is always written fully qualified. Rows are recycled, and the user object is left on the
 * row as its tag.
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
import ru.fentador.lib.DownloadImageTask;

public class User extends ArrayAdapter<ru.fentador.api.json.User.User> {

    ArrayList<ru.fentador.api.json.User.User> items;


    public User(Context context, ArrayList<ru.fentador.api.json.User.User> items) {
        super(context, R.layout.list_view_user, items);
        this.items = items;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row is inflated only when ListView has none to recycle.
        if (convertView == null)
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_view_user, null);


        ru.fentador.api.json.User.User user = items.get(pos);
        final TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar3);
        final TextView textViewCountSuccess = (TextView) view.findViewById(R.id.textView47);
        final TextView textViewCountFail = (TextView) view.findViewById(R.id.textView48);


        // An empty name replaces null, so a reused row does not keep the previous user's name.
        if (user.getFullName() != null)
            textViewName.setText(user.getFullName());
        else
            textViewName.setText("");


        // Both branches start a DownloadImageTask on the avatar view; the else branch passes null.
        if (user.getUrlImage() != null) {
            new DownloadImageTask((ImageView) view.findViewById(R.id.imageView)).execute(user.getUrlImage());
        } else {
            new DownloadImageTask((ImageView) view.findViewById(R.id.imageView)).execute(null);
        }

        ratingBar.setRating(user.getRating());
        // Indicator mode stops touches from changing the stars, so the bar only shows getRating().
        ratingBar.setIsIndicator(true);


        // The counts become text by concatenation before setText.
        textViewCountSuccess.setText(user.getCountOrdersSuccess()+"");
        textViewCountFail.setText(user.getCountOrdersFail()+"");



        view.setTag(user);
        return view;
    }
}
