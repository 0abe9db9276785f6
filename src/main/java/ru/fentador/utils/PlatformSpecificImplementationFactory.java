/*
 * Static factory that callers use instead of naming implementations, which keeps the choice in one
 * place. It always returns the same two classes, with no version check.
 */
package ru.fentador.utils;

import android.content.Context;
import android.location.LocationManager;

import ru.fentador.utils.base.ILastLocationFinder;
import ru.fentador.utils.base.LocationUpdateRequester;

/**
 * Picks the implementation of each platform-dependent part. Every supported platform (SDK 14 and
 * up) has the passive provider and single location updates.
 */
public class PlatformSpecificImplementationFactory {

    public static ILastLocationFinder getLastLocationFinder(Context context) {
        // A new finder on each call, each with its own listener fields, so cancel on one leaves
        // the others' requests alone.
        return new GingerbreadLastLocationFinder(context);
    }

    public static LocationUpdateRequester getLocationUpdateRequester(LocationManager locationManager) {
        return new FroyoLocationUpdateRequester(locationManager);
    }
}
