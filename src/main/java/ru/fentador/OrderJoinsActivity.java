/*
 * Lists the joins held in the shared Config singleton, with their count above the list, and opens
 * MapRouteOrderJoinActivity for the tapped join after storing it in Config.join. The user type
 * comes from the "type_user" extra, defaulting to the car type; it is passed both to the row
 * adapter and to the next screen. When Config holds a core order that is not a route, a panel for
 * that order is filled in and shown. Tapping the panel picks a screen from the order's car status,
 * records the order id, opens that screen on top of a cleared stack and closes this one.
 */
package ru.fentador;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.fentador.adapters.OrderJoin;
import ru.fentador.api.json.Order.Join;
import ru.fentador.api.json.Order.OrderCore;
import ru.fentador.car.CompleteActivity;
import ru.fentador.car.MapOrderFromActivity;
import ru.fentador.car.MapOrderToActivity;
import ru.fentador.car.MapOrderWaitingActivity;
import ru.fentador.lib.Activity;
import ru.fentador.lib.Config;
import ru.fentador.lib.DownloadImageTask;

public class OrderJoinsActivity extends Activity {

    OrderJoin adapter;
    /**
     * Values for the "type_user" extra; they are public static so callers can use them when
     * building that extra.
     */
    public static int TYPE_USER_CLIENT = 0;
    public static int TYPE_USER_CAR = 1;
    int typeUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_joins);
        setActionBarTitle(getString(R.string.joins));

        // With no extra, the screen acts for the car side.
        typeUser = getIntent().getIntExtra("type_user", TYPE_USER_CAR);

        TextView textViewCount = (TextView) findViewById(R.id.textViewCount);
        // The count is the size of Config joins, so three joins show "3 " followed by the
        // localized word.
        textViewCount.setText(Config.getInstance().joins.size() + " " + getString(R.string.companion_a_lower));

        ListView listView = (ListView) findViewById(R.id.listView);
        // The adapter gets the same list instance that the click handler indexes, which keeps row
        // positions lined up with Config joins.
        ArrayList<Join> joins =  Config.getInstance().joins;
        adapter = new OrderJoin(this, joins, typeUser);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapters, View view, int pos, long id) {
                try {
                    // The chosen join is handed to the next screen through Config, not through the
                    // intent. Any exception here, such as a position outside the list, shows the
                    // request error instead of opening the route.
                    Config.getInstance().join = Config.getInstance().joins.get(pos);

                    Intent intent = new Intent(OrderJoinsActivity.this, MapRouteOrderJoinActivity.class);
                    intent.putExtra("type_user", typeUser);
                    startActivity(intent);
                } catch (Exception e) {
                    displayErrorMessage(getString(R.string.error_request));
                }
            }
        });

        // The order panel appears only when both conditions hold, so clickItemCoreOrder can assume
        // orderCore is not null.
        if (Config.getInstance().orderCore != null && !Config.getInstance().orderCore.isRoute()) {
            clickItemCoreOrder();
        }
    }

    private void clickItemCoreOrder() {
        final RelativeLayout relationLayoutOrderCore = (RelativeLayout) findViewById(R.id.relationLayoutOrderCore);

        ImageView imageViewAvatar = (ImageView) findViewById(R.id.imageView21);
        TextView textViewName = (TextView) findViewById(R.id.textView35);
        TextView textViewFrom = (TextView) findViewById(R.id.textView40);
        TextView textViewTo = (TextView) findViewById(R.id.textView41);
        TextView textViewPrice = (TextView) findViewById(R.id.textView39);

        // Name and avatar are set only when present, so a missing value keeps whatever the layout
        // shows.
        if (Config.getInstance().orderCore.getUser().getFullName() != null) {
            textViewName.setText(Config.getInstance().orderCore.getUser().getFullName());
        }

        if (Config.getInstance().orderCore.getUser().getUrlImage() != null) {
            new DownloadImageTask(imageViewAvatar).execute(Config.getInstance().orderCore.getUser().getUrlImage());
        }

        textViewFrom.setText(Config.getInstance().orderCore.getAddressFrom());
        textViewTo.setText(Config.getInstance().orderCore.getAddressTo());
        textViewPrice.setText(Config.getInstance().orderCore.getCost());
        relationLayoutOrderCore.setVisibility(View.VISIBLE);

        relationLayoutOrderCore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;

                // Each car status maps to one screen: take, arrived, destination, complete and
                // active. Any other status leaves intent null and shows the error.
                if (Config.getInstance().orderCore.getCarStatus() == OrderCore.STATUS_TAKE) {
                    intent = new Intent(OrderJoinsActivity.this, MapOrderFromActivity.class);
                } else if (Config.getInstance().orderCore.getCarStatus() == OrderCore.STATUS_ARRIVED) {
                    intent = new Intent(OrderJoinsActivity.this, MapOrderWaitingActivity.class);
                } else if (Config.getInstance().orderCore.getCarStatus() == OrderCore.STATUS_DESTINATION) {
                    intent = new Intent(OrderJoinsActivity.this, MapOrderToActivity.class);
                } else if (Config.getInstance().orderCore.getCarStatus() == OrderCore.STATUS_COMPLETE) {
                    intent = new Intent(OrderJoinsActivity.this, CompleteActivity.class);
                } else if (Config.getInstance().orderCore.getCarStatus() == OrderCore.STATUS_ACTIVE) {
                    intent = new Intent(OrderJoinsActivity.this, ru.fentador.car.MapActivity.class);
                }

                if (intent != null) {
                    // The order id is saved before leaving. The clear-top flag plus finish() keep
                    // this screen from staying behind the opened one.
                    setCoreOrderId(Config.getInstance().orderCore.getOrderId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    displayErrorMessage(getString(R.string.error_request));
                }
            }
        });
    }
}
