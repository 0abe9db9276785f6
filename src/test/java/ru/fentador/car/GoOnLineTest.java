/*
 * Drives the driver map's going on line through the Backend's queue, which is keyed by driver id.
 * Most tests first use map(), which waits for the car info, and destination(). destination fills
 * the Poputka screen by delivering each sub-screen's result by hand, then hands Poputka's result
 * back to the map. The tests check the queue entry the map registers: start and end points, city,
 * seats, price, minimum cost and distance. They also check how the destination and a typed start
 * point survive a restart or a resume, and how a low balance is handled. Preferences carry the
 * destination and seats between map instances.
 */
package ru.fentador.car;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import com.google.gson.Gson;

import org.junit.Test;

import ru.fentador.BlillingTopActivity;
import ru.fentador.CityActivity;
import ru.fentador.R;
import ru.fentador.SearchAddressActivity;
import ru.fentador.SelectPassengerFreeActivity;
import ru.fentador.api.json.City.City;
import ru.fentador.api.json.SearchAddress.AddressItem;
import ru.fentador.stub.Cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver goes on line from the driver map. */
public class GoOnLineTest extends DriverTest {

    /**
     * The driver sets a destination (city, address, seats, price) on the Poputka screen, joins the
     * queue with a minimum price and distance, and leaves it; joining again, orders are offered
     * again. The start point (the city centre, no fix) reaches the server as latitude and
     * longitude, not swapped; the destination keeps its geocoded point and stays shown.
     */
    @Test
    public void destinationThenJoinAndLeaveTheQueue() throws Exception {
        MapActivity map = map();
        destination(map);
        // The seats are stored as an int, with -1 meaning missing; concatenating with "" lets the
        // check compare strings.
        assertEquals("3", prefs().getInt("car_to_passengers", -1) + "");

        // While the driver is off line this view opens the registration dialog; once registered it
        // reads registration_car_delete and leaves the queue instead.
        click(map.textViewRegisterCarDelete);
        assertTrue(map.dialogRegisterInfo.isShowing());
        type(map.editTextRegisterMinCost, "200");
        type(map.editTextRegisterMaxDist, "5");
        click(map.dialogRegisterInfo.findViewById(R.id.button16));
        waitFor("the registration", () -> backend.cars.queue.containsKey(driver.id));
        Cars.Queue place = backend.cars.queue.get(driver.id);
        City home = map.getCity();
        // With no fix the start is the home city's centre; latitude and longitude are checked
        // separately, so swapped values would fail.
        assertEquals(home.getLat(), place.lat);
        assertEquals(home.getLng(), place.lng);
        // The same point that destination() asserts on map.to_lat, so the destination sent is the
        // one the map holds.
        assertEquals(56.1425, place.toLat, 1e-6);
        assertEquals(47.2452, place.toLng, 1e-6);
        assertEquals("2", place.toCityId);
        assertEquals(3, place.passengers);
        // The cost comes from Poputka, the minimum cost and distance from the dialog; all three
        // are sent as strings.
        assertEquals("300", place.cost);
        assertEquals("200", place.minCost);
        assertEquals("5", place.maxDis);
        // autoTake is never turned on in this flow.
        assertFalse(place.autoTake);
        assertEquals(map.getString(R.string.registration_car_delete), text(map.textViewRegisterCarDelete));
        // Once a destination is set the link is hidden and the address text is shown instead.
        assertEquals(View.GONE, map.textViewAddressToLink.getVisibility());
        assertEquals(View.VISIBLE, map.textViewAddressTo.getVisibility());

        click(map.textViewRegisterCarDelete);
        // the server drops the driver before it answers: the app shows it once the answer is in
        waitFor("leaving the queue", () -> !backend.cars.queue.containsKey(driver.id)
                && map.getString(R.string.register_car).equals(text(map.textViewRegisterCarDelete)));

        click(map.textViewRegisterCarDelete);
        click(map.dialogRegisterInfo.findViewById(R.id.button16));
        waitFor("the registration", () -> backend.cars.queue.containsKey(driver.id));
        // The passenger's order goes to city "2", the destination's city, so the queued driver is
        // offered it.
        assertEquals(200, post("v1/order/create", "from_city_id", driver.cityId, "to_city_id", "2",
                "address_from", "Тверская, 1", "address_to", "улица Ленинградская, 10", "promo_code_id", "", "passengers", "1",
                "wishes", "", "days", "", "is_search_taxi", "1", "cost_client", "-1", "token", passengerToken).get("status").getAsInt());
        waitFor("the offer", () -> map.dialog.isShowing());
    }

