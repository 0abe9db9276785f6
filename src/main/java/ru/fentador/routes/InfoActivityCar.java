/*
 * Loads one route by the id and hash from the starting intent, fills address, time, price and
 * join-count views from it, and offers confirm, cancel, delete, edit, view-joins and start
 * actions. update() asks ApiService for the route and hands the result to init(), which redraws
 * the texts and picks which action views are visible. update() runs once in onCreate, again in
 * every onResume, and every ten seconds from a single-thread scheduler whose ticks are posted to
 * the UI thread. Each action sends id, hash and the token to its own ApiService call and, on
 * success, moves away from this screen. The scheduler and both dialogs are created in onCreate and
 * released in onDestroy.
 */
package ru.fentador.routes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ru.fentador.MainActivity;
import ru.fentador.MyRoutesActivity;
import ru.fentador.R;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.Model;
import ru.fentador.api.json.Order.Route;
import ru.fentador.api.services.ApiService;
import ru.fentador.lib.Activity;
import ru.fentador.lib.Config;

public class InfoActivityCar extends Activity {


    /**
     * Read from the intent extras in onCreate; together with hash it identifies the route in every
     * ApiService call here and is passed on to RouteJoinsActivity.
     */
    String id;
    String hash;
    /**
     * Latest route from the server; null until the first successful update(), then replaced by
     * every later successful refresh.
     */
    Route route;
    /**
     * Holds this activity so the anonymous listeners and callbacks can pass it as the request
     * context, where a bare this would be the listener itself.
     */
    Activity activity;

    /**
     * Content container kept invisible until the first route arrives, so empty views are never
     * shown.
     */
    RelativeLayout relativeLayoutCon;
    TextView textViewName;
    TextView textViewTime;
    TextView textViewAddressFrom;
    TextView textViewAddressTo;
    TextView textViewPrice;

    TextView textViewEdit;
    TextView textViewDelete;
    TextView textViewJoinNoConfirm;
    Button buttonConfirm;
    Button buttonCancel;
    Button buttonStart;

    TextView textViewSearchJoinClient;
    /**
     * Both dialogs are built once in onCreate and reused: handlers show and hide them rather than
     * recreating them.
     */
    Dialog dialogDelete;
    Dialog dialogCancel;

