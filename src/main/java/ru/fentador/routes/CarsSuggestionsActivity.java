/*
 * Shows the suggestions made for one of the user's routes, identified by the id and hash intent
 * extras, and lets the user accept or decline a single suggestion. update() fetches them into
 * suggestions and a list adapter; a row click copies the suggester's cost, rating, order counts,
 * name and avatar into a reusable dialog and stores the row in suggestion. Accepting calls
 * takeClient() and declining calls cancelClient(), and both leave this screen on success:
 * accepting goes to the main screen when the server reports the trip as started, otherwise both go
 * to the routes screen through response().
 */
package ru.fentador.routes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

import ru.fentador.MainActivity;
import ru.fentador.MyRoutesActivity;
import ru.fentador.R;
import ru.fentador.adapters.AdapterCarsSuggestions;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.UsersRoutes.CarsSuggestions;
import ru.fentador.api.json.UsersRoutes.Suggestion;
import ru.fentador.api.json.UsersRoutesSuggestions.TakeClient;
import ru.fentador.api.services.ApiService;
import ru.fentador.lib.Activity;
import ru.fentador.lib.DownloadImageTask;
import ru.fentador.user.ReviewsActivity;

public class CarsSuggestionsActivity extends Activity {

    /**
     * Id and hash of the route whose suggestions are listed, read from the launching intent and
     * passed unchanged to carsSuggestions().
     */
    String id;
    String hash;
    Activity activity;
    ListView listView;
    TextView textViewNull;
    Dialog dialog;
    ArrayList<Suggestion> suggestions;
    /**
     * Row last clicked; the take, cancel and reviews handlers all act on it, so a click must set
     * it first.
     */
    Suggestion suggestion;
    TextView textViewUserDialogName;
    TextView textViewDialogCountOrderSuccess;
    TextView textViewDialogCountOrderFail;
    TextView textViewDialogCost;
    ImageView imageViewDialogUser;
    RatingBar ratingBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cars_suggestions);

        setActionBarTitle(getString(R.string.title_cars_suggestions));

        activity = this;

        id = getIntent().getStringExtra("id");
        hash = getIntent().getStringExtra("hash");

        textViewNull = (TextView) findViewById(R.id.textView151);
        listView = (ListView) findViewById(R.id.listView2);

        // Starts the load before the dialog exists; only the click listener touches the dialog,
        // and clicks come after onCreate has finished.
        update();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    suggestion = suggestions.get(position);

                    // The cost is turned into text and inserted into a formatted string resource,
                    // so a cost of 300 appears as "300" in the resource's placeholder.
                    textViewDialogCost.setText(String.format(getString(R.string.cars_suggestions_dialog_text),suggestion.getCost() + ""));

                    ratingBar.setRating(suggestion.getUser().getRating());
                    ratingBar.setIsIndicator(true);

                    textViewDialogCountOrderSuccess.setText(suggestion.getUser().getCountOrdersSuccess() + "");
                    textViewDialogCountOrderFail.setText(suggestion.getUser().getCountOrdersFail() + "");

                    if (suggestion.getUser().getFullName() != null) {
                        textViewUserDialogName.setText(suggestion.getUser().getFullName());
                    } else {
                        textViewUserDialogName.setText(getString(R.string.dialog_user_name_default));
                    }

                    if (suggestion.getUser().getUrlImage() != null) {
                        new DownloadImageTask(imageViewDialogUser).execute(suggestion.getUser().getUrlImage());
                    } else {
                        imageViewDialogUser.setImageResource(R.drawable.user_avatar_default);
                    }

                    dialog.show();
                }catch(Exception e){}
            }
        });

        dialog = new Dialog(activity, R.style.DialogCarOrder);
        // Back presses and outside taps cannot close the dialog; the close image hides it, and the
        // action buttons leave the screen.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_order_passengers_suggestions);

        textViewUserDialogName = (TextView) dialog.findViewById(R.id.textView156);
        imageViewDialogUser = (ImageView) dialog.findViewById(R.id.imageView41);
        ratingBar = (RatingBar) dialog.findViewById(R.id.ratingBar4);
        textViewDialogCountOrderSuccess = (TextView) dialog.findViewById(R.id.textView158);
        textViewDialogCountOrderFail = (TextView) dialog.findViewById(R.id.textView159);
        textViewDialogCost = (TextView) dialog.findViewById(R.id.textView155);

        // Does nothing until a row has been picked; then opens the reviews screen for the
        // suggester's id and hash.
        TextView textViewReviews = (TextView) dialog.findViewById(R.id.textView157);
        textViewReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (suggestion != null) {
                    Intent intent = new Intent(CarsSuggestionsActivity.this,ReviewsActivity.class);
                    intent.putExtra("id",suggestion.getUser().getId());
                    intent.putExtra("hash",suggestion.getUser().getHash());
                    startActivity(intent);
                }
            }
        });

        // Hides rather than dismisses, so the same dialog and its looked-up views are reused on
        // the next row click.
        ImageView imageViewClose = (ImageView)dialog.findViewById(R.id.imageView40);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{dialog.hide();}catch(Exception e){};
            }
        });

        Button buttonTake = (Button)dialog.findViewById(R.id.buttonDialogTake);
        buttonTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();

                CallbackResponse<Response<TakeClient>> request = new CallbackResponse<Response<TakeClient>>();
                request.setContext(activity);
                request.setResult(new Result<Response<TakeClient>>() {
                    @Override
                    public void success(Response<TakeClient> obj) {
                        hideProgressDialog();
                        displaySadMessage(getString(R.string.trip_confirm));
                        // isStart() decides the destination: true goes to the main screen, false
                        // goes through response() to the routes screen; FLAG_ACTIVITY_CLEAR_TOP
                        // finishes any activities above an existing instance of the target.
                        if (obj.getData().isStart()) {
                            Intent i = new Intent(CarsSuggestionsActivity.this, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }else {
                            response();
                        }
                    }

                    @Override
                    public void error(Response<TakeClient> obj) {

                    }
                });

                ApiService.getUsersRoutesSuggestions().takeClient(
                        suggestion.getId(),
                        suggestion.getHash(),
                        getToken()
                        ,request
                );
            }
        });
        // Declines the picked suggestion; on success it always leaves through response(), unlike
        // accepting, which may go to the main screen instead.
        Button buttonCancel = (Button)dialog.findViewById(R.id.buttonDialogCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();

                CallbackResponse<Response<Empty>> request = new CallbackResponse<Response<Empty>>();
                request.setContext(activity);
                request.setResult(new Result<Response<Empty>>() {
                    @Override
                    public void success(Response<Empty> obj) {
                        hideProgressDialog();
                        displaySadMessage(getString(R.string.car_suggestion_cancel_client));
                        response();
                    }

                    @Override
                    public void error(Response<Empty> obj) {

                    }
                });

                ApiService.getUsersRoutesSuggestions().cancelClient(
                        suggestion.getId(),
                        suggestion.getHash(),
                        getToken()
                        ,request
                );
            }
        });
    }
    /**
     * Shared exit after accepting or declining: hides the dialog, then opens the routes screen,
     * with CLEAR_TOP removing activities stacked above an existing instance of it.
     */
    void response() {
        try{dialog.hide();}catch (Exception e){};
        Intent i = new Intent(CarsSuggestionsActivity.this, MyRoutesActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
    /**
     * Shows its own progress dialog, which the success callback hides, and fetches suggestions for
     * the route's id and hash with the user's token.
     */
    void update() {

        showProgressDialog();

        CallbackResponse<Response<CarsSuggestions>> request = new CallbackResponse<Response<CarsSuggestions>>();
        request.setContext(activity);
        request.setResult(new Result<Response<CarsSuggestions>>() {
            @Override
            public void success(Response<CarsSuggestions> obj) {
                hideProgressDialog();
                // A null data object or an empty list both show the empty-state text with no
                // adapter; suggestions keeps its earlier value then, but with no adapter there are
                // no rows to click.
                if (obj.getData() != null && obj.getData().getSuggestions().size() > 0) {
                    suggestions = obj.getData().getSuggestions();
                    textViewNull.setVisibility(View.GONE);
                    // The adapter is built from the same list stored in suggestions, so a click
                    // position selects the matching Suggestion.
                    listView.setAdapter(new AdapterCarsSuggestions(activity, obj.getData().getSuggestions()));
                } else {
                    listView.setAdapter(null);
                    textViewNull.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void error(Response<CarsSuggestions> obj) {

            }
        });

        ApiService.getUsersRoutes().carsSuggestions(id,hash,getToken(),request);

    }
}
