/*
 * Declares a location lookup bounded by minimum distance and time, a change listener and
 * cancellation.
 */
package ru.fentador.utils.base;

import android.location.Location;
import android.location.LocationListener;

public interface ILastLocationFinder {
    void setChangedLocationListener(LocationListener listener);
    Location getLastBestLocation(int minDistance, long minTime);
    void cancel();
}
