/*
 * Uses the same store-and-report path as the active receiver, through its package-private
 * saveLocation. It reacts only to the location extra, so a provider being disabled is never
 * relayed from here.
 */
package ru.fentador.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

/**
 * Receives the passive location updates, which keep coming after the screens are closed, and
 * stores and reports each fix as LocationChangedReceiver does.
 */
public class PassiveLocationChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
            Location location = (Location) intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
            // Shares the active receiver's path, so a passive fix overwrites "lat" and "lng" just
            // as an active one does.
            LocationChangedReceiver.saveLocation(context, location);
        }
    }
}
