/*
 * Lets the user confirm or cancel a single join request on a route. The Join comes from
 * Config.getInstance().routeJoin, not from the intent; RouteJoinsActivity stores it there just
 * before it starts this screen. The intent carries only the id/hash of the route whose join list
 * was open. onCreate fills the views once from join.getRoute() and its user, and the two buttons
 * send both route pairs to UsersRoutesJoinsService and finish on success.
 */
package ru.fentador.routes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import ru.fentador.R;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.Routes.Join;
import ru.fentador.api.services.UsersRoutesJoinsService;
import ru.fentador.lib.Activity;
import ru.fentador.lib.Config;
import ru.fentador.lib.DownloadImageTask;
import ru.fentador.user.ReviewsActivity;

public class ModerJoinActivity extends Activity {

    /**
     * Taken from the shared Config instance in onCreate, so the caller must set it before starting
     * this activity.
     */
    Join join;

    /**
     * Route from the "id"/"hash" extras whose joins list led here; it is sent first in confirm and
     * cancel.
     */
    String routeId;
    String routeHash;

    /**
     * Kept as the context for the CallbackResponse objects built in the button listeners.
     */
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.route_user_moder);

        setActionBarTitle(getString(R.string.title_route_join_moder));

        activity = this;

        join = Config.getInstance().routeJoin;

        routeId = getIntent().getStringExtra("id");
        routeHash = getIntent().getStringExtra("hash");


        ImageView imageViewAvatar = (ImageView) findViewById(R.id.imageView35);
        ImageView imageViewCalc = (ImageView) findViewById(R.id.imageView36);

        TextView textViewName = (TextView) findViewById(R.id.textView108);
        TextView textViewReviews = (TextView) findViewById(R.id.textView109);
        TextView textViewOrderSuccess = (TextView) findViewById(R.id.textView110);
        TextView textViewOrderFail = (TextView) findViewById(R.id.textView111);

        TextView textViewAddressFrom = (TextView) findViewById(R.id.textView116);
        TextView textViewAddressTo = (TextView) findViewById(R.id.textView117);

        RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar5);

        Button buttonConfirm = (Button) findViewById(R.id.button13);
        Button buttonCancel = (Button) findViewById(R.id.button19);

        textViewAddressFrom.setText(join.getRoute().getAddressFullFrom());
        textViewAddressTo.setText(join.getRoute().getAddressFullTo());


        // Opens the calculation for the user who owns the joining route.
        imageViewCalc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calcUser(join.getRoute().getUser());
            }
        });


        if (join.getRoute().getUser().getUrlImage() != null) {
            new DownloadImageTask(imageViewAvatar).execute(join.getRoute().getUser().getUrlImage());
        }

        if (join.getRoute().getUser().getFullName() != null) {
            textViewName.setText(join.getRoute().getUser().getFullName());
        }

        ratingBar.setRating(join.getRoute().getUser().getRating());
        ratingBar.setIsIndicator(true);

        // Appending "" turns the counts into text; passing an int to setText would look it up as a
        // string resource id instead.
        textViewOrderSuccess.setText(join.getRoute().getUser().getCountOrdersSuccess() + "");
        textViewOrderFail.setText(join.getRoute().getUser().getCountOrdersFail() + "");

        // Opens reviews for the joining route's user, identified by that user's id and hash.
        textViewReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ModerJoinActivity.this, ReviewsActivity.class);
                intent.putExtra("id", join.getRoute().getUser().getId());
                intent.putExtra("hash", join.getRoute().getUser().getHash());
                startActivity(intent);
            }
        });


        // A confirm state of -1 or 0 offers Confirm; any other value, such as 1, offers Cancel
        // instead.
        if (join.getIsConfirm() == -1 || join.getIsConfirm() == 0) {
            buttonConfirm.setVisibility(View.VISIBLE);
            buttonCancel.setVisibility(View.GONE);
        } else {
            buttonConfirm.setVisibility(View.GONE);
            buttonCancel.setVisibility(View.VISIBLE);
        }

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showProgressDialog();

                CallbackResponse<Response<Empty>> request = new CallbackResponse<>();
                request.setContext(activity);
                request.setResult(new ru.fentador.api.Result<Response<Empty>>() {
                    @Override
                    public void success(Response<Empty> response) {
                        hideProgressDialog();
                        displaySadMessage(getString(R.string.take_route_join_confirm_true));
                        finish();
                    }

                    @Override
                    public void error(Response<Empty> response) {

                    }
                });
                // Argument order is the listed route's pair, then the joining route's id and hash,
                // then the token.
                UsersRoutesJoinsService.getService().confirm(routeId, routeHash, join.getRoute().getId(), join.getRoute().getHash(), getToken(), request);

            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showProgressDialog();

                CallbackResponse<Response<Empty>> request = new CallbackResponse<>();
                request.setContext(activity);
                request.setResult(new ru.fentador.api.Result<Response<Empty>>() {
                    @Override
                    public void success(Response<Empty> response) {
                        // The dialog is hidden before finishing, as in the confirm callback.
                        hideProgressDialog();
                        displaySadMessage(getString(R.string.take_route_join_cancel_true));
                        finish();
                    }

                    @Override
                    public void error(Response<Empty> response) {

                    }
                });
                // Same argument order as confirm, going to the cancel endpoint.
                UsersRoutesJoinsService.getService().cancel(routeId, routeHash, join.getRoute().getId(), join.getRoute().getHash(), getToken(), request);

            }
        });
    }
}
