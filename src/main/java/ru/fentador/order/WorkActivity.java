/*
 * Base screen for a client's active order. It loads the current order from the shared Config
 * holder, fills an order-details dialog, wires the toolbar and dialog buttons, and keeps the order
 * fresh. A single-thread executor calls update every 10 seconds on the UI thread. Each response
 * replaces searchCar, lets the subclass redraw car info through carInit, shows the joins badge and
 * pops the join dialog once per new join id. Taking a join starts a second executor that polls
 * updateJoin every 5 seconds until both sides confirm or one declines. init must run first, since
 * every handler, dialog and executor is created there.
 */
package ru.fentador.order;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ru.fentador.InfoOrderJoinActivity;
import ru.fentador.MainActivity;
import ru.fentador.MapActivity;
import ru.fentador.MapRouteOrderActivity;
import ru.fentador.OrderJoinsActivity;
import ru.fentador.R;
import ru.fentador.SettingActivity;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.Order.Client.Order;
import ru.fentador.api.json.Order.Join;
import ru.fentador.api.services.OrderService;
import ru.fentador.api.services.OrdersJoinService;
import ru.fentador.lib.Activity;
import ru.fentador.lib.Config;
import ru.fentador.lib.location.ILocationListener;
import ru.fentador.maps.CallbackReady;
import ru.fentador.maps.InterfaceMap;
import ru.fentador.user.ReviewsActivity;
import ru.yandex.yandexmapkit.overlay.OverlayItem;

/**
 * Subclasses supply carInit and must call init after their layout is set. init looks up its views
 * with findViewById, so those views must already be in the content view.
 */
public abstract class WorkActivity extends Activity {

    protected Timer timer;

    protected Activity activity;
    protected Timer timerOrder;

    protected ImageView imageViewCarAvatar;
    protected TextView textViewCarUserName;
    protected RatingBar ratingBar;
    protected TextView textViewCarNumber;

    /**
     * The order on screen. init seeds it from Config, and each successful update replaces it with
     * the server's copy, so a reference taken from it can go stale between polls.
     */
    protected Order searchCar;

    /**
     * Cleared by balloonJoins before markers are added. The markers themselves go straight to the
     * map.
     */
    ArrayList<OverlayItem> arrayListOverlayItemJoins = new ArrayList<>();

    protected TextView textViewMapJoinsCount;
    RelativeLayout relativeLayoutMapJoins;
    protected RelativeLayout relativeCarInfo;
    /**
     * Dialog that offers a newly requested join. It is built once in init and reused with
     * hide/show, so its views keep the last join's text until update fills them again.
     */
    Dialog dialogJoin;

    // order
    private TextView textViewUserDialogNameJoin;
    private TextView textViewDialogFromJoin;
    private TextView textViewDialogToJoin;
    private TextView textViewDialogPriceLeftJoin;
    private TextView textViewDialogPriceRightJoin;

    private TextView textViewDialogInfoJoin;
    RatingBar ratingBarJoin;
    private TextView textViewDialogCountOrderSuccessJoin;
    private TextView textViewDialogCountOrderFailJoin;

    ImageView imageViewDialogUserJoin;

    /**
     * Id of the last join shown in dialogJoin. update compares against it so one join id pops the
     * dialog only once, however many 10-second polls return it.
     */
    String loaderNewJoinId;

    /**
     * Mark that the car-side or client-side wait dialog is already up. The 5-second polls then
     * don't reopen it. Both are reset when a take succeeds.
     */
    boolean isShowJoinTimeOutClient = false;
    boolean isShowJoinTimeOutCar = false;

    /**
     * Id and hash of the join that was taken. updateJoin sends these, not the fields of
     * searchCar's current new join.
     */
    String joinOrderHash;
    String joinOrderId;

    /**
     * The first executor drives the 10-second order refresh and is created in init. The second
     * drives the 5-second join status poll and is recreated on each successful take, because a
     * shut-down executor cannot be restarted.
     */
    private ScheduledExecutorService scheduleTaskExecutor;
    private ScheduledExecutorService scheduleTaskExecutorJoin;

