/*
 * Shows a shared order (a join) taken from the Config singleton: its start and end points on a
 * map, the client user's avatar, rating and order counts, and a prepared dialog with the order's
 * addresses, prices, passengers, wishes and comment. On the car side a link opens the screen that
 * matches the car's current order status. The map flow matches the plain route screen: the ready
 * callback runs showObject, which redraws both markers and starts an 800 ms re-zoom task. That
 * task is stopped on pause, before leaving through the order link, and after the calculator is
 * opened.
 */
package ru.fentador;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ru.fentador.api.json.Order.Join;
import ru.fentador.api.json.Order.OrderCore;
import ru.fentador.car.CompleteActivity;
import ru.fentador.car.MapOrderFromActivity;
import ru.fentador.car.MapOrderToActivity;
import ru.fentador.car.MapOrderWaitingActivity;
import ru.fentador.lib.Activity;
import ru.fentador.lib.Config;
import ru.fentador.lib.DownloadImageTask;
import ru.fentador.maps.CallbackReady;
import ru.fentador.maps.InterfaceMap;
import ru.fentador.user.ReviewsActivity;

public class MapRouteOrderJoinActivity extends Activity {

	public static int TYPE_USER_CLIENT = 0;
	public static int TYPE_USER_CAR = 1;
	
	double fromLat, fromLng, toLat, toLng;
	int fromIcon, toIcon;

	Activity activity;
	public InterfaceMap map;
	boolean isHideProgressDialog = false;
	int typeUser;
	Join join;
	
	Dialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_route_order_join);
		
		// Defaults to TYPE_USER_CAR when the extra is absent; the branches below decide by
		// join.typeUser instead.
		typeUser = getIntent().getIntExtra("type_user", TYPE_USER_CAR);
		
		// Config.getInstance().join must be set before this screen starts; coordinates come from
		// its order, while the icons still come from intent extras.
		join = Config.getInstance().join;
		
		fromLat = join.getOrder().getFromLat();
		fromLng = join.getOrder().getFromLng();

		toLat = join.getOrder().getToLat();
		toLng = join.getOrder().getToLng();
				
		fromIcon = getIntent().getIntExtra("from_icon", R.drawable.apin);
		toIcon = getIntent().getIntExtra("to_icon", R.drawable.bpin);
		
		TextView textViewCoreOrder = (TextView) findViewById(R.id.textViewCoreOrder);
		
		// Only the car side gets the order link; otherwise the view keeps the visibility the
		// layout gives it.
		if (join.typeUser == OrderJoinsActivity.TYPE_USER_CAR) {
			textViewCoreOrder.setVisibility(View.VISIBLE);
			textViewCoreOrder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stops the periodic zoom before leaving this screen; it only exists once the
					// map has called back.
					if (scheduleTaskExecutor != null) {
						scheduleTaskExecutor.shutdown();
						scheduleTaskExecutor.shutdownNow();
					}
					
					Intent intent = null;
					
					// Status picks the next screen: TAKE opens the pickup map, ARRIVED the waiting
					// screen, DESTINATION the drive-to map, COMPLETE the completion screen and
					// ACTIVE the car map; any other status leaves intent null and shows an error.
					if (join.getCarStatus() == OrderCore.STATUS_TAKE) {
						intent = new Intent(MapRouteOrderJoinActivity.this, MapOrderFromActivity.class);
					}
					
					else if (join.getCarStatus() == OrderCore.STATUS_ARRIVED) {
						intent = new Intent(MapRouteOrderJoinActivity.this, MapOrderWaitingActivity.class);
					}
					
					else if (join.getCarStatus() == OrderCore.STATUS_DESTINATION) {
						intent = new Intent(MapRouteOrderJoinActivity.this, MapOrderToActivity.class);
					}
					
					else if (join.getCarStatus() == OrderCore.STATUS_COMPLETE) {
						intent = new Intent(MapRouteOrderJoinActivity.this, CompleteActivity.class);
					}
					
					else if (join.getCarStatus() == OrderCore.STATUS_ACTIVE) {
						intent = new Intent(MapRouteOrderJoinActivity.this, ru.fentador.car.MapActivity.class);
					}
					
					if (intent != null) {
						// The order id is stored as the current core order before the jump;
						// CLEAR_TOP drops activities above an existing target instance, and finish
						// removes this screen.
						setCoreOrderId(join.getOrder().getOrderId());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else {
						displayErrorMessage(getString(R.string.error_request));
					}
				}
			});
		}
		
		ImageView imageViewCarAvatar = (ImageView) findViewById(R.id.imageViewCarAvatar);
		// The avatar is fetched asynchronously only when a URL exists; otherwise the image view
		// keeps its layout image.
		if (join.getClientUser().getUrlImage() != null) {
			new DownloadImageTask(imageViewCarAvatar).execute(join.getClientUser().getUrlImage());
		}

		RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		ratingBar.setRating(join.getClientUser().getRating());
		// Indicator mode makes the bar display-only, so touches can't change the rating.
		ratingBar.setIsIndicator(true);

		TextView textViewReviews = (TextView) findViewById(R.id.textViewReviews);
		textViewReviews.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MapRouteOrderJoinActivity.this, ReviewsActivity.class);
				intent.putExtra("id", join.getClientUser().getId());
				intent.putExtra("hash", join.getClientUser().getHash());
 				startActivity(intent);
			}
		});
				
		TextView textViewAbout = (TextView) findViewById(R.id.textViewAbout);
		textViewAbout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
								
				// The dialog is built later in onCreate, but clicks arrive only after onCreate
				// returns, so it exists here; a finishing activity can no longer show a window.
				if (!isFinishing()) {
					dialog.show();
				}
			}
		});
		
		TextView textViewCarUserName = (TextView) findViewById(R.id.textViewCarUserName);
		if (join.getClientUser().getFullName() != null) {
			textViewCarUserName.setText(join.getClientUser().getFullName());
		}
				
		TextView textViewCountSuccess = (TextView) findViewById(R.id.textViewCountSuccess);
		// Appending "" turns the number into a string, so setText takes it as text rather than as
		// a resource id.
		textViewCountSuccess.setText(join.getClientUser().getCountOrdersSuccess() + "");
		
		TextView textViewCountFail = (TextView) findViewById(R.id.textViewCountFail);
		textViewCountFail.setText(join.getClientUser().getCountOrdersFail() + "");
		
		// Neither back nor an outside touch closes the dialog; only the close icon does, and hide
		// keeps it for the next show.
		dialog = new Dialog(MapRouteOrderJoinActivity.this, R.style.DialogCarOrder);
		dialog.setContentView(R.layout.dialog_order_info);		
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		
		TextView textViewDialogOrderFrom = (TextView) dialog.findViewById(R.id.textViewDialogOrderFrom);
		textViewDialogOrderFrom.setText(join.getOrder().getAddressFrom());

		TextView textViewDialogOrderTo = (TextView) dialog.findViewById(R.id.textViewDialogOrderTo);
		textViewDialogOrderTo.setText(join.getOrder().getAddressTo());

		TextView textViewDialogOrderCount = (TextView) dialog.findViewById(R.id.textViewDialogOrderCount);
		
		TextView textViewDialogOrderLeft = (TextView) dialog.findViewById(R.id.textViewDialogOrderLeft);
		
		TextView textViewDialogOrderRightPrice = (TextView) dialog.findViewById(R.id.textViewDialogOrderRightPrice);

		TextView textViewPriceTextLeft = (TextView) dialog.findViewById(R.id.textView18);
		TextView textViewPriceTextRight = (TextView) dialog.findViewById(R.id.textView20);
		
		// The car side shows car prices under the layout's labels; the client side shows client
		// prices and swaps both labels for the economy titles.
		if (join.typeUser == OrderJoinsActivity.TYPE_USER_CAR) {
			textViewDialogOrderLeft.setText(join.getCarPriceLeft());
			textViewDialogOrderRightPrice.setText(join.getCarPriceRight());
		} else {
			textViewDialogOrderLeft.setText(join.getClientPriceLeft());
			textViewDialogOrderRightPrice.setText(join.getClientPriceRight());
			textViewPriceTextLeft.setText(getString(R.string.dialog_join_client_title_economy_left));
			textViewPriceTextRight.setText(getString(R.string.dialog_join_client_title_economy_right));
		}
		
		// Passenger counts 1 to 4 each get their own string; any other count leaves the layout's
		// text.
		if (join.getOrder().getPassengers() == 1) {
			textViewDialogOrderCount.setText(getString(R.string.passengers_one));
		}
		
		if (join.getOrder().getPassengers() == 2) {
			textViewDialogOrderCount.setText(getString(R.string.passengers_two));
		}
		
		if (join.getOrder().getPassengers() == 3) {
			textViewDialogOrderCount.setText(getString(R.string.passengers_three));
		}
		
		if (join.getOrder().getPassengers() == 4) {
			textViewDialogOrderCount.setText(getString(R.string.passengers_four));
		}
		
		// Wishes are skipped when null or equal to the literal text "null"; when shown they also
		// get a darker text colour.
		if (join.getOrder().getWishes() != null && !join.getOrder().getWishes().equals("null")) {
			TextView textViewDialogOrderWishes = (TextView) dialog.findViewById(R.id.textViewDialogOrderWihes);
			textViewDialogOrderWishes.setText(join.getOrder().getWishes());
			textViewDialogOrderWishes.setTextColor(Color.parseColor("#555555"));
		}
		
		if (join.getOrder().getComment() != null) {
			TextView textViewDialogOrderComment = (TextView) dialog.findViewById(R.id.textViewDialogOrderComment);
			textViewDialogOrderComment.setText(join.getOrder().getComment());
		}
		
		ImageView imageViewDialogOrderClose = (ImageView) dialog.findViewById(R.id.imageViewDialogOrderClose);
		imageViewDialogOrderClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.hide();
			}
		});
		
		ImageView imageViewCalc = (ImageView) findViewById(R.id.imageViewCalc);
		imageViewCalc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				calcUser(join.getOrder().getUser());
				
				// The periodic zoom is stopped after the calculator is opened, if the map has
				// started it.
				if (scheduleTaskExecutor != null) {
					scheduleTaskExecutor.shutdownNow();
					scheduleTaskExecutor.shutdown();
				}
			}
		});
		
		showProgressDialog();

		activity = this;
		
		map = Config.getMap();
		map.onCallbackReady(new CallbackReady() {
			
			@Override
			public void ready() {
				showObject();	
			}
		});
		map.init(activity, fromLat, fromLng, getCity(), false);
	}

	public void showObject() {
		Resources res = getResources();
		
		// Clearing first means a repeated ready callback redraws exactly two markers instead of
		// adding more.
		map.clearMarkers();
		
		map.addMarker(
			fromLat, fromLng, res.getDrawable(fromIcon), getString(R.string.car)
		);
		map.addMarker(
			toLat, toLng, res.getDrawable(toIcon), getString(R.string.my_point)
		);
        
		map.zoomMarkers();
	    
	    scheduleTaskExecutor = Executors.newScheduledThreadPool(1);
	    // Same timing as the route screen: first tick at once, then every 800 ms; the first tick
	    // also hides the progress dialog.
	    scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
	      public void run() {
	      	runOnUiThread(new Runnable() {
	      		@Override
	      		public void run() {
	      			if (!isHideProgressDialog) {
	      				hideProgressDialog();
	      				isHideProgressDialog = true;
	      			}
	      			
	      			map.zoomMarkers();
	      		}
	      	});
	      }
	    }, 0, 800, TimeUnit.MILLISECONDS);
	}
	
	private ScheduledExecutorService scheduleTaskExecutor;

	@Override
	public void onPause() {
		super.onPause();
		
		// the executor only exists once the map has called back
		if (scheduleTaskExecutor != null) {
			// shutdownNow cancels pending ticks and interrupts a running one; the following
			// shutdown adds nothing.
			scheduleTaskExecutor.shutdownNow();
			scheduleTaskExecutor.shutdown();
		}
	}	
}
