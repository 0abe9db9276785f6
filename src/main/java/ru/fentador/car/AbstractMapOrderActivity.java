/*
 * A map screen for the car side of an order. It polls the server for the current OrderCar every 10
 * seconds and draws the car, the client or destination, and any companion joins as markers. It
 * also drives two non-cancelable dialogs: one shows the order with a cancel button, the other
 * offers a join with take and cancel. update() stores each response in orderCar, which every click
 * handler reads at click time, so each handler checks it for null first. Taking a join starts a
 * second poller, updateJoin every 5 seconds, which runs until the client's answer arrives.
 * cancelTimeOut stops both pollers, and onDestroy also cancels the dialog auto-hide timer.
 */
package ru.fentador.car;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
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
import ru.fentador.MapRouteOrderActivity;
import ru.fentador.OrderJoinsActivity;
import ru.fentador.R;
import ru.fentador.SettingActivity;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.Order.Join;
import ru.fentador.api.json.Order.OrderCar;
import ru.fentador.api.json.Order.OrderCore;
import ru.fentador.api.json.OrdersJoin.Status;
import ru.fentador.api.services.OrderService;
import ru.fentador.api.services.OrdersCarsService;
import ru.fentador.api.services.OrdersJoinService;
import ru.fentador.lib.Activity;
import ru.fentador.lib.Config;
import ru.fentador.lib.DownloadImageTask;
import ru.fentador.maps.CallbackReady;
import ru.fentador.maps.InterfaceMap;
import ru.fentador.user.ReviewsActivity;
import ru.yandex.yandexmapkit.overlay.OverlayItem;

/**
 * Subclasses provide init(). Most of the dialog and map behaviour is shared here, and subclasses
 * can override the hooks setAddress and beforeUpdate.
 */
public abstract class AbstractMapOrderActivity extends Activity {

	/**
	 * Runs inside onCreate before any findViewById call, so it must leave in place a content view
	 * that holds textViewAddressOrder, textViewMapJoinsCount, relativeLayoutMapJoins,
	 * imageViewLocation, imageViewSetting and textViewInfo, or the lookups return null.
	 */
	abstract void init();

    /**
     * Comes from Config.getMap(). All marker drawing in showObject and its helpers goes through
     * this interface.
     */
    public InterfaceMap map;

    TextView textViewAddress;
    RelativeLayout relativeLayoutMapJoins;
    TextView textViewMapJoinsCount;

    /**
     * The order details dialog, built in onCreate. Neither back nor an outside tap closes it; only
     * the close icon or a successful cancel hides it.
     */
    Dialog dialog;

    Activity activity;

    /**
     * Holds the last non-null location passed to updateLocation.
     */
    Location locationLast;

    ArrayList<OverlayItem> arrayListOverlayItemJoins = new ArrayList<OverlayItem>();

    TextView textViewDialogTitle;
    TextView textViewUserDialogName;
    TextView textViewDialogFrom;
    TextView textViewDialogTo;
    TextView textViewDialogPriceLeft;
    TextView textViewDialogPriceRight;
    TextView textViewDialogCountOrderSuccess;
    TextView textViewDialogCountOrderFail;

    ImageView imageViewDialogUser;

    RatingBar ratingBarDialog;

    /**
     * Диалог заказа
     */
    Dialog dialogJoin;
    private TextView textViewUserDialogNameJoin;
    private TextView textViewDialogFromJoin;
    private TextView textViewDialogToJoin;
    private TextView textViewDialogPriceLeftJoin;
    private TextView textViewDialogPriceRightJoin;
    private TextView textViewDialogCountOrderSuccessJoin;
    private TextView textViewDialogCountOrderFailJoin;
    private TextView textViewDialogJoinPriceTextLeft;
    private TextView textViewDialogInfoJoin;
    private TextView textViewDialogJoinPriceTextRight;
    private ImageView imageViewDialogUserJoin;
    private RatingBar ratingBarJoin;
    /**
     * A new single-thread executor is created on each successful take and polls updateJoin every 5
     * seconds. timerJoinClose shuts it down.
     */
    private ScheduledExecutorService scheduleTaskExecutorJoin;

