/*
 * Reports the driver's arrival for the current order when the arrived control is tapped, then
 * replaces this screen. A positive result from the service opens MapOrderWaitingActivity; anything
 * else opens MapActivity.
 */
package ru.fentador.car;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ru.fentador.R;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.services.OrdersCarsService;

public class MapOrderFromActivity extends AbstractMapOrderActivity
{

	@Override
	void init() {
		setContentView(R.layout.car_order_from_map);
		TextView textViewArrived = (TextView) findViewById(R.id.textViewArrived);
		textViewArrived.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// orderCar is inherited from AbstractMapOrderActivity; while it is still null a
				// tap sends nothing.
				if (orderCar != null) {
					CallbackResponse<Response<ru.fentador.api.json.Result>> request = new CallbackResponse<>();
					request.setContext(activity);
					request.setResult(new Result<Response<ru.fentador.api.json.Result>>() {
						@Override
						public void success(Response<ru.fentador.api.json.Result> data) {
							// The timeout is cancelled on either outcome, before this screen is
							// replaced.
							cancelTimeOut();
							// Missing data and a false result are treated the same and both fall
							// back to MapActivity.
							if (data.getData() != null && data.getData().isResult()) {
								Intent intent = new Intent(MapOrderFromActivity.this, MapOrderWaitingActivity.class);
								startActivity(intent);
								finish();
							} else {
								Intent intent = new Intent(MapOrderFromActivity.this, MapActivity.class);
								startActivity(intent);
								finish();
							}
						}

						@Override
						public void error(Response<ru.fentador.api.json.Result> data) {

						}
					});
					OrdersCarsService.getService().arrived(orderCar.getHash(), getToken(), request);
				}
			}
		});

	}

}
