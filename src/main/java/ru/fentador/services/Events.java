/*
 * Polls a server for events about every 10 seconds while the service runs, sending the stored
 * coordinates and token, and turns each returned event into a system notification. Coordinates
 * pass through the "setting" preferences: a background location lookup on each poll and a
 * location-change listener write lat and lng there as strings, and the poll reads them back. New
 * events are first marked read on the server up to the response's last id, and notifications are
 * posted only after that call succeeds. onStartCommand must open the preferences before any other
 * method uses them.
 */
package ru.fentador.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import ru.fentador.PlacesConstants;
import ru.fentador.R;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.Events.Event;
import ru.fentador.api.services.ApiService;
import ru.fentador.api.services.EventsService;
import ru.fentador.utils.PlatformSpecificImplementationFactory;
import ru.fentador.utils.base.ILastLocationFinder;

public class Events extends Service {

	SharedPreferences sharedPref;
    protected ILastLocationFinder lastLocationFinder;
    private Timer timer;
	/**
	 * Serves as both the id and the request code of the next notification, counting up from 1 for
	 * the life of this service instance.
	 */
	int notificationId = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Opened at the top of every start, before the timer and listener exist, so the timer task
		// and the listener find it already set.
		sharedPref = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);

		// Repeated start commands reuse the one Timer and listener. Each start polls once at once
		// via events(); the timer's first run comes 10 seconds later.
		if(timer == null) {
			timer = new Timer();
			// poll for events every 10 seconds
			timer.schedule(new UpdateTimeTask(), 10*1000, 10*1000);

            lastLocationFinder = PlatformSpecificImplementationFactory.getLastLocationFinder(this);
            lastLocationFinder.setChangedLocationListener(oneShotLastLocationUpdateListener);
		}

		events();
		// START_STICKY asks the system to recreate the service if its process is killed, which
		// runs onStartCommand again and builds a new timer.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			// The finder is created together with the timer, so the timer check also guards this
			// call.
			lastLocationFinder.cancel();
		}
	}


	private class UpdateTimeTask extends TimerTask {
		@Override
		public void run() {
			events();
		}
	}

	private void events(){

		try {
            // Starts the lookup asynchronously, so the event request below reads whatever
            // coordinates are stored at this moment. A freshly found location may reach the server
            // only on a later poll. Errors are ignored so polling carries on.
            getLocationAndUpdatePlaces(true);
        }catch (Exception error){
        }

		CallbackResponse<Response<ru.fentador.api.json.Events.Events>> request = new CallbackResponse<Response<ru.fentador.api.json.Events.Events>>();
		request.setContext(null);
		request.setResult(new ru.fentador.api.Result<Response<ru.fentador.api.json.Events.Events>> (){
			@Override
			public void success(final Response<ru.fentador.api.json.Events.Events> result) {

				// Null data, a null list or an empty list all end this poll with nothing marked
				// read and no notification.
				if(result.getData() != null && result.getData().getEvents() != null && result.getData().getEvents().size() > 0) {

					final ArrayList<Event> events = result.getData().getEvents();

					// mark events as read, then show them
					CallbackResponse<Response<Empty>> requestSend = new CallbackResponse<Response<Empty>>();
					requestSend.setContext(null);
					requestSend.setResult(new ru.fentador.api.Result<Response<Empty>>() {

						@Override
						public void success (final Response<Empty> resultUpdate) {
							for(Event event : events) {
								notification(event);
							}
						}

						@Override
						public void error (final Response<Empty> error) { }
					});
					// If this call fails, the error callback does nothing and no notification is
					// shown for this batch.
					EventsService.getService().setRead(
							result.getData().getLastId(),
							getToken(),
							requestSend
					);
				}

			}

			@Override
			public void error(final Response<ru.fentador.api.json.Events.Events> error) {
			}
		});

		// A coordinate that is missing or unparseable comes back as null, and "" + null sends the
		// text "null".
		EventsService.getService().getAll("" + getLat(), "" + getLng(), getToken(), request);

	}


    protected void getLocationAndUpdatePlaces(final boolean updateWhenLocationChanges) {
		AsyncTask<Void, Void, Void> findLastLocationTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
                try {
                    // Asks for the best known fix within MAX_DISTANCE and no older than MAX_TIME
                    // before now. Any exception ends the task quietly, possibly before anything is
                    // stored or sent.
                    Location lastKnownLocation = lastLocationFinder.getLastBestLocation(PlacesConstants.MAX_DISTANCE, System.currentTimeMillis() - PlacesConstants.MAX_TIME);

					setLat(""+lastKnownLocation.getLatitude());
					setLng("" + lastKnownLocation.getLongitude());

					addLog("location", "lastKnownLocation lat="+lastKnownLocation.getLatitude()+" lng="+lastKnownLocation.getLongitude());
					// Unlike the listener, this path also reports the position to the server.
					updatePos(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());

                } catch (Exception e) {}
				return null;
			}
		};
		findLastLocationTask.execute();
	}

	protected LocationListener oneShotLastLocationUpdateListener = new LocationListener() {

		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onLocationChanged(Location location) {

			// Only stores the coordinates; the next poll sends them with its event request.
			setLat(""+location.getLatitude());
			setLng("" + location.getLongitude());

			addLog("location", "event main onLocationChanged lat="+location.getLatitude()+" lng="+location.getLongitude());

		}

	};



    public void setLat(String lat){
        // apply() updates the in-memory preferences at once and writes to disk later, so a
        // following getLat already sees the new value.
        SharedPreferences.Editor storage = sharedPref.edit();
        storage.putString("lat", lat);
        storage.apply();
    }

    public void setLng(String lng){
        SharedPreferences.Editor storage = sharedPref.edit();
        storage.putString("lng", lng);
        storage.apply();
    }

	public String getToken(){ return sharedPref.getString("token", null); }

	/**
	 * Returns null when nothing is stored or the text does not parse, such as "abc"; "55.7" gives
	 * 55.7.
	 */
	public Double getLng(){
		Double lng_ = null;
		String lng = sharedPref.getString("lng", null);
		try{
			if(lng != null)
				lng_ = Double.valueOf(lng);
		}catch(Exception e){}
		return lng_;
	}

	public Double getLat(){
		Double lat_ = null;
		String lat = sharedPref.getString("lat", null);
		try{
			if(lat != null)
				lat_ = Double.valueOf(lat);
		}catch(Exception e){}
		return lat_;
	}

	public void updatePos(final Double lat, final Double lng){

		CallbackResponse<Response<Empty>> request = new CallbackResponse<Response<Empty>>();
		request.setContext(null);
		request.setResult(new ru.fentador.api.Result<Response<Empty>>() {
			@Override
			public void success(Response<Empty> result) {}
			@Override
			public void error(Response<Empty> error) {}
		});

		// Both callbacks ignore the outcome, so a failed position update is dropped silently.
		ApiService.getUser().pos("" + lat, "" + lng, getToken(), request);


	}


	private void notification(Event event){
		Intent intent = event.getIntent(getApplicationContext());
		// Events that give no intent are dropped without a notification; the others use the alarm
		// sound.
		if(intent != null) {
			notification(
					intent,
					event.getTicker(),
					event.getTitle(),
					event.getText(),
					RingtoneManager.TYPE_ALARM
			);
		}
	}

	protected void notification(Intent notificationIntent, String ticker, String title, String text, Integer ringtone){

		// The notification's own id as the request code keeps each notification's intent, extras
		// included, apart from the others'.
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(getApplicationContext());
		builder.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.logo_small)
				.setTicker(ticker)
				.setDefaults(Notification.DEFAULT_LIGHTS)
				.setAutoCancel(true)
				.setContentTitle(title)
				.setContentText(text);

		Notification n = builder.getNotification();
		// A null ringtone type falls back to the default notification sound.
		n.sound = RingtoneManager.getDefaultUri(ringtone == null? RingtoneManager.TYPE_NOTIFICATION : ringtone);
		// As a vibration pattern this waits 1000 ms, then vibrates for 1000 ms.
		long vibrate[] = {1000, 1000};
		n.vibrate = vibrate;

		nm.notify(notificationId, n);

		// Incremented after posting, so each event gets its own notification slot instead of
		// replacing the previous one.
		notificationId++;
	}


    public void addLog(String action, String message){
    }

}
