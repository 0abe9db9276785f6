/*
 * Plays the other people in a passenger's story through the backend. order(...) creates an order
 * for any token's user and returns that user's current order from the backend. drive(...) posts
 * one driver step, and driven(...) chains those steps up to a target status. The fields are
 * rebuilt by @Before for every test, so no test sees another test's users.
 */
package ru.fentador.order;

import com.google.gson.JsonObject;

import org.junit.Before;

import ru.fentador.AppTest;
import ru.fentador.stub.Backend;
import ru.fentador.stub.Orders;

import static org.junit.Assert.assertEquals;

/**
 * Base of the passenger's tests: the app is signed in as a passenger of the first seed city; a driver
 * (complete car profile, enough balance) and other passengers of that city are played through the
 * replacement's HTTP API. The screens' own pollers are stopped after each test.
 */
public abstract class PassengerTest extends AppTest {

    protected Backend.User passenger, driver;
    protected String passengerToken, driverToken;

    @Before
    public void passengerAndDriver() {
        // The app is signed in with this user, whose home city is set to the seed city at index 0.
        passenger = signedIn("+79000000011");
        homeCity(passenger, 0);
        passengerToken = passenger.token;
        // The driver is created in the backend with the passenger's city and the profile fields
        // the screens display.
        driver = backend.user("+79000000012");
        driver.cityId = passenger.cityId;
        driver.userName = "Иван";
        driver.carModel = "Лада";
        driver.carNumber = "А123ВС";
        driver.balance = 500;
        driverToken = backend.signIn(driver);
    }

    /** A passenger (by token) orders a car in the home city, as the app's order form sends it. */
    protected Orders.Order order(String token, String from, String to) throws Exception {
        // Both cities are always the app passenger's city, whichever token orders. The other
        // fields are fixed form values.
        JsonObject answer = post("v1/order/create", "from_city_id", passenger.cityId, "to_city_id", passenger.cityId,
                "address_from", from, "address_to", to, "promo_code_id", "", "passengers", "1", "wishes", "",
                "days", "-2", "is_search_taxi", "1", "cost_client", "-1", "token", token);
        // The answer's JSON is the assertion message, so a refusal shows the server's body.
        assertEquals(answer.toString(), 200, answer.get("status").getAsInt());
        // The token is mapped back to its user, and that user's current client order is returned.
        return backend.orders.clientOrder(backend.tokens.get(token));
    }

    /** The app's passenger orders a car. */
    protected Orders.Order order() throws Exception {
        return order(passengerToken, "Тверская улица, 7", "улица Арбат, 10");
    }

    /** The driver's side of an order, played through /v1/orders_cars/* (take, arrived, start, complete...). */
    protected void drive(String step, Orders.Order order) throws Exception {
        // The step becomes part of the path, for example "payment/cash".
        JsonObject answer = post("v1/orders_cars/" + step, "hash", order.hash, "token", driverToken);
        assertEquals(answer.toString(), 200, answer.get("status").getAsInt());
    }

    /** The driver takes the order and plays it on to its status (1, 4, 5 or 7). */
    protected Orders.Order driven(Orders.Order order, int status) throws Exception {
        drive("take", order);
        String[] steps = {"arrived", "start", "complete"};
        int[] reached = {Orders.ARRIVED, Orders.DESTINATION, Orders.COMPLETE};
        // The loop stops at the first step whose status is above the target. For ARRIVED only
        // "arrived" runs after take; for COMPLETE all three run. This relies on ARRIVED <
        // DESTINATION < COMPLETE. A target below ARRIVED runs only take.
        for (int i = 0; i < steps.length && reached[i] <= status; i++)
            drive(steps[i], order);
        return order;
    }
}
