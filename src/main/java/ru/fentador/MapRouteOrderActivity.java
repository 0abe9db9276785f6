/*
 * Shows a route's start and end points as two markers on a map and keeps both in view. Coordinates
 * and marker icons come from the launching intent; a missing coordinate becomes 0.0 and a missing
 * icon falls back to a default drawable. The map is taken from Config, and its ready callback runs
 * showObject, which places the markers and starts a repeating task that re-zooms every 800 ms on
 * the UI thread. onPause stops that task, and the back button closes the screen.
 */
package ru.fentador;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ru.fentador.lib.Activity;
import ru.fentador.lib.Config;
import ru.fentador.maps.CallbackReady;
import ru.fentador.maps.InterfaceMap;

public class MapRouteOrderActivity extends Activity {

	double fromLat, fromLng, toLat, toLng;
	int fromIcon, toIcon;

	Activity activity;
	public InterfaceMap map;
	boolean isHideProgressDialog = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_route_order);
		
		// A missing coordinate extra reads as 0.0, so the marker is placed at that point rather
		// than the screen failing.
		fromLat = getIntent().getDoubleExtra("from_lat", 0.0);
		fromLng = getIntent().getDoubleExtra("from_lng", 0.0);

		toLat = getIntent().getDoubleExtra("to_lat", 0.0);
		toLng = getIntent().getDoubleExtra("to_lng", 0.0);

		fromIcon = getIntent().getIntExtra("from_icon", R.drawable.location_car);
		toIcon = getIntent().getIntExtra("to_icon", R.drawable.location_client);

		showProgressDialog();

		activity = this;
		
		map = Config.getMap();
		// The callback is registered before init, so the ready notification that init leads to
		// reaches showObject; the map starts centred on the start point.
		map.onCallbackReady(new CallbackReady() {
			
			@Override
			public void ready() {
				showObject();
			}
		});
		
		map.init(activity, fromLat, fromLng, getCity(), false);

		final Button buttonBack = (Button) findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void showObject() {
		Resources res = getResources();
		
		map.addMarker(fromLat, fromLng, 
		    res.getDrawable(fromIcon), getString(R.string.car));
		
		map.addMarker(toLat, toLng, 
		    res.getDrawable(toIcon), getString(R.string.my_point));
        
		map.zoomMarkers();
	    
	    scheduleTaskExecutor = Executors.newScheduledThreadPool(1);
	    // Initial delay 0 means the first tick runs at once, then every 800 ms; each tick posts to
	    // the UI thread because the map and the dialog are touched there.
	    scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
	      public void run() {
	      	runOnUiThread(new Runnable() {
	      		@Override
	      		public void run() {
	      			// The flag limits hideProgressDialog to the first tick; later ticks only
	      			// re-zoom.
	      			if (!isHideProgressDialog) {
	      				hideProgressDialog();
	      				isHideProgressDialog = true;
	      			}
	      			
	      			map.zoomMarkers();
	      		}
	      	});
	      }
	    }, 0, 800, TimeUnit.MILLISECONDS);
	    
	    hideProgressDialog();
	}
	
	private ScheduledExecutorService scheduleTaskExecutor;

	@Override
	public void onPause() {
		super.onPause();
		
		// the executor only exists once the map has called back
		if (scheduleTaskExecutor != null) {
			// shutdownNow cancels the pending repetitions and interrupts a running tick; the
			// shutdown after it changes nothing further.
			scheduleTaskExecutor.shutdownNow();
			scheduleTaskExecutor.shutdown();
		}
	}
	
}
