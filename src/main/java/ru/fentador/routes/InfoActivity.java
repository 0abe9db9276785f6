/*
 * Shows the details of one route, which the server looks up by the id and hash passed in the
 * launching intent, and lets the user act on it. onCreate hides the content, shows a progress
 * dialog and requests the route. On success it stores the result in the route field, calls init
 * and reveals the content. init wires the confirm, cancel and delete actions, each of which sends
 * the same id, hash and token and closes the screen on success. It then sets which views are
 * visible from the route's type, whether it is the user's own route, whether it has a user, and
 * the state of its next day. init reads route throughout, so it must only run after route has been
 * assigned.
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

import ru.fentador.R;
import ru.fentador.adapters.User;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.Order.Route;
import ru.fentador.api.services.ApiService;
import ru.fentador.lib.Activity;
import ru.fentador.lib.Config;
import ru.fentador.lib.DownloadImageTask;

/**
 * Screen state lives in fields so that init and the anonymous listeners it creates can reach the
 * views and the loaded route after onCreate has returned.
 */
public class InfoActivity extends Activity{

    /**
     * Route returned by the info request; it stays null until the success callback assigns it, and
     * every listener built in init reads it.
     */
    Route route;
    TextView textViewName;
    TextView textViewAddressFrom;
    TextView textViewAddressTo;
    TextView textViewPrice;
    TextView textViewDayTime;
    TextView textViewCountJoin;
    TextView textViewCountFree;
    TextView textViewNext;
    TextView textViewStatus;
    TextView textViewEdit;
    TextView textViewJoinNull;
    RelativeLayout relativeLayoutMy;
    RelativeLayout relativeLayoutJoin;
    RelativeLayout relativeLayoutJoins;
    RelativeLayout relativeLayoutRoute;
    /**
     * Holds this activity so the request callbacks can pass it as their context, since inside an
     * anonymous class this refers to the listener.
     */
    Activity activity;

    User adapter;

