/*
 * Drives the shared-ride flow end to end against the stub backend. A second passenger, signed in
 * before each test, places orders, and once the driver takes one the backend records a Orders.Join
 * that links the riding order (core) to a searching order. offered() and ridingOffered() bring the
 * app to the point where the join dialog shows, on the search screen or the work screen. Each test
 * then answers through the dialog, or posts to the v1/orders_join endpoints as the driver or the
 * other passenger. It then checks the Join's confirmClient, where the order ended up, or that a
 * lapsed dialog does nothing.
 */
package ru.fentador.order;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import ru.fentador.R;
import ru.fentador.stub.Backend;
import ru.fentador.stub.Orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A searching order is offered to ride along in a taken car; its passenger, the riding one or the driver answers. */
public class ShareRideTest extends PassengerTest {

    /**
     * Token of the second passenger, renewed before every test; its orders and its cancellations
     * of a join are sent under this token.
     */
    private String otherToken;

    @Before
    public void otherPassenger() {
        // JUnit runs the superclass's @Before methods before this one, so the backend set up by
        // PassengerTest already exists here.
        otherToken = backend.signIn(backend.user("+79000000013"));
    }

    /** Another passenger's order going the same way is taken by the driver: the app's searching order is offered. */
    private SearchTaxiActivity offered() throws Exception {
        // Created under the other token, so the order that ends up in the driver's car is not the
        // app's own.
        Orders.Order riding = order(otherToken, "Тверская улица, 1", "улица Арбат, 25");
        Orders.Order mine = order();
        // The join is expected as a result of this take, and it must be the first and only one in
        // the stub's list.
        drive("take", riding);
        Orders.Join offer = backend.orders.joins.get(0);
        // Identity (==) rather than equals: the join must point at these very stub orders, the
        // taken one as core and the app's searching one as order.
        assertTrue(offer.core == riding && offer.order == mine);
        SearchTaxiActivity search = start(SearchTaxiActivity.class);
        // The dialog comes up asynchronously, so the check is polled rather than asserted at once.
        waitFor("the offer", () -> search.dialogJoin.isShowing());
        // The offer's notification must lead back to the search screen that shows the dialog.
        assertEquals(SearchTaxiActivity.class.getName(), notified());
        return search;
    }

    /** The app's order is taken and another passenger's order is offered to ride along: the riding passenger's screen shows it. */
    private MapOrderWorkActivity ridingOffered() throws Exception {
        // The roles are reversed here: the app's own order is taken first, so the app is the
        // riding passenger and the other passenger's later order is the one offered.
        drive("take", order());
        order(otherToken, "Тверская улица, 12", "улица Арбат, 25");
        start(SearchTaxiActivity.class);
        // Since the app's order is already taken, the search screen hands over to the work screen,
        // and the dialog is awaited there.
        MapOrderWorkActivity work = next(MapOrderWorkActivity.class);
        waitFor("the offer", () -> work.dialogJoin.isShowing());
        return work;
    }

    /** The screen that the offer's notification opens. */
    private String notified() {
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Unwraps, through Robolectric shadows, the PendingIntent of the notification posted with
        // id 1 and returns the class its saved Intent targets.
        return shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent().getComponent().getClassName();
    }

    /** Take: the app waits for the driver; once he accepts too, the order rides in his car. */
    @Test
    public void acceptOffer() throws Exception {
        SearchTaxiActivity search = offered();
        Orders.Join offer = backend.orders.joins.get(0);
        // Accepting takes two steps: the passenger's tap only records consent (confirmClient 1),
        // and the ride is joined once the driver's own take succeeds with the join's id and hash.
        click(search.dialogJoin.findViewById(R.id.buttonDialogTake));
        waitFor("the passenger's consent", () -> offer.confirmClient == 1);
        assertEquals(200, post("v1/orders_join/take", "id", offer.id, "hash", offer.hash, "token", driverToken)
                .get("status").getAsInt());
        waitStarted(MapOrderWorkActivity.class);
        // After the driver's take, the app's order is in the driver's car and its core is the
        // riding order.
        assertTrue(offer.order.car == driver && offer.order.core == offer.core);
    }

    /** Decline: the offer is closed for all and remembered by the app. */
    @Test
    public void declineOffer() throws Exception {
        SearchTaxiActivity search = offered();
        Orders.Join offer = backend.orders.joins.get(0);
        click(search.dialogJoin.findViewById(R.id.buttonDialogCancel));
        // A refusal leaves confirmClient at 0, as opposed to the 1 that consent gives in
        // acceptOffer.
        waitFor("the refusal", () -> offer.confirmClient == 0);
        // The refused join's id is kept in the "cancel_orders" string set in the app's
        // preferences; the empty-set default stops the check from failing before the set is
        // written.
        waitFor("the app's note", () -> prefs().getStringSet("cancel_orders", Collections.emptySet()).contains(offer.id));
        // After the refusal, the app's order is still ACTIVE and is not moved into any car.
        assertEquals(Orders.ACTIVE, offer.order.carStatus);
    }

