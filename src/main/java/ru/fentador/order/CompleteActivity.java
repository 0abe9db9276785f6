/*
 * Shows the finished order: it loads the order from OrderService, fills the two price fields, and
 * then keeps refreshing the order every 10 seconds through update(). From here the rider can pay
 * by account, save the trip as a route or share a fixed text. All callbacks share the loaded order
 * in searchCar, and every refresh replaces it. When a refresh returns no order, or the payment
 * succeeds, the polling timer stops and the screen hands over to PayActivity and finishes.
 */
package ru.fentador.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import ru.fentador.R;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.Order.Client.Order;
import ru.fentador.api.json.Order.OrderCore;
import ru.fentador.api.services.OrderService;
import ru.fentador.lib.Activity;
import ru.fentador.lib.Config;

public class CompleteActivity extends Activity {

    /**
     * Latest order returned by getSearchCar. It is null until the first response and after a
     * refresh that finds none. The save and payment handlers read it, so they see whichever
     * refresh arrived last.
     */
    OrderCore searchCar;
    /**
     * Drives the 10-second refresh. It is set to null once cancelled, so each stop path can check
     * it before cancelling again.
     */
    Timer timer;
    /**
     * Kept for the inner listeners, where this refers to the listener rather than the activity.
     */
    Activity activity;

    TextView textViewPriceLeft;
    TextView textViewPriceRight;
    Button buttonPaymentAccount;
    TextView textViewSave;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_complete);
        hiddenActionBarBack();

        setActionBarTitle(getString(R.string.order_title_cancel));

        activity = this;

        // Clears the order held in the shared Config singleton, so the order on this screen comes
        // only from the server fetch below.
        Config.getInstance().searchCar = null;

        textViewPriceLeft = (TextView)findViewById(R.id.textViewPriceLeft);
        textViewPriceRight = (TextView)findViewById(R.id.textViewPriceRight);
        buttonPaymentAccount = (Button)findViewById(R.id.buttonPaymentAccount);

        showProgressDialog();

        // First fetch of the order, used to fill the prices and the destination. update() at the
        // end of onCreate sends a second one, so two requests go out at start.
        CallbackResponse<Response<Order>> request = new CallbackResponse<Response<Order>>();
        request.setContext(this);
        request.setResult(new Result<Response<Order>>() {
            @Override
            public void error(Response<Order> result) {

            }

            @Override
            public void success(Response<Order> result) {
                hideProgressDialog();

                searchCar = result.getData();

                if(searchCar != null){

                    textViewPriceLeft.setText(searchCar.getPriceLeft());
                    textViewPriceRight.setText(searchCar.getPriceRight());

                    // The destination is applied only when a latitude is present; the longitude is
                    // not checked separately.
                    if(searchCar.getToLat() != null){
                        setLocation(searchCar.getToLat(), searchCar.getToLng());
                    }

                }
            }
        });

        OrderService.getService().getSearchCar(getToken(), request);

        buttonPaymentAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();

                // The payload type is written in full because the callback interface imported here
                // is also named Result.
                CallbackResponse<Response<ru.fentador.api.json.Result>> request = new CallbackResponse<Response<ru.fentador.api.json.Result>>();
                request.setContext(activity);
                request.setResult(new Result<Response<ru.fentador.api.json.Result>>() {

                    @Override
                    public void success(Response<ru.fentador.api.json.Result> args) {

                        hideProgressDialog();
                        // Stops the polling first, so no further update() runs while this screen
                        // finishes.
                        if (timer != null) {
                            timer.purge();
                            timer.cancel();
                            timer = null;
                        }
                        Intent intent = new Intent(CompleteActivity.this, PayActivity.class);
                        // PayActivity reads these values back under the same keys, "order_id" and
                        // "order_hash". With no order loaded, or one cleared by a refresh, it opens
                        // without them, as it does from update().
                        if (searchCar != null) {
                            intent.putExtra("order_id", searchCar.getOrderId());
                            intent.putExtra("order_hash", searchCar.getOrderHash());
                        }
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void error(Response<ru.fentador.api.json.Result> args) {

                    }

                });
                OrderService.getService().paymentAccount(getToken(),request);
            }
        });

        textViewSave = (TextView)findViewById(R.id.textViewSave);
        textViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to save until the order has loaded.
                if (searchCar == null) {
                    return;
                }
                showProgressDialog();

                // The response body is Empty: only whether success or error is called matters.
                CallbackResponse<Response<Empty>> request = new CallbackResponse<Response<Empty>>();
                request.setContext(activity);
                request.setResult(new Result<Response<Empty>>() {

                    @Override
                    public void success(Response<Empty> args) {

                        hideProgressDialog();

                        displaySadMessage(getString(R.string.save_my_routes_true));

                        // The link is hidden after a successful save, so the same order is not
                        // saved twice from this screen.
                        textViewSave.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void error(Response<Empty> args) {

                    }

                });

                // The order id and hash come from the latest refresh; the null check at the top
                // makes sure one has loaded.
                OrderService.getService().save(
                        searchCar.getOrderId(),
                        searchCar.getOrderHash(), getToken(), request);
            }
        });

        TextView textViewShare = (TextView)findViewById(R.id.textViewShare);
        textViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a fixed string resource, not order details, through the system chooser
                // under the share title.
                String text = getString(R.string.share_text);

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_text_title)));
            }
        });

        // Immediate refresh, because the timer below waits before its first run.
        update();

        // The timer is created only if absent. The schedule below waits 10000 ms before the first
        // tick and repeats every 10000 ms, so refreshes come at 10 s, 20 s, 30 s and so on, on top
        // of the immediate one.
        if(timer == null){
            timer = new Timer();
        }

        // Poll the order state every 10 seconds
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's background thread, so update() is posted
                // to the UI thread, where views and dialogs may be touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                });
            }
        }, 10000, 10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling so update() is not posted after the activity is gone.
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Re-reads the order and decides whether this screen still applies. Each call shows the
     * progress dialog, and only the success callback hides it.
     */
    public void update(){
        showProgressDialog();

        CallbackResponse<Response<Order>> request = new CallbackResponse<Response<Order>>();
        request.setContext(this);
        request.setResult(new Result<Response<Order>>() {
            @Override
            public void error(Response<Order> result) {

            }

            @Override
            public void success(Response<Order> result) {
                hideProgressDialog();

                // A null order means there is no order left to show: polling stops and the rider
                // is sent to PayActivity without order extras.
                searchCar = result.getData();
                if(searchCar == null){
                    // An earlier refresh or the payment callback may have cleared the timer already.
                    if (timer != null) {
                        timer.purge();
                        timer.cancel();
                        timer = null;
                    }

                    Intent intent = new Intent(CompleteActivity.this, PayActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    // An order already stored as a route keeps the save link hidden.
                    if(searchCar.isRoute()){
                        textViewSave.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        OrderService.getService().getSearchCar(getToken(), request);
    }
}
