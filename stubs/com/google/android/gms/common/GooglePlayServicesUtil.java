// Stand-in for Google Play services common (com.google.android.gms.common), which no registry serves.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /** The stand-in maps in this build are always there to use. */
    public static int isGooglePlayServicesAvailable(Context context) {
        // Unlike the real call, nothing on the device is checked, so missing or outdated services
        // are never reported.
        return ConnectionResult.SUCCESS;
    }
}
