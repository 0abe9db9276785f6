/*
 * Each test starts from an order held by the driver at COMPLETE and opens CompleteActivity. It
 * then waits until the screen's first load fills orderCar before acting. Cash, the account code,
 * and the passenger paying on their own side all end at PayActivity, and the test then checks the
 * backend's order status and balances. passengerCode takes the one-time code from the backend's
 * queued events, so the code path is exercised without a real delivery to the passenger.
 */
package ru.fentador.car;

import android.content.Intent;

import org.junit.Test;

import ru.fentador.R;
import ru.fentador.stub.Accounts;
import ru.fentador.stub.Backend;
import ru.fentador.stub.Orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The driver takes payment for a completed trip. */
public class TakePaymentTest extends DriverTest {

    /** The driver edits the price, then takes cash; the order is paid and the app goes on to the review. */
    @Test
    public void editThePriceThenCash() throws Exception {
        Orders.Order order = held(Orders.COMPLETE);
        CompleteActivity complete = start(CompleteActivity.class);
        // A click before this load would act on an order the screen has not yet fetched.
        waitFor("the order", () -> complete.orderCar != null);
        click(complete.findViewById(R.id.textViewEditCost));
        assertTrue(complete.dialog.isShowing());
        type(complete.dialog.findViewById(R.id.editText), "350");
        click(complete.dialog.findViewById(R.id.buttonDialogEdit));
        // The label is refreshed from the server's answer, so waiting on "350" confirms the whole
        // edit round trip.
        waitFor("the new price", () -> "350".equals(text(complete.textViewPriceLeft)));

        click(complete.findViewById(R.id.buttonPaymentCash));
        Intent pay = waitStarted(PayActivity.class);
        // PayActivity receives the order through its hash extra on this path.
        assertEquals(order.hash, pay.getStringExtra("order_hash"));
        assertEquals(Orders.PAY, order.carStatus);
        // Once paid, the app keeps no current order id.
        assertNull(prefs().getString("orderId", null));
        // The driver's count of successful orders must rise by exactly one.
        assertEquals(1, driver.countOrdersSuccess);
    }

    /**
     * Account payment: the server sends the passenger a one-time code; a wrong code is refused, the
     * passenger's code moves the price from the passenger's balance to the driver's.
     */
    @Test
    public void accountCodeFromThePassenger() throws Exception {
        Orders.Order order = held(Orders.COMPLETE);
        passenger.balance = 1000;
        // The backend returns the cost as a string; if it is not an integer, parseInt throws and
        // the test fails here.
        int cost = Integer.parseInt(backend.orders.cost(order));
        CompleteActivity complete = start(CompleteActivity.class);
        waitFor("the order", () -> complete.orderCar != null);
        click(complete.findViewById(R.id.buttonPaymentAccount));
        PaymentAccountCodeActivity code = next(PaymentAccountCodeActivity.class);
        waitFor("the order", () -> code.orderCar != null);

        type(code.findViewById(R.id.editTextCode), "wrong");
        click(code.findViewById(R.id.buttonOk));
        // A wrong code is refused with a toast and leaves the order unpaid.
        waitFor("the refusal", () -> "Неверный код".equals(toast()));
        assertEquals(Orders.COMPLETE, order.carStatus);

        type(code.findViewById(R.id.editTextCode), passengerCode(order));
        click(code.findViewById(R.id.buttonOk));
        waitStarted(PayActivity.class);
        assertEquals(Orders.PAY, order.carStatus);
        // Worked example: if the cost were 300, the passenger goes from 1000 to 700 and the driver
        // from 500 to 800. The 500 is the driver's balance before the payment.
        assertEquals(1000 - cost, passenger.balance, 0);
        assertEquals(500 + cost, driver.balance, 0);
    }

    /** The passenger pays from the account meanwhile: the next poll finds the order gone and hands it to the review. */
    @Test
    public void paidByThePassengerMeanwhile() throws Exception {
        Orders.Order order = held(Orders.COMPLETE);
        passenger.balance = 1000;
        CompleteActivity complete = start(CompleteActivity.class);
        waitFor("the order", () -> complete.orderCar != null);
        // The passenger pays through the API, not through this screen, so the screen can only
        // learn of it from its poll.
        assertEquals(200, post("v1/order/payment/account", "token", passengerToken).get("status").getAsInt());
        Intent pay = waitStarted(PayActivity.class);
        assertEquals(order.hash, pay.getStringExtra("order_hash"));
        // On this path both the hash and the id extras are set.
        assertEquals(order.id, pay.getStringExtra("order_id"));
    }

    /** Leaving the screen by back stops its poll of the order. */
    @Test
    public void leavingStopsThePoll() throws Exception {
        held(Orders.COMPLETE);
        CompleteActivity screen = start(CompleteActivity.class);
        waitFor("the order", () -> screen.orderCar != null);
        screen.onBackPressed();
        // Destroying the screen after back must leave the screen's poll executor shut down.
        destroy(screen);
        assertTrue(poll(CompleteActivity.class, screen).isShutdown());
    }

    /** The code the server queued for the passenger as an INFO event about this order. */
    private String passengerCode(Orders.Order order) {
        // Events are scanned in order and the first INFO event for this passenger and order wins.
        // User and action are compared with ==, by identity.
        for (Backend.Event event : backend.events)
            if (event.user == passenger && event.action == Accounts.ACTION_INFO && order.id.equals(event.objId))
                return event.text.replaceAll("\\D", "");
        // If no event matches, the test fails here instead of typing an empty code.
        throw new AssertionError("no code event");
    }
}
