/*
 * Builds list rows for order joins, showing the client's name and photo, the order's from and to
 * addresses, and a price. Which price is shown depends on the user type passed to the constructor.
 * getView reuses or inflates the row, fills it from the Join at the position, and copies the
 * adapter's user type onto that Join before storing it as the row's tag. Code that later reads the
 * tag therefore gets the type together with the join.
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

import ru.fentador.OrderJoinsActivity;
import ru.fentador.R;
import ru.fentador.api.json.Order.Join;
import ru.fentador.lib.DownloadImageTask;

public class OrderJoin extends ArrayAdapter<Join> {

    ArrayList<Join> items;
    /**
     * Fixed for the adapter's lifetime; it picks the price field in getView and is written onto
     * each bound Join.
     */
    int typeUser;

    public OrderJoin(Context con, ArrayList<Join> arr, int tUser)
    {
        super(con, R.layout.list_view_car_order_join, arr);

        items   = arr;
        typeUser = tUser;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent)
    {
        View row = v;
        if (row==null){

            row = LayoutInflater.from(getContext()).inflate(R.layout.list_view_car_order_join, null);
        }

        Join o = items.get(pos);

        TextView textViewName        = (TextView) row.findViewById(R.id.textViewName);
        TextView textViewAddressFrom = (TextView) row.findViewById(R.id.textViewAddressFrom);
        TextView textViewAddressTo   = (TextView) row.findViewById(R.id.textViewAddressTo);
        TextView textViewPrice       = (TextView) row.findViewById(R.id.textViewPrice);

        // A missing client name clears the name, and a missing image URL puts the default photo,
        // so a recycled row shows nothing of the previous client.
        if ( o.getClientUser().getFullName() != null )
        {
            textViewName.setText(o.getClientUser().getFullName());
        }
        else
        {
            textViewName.setText("");
        }

        if ( o.getClientUser().getUrlImage() != null )
        {
            ImageView imageView = (ImageView) row.findViewById(R.id.imageView);
            new DownloadImageTask(imageView).execute(o.getClientUser().getUrlImage());
        }
        else
        {
            new DownloadImageTask((ImageView) row.findViewById(R.id.imageView)).execute(null);
        }

        // The car user type shows getCostCar, and any other value shows getCostClient. So an
        // adapter built with TYPE_USER_CAR shows the car side's cost on every row.
        if ( typeUser == OrderJoinsActivity.TYPE_USER_CAR )
        {
            textViewPrice.setText(o.getCostCar());
        }
        else
        {
            textViewPrice.setText(o.getCostClient());
        }

        textViewAddressFrom.setText(o.getOrder().getAddressFrom());
        textViewAddressTo.setText(o.getOrder().getAddressTo());

        // The Join is changed in place, so the value stays on the shared list item after this row
        // is recycled.
        o.typeUser = typeUser;

        row.setTag(o);

        return(row);
    }
}