    /**
     * Map wrapper taken from Config in init. Its ready callback triggers the first update.
     */
    public InterfaceMap map;

    /**
     * Order-details dialog, opened by the "about" view and hidden by its close icon.
     */
    protected Dialog dialog;

    // location
    protected ILocationListener locationListener;
    /**
     * Last known device position, set by updateLocation. The my-location button centers on it, or
     * on the order's pickup point while it is null.
     */
    protected Location myLocation;

    /**
     * Builds the whole screen from the shared order, or leaves for the map screen when there is
     * none.
     */
    protected void init() {

        searchCar = Config.getInstance().searchCar;

        // With no order in Config, nothing else is set up. map, dialogs and the refresh executor
        // all stay null, and the screen finishes after starting MapActivity.
        if (searchCar == null) {

            Intent intent = new Intent(this, MapActivity.class);
            startActivity(intent);
            finish();

        } else {

            activity = this;
            map = Config.getMap();

            // init
            imageViewCarAvatar = (ImageView) findViewById(R.id.imageViewCarAvatar);
            textViewCarUserName = (TextView) findViewById(R.id.textViewCarUserName);
            textViewCarNumber = (TextView) findViewById(R.id.textViewCarNumber);
            textViewMapJoinsCount = (TextView) findViewById(R.id.textViewMapJoinsCount);

            relativeLayoutMapJoins = (RelativeLayout) findViewById(R.id.relativeLayoutMapJoins);
            relativeCarInfo = (RelativeLayout) findViewById(R.id.relativeCarInfo);

            ratingBar = (RatingBar) findViewById(R.id.ratingBar2);

            // The progress dialog stays up until initMapMarkers hides it after the map markers are
            // placed.
            showProgressDialog();

            // Neither cancelable nor closed by an outside touch. Only the close icon hides it, and
            // hide keeps it for the next show.
            dialog = new Dialog(this, R.style.DialogCarOrder);
            dialog.setContentView(R.layout.dialog_order_info);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView textViewDialogOrderFrom = (TextView) dialog.findViewById(R.id.textViewDialogOrderFrom);
            textViewDialogOrderFrom.setText(searchCar.getAddressFrom());

            TextView textViewDialogOrderTo = (TextView) dialog.findViewById(R.id.textViewDialogOrderTo);
            textViewDialogOrderTo.setText(searchCar.getAddressTo());

            TextView textViewDialogOrderCount = (TextView) dialog.findViewById(R.id.textViewDialogOrderCount);

            TextView textViewDialogOrderLeft = (TextView) dialog.findViewById(R.id.textViewDialogOrderLeft);
            TextView textViewDialogOrderRightPrice = (TextView) dialog.findViewById(R.id.textViewDialogOrderRightPrice);
            textViewDialogOrderLeft.setText(searchCar.getPriceLeft());
            textViewDialogOrderRightPrice.setText(searchCar.getPriceRight());

            // Only 1 to 4 passengers set a label. For any other count the layout's own text stays.
            if (searchCar.getPassengers() == 1) {
                textViewDialogOrderCount.setText(getString(R.string.passengers_one));
            }

            if (searchCar.getPassengers() == 2) {
                textViewDialogOrderCount.setText(getString(R.string.passengers_two));
            }

            if (searchCar.getPassengers() == 3) {
                textViewDialogOrderCount.setText(getString(R.string.passengers_three));
            }

            if (searchCar.getPassengers() == 4) {
                textViewDialogOrderCount.setText(getString(R.string.passengers_four));
            }


            // Wishes are skipped both when absent and when they are the literal text "null". Only
            // real wishes replace the placeholder and turn it dark grey.
            if (searchCar.getWishes() != null) {
                if (!searchCar.getWishes().equals("null")) {
                    TextView textViewDialogOrderWishes = (TextView) dialog.findViewById(R.id.textViewDialogOrderWihes);
                    textViewDialogOrderWishes.setText(searchCar.getWishes());
                    textViewDialogOrderWishes.setTextColor(Color.parseColor("#555555"));
                }
            }

            if (searchCar.getComment() != null) {
                TextView textViewDialogOrderComment = (TextView) dialog.findViewById(R.id.textViewDialogOrderComment);
                textViewDialogOrderComment.setText(searchCar.getComment());
            }


            ImageView imageViewDialogOrderClose = (ImageView) dialog.findViewById(R.id.imageViewDialogOrderClose);
            imageViewDialogOrderClose.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.hide();
                        }
                    }
            );

            ImageView imageViewSetting = (ImageView) findViewById(R.id.imageViewSetting);
            imageViewSetting.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(WorkActivity.this, SettingActivity.class);
                            startActivity(intent);
                        }
                    }
            );

            ImageView imageViewMyLocation = (ImageView) findViewById(R.id.imageViewLocation);
            imageViewMyLocation.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Falls back to the order's pickup coordinates when no location fix
                            // has arrived yet.
                            if (myLocation != null) {
                                map.setPositionAnimationTo(myLocation.getLatitude(), myLocation.getLongitude());
                            } else {
                                map.setPositionAnimationTo(searchCar.getFromLat(), searchCar.getFromLng());
                            }
                        }
                    }
            );

            TextView textViewReviews = (TextView) findViewById(R.id.textViewReviews);
            textViewReviews.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(WorkActivity.this, ReviewsActivity.class);
                            // The reviews screen gets the car user's id and hash as the "id" and
                            // "hash" extras.
                            intent.putExtra("id", searchCar.getCarUser().getId());
                            intent.putExtra("hash", searchCar.getCarUser().getHash());

                            startActivity(intent);
                        }
                    }
            );

            TextView textViewAbout = (TextView) findViewById(R.id.textViewAbout);
            textViewAbout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.show();
                        }
                    }
            );

            TextView textViewCancel = (TextView) findViewById(R.id.textViewCancel);
            // The cancel view is optional in a subclass layout, so it is null-checked before
            // wiring.
            if (textViewCancel != null) {
                textViewCancel.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Shows the progress dialog while the cancel request runs. Only
                                // the success callback hides it.
                                showProgressDialog();

                                CallbackResponse<Response<Empty>> request = new CallbackResponse<>();
                                request.setContext(activity);
                                request.setResult(
                                        new Result<Response<Empty>>() {
                                            @Override
                                            public void success(Response<Empty> response) {
                                                // back
                                                hideProgressDialog();

                                                displaySadMessage(getString(R.string.order_cancel_true));

                                                // Stops the 10-second refresh so no further update
                                                // runs against a cancelled order.
                                                cancelTimer();

                                                // Clearing the shared order makes init redirect to
                                                // the map if this screen is opened again.
                                                Config.getInstance().searchCar = null;

                                                Intent intent = new Intent(WorkActivity.this, MainActivity.class);
                                                // CLEAR_TOP brings back an existing MainActivity and
                                                // drops the screens above it.
                                                intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);

                                                startActivity(intent);
                                                finish();
                                            }

                                            @Override
                                            public void error(Response<Empty> response) {

                                            }
                                        }
                                );


                                ru.fentador.api.services.OrderService.getService().cancel(getToken(), request);
                            }
                        }
                );
            }

            // order join


            dialogJoin = new Dialog(this, R.style.DialogCarOrder);
            dialogJoin.setContentView(R.layout.dialog_order_join_client);
            dialogJoin.setCancelable(false);
            dialogJoin.setCanceledOnTouchOutside(false);

            textViewUserDialogNameJoin = (TextView) dialogJoin.findViewById(R.id.textViewUserDialogName);
            textViewDialogFromJoin = (TextView) dialogJoin.findViewById(R.id.textViewDialogOrderFrom);
            textViewDialogToJoin = (TextView) dialogJoin.findViewById(R.id.textViewDialogTo);
            textViewDialogPriceLeftJoin = (TextView) dialogJoin.findViewById(R.id.textViewDialogPriceLeft);

            textViewDialogPriceRightJoin = (TextView) dialogJoin.findViewById(R.id.textViewDialogPriceRight);
            textViewDialogCountOrderSuccessJoin = (TextView) dialogJoin.findViewById(R.id.textViewDialogCountOrderSuccess);
            textViewDialogCountOrderFailJoin = (TextView) dialogJoin.findViewById(R.id.textViewDialogCountOrderFail);

            textViewDialogInfoJoin = (TextView) dialogJoin.findViewById(R.id.textViewDialogInfo);

            ratingBarJoin = (RatingBar) dialogJoin.findViewById(R.id.ratingBar);
            imageViewDialogUserJoin = (ImageView) dialogJoin.findViewById(R.id.imageViewDialogUser);

            ImageView imageViewDialogOrderMapJoin = (ImageView) dialogJoin.findViewById(R.id.imageViewDialogOrderMap);
            imageViewDialogOrderMapJoin.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The new join can vanish between polls, because update replaces
                            // searchCar. Each join dialog handler returns early when it is null.
                            if (searchCar.getNewJoin() == null) {
                                return;
                            }

                            Intent intent = new Intent(WorkActivity.this, MapRouteOrderActivity.class);
                            intent.putExtra("from_lat", searchCar.getNewJoin().getOrder().getFromLat());
                            intent.putExtra("from_lng", searchCar.getNewJoin().getOrder().getFromLng());
                            // The route screen gets the join's pickup and drop-off coordinates
                            // with the A and B pin drawables.
                            intent.putExtra("from_icon", R.drawable.apin);
                            intent.putExtra("to_lat", searchCar.getNewJoin().getOrder().getToLat());
                            intent.putExtra("to_lng", searchCar.getNewJoin().getOrder().getToLng());
                            intent.putExtra("to_icon", R.drawable.bpin);
                            startActivity(intent);
                        }
                    }
            );

            TextView textViewReviewsJoin = (TextView) dialogJoin.findViewById(R.id.textViewReviews);
            textViewReviewsJoin.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (searchCar.getNewJoin() == null) {
                                return;
                            }
                            Intent intent = new Intent(WorkActivity.this, ReviewsActivity.class);
                            intent.putExtra("id", searchCar.getNewJoin().getClientUser().getId());
                            intent.putExtra("hash", searchCar.getNewJoin().getClientUser().getHash());
                            startActivity(intent);
                        }
                    }
            );


            Button buttonDialogCancelJoin = (Button) dialogJoin.findViewById(R.id.buttonDialogCancel);
            buttonDialogCancelJoin.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // With no pending join the button only closes the dialog and sends no
                            // request.
                            if (searchCar.getNewJoin() == null) {
                                dialogJoin.hide();
                                return;
                            }
                            showProgressDialog();
                            CallbackResponse<Response<ru.fentador.api.json.Result>> request = new CallbackResponse<>();
                            request.setContext(activity);
                            request.setResult(
                                    new Result<Response<ru.fentador.api.json.Result>>() {
                                        @Override
                                        public void success(Response<ru.fentador.api.json.Result> response) {
                                            // On success the join id goes to addCancelOrderId,
                                            // read from searchCar at the time the response
                                            // arrives.
                                            addCancelOrderId(searchCar.getNewJoin().getId());

                                            hideProgressDialog("-> catAbActivity buttonDialogCancelJoin");
                                            dialogJoin.hide();
                                        }

                                        @Override
                                        public void error(Response<ru.fentador.api.json.Result> response) {

                                        }
                                    }
                            );

                            // The cancel is sent with the join's id and hash plus the user token.
                            // The dialog is hidden right after, without waiting for the reply.
                            OrdersJoinService.getService().cancel(searchCar.getNewJoin().getId(), searchCar.getNewJoin().getHash(), getToken(), request);

                            dialogJoin.hide();
                        }
                    }
            );

            Button buttonDialogTakeJoin = (Button) dialogJoin.findViewById(R.id.buttonDialogTake);
            buttonDialogTakeJoin.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialogJoin.hide();
                            if (searchCar.getNewJoin() == null) {
                                return;
                            }
                            showProgressDialog();

                            // Stops any status polling left from an earlier join before taking
                            // this one.
                            timerJoinClose();

                            CallbackResponse<Response<ru.fentador.api.json.Result>> request = new CallbackResponse<>();
                            request.setContext(activity);
                            request.setResult(
                                    new Result<Response<ru.fentador.api.json.Result>>() {
                                        @Override
                                        public void success(Response<ru.fentador.api.json.Result> response) {

                                            // Resets both wait flags so the new join's polling can
                                            // show the car and client wait dialogs afresh.
                                            isShowJoinTimeOutClient = false;
                                            isShowJoinTimeOutCar = false;

                                            // Stores the taken join's id and hash for updateJoin
                                            // before the first poll uses them.
                                            joinOrderHash = searchCar.getNewJoin().getHash();
                                            joinOrderId = searchCar.getNewJoin().getId();
                                            // The direct call and the first scheduled run (delay
                                            // 0) both query status at once. After that it polls
                                            // every 5 seconds on the UI thread.
                                            updateJoin();

                                            scheduleTaskExecutorJoin = Executors.newScheduledThreadPool(1);
                                            scheduleTaskExecutorJoin.scheduleAtFixedRate(new Runnable() {
                                                public void run() {
                                                    runOnUiThread(new Runnable() {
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
                                    }
                            );

                            // The take request carries the join id, hash and token. Polling starts
                            // only from its success callback.
                            OrdersJoinService.getService().take(searchCar.getNewJoin().getId(), searchCar.getNewJoin().getHash(), getToken(), request);

                            dialogJoin.hide();
                        }
                    }
            );

            RelativeLayout relativeLayoutJoinInfo = (RelativeLayout) dialogJoin.findViewById(R.id.relativeLayoutJoinInfo);
            relativeLayoutJoinInfo.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the join details screen with the join's id and hash, only
                            // while a join is pending.
                            if (searchCar.getNewJoin() != null) {
                                Intent intent = new Intent(WorkActivity.this, InfoOrderJoinActivity.class);
                                intent.putExtra("id", searchCar.getNewJoin().getId());
                                intent.putExtra("hash", searchCar.getNewJoin().getHash());
                                startActivity(intent);
                            }
                        }
                    }
            );

            relativeLayoutMapJoins.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Joins go to OrderJoinsActivity through Config rather than the
                            // intent, marked with the client user type.
                            if (searchCar != null && searchCar.getJoins() != null) {

                                Config.getInstance().joins = searchCar.getJoins();

                                Intent intent = new Intent(WorkActivity.this, OrderJoinsActivity.class);
                                intent.putExtra("type_user", OrderJoinsActivity.TYPE_USER_CLIENT);
                                startActivity(intent);
                            }
                        }
                    }
            );

            // update

            scheduleTaskExecutor = Executors.newScheduledThreadPool(1);
            // Fixed-rate refresh: first run at once, then every 10 seconds. The task hops to the
            // UI thread because update's callback touches views.
            scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
                public void run() {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            update();
                        }
                    });
                }
            }, 0, 10, TimeUnit.SECONDS);

            // Once the map is ready, update runs again. Near start-up it may run twice, once from
            // the executor and once from here.
            map.onCallbackReady(
                    new CallbackReady() {
                        @Override
                        public void ready() {
                            update();
                        }
                    }
            );

            // Centers the map on getLat, getLng and getCity. The map's ready callback then fires
            // the update above.
            map.init(activity, getLat(), getLng(), getCity(), false);
        }
    }

    /**
     * Implemented by subclasses to draw car info. It is called after each successful update and on
     * each location update while an order is loaded.
     */
    abstract void carInit();

    /**
     * Polls the taken join's status and turns the car and client confirmation codes (-1 waiting, 0
     * declined, 1 confirmed) into dialogs and messages.
     */
    public void updateJoin() {

        // Polling continues only while the current order still carries a new join. Otherwise the
        // else branch stops the poll and hides both progress dialogs.
        if (searchCar != null && searchCar.getNewJoin() != null) {

            CallbackResponse<Response<ru.fentador.api.json.OrdersJoin.Status>> request = new CallbackResponse<>();
            request.setContext(activity);
            request.setResult(
                    new Result<Response<ru.fentador.api.json.OrdersJoin.Status>>() {
                        @Override
                        public void success(Response<ru.fentador.api.json.OrdersJoin.Status> response) {

                            // car
                            if (response.getData().getConfirmCar() == -1) {
                                // The car wait dialog is shown once, with 150000 passed to
                                // showProgressDialogActive. The flag stops every later 5-second
                                // poll from reopening it.
                                if (!isShowJoinTimeOutCar) {
                                    showProgressDialogActive(getString(R.string.joins_status_time_car), 150000);
                                    isShowJoinTimeOutCar = true;
                                }
                            } else if (response.getData().getConfirmCar() == 0) {
                                hideProgressDialogActive();
                                displaySadMessage(getString(R.string.joins_status_time_car_cancel));
                                timerJoinClose();
                            } else if (response.getData().getConfirmClient() == 0) {
                                hideProgressDialogActive();
                                displaySadMessage(getString(R.string.joins_status_time_client_cancel));
                                timerJoinClose();
                            } else if (response.getData().getConfirmCar() == 1) {

                                // For car 1 with client -1 on the first poll, the flag is still
                                // false. The car wait dialog is hidden, then the client wait is
                                // shown and the flag set. Later polls with client -1 do nothing.
                                if (!isShowJoinTimeOutClient) {
                                    hideProgressDialogActive();
                                }

                                // client
                                if (response.getData().getConfirmClient() == -1) {
                                    if (!isShowJoinTimeOutClient) {
                                        showProgressDialogActive(getString(R.string.joins_status_time_client), 150000);
                                        isShowJoinTimeOutClient = true;
                                    }
                                } else {

                                    // The client wait dialog, if it is up, closes now.
                                    // isShowJoinTimeOutClient tells whether the client step was
                                    // waited on. It picks which acceptance message is shown.
                                    hideProgressDialogActive();
                                    // Example: car 1, client -1, then client 1. The flag was set,
                                    // so the client-accepted message appears. If the client was
                                    // already confirmed on the first poll, the car-accepted
                                    // message appears instead.
                                    if (isShowJoinTimeOutClient) {
                                        displaySadMessage(getString(R.string.joins_status_time_client_take));
                                    } else {
                                        displaySadMessage(getString(R.string.joins_status_time_car_take));
                                    }

                                    // take order
                                    timerJoinClose();

                                    // Refreshes the order right away so the accepted join shows
                                    // without waiting for the next 10-second run.
                                    WorkActivity.this.update();
                                }

                            }

                        }

                        @Override
                        public void error(Response<ru.fentador.api.json.OrdersJoin.Status> response) {

                        }
                    }
            );

            // Sends the id and hash saved on take, not the current new join's.
            ru.fentador.api.services.OrdersJoinService.getService().status(
                    joinOrderId,
                    joinOrderHash,
                    getToken(),
                    request
            );


        } else {
            timerJoinClose();
            hideProgressDialog("update join");
            hideProgressDialogActive();
        }

    }

    /**
     * Fetches the order with the user token and redraws from it. A null order finishes the screen.
     */
    protected void update() {
        CallbackResponse<Response<Order>> request = new CallbackResponse<>();
        request.setContext(this);
        request.setResult(
                new Result<Response<Order>>() {
                    @Override
                    public void success(Response<Order> response) {

                        searchCar = response.getData();

                        if (searchCar == null) {
                            // A null order finishes the screen without touching any views.
                            finish();
                        } else {

                            carInit();

                            // The badge shows the join count when the order is not a route and has
                            // joins. For 3 joins it reads "3". Otherwise it goes INVISIBLE,
                            // keeping its space, and its text is cleared.
                            if (!searchCar.isRoute() && searchCar.getJoins() != null && searchCar.getJoins().size() > 0) {

                                textViewMapJoinsCount.setText(searchCar.getJoins().size() + "");
                                relativeLayoutMapJoins.setVisibility(View.VISIBLE);

                            } else {
                                relativeLayoutMapJoins.setVisibility(View.INVISIBLE);
                                textViewMapJoinsCount.setText("");
                            }

                            // Opens the join dialog only for a join id not seen before. For a new
                            // join "A" it opens and records "A", later polls with "A" skip, and a
                            // later join "B" opens it again.
                            if (searchCar.getNewJoin() != null && (loaderNewJoinId == null || !searchCar.getNewJoin().getId().equals(loaderNewJoinId))) {

                                // Keeps the screen awake once a join request has arrived.
                                getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                                // The notification text is formatted with the join's client cost
                                // and names this concrete subclass as its target.
                                notification(WorkActivity.this.getClass(), getString(R.string.notification_search_car_ticker), getString(R.string.notification_search_car_title), String.format(getString(R.string.notification_search_car_text), searchCar.getNewJoin().getCostClient()), 1);

                                textViewDialogFromJoin.setText(searchCar.getNewJoin().getOrder().getAddressFrom());
                                textViewDialogToJoin.setText(searchCar.getNewJoin().getOrder().getAddressTo());
                                textViewDialogPriceLeftJoin.setText(searchCar.getNewJoin().getPriceLeft());
                                textViewDialogPriceRightJoin.setText(searchCar.getNewJoin().getPriceRight());

                                textViewDialogInfoJoin.setText(searchCar.getNewJoin().getInfo());
                                ratingBarJoin.setRating(searchCar.getNewJoin().getClientUser().getRating());
                                ratingBarJoin.setIsIndicator(true);

                                loaderNewJoinId = searchCar.getNewJoin().getId();

                                // timeout order

                                if (!isFinishing()) {
                                    dialogJoin.show();
                                }

                                // A new Timer is made for each new join. After 80000 ms it hides
                                // dialogJoin on the UI thread, whichever join it shows by then.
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

                    }

                    @Override
                    public void error(Response<Order> response) {

                    }
                }
        );

        // The request carries only the user token. The success callback handles the result.
        ru.fentador.api.services.OrderService.getService().getSearchCar(getToken(), request);
    }

    /**
     * Puts a marker at each join's pickup point, but only when the order has joins and is not
     * itself a join.
     */
    public void balloonJoins() {

        if (searchCar != null) {

            if (!searchCar.isJoin() && searchCar.getJoins() != null && searchCar.getJoins().size() > 0) {

                Resources res = getResources();

                if (arrayListOverlayItemJoins != null) {
                    arrayListOverlayItemJoins.clear();
                }

                // Each marker uses the companion drawable and the join balloon title.
                for (Join join : searchCar.getJoins()) {

                    /**
                     * Добавляем маркер на карту
                     */
                    map.addMarker(
                            join.getOrder().getFromLat(),
                            join.getOrder().getFromLng(),
                            res.getDrawable(R.drawable.companion),
                            getString(R.string.balloon_join_title)
                    );

                }
            }
        }

    }

    /**
     * Adds the join markers, fits the map to all markers, then hides the progress dialog opened in
     * init.
     */
    protected void initMapMarkers() {
        balloonJoins();

        map.zoomMarkers();
        hideProgressDialog();
    }

    /**
     * Assumes init created the refresh executor. shutdown stops new runs and shutdownNow also
     * interrupts a run in progress.
     */
    protected void cancelTimer() {
        scheduleTaskExecutor.shutdown();
        scheduleTaskExecutor.shutdownNow();
    }

    /**
     * Safe to call at any time. The join executor exists only after a take succeeds, hence the
     * null check.
     */
    public void timerJoinClose() {

        if (scheduleTaskExecutorJoin != null) {
            scheduleTaskExecutorJoin.shutdown();
            scheduleTaskExecutorJoin.shutdownNow();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the order refresh and the join status polling, so neither runs on after the
        // screen is gone. With no order, init creates no refresh executor.
        if (scheduleTaskExecutor != null) {
            cancelTimer();
        }
        timerJoinClose();
    }

    @Override
    public void onPause() {
        // Location updates are switched off while the screen is paused.
        super.onPause();
        if (locationListener != null) {
            locationListener.disableMyLocation();
        }
    }

    /**
     * A null location keeps the last fix but still redraws the car info.
     */
    @Override
    public void updateLocation(Location location) {
        if (location != null) {
            myLocation = location;

            setLocation(myLocation);
        }

        if (searchCar != null) {
            // Any exception from carInit during a location update is caught and dropped, so it
            // never leaves this method.
            try {
                carInit();
            } catch (Exception e) {
            }
        }
    }
}
