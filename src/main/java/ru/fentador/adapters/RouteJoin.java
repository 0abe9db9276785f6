/*
 * Fills one list row per Route with the driver's name and avatar, next-day seat counts, start
 * time, cost and both full addresses, all read through route.getJoinRoute(). ListView calls
 * getView for each visible position and reuses an old row when it can. The Route is left on the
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
import ru.fentador.api.json.Order.Route;
import ru.fentador.lib.DownloadImageTask;

public class RouteJoin extends ArrayAdapter<Route> {

    ArrayList<Route> items;


    Context context;

    public RouteJoin(Context context, ArrayList<Route> items) {
        super(context, R.layout.list_view_route_join, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a null convertView inflates a new row, so on a recycled row every view found below
        // must be overwritten on each call.
        if (convertView == null)
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_view_route_join, null);


        Route route = items.get(pos);
        final TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
        final TextView textViewAddressFrom = (TextView) view.findViewById(R.id.textViewAddressFrom);
        final TextView textViewAddressTo = (TextView) view.findViewById(R.id.textViewAddressTo);
        final TextView textViewPrice = (TextView) view.findViewById(R.id.textViewPrice);
        final TextView textViewCountJoin = (TextView) view.findViewById(R.id.textView62);
        final TextView textViewCountFree = (TextView) view.findViewById(R.id.textView66);
        final TextView textViewTime = (TextView) view.findViewById(R.id.textView68);


        // A null name is replaced by an empty one, so a recycled row does not keep the previous
        // driver's name.
        if (route.getJoinRoute().getUser().getFullName() != null)
            textViewName.setText(route.getJoinRoute().getUser().getFullName());
        else
            textViewName.setText("");

        // Both branches start a DownloadImageTask on the same image view; without a URL it is
        // given null.
        if (route.getJoinRoute().getUser().getUrlImage() != null) {
            new DownloadImageTask((ImageView) view.findViewById(R.id.imageView)).execute(route.getJoinRoute().getUser().getUrlImage());
        } else {
            new DownloadImageTask((ImageView) view.findViewById(R.id.imageView)).execute(null);
        }

        // String concatenation turns the counts into text, so setText receives characters rather
        // than a numeric value it would take as a resource id.
        textViewCountFree.setText(route.getJoinRoute().getNextDay().getCountFree()+"");
        textViewCountJoin.setText(route.getJoinRoute().getNextDay().getCountJoins()+"");

        textViewPrice.setText(route.getJoinRoute().getCost());

        textViewTime.setText(route.getJoinRoute().getNextDay().getStartTime());

        textViewAddressFrom.setText(route.getAddressFullFrom());
        textViewAddressTo.setText(route.getAddressFullTo());


        // Keeps the Route on the row so a click handler can read it back from the view.
        view.setTag(route);
        return view;
    }
}
