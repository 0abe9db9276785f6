/*
 * The driver takes the passenger's order through the API, and the app is opened at
 * SearchTaxiActivity, which hands over to MapOrderWorkActivity while the car comes. Later statuses
 * are played with drive(...), and each screen's update() is called directly instead of waiting out
 * its 10 s poll. The Yandex test sets a Russian default locale. The last test shows that
 * destroying the screen stops its polling.
 */
package ru.fentador.order;

import org.junit.Test;

import java.util.Locale;

import ru.fentador.R;
import ru.fentador.stub.Orders;
import ru.yandex.yandexmapkit.MapView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Follow the assigned car to the pickup, then the ride to the destination. */
public class FollowCarTest extends PassengerTest {

    @Test
    public void followCarAndRide() throws Exception {
        Orders.Order order = order();
        drive("take", order);
        // The driver's position is stored so the screen can compute the time to the pickup.
        post("v1/user/pos", "lat", "55.7646", "lng", "37.6047", "token", driverToken);
        start(SearchTaxiActivity.class);
        MapOrderWorkActivity work = next(MapOrderWorkActivity.class);
        waitFor("the driver", () -> "Иван".equals(text(work.textViewCarUserName)));
        assertEquals("Лада А123ВС", text(work.textViewCarNumber));
        // 0.75 km at 30 km/h is 1.5 minutes, which is shown as 2, so the time rounds up.
        assertEquals("2 мин", text(work.textViewTime)); // 0.75 km at 30 km/h
        click(work.findViewById(R.id.textViewAbout));
        assertEquals("улица Арбат, 10", text(work.dialog.findViewById(R.id.textViewDialogOrderTo)));

        drive("arrived", order);
        drive("start", order);
        work.update(); // the screen's 10 s poll
        MapOrderToActivity ride = next(MapOrderToActivity.class);
        waitFor("the driver", () -> "Иван".equals(text(ride.textViewCarUserName)));

        drive("complete", order);
        // The test calls update() directly rather than waiting for the next poll.
        ride.update();
        waitStarted(CompleteActivity.class);
    }

    /** On the Yandex map with no stored position the screen still opens with the driver and the markers. */
    @Test
    public void followCarOnYandexMapWithoutStoredPosition() throws Exception {
        // With a Russian default locale the screen uses the Yandex MapView read below.
        Locale.setDefault(new Locale("ru", "RU"));
        // No position is posted for the driver in this test.
        drive("take", order());
        start(SearchTaxiActivity.class);
        MapOrderWorkActivity work = next(MapOrderWorkActivity.class);
        waitFor("the driver", () -> "Иван".equals(text(work.textViewCarUserName)));
        MapView map = work.findViewById(R.id.map);
        // The first overlay must hold two items even without a stored position.
        assertEquals(2, map.getMapController().getOverlayManager().getOverlays().get(0).getOverlayItems().size());
    }

    /** Left by back while the car comes: the screen polls no more, so the ride's start opens nothing from it. */
    @Test
    public void leftScreenStopsPolling() throws Exception {
        Orders.Order order = order();
        drive("take", order);
        start(SearchTaxiActivity.class);
        MapOrderWorkActivity work = next(MapOrderWorkActivity.class);
        // The clock is read after the screen opens, so the 11 s wait covers its next 10 s poll
        // plus slack.
        long opened = System.currentTimeMillis();
        waitFor("the driver", () -> "Иван".equals(text(work.textViewCarUserName)));
        destroy(work);
        drive("arrived", order);
        drive("start", order);
        waitFor("the next 10 s poll", () -> System.currentTimeMillis() > opened + 11000);
        assertNull(nextStarted());
    }
}
