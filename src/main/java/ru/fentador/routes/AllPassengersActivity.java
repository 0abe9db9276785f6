/*
 * Lists routes fetched from the server for the current token and lets the user respond to one
 * through a single reusable dialog. update() loads the list into routes and a fresh adapter, and a
 * row click copies that route's addresses, owner stats, avatar and cost into the dialog views and
 * stores the route in route_user. The dialog's main button either calls take(), which sends the
 * entered cost and passenger count, or cancels the user's own suggestion when the route is marked
 * as theirs. Both paths hide the dialog and call update() again on success, and onResume() also
 * reloads, so the list is fetched again whenever the screen comes back.
 */
package ru.fentador.routes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

import ru.fentador.R;
import ru.fentador.adapters.AdapterRouteAllPassengers;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.Routes.All;
import ru.fentador.api.json.Routes.RoutePublic;
import ru.fentador.api.services.ApiService;
import ru.fentador.lib.Activity;
import ru.fentador.lib.DownloadImageTask;
import ru.fentador.user.ReviewsActivity;

public class AllPassengersActivity extends Activity {

    /**
     * Created once in onCreate and shown again on every row click; it is only ever hidden, never
     * recreated, so the views looked up from it stay usable for the life of the activity.
     */
    Dialog dialog;

    Activity activity;
    ListView listView;
    /**
     * Route last picked in the list; the dialog buttons, the reviews link and take() all read it,
     * so a row click must set it before any of them run.
     */
    RoutePublic route_user;
    AdapterRouteAllPassengers adapterRouteAllPassengers;
    /**
     * Replaced wholesale by each successful update(); click positions index straight into it
     * because the adapter is built from this same list.
     */
    ArrayList<RoutePublic> routes;
    TextView textViewDialogFrom, textViewTitleHelp;
    TextView textViewDialogTo, textViewUserDialogName, textViewDialogCountOrderSuccess, textViewDialogCountOrderFail, textViewNull;
    RatingBar ratingBar;
    EditText editTextCost, editTextPassengers;
    ImageView imageViewDialogUser;
    Button buttonDialogTake;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.route_all);

        setActionBarTitle(getString(R.string.title_routes_all));

        activity = this;

        textViewNull = (TextView) findViewById(R.id.textView144);
        textViewTitleHelp = (TextView) findViewById(R.id.textView166);

        listView = (ListView) findViewById(R.id.listView6);

        // Shown before the first load; the success callback of update() hides it.
        showProgressDialog();

        update();

        // The listener uses the dialog and its views, which are assigned further down in onCreate;
        // this works because list clicks can only arrive after onCreate has returned.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    route_user = routes.get(position);
                    textViewDialogFrom.setText(route_user.getAddressFullFrom());
                    textViewDialogTo.setText(route_user.getAddressFullTo());
                    ratingBar.setRating(route_user.getUser().getRating());
                    ratingBar.setIsIndicator(true);
                    textViewDialogCountOrderSuccess.setText("" + route_user.getUser().getCountOrdersSuccess());
                    textViewDialogCountOrderFail.setText("" + route_user.getUser().getCountOrdersFail());

                    if (route_user.getUser().getFullName() != null) {
                        textViewUserDialogName.setText(route_user.getUser().getFullName());
                    } else {
                        textViewUserDialogName.setText(getString(R.string.dialog_user_name_default));
                    }

                    if (route_user.getUser().getUrlImage() != null) {
                        new DownloadImageTask(imageViewDialogUser).execute(route_user.getUser().getUrlImage());
                    } else {
                        imageViewDialogUser.setImageResource(R.drawable.user_avatar_default);
                    }
                    // A cost of null or exactly the string "0" counts as no price, so the field is
                    // cleared; for example "150" is shown with the cursor placed after its last
                    // digit, while "0" leaves the field empty for the user to type a price.
                    if (route_user.getCost() != null && !route_user.getCost().equals("0")) {
                        editTextCost.setText(route_user.getCost());
                        editTextCost.setSelection(editTextCost.length());
                    }else{
                        editTextCost.setText("");
                    }

                    // For the user's own route the price is locked and the main button is
                    // relabelled as a cancel action, matching the isMy() branch in that button's
                    // click handler.
                    if (route_user.isMy()) {
                        editTextCost.setEnabled(false);
                        buttonDialogTake.setText(getString(R.string.cancel_action));
                    } else {
                        editTextCost.setEnabled(true);
                        buttonDialogTake.setText(getString(R.string.sum_up_car));
                    }

                    dialog.show();
                }catch(Exception e){}
            }
        });

        dialog = new Dialog(activity, R.style.DialogCarOrder);
        // Back presses and outside taps cannot close the dialog; only the cancel button or a
        // successful request hides it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_order_car_suggestions);

        textViewUserDialogName = (TextView) dialog.findViewById(R.id.textViewUserDialogName);
        textViewDialogFrom = (TextView) dialog.findViewById(R.id.textViewDialogOrderFrom);
        textViewDialogTo = (TextView) dialog.findViewById(R.id.textViewDialogTo);
        textViewDialogCountOrderSuccess = (TextView) dialog.findViewById(R.id.textViewDialogCountOrderSuccess);
        textViewDialogCountOrderFail = (TextView) dialog.findViewById(R.id.textViewDialogCountOrderFail);
        ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar);
        imageViewDialogUser = (ImageView) dialog.findViewById(R.id.imageViewDialogUser);
        editTextCost = (EditText) dialog.findViewById(R.id.editText9);
        editTextPassengers = (EditText) dialog.findViewById(R.id.editText10);

        // Gives the keyboard action the same label as the take button; the listener below calls
        // take() on any editor action, whatever actionId is, and returns true to consume it.
        editTextCost.setImeActionLabel(getString(R.string.sum_up_car),KeyEvent.KEYCODE_ENTER);
        editTextCost.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                take();
                return true;
            }

        });
        TextView textViewReviews = (TextView) dialog.findViewById(R.id.textViewReviews);
        textViewReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps before any row was chosen; otherwise opens the reviews screen for
                // the route owner's id and hash.
                if (route_user != null) {
                    Intent intent = new Intent(AllPassengersActivity.this,ReviewsActivity.class);
                    intent.putExtra("id",route_user.getUser().getId());
                    intent.putExtra("hash",route_user.getUser().getHash());
                    startActivity(intent);
                }
            }
        });
        buttonDialogTake = (Button)dialog.findViewById(R.id.buttonDialogTake);
        buttonDialogTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button withdraws the user's own suggestion through cancel() or, for any
                // other route, sends a new one through take().
                if (route_user.isMy()) {
                    showProgressDialog();

                    CallbackResponse<Response<Empty>> request = new CallbackResponse<Response<Empty>>();
                    request.setContext(activity);
                    request.setResult(new Result<Response<Empty>>() {
                        @Override
                        public void success(Response<Empty> obj) {
                            hideProgressDialog();

                            try{dialog.hide();}catch (Exception e){};

                            displaySadMessage(getString(R.string.route_suggestions_cancel_true));

                            update();
                        }

                        @Override
                        public void error(Response<Empty> obj) {

                        }
                    });

                    ApiService.getUsersRoutesSuggestions().cancel(
                            route_user.getId(),
                            route_user.getHash(),
                            getToken()
                            ,request
                    );
                } else {
                    take();
                }
            }
        });
        Button buttonDialogCancel = (Button)dialog.findViewById(R.id.buttonDialogCancel);
        buttonDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{dialog.hide();}catch (Exception e){};
            }
        });

    }
    /**
     * Sends the picked route's id and hash together with the cost and passenger text exactly as
     * typed, so an empty field is sent as an empty string; on success it hides the dialog, shows a
     * confirmation and reloads the list so the row shows its new state.
     */
    void take(){
        showProgressDialog();

        CallbackResponse<Response<Empty>> request = new CallbackResponse<Response<Empty>>();
        request.setContext(activity);
        request.setResult(new Result<Response<Empty>>() {
            @Override
            public void success(Response<Empty> obj) {
                hideProgressDialog();

                try{dialog.hide();}catch (Exception e){};

                displaySadMessage(getString(R.string.route_suggestions_true));

                update();
            }

            @Override
            public void error(Response<Empty> obj) {

            }
        });

        ApiService.getUsersRoutesSuggestions().take(
                route_user.getId(),
                route_user.getHash(),
                editTextCost.getText().toString(),
                editTextPassengers.getText().toString(),
                getToken()
                ,request
        );
    }

    /**
     * Requests the route list with the literal "client" and the user's token; the success callback
     * rebuilds the list from the returned routes.
     */
    private void update() {

        CallbackResponse<Response<All>> request = new CallbackResponse<Response<All>>();
        request.setContext(activity);
        request.setResult(new Result<Response<All>>() {
            @Override
            public void success(Response<All> obj) {
                hideProgressDialog();

                routes = obj.getData().getRoutes();
                // A new adapter is made on every load rather than updating the old one, so routes
                // and the adapter always refer to the same list.
                adapterRouteAllPassengers = new AdapterRouteAllPassengers(activity, routes);
                adapterRouteAllPassengers.notifyDataSetChanged();
                listView.setAdapter(adapterRouteAllPassengers);

                // With zero routes the empty-state text replaces both the list and the help title;
                // with one or more the list and title are shown and the text is hidden.
                if (routes.size() == 0) {
                    textViewNull.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    textViewTitleHelp.setVisibility(View.GONE);
                } else {
                    textViewNull.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    textViewTitleHelp.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void error(Response<All> obj) {

            }
        });

        ApiService.getRoutes().passengers("client",getToken(),request);

    }

    /**
     * Reloads whenever the screen returns to the foreground, for example after coming back from
     * the reviews screen, so accepted or cancelled suggestions show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        update();
    }
}
