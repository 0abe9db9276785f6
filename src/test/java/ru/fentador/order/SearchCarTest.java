/*
 * Covers SearchTaxiActivity. Its poll shows the number of cars on line, which rises from 0 to 1
 * once the driver joins the queue. A take moves the screen on to MapOrderWorkActivity and leaves
 * the order's hash in the Config singleton. Cancelling goes through a confirmation dialog.
 * Destroying the screen stops its 2 s poll.
 */
package ru.fentador.order;

import org.junit.Test;

import ru.fentador.OrderInfoActivity;
import ru.fentador.R;
import ru.fentador.stub.Orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Wait while a car is found; cancel the search. */
public class SearchCarTest extends PassengerTest {

    /** The number of cars on line is shown while searching; a driver takes the order and the screen follows the car. */
    @Test
    public void carFound() throws Exception {
        Orders.Order order = order();
        SearchTaxiActivity search = start(SearchTaxiActivity.class);
        // No driver is on line until the driver registers below.
        waitFor("no car on line", () -> "0".equals(text(search.textViewCountCar)));
        // The driver joins the queue of the passenger's city with a position, so the on-line count
        // rises to 1.
        post("v1/orders_cars/registerQueueCars", "from_city_id", passenger.cityId, "to_city_id", "", "lat", "55.75",
                "lng", "37.61", "to_lat", "null", "to_lng", "null", "cost", "0", "passengers", "4", "is_auto_take", "0",
                "min_cost", "", "max_dis", "", "token", driverToken);
        waitFor("the driver on line", () -> "1".equals(text(search.textViewCountCar)));
        drive("take", order);
        waitStarted(MapOrderWorkActivity.class);
        // The Config singleton's search state must now hold this order's hash.
        assertEquals(order.hash, ru.fentador.lib.Config.getInstance().searchCar.getOrderHash());
    }

    /** Cancel, confirmed in its dialog: the order is cancelled and the order form opens. */
    @Test
    public void cancelSearch() throws Exception {
        Orders.Order order = order();
        SearchTaxiActivity search = start(SearchTaxiActivity.class);
        click(search.findViewById(R.id.buttonCancel));
        // The confirmation dialog appears at once on the click.
        assertTrue(search.dialogCancel.isShowing());
        click(search.dialogCancel.findViewById(R.id.buttonYes));
        waitStarted(OrderInfoActivity.class);
        // Confirming the dialog cancels the order in the backend.
        assertEquals(Orders.CANCEL, order.carStatus);
    }

    /** Left by back while searching: the screen polls no more, so a car found later opens nothing from it. */
    @Test
    public void leftSearchStopsPolling() throws Exception {
        Orders.Order order = order();
        SearchTaxiActivity search = start(SearchTaxiActivity.class);
        waitFor("no car on line", () -> "0".equals(text(search.textViewCountCar)));
        destroy(search);
        drive("take", order);
        // The clock is read after the take, so 4.5 s covers two 2 s polls plus slack.
        long left = System.currentTimeMillis();
        waitFor("two 2 s polls", () -> System.currentTimeMillis() > left + 4500);
        assertNull(nextStarted());
    }
}
