/*
 * Abstract base wrapping a LocationManager. Callers request updates through it, so a subclass can
 * add the passive request while the active request stays the same.
 */
package ru.fentador.utils.base;

import android.app.PendingIntent;
import android.location.Criteria;
import android.location.LocationManager;

/**
 * Requests location updates delivered to a PendingIntent. The active request goes to the best
 * enabled provider for the criteria; the passive request does nothing here and is made by the
 * subclasses for platforms with a passive provider.
 */
public abstract class LocationUpdateRequester {

    protected LocationManager locationManager;

    protected LocationUpdateRequester(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    /**
     * Throws IllegalArgumentException when no enabled provider meets the criteria.
     */
    public void requestLocationUpdates(long minTime, long minDistance, Criteria criteria, PendingIntent pendingIntent) {
        // The criteria overload picks the provider once, at request time. A PendingIntent request
        // is kept by the system and goes on broadcasting after the caller is gone, until it is
        // removed with the same PendingIntent.
        locationManager.requestLocationUpdates(minTime, minDistance, criteria, pendingIntent);
    }

    public void requestPassiveLocationUpdates(long minTime, long minDistance, PendingIntent pendingIntent) {
    }
}
