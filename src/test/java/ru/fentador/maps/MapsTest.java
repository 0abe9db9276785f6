/*
 * Opens MapRouteOrderActivity with the origin and destination as intent extras, then reads the map
 * objects back. In the default configuration the map is a Google MapFragment; under the ru-RU
 * qualifier it is a Yandex MapView. Each check expects two markers, the car at the origin and my
 * point at the destination, with the camera centred at their midpoint. The controller is kept in a
 * field so the @After method can pause whichever screen a test built.
 */
package ru.fentador.maps;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import ru.fentador.AppTest;
import ru.fentador.MapRouteOrderActivity;
import ru.fentador.R;
import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;

import static org.junit.Assert.assertEquals;

/**
 * The route screen's two markers, put on the map through each wrapper, read back from the map SDK
 * stand-ins, with the camera fitted to them. (A camera move reaching each wrapper's listener is
 * PickAddressTest's pointOn*MapGeocodesCentre.)
 */
public class MapsTest extends AppTest {

    // Over 10 km from every street of the seed, so the Google path's first lookup moves nothing.
    private static final double FROM_LAT = 55.60, FROM_LNG = 37.40, TO_LAT = 55.62, TO_LNG = 37.46;

    /**
     * Null when a test built no screen. Each route(...) call replaces it, so only the latest
     * screen is paused.
     */
    private ActivityController<MapRouteOrderActivity> route;

    private MapRouteOrderActivity route() {
        return route(FROM_LAT, FROM_LNG, TO_LAT, TO_LNG);
    }

    /**
     * Robolectric's setup() takes the activity through create, start and resume before it is
     * returned.
     */
    private MapRouteOrderActivity route(double fromLat, double fromLng, double toLat, double toLng) {
        route = Robolectric.buildActivity(MapRouteOrderActivity.class, new Intent(context(), MapRouteOrderActivity.class)
                .putExtra("from_lat", fromLat).putExtra("from_lng", fromLng)
                .putExtra("to_lat", toLat).putExtra("to_lng", toLng)).setup();
        return route.get();
    }

    /** onPause stops the screen's repeating re-fit. */
    @After
    public void pauseRoute() {
        // A test that failed before calling route() leaves the field null.
        if (route != null)
            route.pause();
    }

    @Test
    public void googleMarkersAndCamera() {
        MapRouteOrderActivity activity = route();
        MapFragment fragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.map);
        // The Google map arrives asynchronously, so the test waits until getMap returns a map that
        // already holds both markers.
        waitFor("the markers", () -> fragment.getMap() != null && fragment.getMap().getMarkers().size() == 2);
        GoogleMap map = fragment.getMap();

        List<Marker> markers = map.getMarkers();
        // Markers are read in insertion order: index 0 is the origin and index 1 is the
        // destination. Only one coordinate of each is checked.
        assertEquals(activity.getString(R.string.car), markers.get(0).getTitle());
        assertEquals(FROM_LAT, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(activity.getString(R.string.my_point), markers.get(1).getTitle());
        assertEquals(TO_LNG, markers.get(1).getPosition().longitude, 1e-9);
        CameraPosition camera = map.getCameraPosition();
        // Midpoint: (55.60 + 55.62) / 2 = 55.61 and (37.40 + 37.46) / 2 = 37.43.
        assertEquals((FROM_LAT + TO_LAT) / 2, camera.target.latitude, 1e-9);
        assertEquals((FROM_LNG + TO_LNG) / 2, camera.target.longitude, 1e-9);
        // The zoom must be exactly 10.
        assertEquals(10, camera.zoom, 0);
    }

    @Test
    @Config(qualifiers = "ru-rRU")
    public void yandexMarkersAndCamera() {
        MapRouteOrderActivity activity = route();
        // The Yandex map is read right after setup, with no wait.
        MapController controller = ((MapView) activity.findViewById(R.id.map)).getMapController();

        List<Overlay> overlays = controller.getOverlayManager().getOverlays();
        // Both markers must sit in one overlay.
        assertEquals(1, overlays.size());
        List<OverlayItem> items = overlays.get(0).getOverlayItems();
        assertEquals(2, items.size());
        assertEquals(activity.getString(R.string.car), items.get(0).getBalloonItem().getText());
        assertEquals(FROM_LAT, items.get(0).getGeoPoint().getLat(), 1e-9);
        assertEquals(activity.getString(R.string.my_point), items.get(1).getBalloonItem().getText());
        assertEquals(TO_LNG, items.get(1).getGeoPoint().getLon(), 1e-9);
        assertEquals((FROM_LAT + TO_LAT) / 2, controller.getMapCenter().getLat(), 1e-9);
        assertEquals((FROM_LNG + TO_LNG) / 2, controller.getMapCenter().getLon(), 1e-9);
    }

    /** West of Greenwich (negative longitudes) the Yandex camera is centred between the markers too. */
    @Test
    @Config(qualifiers = "ru-rRU")
    public void yandexCameraWestOfGreenwich() {
        // Worked example: latitude (40.70 + 40.72) / 2 = 40.71 and longitude (-74.02 + -73.98) / 2
        // = -74.00, so the sign of the longitude must survive the centring.
        MapRouteOrderActivity activity = route(40.70, -74.02, 40.72, -73.98);
        MapController controller = ((MapView) activity.findViewById(R.id.map)).getMapController();
        assertEquals(40.71, controller.getMapCenter().getLat(), 1e-9);
        assertEquals(-74.00, controller.getMapCenter().getLon(), 1e-9);
    }
}
