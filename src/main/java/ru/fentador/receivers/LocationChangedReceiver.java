/*
 * Handles the location update broadcast. A provider-disabled flag is relayed as the app's own
 * broadcast. A location fix goes through saveLocation, which the passive receiver calls as well,
 * so both paths store and report a fix the same way.
 */
package ru.fentador.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import ru.fentador.PlacesConstants;
import ru.fentador.services.EclairPlacesUpdateService;

/**
 * Receives the active location updates that the screens request while they are visible. A new fix
 * is stored as the app's position ("lat"/"lng" in the "setting" preferences, as text) and handed to
 * the places update service, which reports it to the server. When the provider in use is disabled,
 * the screens are told so that they can move to another provider.
 */
public class LocationChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each extra is checked on its own, so one intent may carry either or both.
        if (intent.hasExtra(LocationManager.KEY_PROVIDER_ENABLED)) {
            // Only a disabled provider is relayed; an enabled notice carries true and is ignored.
            if (!intent.getBooleanExtra(LocationManager.KEY_PROVIDER_ENABLED, true)) {
                context.sendBroadcast(new Intent(PlacesConstants.ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED));
            }
        }

        if (intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED)) {
            Location location = (Location) intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
            saveLocation(context, location);
        }
    }

    static void saveLocation(Context context, Location location) {
        SharedPreferences.Editor storage = context.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        // Both values are stored as text built by concatenation, for example 55.75 becomes
        // "55.75", so every reader must parse them back.
        storage.putString("lat", "" + location.getLatitude());
        storage.putString("lng", "" + location.getLongitude());
        // apply writes to disk later, but the in-memory preferences already hold the new values
        // when the service below is started.
        storage.apply();

        // The fix itself travels in the intent under EXTRA_KEY_LOCATION, so the service does not
        // depend on reading preferences back.
        Intent updateServiceIntent = new Intent(context, EclairPlacesUpdateService.class);
        updateServiceIntent.putExtra(PlacesConstants.EXTRA_KEY_LOCATION, location);
        context.startService(updateServiceIntent);
    }
}
