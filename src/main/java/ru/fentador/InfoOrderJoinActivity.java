/*
 * Shows the details of a joined order: the left and right prices, the passenger count and the list
 * of users. The order id and hash come from the intent extras and are sent with the token in one
 * info request. The views are filled and the progress dialog is closed only in the success
 * callback, after all the fields are set. The error callback does nothing.
 */
package ru.fentador;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ru.fentador.adapters.User;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.json.OrdersJoin.Info;
import ru.fentador.api.services.OrdersJoinService;
import ru.fentador.lib.Activity;

public class InfoOrderJoinActivity extends Activity {

    LinearLayout linearLayout;
    TextView textViewDialogJoinPriceTextLeft;
    TextView textViewDialogJoinPriceLeft;
    TextView textViewDialogJoinPriceTextRight;
    TextView textViewDialogJoinPriceRight;
    TextView textViewCount;
    ListView listView;
    User adapter;
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_order_join);
        setActionBarTitle(getString(R.string.title_order_join_info));

        // id and hash are passed to the info request exactly as they arrive, and may be null if
        // the caller left them out.
        String id = getIntent().getStringExtra("id");
        String hash = getIntent().getStringExtra("hash");

        activity = this;
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        textViewDialogJoinPriceTextLeft = (TextView) findViewById(R.id.textView42);
        textViewDialogJoinPriceTextRight = (TextView) findViewById(R.id.textView44);
        textViewDialogJoinPriceLeft = (TextView) findViewById(R.id.textView43);
        textViewDialogJoinPriceRight = (TextView) findViewById(R.id.textView45);
        textViewCount = (TextView) findViewById(R.id.textViewCount);
        listView = (ListView) findViewById(R.id.listView);

        showProgressDialog();

        CallbackResponse<Response<Info>> request = new CallbackResponse<>();
        request.setContext(activity);
        request.setResult(new Result<Response<Info>>() {
            @Override
            public void success(Response<Info> response) {
                // The price captions are replaced only for the car user type. Every other type
                // keeps the captions defined in the layout.
                if (response.getData().getTypeUser() == OrderJoinsActivity.TYPE_USER_CAR) {
                    textViewDialogJoinPriceTextLeft.setText(getString(R.string.title_price_left));
                    textViewDialogJoinPriceTextRight.setText(getString(R.string.title_price_right));
                }
                textViewDialogJoinPriceLeft.setText(response.getData().getPriceLeft());
                textViewDialogJoinPriceRight.setText(response.getData().getPriceRight());
                textViewCount.setText(response.getData().getCountPassengers());
                // The adapter is built from the users list in the response and set on the list
                // view only after the response arrives.
                adapter = new User(activity, response.getData().getUsers());
                listView.setAdapter(adapter);
                // The dialog is hidden after every view has been set, so it stays visible while
                // the screen is being filled.
                hideProgressDialog("info order");
            }

            @Override
            public void error(Response<Info> response) {

            }
        });
        // The request runs asynchronously, so onCreate returns with the progress dialog still
        // showing.
        OrdersJoinService.getService().info(id, hash, getToken(), request);
    }
}
