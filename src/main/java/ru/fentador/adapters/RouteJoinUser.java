/*
 * Fills one list row per Join with the route owner's avatar, name, full addresses and passenger
 * wording, and flags joins that are still unconfirmed. Rows are recycled by ListView. The row's
 * tag holds the Join's Route, not the Join itself.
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
import ru.fentador.api.json.Routes.Join;
import ru.fentador.lib.DownloadImageTask;

public class RouteJoinUser extends ArrayAdapter<Join> {

    ArrayList<Join> items;


    Context context;

    public RouteJoinUser(Context context, ArrayList<Join> items) {
        super(context, R.layout.list_view_route_join_user, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row is inflated only for a null convertView; otherwise every view below belongs to
        // a reused row and is fully overwritten.
        if (convertView == null)
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_view_route_join_user, null);


        Join join = items.get(pos);
        final ImageView imageViewAvatar = (ImageView) view.findViewById(R.id.imageView);
        final TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
        final TextView textViewAddressFrom = (TextView) view.findViewById(R.id.textViewAddressFrom);
        final TextView textViewAddressTo = (TextView) view.findViewById(R.id.textViewAddressTo);
        final TextView textViewCount = (TextView) view.findViewById(R.id.textView119);


        final TextView textViewNoConfirm = (TextView) view.findViewById(R.id.textView102);


        // Either way a DownloadImageTask runs on the avatar view; when there is no URL it receives
        // null.
        if (join.getRoute().getUser().getUrlImage() != null) {
            new DownloadImageTask(imageViewAvatar).execute(join.getRoute().getUser().getUrlImage());
        } else {
            new DownloadImageTask(imageViewAvatar).execute(null);
        }

        if (join.getRoute().getUser().getFullName() != null)
            textViewName.setText(join.getRoute().getUser().getFullName());
        else
            textViewName.setText("");

        textViewAddressFrom.setText(join.getRoute().getAddressFullFrom());
        textViewAddressTo.setText(join.getRoute().getAddressFullTo());
        textViewCount.setText(join.getRoute().getPassengersWord());



        // The notice shows only when the join is the user's own, the route is not, and
        // getIsConfirm() is -1. For example, join isMy true, route isMy false and getIsConfirm 0
        // hides it, while -1 shows it. Every path sets the visibility explicitly, so a recycled
        // row never keeps the old state.
        if (!join.isMy() || join.getRoute().isMy())
            textViewNoConfirm.setVisibility(View.GONE);
        else {
            if (join.getIsConfirm() == -1)
                textViewNoConfirm.setVisibility(View.VISIBLE);
            else
                textViewNoConfirm.setVisibility(View.GONE);
        }




        // Click handlers get the Route back from the tag; the Join itself is not stored on the
        // view.
        view.setTag(join.getRoute());
        return view;
    }
}
