package ru.fentador;

import android.os.Build;

/**
 * Shared settings for place lookups, location updates, preference keys and intents.
 */
public class PlacesConstants {
    public static String PLACES_API_KEY;
    private static String MY_API_KEY = "e";
    static {
        // Builds a "&key=" query parameter, so it must be appended to a URI that already contains
        // "?".
        PLACES_API_KEY = "&key=" + MY_API_KEY;
    }
    public static boolean DEVELOPER_MODE = true;
    public static String PLACES_LIST_BASE_URI = "https://maps.googleapis.com/maps/api/place/search/xml?sensor=true";
    public static String PLACES_DETAIL_BASE_URI = "https://maps.googleapis.com/maps/api/place/details/xml?sensor=true&reference=";
    public static String PLACES_CHECKIN_URI = "https://maps.googleapis.com/maps/api/place/check-in/xml?sensor=true";
    public static String PLACES_CHECKIN_OK_STATUS = "OK";
    // maximum distance from current location for the list of places
    public static int DEFAULT_RADIUS = 150;
    // constants used to determine the active location provider
    public static int MAX_DISTANCE = DEFAULT_RADIUS / 2;
    /**
     * MAX_DISTANCE above is DEFAULT_RADIUS / 2 = 150 / 2 = 75 by integer division. MAX_TIME is
     * 1000 * 60 = 60,000 ms, one minute.
     */
    public static long MAX_TIME = 1000L * 60;
    // constants used to determine the passive (background) location provider
    public static int PASSIVE_MAX_DISTANCE = MAX_DISTANCE;
    /**
     * The passive values are copied at class initialization; assigning MAX_DISTANCE or MAX_TIME
     * later does not change them.
     */
    public static long PASSIVE_MAX_TIME = MAX_TIME;
    // use GPS updates when list view is visible
    public static boolean USE_GPS_WHEN_ACTIVITY_VISIBLE = true;
    // disable updates via passive (background) location provider when the user exits the app
    public static boolean DISABLE_PASSIVE_LOCATION_WHEN_USER_EXIT = false;
    // latency after which we are allowed to update details
    public static long MAX_DETAILS_UPDATE_LATENCY = 1000L * 60 * 60 * 24;
    // prefetch additional place details only over WiFi
    public static boolean PREFETCH_ON_WIFI_ONLY = false;
    /**
     * MAX_DETAILS_UPDATE_LATENCY above is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
     */
    public static boolean DISABLE_PREFETCH_ON_LOW_BATTERY = true; // prevent prefetch when battery is low
    /**
     * 1000 * 60 * 15 = 900,000 ms.
     */
    public static long CHECKIN_RETRY_INTERVAL = 1000L * 60 * 15; // 15m
    // keys for shared preferences
    public static String SHARED_PREFERENCE_FILE = "SHARED_PREFERENCE_FILE";
    /**
     * These strings name stored values, so renaming one makes previously saved values unreachable.
     */
    public static String SP_KEY_FOLLOW_LOCATION_CHANGES = "SP_KEY_FOLLOW_LOCATION_CHANGES";
    public static String SP_KEY_LAST_LIST_UPDATE_TIME = "SP_KEY_LAST_LIST_UPDATE_TIME";
    public static String SP_KEY_LAST_LIST_UPDATE_LAT = "SP_KEY_LAST_LIST_UPDATE_LAT";
    public static String SP_KEY_LAST_LIST_UPDATE_LNG = "SP_KEY_LAST_LIST_UPDATE_LNG";
    public static String SP_KEY_LAST_CHECKIN_ID = "SP_KEY_LAST_CHECKIN_ID";
    public static String SP_KEY_LAST_CHECKIN_TIMESTAMP = "SP_KEY_LAST_CHECKIN_TIMESTAMP";
    public static String SP_KEY_RUN_ONCE = "SP_KEY_RUN_ONCE";
    // keys for transferring data in intents
    public static String EXTRA_KEY_REFERENCE = "reference";
    /**
     * Sender and receiver must use the same key. "reference" and "id" equal the ARGUMENTS keys
     * below.
     */
    public static String EXTRA_KEY_ID = "id";
    public static String EXTRA_KEY_LOCATION = "location";
    public static String EXTRA_KEY_RADIUS = "radius";
    public static String EXTRA_KEY_TIME_STAMP = "time_stamp";
    public static String EXTRA_KEY_FORCEREFRESH = "force_refresh";
    public static String EXTRA_KEY_IN_BACKGROUND = "EXTRA_KEY_IN_BACKGROUND";
    
    public static String ARGUMENTS_KEY_REFERENCE = "reference";
    public static String ARGUMENTS_KEY_ID = "id";
    // actions used for intents
    public static String NEW_CHECKIN_ACTION = "com.radioactiveyak.places.NEW_CHECKIN_ACTION";
    /**
     * Intent actions are matched as exact strings, so every sender and receiver must use these
     * same constants.
     */
    public static String RETRY_QUEUED_CHECKINS_ACTION = "com.radioactiveyak.places.retry_queued_checkins";
    public static String ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED = "com.radioactiveyak.places.active_location_update_provider_disabled";
    
    /**
     * Evaluated once at class load from the running device's SDK level.
     */
    public static boolean SUPPORTS_GINGERBREAD = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    public static boolean SUPPORTS_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public static boolean SUPPORTS_FROYO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    public static boolean SUPPORTS_ECLAIR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    // location provider for constructed locations
    public static String CONSTRUCTED_LOCATION_PROVIDER = "CONSTRUCTED_LOCATION_PROVIDER";
    public static int CHECKIN_NOTIFICATION = 0; // notification id
}
