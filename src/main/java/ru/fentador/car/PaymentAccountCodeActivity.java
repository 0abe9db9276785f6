/*
 * Account-code payment screen for the order stored as the current core order. On creation it
 * fetches that order and shows its two price fields. The OK button sends the typed code with the
 * order hash. On success it records the order as completed and updates or clears the stored core
 * order id and status from the payment response. It then opens PayActivity with the hash, id and
 * route flag.
 */
package ru.fentador.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.fentador.R;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.json.Order.OrderCar;
import ru.fentador.api.json.Order.Payment;
import ru.fentador.api.services.OrderService;
import ru.fentador.api.services.OrdersCarsService;
import ru.fentador.lib.Activity;

public class PaymentAccountCodeActivity extends Activity
{
	Activity activity;

	EditText editTextCode;

	TextView textViewPriceLeft;
	TextView textViewPriceRight;

	/**
	 * Null until getOrderCar succeeds, so OK taps before then send nothing.
	 */
	OrderCar orderCar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_payment_code);
		hiddenActionBarBack();
		setActionBarTitle(getString(R.string.order_title_cancel));
		activity = this;

		editTextCode = (EditText) findViewById(R.id.editTextCode);

		textViewPriceLeft = (TextView) findViewById(R.id.textViewPriceLeft);
		textViewPriceRight = (TextView) findViewById(R.id.textViewPriceRight);

		Button buttonOk = (Button) findViewById(R.id.buttonOk);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(orderCar!=null){
					showProgressDialog();
					CallbackResponse<Response<Payment>> request = new CallbackResponse<>();
					request.setContext(activity);
					request.setResult(new Result<Response<Payment>>() {
						@Override
						public void success(Response<Payment> data) {
							hideProgressDialog();

							// The finished order is recorded before the stored core order id is
							// overwritten below.
							addCompleteOrderId(orderCar.getId());

							// A payment response naming another core order stores its id and
							// status, and PayActivity's finishOrder routes by them. Otherwise the
							// id is cleared, which sends PayActivity to StartActivity.
							if(data.getData()!=null && data.getData().getCoreOrderId()!=null){
								setCoreOrderId(data.getData().getCoreOrderId());
								setCoreOrderStatus(data.getData().getCarStatus());
							}else{
								setCoreOrderId(null);
							}

							Intent intent = new Intent(PaymentAccountCodeActivity.this, PayActivity.class);
							intent.putExtra("order_hash", orderCar.getHash());
							intent.putExtra("order_id", orderCar.getId());
							intent.putExtra("is_route",orderCar.isRoute());
							startActivity(intent);
							finish();
						}

						@Override
						public void error(Response<Payment> data) {
						}
					});
					OrdersCarsService.getService().paymentAccountCode(orderCar.getHash(), getToken(), editTextCode.getText().toString(), request);
				}
			}
		});

		// The order to pay is looked up by the core order id stored earlier; the dialog opened
		// here is hidden in the success handler.
		showProgressDialog();
		CallbackResponse<Response<OrderCar>> request = new CallbackResponse<>();
		request.setContext(activity);
		request.setResult(new Result<Response<OrderCar>>() {
			@Override
			public void success(Response<OrderCar> data) {
				hideProgressDialog();
				orderCar = data.getData();
				textViewPriceLeft.setText(orderCar.getPriceLeft());
				textViewPriceRight.setText(orderCar.getPriceRight());
			}
			@Override
			public void error(Response<OrderCar> data) {
			}
		});
		OrderService.getService().getOrderCar(getCoreOrderId(), getToken(), request );
	}

}
