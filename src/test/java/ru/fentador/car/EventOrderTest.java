/*
 * Checks the driver map's event-order dialog against the Backend's event orders, which are keyed
 * by driver id. An empty form is refused with a toast. A filled form saves the city and the from
 * and to times and then closes. Reopening the dialog shows the saved times and a delete button,
 * and deleting removes the entry.
 */
package ru.fentador.car;

import android.view.View;

import org.junit.Test;

import ru.fentador.R;
import ru.fentador.stub.Cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The driver declares, sees and deletes the event-order time window. */
public class EventOrderTest extends DriverTest {

    @Test
    public void saveReopenFilledAndDelete() {
        MapActivity map = start(MapActivity.class);
        // The time fields are looked up before the dialog first opens and read again after it
        // reopens, so the dialog and its views are reused.
        View from = map.dialogEventOrder.findViewById(R.id.editText4), to = map.dialogEventOrder.findViewById(R.id.editText5);
        click(map.imageViewEventOrder);
        waitFor("the empty form", () -> map.dialogEventOrder.isShowing());
        // The delete button stays hidden while no window is saved.
        assertEquals(View.GONE, map.dialogEventOrder.findViewById(R.id.button22).getVisibility());
        click(map.dialogEventOrder.findViewById(R.id.buttonYes));
        // With empty times only the required-fields toast appears and nothing is saved.
        assertEquals(map.getString(R.string.dialog_car_event_order_required), toast());

        type(from, "08:00");
        type(to, "10:00");
        click(map.dialogEventOrder.findViewById(R.id.buttonYes));
        waitFor("the saved window", () -> !map.dialogEventOrder.isShowing());
        Cars.EventOrder window = backend.cars.eventOrders.get(driver.id);
        // The saved city is the map's current city, by name.
        assertEquals(map.getCity().getName(), window.city);
        assertEquals("08:00", window.from);
        assertEquals("10:00", window.to);

        click(map.imageViewEventOrder);
        waitFor("the filled form", () -> map.dialogEventOrder.isShowing());
        assertEquals("08:00", text(from));
        assertEquals("10:00", text(to));
        click(map.dialogEventOrder.findViewById(R.id.button22));
        waitFor("the deletion", () -> !map.dialogEventOrder.isShowing());
        // Deleting removes the driver's entry entirely.
        assertNull(backend.cars.eventOrders.get(driver.id));
    }
}
