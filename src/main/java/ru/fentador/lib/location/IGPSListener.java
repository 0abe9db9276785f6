/*
 * Contract for a GPS source: register a LocationListener, cancel it, and query a last location
 * given minDistance and minTime.
 */
package ru.fentador.lib.location;

import android.location.Location;
import android.location.LocationListener;

public interface IGPSListener {

    void setChangedLocationListener(LocationListener locationListener);

    void cancel();

    Location getLastBestLocation(int minDistance, long minTime);
}
