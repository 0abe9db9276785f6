/*
 * Fills one list row per SearchRoute with the driver's name and avatar when a user is attached,
 * plus start time, seat counts, cost and the plain from/to addresses. Rows are recycled, so each
 * branch sets the name visibility and starts the avatar task again. The SearchRoute is left on the
 * row as its tag.
 */
package ru.fentador.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.fentador.R;
import ru.fentador.api.json.Order.SearchRoute;
import ru.fentador.lib.DownloadImageTask;

public class RouteSearch extends ArrayAdapter<SearchRoute> {

    ArrayList<SearchRoute> items;


    Context context;

    public RouteSearch(Context context, ArrayList<SearchRoute> items) {
        super(context, R.layout.list_view_route_search, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = convertView;
        // A null convertView means there is no row to reuse, so a new one is inflated from
        // list_view_route_search.
        if (convertView == null)
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_view_route_search, null);


        SearchRoute route = items.get(pos);
        final TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
        final TextView textViewAddressFrom = (TextView) view.findViewById(R.id.textViewAddressFrom);
        final TextView textViewAddressTo = (TextView) view.findViewById(R.id.textViewAddressTo);
        final TextView textViewPrice = (TextView) view.findViewById(R.id.textViewPrice);
        final TextView textViewCountJoin = (TextView) view.findViewById(R.id.textView62);
        final TextView textViewCountFree = (TextView) view.findViewById(R.id.textView66);
        final TextView textViewTime = (TextView) view.findViewById(R.id.textView119);


        // With no user attached, the name view is hidden and the avatar task gets null instead of
        // a URL.
        if (route.getUser() != null) {
            // Visibility is set back because a recycled row may still have the name hidden from an
            // earlier route that had no user.
            textViewName.setVisibility(View.VISIBLE);
            if (route.getUser().getFullName() != null)
                textViewName.setText(route.getUser().getFullName());
            else
                textViewName.setText("");

            if (route.getUser().getUrlImage() != null) {
                new DownloadImageTask((ImageView) view.findViewById(R.id.imageView)).execute(route.getUser().getUrlImage());
            } else {
                new DownloadImageTask((ImageView) view.findViewById(R.id.imageView)).execute(null);
            }
        } else {
            textViewName.setVisibility(View.GONE);
            new DownloadImageTask((ImageView) view.findViewById(R.id.imageView)).execute(null);
        }




        textViewTime.setText(route.getStartTime());
        // Concatenation makes the counts text before they reach setText.
        textViewCountFree.setText(route.getCountFree() + "");
        textViewCountJoin.setText(route.getCountJoins() + "");
        textViewPrice.setText(route.getCost());
        // These are the short from/to addresses, not the full ones used by the join adapters.
        textViewAddressFrom.setText(route.getAddressFrom());
        textViewAddressTo.setText(route.getAddressTo());


        // The SearchRoute stays on the row so a click handler can read it back.
        view.setTag(route);
        return view;
    }
}