    /**
     * Tapping the set destination reopens Poputka with its address, price and seats; the seats are
     * kept across a restart of the map and sent when joining the queue.
     */
    @Test
    public void destinationReopensFilledAndItsSeatsSurviveARestart() {
        MapActivity map = map();
        destination(map);
        // Tapping the shown destination reopens Poputka, filled from what was saved.
        click(map.textViewAddressTo);
        PoputkaActivity poputka = next(PoputkaActivity.class);
        assertEquals("улица Ленинградская, 10", text(poputka.findViewById(R.id.textViewAddressTo)));
        assertEquals("300", text(poputka.findViewById(R.id.editTextCost)));
        assertEquals("3 свободных места", text(poputka.findViewById(R.id.textViewCount)));

        // map() starts a new MapActivity, which has to restore the seats and destination from
        // preferences.
        MapActivity again = map();
        assertEquals(3, again.passengers);
        // The restored text is filled in later than the seats field, so it is waited for.
        waitFor("the restored destination", () -> text(again.textViewAddressTo).contains("Свободных мест: 3"));
        assertEquals("Свободных мест: 3, 300 руб.", text(again.textViewAddressTo));
        assertEquals(56.1425, again.to_lat, 1e-6);
        click(again.textViewRegisterCarDelete);
        click(again.dialogRegisterInfo.findViewById(R.id.button16));
        waitFor("the registration", () -> backend.cars.queue.containsKey(driver.id));
        assertEquals(3, backend.cars.queue.get(driver.id).passengers);
    }

