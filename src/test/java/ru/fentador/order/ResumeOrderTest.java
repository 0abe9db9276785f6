package ru.fentador.order;

import org.junit.Test;

import ru.fentador.MainActivity;
import ru.fentador.StartActivity;
import ru.fentador.car.MapOrderFromActivity;
import ru.fentador.car.MapOrderWaitingActivity;
import ru.fentador.stub.Orders;

/** J01 with a current order: MainActivity opens the screen of the role and the order's status. */
public class ResumeOrderTest extends PassengerTest {

    /** The app's screen for the passenger's order, from searching to the finished trip. */
    @Test
    public void passengerResumesAtTheScreenOfTheOrderStatus() throws Exception {
        open(MainActivity.class);
        waitStarted(StartActivity.class);

        Orders.Order order = order();
        open(MainActivity.class);
        waitStarted(SearchTaxiActivity.class);

        drive("take", order);
        open(MainActivity.class);
        waitStarted(MapOrderWorkActivity.class);

        drive("arrived", order);
        drive("start", order);
        open(MainActivity.class);
        waitStarted(MapOrderToActivity.class);

        drive("complete", order);
        open(MainActivity.class);
        waitStarted(CompleteActivity.class);
    }

    /** Signed in as the driver of an order, the app opens the driver's screen of its status. */
    @Test
    public void driverResumesAtTheScreenOfTheOrderStatus() throws Exception {
        Orders.Order order = order();
        drive("take", order);
        prefs().edit().putString("token", driverToken).commit();
        open(MainActivity.class);
        waitStarted(MapOrderFromActivity.class);

        drive("arrived", order);
        open(MainActivity.class);
        waitStarted(MapOrderWaitingActivity.class);
    }
}
