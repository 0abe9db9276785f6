/*
 * Closing screen where the rider rates the trip and may leave a text review. The order id and hash
 * arrive as intent extras and are sent, with the rating, review text and token, to the user API's
 * addReviews(). A successful review, or the home button, returns to StartActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
 */
package ru.fentador.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import ru.fentador.R;
import ru.fentador.StartActivity;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.services.ApiService;
import ru.fentador.lib.Activity;

public class PayActivity extends Activity {

    Activity activity;

    Button buttonPaymentAccount;

    /**
     * Read from the "order_hash" and "order_id" extras. Both are null when the opener added none,
     * as CompleteActivity.update() and MapOrderToActivity do.
     */
    String order_hash;
    String order_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_pay);
        hiddenActionBarBack();
        setActionBarTitle(getString(R.string.thank));

        activity = this;

        order_hash = getIntent().getStringExtra("order_hash");
        order_id = getIntent().getStringExtra("order_id");

        final EditText editTextReviews = (EditText) findViewById(R.id.editTextReviews);
        final RatingBar ratingBarReviews = (RatingBar) findViewById(R.id.ratingBarReviews);
        TextView textViewReviews = (TextView) findViewById(R.id.textViewReviews);
        textViewReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                float value = ratingBarReviews.getRating();

                // A rating of zero means the bar was not touched, so an error message is shown and
                // nothing is sent.
                if(value > 0){

                    CallbackResponse<Response<ru.fentador.api.json.Result>> request = new CallbackResponse<Response<ru.fentador.api.json.Result>>();
                    request.setContext(activity);
                    request.setResult(new Result<Response<ru.fentador.api.json.Result>>() {

                        @Override
                        public void success(Response<ru.fentador.api.json.Result> args) {
                            // On success a confirmation is shown and the rider returns to
                            // StartActivity.
                            displaySadMessage(getString(R.string.reviews_valid_rating_true));

                            Intent intent = new Intent(PayActivity.this, StartActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();

                        }

                        @Override
                        public void error(Response<ru.fentador.api.json.Result> args) {

                        }
                    });

                    // The rating is sent as text through float concatenation, so 4 stars become
                    // "4.0" and 3.5 becomes "3.5".
                    ApiService.getUser().addReviews(
                            order_hash,
                            order_id,
                            editTextReviews.getText().toString(),
                            ratingBarReviews.getRating()+"",
                            getToken(),
                            request);

                }else{
                    displayErrorMessage(getString(R.string.reviews_valid_rating));
                }

            }
        });

        Button buttonHome = (Button) findViewById(R.id.buttonHome);
        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without sending a review.
                Intent intent = new Intent(PayActivity.this, StartActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }
}
