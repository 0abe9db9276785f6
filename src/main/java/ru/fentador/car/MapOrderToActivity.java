/*
 * Shows an order's destination and lets the driver mark the order complete. setAddress fills the
 * address line with the destination address, and mapClient puts a destination marker on the map.
 * The complete control calls the orders service with the order hash and token. A positive result
 * opens CompleteActivity; anything else returns to MapActivity.
 */
package ru.fentador.car;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import ru.fentador.R;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.services.OrdersCarsService;

public class MapOrderToActivity extends AbstractMapOrderActivity
{
	@Override
	void init() {
		setContentView(R.layout.car_order_to_map);
		TextView textViewComplete = (TextView) findViewById(R.id.textViewComplete);
		textViewComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (orderCar != null) {
					// The dialog is hidden in the success handler, before navigation.
					showProgressDialog();
					CallbackResponse<Response<ru.fentador.api.json.Result>> request = new CallbackResponse<>();
					request.setContext(activity);
					request.setResult(new Result<Response<ru.fentador.api.json.Result>>() {
						@Override
						public void success(Response<ru.fentador.api.json.Result> data) {
							hideProgressDialog();
							cancelTimeOut();
							// A null payload and a false result both send the driver back to
							// MapActivity.
							if (data.getData() != null && data.getData().isResult()) {
								Intent intent = new Intent(MapOrderToActivity.this, CompleteActivity.class);
								startActivity(intent);
								finish();
							} else {
								Intent intent = new Intent(MapOrderToActivity.this, MapActivity.class);
								startActivity(intent);
								finish();
							}
						}

						@Override
						public void error(Response<ru.fentador.api.json.Result> data) {

						}
					});
					OrdersCarsService.getService().complete(orderCar.getHash(), getToken(), request);
				}
			}
		});

	}

	@Override
	protected void setAddress() {
		// While orderCar is null the address line keeps whatever text it already had.
		if(orderCar!=null){
			textViewAddress.setText(orderCar.getAddressTo());
		}
	}

	@Override
	public void mapClient() {
		Resources res = getResources();
		// Marks the order's destination coordinates with the destination icon and the end-of-order
		// balloon title.
		Drawable drawable_to = res.getDrawable( R.drawable.ic_destination );
		map.addMarker(orderCar.getToLat(), orderCar.getToLng(), drawable_to, getString(R.string.balloon_order_end_title));
	}

}
