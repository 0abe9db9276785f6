/*
 * Tests the address search and map screens against the test services, with streets from the seed.
 * typed() runs SearchAddressActivity for a city, types, taps the first answer and returns what the
 * screen gives back. Its tests show where an answer comes from: the address search for a city with
 * a search code (no coordinates), otherwise the geocoder (with coordinates). The map tests use a
 * Yandex map under a Russian default locale and a Google map under a US one. They move the centre
 * and wait for its geocoded address to show before Next. Further tests cover a cut-short search
 * reply, the location-off prompt and a driver's restored destination.
 */
package ru.fentador;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import ru.fentador.api.json.City.City;
import ru.fentador.api.json.SearchAddress.AddressItem;
import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.utils.GeoPoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick an address by typing it or by pointing on the map (street table in seed.json). */
public class PickAddressTest extends AppTest {

    /** A seed city ("Москва" 0 has no address-search code, "Чебоксары" 1 has one) as the app holds it. */
    private City city(int index) {
        // Gson builds a new City from the seed JSON on each call.
        return new Gson().fromJson(backend.seed("cities").get(index), City.class);
    }

    /** Types the text into the search screen of the city, taps the first answer and returns what the screen gives back. */
    private AddressItem typed(City city, String text) {
        SearchAddressActivity activity = start(SearchAddressActivity.class,
                new Intent(context(), SearchAddressActivity.class).putExtra("city", city));
        ((EditText) activity.findViewById(R.id.editTextSearch)).setText(text);
        ListView list = (ListView) activity.findViewById(R.id.listViewSearch);
        // The list has an adapter only once answers arrive, so both the null check and a non-empty
        // count are awaited.
        waitFor("answers to " + text, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // A tap on position 0 with no view; the screen answers RESULT_OK with the AddressItem
        // under "address".
        list.performItemClick(null, 0, 0);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return (AddressItem) shadowOf(activity).getResultIntent().getSerializableExtra("address");
    }

    @Test
    public void typedAddressInCityWithCodeComesFromAddressSearch() {
        AddressItem address = typed(city(1), "ленинградская 1");

        assertEquals("улица Ленинградская", address.getStreet());
        assertEquals("10", address.getHouse());
        // The address search answers "ленинградская 1" with house "10" and no coordinates, which
        // marks its answers apart from the geocoder's.
        assertNull(address.getLat());
    }

    @Test
    public void typedAddressComesFromGeocoderWithoutCodeOrAnswer() {
        // City 0 has no search code, so the geocoder answers, with a latitude.
        AddressItem address = typed(city(0), "тверская 7");
        assertEquals("Тверская улица, 7", address.getName());
        assertEquals(55.7592, address.getLat(), 1e-9);

        JsonObject unknown = backend.seed("cities").get(1);
        // With code "0" the answer again comes from the geocoder: the typed text as the name, with
        // a longitude.
        unknown.addProperty("code", "0");
        address = typed(new Gson().fromJson(unknown, City.class), "проспект Ленина, 7");
        assertEquals("проспект Ленина, 7", address.getName());
        assertEquals(47.2501, address.getLng(), 1e-9);
    }

    /** A later text that neither search answers leaves the earlier answers on the list, and a tap still picks one. */
    @Test
    public void unansweredTextKeepsTheEarlierAnswers() {
        SearchAddressActivity activity = start(SearchAddressActivity.class,
                new Intent(context(), SearchAddressActivity.class).putExtra("city", city(1)));
        EditText field = (EditText) activity.findViewById(R.id.editTextSearch);
        field.setText("ленинградская 1");
        ListView list = (ListView) activity.findViewById(R.id.listViewSearch);
        waitFor("the answers", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Text that neither source answers.
        field.setText("яяя");
        // Both lookups of the text answer nothing, which changes nothing to wait for.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; )
            shadowOf(android.os.Looper.getMainLooper()).idle();
        // The earlier answers are still listed, so position 0 exists and the tap still gives
        // RESULT_OK.
        list.performItemClick(null, 0, 0);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** An address-search reply cut short is a failed request: the error shows, not another search's answers. */
    @Test
    public void cutAddressSearchReplyIsAFailure() throws Exception {
        // A loopback server on a free port that announces 1000 bytes but sends a partial JSON
        // array and closes, so the reader gets a cut-short body.
        HttpServer cut = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cut.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write("[{\"AddressID\":\"1\",".getBytes(StandardCharsets.UTF_8));
            exchange.getResponseBody().flush();
            exchange.close();
        });
        cut.start();
        // The app's address search is pointed at this server through the system property, set
        // before the screen starts.
        System.setProperty("ru.fentador.address_search", "http://127.0.0.1:" + cut.getAddress().getPort());
        try {
            SearchAddressActivity activity = start(SearchAddressActivity.class,
                    new Intent(context(), SearchAddressActivity.class).putExtra("city", city(1)));
            ((EditText) activity.findViewById(R.id.editTextSearch)).setText("ленинградская 1");
            // The request error toast must show and the list keep no adapter: the partial reply
            // yields no answers, and no other search fills in.
            waitFor("the request error", () -> activity.getString(R.string.error_request).equals(toast()));
            assertNull(((ListView) activity.findViewById(R.id.listViewSearch)).getAdapter());
        } finally {
            // In finally so the server stops even when an assertion fails.
            cut.stop(0);
        }
    }

    private MapActivity map(City city) {
        // The map screen gets title "Откуда" and the city.
        return start(MapActivity.class, new Intent(context(), MapActivity.class)
                .putExtra("title", "Откуда").putExtra("city", city));
    }

    private void shows(MapActivity activity, String shown) {
        TextView address = (TextView) activity.findViewById(R.id.textViewP);
        // The map screen writes its lookup of the centre into textViewP; this waits for exactly
        // the given text.
        waitFor(shown, () -> shown.equals(address.getText().toString()));
    }

    /** Next on the map screen once it shows the address; what the screen gives back. */
    private AddressItem next(MapActivity activity, String shown) {
        shows(activity, shown);
        // performClick runs the handler at once, so the result is read right after it.
        activity.findViewById(R.id.buttonNext).performClick();
        return (AddressItem) shadowOf(activity).getResultIntent().getSerializableExtra("address");
    }

    @Test
    public void pointOnYandexMapGeocodesCentre() {
        // Under the Russian locale R.id.map is a Yandex MapView, as the cast below requires.
        Locale.setDefault(new Locale("ru", "RU"));
        City city = city(0);
        MapActivity activity = map(city);
        MapController controller = ((MapView) activity.findViewById(R.id.map)).getMapController();
        // The screen first centres on the city; its latitude is compared exactly.
        waitFor("the city on the map", () -> controller.getMapCenter().getLat() == city.getLat());

        controller.setPositionAnimationTo(new GeoPoint(55.7511, 37.5961));
        shows(activity, "улица Арбат, 10");
        // moved on after that centre was looked up: the new centre is looked up too
        controller.setPositionAnimationTo(new GeoPoint(55.7613, 37.6088));
        AddressItem address = next(activity, "Тверская улица, 12");
        // the screen is closed: its centre lookups stop
        TextView shown = (TextView) activity.findViewById(R.id.textViewP);
        shown.setText("");
        // Three seconds are taken as longer than one lookup period; the cleared label must stay
        // empty.
        long later = System.currentTimeMillis() + 3000;
        waitFor("a lookup's period", () -> System.currentTimeMillis() > later);
        assertEquals("", text(shown));

        assertEquals("12", address.getHouse());
        assertEquals("Тверская улица, 12", address.getAddressFull());
        // The result keeps the lookup's own point, 55.7614, not the centre the map was moved to,
        // 55.7613.
        assertEquals(55.7614, address.getLat(), 1e-9);
    }

    @Test
    public void pointOnGoogleMapGeocodesCentre() {
        // Under the US locale R.id.map is a MapFragment with a GoogleMap, as the cast requires.
        Locale.setDefault(Locale.US);
        MapActivity activity = map(city(0));
        shows(activity, "Тверская улица, 1");
        // centring on that address set off lookups of its own point: let them answer before the move
        long settled = System.currentTimeMillis() + 1000;
        waitFor("the centring's lookups", () -> System.currentTimeMillis() > settled);
        GoogleMap map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();

        // The camera move sets the new centre, whose lookup gives Арбат 25.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(55.7498, 37.5921)));
        AddressItem address = next(activity, "улица Арбат, 25");

        assertEquals("улица Арбат", address.getStreet());
        assertEquals("улица Арбат, 25", address.getAddressFull());
        // The returned longitude 37.5917 is the geocoded house's, not the camera's 37.5921.
        assertEquals(37.5917, address.getLng(), 1e-9);
    }

    /** With GPS and network off (the passive provider stays on) the map screen asks to turn location on. */
    @Test
    public void locationOffIsPromptedOnTheMap() {
        LocationManager location = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The passive provider is still on, so the prompt shows the screen counts only GPS and
        // network.
        assertTrue(location.isProviderEnabled(LocationManager.PASSIVE_PROVIDER));
        MapActivity activity = map(city(0));
        // The prompt is picked among all shown dialogs by its close image rather than taken as the
        // latest, so other dialogs shown on start don't matter.
        Dialog prompt = ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog.findViewById(R.id.imageViewDialogClose) != null).findFirst().orElse(null);
        assertTrue(prompt != null && prompt.isShowing());
        assertEquals(activity.getString(R.string.label_location_setting_title_add_providers),
                text(prompt.findViewById(R.id.textViewDialogTitle)));
    }

    /** The driver's restored destination is geocoded at its own point on the Google path too. */
    @Test
    public void restoredDestinationIsGeocodedAtItsPointOnGoogleMap() {
        Locale.setDefault(Locale.US);
        // The signed-in user gets seed city 0 as home city before the driver map starts.
        homeCity(signedIn("79000000021"), 0);
        // The destination is restored from the string preferences car_to_lat and car_to_lng.
        prefs().edit().putString("car_to_lat", "55.7644").putString("car_to_lng", "37.6050").commit();

        start(ru.fentador.car.MapActivity.class);

        // The geocoded house's point replaces the stored one: 55.7644, 37.6050 becomes 55.7646,
        // 37.6047.
        waitFor("the destination's house", () -> "55.7646".equals(prefs().getString("car_to_lat", null)));
        assertEquals("37.6047", prefs().getString("car_to_lng", null));
    }
}
