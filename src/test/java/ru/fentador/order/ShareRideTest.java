package ru.fentador.order;

import android.app.NotificationManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;

import java.util.Collections;

import ru.fentador.R;
import ru.fentador.stub.Orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: a searching order is offered to ride along in a taken car; its passenger, the riding one or the driver answers. */
public class ShareRideTest extends PassengerTest {

    private String otherToken;

    @Before
    public void otherPassenger() {
        otherToken = backend.signIn(backend.user("+79000000013"));
    }

    /** Another passenger's order going the same way is taken by the driver: the app's searching order is offered. */
    private SearchTaxiActivity offered() throws Exception {
        Orders.Order riding = order(otherToken, "Тверская улица, 1", "улица Арбат, 25");
        Orders.Order mine = order();
        drive("take", riding);
        Orders.Join offer = backend.orders.joins.get(0);
        assertTrue(offer.core == riding && offer.order == mine);
        SearchTaxiActivity search = start(SearchTaxiActivity.class);
        waitFor("the offer", () -> search.dialogJoin.isShowing());
        assertEquals(SearchTaxiActivity.class.getName(), notified());
        return search;
    }

    /** The screen that the offer's notification opens. */
    private String notified() {
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent().getComponent().getClassName();
    }

    /** Take: the app waits for the driver; once he accepts too, the order rides in his car. */
    @Test
    public void acceptOffer() throws Exception {
        SearchTaxiActivity search = offered();
        Orders.Join offer = backend.orders.joins.get(0);
        click(search.dialogJoin.findViewById(R.id.buttonDialogTake));
        waitFor("the passenger's consent", () -> offer.confirmClient == 1);
        assertEquals(200, post("v1/orders_join/take", "id", offer.id, "hash", offer.hash, "token", driverToken)
                .get("status").getAsInt());
        waitStarted(MapOrderWorkActivity.class);
        assertTrue(offer.order.car == driver && offer.order.core == offer.core);
    }

    /** Decline: the offer is closed for all and remembered by the app. */
    @Test
    public void declineOffer() throws Exception {
        SearchTaxiActivity search = offered();
        Orders.Join offer = backend.orders.joins.get(0);
        click(search.dialogJoin.findViewById(R.id.buttonDialogCancel));
        waitFor("the refusal", () -> offer.confirmClient == 0);
        waitFor("the app's note", () -> prefs().getStringSet("cancel_orders", Collections.emptySet()).contains(offer.id));
        assertEquals(Orders.ACTIVE, offer.order.carStatus);
    }

    /** The riding passenger declines while the offer is shown: its map, reviews, take and cancel open and send nothing. */
    @Test
    public void offerLapsesWhileShown() throws Exception {
        SearchTaxiActivity search = offered();
        Orders.Join offer = backend.orders.joins.get(0);
        post("v1/orders_join/cancel", "id", offer.id, "hash", offer.hash, "token", otherToken);
        waitFor("the lapsed offer", () -> search.searchCar.getJoin() == null);
        for (int id : new int[] {R.id.imageViewDialogOrderMap, R.id.textViewReviews, R.id.buttonDialogTake, R.id.buttonDialogCancel})
            click(search.dialogJoin.findViewById(id));
        assertNull(nextStarted());
        assertFalse(search.dialogJoin.isShowing());
    }

    /** The riding passenger is shown the offer too (new_join) and may decline it for the clients. */
    @Test
    public void ridingPassengerDeclines() throws Exception {
        drive("take", order());
        order(otherToken, "Тверская улица, 12", "улица Арбат, 25");
        Orders.Join offer = backend.orders.joins.get(0);
        start(SearchTaxiActivity.class);
        MapOrderWorkActivity work = next(MapOrderWorkActivity.class);
        waitFor("the offer", () -> work.dialogJoin.isShowing());
        click(work.dialogJoin.findViewById(R.id.buttonDialogCancel));
        waitFor("the refusal", () -> offer.confirmClient == 0);
        assertEquals(421, post("v1/orders_join/take", "id", offer.id, "hash", offer.hash, "token", driverToken)
                .get("status").getAsInt());
    }
}
