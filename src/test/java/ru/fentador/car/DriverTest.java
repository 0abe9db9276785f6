package ru.fentador.car;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;

import ru.fentador.AppTest;
import ru.fentador.stub.Backend;
import ru.fentador.stub.Orders;

import static org.junit.Assert.assertEquals;

/**
 * Base of the driver jobs' tests: the app is signed in as a driver with a complete car profile and
 * enough balance in the first seed city; a passenger of the same city is played through the
 * replacement's HTTP API. The screens' own pollers are stopped after each test.
 */
public abstract class DriverTest extends AppTest {

    protected Backend.User driver, passenger;
    protected String passengerToken;
    private final List<Activity> opened = new ArrayList<>();

    @Before
    public void driverAndPassenger() {
        driver = signedIn("+79000000001");
        homeCity(driver, 0);
        driver.userName = "Иван";
        driver.carModel = "Лада";
        driver.carNumber = "А123ВС";
        driver.balance = 500;
        passenger = backend.user("+79000000002");
        passenger.cityId = driver.cityId;
        passengerToken = backend.signIn(passenger);
    }

    @After
    public void stopPolling() throws Exception {
        for (Activity activity : opened)
            for (Class<?> type = activity.getClass(); type != null; type = type.getSuperclass())
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()))
                        continue;
                    field.setAccessible(true);
                    Object value = field.get(activity);
                    if (value instanceof ExecutorService)
                        ((ExecutorService) value).shutdownNow();
                    else if (value instanceof Timer)
                        ((Timer) value).cancel();
                }
    }

    protected <T extends Activity> T open(Class<T> activity, Intent intent) {
        T started = start(activity, intent);
        opened.add(started);
        return started;
    }

    protected <T extends Activity> T open(Class<T> activity) {
        return open(activity, new Intent(context(), activity));
    }

    /** Waits for the app to start the screen, then starts it. */
    protected <T extends Activity> T next(Class<T> activity) {
        return open(activity, waitStarted(activity));
    }

    /** The passenger orders a car across town, as the app's order form sends it. */
    protected Orders.Order order(String addressFrom) throws Exception {
        JsonObject answer = post("v1/order/create", "from_city_id", driver.cityId, "to_city_id", driver.cityId,
                "address_from", addressFrom, "address_to", "Арбат, 10", "promo_code_id", "", "passengers", "1",
                "wishes", "", "days", "", "is_search_taxi", "1", "cost_client", "-1", "token", passengerToken);
        assertEquals(answer.toString(), 200, answer.get("status").getAsInt());
        return backend.orders.clientOrder(passenger);
    }

    /** An order the driver has taken and the app stores as its current one, in the given status. */
    protected Orders.Order held(int status) throws Exception {
        Orders.Order order = order("Тверская, 1");
        backend.orders.take(order, driver);
        order.carStatus = status;
        prefs().edit().putString("orderId", order.id).commit();
        return order;
    }

    protected static void click(View view) {
        view.performClick();
    }

    protected static void type(View view, String text) {
        ((TextView) view).setText(text);
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
