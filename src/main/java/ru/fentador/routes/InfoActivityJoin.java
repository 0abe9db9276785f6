/*
 * Shows one route the user may join and lets them send or withdraw a join for it, refreshing
 * itself while open. onCreate reads two id/hash pairs from the intent: "join_id"/"join_hash" name
 * the route shown here, and "id"/"hash" name the route the join is made for. update fetches the
 * shown route by the first pair, and init fills the views from the shared route field. A
 * one-thread scheduler repeats update on the UI thread every ten seconds. init stops it and goes
 * back to MainActivity once the next day's trip has started, and onDestroy stops it as well.
 */
package ru.fentador.routes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.Order.Route;
import ru.fentador.api.services.ApiService;
import ru.fentador.lib.Activity;
import ru.fentador.lib.DownloadImageTask;
import ru.fentador.user.ReviewsActivity;

public class InfoActivityJoin extends Activity {

    /**
     * Runs the ten-second refresh; created in onCreate and shut down in both init and onDestroy.
     */
    private ScheduledExecutorService scheduleTaskExecutor;

    /**
     * Pair from the "id"/"hash" extras; sent with join and cancelJoin but never used to load data
     * here.
     */
    String id;
    String hash;

    /**
     * Pair from the "join_id"/"join_hash" extras; update loads the displayed route with it, and
     * join/cancelJoin send it after the id/hash pair.
     */
    String join_id;
    String join_hash;

    /**
     * Kept as the context handed to every CallbackResponse built in the listeners and in update.
     */
    Activity activity;

    TextView textViewPrice;
    TextView textViewName;
    TextView textViewAddressFrom;
    TextView textViewAddressTo;
    TextView textViewTime;

    TextView textViewCountJoin;
    TextView textViewCountFree;

    TextView textViewUserReviews;
    TextView textViewUserReviewsSuccess;
    TextView textViewUserReviewsFail;

    TextView textViewStatus;

    RatingBar ratingBar;

    ImageView imageViewAvatar;
    ImageView imageViewCalc;

    Button buttonJoin;
    Button buttonCancel;

    RelativeLayout relativeLayoutCon;


