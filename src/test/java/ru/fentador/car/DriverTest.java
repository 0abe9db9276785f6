/*
 * Base class for the driver tests. Before each test it signs in a driver in the first seed city
 * with a name, a car and a balance of 500, and signs in a passenger of the same city through the
 * Backend. order and held build orders the way the app's form would. held also writes orderId, so
 * a driver screen started afterwards picks that order up. poll reaches a screen's private executor
 * by reflection, so tests can check that it was shut down.
 */
package ru.fentador.car;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

import ru.fentador.AppTest;
import ru.fentador.stub.Backend;
import ru.fentador.stub.Orders;

import static org.junit.Assert.assertEquals;

/**
 * Base of the driver's tests: the app is signed in as a driver with a complete car profile and
 * enough balance in the first seed city; a passenger of the same city is played through the
 * replacement's HTTP API. The screens' own pollers are stopped after each test.
 */
public abstract class DriverTest extends AppTest {

    /**
     * Both are replaced before each test; a test may swap in another passenger together with
     * passengerToken, and order() then posts as that passenger.
     */
    protected Backend.User driver, passenger;
    protected String passengerToken;

    @Before
    public void driverAndPassenger() {
        driver = signedIn("+79000000001");
        homeCity(driver, 0);
        driver.userName = "Иван";
        driver.carModel = "Лада";
        driver.carNumber = "А123ВС";
        // A balance of 500 is enough to go on line; GoOnLineTest sets it below Cars.CAR_MIN_COST
        // to test the refusal.
        driver.balance = 500;
        passenger = backend.user("+79000000002");
        passenger.cityId = driver.cityId;
        passengerToken = backend.signIn(passenger);
    }

    /** The passenger orders a car across town, as the app's order form sends it. */
    protected Orders.Order order(String addressFrom) throws Exception {
        // Both cities are the driver's. The empty fields match what the app's order form sends.
        JsonObject answer = post("v1/order/create", "from_city_id", driver.cityId, "to_city_id", driver.cityId,
                "address_from", addressFrom, "address_to", "Арбат, 10", "promo_code_id", "", "passengers", "1",
                "wishes", "", "days", "", "is_search_taxi", "1", "cost_client", "-1", "token", passengerToken);
        // The whole answer is the failure message, so a refused create shows the server's reason.
        assertEquals(answer.toString(), 200, answer.get("status").getAsInt());
        // The order is looked up on the Backend by passenger, not from the HTTP answer, so tests
        // can change its fields directly.
        return backend.orders.clientOrder(passenger);
    }

    /** An order the driver has taken and the app stores as its current one, in the given status. */
    protected Orders.Order held(int status) throws Exception {
        Orders.Order order = order("Тверская, 1");
        // The take happens on the Backend without HTTP, and the status is then overwritten with
        // the one asked for.
        backend.orders.take(order, driver);
        order.carStatus = status;
        // commit writes synchronously, so the screen started right after this reads the id.
        prefs().edit().putString("orderId", order.id).commit();
        return order;
    }

    protected static void type(View view, String text) {
        ((TextView) view).setText(text);
    }

    /** A driver screen's order poll (its private executor scheduleTaskExecutor). */
    protected static ExecutorService poll(Class<?> screen, Object activity) throws ReflectiveOperationException {
        // getDeclaredField does not search superclasses, so screen must be the class that declares
        // scheduleTaskExecutor.
        Field poll = screen.getDeclaredField("scheduleTaskExecutor");
        poll.setAccessible(true);
        return (ExecutorService) poll.get(activity);
    }
}
