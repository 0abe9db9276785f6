/*
 * Opens MainActivity again after each change in the order and checks which screen it starts. For
 * the passenger that is the start screen with no order, then the search, the car's approach, the
 * ride and the finished trip. Signed in as the driver, it is the pickup screen and then the
 * waiting screen. One test replaces the backend's car lookup with a failure to check that its
 * message reaches the passenger.
 */
package ru.fentador.order;

import org.junit.Test;

import ru.fentador.MainActivity;
import ru.fentador.StartActivity;
import ru.fentador.car.MapOrderFromActivity;
import ru.fentador.car.MapOrderWaitingActivity;
import ru.fentador.stub.Backend;
import ru.fentador.stub.Orders;

/** With a current order, MainActivity opens the screen of the role and the order's status. */
public class ResumeOrderTest extends PassengerTest {

    /** The app's screen for the passenger's order, from searching to the finished trip. */
    @Test
    public void passengerResumesAtTheScreenOfTheOrderStatus() throws Exception {
        // This runs before any order exists.
        start(MainActivity.class);
        waitStarted(StartActivity.class);

        Orders.Order order = order();
        start(MainActivity.class);
        waitStarted(SearchTaxiActivity.class);

        drive("take", order);
        start(MainActivity.class);
        waitStarted(MapOrderWorkActivity.class);

        drive("arrived", order);
        // The screen is checked only once both steps are done.
        drive("start", order);
        start(MainActivity.class);
        waitStarted(MapOrderToActivity.class);

        drive("complete", order);
        start(MainActivity.class);
        waitStarted(CompleteActivity.class);
    }

    /** A refused look-up of the passenger's car is told to the passenger. */
    @Test
    public void refusedCarLookupIsShown() throws Exception {
        drive("take", order());
        // The lookup handler is replaced with one that always throws, and its message must surface
        // as a toast.
        backend.on("/v1/order/getSearchCar", call -> {
            throw new Backend.Failure("Машина не найдена");
        });
        start(MainActivity.class);
        waitFor("the refusal", () -> "Машина не найдена".equals(toast()));
    }

    /** Signed in as the driver of an order, the app opens the driver's screen of its status. */
    @Test
    public void driverResumesAtTheScreenOfTheOrderStatus() throws Exception {
        Orders.Order order = order();
        drive("take", order);
        // The app is signed in again as the driver. driverToken is re-read from driver.token so
        // that drive(...) below sends the current token.
        signedIn(driver.phone);
        driverToken = driver.token;
        start(MainActivity.class);
        waitStarted(MapOrderFromActivity.class);

        drive("arrived", order);
        start(MainActivity.class);
        // After arrived, the driver's app resumes at the waiting screen.
        waitStarted(MapOrderWaitingActivity.class);
    }
}