    /**
     * Replaced by each successful update; init and the avatar, calculator and reviews click
     * handlers read whatever value it holds at that moment.
     */
    Route route;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.route_info_join);

        setActionBarTitle(getString(R.string.title_route));

        id = getIntent().getStringExtra("id");
        hash = getIntent().getStringExtra("hash");

        join_id = getIntent().getStringExtra("join_id");
        join_hash = getIntent().getStringExtra("join_hash");

        activity = this;

        relativeLayoutCon = (RelativeLayout) findViewById(R.id.relativeLayoutCon);
        // Kept invisible until update's first success makes it visible, so the empty layout is
        // never shown before data arrives.
        relativeLayoutCon.setVisibility(View.INVISIBLE);

        textViewPrice = (TextView) findViewById(R.id.textView120);

        textViewName = (TextView) findViewById(R.id.textView108);

        textViewAddressFrom = (TextView) findViewById(R.id.textView116);
        textViewAddressTo = (TextView) findViewById(R.id.textView117);
        textViewTime = (TextView) findViewById(R.id.textView118);

        textViewCountJoin = (TextView) findViewById(R.id.textView62);
        textViewCountFree = (TextView) findViewById(R.id.textView66);

        textViewUserReviews = (TextView) findViewById(R.id.textView109);
        textViewUserReviewsSuccess = (TextView) findViewById(R.id.textView110);
        textViewUserReviewsFail = (TextView) findViewById(R.id.textView111);

        textViewStatus = (TextView) findViewById(R.id.textView127);

        ratingBar = (RatingBar) findViewById(R.id.ratingBar5);

        imageViewAvatar = (ImageView) findViewById(R.id.imageView35);
        imageViewCalc = (ImageView) findViewById(R.id.imageView36);

        buttonJoin = (Button) findViewById(R.id.button13);
        buttonCancel = (Button) findViewById(R.id.button15);


        // On success the back button is hidden, MyRoutesActivity is brought up with
        // FLAG_ACTIVITY_CLEAR_TOP, and this screen finishes; on error the same happens toward
        // MainActivity. In both cases CLEAR_TOP drops the activities that sit above the target in
        // the task.
        buttonJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showProgressDialog();

                CallbackResponse<Response<Empty>> request = new CallbackResponse<>();
                request.setContext(activity);
                request.setResult(new ru.fentador.api.Result<Response<Empty>>() {
                    @Override
                    public void success(Response<Empty> response) {
                        hiddenActionBarBack();
                        displaySadMessage(getString(R.string.offter_route_activation_join_true));
                        Intent intent = new Intent(InfoActivityJoin.this, MyRoutesActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void error(Response<Empty> response) {
                        Intent intent = new Intent(InfoActivityJoin.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                });
                // Sends the id/hash pair first and the join_id/join_hash pair second, plus the
                // session token.
                ApiService.getUsersRoutes().join(id, hash, join_id, join_hash, getToken(), request);

            }
        });

        // A successful cancel shows a message and closes this screen without opening another one.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showProgressDialog();

                CallbackResponse<Response<Empty>> request = new CallbackResponse<>();
                request.setContext(activity);
                request.setResult(new ru.fentador.api.Result<Response<Empty>>() {
                    @Override
                    public void success(Response<Empty> response) {
                        hiddenActionBarBack();
                        displaySadMessage(getString(R.string.offter_route_true_cancel_join));
                        finish();
                    }

                    @Override
                    public void error(Response<Empty> response) {

                    }
                });
                ApiService.getUsersRoutes().cancelJoin(id, hash, join_id, join_hash, getToken(), request);

            }
        });

        // Opens reviews for the author of the displayed route, using the id and hash of
        // route.getUser().
        textViewUserReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(InfoActivityJoin.this, ReviewsActivity.class);
                intent.putExtra("id", route.getUser().getId());
                intent.putExtra("hash", route.getUser().getHash());
                startActivity(intent);

            }
        });

        // One thread is enough because each tick only posts update to the UI thread.
        scheduleTaskExecutor = Executors.newScheduledThreadPool(1);

        // Refresh route info every 10 seconds
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                // The scheduler thread can't touch views, so update is posted to the main thread,
                // where its callbacks also set widgets.
                runOnUiThread(new Runnable() {

                    public void run() {
                        update();
                    }

                });

            }
        }, 0, 10, TimeUnit.SECONDS);

        // The scheduled task starts with zero delay and this direct call follows, so two fetches
        // begin when the screen opens; only this one is covered by a progress dialog.
        showProgressDialog();

        update();
    }

    /**
     * Builds a callback whose success stores the route, runs init, reveals the layout and hides
     * the progress dialog. It is called from onCreate and from every scheduler tick, and it shows
     * no dialog of its own.
     */
    private void update() {
        CallbackResponse<Response<Route>> request = new CallbackResponse<>();
        request.setContext(activity);
        request.setResult(new ru.fentador.api.Result<Response<Route>>() {
            @Override
            public void success(Response<Route> response) {

                route = response.getData();

                init();

                relativeLayoutCon.setVisibility(View.VISIBLE);

                hideProgressDialog();

            }

            @Override
            public void error(Response<Route> response) {

            }
        });
        ApiService.getUsersRoutes().info(join_id, join_hash, getToken(), request);
    }

    /**
     * Either leaves the screen when the next day's trip has started, or copies the current route
     * into the views. Because it runs again on each refresh, every setter and listener here is
     * applied again with fresh data.
     */
    private void init() {

        if (route.getNextDay().isStart()) {
            // shutdown blocks further runs; shutdownNow also tries to interrupt a run in progress.
            scheduleTaskExecutor.shutdown();
            scheduleTaskExecutor.shutdownNow();
            Intent intent = new Intent(InfoActivityJoin.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {

            textViewPrice.setText(route.getCost());

            // Set again on each refresh; the handler reads the route field when clicked, so it
            // uses the latest data.
            imageViewCalc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    calcUser(route.getUser());
                }
            });

            if (route.getUser().getFullName() != null) {
                textViewName.setText(route.getUser().getFullName());
            }
            if (route.getUser().getUrlImage() != null) {
                new DownloadImageTask(imageViewAvatar).execute(route.getUser().getUrlImage());
            }

            ratingBar.setRating(route.getUser().getRating());
            ratingBar.setIsIndicator(true);

            textViewTime.setText(route.getNextDay().getStartTime());

            // Overrides the bare cost set above: a cost of "300" becomes "300 " followed by the
            // R.string.rub text.
            textViewPrice.setText(route.getCost() + " " + getString(R.string.rub));

            textViewAddressFrom.setText(route.getAddressFullFrom());
            textViewAddressTo.setText(route.getAddressFullTo());


            // When the next day already has this join, Cancel is shown in place of Join.
            if (route.getNextDay().isJoin()) {
                buttonCancel.setVisibility(View.VISIBLE);
                buttonJoin.setVisibility(View.GONE);
            }

            String[] passengers_array = getResources().getStringArray(R.array.passengers_array);

            // Exactly one join picks the single-form string and more than one picks the other; the
            // passengers_array entry is chosen by count minus one, so a count of 2 uses its second
            // entry. Tapping the status opens RouteJoinsActivity for the next day's join id/hash.
            if (route.getNextDay().getCountJoins() > 0) {
                String statusPr;
                if (route.getNextDay().getCountJoins() > 1) {
                    statusPr = getString(R.string.offter_route_join_mn);
                } else {
                    statusPr = getString(R.string.offter_route_join_one);
                }
                textViewStatus.setText(String.format(statusPr, passengers_array[route.getNextDay().getCountJoins() - 1]));
                textViewStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(InfoActivityJoin.this, RouteJoinsActivity.class);
                        intent.putExtra("id", route.getNextDay().getJoinId());
                        intent.putExtra("hash", route.getNextDay().getJoinHash());
                        startActivity(intent);
                    }
                });
            } else {
                textViewStatus.setText(getString(R.string.offter_route_join_my_one));
            }
        }

    }

    /**
     * Stopping the scheduler here keeps later ticks from posting update after the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        scheduleTaskExecutor.shutdown();
        scheduleTaskExecutor.shutdownNow();
    }
}
