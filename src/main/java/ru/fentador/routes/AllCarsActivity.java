/*
 * Shows the car routes returned by the routes service and lets the user join one. The list loads
 * on create and again on every resume, and routes holds the last reply that drives the adapter.
 * Tapping an item stores it in route_user and fills a reusable dialog with the route and its
 * driver. From there, the dialog's button or the text field's keyboard action calls take. take
 * sends the join with the field's text and finishes the activity on success.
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
import ru.fentador.adapters.AdapterRouteAllCars;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.Routes.All;
import ru.fentador.api.json.Routes.RoutePublic;
import ru.fentador.api.services.ApiService;
import ru.fentador.lib.Activity;
import ru.fentador.lib.DownloadImageTask;
import ru.fentador.user.ReviewsActivity;

public class AllCarsActivity extends Activity {

    Activity activity;
    ListView listView;

    /**
     * Last list from the server, in the adapter's order, so a list position indexes it directly.
     */
    ArrayList<RoutePublic> routes;

    AdapterRouteAllCars adapterRouteAllCars;

    TextView textViewNull;
    TextView textViewUserDialogName;
    TextView textViewDialogFrom;
    TextView textViewDialogTo;
    TextView textViewDialogCountOrderSuccess;
    TextView textViewDialogCountOrderFail;
    RatingBar ratingBar;
    ImageView imageViewDialogUser;
    EditText editTextP;

    Button buttonDialogTake;

    /**
     * Built once in onCreate and reused for every tap.
     */
    Dialog dialog;

    /**
     * The route last tapped; it is null until the first tap and is read by the reviews link and by
     * take.
     */
    RoutePublic route_user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_all);
        setActionBarTitle(getString(R.string.title_routes_all));

        activity = this;

        textViewNull = (TextView) findViewById(R.id.textView144);
        listView = (ListView) findViewById(R.id.listView6);

        // The progress dialog is hidden in update's success callback.
        showProgressDialog();
        update();

        // The listener uses dialog views that are created further down; this works because taps
        // can only arrive after onCreate has returned.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Any exception here, such as routes not yet loaded, is printed and the dialog
                // stays hidden.
                try {
                    route_user = routes.get(position);
                    textViewDialogFrom.setText(route_user.getAddressFullFrom());
                    textViewDialogTo.setText(route_user.getAddressFullTo());

                    ratingBar.setRating(route_user.getUser().getRating());
                    // Indicator mode makes the rating display-only, so the user cannot change it.
                    ratingBar.setIsIndicator(true);

                    textViewDialogCountOrderSuccess.setText("" + route_user.getUser().getCountOrdersSuccess());
                    textViewDialogCountOrderFail.setText("" + route_user.getUser().getCountOrdersFail());

                    if (route_user.getUser().getFullName() != null) {
                        textViewUserDialogName.setText(route_user.getUser().getFullName());
                    } else {
                        textViewUserDialogName.setText(getString(R.string.dialog_user_name_default));
                    }


                    // The avatar loads asynchronously; without a URL the default picture is set
                    // instead.
                    if (route_user.getUser().getUrlImage() != null) {
                        new DownloadImageTask(imageViewDialogUser)
                                .execute(route_user.getUser().getUrlImage());
                    } else {
                        imageViewDialogUser.setImageResource(R.drawable.user_avatar_default);
                    }

                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Not cancelable by back or an outside touch, so only the close icon or a successful join
        // takes it away.
        dialog = new Dialog(activity, R.style.DialogCarOrder);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_order_passengers_route_join);

        textViewUserDialogName = (TextView) dialog.findViewById(R.id.textViewUserDialogName);
        textViewDialogFrom = (TextView) dialog.findViewById(R.id.textViewDialogOrderFrom);
        textViewDialogTo = (TextView) dialog.findViewById(R.id.textViewDialogTo);
        textViewDialogCountOrderSuccess = (TextView) dialog.findViewById(R.id.textViewDialogCountOrderSuccess);
        textViewDialogCountOrderFail = (TextView) dialog.findViewById(R.id.textViewDialogCountOrderFail);
        ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar);
        imageViewDialogUser = (ImageView) dialog.findViewById(R.id.imageViewDialogUser);

        editTextP = (EditText) dialog.findViewById(R.id.editText9);
        // Labels the keyboard's action key with the join text.
        editTextP.setImeActionLabel(getString(R.string.offter_route_info_join), KeyEvent.KEYCODE_ENTER);
        // Any editor action, whatever its id, calls take and is consumed.
        editTextP.setOnEditorActionListener(new TextView.OnEditorActionListener() { @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                take();
                return true;
            }
        });
        // Puts the cursor after the first character, which needs the field's text to be at least
        // one character long.
        editTextP.setSelection(1);

        TextView textViewReviews = (TextView) dialog.findViewById(R.id.textViewReviews);
        textViewReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until an item has been tapped.
                if(route_user != null){
                    Intent intent = new Intent(AllCarsActivity.this, ReviewsActivity.class);
                    intent.putExtra("id", route_user.getUser().getId());
                    intent.putExtra("hash", route_user.getUser().getHash());
                    startActivity(intent);
                }
            }
        });

        buttonDialogTake = (Button) dialog.findViewById(R.id.buttonDialogTake);
        buttonDialogTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View param) {
                take();
            }
        });

        ImageView imageViewClose = (ImageView) dialog.findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View param) {
                try {
                    // Hide keeps the dialog and its views for the next tap, where show brings it
                    // back.
                    dialog.hide();
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Sends a join for route_user with its id, hash and the field's text as typed. It is reachable
     * only from the dialog, which is shown after route_user is set.
     */
    void take() {
        showProgressDialog();
        CallbackResponse<Response<Empty>> request = new CallbackResponse<Response<Empty>>();
        request.setContext(activity);
        request.setResult(new ru.fentador.api.Result<Response<Empty>>() {
            @Override
            public void success(Response<Empty> response) {
                hideProgressDialog();
                try {
                    // After the join succeeds the activity finishes, so the list is not refreshed
                    // and the dialog is dismissed, not kept.
                    dialog.dismiss();
                } catch (Exception ignored){}
                displaySadMessage(getString(R.string.route_join_true));
                finish();
            }

            @Override
            public void error(Response<Empty> response) {

            }
        });
        ApiService.getRoutes().join(route_user.getId(),
                route_user.getHash(),
                editTextP.getText().toString(),
                getToken(),
                request);
    }

    private void update() {
        CallbackResponse<Response<All>> request = new CallbackResponse<Response<All>>();
        request.setContext(activity);
        request.setResult(new ru.fentador.api.Result<Response<All>>() {
            @Override
            public void success(Response<All> response) {
                hideProgressDialog();
                // Each reply replaces the list and gets a new adapter, so list positions always
                // match routes.
                routes = response.getData().getRoutes();
                adapterRouteAllCars = new AdapterRouteAllCars(activity, routes);
                adapterRouteAllCars.notifyDataSetChanged();
                listView.setAdapter(adapterRouteAllCars);

                // An empty reply shows the empty-list text in place of the list; a later non-empty
                // reply swaps them back.
                if(routes.size() == 0){
                    textViewNull.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    textViewNull.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void error(Response<All> response) {

            }
        });
        // Asks for routes as "client" with the stored token.
        ApiService.getRoutes().cars("client", getToken(), request);
    }

    /**
     * Reloads the list on every return to the screen, such as coming back from reviews; on first
     * start this follows the load already begun in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        update();
    }
}