    /**
     * Both values come from intent extras and identify the route in every request (info, confirm,
     * cancel, delete); getStringExtra yields null when an extra is missing.
     */
    String id;
    String hash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.route_info);

        setActionBarTitle(getString(R.string.title_routes));

        id = getIntent().getStringExtra("id");
        hash = getIntent().getStringExtra("hash");

        activity = this;
        final RelativeLayout relativeLayoutCon = (RelativeLayout) findViewById(R.id.relativeLayoutCon);
        // INVISIBLE hides the container but keeps its space, so the half-filled views stay out of
        // sight until the route has loaded.
        relativeLayoutCon.setVisibility(View.INVISIBLE);

        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewAddressFrom = (TextView) findViewById(R.id.textViewAddressFrom);
        textViewAddressTo = (TextView) findViewById(R.id.textViewAddressTo);
        textViewPrice = (TextView) findViewById(R.id.textViewPrice);
        textViewDayTime = (TextView) findViewById(R.id.textViewDayTime);
        textViewCountJoin = (TextView) findViewById(R.id.textView62);
        textViewCountFree = (TextView) findViewById(R.id.textView66);
        textViewNext = (TextView) findViewById(R.id.textView72);
        textViewStatus = (TextView) findViewById(R.id.textView68);
        textViewEdit = (TextView) findViewById(R.id.textView69);
        textViewJoinNull = (TextView) findViewById(R.id.textView59);
        relativeLayoutMy = (RelativeLayout) findViewById(R.id.relativeLayoutMy);
        relativeLayoutJoin = (RelativeLayout) findViewById(R.id.relativeLaouytJoin);
        relativeLayoutRoute = (RelativeLayout) findViewById(R.id.relativeLayout22);
        // The joins block is the one holding the joined and free counts.
        relativeLayoutJoins = (RelativeLayout) findViewById(R.id.relativeLayout22);

        showProgressDialog();
        CallbackResponse<Response<Route>> request = new CallbackResponse<>();
        request.setContext(activity);
        request.setResult(new Result<Response<Route>>() {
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
        // Starts the asynchronous lookup; the result arrives later through the Result set on the
        // request above.
        ApiService.getUsersRoutes().info(id, hash, getToken(), request);
    }

    /**
     * Binds every action and visibility rule for the loaded route; called once from the info
     * success callback.
     */
    private void init(){
        final ImageView imageViewAvatar = (ImageView) findViewById(R.id.imageView);
        Button buttonTrue = (Button) findViewById(R.id.buttonTrue);
        // Confirm sends the confirm request for this route; on success it hides the action bar
        // back button, shows the activation message and closes the screen.
        buttonTrue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                CallbackResponse<Response<Empty>> request = new CallbackResponse<>();
                request.setContext(activity);
                request.setResult(new Result<Response<Empty>>() {
                    @Override
                    public void success(Response<Empty> response) {
                        hiddenActionBarBack();
                        displaySadMessage(getString(R.string.offter_route_activation_true_cal));
                        finish();
                    }

                    @Override
                    public void error(Response<Empty> response) {

                    }
                });
                ApiService.getUsersRoutes().confirm(id, hash, getToken(), request);
            }
        });

        // Cancel follows the same pattern as confirm but calls the cancel endpoint and shows the
        // cancel message.
        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                CallbackResponse<Response<Empty>> request = new CallbackResponse<>();
                request.setContext(activity);
                request.setResult(new Result<Response<Empty>>() {
                    @Override
                    public void success(Response<Empty> response) {
                        hiddenActionBarBack();
                        displaySadMessage(getString(R.string.offter_route_cancel_true));
                        finish();
                    }

                    @Override
                    public void error(Response<Empty> response) {

                    }
                });
                ApiService.getUsersRoutes().cancel(id, hash, getToken(), request);
            }
        });

        // The delete confirmation dialog is built once here and reused; because it cannot be
        // cancelled by back or by an outside touch, only the close icon or a successful delete
        // dismisses it.
        final Dialog dialog = new Dialog(this, R.style.DialogCarOrder);
        dialog.setContentView(R.layout.dialog_route_delete);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Button buttonYes = (Button) dialog.findViewById(R.id.buttonYes);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                CallbackResponse<Response<Empty>> request = new CallbackResponse<>();
                request.setContext(activity);
                request.setResult(new Result<Response<Empty>>() {
                    @Override
                    public void success(Response<Empty> response) {
                        hiddenActionBarBack();
                        // The isFinishing guard avoids touching the dialog while the activity is
                        // being torn down; hide keeps the dialog object so it can be shown again.
                        if (!isFinishing())
                            dialog.hide();
                        displaySadMessage(getString(R.string.offter_route_delete_true));
                        finish();
                    }

                    @Override
                    public void error(Response<Empty> response) {

                    }
                });
                ApiService.getUsersRoutes().delete(id, hash, getToken(), request);
            }
        });

        ImageView imageViewDialogClose = (ImageView) dialog.findViewById(R.id.imageViewDialogClose);
        imageViewDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing())
                    dialog.hide();
            }
        });

        // This label is the only way to open the delete dialog.
        TextView textViewDelete = (TextView) findViewById(R.id.textView73);
        textViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing())
                    dialog.show();
            }
        });

        Button buttonJoinTrue = (Button) findViewById(R.id.button10);
        buttonJoinTrue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        Button buttonJoinCancel = (Button) findViewById(R.id.button14);
        buttonJoinCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        TextView textViewRub = (TextView) findViewById(R.id.textViewRub);
        RelativeLayout relativeLayoutCar = (RelativeLayout) findViewById(R.id.relativeLayout22);
        // For a client route the block looked up as relativeLayout22 is hidden, and a cost of "0"
        // hides both the price and its currency label; a cost of "350", for example, keeps both
        // visible.
        if (route.getType() == Route.TYPE_CLIENT) {
            relativeLayoutCar.setVisibility(View.GONE);

            if (route.getCost().equals("0")) {
                textViewPrice.setVisibility(View.GONE);
                textViewRub.setVisibility(View.GONE);
            }
            else textViewPrice.setText(route.getCost());
        }

        // An active next day turns the edit label into a share action (its text is set at 314);
        // otherwise the same label opens the editor.
        if (route.getNextDay() != null && route.getNextDay().isActive()){

            textViewEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The four arguments fill share_route_text in this order: from address, to
                    // address, next-day start time, cost; the string's placeholders must match
                    // that order.
                    String message = String.format(getString(R.string.share_route_text),
                            route.getAddressFullFrom(),
                            route.getAddressFullTo(),
                            route.getNextDay().getStartTime(),
                            route.getCost());

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(Intent.createChooser(share, getString(R.string.share_route_text_title)));

                }
            });
        }
        else textViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The route reaches EditActivity through the Config singleton's route field rather
                // than through intent extras, so it must be set before startActivity.
                Config.getInstance().route = route;

                Intent intent = new Intent(InfoActivity.this, EditActivity.class);
                startActivity(intent);

            }
        });

        ImageView imageViewCalc = (ImageView) findViewById(R.id.imageViewCalc);
        imageViewCalc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This icon is visible only when the route is not the user's own and has a user
                // (see 306), so getUser is non-null here.
                calcUser(route.getUser());
            }
        });

        TextView textViewStatusClient = (TextView) findViewById(R.id.textView58);
        TextView textViewSearchJoinClient = (TextView) findViewById(R.id.textView59);
        textViewSearchJoinClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(InfoActivity.this, SearchRoutesActivity.class);
                // The search screen receives this route's own id and hash rather than the values
                // from this activity's intent.
                intent.putExtra("id", route.getId());
                intent.putExtra("hash", route.getHash());
                startActivity(intent);

            }
        });

        // The avatar is hidden for the user's own car route.
        if (route.isMy() && route.getType() == Route.TYPE_CAR) imageViewAvatar.setVisibility(View.GONE);

        // When a user is attached, the name and avatar are shown and, for an active next day, the
        // button matching the join state: cancel if already joined, join otherwise.
        if (route.getUser() != null){
            textViewName.setVisibility(View.VISIBLE);
            if (route.getUser().getFullName() != null) textViewName.setText(route.getUser().getFullName());
            if (route.getUser().getUrlImage() != null) new DownloadImageTask((ImageView) findViewById(R.id.imageView)).execute(route.getUser().getUrlImage());
            if (route.getNextDay() != null) {
                if (route.getNextDay().isActive()) {
                    if (route.getNextDay().isJoin()) buttonJoinCancel.setVisibility(View.VISIBLE);
                    else buttonJoinTrue.setVisibility(View.VISIBLE);
                } else if (route.getType() == Route.TYPE_CLIENT) {
                    relativeLayoutJoin.setVisibility(View.VISIBLE);
                    textViewStatusClient.setVisibility(View.VISIBLE);
                    textViewStatusClient.setText(getString(R.string.offter_route_info_join_parent_route_car_null));
                }
            }
        }else{
            // Without a user, a client route shows the join panel, the search link and a status
            // saying no car has been found yet.
            textViewName.setVisibility(View.GONE);
            if (route.getType() == Route.TYPE_CLIENT) {
                relativeLayoutJoin.setVisibility(View.VISIBLE);
                textViewStatusClient.setVisibility(View.VISIBLE);
                textViewSearchJoinClient.setVisibility(View.VISIBLE);
                textViewStatusClient.setText(getString(R.string.offter_route_info_join_car_null));
            }
        }

        if (!route.isMy() && route.getUser() != null)
            imageViewCalc.setVisibility(View.VISIBLE);
        else imageViewCalc.setVisibility(View.GONE);

        // When there is a next day, an active day shows the free and joined counts and gives the
        // owner cancel instead of confirm; an inactive day shows the passenger string in the
        // free-count view, hides the counts block and gives the owner confirm instead of cancel.
        if (route.getNextDay() != null) {

            if (route.getNextDay().isActive()) {

                textViewEdit.setText(getString(R.string.share_route));

                relativeLayoutJoins.setVisibility(View.VISIBLE);
                textViewCountFree.setText("" + route.getNextDay().getCountFree());
                textViewCountJoin.setText("" + route.getNextDay().getCountJoins());
                if (route.isMy()) {
                    relativeLayoutMy.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the hidden button's space, so the other
                    // button stays in place.
                    buttonTrue.setVisibility(View.INVISIBLE);
                    buttonCancel.setVisibility(View.VISIBLE);
                }
            }else{
                textViewCountFree.setText(route.getPassengersString());
                relativeLayoutJoins.setVisibility(View.GONE);
                if (route.isMy()) {
                    buttonTrue.setVisibility(View.VISIBLE);
                    buttonCancel.setVisibility(View.INVISIBLE);
                    relativeLayoutJoins.setVisibility(View.GONE);
                    relativeLayoutMy.setVisibility(View.VISIBLE);
                }
            }

            // Non-owners always see the join panel; its buttons toggle only for an active day, and
            // isJoin picks between join and cancel.
            if (!route.isMy()) {
                relativeLayoutJoin.setVisibility(View.VISIBLE);
                if (route.getNextDay().isActive()) {
                    if (!route.getNextDay().isJoin()) {
                        buttonJoinTrue.setVisibility(View.VISIBLE);
                        buttonJoinCancel.setVisibility(View.GONE);
                    } else {
                        buttonJoinTrue.setVisibility(View.GONE);
                        buttonJoinCancel.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The start time and status are formatted into the string templates.
            textViewNext.setText(String.format(getString(R.string.offter_route_next), route.getNextDay().getStartTime()));
            textViewStatus.setText(String.format(getString(R.string.status_1), route.getNextDay().getStatus()));
            // The empty-joins label shows when the join list is null or has no entries.
            if (route.getNextDay().getJoins() != null && route.getNextDay().getJoins().size() > 0) textViewJoinNull.setVisibility(View.GONE);
            else textViewJoinNull.setVisibility(View.VISIBLE);

        }else{
            // Without a next day, the passenger string is shown, the next-time and status lines
            // are hidden, and the empty-joins label is shown.
            textViewCountFree.setText(route.getPassengersString());
            textViewNext.setVisibility(View.GONE);
            textViewStatus.setVisibility(View.GONE);
            textViewJoinNull.setVisibility(View.VISIBLE);
        }

        // These fields are set for every route, whatever branch ran above; the price text is
        // overwritten here with the same cost, but any visibility set earlier is kept.
        textViewDayTime.setText(route.getDaysString());
        textViewPrice.setText(route.getCost());
        textViewAddressFrom.setText(route.getAddressFullFrom());
        textViewAddressTo.setText(route.getAddressFullTo());



    }
}
