/*
 * Closing screen after payment. It collects an optional review and then routes the user onward.
 * The order hash and id come in as intent extras and identify the order in the review request.
 * finishOrder picks the next screen from the stored core order id and status. A successful review
 * and the home button both lead there.
 */
package ru.fentador.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import ru.fentador.MainActivity;
import ru.fentador.R;
import ru.fentador.StartActivity;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.json.Order.OrderCore;
import ru.fentador.api.services.ApiService;
import ru.fentador.lib.Activity;

public class PayActivity extends Activity
{

	Button buttonPaymentAccount;

	Activity activity;
	boolean is_route;
	String order_id;
	String order_hash;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_pay);
		hiddenActionBarBack();
		setActionBarTitle(getString(R.string.thank));
		activity = this;
		// These extras are filled by PaymentAccountCodeActivity before it starts this screen.
		order_hash = getIntent().getStringExtra("order_hash");
		order_id = getIntent().getStringExtra("order_id");
		is_route = getIntent().getBooleanExtra("is_route", false);

		final EditText editTextReviews = (EditText) findViewById(R.id.editTextReviews);
		final RatingBar ratingBarReviews = (RatingBar) findViewById(R.id.ratingBarReviews);

		TextView textViewReviews = (TextView) findViewById(R.id.textViewReviews);
		textViewReviews.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A rating of 0 means none was chosen, so the request is not sent and an error is
				// shown instead.
				if(ratingBarReviews.getRating()>0){

					CallbackResponse<Response<ru.fentador.api.json.Result>> request = new CallbackResponse<>();
					request.setContext(activity);
					request.setResult(new Result<Response<ru.fentador.api.json.Result>>() {
						@Override
						public void success(Response<ru.fentador.api.json.Result> data) {
							displaySadMessage(getString(R.string.reviews_valid_rating_true));
							finishOrder();
						}
						@Override
						public void error(Response<ru.fentador.api.json.Result> data) {
						}
					});
					// The float rating is sent as text; a rating of 4 becomes "4.0".
					ApiService.getUser().addReviews(order_hash, order_id, editTextReviews.getText().toString(), ratingBarReviews.getRating() + "", getToken(), request );

				}else{
					displayErrorMessage(getString(R.string.reviews_valid_rating));
				}

			}
		});

		Button buttonHome = (Button) findViewById(R.id.buttonHome);
		// When another core order is pending, the home button is relabelled to continue instead.
		if(getCoreOrderId()!=null){
			buttonHome.setText(getString(R.string.continue_label));
		}
		buttonHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishOrder();
			}
		});


	}

	/**
	 * Routes on from this screen. With no stored core order it goes to StartActivity. Otherwise
	 * the stored status picks the map screen for that stage of the trip, the completion screen, or
	 * MainActivity.
	 */
	private void finishOrder(){
		if(getCoreOrderId()!=null) {
			Intent intent = null;
			int carStatus = getCoreOrderStatus();
			if (carStatus == OrderCore.STATUS_TAKE) {
				intent = new Intent(PayActivity.this, MapOrderFromActivity.class);
			} else if (carStatus == OrderCore.STATUS_ARRIVED) {
				intent = new Intent(PayActivity.this, MapOrderWaitingActivity.class);
			} else if (carStatus == OrderCore.STATUS_DESTINATION) {
				intent = new Intent(PayActivity.this, MapOrderToActivity.class);
			} else if (carStatus == OrderCore.STATUS_COMPLETE) {
				intent = new Intent(PayActivity.this, CompleteActivity.class);
			} else if(carStatus == OrderCore.STATUS_ACTIVE){
				intent = new Intent(PayActivity.this, MainActivity.class);
			}

			if (intent != null) {
				// CLEAR_TOP closes any activities above the target if it is already in the task,
				// so the trip screens are not stacked twice.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				// A status outside the five handled values keeps the user here with a request
				// error.
				displayErrorMessage(getString(R.string.error_request));
			}
		}else{
			Intent intent = new Intent(PayActivity.this, StartActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

}
