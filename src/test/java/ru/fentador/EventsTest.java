/*
 * Drives the Events service against the backend. Two replies to the user's chat message wait as
 * events, MainActivity starts the service, and the test waits for their notifications. It then
 * posts a third reply for the timer's poll to pick up. A finally block checks, through reflection,
 * that destroying the service ends its timer and its single location request, whatever the
 * assertions did. Last, it opens the first reply's notification and follows InfoActivity back to
 * MainActivity.
 */
package ru.fentador;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import ru.fentador.events.InfoActivity;
import ru.fentador.services.Events;
import ru.fentador.stub.Backend;
import ru.fentador.utils.GingerbreadLastLocationFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Events service polls, marks read and shows notifications that each open the related screen. */
public class EventsTest extends AppTest {

    @Test
    public void eventNotificationOpensItsScreen() throws Exception {
        Backend.User me = signedIn("79000000036");
        homeCity(me, 1);
        Backend.User other = backend.user("79000000037");
        backend.signIn(other);
        // The user's own message is the parent, and the other user's replies to it become events
        // for this user.
        post("v1/chat/send", "message", "Еду в 8:00", "city", "Чебоксары", "type", "all", "token", me.token);
        post("v1/chat/send", "parent", backend.accounts.messages.get(0).hash, "message", "Возьмите меня",
                "city", "Чебоксары", "type", "all", "token", other.token);
        post("v1/chat/send", "parent", backend.accounts.messages.get(0).hash, "message", "И меня",
                "city", "Чебоксары", "type", "all", "token", other.token);

        start(MainActivity.class);
        // MainActivity only requests the service and Robolectric does not run it, so the test
        // builds the service from the captured intent.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Events.class.getName(), service.getComponent().getClassName());
        // startCommand(0, 1) passes no flags and start id 1, as for a first start.
        ServiceController<Events> events = Robolectric.buildService(Events.class, service).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // At least two: one notification for each reply waiting when the service started.
            waitFor("the notifications", () -> shadowOf(notifications).getAllNotifications().size() >= 2);
            // one notification an event waiting at the start; one that comes later is shown by the timer's poll
            post("v1/chat/send", "parent", backend.accounts.messages.get(0).hash, "message", "И я",
                    "city", "Чебоксары", "type", "all", "token", other.token);
            // Matched by the notification's text, so the check does not depend on ids or order.
            waitFor("the later event", () -> shadowOf(notifications).getAllNotifications().stream()
                    .anyMatch(n -> "И я".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));
            // Exactly three: the earlier notifications remain and later polls add no duplicates.
            assertEquals(3, shadowOf(notifications).getAllNotifications().size());
        } finally {
            // Read before destroy, so the objects checked are the ones the running service holds.
            Field timer = Events.class.getDeclaredField("timer");
            timer.setAccessible(true);
            Timer polls = (Timer) timer.get(events.get());
            Field finder = Events.class.getDeclaredField("lastLocationFinder");
            finder.setAccessible(true);
            Field single = GingerbreadLastLocationFinder.class.getDeclaredField("singleUpdateListener");
            single.setAccessible(true);
            // The finder's own single-update listener. Finding it among the location manager's
            // listeners shows that a fresh fix was requested.
            Object request = single.get(finder.get(events.get()));
            LocationManager location = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
            assertTrue(shadowOf(location).getLocationUpdateListeners().contains(request));
            // the service is destroyed: its polls and its location request end with it
            events.destroy();
            // A cancelled Timer throws IllegalStateException on schedule, which proves destroy
            // cancelled it.
            assertThrows(IllegalStateException.class, () -> polls.schedule(new TimerTask() {
                public void run() {
                }
            }, 0));
            // The request is gone, so no location result can reach the destroyed service.
            assertTrue(!shadowOf(location).getLocationUpdateListeners().contains(request));
        }
        // The service marked the first event read on the backend.
        assertTrue(backend.events.get(0).read);
        // the earlier notification still opens its own screen once a later one is shown
        shadowOf(notifications).getNotification(1).contentIntent.send();
        InfoActivity info = next(InfoActivity.class);
        assertEquals("Возьмите меня", ((TextView) info.findViewById(R.id.textView129)).getText().toString());
        // button11 leads back to MainActivity.
        info.findViewById(R.id.button11).performClick();
        waitStarted(MainActivity.class);
    }
}