    /**
     * Makes update() hide the startup progress dialog only on the first successful response.
     * onResume resets it to false so a resumed screen hides its progress once as well.
     */
    boolean isHideProgressDialog = false;
    /**
     * Ensures the waiting-for-client progress dialog is shown only once per taken join. It is
     * reset to false when a take succeeds.
     */
    boolean isShowJoinTimeOutClient = false;

    String cancelOrderId;
    /**
     * The id of the order whose fixed fields were last written into the order dialog. update()
     * rewrites those fields only when the id changes, for example from null to "17".
     */
    String loadDialogOrderId;
    /**
     * The id of the join already announced. Without it, every 10-second poll would repeat the
     * notification, reopen the join dialog and restart its hide timer.
     */
    String notificationJoinOrderId;

    /**
     * joinOrderId and joinOrderHash are set only after a take succeeds. updateJoin uses them for
     * its status query, not the join currently in orderCar.
     */
    String joinOrderId;
    String joinOrderHash;

    public Timer timer;
    /**
     * Hides the join dialog a fixed time after each new offer. It is replaced for every new join
     * id and cancelled in onDestroy.
     */
    public Timer timerOrder;

    /**
     * The latest order data from update(). It is overwritten even when the server returns null, so
     * it can become null between clicks.
     */
    OrderCar orderCar;

    /**
     * The 10-second order poller. Once cancelTimeOut shuts it down it is never recreated here, so
     * later refreshes come only from onResume, the map ready callback and explicit update() calls.
     */
    private ScheduledExecutorService scheduleTaskExecutor;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init() must come before the view lookups below, and activity is assigned only
        // afterwards, so init() must not rely on the activity field.
        init();

        activity = this;

        map = Config.getMap();
        // The ready callback is registered before map.init, so a map that reports readiness during
        // init still triggers the first update().
        map.onCallbackReady(new CallbackReady() {

            @Override
            public void ready() {
                update();
            }
        });
        map.init(activity, getLat(), getLng(), getCity(), false);

        textViewAddress = (TextView) findViewById(R.id.textViewAddressOrder);
        textViewMapJoinsCount = (TextView) findViewById(R.id.textViewMapJoinsCount);

        relativeLayoutMapJoins = (RelativeLayout) findViewById(R.id.relativeLayoutMapJoins);

        ImageView imageViewMyLocation = (ImageView) findViewById(R.id.imageViewLocation);
        // Redraws the markers from the cached orderCar without a server request. The progress
        // dialog is hidden first so the map can be seen.
        imageViewMyLocation.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideProgressDialog();

