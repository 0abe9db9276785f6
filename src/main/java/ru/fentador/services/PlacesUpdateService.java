/*
 * Builds one position report per intent. It reads the fix from the intent and the session token
 * from the "setting" preferences, wraps a callback that does nothing, and calls the user API's pos
 * method with the coordinates as text.
 */
package ru.fentador.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

import ru.fentador.PlacesConstants;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Empty;
import ru.fentador.api.services.ApiService;

/**
 * Reports a new location fix, given under EXTRA_KEY_LOCATION by the location receivers, to the
 * server as the user's position. Intents are handled one at a time on a worker thread.
 */
public class PlacesUpdateService extends IntentService
{

	public PlacesUpdateService()
	{
		super("PlacesUpdateService");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// With redelivery off, an intent being handled when the process is killed is not delivered
		// again, and that fix is never reported.
		setIntentRedeliveryMode(false);
	}

	/**
	 * Whether an intent is delivered again after the process is killed while handling it.
	 */
	protected void setIntentRedeliveryMode(boolean enable)
	{
		setIntentRedelivery(enable);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Location location = (Location) intent.getParcelableExtra(PlacesConstants.EXTRA_KEY_LOCATION);
		SharedPreferences sharedPref = getSharedPreferences("setting", MODE_PRIVATE);

		CallbackResponse<Response<Empty>> request = new CallbackResponse<Response<Empty>>();
		// The callback gets no Context, and both outcomes are empty, so a failed report is neither
		// shown nor retried.
		request.setContext(null);
		request.setResult(new ru.fentador.api.Result<Response<Empty>>() {
			@Override
			public void success(Response<Empty> result) {}
			@Override
			public void error(Response<Empty> error) {}
		});

		// getString returns null when no token is stored, and that null is passed to pos. The
		// coordinates become text by concatenation, the same form the receivers store.
		ApiService.getUser().pos("" + location.getLatitude(), "" + location.getLongitude(), sharedPref.getString("token", null), request);
	}
}
