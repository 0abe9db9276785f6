/*
 * Follows a location update from arrival to city choice for a signed-in user without a city.
 * AsyncTask work is held on a paused executor. That lets the test first see the position stored as
 * "lat" and "lng" preferences and the places service started. Only then does it let the queued
 * work run and the "city" preference appear.
 */
package ru.fentador;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.fentador.services.EclairPlacesUpdateService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LocationTest extends AppTest {

    /**
     * A signed-in user without a city opens the app; a fix arrives: the location receivers store it
     * as the app's position and hand it on to the places service, and the screen's last-location
     * lookup gives it to MainActivity.updateLocation, which picks the city by it.
     */
    @Test
    public void fixIsStoredAndPicksTheCity() {
        signedIn("79000000001");
        JsonObject city = backend.seed("cities").get(1);
        // Installed before MainActivity starts, so the AsyncTasks it launches queue here instead
        // of running; nothing of them runs until runAll.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        start(MainActivity.class);

        // A position 0.001 degrees off the second seed city on both axes, near enough that this
        // city's id is the one expected at the end.
        Location fix = fix(city.get("lat").getAsDouble() + 0.001, city.get("lng").getAsDouble() + 0.001);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The preferences keep coordinates as strings, so the expected values are built the same
        // way with "" + double.
        waitFor("the stored fix", () -> ("" + fix.getLatitude()).equals(prefs().getString("lat", null)));
        assertEquals("" + fix.getLongitude(), prefs().getString("lng", null));
        // Taking the next started service also checks that the position was handed on to
        // EclairPlacesUpdateService before any queued task ran.
        assertEquals(EclairPlacesUpdateService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        background.runAll();
        waitFor("the city", () -> prefs().getString("city", null) != null);
        // The stored city is JSON; only its "id" is compared with the seed city's.
        assertEquals(city.get("id").getAsString(),
                JsonParser.parseString(prefs().getString("city", null)).getAsJsonObject().get("id").getAsString());
    }
}
