/*
 * Polls the server every two seconds for the client's current order while the client waits for a
 * car. Each search() result does one of three things. If a car user is set, it hands off to
 * MapOrderWorkActivity. If a new join appears, it opens the join-offer dialog. If no data comes
 * back, it returns to OrderInfoActivity. Taking a join starts a second five-second poll through
 * updateJoin(), which turns the car and client confirmation codes into wait dialogs and messages
 * until the join ends. searchCar is the shared state: search() overwrites it and every dialog
 * handler reads it at click time, while cancelTimer() and timerJoinClose() stop the two pollers.
 */
package ru.fentador.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ru.fentador.InfoOrderJoinActivity;
import ru.fentador.MapRouteOrderActivity;
import ru.fentador.OrderInfoActivity;
import ru.fentador.R;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.Order.Client.Order;
import ru.fentador.api.services.OrderService;
import ru.fentador.api.services.OrdersJoinService;
import ru.fentador.lib.Activity;
import ru.fentador.lib.Config;
import ru.fentador.user.ReviewsActivity;

public class SearchTaxiActivity extends Activity {
    /**
     * Read from the "is_search_taxi" extra, true when absent; here it only picks which help text
     * is shown.
     */
    boolean is_search_taxi;
    /**
     * Latest order returned by search(); stays null until a poll returns data, and each later poll
     * with data replaces it.
     */
    Order searchCar;
    /**
     * The activity itself, kept so anonymous listeners and callbacks can pass it as context, where
     * `this` would mean the listener.
     */
    Activity activity;

    RatingBar ratingBar;
    RatingBar ratingBarJoin;
    TextView textViewCountCar;
    TextView textViewUserDialogName;
    private TextView textViewUserDialogNameJoin;
    private TextView textViewDialogFromJoin;
    private TextView textViewDialogToJoin;
    private TextView textViewDialogPriceLeftJoin;
    private TextView textViewDialogPriceRightJoin;
    private TextView textViewDialogCountOrderSuccessJoin;
    private TextView textViewDialogCountOrderFailJoin;
    private TextView textViewDialogInfoJoin;
    TextView textViewDialogPriceLeft;
    TextView textViewDialogPriceRight;
    TextView textViewDialogCountOrderSuccess;
    TextView textViewDialogCountOrderFail;
    TextView textViewDialogInfo;
    TextView textViewDialogTo;
    TextView textViewHelp;
    Dialog dialogCancel;
    Dialog dialogJoin;
    ImageView imageViewDialogUser;
    ImageView imageViewDialogUserJoin;
    /**
     * Single-thread scheduler behind the two-second search() poll; cancelTimer() shuts it down,
     * and a shut-down executor cannot be restarted.
     */
    private ScheduledExecutorService scheduleTaskExecutor;
    /**
     * Created each time a new join offer is shown, to hide the dialog after 80 seconds;
     * cancelTimer() cancels the one this field holds.
     */
    Timer timerOrder;
    /**
     * Copied with joinOrderHash from the join when a take succeeds; updateJoin() sends these two
     * values, not searchCar's current join, in each status request.
     */
    String joinOrderId;
    String joinOrderHash;
    /**
     * Five-second status poller for a taken join; null until the first successful take, and
     * replaced by a new executor on each later take.
     */
    private ScheduledExecutorService scheduleTaskExecutorJoin;
    /**
     * Id of the last join offer shown; search() refills and reopens the dialog only when the
     * polled join id differs from it, so one offer is not reopened on every tick.
     */
    String loaderNewJoinId;

