/*
 * Builds a ride with two companions through the API: each joiner creates its own order, then the
 * join is taken first by the joiner and then by the driver. The passenger's work screen must show
 * a count of 2 and open the companions list. The list's adapter is checked for rebinding recycled
 * row views. A click on the first row opens that companion's route screen, which the test drives
 * by hand so the call button can be pressed before the map loads.
 */
package ru.fentador.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ru.fentador.MapRouteOrderJoinActivity;
import ru.fentador.OrderJoinsActivity;
import ru.fentador.R;
import ru.fentador.stub.Backend;
import ru.fentador.stub.Orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The companions who joined the passenger's ride, and one companion's route. */
public class CompanionsTest extends PassengerTest {

    @Test
    public void companionsOfTheRide() throws Exception {
        Orders.Order mine = order();
        drive("take", mine);
        // This companion gets a name, so the route screen opened later has one to show.
        Backend.User other = backend.user("+79000000013");
        other.userName = "Пётр";
        String otherToken = backend.signIn(other);
        Orders.Order joining = order(otherToken, "Тверская улица, 12", "улица Арбат, 25");
        // Joins are read by index, so index 0 is expected to be the join this order just created.
        Orders.Join join = backend.orders.joins.get(0);
        post("v1/orders_join/take", "id", join.id, "hash", join.hash, "token", otherToken);
        post("v1/orders_join/take", "id", join.id, "hash", join.hash, "token", driverToken);
        // After both sides take the join, the joiner's order is attached to the passenger's order
        // as its core.
        assertEquals(mine, joining.core);
        // a second companion, without a name or photo
        String namelessToken = backend.signIn(backend.user("+79000000014"));
        // The returned order is not needed; this join is reached through joins.get(1).
        order(namelessToken, "Тверская улица, 14", "улица Арбат, 27");
        Orders.Join second = backend.orders.joins.get(1);
        post("v1/orders_join/take", "id", second.id, "hash", second.hash, "token", namelessToken);
        post("v1/orders_join/take", "id", second.id, "hash", second.hash, "token", driverToken);

        start(SearchTaxiActivity.class);
        MapOrderWorkActivity work = next(MapOrderWorkActivity.class);
        // The badge must count both companions.
        waitFor("the companions badge", () -> "2".equals(text(work.findViewById(R.id.textViewMapJoinsCount))));
        click(work.findViewById(R.id.relativeLayoutMapJoins));
        Intent list = waitStarted(OrderJoinsActivity.class);
        // The list is opened in the client's role.
        assertEquals(OrderJoinsActivity.TYPE_USER_CLIENT, list.getIntExtra("type_user", -1));

        OrderJoinsActivity joins = start(OrderJoinsActivity.class, list);
        ListView companions = joins.findViewById(R.id.listView);
        // Passing null as the convertView makes the adapter build a fresh row for position 0.
        View row = companions.getAdapter().getView(0, null, companions);
        assertEquals("улица Арбат, 25", text(row.findViewById(R.id.textViewAddressTo)));
        // the row recycled for the second companion shows neither the first one's name nor photo
        ImageView photo = row.findViewById(R.id.imageView);
        // A bitmap is put into the photo so the rebind below can be seen to replace it.
        photo.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Position 1 is bound into the same row view, as the list does when it recycles rows.
        companions.getAdapter().getView(1, row, companions);
        assertEquals("", text(row.findViewById(R.id.textViewName)));
        // The photo must now come from the default avatar resource.
        assertEquals(R.drawable.user_avatar_default, shadowOf(photo.getDrawable()).getCreatedFromResId());
        companions.performItemClick(null, 0, 0);
        // The screen answers the calculator before its map has called back.
        ActivityController<MapRouteOrderJoinActivity> route = Robolectric.buildActivity(MapRouteOrderJoinActivity.class,
                waitStarted(MapRouteOrderJoinActivity.class)).create().start().resume();
        assertEquals("Пётр", text(route.get().findViewById(R.id.textViewCarUserName)));
        click(route.get().findViewById(R.id.imageViewCalc));
        // Started intents are drained until a call intent appears; any other intents started along
        // the way are skipped.
        waitFor("the dial", () -> {
            Intent next = nextStarted();
            while (next != null && !Intent.ACTION_CALL.equals(next.getAction()))
                next = nextStarted();
            return next != null;
        });
        // The controller was built outside the helpers, so the test takes it down itself.
        route.pause().stop().destroy();
    }
}