    /**
     * Single-thread scheduler for the ten-second refresh; shut down when start succeeds and in
     * onDestroy.
     */
    private ScheduledExecutorService scheduleTaskExecutor;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_info_car);
        setActionBarTitle(getString(R.string.title_route_client));

        // Every request below depends on these two extras, so they are read before any listener is
        // wired.
        id = getIntent().getStringExtra("id");
        hash = getIntent().getStringExtra("hash");

        activity = this;

        this.relativeLayoutCon = (RelativeLayout) findViewById(R.id.relativeLayoutCon);
        // Made visible only in update()'s success callback.
        relativeLayoutCon.setVisibility(View.INVISIBLE);

        this.textViewAddressFrom = (TextView) findViewById(R.id.textView96);
        this.textViewAddressTo = (TextView) findViewById(R.id.textView97);
        this.textViewPrice = (TextView) findViewById(R.id.textView106);
        this.textViewTime = (TextView) findViewById(R.id.textView98);
        this.textViewEdit = (TextView) findViewById(R.id.textView125);
        this.textViewDelete = (TextView) findViewById(R.id.textViewD);
        this.textViewJoinNoConfirm = (TextView) findViewById(R.id.textView100);
        this.buttonConfirm = (Button) findViewById(R.id.button17);
        this.buttonCancel = (Button) findViewById(R.id.button18);
        this.buttonStart = (Button) findViewById(R.id.button20);

        // Confirm shows a progress dialog, sends confirm for this route and, on success, hides the
        // action bar back control, shows a message and closes the screen.
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                CallbackResponse<Response<Empty>> request = new CallbackResponse<>();
                request.setContext(activity);
                request.setResult(new Result<Response<Empty>>() {
                    @Override
                    public void success(Response<Empty> r) {
                        hiddenActionBarBack();
                        displaySadMessage(getString(R.string.offter_route_activation_true_cal));
                        finish();
                    }

                    @Override
                    public void error(Response<Empty> r) {

                    }
                });

                // The request object built above carries the context and the success and error
                // callbacks and is handed to the call as its callback.
                ApiService.getUsersRoutes()
                        .confirm(
                                id,
                                hash,
                                getToken(),
                                request
                        );
            }
        });


        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation is asked only when someone has joined the next day's trip: with
                // getCountJoins() at 2 dialogCancel opens, with 0 cancel() runs at once. route is
                // dereferenced here, so it must already be loaded.
                if (route.getNextDay().getCountJoins() > 0) {
                    // Avoids showing a dialog window for an activity that is already going away.
                    if (!isFinishing()) {
                        dialogCancel.show();
                    }

                } else {
                    cancel();
                }
            }
        });


        // Neither back nor a touch outside closes this dialog, so only Yes or the close icon
        // leaves it.
        dialogCancel = new Dialog(this, R.style.DialogCarOrder);
        dialogCancel.setContentView(R.layout.dialog_route_cancel);
        dialogCancel.setCancelable(false);
        dialogCancel.setCanceledOnTouchOutside(false);
        Button buttonCancelYes = (Button) dialogCancel.findViewById(R.id.buttonYes);
        buttonCancelYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes runs the same cancel() as the no-joins path; cancel() hides this dialog once
                // the server accepts.
                cancel();
            }
        });

        ImageView imageViewDialogCancelClose = (ImageView) dialogCancel.findViewById(R.id.imageViewDialogClose);
        imageViewDialogCancelClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    // hide rather than dismiss keeps the dialog usable for the next cancel
                    // attempt.
                    dialogCancel.hide();
                }

            }
        });

        this.dialogDelete = new Dialog(this, R.style.DialogCarOrder);
        dialogDelete.setContentView(R.layout.dialog_route_delete);
        dialogDelete.setCancelable(false);
        dialogDelete.setCanceledOnTouchOutside(false);

        Button buttonYes = (Button) dialogDelete.findViewById(R.id.buttonYes);
        // Yes sends delete; on success the dialog is hidden, a message shown and the screen
        // closed.
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgressDialog();
                CallbackResponse<Response<Empty>> request = new CallbackResponse<>();
                request.setContext(activity);
                request.setResult(new Result<Response<Empty>>() {
                    @Override
                    public void success(Response<Empty> r) {
                        hiddenActionBarBack();
                        if (!isFinishing()) {
                            dialogDelete.hide();
                        }
                        displaySadMessage(getString(R.string.offter_route_delete_true));
                        finish();
                    }

                    @Override
                    public void error(Response<Empty> r) {

                    }
                });

                ApiService.getUsersRoutes()
                        .delete(
                                id,
                                hash,
                                getToken(),
                                request
                        );
            }
        });


        ImageView imageViewDialogClose = (ImageView) dialogDelete.findViewById(R.id.imageViewDialogClose);
        imageViewDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFinishing()) {
                    dialogDelete.hide();
                }
            }
        });

        // The delete link only opens the confirmation; the request itself is sent from the
        // dialog's Yes button.
        textViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFinishing()) {
                    dialogDelete.show();
                }

            }
        });


        this.textViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The route is handed to EditActivity through the Config singleton instead of
                // intent extras; it is still null if no info response has arrived yet.
                Config.getInstance().route = route;
                Intent intent = new Intent(InfoActivityCar.this, EditActivity.class);
                startActivity(intent);
            }
        });


        this.textViewSearchJoinClient = (TextView) findViewById(R.id.textView99);
        this.textViewSearchJoinClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The joins screen gets the same id and hash this screen was started with.
                Intent intent = new Intent(InfoActivityCar.this, RouteJoinsActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("hash", hash);
                startActivity(intent);
            }
        });



        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taps before the first route arrives do nothing.
                if (route != null) {
                    CallbackResponse<Response<Model>> request = new CallbackResponse<>();
                    request.setContext(activity);
                    request.setResult(new Result<Response<Model>>() {
                        @Override
                        public void success(Response<Model> r) {
                            // The refresh is stopped before leaving so no further update() ticks
                            // run: shutdown blocks new ticks and shutdownNow also drops any tick
                            // already queued.
                            scheduleTaskExecutor.shutdown();
                            scheduleTaskExecutor.shutdownNow();
                            Intent intent = new Intent(InfoActivityCar.this, MainActivity.class);
                            // If MainActivity is already in the task, the activities above it,
                            // this one included, are cleared.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                        @Override
                        public void error(Response<Model> r) {

                        }
                    });

                    ApiService.getUsersRoutes()
                            .start(
                                    id,
                                    hash,
                                    getToken(),
                                    request
                            );
                }
            }
        });


        // The progress dialog stays up until update()'s first success hides it.
        showProgressDialog();
        update();

        // Refresh the route info every 10 seconds on the UI thread
        scheduleTaskExecutor = Executors.newScheduledThreadPool(1);
        // With an initial delay of 0 the first tick fires at once, so together with the direct
        // update() above and the one in onResume the route is requested three times at startup.
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                // Ticks run on the scheduler's thread; posting them keeps update() and the view
                // changes it leads to on the main thread.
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
     * Requests the route and, on success, stores it, redraws through init(), reveals the content
     * and hides the progress dialog. A refresh that succeeds while an action's request is pending
     * also closes that action's progress dialog.
     */
    private void update() {
        CallbackResponse<Response<Route>> request = new CallbackResponse<>();
        request.setContext(activity);
        request.setResult(new Result<Response<Route>>() {
            @Override
            public void success(Response<Route> r) {
                route = r.getData();
                init();
                relativeLayoutCon.setVisibility(View.VISIBLE);
                hideProgressDialog();
            }

            @Override
            public void error(Response<Route> r) {

            }
        });

        ApiService.getUsersRoutes()
                .info(
                        id,
                        hash,
                        getToken(),
                        request
                );
    }


    /**
     * Sends cancel for this route. On success it hides dialogCancel when that was shown, shows a
     * message, brings MyRoutesActivity to the top with the activities above it cleared, and
     * finishes. Called both directly and from the dialog's Yes button.
     */
    private void cancel() {
        showProgressDialog();


        CallbackResponse<Response<Empty>> request = new CallbackResponse<>();
        request.setContext(activity);
        request.setResult(new Result<Response<Empty>>() {
            @Override
            public void success(Response<Empty> r) {
                hiddenActionBarBack();
                if (!isFinishing()) {
                    dialogCancel.hide();
                }
                displaySadMessage(getString(R.string.offter_route_cancel_true));
                Intent intent = new Intent(InfoActivityCar.this, MyRoutesActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void error(Response<Empty> r) {

            }
        });

        ApiService.getUsersRoutes()
                .cancel(
                        id,
                        hash,
                        getToken(),
                        request
                );
    }


    /**
     * Sets button visibility from the next day's state. Not active: confirm, edit and delete
     * shown, cancel hidden. Active and at start time: confirm, edit and delete hidden, and start is
     * shown only with at least one yes confirmation and at least one join. Active before start
     * time: only cancel remains, plus the unconfirmed count when anyone has joined. Views a branch
     * does not touch keep their state from the layout or an earlier refresh, because this runs on
     * every update.
     */
    private void init() {
        this.textViewAddressFrom.setText(route.getAddressFullFrom());
        this.textViewAddressTo.setText(route.getAddressFullTo());
        // The next day's start time is formatted into the route-time string resource.
        this.textViewTime.setText(String.format(getString(R.string.offter_route_next_n), route.getNextDay().getStartTime()));
        // Cost and currency label joined with a space, e.g. cost "500" gives "500 " followed by
        // the label.
        this.textViewPrice.setText(route.getCost() + " " + getString(R.string.rub));

        if (route.getNextDay().isActive()) {
            buttonCancel.setVisibility(View.VISIBLE);

            if (route.getNextDay().isStartTime()) {
                buttonConfirm.setVisibility(View.GONE);
                textViewEdit.setVisibility(View.GONE);
                textViewDelete.setVisibility(View.GONE);

                if (route.getNextDay().getCountYesConfirm() > 0 && route.getNextDay().getCountJoins() > 0) {
                    buttonStart.setVisibility(View.VISIBLE);
                } else {
                    buttonStart.setVisibility(View.GONE);
                }

            } else {
                buttonStart.setVisibility(View.GONE);
                buttonConfirm.setVisibility(View.GONE);
                textViewEdit.setVisibility(View.GONE);
                textViewDelete.setVisibility(View.GONE);
                buttonCancel.setVisibility(View.VISIBLE);

                // The text shows the unconfirmed count, not the join count: with 3 joins and 1
                // unconfirmed, 1 is formatted in.
                if (route.getNextDay().getCountJoins() > 0) {
                    textViewJoinNoConfirm.setVisibility(View.VISIBLE);
                    this.textViewJoinNoConfirm.setText(String.format(
                            getString(R.string.offter_route_car_no_confirm), route.getNextDay().getCountNullConfirm()
                    ));
                }


            }


        } else {
            buttonConfirm.setVisibility(View.VISIBLE);
            textViewEdit.setVisibility(View.VISIBLE);
            textViewDelete.setVisibility(View.VISIBLE);
            buttonCancel.setVisibility(View.GONE);
        }

        // Runs in every branch, e.g. 2 joins give the joins label followed by ": 2".
        this.textViewSearchJoinClient.setText(getString(R.string.joins)+": "+route.getNextDay().getCountJoins());

    }


    @Override
    public void onResume() {
        // Reloads when the screen comes back, e.g. from EditActivity or RouteJoinsActivity, so
        // their changes show.
        super.onResume();
        this.update();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the scheduler so no tick posts update() to a destroyed activity.
        scheduleTaskExecutor.shutdown();
        scheduleTaskExecutor.shutdownNow();
        // The dialogs are only hidden while the screen lives; their windows go with it.
        dialogCancel.dismiss();
        dialogDelete.dismiss();
    }

}
