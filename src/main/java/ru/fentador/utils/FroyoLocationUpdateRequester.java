/*
 * Requests location updates from the passive provider, which reports fixes that other apps obtain,
 * and delivers them to the PendingIntent. PlacesConstants.MAX_TIME and MAX_DISTANCE are used as
 * the time and distance limits.
 */
package ru.fentador.utils;

import android.app.PendingIntent;
import android.location.LocationManager;

import ru.fentador.PlacesConstants;
import ru.fentador.utils.base.LocationUpdateRequester;

public class FroyoLocationUpdateRequester extends LocationUpdateRequester {

    public FroyoLocationUpdateRequester(LocationManager locationManager) {
        super(locationManager);
    }

    @Override
    public void requestPassiveLocationUpdates(long minTime, long minDistance, PendingIntent pendingIntent) {
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, PlacesConstants.MAX_TIME, PlacesConstants.MAX_DISTANCE, pendingIntent);
    }
}
