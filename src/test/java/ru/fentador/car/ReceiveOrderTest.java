/*
 * Checks how the driver's map screen handles offers coming from the backend. The base class's
 * order(...) places orders, online() puts the driver in the city queue, and the test waits for the
 * map's poll to show each offer in its dialog. A decline is checked in two places: the backend's
 * record, and the app's stored decline set, which stored() reads back from the preferences file.
 * With auto-take the server assigns the order while online(true) runs, so the map only has to
 * notice the assignment and move on.
 */
package ru.fentador.car;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;

import ru.fentador.R;
import ru.fentador.stub.Orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A driver on line receives orders, declines one and takes another. */
public class ReceiveOrderTest extends DriverTest {

    /**
     * Two passengers order; the driver's map offers the older order, the driver declines it, the
     * next poll offers the other one, the driver takes it and the app goes on to the pickup screen.
     */
    @Test
    public void declineOneOrderTakeTheNext() throws Exception {
        // This order is placed as the passenger the base class set up, before the passenger field
        // is replaced below.
        Orders.Order first = order("Тверская, 1");
        // From here on, passenger and passengerToken mean a second user, so the two orders come
        // from different people. This user gets the driver's city so both orders are offered to
        // the same driver.
        passenger = backend.user("+79000000003");
        passenger.cityId = driver.cityId;
        passengerToken = backend.signIn(passenger);
        Orders.Order second = order("Тверская, 7");
        // Auto-take is off, so each offer waits in the dialog for the driver's choice.
        online(false);
        // An earlier id is seeded so the test can show that the declined id is added next to it
        // rather than replacing the set.
        prefs().edit().putStringSet("cancel_orders", Set.of("earlier")).commit();

        MapActivity map = start(MapActivity.class);
        // The older order comes first, which the address check below confirms.
        waitFor("the first offer", () -> map.dialog.isShowing());
        assertEquals("Тверская, 1", text(map.textViewDialogFrom));
        // The dialog's price must equal the backend's own cost for that order, compared as
        // strings.
        assertEquals(backend.orders.cost(first), text(map.textViewDialogPriceLeft));
        click(map.dialog.findViewById(R.id.buttonDialogCancel));
        waitFor("the decline", () -> first.declined.contains(driver.id));
        // the declined id is written out with the earlier ones, as a restart reads them back
        waitFor("the declined id on disk", () -> stored().contains(">" + first.id + "<"));

        // The address is matched too, because the dialog may still show the first order until the
        // next poll replaces it.
        waitFor("the second offer", () -> map.dialog.isShowing() && "Тверская, 7".equals(text(map.textViewDialogFrom)));
        click(map.dialog.findViewById(R.id.buttonDialogTake));
        waitStarted(MapOrderFromActivity.class);
        // The check is by identity: the backend's order must hold this very driver object.
        assertSame(driver, second.car);
        assertEquals(Orders.TAKE, second.carStatus);
        assertEquals(second.id, prefs().getString("orderId", null));
        // A decline only concerns this driver, so the first order stays active.
        assertEquals(Orders.ACTIVE, first.carStatus);
        assertTrue(prefs().getStringSet("cancel_orders", null).contains(first.id));
    }

    /** With auto-take the server takes a fitting order for the driver, who goes straight to the pickup. */
    @Test
    public void autoTakeGoesStraightToThePickup() throws Exception {
        Orders.Order order = order("Тверская, 1");
        online(true);
        start(MapActivity.class);
        waitStarted(MapOrderFromActivity.class);
        assertSame(driver, order.car);
    }

    /** The app's preferences as written to disk. */
    private String stored() {
        // Stored values sit between XML tags, which is why the wait above looks for ">id<". A
        // missing file or a failed read returns "", so that wait just keeps polling.
        try {
            return new String(Files.readAllBytes(new File(context().getDataDir(), "shared_prefs/setting.xml").toPath()), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** The driver joins the queue through the replacement's API (GoOnLineTest does it through the map). */
    private void online(boolean autoTake) throws Exception {
        // Status 200 is asserted here so a refused registration fails at once rather than as a
        // timeout later. autoTake is sent as "1" or "0".
        assertEquals(200, post("v1/orders_cars/registerQueueCars", "from_city_id", driver.cityId, "to_city_id", "",
                "lat", "null", "lng", "null", "to_lat", "null", "to_lng", "null", "cost", "0", "passengers", "0",
                "is_auto_take", autoTake ? "1" : "0", "min_cost", "", "max_dis", "",
                "token", driver.token).get("status").getAsInt());
    }
}
