/*
 * Polls the server every two seconds for an order at the driver's last known coordinates and shows
 * it in a modal dialog where the driver can take or decline it. The subclass must set activity and
 * then call init, which builds the dialog and its handlers; those handlers all read the shared
 * order field at click time. Location callbacks are moved to the UI thread, store lat and lng, and
 * start the poller if none runs; onResume restarts it and onPause stops it. Taking an order, or a
 * poll returning one already in work, stops polling and the dialog timer and replaces this screen
 * with MapOrderFromActivity.
 */
package ru.fentador.car;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ru.fentador.MapRouteOrderActivity;
import ru.fentador.R;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.OrdersCars.GetOrder;
import ru.fentador.api.services.OrdersCarsService;
import ru.fentador.lib.Activity;
import ru.fentador.lib.DownloadImageTask;
import ru.fentador.user.ReviewsActivity;

/**
 * Subclasses must assign activity before init runs, since the dialog and the take and cancel
 * requests use it as their context.
 */
public abstract class AbstractGetOrders extends Activity {

    protected Activity activity;

    //order dialog
    Dialog dialog;
    TextView textViewDialogTitle;
    TextView textViewUserDialogName;
    TextView textViewDialogFrom;
    TextView textViewDialogTo;
    TextView textViewDialogPriceLeft;
    TextView textViewDialogPriceRight;
    TextView textViewDialogCountOrderSuccess;
    TextView textViewDialogCountOrderFail;
    RatingBar ratingBar;
    ImageView imageViewDialogUser;
    ImageView imageViewEventOrder;

    //order
    GetOrder order;
    /**
     * Single-thread poller that posts registerQueueCars to the UI thread; recreated by
     * scheduleRegister and shut down on pause, on take, or when the order is already in work.
     */
    ScheduledExecutorService scheduleTaskExecutor;
    /**
     * One-shot timer that hides the dialog and drops the order 60 seconds after an order is
     * presented; cancelled and replaced each time a new order is shown.
     */
    Timer timerOrder;
    /**
     * Id of the order currently presented; a poll returning this id only re-shows the dialog
     * instead of rebuilding it, and the 60-second timer resets it to null.
     */
    String dialogShowOrderId;
    /**
     * Lets the first location callback alone hide the locationUpdate progress dialog.
     */
    boolean isHideProgressDialogLocation = false;

    protected Double to_lat;
    protected Double to_lng;
    /**
     * Stays 0 unless a stored value other than -1 exists, since -1 is the read default meaning
     * nothing is stored.
     */
    protected int passengers;
    /**
     * Kept as "0" when no car_to_cost value is stored.
     */
    protected String cost = "0";

    protected Double lat;
    protected Double lng;
    protected Location locationLast;

