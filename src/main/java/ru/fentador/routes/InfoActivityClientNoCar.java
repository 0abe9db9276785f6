/*
 * Loads one route by the id and hash from the starting intent and shows its addresses, start time,
 * price, car count and driver-suggestion count. onCreate sends a single info request: on success
 * init() fills the views and wires the delete, edit and search actions, on error the user is sent
 * back to MyRoutesActivity. The route is loaded once per creation and never refreshed here.
 * Deletion goes through a confirmation dialog built in init(), and editing hands the route over
 * through the Config singleton.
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

import ru.fentador.MyRoutesActivity;
import ru.fentador.R;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.Order.Route;
import ru.fentador.api.services.ApiService;
import ru.fentador.lib.Activity;
import ru.fentador.lib.Config;

public class InfoActivityClientNoCar extends Activity {

    /**
     * id and hash come from the intent extras and identify the route in the info and delete calls
     * and for CarsSuggestionsActivity.
     */
    String id;
    String hash;
    /**
     * Set only by the info request's success callback, which then calls init(), so the listeners
     * wired there always see a loaded route.
     */
    Route route;

    /**
     * Reference to this activity, used as the request context inside anonymous callbacks where a
     * bare this would be the callback.
     */
    Activity activity;


    TextView textViewName;
    TextView textViewTime;
    TextView textViewAddressFrom;
    TextView textViewAddressTo;
    TextView textViewPrice;
    TextView textViewSearchJoins;
    TextView textViewEdit;
    TextView textViewDelete;
    TextView textViewNoCar;
    TextView textViewCountSuggestions;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_info_client_no_car);
        setActionBarTitle(getString(R.string.title_route_client));

        this.id = getIntent().getStringExtra("id");
        this.hash = getIntent().getStringExtra("hash");

        activity = this;


        // Declared final so the success callback can reveal it once data is in.
        final RelativeLayout relativeLayoutCon = (RelativeLayout) findViewById(R.id.relativeLayoutCon);
        relativeLayoutCon.setVisibility(View.INVISIBLE);


        this.textViewAddressFrom = (TextView) findViewById(R.id.textView96);
        this.textViewAddressTo = (TextView) findViewById(R.id.textView97);
        this.textViewPrice = (TextView) findViewById(R.id.textView106);
        this.textViewTime = (TextView) findViewById(R.id.textView98);
        this.textViewSearchJoins = (TextView) findViewById(R.id.textView99);
        this.textViewEdit = (TextView) findViewById(R.id.textView125);
        this.textViewDelete = (TextView) findViewById(R.id.textView124);
        this.textViewNoCar = (TextView) findViewById(R.id.textView126);
        this.textViewCountSuggestions = (TextView) findViewById(R.id.textView150);
        // Wired before any data arrives; the view becomes visible only if init() finds at least
        // one suggestion.
        this.textViewCountSuggestions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InfoActivityClientNoCar.this, CarsSuggestionsActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("hash", hash);
                startActivity(intent);
            }
        });


        // The progress dialog stays up until the info request succeeds.
        showProgressDialog();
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
                // On failure the user goes back to MyRoutesActivity, with the activities above it
                // cleared, and this screen finishes instead of staying empty.
                Intent intent = new Intent(InfoActivityClientNoCar.this, MyRoutesActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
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
     * Fills the views and wires the remaining actions; called once, from the info success
     * callback.
     */
    private void init() {
        this.textViewAddressFrom.setText(route.getAddressFullFrom());
        this.textViewAddressTo.setText(route.getAddressFullTo());
        this.textViewTime.setText(String.format(getString(R.string.offter_route_next_n), route.getNextDay().getStartTime()));

        // With cars present the no-car notice hides and the search text shows their count, e.g. 3
        // is formatted in as "3"; with none the notice shows and the text becomes the join prompt.
        if (this.route.getCountCar() > 0) {
            this.textViewNoCar.setVisibility(View.GONE);
            this.textViewSearchJoins.setText(String.format(getString(R.string.search_count_car),""+this.route.getCountCar()));
        }
        else {
            this.textViewNoCar.setVisibility(View.VISIBLE);
            this.textViewSearchJoins.setText(getString(R.string.route_info_car_join));
        }


        // With zero suggestions nothing is changed here, so the view keeps its layout visibility.
        if (this.route.getCountSuggestions() > 0) {
            this.textViewCountSuggestions.setVisibility(View.VISIBLE);
            this.textViewCountSuggestions.setText(String.format(getString(R.string.offers_drivers_count),
                    ""+route.getCountSuggestions()
            ));
        }

        // Built here rather than in onCreate because its buttons need the loaded route; since
        // init() runs once, one dialog serves the whole screen.
        final Dialog dialog = new Dialog(this, R.style.DialogCarOrder);
        dialog.setContentView(R.layout.dialog_route_delete);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);



        Button buttonYes = (Button) dialog.findViewById(R.id.buttonYes);
        // Yes deletes the route; on success the dialog is hidden, a message shown and the screen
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
                            dialog.hide();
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




        ImageView imageViewDialogClose = (ImageView) dialog.findViewById(R.id.imageViewDialogClose);
        imageViewDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 if (!isFinishing()) {
                    // hide rather than dismiss lets the same dialog be shown again.
                    dialog.hide();
                }
            }
        });



        textViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 if (!isFinishing()) {
                    dialog.show();
                }

            }
        });



        this.textViewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The route reaches EditActivity through the Config singleton rather than intent
                // extras.
                Config.getInstance().route = route;
                Intent intent = new Intent(InfoActivityClientNoCar.this, EditActivity.class);
                startActivity(intent);
            }
        });

        // The cost is compared as text: only the exact string "0" hides the price.
        if (this.route.getCost().equals("0")) {
            this.textViewPrice.setVisibility(View.GONE);
        } else {
            this.textViewPrice.setText(route.getCost() + " " + getString(R.string.rub));
        }


        // textView99 is the view already held as textViewSearchJoins; its click opens
        // SearchRoutesActivity with the id and hash taken from the loaded route rather than from
        // the intent extras.
        TextView textViewSearchJoinClient = (TextView) findViewById(R.id.textView99);
        textViewSearchJoinClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InfoActivityClientNoCar.this, SearchRoutesActivity.class);
                intent.putExtra("id", route.getId());
                intent.putExtra("hash", route.getHash());
                startActivity(intent);
            }
        });

    }
}
