/*
 * Each test plays an order to COMPLETE with driven(...) and opens the passenger's
 * CompleteActivity. Saving the route and paying from the account both go through the backend and
 * are checked there: the stored route, the order status and the two balances. The last two tests
 * cover the screen's 10 s poll. A stale poll after payment still leads to PayActivity, and a
 * destroyed screen starts nothing.
 */
package ru.fentador.order;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

import ru.fentador.R;
import ru.fentador.stub.Orders;
import ru.fentador.stub.Routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Close a finished trip as the passenger: save it as a regular route, pay from the account. */
public class CloseTripTest extends PassengerTest {

    @Test
    public void saveRouteAndPayFromAccount() throws Exception {
        // This plays take, arrived, start and complete on the driver's side.
        Orders.Order order = driven(order(), Orders.COMPLETE);
        passenger.balance = 1000;
        int cost = Integer.parseInt(backend.orders.cost(order));
        CompleteActivity complete = start(CompleteActivity.class);
        // The cost is compared as text with the screen's price label.
        waitFor("the price", () -> String.valueOf(cost).equals(text(complete.textViewPriceLeft)));

        click(complete.textViewSave);
        // The save control hides itself, becoming INVISIBLE, once the backend confirms the save.
        waitFor("the saved route", () -> complete.textViewSave.getVisibility() == View.INVISIBLE);
        // The first route in the backend is taken, on the expectation that this test saved the
        // only one.
        Routes.Route route = backend.routes.routes.values().iterator().next();
        assertEquals("улица Арбат, 10", route.addressTo);
        assertEquals(passenger, route.owner);

        click(complete.buttonPaymentAccount);
        Intent pay = waitStarted(PayActivity.class);
        assertEquals(order.id, pay.getStringExtra("order_id"));
        assertEquals(Orders.PAY, order.carStatus);
        // Worked example: if the cost were 300, the passenger goes from 1000 to 700 and the driver
        // from 500 to 800. The 500 comes from the driver's setup in PassengerTest.
        assertEquals(1000 - cost, passenger.balance, 0);
        assertEquals(500 + cost, driver.balance, 0);
    }

    /** The account must cover the price: the payment is refused and the trip stays unpaid. */
    @Test
    public void paymentNotCoveredIsRefused() throws Exception {
        // No balance is set here, so the passenger's account is left below the price.
        Orders.Order order = driven(order(), Orders.COMPLETE);
        CompleteActivity complete = start(CompleteActivity.class);
        waitFor("the order", () -> complete.searchCar != null);
        click(complete.buttonPaymentAccount);
        waitFor("the refusal", () -> "Недостаточно средств на счёте".equals(toast()));
        // A refused payment must start no next screen at all.
        assertNull(nextStarted());
        assertEquals(Orders.COMPLETE, order.carStatus);
    }

    /** A poll that finds the trip paid after the payment stopped the polling opens the rating too. */
    @Test
    public void pollAfterPaymentFindsNoOrder() throws Exception {
        Orders.Order order = driven(order(), Orders.COMPLETE);
        passenger.balance = 1000;
        CompleteActivity complete = start(CompleteActivity.class);
        waitFor("the order", () -> complete.searchCar != null);
        click(complete.buttonPaymentAccount);
        assertEquals(order.id, waitStarted(PayActivity.class).getStringExtra("order_id"));
        // Calling update() directly plays the late poll; it must also lead to PayActivity, so a
        // second start is expected.
        complete.update(); // the screen's 10 s poll, posted before the payment stopped it
        waitStarted(PayActivity.class);
    }

    /** Left by back: the screen polls no more, so the trip paid in cash opens nothing from it. */
    @Test
    public void leftScreenStopsPolling() throws Exception {
        Orders.Order order = driven(order(), Orders.COMPLETE);
        // The clock is read before opening the screen, so the 11 s wait below covers the first 10
        // s poll plus a second of slack.
        long opened = System.currentTimeMillis();
        CompleteActivity complete = start(CompleteActivity.class);
        waitFor("the order", () -> complete.searchCar != null);
        destroy(complete);
        // The cash payment happens after the destroy. A poll still running would open PayActivity,
        // which the final check forbids.
        drive("payment/cash", order);
        waitFor("the first 10 s poll", () -> System.currentTimeMillis() > opened + 11000);
        assertNull(nextStarted());
    }
}