    /**
     * Restores the saved destination, cost and passenger count, then builds the order dialog and
     * wires its map, reviews, take and cancel actions.
     */
    public void init (){
        // Both destination coordinates are copied only when a stored latitude exists.
        if (getCarToLat() != null) {
            to_lng = getCarToLng();
            to_lat = getCarToLat();
        }
        if (getKeyString("car_to_cost") != null) cost = getKeyString("car_to_cost");
        if (getKeyInteger("car_to_passengers", -1) != -1) passengers = getKeyInteger("car_to_passengers", -1);

        //init dialog
        dialog = new Dialog(activity, R.style.DialogCarOrder);
        // The driver must press take or cancel; back presses and outside taps do not dismiss the
        // dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_car_new_order);
        textViewDialogTitle = (TextView) dialog.findViewById(R.id.textViewDialogTitle);
        textViewUserDialogName = (TextView) dialog.findViewById(R.id.textViewUserDialogName);
        textViewDialogFrom = (TextView) dialog.findViewById(R.id.textViewDialogOrderFrom);
        textViewDialogTo = (TextView) dialog.findViewById(R.id.textViewDialogTo);
        textViewDialogPriceLeft = (TextView) dialog.findViewById(R.id.textViewDialogPriceLeft);
        textViewDialogPriceRight = (TextView) dialog.findViewById(R.id.textViewDialogPriceRight);
        textViewDialogCountOrderSuccess = (TextView) dialog.findViewById(R.id.textViewDialogCountOrderSuccess);
        textViewDialogCountOrderFail = (TextView) dialog.findViewById(R.id.textViewDialogCountOrderFail);
        ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar);
        imageViewDialogUser = (ImageView) dialog.findViewById(R.id.imageViewDialogUser);
        ImageView imageViewDialogOrderMap = (ImageView) dialog.findViewById(R.id.imageViewDialogOrderMap);
        imageViewDialogOrderMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a route from the order's pickup point (A pin) to its destination (B pin).
                Intent intent = new Intent(AbstractGetOrders.this, MapRouteOrderActivity.class);
                intent.putExtra("from_lat", order.getFromLat());
                intent.putExtra("from_lng", order.getFromLng());
                intent.putExtra("from_icon", R.drawable.apin);
                intent.putExtra("to_lat", order.getToLat());
                intent.putExtra("to_lng", order.getToLng());
                intent.putExtra("to_icon", R.drawable.bpin);
                startActivity(intent);
            }
        });
        TextView textViewReviews = (TextView) dialog.findViewById(R.id.textViewReviews);
        textViewReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the id and hash of the order's user so the reviews screen can load that
                // user.
                Intent intent = new Intent(AbstractGetOrders.this, ReviewsActivity.class);
                intent.putExtra("id", order.getUser().getId());
                intent.putExtra("hash", order.getUser().getHash());
                startActivity(intent);
            }
        });
        Button buttonDialogTake = (Button) dialog.findViewById(R.id.buttonDialogTake);
        buttonDialogTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                CallbackResponse<Response<Empty>> request = new CallbackResponse<Response<Empty>>();
                request.setContext(activity);
                request.setResult(new Result<Response<Empty>>() {
                    @Override
                    public void success(Response<Empty> response) {
                        hideProgressDialog();
                        // Stops the auto-hide timer and the poller so no later poll replaces or
                        // reopens the taken order.
                        if (timerOrder != null) {
                            timerOrder.purge();
                            timerOrder.cancel();
                            timerOrder = null;
                        }

                        scheduleTaskExecutor.shutdownNow();
                        scheduleTaskExecutor.shutdown();
                        try {
                            // Failures while hiding are swallowed so navigation still goes ahead.
                            dialog.hide();
                        } catch (Exception e){}
                        Intent intent = new Intent(AbstractGetOrders.this, MapOrderFromActivity.class);
                        // CLEAR_TOP removes activities above an existing MapOrderFromActivity
                        // instance, and finish closes this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                    @Override
                    public void error(Response<Empty> response) { try { dialog.hide(); } catch (Exception e) { ;} }
                });
                // The core order id is stored before the take request is sent.
                setCoreOrderId(order.getId());
                OrdersCarsService.getService().take(order.getHash(), getToken(), request);

            }
        });

        Button buttonDialogCancel = (Button) dialog.findViewById(R.id.buttonDialogCancel);
        buttonDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                // order is cleared below before the response arrives
                final GetOrder cancelledOrder = order;
                CallbackResponse<Response<Empty>> request = new CallbackResponse<Response<Empty>>();
                request.setContext(activity);
                request.setResult(new Result<Response<Empty>>() {
                    @Override
                    public void success(Response<Empty> response) {
                        // Uses the captured reference because order is already null by the time
                        // the response arrives.
                        addCancelOrderId(cancelledOrder.getId());
                        hideProgressDialog();
                    }

                    @Override
                    public void error(Response<Empty> response) {

                    }
                });
                // The dialog is hidden and order cleared right away, without waiting for the
                // response, so the next poll can present another order.
                OrdersCarsService.getService().cancel(order.getHash(), getToken(), request);
                dialog.hide();
                order = null;
            }
        });



    }


   @Override
    public void updateLocation(final Location location) {
        // The base screen calls this on its lookup's worker thread; the views and the poller belong
        // to the UI thread (a second poller raced the one onResume starts).
        runOnUiThread(new Runnable() {
            public void run() {
                updateLocationOnUiThread(location);
            }
        });
    }

    /**
     * Hides the location progress dialog once, then for a non-null fix stores it, updates lat and
     * lng and runs the showBalloon and search hooks. In every case it starts the poller if none
     * exists or the current one was shut down.
     */
    void updateLocationOnUiThread(Location location) {
        if (!isHideProgressDialogLocation){
            hideProgressDialog("locationUpdate");
            isHideProgressDialogLocation = true;
        }
        if (location != null){
            locationLast = location;
            setLocation(location);
            lat = location.getLatitude();
            lng = location.getLongitude();
            showBalloon();
            search(location, true);
        }
        if (scheduleTaskExecutor == null || scheduleTaskExecutor.isShutdown()){
            scheduleRegister();
        }
    }

    /**
     * No-op hooks that subclasses can override to react to a new position.
     */
    void showBalloon() {

    }
    void search(String search, boolean isPosition) {

    }
    void search(Location location, boolean isPosition) {

    }


    /**
     * Requests an order for the current lng and lat, sent as strings with longitude first. An
     * order not yet in work is shown in the dialog; one already in work stops polling and opens
     * MapOrderFromActivity. Responses without data or hash, and errors, change nothing.
     */
    protected void registerQueueCars() {
        CallbackResponse<Response<GetOrder>> requestOrder = new CallbackResponse<Response<GetOrder>>();
        requestOrder.setContext(this);
        requestOrder.setResult(new Result<Response<GetOrder>>() {
            @Override
            public void success(Response<GetOrder> response) {

                if (response.getData() != null && response.getData().getHash() != null) {
                    // Assigned before any check, so even a repeated order refreshes the field that
                    // the dialog buttons read.
                    order = response.getData();
                    if (!order.isWork()) {

                        //return if show dialog and id equals
                        if (dialogShowOrderId != null  && dialogShowOrderId.equals(order.getId())) {
                            if (dialogShowOrderId == null || (dialogShowOrderId.equals(order.getId()) && !dialog.isShowing())){
                                try {
                                    dialog.show();
                                } catch (Exception e){ e.printStackTrace(); }
                            }
                            return;
                        }

                        if (order.isJoin()) {
                            textViewDialogTitle.setText(getString(R.string.dialog_map_car_order_join_title));
                        } else {
                            textViewDialogTitle.setText(getString(R.string.dialog_map_car_order_title));
                        }
                        textViewDialogFrom.setText(order.getAddressFrom());
                        textViewDialogTo.setText(order.getAddressTo());
                        textViewDialogPriceLeft.setText(order.getPriceLeft());
                        textViewDialogPriceRight.setText(order.getPriceRight());
                        ratingBar.setRating(order.getUser().getRating());
                        ratingBar.setIsIndicator(true);
                        // Appending "" turns the counts into strings for setText.
                        textViewDialogCountOrderSuccess.setText(order.getUser().getCountOrdersSuccess() + "");
                        textViewDialogCountOrderFail.setText(order.getUser().getCountOrdersFail() + "");
                        if (order.getUser().getFullName() != null) {
                            textViewUserDialogName.setText(order.getUser().getFullName());
                        } else {
                            textViewUserDialogName.setText(getString(R.string.dialog_user_name_default));
                        }
                        if (order.getUser().getUrlImage() != null) {
                            // The avatar loads asynchronously; without a URL the default image is
                            // shown.
                            new DownloadImageTask(imageViewDialogUser).execute(order.getUser().getUrlImage());
                        } else {
                            imageViewDialogUser.setImageResource(R.drawable.user_avatar_default);
                        }
                        try {
                            dialog.show();
                            // The id is recorded only when show succeeds, so after a failed show
                            // the next poll builds the dialog again.
                            dialogShowOrderId = order.getId();
                        } catch (Exception e){ }
                        //hide dialog order

                        if (timerOrder != null) {
                            timerOrder.purge();
                            timerOrder.cancel();
                            timerOrder = null;
                        }
                        // An order shown at t=0 is hidden at t=60s unless a different order resets
                        // the timer first. Timer runs its task on its own thread, hence
                        // runOnUiThread.
                        timerOrder = new Timer();
                        timerOrder.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialogShowOrderId = null;
                                        if (dialog != null) {
                                            dialog.hide();
                                            order = null;
                                        }
                                    }
                                });
                            }
                        }, 60000);

                    } else {
                        // The order is already in work: polling stops and the driver is sent to
                        // the active-order map, as after a successful take.
                        if (timerOrder != null) {
                            timerOrder.purge();
                            timerOrder.cancel();
                            timerOrder = null;
                        }

                        scheduleTaskExecutor.shutdownNow();
                        scheduleTaskExecutor.shutdown();
                        Intent intent = new Intent(AbstractGetOrders.this, MapOrderFromActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
            }
            @Override
            public void error(Response<GetOrder> response) { }
        });
        OrdersCarsService.getService().getQuery(lng + "", lat + "", getToken(), requestOrder);
    }



    /**
     * Shuts down any existing poller, then starts a new one that runs registerQueueCars on the UI
     * thread immediately and every 2 seconds, so only one poller created here is active.
     */
    void scheduleRegister () {
        if (scheduleTaskExecutor != null) {
            scheduleTaskExecutor.shutdown();
            scheduleTaskExecutor.shutdownNow();
        }
        scheduleTaskExecutor = Executors.newScheduledThreadPool(1);
        scheduleTaskExecutor.scheduleAtFixedRate(
                new Runnable() {
                    public void run() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                registerQueueCars();
                            }
                        });

                    }
                }, 0, 2, TimeUnit.SECONDS);
    }

    /**
     * Stops polling while the screen is in the background; onResume starts a fresh poller.
     */
    @Override
    public void onPause() {
        super.onPause();
        scheduleTaskExecutor.shutdown();
        scheduleTaskExecutor.shutdownNow();
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleRegister();
    }


}
