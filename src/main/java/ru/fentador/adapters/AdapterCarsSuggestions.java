/*
 * Binds each Suggestion from the constructor's list into a row of the car suggestion layout. The
 * row shows the suggesting user's name, photo, rating, success and fail order counts, and the
 * offered cost. getView reuses the row it is handed when there is one and inflates a new one
 * otherwise. It sets every field on each call, so nothing from an earlier item stays on a reused
 * row, and it tags the row with the bound Suggestion so row handlers can read it back.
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
import ru.fentador.api.json.UsersRoutes.Suggestion;
import ru.fentador.lib.DownloadImageTask;

public class AdapterCarsSuggestions extends ArrayAdapter<Suggestion>
{
    /**
     * The same list given to the base ArrayAdapter; getView indexes it by position, so the base
     * adapter's count bounds the positions read here.
     */
    ArrayList<Suggestion> items;
    Context context;

    public AdapterCarsSuggestions(Context con, ArrayList<Suggestion> arr)
    {
        super(con, R.layout.list_view_car_suggestion, arr);

        items   = arr;
        context = con;
    }

    @Override
    public View getView(int pos,View v, ViewGroup parent)
    {
        View row = v;
        if (row==null){
            row = LayoutInflater.from(getContext()).inflate(R.layout.list_view_car_suggestion, null);
        }

        Suggestion u = items.get(pos);

        TextView textViewUserName = (TextView) row.findViewById(R.id.textView154);
        TextView textViewCost     = (TextView) row.findViewById(R.id.textView153);

        TextView textViewCountSuccess     = (TextView) row.findViewById(R.id.textView47);
        TextView textViewCountFail        = (TextView) row.findViewById(R.id.textView48);

        ImageView imageViewUser    = (ImageView) row.findViewById(R.id.imageView);

        RatingBar ratingBar = (RatingBar) row.findViewById(R.id.ratingBar3);

        // A null full name clears the name, so a recycled row keeps no other driver's name.
        if ( u.getUser().getFullName() != null )
        {
            textViewUserName.setText(u.getUser().getFullName());
        }
        else
        {
            textViewUserName.setText("");
        }

        if ( u.getUser().getUrlImage() != null )
        {
            new DownloadImageTask(imageViewUser).execute(u.getUser().getUrlImage());
        }
        else
        {
            // Without a URL the row gets the default photo, not the one it showed before.
            new DownloadImageTask(imageViewUser).execute(null);
        }

        // setIsIndicator(true) makes the bar display-only, so a touch on the row cannot change the
        // shown rating.
        ratingBar.setRating(u.getUser().getRating());
        ratingBar.setIsIndicator(true);

        // Appending "" builds a String, so setText shows the number itself instead of treating an
        // int as a string resource id.
        textViewCountSuccess.setText(u.getUser().getCountOrdersSuccess()+"");
        textViewCountFail.setText(u.getUser().getCountOrdersFail()+"");

        // The cost goes through the same concatenation, so any value, including null, becomes its
        // text form.
        textViewCost.setText(u.getCost()+"");
        // Сохраняем объект в ячейке
        row.setTag(u);

        return(row);
    }
}
