/*
 * Checks that the home city is detected from the device position and can then be picked by hand. A
 * last known GPS position is set before MainActivity starts, so the stored "city" preference names
 * Чебоксары. The city screen, opened with action "main", then lists five cities with that one
 * first. A tap on the third row returns to MainActivity, moves the user's city id on the backend
 * to "4" and stores Белгород.
 */
package ru.fentador;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ListView;

import org.junit.Test;

import ru.fentador.stub.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home city: detected from the location, and picked from the list. */
public class HomeCityTest extends AppTest {

    @Test
    public void homeCityDetectedAndPicked() {
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(56.13, 47.25));
        Backend.User user = signedIn("79000000003");
        start(MainActivity.class);
        waitStarted(StartActivity.class);
        // The preference holds more than the name, so this is a substring match; the stored value
        // is the failure message.
        assertTrue(prefs().getString("city", ""), prefs().getString("city", "").contains("Чебоксары"));

        CityActivity cities = start(CityActivity.class, new Intent(context(), CityActivity.class).putExtra("action", "main"));
        ListView list = cities.findViewById(R.id.listView);
        waitFor("the city list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals("Чебоксары", ((ru.fentador.api.json.City.City) list.getAdapter().getItem(0)).getName());
        // Position 2 is the third row; the wait on user.cityId shows the pick reached the server
        // before the preference is checked.
        shadowOf(list).performItemClick(2);
        waitStarted(MainActivity.class);
        waitFor("the city on the server", () -> "4".equals(user.cityId));
        assertTrue(prefs().getString("city", "").contains("Белгород"));
    }
}
