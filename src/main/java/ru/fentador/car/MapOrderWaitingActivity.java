/*
 * Waiting screen for an order. A start control asks the orders service to start the trip. A
 * positive result opens MapOrderToActivity; anything else opens MapActivity. beforeUpdate shows a
 * running clock and the arrival cost, but only for city-route orders. It sets up the clock once
 * per screen, tracked by chronometerStart.
 */
package ru.fentador.car;

import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.fentador.R;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.services.OrdersCarsService;

public class MapOrderWaitingActivity extends AbstractMapOrderActivity
{

	RelativeLayout relativeLayoutClock;
	Chronometer chronometer;
	TextView textViewArrived;

	/**
	 * Becomes true once the clock is running, so later beforeUpdate calls do not reset its base or
	 * listener. It stays false for non-city routes, so each call hides the clock again.
	 */
	boolean chronometerStart = false;

	@Override
	void init() {
		setContentView(R.layout.car_order_waiting_map);
		relativeLayoutClock = (RelativeLayout) findViewById(R.id.relativeLayoutClock);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		textViewArrived = (TextView) findViewById(R.id.textViewArrived);
		TextView textViewStart = (TextView) findViewById(R.id.textViewStart);

		textViewStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (orderCar != null) {
					showProgressDialog();
					CallbackResponse<Response<ru.fentador.api.json.Result>> request = new CallbackResponse<>();
					request.setContext(activity);
					request.setResult(new Result<Response<ru.fentador.api.json.Result>>() {
						@Override
						public void success(Response<ru.fentador.api.json.Result> data) {
							hideProgressDialog();
							cancelTimeOut();
							if (data.getData() != null && data.getData().isResult()) {
								Intent intent = new Intent(MapOrderWaitingActivity.this, MapOrderToActivity.class);
								startActivity(intent);
								finish();
							} else {
								Intent intent = new Intent(MapOrderWaitingActivity.this, MapActivity.class);
								startActivity(intent);
								finish();
							}
						}

						@Override
						public void error(Response<ru.fentador.api.json.Result> data) {

						}
					});
					OrdersCarsService.getService().start(orderCar.getHash(), getToken(), request);
				}
			}
		});

	}

	@Override
	public void beforeUpdate(){
		if(chronometerStart==false && orderCar!=null) {
			if(orderCar.isTypeRouteCity()){
				relativeLayoutClock.setVisibility(View.VISIBLE);
				// Fills the cost_arrived format string with the order's arrival cost.
				textViewArrived.setText(String.format(getString(R.string.cost_arrived), orderCar.getCostArrived()));
				// The offset 60000 * elapsed / 60 equals elapsed * 1000 ms, so the elapsed value
				// is read as seconds. For example, 90 gives 90000 ms and the clock starts at
				// 01:30.
				chronometer.setBase(SystemClock.elapsedRealtime() - 60000 * orderCar.getElapsedTime() / 60);
				chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					@Override
					public void onChronometerTick(Chronometer chronometer) {
						try {
							// Checks the order's stored elapsed value, not the clock display.
							// Above 600 (ten minutes in the same seconds) the text turns red, and
							// nothing here sets it back.
							if (orderCar.getElapsedTime() > 600) {
								chronometer.setTextColor(Color.RED);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				relativeLayoutClock.setVisibility(View.VISIBLE);
				chronometer.start();
				chronometerStart = true;
			}else{
				// Orders that are not city routes get no waiting clock.
				relativeLayoutClock.setVisibility(View.GONE);
			}
		}

	}

}
