/*
 * Walks a driver through an order that held has already put into a given status. held also stores
 * the order's id, so the pickup screen loads that order. After each tap the test checks carStatus
 * on the Backend's order, not the screen. Other tests cover cancelling, a dialog opened before the
 * order loads, a join offer that lapses, stopping the poll on back, and arrived answers that are
 * not "ok". Each of those tests waits for orderCar before acting, because it is filled only from
 * the server's answer.
 */
package ru.fentador.car;

import org.junit.Test;

import java.util.HashMap;
import java.util.Locale;

import ru.fentador.R;
import ru.fentador.stub.Orders;
import ru.yandex.yandexmapkit.MapView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The driver carries out a taken order, or cancels it. */
public class CarryOutOrderTest extends DriverTest {

    /** Pickup screen: arrived; waiting screen (with its clock): start; destination screen: complete. */
    @Test
    public void arrivedStartComplete() throws Exception {
        Orders.Order order = held(Orders.TAKE);
        MapOrderFromActivity from = start(MapOrderFromActivity.class);
        waitFor("the order", () -> from.orderCar != null);
        assertEquals("Тверская, 1", text(from.textViewAddress));
        click(from.findViewById(R.id.textViewArrived));

        MapOrderWaitingActivity waiting = next(MapOrderWaitingActivity.class);
        // held set TAKE, so ARRIVED can only come from the arrived tap.
        assertEquals(Orders.ARRIVED, order.carStatus);
        // chronometerStart turns true once the waiting screen's clock runs, and start is tapped
        // only after that.
        waitFor("the waiting clock", () -> waiting.chronometerStart);
        click(waiting.findViewById(R.id.textViewStart));

        MapOrderToActivity to = next(MapOrderToActivity.class);
        assertEquals(Orders.DESTINATION, order.carStatus);
        waitFor("the order", () -> to.orderCar != null);
        assertEquals("Арбат, 10", text(to.textViewAddress));
        click(to.findViewById(R.id.textViewComplete));
        waitStarted(CompleteActivity.class);
        assertEquals(Orders.COMPLETE, order.carStatus);
    }

    /** On the Yandex map with no stored position the pickup screen still opens with the order and its markers. */
    @Test
    public void pickupOnYandexMapWithoutStoredPosition() throws Exception {
        // The locale is set before the screen is created, so its creation sees Russian.
        Locale.setDefault(new Locale("ru", "RU"));
        held(Orders.TAKE);
        MapOrderFromActivity from = start(MapOrderFromActivity.class);
        waitFor("the order", () -> from.orderCar != null);
        assertEquals("Тверская, 1", text(from.textViewAddress));
        MapView map = from.findViewById(R.id.map);
        // The first overlay must hold at least two items, the markers for the order.
        assertTrue(map.getMapController().getOverlayManager().getOverlays().get(0).getOverlayItems().size() >= 2);
    }

    /** Cancelling from the order dialog puts the order back to searching and the driver back on the map. */
    @Test
    public void cancelReturnsToTheMap() throws Exception {
        Orders.Order order = held(Orders.TAKE);
        MapOrderFromActivity from = start(MapOrderFromActivity.class);
        waitFor("the order", () -> from.orderCar != null);
        click(from.findViewById(R.id.textViewInfo));
        // The dialog is checked right after the click, so it opens without waiting for the server.
        assertTrue(from.dialog.isShowing());
        click(from.dialog.findViewById(R.id.buttonDialogCancel));
        waitStarted(MapActivity.class);
        // Cancelling returns the order to ACTIVE with no car and the driver in its declined set,
        // and removes orderId from preferences so no later screen resumes it.
        assertEquals(Orders.ACTIVE, order.carStatus);
        assertNull(order.car);
        assertTrue(order.declined.contains(driver.id));
        assertNull(prefs().getString("orderId", null));
    }

