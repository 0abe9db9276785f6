/*
 * Builds one row per order Route, with separate layouts of information for client routes and car
 * routes, in the route row layout. getView first picks the cost to show, then hides the client
 * suggestions block. It next applies the client-type or car-type visibility rules, sets the time
 * and, for routes with a join route, the status from that join. It finally fills the addresses and
 * tags the row with the route. The steps run in this order because later ones override what
 * earlier ones set, such as the status line the client branch hides.
 */
package ru.fentador.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.fentador.R;

public class Route extends ArrayAdapter<ru.fentador.api.json.Order.Route>
{
    /**
     * The same list given to the base adapter; getView reads the route at each position from it.
     */
    ArrayList<ru.fentador.api.json.Order.Route> items;
    Context context;

    public Route(Context con, ArrayList<ru.fentador.api.json.Order.Route> arr)
    {
        super(con, R.layout.list_view_route, arr);

        items   = arr;
        context = con;
    }

    @Override
    public View getView(int pos,View v, ViewGroup parent)
    {
        View row = v;
        if (row==null){
            row = LayoutInflater.from(getContext()).inflate(R.layout.list_view_route, null);
        }

        ru.fentador.api.json.Order.Route u = items.get(pos);

        TextView textViewAddressFrom = (TextView) row.findViewById(R.id.textViewAddressFrom);
        TextView textViewAddressTo   = (TextView) row.findViewById(R.id.textViewAddressTo);
        TextView textViewPrice       = (TextView) row.findViewById(R.id.textViewPrice);
        TextView textViewRub         = (TextView) row.findViewById(R.id.textViewRub);
        TextView textViewCountJoin   = (TextView) row.findViewById(R.id.textView62);
        TextView textViewCountFree   = (TextView) row.findViewById(R.id.textView66);
        TextView textViewTime        = (TextView) row.findViewById(R.id.textView123);
        TextView textViewStatus      = (TextView) row.findViewById(R.id.textView74);

        RelativeLayout relativeLayoutInfo       = (RelativeLayout) row.findViewById(R.id.relativeLayout22);
        RelativeLayout relativeLayoutInfoClient = (RelativeLayout) row.findViewById(R.id.relativeLayout34);

        TextView textViewCountSuggestions   = (TextView) row.findViewById(R.id.textView148);

        // A client route with a join route whose cost is set shows the join's cost, and every
        // other case keeps the route's own cost. For example, own "500" and join "450" show "450",
        // and a join cost of null shows "500".
        String cost = u.getCost();

        if ( u.getType() == ru.fentador.api.json.Order.Route.TYPE_CLIENT && u.getJoinRoute() != null )
        {
            if ( u.getJoinRoute().getCost() != null )
            {
                cost = u.getJoinRoute().getCost();
            }
        }

        textViewPrice.setText(cost);
        // The suggestions counter is hidden unless the client block below shows it.
        relativeLayoutInfoClient.setVisibility(View.GONE);

        // Client routes hide the status line and the car info block, which the car branch below
        // makes visible again for car routes.
        if ( u.getType() == ru.fentador.api.json.Order.Route.TYPE_CLIENT )
        {
            textViewStatus.setVisibility(View.GONE);
            relativeLayoutInfo.setVisibility(View.GONE);

            // For client routes, a null or "0" cost hides the price and currency label, and any
            // other cost shows them.
            if ( cost == null || cost.equals("0") )
            {
                textViewPrice.setVisibility(View.GONE);
                textViewRub.setVisibility(View.GONE);
            }
            else
            {
                textViewPrice.setVisibility(View.VISIBLE);
                textViewRub.setVisibility(View.VISIBLE);
            }

            // The counter appears only on the user's own client routes with at least one
            // suggestion; for example 3 suggestions show "3". Zero leaves the block hidden from
            // above.
            if ( u.isMy() )
            {
                if ( u.getCountSuggestions() > 0 )
                {
                    relativeLayoutInfoClient.setVisibility(View.VISIBLE);
                    textViewCountSuggestions.setText(u.getCountSuggestions()+"");
                }
            }
        }

        // Car routes turn on the status, info block, price and currency label, undoing any hiding
        // a recycled row kept from a client route.
        if ( u.getType() == ru.fentador.api.json.Order.Route.TYPE_CAR )
        {
            textViewStatus.setVisibility(View.VISIBLE);
            relativeLayoutInfo.setVisibility(View.VISIBLE);
            textViewRub.setVisibility(View.VISIBLE);
            textViewPrice.setVisibility(View.VISIBLE);

            // The next day's status text is shown here, but the join route block below replaces it
            // when a join route exists.
            textViewStatus.setText(u.getNextDay().getStatus());

            // When the next day is active, the free and joined counts are shown. Otherwise the
            // free field gets the passengers string; the joined count is shown either way.
            if ( u.getNextDay().isActive() )
            {
                textViewCountFree.setText(u.getNextDay().getCountFree()+"");
                textViewCountJoin.setText(u.getNextDay().getCountJoins()+"");
            }
            else
            {
                textViewCountFree.setText(u.getPassengersString());
                textViewCountJoin.setText(u.getNextDay().getCountJoins()+"");
            }
        }

        // A join route switches the time to the route_car_next template and makes the status show
        // the join's car confirmation, overriding the client branch that hid it.
        if ( u.getJoinRoute() != null )
        {
            textViewTime.setText(String.format(context.getString(R.string.route_car_next), u.getNextDay().getStartTime()));
            textViewStatus.setVisibility(View.VISIBLE);
            textViewStatus.setText(u.getJoinRoute().getStatusCarConfirm());
        }
        else
        {
            // Without a join route the start time goes into the offter_route_next template, and
            // the status keeps what the type branches set.
            textViewTime.setText(String.format(context.getString(R.string.offter_route_next), u.getNextDay().getStartTime()));
        }

        // Заполняем ячейки данными
        textViewAddressFrom.setText(u.getAddressFullFrom());
        // Addresses are set last and unconditionally, so they always match the current route
        // whatever branch ran.
        textViewAddressTo.setText(u.getAddressFullTo());

        // Сохраняем объект в ячейке
        row.setTag(u);

        return(row);
    }
}