    /**
     * A typed start point stays (text, marker, registration) when the map resumes with a fix, until
     * the driver asks for the own position again.
     */
    @Test
    public void pickedStartPointStaysUntilOwnPositionIsAsked() {
        // The location is simulated before the map starts, so the first lookup resolves to the
        // fix's house.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(55.7567, 37.6143));
        MapActivity map = map();
        waitFor("the fix's house", () -> "Тверская улица, 1".equals(text(map.textViewAddress)));

        click(map.findViewById(R.id.buttonAddress));
        // The search screen's result is delivered by hand, as if that house had been chosen.
        shadowOf(map).receiveResult(waitStarted(SearchAddressActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("address", address("Тверская улица", "12")));
        waitFor("the picked house", () -> "Тверская улица, 12".equals(text(map.textViewAddress)));
        // Resuming with a fix available must not replace the picked start point.
        pauseAndResume(map);
        long settled = System.currentTimeMillis() + 1500;
        // Polls the clock inside waitFor, so the looper keeps running for 1.5 s while the location
        // lookup can act.
        waitFor("the location lookup", () -> System.currentTimeMillis() > settled);
        assertEquals("Тверская улица, 12", text(map.textViewAddress));
        click(map.textViewRegisterCarDelete);
        click(map.dialogRegisterInfo.findViewById(R.id.button16));
        waitFor("the registration", () -> backend.cars.queue.containsKey(driver.id));
        // The registration carries the picked house's latitude, not the fix's 55.7567.
        assertEquals(55.7614, backend.cars.queue.get(driver.id).lat, 1e-6);

        // Asking for the own position resets both the address and map.lat to the fix.
        click(map.findViewById(R.id.relativeLayoutMyLocation));
        waitFor("the own house", () -> "Тверская улица, 1".equals(text(map.textViewAddress)));
        assertEquals(55.7567, map.lat, 1e-6);
    }

    /** Below the minimum balance the map offers a top-up, and the server refuses going on line. */
    @Test
    public void lowBalanceOffersTopUpAndIsRefused() {
        // One below the minimum is enough to trigger both the dialog and the refusal.
        driver.balance = Cars.CAR_MIN_COST - 1;
        MapActivity map = map();
        assertTrue(map.dialogBalance.isShowing());
        // The dialog text must contain the minimum, here 100.
        assertTrue(text(map.textViewBalanceMin).contains("100"));
        // Yes opens the top-up screen, but the test keeps using the map to try registering anyway.
        click(map.dialogBalance.findViewById(R.id.buttonYes));
        waitStarted(BlillingTopActivity.class);

        click(map.textViewRegisterCarDelete);
        click(map.dialogRegisterInfo.findViewById(R.id.button16));
        // The refusal comes only as a toast starting with the server's text, and no queue entry is
        // made.
        waitFor("the refusal", () -> toast() != null && toast().startsWith("Недостаточно средств"));
        assertNull(backend.cars.queue.get(driver.id));
    }

    /** The driver map once it has the car info. */
    private MapActivity map() {
        MapActivity map = start(MapActivity.class);
        // map() returns only after the register button is visible, so callers can tap it at once.
        waitFor("the car info", () -> map.textViewRegisterCarDelete.getVisibility() == View.VISIBLE);
        return map;
    }

    private static AddressItem address(String street, String house) {
        // Only the street and house are set; no coordinates are given, as the address search
        // returns them for a city with a code.
        AddressItem address = new AddressItem();
        address.setStreet(street);
        address.setHouse(house);
        return address;
    }

    /** Sets a destination in the second seed city through the Poputka screen. */
    private void destination(MapActivity map) {
        click(map.textViewAddressToLink);
        // The request intent is kept so that Poputka's result can be handed back to the map at the
        // end.
        Intent request = waitStarted(PoputkaActivity.class);
        PoputkaActivity poputka = start(PoputkaActivity.class, request);

        click(poputka.findViewById(R.id.relativeLayout62));
        // The second seed city is deserialised from the Backend's seed data.
        City city = new Gson().fromJson(backend.seed("cities").get(1), City.class);
        shadowOf(poputka).receiveResult(waitStarted(CityActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("city", city));
        // the map and the address search open in the chosen city
        click(poputka.findViewById(R.id.relativeLayout64));
        // Fully qualified because ru.fentador.car has its own MapActivity; this one is the general
        // map screen Poputka opens.
        Intent onMap = waitStarted(ru.fentador.MapActivity.class);
        assertEquals(city.getName(), ((City) onMap.getSerializableExtra("city")).getName());
        assertEquals(city.getLat(), onMap.getDoubleExtra("lat", 0), 0);
        click(poputka.findViewById(R.id.relativeLayout65));
        Intent search = waitStarted(SearchAddressActivity.class);
        assertEquals(city.getName(), ((City) search.getSerializableExtra("city")).getName());
        // as the address search of a city with a code gives it: no coordinates
        shadowOf(poputka).receiveResult(search, Activity.RESULT_OK,
                new Intent().putExtra("address", address("улица Ленинградская", "10")));
        click(poputka.findViewById(R.id.relativeLayoutSelectPassengers));
        // The seat picker's result carries both the count and the label that Poputka shows.
        shadowOf(poputka).receiveResult(waitStarted(SelectPassengerFreeActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("amount", 3).putExtra("name", "3 свободных места"));
        type(poputka.findViewById(R.id.editTextCost), "300");
        click(poputka.findViewById(R.id.buttonNext));
        // Poputka finishing shows that Next accepted the filled form.
        assertTrue(poputka.isFinishing());

        // Robolectric does not pass results between activities on its own, so Poputka's result
        // intent is delivered to the map by hand.
        shadowOf(map).receiveResult(request, Activity.RESULT_OK, shadowOf(poputka).getResultIntent());
        // car_to_lat is written when the map handles the result, so its appearance marks the
        // destination as applied.
        waitFor("the destination", () -> prefs().getString("car_to_lat", null) != null);
        assertTrue(text(map.textViewAddressTo).contains("улица Ленинградская, 10"));
        assertEquals(56.1425, map.to_lat, 1e-6);
    }
}