    /** Before the server has answered with the order, the order dialog's reviews and cancel do nothing. */
    @Test
    public void orderDialogBeforeTheOrderLoads() throws Exception {
        held(Orders.TAKE);
        // Stopping the Backend means the order never loads, so orderCar stays null through all the
        // clicks below.
        backend.stop();
        MapOrderFromActivity from = start(MapOrderFromActivity.class);
        click(from.findViewById(R.id.textViewInfo));
        click(from.dialog.findViewById(R.id.textViewReviews));
        click(from.dialog.findViewById(R.id.buttonDialogCancel));
        assertNull(from.orderCar);
        // Cancel does not close the dialog while no order is loaded.
        assertTrue(from.dialog.isShowing());
    }

    /** A join offer whose passenger cancels while its dialog is open: route, reviews and take do nothing, cancel closes it. */
    @Test
    public void lapsedJoinOffer() throws Exception {
        held(Orders.TAKE);
        // The passenger fields are replaced, so order() below creates the second order as this
        // passenger; that order becomes the join offer in dialogJoin.
        passenger = backend.user("+79000000003");
        passenger.cityId = driver.cityId;
        passengerToken = backend.signIn(passenger);
        order("Тверская, 7");
        MapOrderFromActivity from = start(MapOrderFromActivity.class);
        waitFor("the offer", () -> from.dialogJoin.isShowing());
        assertEquals(200, post("v1/order/cancel", "token", passengerToken).get("status").getAsInt());
        // update asks for the order now, instead of waiting for the scheduled poll to see the
        // cancellation.
        from.update();
        waitFor("the lapse", () -> from.orderCar != null && from.orderCar.getJoin() == null);
        click(from.dialogJoin.findViewById(R.id.imageViewDialogOrderMap));
        click(from.dialogJoin.findViewById(R.id.textViewReviews));
        click(from.dialogJoin.findViewById(R.id.buttonDialogTake));
        click(from.dialogJoin.findViewById(R.id.buttonDialogCancel));
        // Of the four buttons, only cancel has an effect: it closes the dialog.
        assertFalse(from.dialogJoin.isShowing());
    }

    /** Leaving the pickup screen by back stops its poll of the order. */
    @Test
    public void leavingStopsThePoll() throws Exception {
        held(Orders.TAKE);
        MapOrderFromActivity screen = start(MapOrderFromActivity.class);
        waitFor("the order", () -> screen.orderCar != null);
        screen.onBackPressed();
        destroy(screen);
        // poll is given AbstractMapOrderActivity because getDeclaredField looks only at the class
        // it is called on, which here declares the executor.
        assertTrue(poll(AbstractMapOrderActivity.class, screen).isShutdown());
    }

    /** An order the passenger cancelled meanwhile: arrived is answered "not ok" and the driver goes to the map. */
    @Test
    public void orderCancelledByThePassengerSendsTheDriverToTheMap() throws Exception {
        held(Orders.TAKE);
        MapOrderFromActivity from = start(MapOrderFromActivity.class);
        waitFor("the order", () -> from.orderCar != null);
        // The cancel goes through the passenger's API only, so the screen still shows the order.
        assertEquals(200, post("v1/order/cancel", "token", passengerToken).get("status").getAsInt());
        from.cancelTimeOut(); // only the answer to arrived may move the screen now
        click(from.findViewById(R.id.textViewArrived));
        waitStarted(MapActivity.class);
    }

    /** An answer to arrived without a result is not "ok" either: the driver goes to the map. */
    @Test
    public void answerWithoutResultSendsTheDriverToTheMap() throws Exception {
        held(Orders.TAKE);
        // The arrived route answers with an empty map, so the reply has no result field at all.
        backend.on("/v1/orders_cars/arrived", call -> new HashMap<String, Object>());
        MapOrderFromActivity from = start(MapOrderFromActivity.class);
        waitFor("the order", () -> from.orderCar != null);
        from.cancelTimeOut();
        click(from.findViewById(R.id.textViewArrived));
        waitStarted(MapActivity.class);
    }
}
