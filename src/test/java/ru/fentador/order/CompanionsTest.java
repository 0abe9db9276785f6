package ru.fentador.order;

import android.content.Intent;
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

/** J16: the companions who joined the passenger's ride, and one companion's route. */
public class CompanionsTest extends PassengerTest {

    @Test
    public void companionsOfTheRide() throws Exception {
        Orders.Order mine = order();
        drive("take", mine);
        Backend.User other = backend.user("+79000000013");
        other.userName = "Пётр";
        String otherToken = backend.signIn(other);
        Orders.Order joining = order(otherToken, "Тверская улица, 12", "улица Арбат, 25");
        Orders.Join join = backend.orders.joins.get(0);
        post("v1/orders_join/take", "id", join.id, "hash", join.hash, "token", otherToken);
        post("v1/orders_join/take", "id", join.id, "hash", join.hash, "token", driverToken);
        assertEquals(mine, joining.core);

        start(SearchTaxiActivity.class);
        MapOrderWorkActivity work = next(MapOrderWorkActivity.class);
        waitFor("the companions badge", () -> "1".equals(text(work.findViewById(R.id.textViewMapJoinsCount))));
        click(work.findViewById(R.id.relativeLayoutMapJoins));
        Intent list = waitStarted(OrderJoinsActivity.class);
        assertEquals(OrderJoinsActivity.TYPE_USER_CLEINT, list.getIntExtra("type_user", -1));

        OrderJoinsActivity joins = start(OrderJoinsActivity.class, list);
        ListView companions = joins.findViewById(R.id.listView);
        assertEquals("улица Арбат, 25", text(companions.getAdapter().getView(0, null, companions)
                .findViewById(R.id.textViewAddressTo)));
        companions.performItemClick(null, 0, 0);
        // The screen answers the calculator before its map has called back.
        ActivityController<MapRouteOrderJoinActivity> route = Robolectric.buildActivity(MapRouteOrderJoinActivity.class,
                waitStarted(MapRouteOrderJoinActivity.class)).create().start().resume();
        assertEquals("Пётр", text(route.get().findViewById(R.id.textViewCarUserName)));
        click(route.get().findViewById(R.id.imageViewCalc));
        waitFor("the dial", () -> {
            Intent next = nextStarted();
            while (next != null && !Intent.ACTION_CALL.equals(next.getAction()))
                next = nextStarted();
            return next != null;
        });
        route.pause().stop().destroy();
    }
}
