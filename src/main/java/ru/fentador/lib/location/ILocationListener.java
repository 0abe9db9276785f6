package ru.fentador.lib.location;

import android.content.Context;
import android.location.Location;

public abstract class ILocationListener {

	/**
	 * Equals 10 000 ms, which is ten seconds.
	 */
	public static final long HALF_MINUTE = 1000 * 10;

	public static final int MILLISECONDS_PER_SECOND = 1000;
	public static final int FAST_CEILING_IN_SECONDS = 1;
	/**
	 * Equals 1000 ms × 1 = 1000 ms.
	 */
	public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS =
		MILLISECONDS_PER_SECOND * FAST_CEILING_IN_SECONDS;
	public static final int UPDATE_INTERVAL_IN_SECONDS = 1;
	public static final int TIME_OUT = 5000;
	public static final long UPDATE_INTERVAL_IN_MILLISECONDS =
		MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

	private static final String TAG_ET = "TAG_ET";

	protected Context context;

	protected LocationRunnable locationRunnable;

	/**
	 * Runs when a Location is changed from last location
	 */
	public interface LocationRunnable {
		void locationUpdate(Location location);
	}

	public abstract void enableMyLocation();

	public abstract void disableMyLocation();

	/**
	 * Set the Runnable to run when the location is changed from the
	 * last location; it is called at once with the last known location, if any
	 *
	 * @param locationRunnable
	 */
	public void setLocationRunnable(LocationRunnable locationRunnable) {
		this.locationRunnable = locationRunnable;

		// Fires at once with the last known fix. locationRunnable must be non-null whenever a fix
		// exists. A null context yields no fix because getLocation catches the error.
		Location location = LocationHelp.getLocation(context);
		if (location != null) {
			locationRunnable.locationUpdate(location);
		}
	}

}
