/*
 * Two paths share the listener fields. getLastBestLocation scans every provider's cached fix and,
 * when a change listener is set and the best fix is stale or too coarse, requests one fresh
 * update. singleUpdateListener receives that update, unregisters itself and forwards the fix. The
 * change listener must be set before the scan, or no update is requested. cancel removes a pending
 * request, for example when the owner is torn down.
 */
package ru.fentador.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import ru.fentador.lib.location.IGPSListener;
import ru.fentador.utils.base.ILastLocationFinder;

/**
 * Finds the best last known location over all providers. When that fix is too old or too coarse,
 * it asks for one single update, whose result goes to the listener set with
 * setChangedLocationListener. IGPSListener is the same contract under its other name.
 */
public class GingerbreadLastLocationFinder implements ILastLocationFinder, IGPSListener {

    protected LocationListener locationListener;
    protected LocationManager locationManager;
    protected Criteria criteria;

    public GingerbreadLastLocationFinder(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Any provider will do for the single update: it only needs to be fresh.
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
    }

    /**
     * Returns the most accurate fix taken after minTime (epoch ms) or, if there is none, the
     * newest older fix; null when no provider has a fix. May run on a thread without a Looper: the
     * single update is delivered on the main thread.
     */
    public Location getLastBestLocation(int minDistance, long minTime) {
        Location bestResult = null;
        // These starting values are markers. MAX_VALUE accuracy means no fix newer than minTime
        // has been seen yet, and MIN_VALUE time means no fix has been seen at all.
        float bestAccuracy = Float.MAX_VALUE;
        long bestTime = Long.MIN_VALUE;

        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                float accuracy = location.getAccuracy();
                long time = location.getTime();

                // A fix newer than minTime competes only on accuracy, and the smaller radius wins.
                if (time > minTime && accuracy < bestAccuracy) {
                    bestResult = location;
                    bestAccuracy = accuracy;
                    bestTime = time;
                } else if (time <= minTime && bestAccuracy == Float.MAX_VALUE && time > bestTime) {
                    bestResult = location;
                    bestTime = time;
                }
            }
        }

        // A fresh update is wanted when the chosen fix is not newer than minTime, which includes
        // having no fix at all since bestTime stays MIN_VALUE. It is also wanted when the fix's
        // accuracy radius, in metres, exceeds minDistance. Example: minDistance 100 and best
        // accuracy 150 leads to a request.
        if (locationListener != null && (bestTime <= minTime || bestAccuracy > minDistance)) {
            String provider = locationManager.getBestProvider(criteria, true);
            // getBestProvider with enabledOnly true returns null when no enabled provider exists.
            // Then no request is made and only the cached result is returned.
            if (provider != null)
                locationManager.requestSingleUpdate(provider, singleUpdateListener, Looper.getMainLooper());
        }

        return bestResult;
    }

    protected LocationListener singleUpdateListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            // Unregistering here keeps the location manager from holding this listener after its
            // one result.
            locationManager.removeUpdates(singleUpdateListener);
            // locationListener is read again at delivery time. A listener cleared after the
            // request stops the forward, and a listener replaced after it receives the fix.
            if (locationListener != null && location != null)
                locationListener.onLocationChanged(location);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {}
        public void onProviderEnabled(String provider) {}
        public void onProviderDisabled(String provider) {}
    };

    public void setChangedLocationListener(LocationListener listener) {
        // Null turns off both the fresh-update request in getLastBestLocation and the forwarding
        // of a result still pending.
        locationListener = listener;
    }

    /**
     * Drops a pending single update.
     */
    public void cancel() {
        // removeUpdates with a listener that is not registered does nothing, so cancel may be
        // called whether or not a request is pending.
        locationManager.removeUpdates(singleUpdateListener);
    }
}