                if ( orderCar != null ) {
                    showObject();
                }
            }
        });

		ImageView imageViewCalc = (ImageView) findViewById(R.id.imageViewCalc);
		// Only this button is null-checked, so a layout may omit imageViewCalc. The other ids
		// looked up here must exist.
		if (imageViewCalc != null) {
			imageViewCalc.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (orderCar != null) {
						calcUser(orderCar.getUser());
					}
				}
			});
		}

        ImageView imageViewSetting = (ImageView) findViewById(R.id.imageViewSetting);
        imageViewSetting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AbstractMapOrderActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        // Stays up until the first successful update() hides it through the isHideProgressDialog
        // check.
        showProgressDialog();

        /**
         * Заявки к найболее близким
         */

        dialogJoin = new Dialog(this, R.style.DialogCarOrder);
        // The join offer dialog. Because it is not cancelable, it closes only through its take and
        // cancel buttons or the timerOrder auto-hide.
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
        textViewDialogJoinPriceTextLeft = (TextView) dialogJoin.findViewById(R.id.textViewDialogJoinPriceTextLeft);
        textViewDialogJoinPriceTextRight = (TextView) dialogJoin.findViewById(R.id.textView16);
        ratingBarJoin = (RatingBar) dialogJoin.findViewById(R.id.ratingBar);

        imageViewDialogUserJoin = (ImageView) dialogJoin.findViewById(R.id.imageViewDialogUser);

        ImageView imageViewDialogOrderMapJoin = (ImageView) dialogJoin.findViewById(R.id.imageViewDialogOrderMap);
        // Opens the route between the join's own pickup and drop-off points, marked with the A and
        // B pins.
        imageViewDialogOrderMapJoin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // orderCar is read at click time, so the route uses whichever join the latest
                // update delivered; a later update may have dropped it.
                if (orderCar == null || orderCar.getJoin() == null) {
                    return;
                }
                Intent intent = new Intent(AbstractMapOrderActivity.this, MapRouteOrderActivity.class);
                intent.putExtra("from_lat", orderCar.getJoin().getOrder().getFromLat());
                intent.putExtra("from_lng", orderCar.getJoin().getOrder().getFromLng());
                intent.putExtra("from_icon", R.drawable.apin);
                intent.putExtra("to_lat", orderCar.getJoin().getOrder().getToLat());
                intent.putExtra("to_lng", orderCar.getJoin().getOrder().getToLng());
                intent.putExtra("to_icon", R.drawable.bpin);
                startActivity(intent);
            }
        });

        TextView textViewReviewsJoin = (TextView) dialogJoin.findViewById(R.id.textViewReviews);
        // Opens reviews of the join's client user, identified by id and hash, which is not the
        // same user as in the order dialog.
        textViewReviewsJoin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (orderCar == null || orderCar.getJoin() == null) {
                    return;
                }
                Intent intent = new Intent(AbstractMapOrderActivity.this, ReviewsActivity.class);
                intent.putExtra("id", orderCar.getJoin().getClientUser().getId());
                intent.putExtra("hash", orderCar.getJoin().getClientUser().getHash());
                startActivity(intent);
            }
        });

        Button buttonDialogCancelJoin = (Button) dialogJoin.findViewById(R.id.buttonDialogCancel);
        buttonDialogCancelJoin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the join is gone, there is nothing to cancel on the server, so the dialog is
                // only hidden.
                if (orderCar == null || orderCar.getJoin() == null) {
                    dialogJoin.hide();
                    return;
                }
                // Kept for the answer, which a later update may outrun.
                final Join join = orderCar.getJoin();
                // The progress dialog is hidden only by the success callback. The error callback
                // is empty.
                showProgressDialog();

                CallbackResponse<Response<ru.fentador.api.json.Result>> request = new CallbackResponse<Response<ru.fentador.api.json.Result>>();
                request.setContext(activity);
                request.setResult(new Result<Response<ru.fentador.api.json.Result>>() {

                    @Override
                    public void success(Response<ru.fentador.api.json.Result> response) {
                        // Records the join id through addCancelOrderId before hiding the dialogs.
                        addCancelOrderId(join.getId());
                        hideProgressDialog("-> catAbActivity buttonDialogCancelJoin");
                        dialogJoin.hide();
                    }

                    @Override
                    public void error(Response<ru.fentador.api.json.Result> response) {
                    }

                });

                OrdersJoinService.getService().cancel(join.getId(),
                        join.getHash(),
                        getToken(), request);

                // The dialog is hidden as soon as the request is sent, without waiting for the
                // answer. The second hide on success has no further effect.
                dialogJoin.hide();
            }
        });

        Button buttonDialogTakeJoin = (Button) dialogJoin.findViewById(R.id.buttonDialogTake);
        buttonDialogTakeJoin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before the null check so that a tap always closes the dialog, even when
                // the join has vanished.
                dialogJoin.hide();
                if (orderCar == null || orderCar.getJoin() == null) {
                    return;
                }
                // Kept for the answer, which a later update may outrun.
                final Join join = orderCar.getJoin();

                showProgressDialog();

                // Stops any status poller left from an earlier take before a new one can be
                // created on success.
                timerJoinClose();

                CallbackResponse<Response<ru.fentador.api.json.Result>> request = new CallbackResponse<Response<ru.fentador.api.json.Result>>();
                request.setContext(activity);
                request.setResult(new Result<Response<ru.fentador.api.json.Result>>() {

                    @Override
                    public void success(Response<ru.fentador.api.json.Result> response) {
                        isShowJoinTimeOutClient = false;
                        // Both values must be stored before updateJoin runs, because its status
                        // query reads them rather than orderCar.
                        joinOrderHash = join.getHash();
                        joinOrderId = join.getId();

                        updateJoin();

                        // The initial delay is 0, so the first scheduled run comes at once, then
                        // one follows every 5 seconds. Each run posts to the UI thread because
                        // updateJoin touches views and dialogs.
                        scheduleTaskExecutorJoin = Executors.newScheduledThreadPool(1);
                        scheduleTaskExecutorJoin.scheduleAtFixedRate(
                                new Runnable() {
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

                OrdersJoinService.getService().take(join.getId(),
                        join.getHash(),
                        getToken(), request);

                dialogJoin.hide();
            }
        });

        RelativeLayout relativeLayoutJoinInfo = (RelativeLayout) dialogJoin.findViewById(R.id.relativeLayoutJoinInfo);
        // Opens the join's details by its id and hash. It does nothing while orderCar has no join.
        relativeLayoutJoinInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if ( orderCar != null && orderCar.getJoin() != null ) {
                    Intent intent = new Intent(AbstractMapOrderActivity.this, InfoOrderJoinActivity.class);
                    intent.putExtra("id", orderCar.getJoin().getId());
                    intent.putExtra("hash", orderCar.getJoin().getHash());
                    startActivity(intent);
                }
            }
        });

        /**
         * Диалог заказа исполнитель
         */
        dialog = new Dialog(this, R.style.DialogCarOrder);
        // The order dialog's fixed fields are filled in update() once per order id. Its price
        // fields are refreshed on every poll.
        dialog.setContentView(R.layout.dialog_car_worker);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        textViewDialogTitle = (TextView) dialog.findViewById(R.id.textViewDialogTitle);
        textViewUserDialogName = (TextView) dialog.findViewById(R.id.textViewUserDialogName);
        textViewDialogFrom = (TextView) dialog.findViewById(R.id.textViewDialogOrderFrom);
        textViewDialogTo = (TextView) dialog.findViewById(R.id.textViewDialogTo);
        textViewDialogPriceLeft = (TextView) dialog.findViewById(R.id.textViewDialogPriceLeft);
        textViewDialogPriceRight = (TextView) dialog.findViewById(R.id.textViewDialogPriceRight);
        textViewDialogCountOrderSuccess = (TextView) dialog.findViewById(R.id.textViewDialogCountOrderSuccess);
        textViewDialogCountOrderFail = (TextView) dialog.findViewById(R.id.textViewDialogCountOrderFail);

        imageViewDialogUser = (ImageView) dialog.findViewById(R.id.imageViewDialogUser);

        ratingBarDialog = (RatingBar) dialog.findViewById(R.id.ratingBar);

        TextView textViewReviews = (TextView) dialog.findViewById(R.id.textViewReviews);
        // Opens reviews of the order's user, as opposed to the join client in dialogJoin.
        textViewReviews.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (orderCar == null) {
                    return;
                }
                Intent intent = new Intent(AbstractMapOrderActivity.this, ReviewsActivity.class);
                intent.putExtra("id", orderCar.getUser().getId());
                intent.putExtra("hash", orderCar.getUser().getHash());
                startActivity(intent);
            }
        });

        ImageView imageViewDialogOrderMap = (ImageView) dialog.findViewById(R.id.imageViewDialogOrderMap);
        // Opens the route between the order's own from and to points.
        imageViewDialogOrderMap.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if ( orderCar != null ) {
                    Intent intent = new Intent(AbstractMapOrderActivity.this, MapRouteOrderActivity.class);
                    intent.putExtra("from_lat", orderCar.getFromLat());
                    intent.putExtra("from_lng", orderCar.getFromLng());
                    intent.putExtra("from_icon", R.drawable.apin);
                    intent.putExtra("to_lat", orderCar.getToLat());
                    intent.putExtra("to_lng", orderCar.getToLng());
                    intent.putExtra("to_icon", R.drawable.bpin);
                    startActivity(intent);
                }
            }
        });

        ImageView imageViewDialogClose = (ImageView) dialog.findViewById(R.id.imageViewDialogClose);
        imageViewDialogClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.hide();
            }
        });

        Button buttonDialogCancel = (Button) dialog.findViewById(R.id.buttonDialogCancel);
        buttonDialogCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps before the first update has loaded the order do nothing.
                if (orderCar == null) {
                    return;
                }
                // Shown until the success callback finishes. The error callback leaves the screen
                // as it is.
                showProgressDialog();

                CallbackResponse<Response<Empty>> request = new CallbackResponse<Response<Empty>>();
                request.setContext(activity);
                request.setResult(new Result<Response<Empty>>() {

                    @Override
                    public void success(Response<Empty> response) {
                        // On success, both pollers stop so no automatic refresh runs, the dialog
                        // closes, and one final update() reloads the order state from the server.
                        addCancelOrderId(orderCar.getId());
                        cancelTimeOut();
                        dialog.hide();
                        displaySadMessage(getString(R.string.order_cancel_true));
                        cancelOrderId = orderCar.getId();
                        update();
                    }


                    @Override
                    public void error(Response<Empty> response) {
                    }

                });

                // The cancel call identifies the order by its hash alone, together with the user's
                // token.
                OrdersCarsService.getService().cancel(orderCar.getHash(),
                        getToken(), request);
            }
        });

        // Reopens the order dialog that the close icon only hid. The dialog's contents persist
        // between showings.
        TextView textViewInfo = (TextView) findViewById(R.id.textViewInfo);
        textViewInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.show();
                }
            }
        });

        // Stops both pollers before the joins list opens. On return, onResume runs a single
        // update(), but the 10-second poller is not restarted.
        relativeLayoutMapJoins.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelTimeOut();

                Intent intent = new Intent(AbstractMapOrderActivity.this, OrderJoinsActivity.class);
                intent.putExtra("type_user", OrderJoinsActivity.TYPE_USER_CAR);
                startActivity(intent);
            }
        });

        // Runs on its own thread, with an initial delay of 0. Together with the map ready callback
        // and onResume, this means update() can be requested several times right after start.
        scheduleTaskExecutor = Executors.newScheduledThreadPool(1);
        // Refresh the order every 10 seconds
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {

                // The executor thread must not touch views, so each tick posts update() to the UI
                // thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        update();
                    }
                });

            }
        }, 0, 10, TimeUnit.SECONDS);

    }

    /**
     * Reads confirmClient from the status of the taken join. A value of -1 means still waiting,
     * and shows the active progress dialog once with the value 150*1000 = 150000. A value of 0
     * reports a refusal and stops polling. A value of 1 reports acceptance, stops polling and
     * reloads the order. Any other value changes nothing.
     */
    public void updateJoin() {
        // If the latest order no longer carries a join, polling stops and both progress dialogs
        // are hidden instead of querying a stale join.
        if ( orderCar != null && orderCar.getJoin() != null) {
            CallbackResponse<Response<Status>> request = new CallbackResponse<Response<Status>>();
            request.setContext(activity);
            request.setResult(new Result<Response<Status>>() {

                @Override
                public void success(Response<Status> response) {

                    if ( response.getData().getConfirmClient() == -1 ) {

                        if ( ! isShowJoinTimeOutClient ) {
                            showProgressDialogActive(getString(R.string.joins_status_time_client), 150*1000);
                            isShowJoinTimeOutClient = true;
                        }

                    } else if (response.getData().getConfirmClient() == 0) {
                        hideProgressDialogActive();
                        displaySadMessage(getString(R.string.joins_status_time_client_cancel));
                        timerJoinClose();
                    } else if (response.getData().getConfirmClient() == 1) {
                        hideProgressDialogActive();
                        displaySadMessage(getString(R.string.joins_status_time_client_take));
                        timerJoinClose();
                        update();
                    }

                }

                @Override
                public void error(Response<Status> response) {
                }

            });

            OrdersJoinService.getService().status(joinOrderId, joinOrderHash, getToken(), request);
        } else {
            timerJoinClose();
            hideProgressDialog();
            hideProgressDialogActive();
        }
    }

    /**
     * shutdown() blocks new runs and shutdownNow() drops pending ones. The field stays non-null,
     * so calling this again on the same executor has no further effect.
     */
    public void timerJoinClose() {
        if (scheduleTaskExecutorJoin != null) {
            scheduleTaskExecutorJoin.shutdown();
            scheduleTaskExecutorJoin.shutdownNow();
        }
    }

    /**
     * The log argument is ignored. The call behaves exactly like update().
     */
    public void update(String log) {
        update();
    }

    /**
     * An empty hook that update() calls after the dialogs are filled and before the markers are
     * redrawn. Subclasses can override it.
     */
    public void beforeUpdate() {

    }

    /**
     * Asks the server for the OrderCar of getCoreOrderId(). The answer either refreshes the
     * dialogs, the joins badge, the join offer and the markers, or, when there is no order, stops
     * polling.
     */
    public void update() {

        CallbackResponse<Response<OrderCar>> request = new CallbackResponse<Response<OrderCar>>();
        request.setContext(this);
        request.setResult(new Result<Response<OrderCar>>() {

            @Override
            public void success(Response<OrderCar> response) {
                // Hides the startup progress dialog only on the first successful answer after
                // onCreate or onResume, so later polls do not touch it.
                if (!isHideProgressDialog) {
                    hideProgressDialog(" -> update");
                    isHideProgressDialog = true;
                }

                // Assigned before the null check, so a null answer also clears orderCar for every
                // click handler.
                orderCar = response.getData();

                if (response.getData() != null && orderCar.getId() != null) {

                    // Names, addresses, counts, avatar and rating are written only when the order
                    // id changes. This avoids restarting the avatar download on every 10-second
                    // poll.
                    if ( loadDialogOrderId == null || ! loadDialogOrderId.equals(orderCar.getId()) ) {

                        setAddress();

                        textViewDialogFrom.setText(orderCar.getAddressFrom());
                        textViewDialogTo.setText(orderCar.getAddressTo());
                        textViewDialogCountOrderSuccess.setText("" + orderCar.getUser().getCountOrdersSuccess());
                        textViewDialogCountOrderFail.setText("" + orderCar.getUser().getCountOrdersFail());

                        if (orderCar.getUser().getFullName() != null) {
                            textViewUserDialogName.setText(orderCar.getUser().getFullName());
                        } else {
                            textViewUserDialogName.setText(getString(R.string.dialog_user_name_default));
                        }
                        if (orderCar.getUser().getUrlImage() != null) {
                            new DownloadImageTask(imageViewDialogUser)
                                    .execute(orderCar.getUser().getUrlImage());
                        } else {
                            imageViewDialogUser.setImageResource(R.drawable.user_avatar_default);
                        }
                        ratingBarDialog.setRating(orderCar.getUser().getRating());

                        loadDialogOrderId = orderCar.getId();
                    }

                    // Prices can change while the order lasts, so they are written on every poll.
                    textViewDialogPriceLeft.setText(orderCar.getPriceLeft());
                    textViewDialogPriceRight.setText(orderCar.getPriceRight());

                    // Stored in shared Config for other screens. balloonJoins reads the joins from
                    // there rather than from orderCar.
                    Config.getInstance().joins = orderCar.getJoins();
                    Config.getInstance().orderCore = orderCar.getOrderCore();

                    // The badge shows the join count, for example "3", and it is made invisible,
                    // not gone, when the list is null or empty.
                    if (orderCar.getJoins() != null && orderCar.getJoins().size() > 0) {
                        textViewMapJoinsCount.setText("" + orderCar.getJoins().size());
                        relativeLayoutMapJoins.setVisibility(View.VISIBLE);
                    } else {
                        relativeLayoutMapJoins.setVisibility(View.INVISIBLE);
                        textViewMapJoinsCount.setText("");
                    }

                    if ( orderCar.getJoin() != null ) {

                            // Runs once per join id. A new offer with a different id repeats the
                            // notification, refills the dialog and restarts the hide timer.
                            if ( notificationJoinOrderId == null || ! notificationJoinOrderId.equals(orderCar.getJoin().getId()) ) {
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                // The notification text inserts the join's getCostCar value
                                // through String.format.
                                notification(getClass(),
                                        getString(R.string.notification_search_car_ticker),
                                        getString(R.string.notification_search_car_title),
                                        String.format(getString(R.string.notification_map_car_text), orderCar.getJoin().getCostCar()), 1);

                                textViewDialogFromJoin.setText(orderCar.getJoin().getOrder().getAddressFrom());
                                textViewDialogToJoin.setText(orderCar.getJoin().getOrder().getAddressTo());
                                textViewDialogPriceLeftJoin.setText(orderCar.getJoin().getPriceLeft());
                                textViewDialogPriceRightJoin.setText(orderCar.getJoin().getPriceRight());
                                textViewDialogInfoJoin.setText(orderCar.getJoin().getInfo());

                                ratingBarJoin.setRating(orderCar.getJoin().getClientUser().getRating());
                                ratingBarJoin.setIsIndicator(true);

                                textViewDialogCountOrderSuccessJoin.setText("" + orderCar.getJoin().getClientUser().getCountOrdersSuccess());
                                textViewDialogCountOrderFailJoin.setText("" + orderCar.getJoin().getClientUser().getCountOrdersFail());

                                if (orderCar.getJoin().getClientUser().getFullName() != null) {
                                    textViewUserDialogNameJoin.setText(orderCar.getJoin().getClientUser().getFullName());
                                } else {
                                    textViewUserDialogNameJoin.setText(getString(R.string.dialog_user_name_default));
                                }
                                if (orderCar.getJoin().getClientUser().getUrlImage() != null) {
                                    new DownloadImageTask(imageViewDialogUserJoin)
                                            .execute(orderCar.getJoin().getClientUser().getUrlImage());
                                } else {
                                    imageViewDialogUserJoin.setImageResource(R.drawable.user_avatar_default);
                                }

                                notificationJoinOrderId = orderCar.getJoin().getId();
                                textViewDialogJoinPriceTextLeft.setText(getString(R.string.title_price_left));
                                textViewDialogJoinPriceTextRight.setText(getString(R.string.title_price_right));

                                // Showing a dialog on a finishing activity can fail with a window
                                // token error, so the dialog is skipped in that case.
                                if (!isFinishing()) {
                                    dialogJoin.show();
                                }

                                // Hides the join dialog after 50000 + 30000 = 80000 ms (80 s). The
                                // timer task runs off the UI thread, hence runOnUiThread. An
                                // earlier offer's timer is cancelled first.
                                if (timerOrder != null) {
                                    timerOrder.cancel();
                                }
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
                                }, 50000 + 30000);

                                notificationJoinOrderId = orderCar.getJoin().getId();
                            }
                    }

                    // Called after the join handling and before the markers are drawn, so an
                    // override sees the new orderCar.
                    beforeUpdate();

                    // Redraws every marker from the fresh orderCar. It is reached only when
                    // orderCar and its id are non-null, which mapCar and mapClient require.
                    showObject();

                } else {
                    // No order came back, so both pollers stop. The screen leaves for MapActivity
                    // only when Config has no orderCore and orderCar is null.
                    cancelTimeOut();

                    if ( Config.getInstance().orderCore == null && orderCar == null ) {
                        hideProgressDialog();
                        setCoreOrderId(null);

                        Intent intent = new Intent(AbstractMapOrderActivity.this, MapActivity.class);
                        // With FLAG_ACTIVITY_CLEAR_TOP, an existing MapActivity in the task is
                        // brought forward and the activities above it are closed, and this one
                        // then finishes.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        finish();
                    }
                }
            }

            @Override
            public void error(Response<OrderCar> response) {
            }

        });

        // getCoreOrderId() is the order id that the else branch above clears with
        // setCoreOrderId(null).
        OrderService.getService().getOrderCar(getCoreOrderId(), getToken(), request);
    }

    /**
     * Called once per new order id from update(). Subclasses may override it to show a different
     * address.
     */
    protected void setAddress() {
        if (orderCar != null) {
            textViewAddress.setText(orderCar.getAddressFrom());
        }
    }

    /**
     * Adds one companion marker at each join's pickup point. It does this only when the order
     * itself is not a join and Config holds at least one join.
     */
    public void balloonJoins() {
        if (orderCar != null && orderCar.isJoin() != true && Config.getInstance().joins != null && Config.getInstance().joins.size() > 0) {
            Resources res = getResources();

            for (Join join : Config.getInstance().joins) {
                map.addMarker(join.getOrder().getFromLat(), join.getOrder().getFromLng(), res.getDrawable(R.drawable.companion), getString(R.string.balloon_join_title));
            }
        }
    }

    /**
     * Clears all markers and adds joins, car and client or destination, in that order, then zooms
     * to fit them. It dereferences orderCar, so callers must check it first.
     */
    public void showObject() {
        map.clearMarkers();

        balloonJoins();
        mapCar();
        mapClient();

        map.zoomMarkers();
    }

    public void mapCar() {
        Resources res = getResources();
        // The car marker uses the car coordinates carried in the order.
        map.addMarker(orderCar.getCarLat(), orderCar.getCarLng(), res.getDrawable(R.drawable.location_car), getString(R.string.balloon_my_title));
    }

    public void mapClient() {
        Resources res = getResources();
        // Before the destination status, the client marker uses the user's reported position,
        // falling back to the order's from point. Once the status is STATUS_DESTINATION, a single
        // marker goes on the to point.
        if (orderCar.getCarStatus() != OrderCore.STATUS_DESTINATION) {

            Double lat;
            Double lng;
            // Only the latitude is checked. The longitude is taken from the same user without a
            // check.
            if ( orderCar.getUser() != null && orderCar.getUser().getLat() != null ) {
                lat = orderCar.getUser().getLat();
                lng = orderCar.getUser().getLng();
            } else {
                lat = orderCar.getFromLat();
                lng = orderCar.getFromLng();
            }

            map.addMarker(lat, lng, res.getDrawable(R.drawable.location_client), getString(R.string.balloon_order_client_title));
        } else {
            map.addMarker(orderCar.getToLat(), orderCar.getToLng(), res.getDrawable(R.drawable.ic_destination), getString(R.string.balloon_order_end_title));
        }
    }

    /**
     * Stops the 10-second poller for good and the join poller if one exists. timerOrder is not
     * touched here; onDestroy cancels it.
     */
    public void cancelTimeOut() {
        scheduleTaskExecutor.shutdownNow();
        scheduleTaskExecutor.shutdown();
        timerJoinClose();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the flag lets this refresh hide the progress dialog shown just below.
        isHideProgressDialog = false;
        showProgressDialog();
        update();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both pollers and the join hide timer so that no scheduled task posts work to the
        // destroyed activity's views.
        cancelTimeOut();
        if (timerOrder != null) {
            timerOrder.cancel();
        }
    }

    @Override
    public void updateLocation(Location location) {
        // A null location is ignored, so locationLast keeps the previous fix and updatePos is not
        // called.
        if (location != null) {
            locationLast = location;
                updatePos(locationLast.getLatitude(), locationLast.getLongitude());
        }
    }
}