    /**
     * These flags make each wait dialog (car, then client) open once per taken join; a successful
     * take resets both.
     */
    boolean isShowJoinTimeOutCar = false;
    boolean isShowJoinTimeOutClient = false;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_search_taxi_activity);
        hiddenActionBarBack();
        setActionBarTitle(getString(R.string.title_order_search_taxi));
        activity = this;
        is_search_taxi = getIntent().getBooleanExtra("is_search_taxi", true);
        textViewCountCar = findViewById(R.id.textViewCountCar);
        // Each tick posts search() to the UI thread because its callback updates views; an initial
        // delay of 0 runs the first search at once.
        scheduleTaskExecutor = Executors.newScheduledThreadPool(1);
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        search();
                    }
                });
            }
        }, 0, 2, TimeUnit.SECONDS);

        // The cancel dialog ignores back and outside touches, so only the close icon hides it and
        // only Yes goes on to cancelOrder().
        dialogCancel = new Dialog(this, R.style.DialogCarOrder);
        dialogCancel.setContentView(R.layout.dialog_cancel_order);
        dialogCancel.setCancelable(false);
        dialogCancel.setCanceledOnTouchOutside(false);
        Button buttonYes = dialogCancel.findViewById(R.id.buttonYes);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder();
            }
        });
        ImageView imageViewDialogClose = dialogCancel.findViewById(R.id.imageViewDialogClose);
        imageViewDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipped while the activity is finishing, so the dialog window is not touched as
                // the activity goes away.
                if (!isFinishing()) {
                    dialogCancel.hide();
                }
            }
        });

        Button buttonCancel = findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    dialogCancel.show();
                }
            }
        });

        textViewHelp = findViewById(R.id.textView131);
        // Same screen for two modes: the help text tells the user whether a taxi or a join is
        // being searched for.
        if (is_search_taxi) {
            textViewHelp.setText(getString(R.string.help_search_car_taxi));
        } else {
            textViewHelp.setText(getString(R.string.help_search_car_join));
        }

        // Built once and reused: views are looked up here, and search() refills them for each new
        // offer before showing the dialog again.
        dialogJoin = new Dialog(this, R.style.DialogCarOrder);
        dialogJoin.setContentView(R.layout.dialog_order_join_client);
        dialogJoin.setCancelable(false);
        dialogJoin.setCanceledOnTouchOutside(false);

        textViewUserDialogNameJoin = dialogJoin.findViewById(R.id.textViewUserDialogName);
        textViewDialogFromJoin = dialogJoin.findViewById(R.id.textViewDialogOrderFrom);
        textViewDialogToJoin = dialogJoin.findViewById(R.id.textViewDialogTo);
        textViewDialogPriceLeftJoin = dialogJoin.findViewById(R.id.textViewDialogPriceLeft);
        textViewDialogPriceRightJoin = dialogJoin.findViewById(R.id.textViewDialogPriceRight);
        textViewDialogCountOrderSuccessJoin = dialogJoin.findViewById(R.id.textViewDialogCountOrderSuccess);
        textViewDialogCountOrderFailJoin = dialogJoin.findViewById(R.id.textViewDialogCountOrderFail);
        textViewDialogInfoJoin = dialogJoin.findViewById(R.id.textViewDialogInfo);
        ratingBarJoin = dialogJoin.findViewById(R.id.ratingBar);
        imageViewDialogUserJoin = dialogJoin.findViewById(R.id.imageViewDialogUser);

        ImageView imageViewDialogOrderMapJoin = dialogJoin.findViewById(R.id.imageViewDialogOrderMap);
        imageViewDialogOrderMapJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SearchTaxiActivity.this, MapRouteOrderActivity.class);
                // These click handlers read searchCar when clicked. search() replaces it every 2
                // seconds, so they use the latest poll, not necessarily the join the dialog was
                // filled from, and do nothing once the offer is no longer in it.
                if (searchCar.getJoin() == null) {
                    return;
                }
                intent.putExtra("from_lat", searchCar.getJoin().getOrder().getFromLat());
                intent.putExtra("from_lng", searchCar.getJoin().getOrder().getFromLng());
                intent.putExtra("from_icon", R.drawable.apin);


                intent.putExtra("to_lat", searchCar.getJoin().getOrder().getToLat());
                intent.putExtra("to_lng", searchCar.getJoin().getOrder().getToLng());
                intent.putExtra("to_icon", R.drawable.bpin);

                startActivity(intent);


            }
        });
        // Opens reviews for the client user of the polled join, passing that user's id and hash.
        TextView textViewReviewsJoin = dialogJoin.findViewById(R.id.textViewReviews);
        textViewReviewsJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchCar.getJoin() == null) {
                    return;
                }
                Intent intent = new Intent(SearchTaxiActivity.this, ReviewsActivity.class);
                intent.putExtra("id", searchCar.getJoin().getClientUser().getId());
                intent.putExtra("hash", searchCar.getJoin().getClientUser().getHash());
                startActivity(intent);
            }
        });

        Button buttonDialogCancelJoin = dialogJoin.findViewById(R.id.buttonDialogCancel);
        buttonDialogCancelJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no join in the latest poll there is nothing to cancel, so the dialog just
                // closes.
                if (searchCar.getJoin() == null) {
                    dialogJoin.hide();
                    return;
                }
                showProgressDialog();
                CallbackResponse<Response<ru.fentador.api.json.Result>> request = new CallbackResponse<>();
                request.setContext(activity);
                request.setResult(new Result<Response<ru.fentador.api.json.Result>>() {
                    @Override
                    public void success(Response<ru.fentador.api.json.Result> response) {
                        // Records the join id via addCancelOrderId, reading searchCar as it stands
                        // when the response arrives.
                        addCancelOrderId(searchCar.getJoin().getId());
                        hideProgressDialog("-> catAbActivity buttonDialogCancelJoin");
                        dialogJoin.hide();
                    }

                    @Override
                    public void error(Response<ru.fentador.api.json.Result> response) {
                    }
                });
                OrdersJoinService.getService().cancel(searchCar.getJoin().getId(), searchCar.getJoin().getHash(), getToken(), request);
                // The dialog closes as soon as the request is sent; the progress dialog covers the
                // wait for the reply.
                dialogJoin.hide();
            }
        });

        Button buttonDialogTakeJoin = dialogJoin.findViewById(R.id.buttonDialogTake);
        buttonDialogTakeJoin.setText(getString(R.string.offter_route_info_join));
        buttonDialogTakeJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before the null check so the dialog closes even when the offer has
                // already left the latest poll.
                dialogJoin.hide();
                if (searchCar.getJoin() == null) {
                    return;
                }
                showProgressDialog();
                // Stops a poller left from an earlier take; success then makes a fresh executor,
                // because a shut-down one cannot be reused.
                timerJoinClose();

                CallbackResponse<Response<ru.fentador.api.json.Result>> request = new CallbackResponse<>();
                request.setContext(activity);
                request.setResult(new Result<Response<ru.fentador.api.json.Result>>() {
                    @Override
                    public void success(Response<ru.fentador.api.json.Result> response) {
                        hideProgressDialog();
                        // Reset so the car and client wait dialogs can open again for this join.
                        isShowJoinTimeOutCar = false;
                        isShowJoinTimeOutClient = false;
                        joinOrderHash = searchCar.getJoin().getHash();
                        joinOrderId = searchCar.getJoin().getId();
                        // One status request goes out at once; the scheduler then repeats
                        // updateJoin() every five seconds on the UI thread.
                        updateJoin();
                        scheduleTaskExecutorJoin = Executors.newScheduledThreadPool(1);
                        scheduleTaskExecutorJoin.scheduleAtFixedRate(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateJoin();
                                    }
                                });
                            }
                        }, 0, 5, TimeUnit.SECONDS);
                    }

                    @Override
                    public void error(Response<ru.fentador.api.json.Result> response) {

                    }
                });
                OrdersJoinService.getService().take(searchCar.getJoin().getId(), searchCar.getJoin().getHash(), getToken(), request);
                dialogJoin.hide();
            }
        });
        // Opens the details of the join in the latest poll, if there is one.
        RelativeLayout relativeLayoutJoinInfo  = dialogJoin.findViewById(R.id.relativeLayoutJoinInfo);
        relativeLayoutJoinInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchCar.getJoin() != null) {
                    Intent intent = new Intent(SearchTaxiActivity.this, InfoOrderJoinActivity.class);
                    intent.putExtra("id", searchCar.getJoin().getId());
                    intent.putExtra("hash", searchCar.getJoin().getHash());
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Sends the order cancel; on success it stops the search poll and the offer timer, shows the
     * cancel message, opens OrderInfoActivity and finishes. On error nothing changes and polling
     * goes on.
     */
    private void cancelOrder() {
        showProgressDialog();
        CallbackResponse<Response<Empty>> request = new CallbackResponse<>();
        request.setContext(activity);
        request.setResult(new Result<Response<Empty>>() {
            @Override
            public void success(Response<Empty> response) {
                hideProgressDialog();
                cancelTimer();
                displaySadMessage(getString(R.string.order_cancel_true));
                Intent intent = new Intent(SearchTaxiActivity.this, OrderInfoActivity.class);
                // searchCar is null until a poll has returned data; in that case OrderInfoActivity
                // starts without the "lang"/"long" pickup extras.
                if (searchCar != null) {
                    intent.putExtra("lang", searchCar.getFromLat());
                    intent.putExtra("long", searchCar.getFromLng());
                }
                startActivity(intent);
                finish();
            }

            @Override
            public void error(Response<Empty> response) {
            }
        });
        OrderService.getService().cancel(getToken(), request);
    }

    /**
     * Reads the join status and branches on the car and client codes as this method treats them:
     * -1 waiting, 0 declined, 1 accepted. For example, car 1 and client -1 close the car wait and
     * open the client wait once; a later poll with car 1 and client 1 closes it and shows the
     * client-take message.
     */
    public void updateJoin() {
        // The check uses searchCar's join, but the request uses joinOrderId and joinOrderHash
        // saved at take time.
        if (searchCar != null && searchCar.getJoin() != null) {
            CallbackResponse<Response<ru.fentador.api.json.OrdersJoin.Status>> request = new CallbackResponse<>();
            request.setContext(activity);
            request.setResult(new Result<Response<ru.fentador.api.json.OrdersJoin.Status>>() {
                @Override
                public void success(Response<ru.fentador.api.json.OrdersJoin.Status> response) {
                    // The car code is checked first, so a declining client is only seen once the
                    // car code is no longer -1.
                    if (response.getData().getConfirmCar() == -1) {
                        if (!isShowJoinTimeOutCar) {
                            // The flag keeps the car wait dialog from being reopened on every
                            // five-second poll while the car code stays -1.
                            showProgressDialogActive(getString(R.string.joins_status_time_car), 150000);
                            isShowJoinTimeOutCar = true;
                        }
                    } else if (response.getData().getConfirmCar() == 0) {
                        hideProgressDialogActive();
                        displaySadMessage(getString(R.string.joins_status_time_car_cancel));
                        // Either side declining ends the join: the message is shown and the status
                        // poller stops.
                        timerJoinClose();
                    } else if (response.getData().getConfirmClient() == 0) {
                        hideProgressDialogActive();
                        displaySadMessage(getString(R.string.joins_status_time_client_cancel));
                        timerJoinClose();
                    } else if (response.getData().getConfirmCar() == 1) {
                        // Once the client wait dialog is open, later polls must not close it, so
                        // the car wait is hidden only before that point.
                        if (!isShowJoinTimeOutClient) {
                            hideProgressDialogActive();
                        }
                        if (response.getData().getConfirmClient() == -1) {
                            if (!isShowJoinTimeOutClient) {
                                showProgressDialogActive(getString(R.string.joins_status_time_client), 150000);
                                isShowJoinTimeOutClient = true;
                            }
                        } else {
                            // The client wait dialog, if it is up, closes now. The flag records
                            // whether the client had to be waited for, and that picks which
                            // success message appears.
                            hideProgressDialogActive();
                            if (isShowJoinTimeOutClient) {
                                displaySadMessage(getString(R.string.joins_status_time_client_take));
                            } else {
                                displaySadMessage(getString(R.string.joins_status_time_car_take));
                            }
                            timerJoinClose();
                            // Polls the order at once after both accept, not on the next
                            // two-second tick, so a car handoff can be seen sooner.
                            search();
                        }
                    }
                }

                @Override
                public void error(Response<ru.fentador.api.json.OrdersJoin.Status> response) {
                }
            });
            OrdersJoinService.getService().status(joinOrderId, joinOrderHash, getToken(), request);
        } else {
            // No join in the latest poll: the status poller stops and both progress dialogs close.
            timerJoinClose();
            hideProgressDialog("update join");
            hideProgressDialogActive();
        }
    }

    /**
     * Safe to call before any take, since the executor is null then. shutdown() stops further
     * runs, and shutdownNow() also interrupts a running task and drops queued ones.
     */
    public void timerJoinClose() {
        if (scheduleTaskExecutorJoin != null) {
            scheduleTaskExecutorJoin.shutdown();
            scheduleTaskExecutorJoin.shutdownNow();
        }
    }

    /**
     * Requests the current search state; the callback decides between handoff, join offer, refresh
     * and leaving the screen.
     */
    private void search() {
        CallbackResponse<Response<Order>> request = new CallbackResponse<>();
        request.setContext(this);
        request.setResult(new Result<Response<Order>>() {
            @Override
            public void success(Response<Order> response) {
                // Null data means the order is no longer being searched for; the else branch
                // leaves the screen.
                if (response.getData() != null) {
                    searchCar = response.getData();
                    // A car user is set, so a car has been found. Polling stops and the order is
                    // stored in the Config singleton before MapOrderWorkActivity opens.
                    if (searchCar.getCarUser() != null) {
                        cancelTimer();
                        Config.getInstance().searchCar = searchCar;
                        Intent intent = new Intent(SearchTaxiActivity.this, MapOrderWorkActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (searchCar.getJoin() != null) {
                        // A join counts as new when no offer has been shown yet or its id differs
                        // from the last one shown.
                        if (loaderNewJoinId == null || !searchCar.getJoin().getId().equals(loaderNewJoinId)) {
                            // Keeps the screen on once an offer arrives; the flag is not cleared
                            // anywhere in this class.
                            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            // Posts notification 1 with the client cost formatted into its text,
                            // so the offer can be seen outside the app.
                            notification(SearchTaxiActivity.this.getClass(), getString(R.string.notification_search_car_ticker), getString(R.string.notification_search_car_title), String.format(getString(R.string.notification_search_car_text), searchCar.getJoin().getCostClient()), 1);

                            textViewDialogFromJoin.setText(searchCar.getJoin().getOrder().getAddressFrom());
                            textViewDialogToJoin.setText(searchCar.getJoin().getOrder().getAddressTo());
                            textViewDialogPriceLeftJoin.setText(searchCar.getJoin().getClientPriceLeft());
                            textViewDialogPriceRightJoin.setText(searchCar.getJoin().getClientPriceRight());
                            textViewDialogInfoJoin.setText(searchCar.getJoin().getInfo());
                            ratingBarJoin.setRating(searchCar.getJoin().getClientUser().getRating());
                            ratingBarJoin.setIsIndicator(true);
                            // Stored before the dialog is shown, so the next poll for the same
                            // join skips this block.
                            loaderNewJoinId = searchCar.getJoin().getId();
                            if (!isFinishing()) {
                                dialogJoin.show();
                            }
                            // Hides the dialog after 80000 ms, which is 80 seconds. hide() rather
                            // than dismiss() keeps the dialog for later offers.
                            timerOrder = new Timer();
                            timerOrder.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialogJoin != null) {
                                                dialogJoin.hide();
                                            }
                                        }
                                    });
                                }

                            }, 80000);
                        }
                    }
                    // Runs for every poll that returns data, including the handoff branch, since
                    // finish() does not stop this method.
                    textViewCountCar.setText(searchCar.getCountCar());
                } else {
                    // Config.type becomes "join" when the last order seen was a join, otherwise
                    // "order". If no poll ever returned data, it stays "order".
                    Config.getInstance().type = "order";
                    if (searchCar != null) {
                        if (searchCar.isJoin()) {
                            Config.getInstance().type = "join";
                        }
                    }

                    cancelTimer();
                    displaySadMessage(getString(R.string.cancel_auto_order));
                    Intent intent = new Intent(SearchTaxiActivity.this, OrderInfoActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void error(Response<Order> response) {

            }
        });
        OrderService.getService().getSearchCar(getToken(), request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the search and join status polling and closes the dialogs, so nothing runs on or
        // shows from the activity after it is gone.
        cancelTimer();
        timerJoinClose();
        // dismiss() releases the dialog windows here, while elsewhere hide() keeps them for reuse.
        dialogCancel.dismiss();
        dialogJoin.dismiss();
    }

    /**
     * Stops the search poll and the pending offer timer. Calling it again is harmless, because
     * shutdown on a shut-down executor has no effect and the null check skips the timer.
     */
    private void cancelTimer() {
        scheduleTaskExecutor.shutdown();
        scheduleTaskExecutor.shutdownNow();

        if (timerOrder != null){
            // purge() drops cancelled tasks from the queue, cancel() stops the timer thread, and
            // setting the field to null lets a later call skip this block.
            timerOrder.purge();
            timerOrder.cancel();
            timerOrder=null;
        }
    }
}
