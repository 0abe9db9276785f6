/*
 * Fills one row of the all-passengers route layout for each RoutePublic. The row holds the price
 * with its currency label, the user's photo, the next day's start time, the from and to addresses,
 * a status line for the user's own routes, and a count formatted into the free-passengers string.
 * getView reuses a recycled row when one is given, looks up every child view, then sets each one
 * from the item so the row shows only the current route. The bound RoutePublic is stored as the
 * row's tag.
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
import ru.fentador.api.json.Routes.RoutePublic;
import ru.fentador.lib.DownloadImageTask;

public class AdapterRouteAllCars extends ArrayAdapter<RoutePublic>
{
    /**
     * The same list handed to the base ArrayAdapter; getView reads items from it by position.
     */
    ArrayList<RoutePublic> items;
    Context context;

    public AdapterRouteAllCars(Context con, ArrayList<RoutePublic> arr)
    {
        super(con, R.layout.list_view_route_all_passengers, arr);

        items   = arr;
        context = con;
    }

    @Override
    public View getView(int pos,View v, ViewGroup parent)
    {
        View row = v;
        if (row==null){
            row = LayoutInflater.from(getContext()).inflate(R.layout.list_view_route_all_passengers, null);
        }

        RoutePublic u = items.get(pos);

        TextView textViewAddressFrom = (TextView) row.findViewById(R.id.textViewAddressFrom);
        TextView textViewAddressTo   = (TextView) row.findViewById(R.id.textViewAddressTo);
        TextView textViewPrice       = (TextView) row.findViewById(R.id.textViewPrice);
        TextView textViewRub         = (TextView) row.findViewById(R.id.textViewRub);
        TextView textViewTime        = (TextView) row.findViewById(R.id.textView123);
        TextView textViewStatus      = (TextView) row.findViewById(R.id.textView146);
        TextView textViewP           = (TextView) row.findViewById(R.id.textViewP);

        ImageView imageViewUser       = (ImageView) row.findViewById(R.id.imageView39);

        // Заполняем ячейки данными
        textViewPrice.setText(u.getCost());


        // Only a cost of exactly "0" hides the price and its currency label. For example "350"
        // shows "350" with the label. getCost must not return null here, because equals is called
        // on it.
        if (u.getCost().equals("0")){
            textViewPrice.setVisibility(View.GONE);
            textViewRub.setVisibility(View.GONE);
        }else{
            textViewPrice.setVisibility(View.VISIBLE);
            textViewRub.setVisibility(View.VISIBLE);
            textViewPrice.setText(u.getCost());
        }

        // The photo download starts only when the user has an image URL. Without one the row
        // gets the default photo, not the one it showed before.
        if(u.getUser().getUrlImage() != null){

            new DownloadImageTask(imageViewUser).execute(u.getUser().getUrlImage());

        }else{
            new DownloadImageTask(imageViewUser).execute(null);
        }

        // The start time is shown as returned, with no template around it, and getNextDay must not
        // be null.
        textViewTime.setText(u.getNextDay().getStartTime());
        textViewAddressFrom.setText(u.getAddressFullFrom());
        textViewAddressTo.setText(u.getAddressFullTo());


        // Routes that are the current user's own show the status line. Others hide it, which also
        // hides any text a recycled row carried.
        if(u.isMy()){
            // Only the waiting, taken and cancelled statuses set a text here; another leaves it empty.
            textViewStatus.setText("");
            if(u.getStatus() == RoutePublic.STATUS_WAITING) {
                textViewStatus.setText(context.getString(R.string.route_suggestions_send_waiting));
            }

            if(u.getStatus() == RoutePublic.STATUS_CLIENT_TAKE) {
                textViewStatus.setText(context.getString(R.string.route_suggestions_send_take));
            }

            if(u.getStatus() == RoutePublic.STATUS_CLIENT_CANCEL) {
                textViewStatus.setText(context.getString(R.string.route_suggestions_send_cancel));
            }
            // Visibility is set after the text, so the line shows even when it was cleared to
            // empty above.
            textViewStatus.setVisibility(View.VISIBLE);
        }else{
            textViewStatus.setVisibility(View.GONE);
        }

        // getPassengers is placed into the free_passengers_count template by String.format, which
        // uses the default locale.
        textViewP.setText(String.format(context.getString(R.string.free_passengers_count), u.getPassengers()));
        // Сохраняем объект в ячейке
        row.setTag(u);

        return(row);
    }
}