    /** The riding passenger declines while the offer is shown: its map, reviews, take and cancel open and send nothing. */
    @Test
    public void offerLapsesWhileShown() throws Exception {
        SearchTaxiActivity search = offered();
        Orders.Join offer = backend.orders.joins.get(0);
        // The other passenger, who rides in the car here, cancels through the backend directly
        // while the dialog stays open in the app.
        post("v1/orders_join/cancel", "id", offer.id, "hash", offer.hash, "token", otherToken);
        waitFor("the lapsed offer", () -> search.searchCar.getJoin() == null);
        // Each of the four controls is clicked in turn; none of them may start a screen, and none
        // of them may leave the dialog up.
        for (int id : new int[] {R.id.imageViewDialogOrderMap, R.id.textViewReviews, R.id.buttonDialogTake, R.id.buttonDialogCancel})
            click(search.dialogJoin.findViewById(id));
        assertNull(nextStarted());
        assertFalse(search.dialogJoin.isShowing());
    }

    /** The riding passenger is shown the offer too (new_join) and may decline it for the clients. */
    @Test
    public void ridingPassengerDeclines() throws Exception {
        MapOrderWorkActivity work = ridingOffered();
        Orders.Join offer = backend.orders.joins.get(0);
        // On this side the notification leads to the work screen rather than the search screen.
        assertEquals(MapOrderWorkActivity.class.getName(), notified());
        click(work.dialogJoin.findViewById(R.id.buttonDialogCancel));
        waitFor("the refusal", () -> offer.confirmClient == 0);
        // Once the riding passenger refuses, the driver's take is rejected with STATUS_NO_VALID,
        // so that passenger's refusal closes the join for the driver too.
        assertEquals(Backend.STATUS_NO_VALID, post("v1/orders_join/take", "id", offer.id, "hash", offer.hash, "token", driverToken)
                .get("status").getAsInt());
    }

    /** The joining passenger cancels while the riding one is shown the offer: its map, reviews, take and cancel open and send nothing. */
    @Test
    public void offerLapsesWhileShownToTheRidingPassenger() throws Exception {
        MapOrderWorkActivity work = ridingOffered();
        Orders.Join offer = backend.orders.joins.get(0);
        // Here otherToken owns the joining order, so this is the joining passenger withdrawing.
        post("v1/orders_join/cancel", "id", offer.id, "hash", offer.hash, "token", otherToken);
        work.update(); // the screen's 10 s poll
        // The riding side keeps its offer as getNewJoin(), not the getJoin() that the search
        // screen uses.
        waitFor("the lapsed offer", () -> work.searchCar.getNewJoin() == null);
        for (int id : new int[] {R.id.imageViewDialogOrderMap, R.id.textViewReviews, R.id.buttonDialogTake, R.id.buttonDialogCancel})
            click(work.dialogJoin.findViewById(id));
        assertNull(nextStarted());
        assertFalse(work.dialogJoin.isShowing());
    }

    /** The riding passenger takes a second offer after the driver declined the first: he waits for the driver again. */
    @Test
    public void ridingPassengerWaitsForTheDriverAgain() throws Exception {
        MapOrderWorkActivity work = ridingOffered();
        click(work.dialogJoin.findViewById(R.id.buttonDialogTake));
        // Taking an offer as the riding passenger shows a waiting dialog until the driver answers.
        waitFor("the wait for the driver", () -> waiting("Ждём подтверждения водителя…"));
        Orders.Join first = backend.orders.joins.get(0);
        // The driver refuses by cancelling the first join under the driver's token.
        post("v1/orders_join/cancel", "id", first.id, "hash", first.hash, "token", driverToken);
        waitFor("the driver's refusal", () -> "Водитель отказался".equals(toast()));

        // A third user's order in the same direction brings a second offer, which the forced poll
        // below picks up.
        order(backend.signIn(backend.user("+79000000014")), "Тверская улица, 14", "улица Арбат, 30");
        work.update(); // the screen's 10 s poll
        waitFor("the second offer", () -> work.dialogJoin.isShowing());
        click(work.dialogJoin.findViewById(R.id.buttonDialogTake));
        // The waiting dialog appears again, so the earlier refusal did not leave the screen unable
        // to wait a second time.
        waitFor("the wait for the driver", () -> waiting("Ждём подтверждения водителя…"));
    }

    /** The latest dialog is up and says this. */
    private static boolean waiting(String message) {
        // Null-safe: no dialog at all counts as not waiting; otherwise the latest dialog must be
        // showing with exactly this text in its R.id.textView.
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() && message.equals(text(latest.findViewById(R.id.textView)));
    }
}
