/*
 * Exercises the driver's side of regular routes through real activities against the stub Routes
 * backend. The tests cover offering a ride on a passenger's route from the board, publishing and
 * editing a car route, and how Config names the week days. They also follow a confirmed route
 * through start, cancel, trip start and delete, and the confirming and refusing of a joined
 * passenger. State is set up with the RouteTest helpers (route, other, join) or with direct posts.
 * The screens are then driven with click, answer and tap, and the stub objects are checked by
 * identity.
 */
package ru.fentador.routes;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import ru.fentador.CityActivity;
import ru.fentador.MainActivity;
import ru.fentador.MyRoutesActivity;
import ru.fentador.R;
import ru.fentador.SearchAddressActivity;
import ru.fentador.SelectPassengerFreeActivity;
import ru.fentador.car.MapOrderFromActivity;
import ru.fentador.lib.Config;
import ru.fentador.lib.adapters.CheckBoxItem;
import ru.fentador.stub.Orders;
import ru.fentador.stub.Routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver's side of regular routes. */
public class DriverRoutesTest extends RouteTest {

    /**
     * Fills the current user's stub with a name and car data; the board-offer and trip-start flows
     * call it first.
     */
    private void driver() {
        me.userName = "Пётр";
        me.carModel = "Киа";
        me.carNumber = "В777ОР";
    }

    @Test
    public void offerARideOnAPassengersRoute() throws Exception {
        driver();
        Routes.Route wanted = route(other("79000000201", "Анна", false), 0, "2", "08:00", "-1", "1");

        AllPassengersActivity board = open(AllPassengersActivity.class);
        // Opening the board and waiting for its single row, whose tap brings up the offer dialog
        // with editTextCost and the take button.
        ListView list = rows(board, R.id.listView6, 1);
        tap(list, 0);
        // The price field starts empty for this route.
        assertEquals("", board.editTextCost.getText().toString());
        // A non-numeric price is rejected on the device with a toast, and no suggestion reaches
        // the backend.
        board.editTextCost.setText("двести");
        dialogClick(R.id.buttonDialogTake);
        toast("Укажите цену целым числом");
        assertTrue(backend.routes.suggestions.isEmpty());
        board.editTextCost.setText("300");
        board.editTextPassengers.setText("2");
        // The second submission clicks the button field directly, with a valid price of 300 and 2
        // seats.
        board.buttonDialogTake.performClick();
        toast(board.getString(R.string.route_suggestions_true));
        Routes.Suggestion offer = backend.routes.suggestions.get(0);
        assertEquals(300, offer.cost);
        // The suggestion must link this exact route to the current user as its driver.
        assertTrue(offer.route == wanted && offer.driver == me);

        // Polls until the refreshed row shows the waiting text; tapping it reopens the dialog, and
        // its button has become a cancel button.
        waitFor("my offer on the board", () -> board.getString(R.string.route_suggestions_send_waiting)
                .equals(text(tap(list, 0), R.id.textView146)));
        assertEquals(board.getString(R.string.cancel_action), board.buttonDialogTake.getText());
        dialogClick(R.id.buttonDialogTake);
        toast(board.getString(R.string.route_suggestions_cancel_true));
        // Pressing that button again withdraws the offer, which empties the stub's suggestion
        // list.
        assertTrue(backend.routes.suggestions.isEmpty());
    }

    /** A board row recycled for a passenger without a photo shows the default photo. */
    @Test
    public void aRecycledBoardRow() throws Exception {
        route(other("79000000201", "Анна", false), 0, "2", "08:00", "-1", "1");
        route(other("79000000202", "", false), 0, "1", "09:00", "-1", "2");

        ListView list = rows(open(AllPassengersActivity.class), R.id.listView6, 2);
        // Binds position 0 into a new row, then rebinds position 1 into the same view, as ListView
        // recycling does.
        View row = list.getAdapter().getView(0, null, list);
        ImageView photo = photo(row, R.id.imageView39);
        list.getAdapter().getView(1, row, list);
        // The second passenger's row must not keep the first passenger's image, so the recycled
        // photo view falls back to the default avatar.
        assertEquals(R.drawable.user_avatar_default, shows(photo));
    }

    @Test
    public void publishADriversRoute() {
        MyRoutesActivity mine = open(MyRoutesActivity.class);
        click(mine, R.id.button25);
        AddRouteActivity form = next(AddRouteActivity.class);
        click(form, R.id.relativeLayoutCityFrom);
        // answer feeds each picker's result straight back to the form; city(0) and city(1) come
        // back as city ids "1" and "2" in the assertion below.
        answer(form, CityActivity.class, "city", city(0));
        click(form, R.id.relativeLayoutCityTo);
        answer(form, CityActivity.class, "city", city(1));
        click(form, R.id.relativeLayout54);
        answer(form, SearchAddressActivity.class, "address", address("Тверская улица", "7"));
        click(form, R.id.relativeLayout57);
        answer(form, SearchAddressActivity.class, "address", address("проспект Ленина", "2"));
        click(form, R.id.relativeLayoutSelectPassengers);
        answer(form, SelectPassengerFreeActivity.class, new Intent().putExtra("amount", 3).putExtra("name", "3"));
        click(form, R.id.relativeLayout4);
        // The days picker is started for a result, and its request Intent is reused to open it, so
        // it starts with what the form passed in.
        Intent asked = waitStarted(SelectDaysActivity.class);
        SelectDaysActivity days = start(SelectDaysActivity.class, asked);
        ListView week = days.findViewById(R.id.listView);
        // Tapping a day shows its check mark; rows 0 and 1 become the route's days 0 and 1.
        assertEquals(View.VISIBLE, tap(week, 0).findViewById(R.id.imageViewChecked).getVisibility());
        tap(week, 1);
        click(days, R.id.button);
        // The result Intent carries no extras, yet the saved days are {0, 1}, so the form reads
        // the chosen days from shared state rather than from the result.
        shadowOf(form).receiveResult(asked, Activity.RESULT_OK, new Intent());
        click(form, R.id.relativeLayout21);
        answer(form, TimeActivity.class, "time", "08:30");
        ((EditText) form.findViewById(R.id.editTextCost)).setText("150");
        click(form, R.id.buttonNext);

        waitStarted(MyRoutesActivity.class);
        Routes.Route route = backend.routes.routes.values().iterator().next();
        assertEquals(Routes.CAR, route.type);
        assertTrue(route.owner == me);
        // Joining the fields into one string checks them all in a single assertion: from-city "1",
        // to-city "2", both addresses, time "08:30" and cost "150".
        assertEquals("1 2 Тверская улица, 7 проспект Ленина, 2 08:30 150", String.join(" ", route.fromCityId,
                route.toCityId, route.addressFrom, route.addressTo, route.startTime, route.cost));
        assertEquals(3, route.passengers);
        assertEquals(new TreeSet<>(Arrays.asList(0, 1)), route.days);
    }

    /** Reset clears the cities and addresses the form goes on with, not only their labels. */
    @Test
    public void resetClearsTheRoute() {
        AddRouteActivity form = open(AddRouteActivity.class);
        click(form, R.id.relativeLayoutCityFrom);
        answer(form, CityActivity.class, "city", city(0));
        click(form, R.id.relativeLayout54);
        answer(form, SearchAddressActivity.class, "address", address("Тверская улица", "7"));
        // After reset, opening the next picker must warn that the origin city is missing, which
        // proves the value itself was cleared and not only its label.
        click(form, R.id.textViewReset);
        click(form, R.id.relativeLayout53);
        toast(form.getString(R.string.order_city_from));
    }

    @Test
    public void editARouteKeepsItsDays() throws Exception {
        // Days "3, 0" give the day keys 3 and 0; the route helper also supplies the two addresses
        // checked at the end.
        Routes.Route route = route(myToken, 1, "3", "07:45", "200", "3, 0");

        InfoActivityCar info = open(InfoActivityCar.class, "id", route.id, "hash", route.hash);
        shown(info, R.id.relativeLayoutCon);
        click(info, R.id.textView125);
        EditActivity edit = next(EditActivity.class);
        String[] names = edit.getResources().getStringArray(R.array.offter_route_days);
        // The day-name array is shifted from the keys: key 3 shows names[2] and key 0 shows
        // names[6], i.e. index = (key + 6) % 7.
        assertEquals(names[2] + ", " + names[6], text(edit, R.id.textViewDay));
        assertEquals("07:45", text(edit, R.id.textViewDateTime));
        click(edit, R.id.relativeLayoutSelectPassengers);
        // The passenger picker is opened but not answered, so the passenger count must stay as it
        // was.
        waitStarted(SelectPassengerFreeActivity.class);
        ((EditText) edit.findViewById(R.id.editTextCost)).setText("250");
        click(edit, R.id.buttonNext);

        waitStarted(MyRoutesActivity.class);
        assertEquals("250", route.cost);
        // Only the cost changes; the days and addresses must come back unchanged from the edit.
        assertEquals(new TreeSet<>(Arrays.asList(0, 3)), route.days);
        assertEquals(Arrays.asList("Тверская улица, 7", "проспект Ленина, 2", "07:45"),
                Arrays.asList(route.addressFrom, route.addressTo, route.startTime));
    }

    /** A route saved without addresses is saved again without them, not as "null, null". */
    @Test
    public void editARouteWithoutAddresses() throws Exception {
        // The route is created by a direct post with no address fields at all, which the route
        // helper cannot do.
        String id = ok(post("v1/users_routes/add", "type", "1", "from_city_id", "1", "to_city_id", "2",
                "passengers", "3", "start_time", "07:45", "cost", "200", "days", "3", "token", myToken))
                .getAsJsonObject("data").get("id").getAsString();
        Routes.Route route = backend.routes.routes.get(id);

        InfoActivityCar info = open(InfoActivityCar.class, "id", route.id, "hash", route.hash);
        shown(info, R.id.relativeLayoutCon);
        click(info, R.id.textView125);
        // Saving the edit form untouched must not turn the missing addresses into text.
        click(next(EditActivity.class), R.id.buttonNext);

        waitStarted(MyRoutesActivity.class);
        assertNull(route.addressFrom);
        assertNull(route.addressTo);
    }

    @Test
    public void dayNamesFollowTheDayKeys() {
        // For each key and name in getRouteWeeks, a one-item routeDays list must render as exactly
        // that name, so the two Config methods agree on the key-to-name mapping.
        for (Map.Entry<Integer, String> day : Config.getInstance().getRouteWeeks(context()).entrySet()) {
            CheckBoxItem item = new CheckBoxItem();
            item.value = day.getKey();
            // This replaces the routeDays list on the Config singleton.
            Config.getInstance().routeDays = new ArrayList<>(Arrays.asList(item));
            assertEquals(day.getValue(), Config.getInstance().getDaysString(context()));
        }
    }

    @Test
    public void confirmCancelStartAndDeleteMyRoute() throws Exception {
        driver();
        // getDayOfWeek runs from 1 (Monday) to 7 (Sunday), and % 7 makes Sunday key 0; for
        // example, a Wednesday gives "3". Together with the current HH:mm time, the route is due
        // right now.
        String today = "" + LocalDate.now().getDayOfWeek().getValue() % 7;
        String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
        Routes.Route car = route(myToken, 1, "4", now, "200", today);
        String anna = other("79000000201", "Анна", false);
        Routes.Route ride = route(anna, 0, "1", now, "-1", today);
        // A passenger joins and the driver confirms, so the car route has a confirmed rider before
        // the info screen opens.
        ok(join(anna, ride, car));
        ok(post("v1/users_routes_joins/confirm", "id", car.id, "hash", car.hash, "join_id", ride.id,
                "join_hash", ride.hash, "token", myToken));

        InfoActivityCar info = open(InfoActivityCar.class, "id", car.id, "hash", car.hash);
        // The activation button shows only in this confirmed state; it toasts and closes the
        // screen.
        shown(info, R.id.button17);
        click(info, R.id.button17);
        toast(info.getString(R.string.offter_route_activation_true_cal));
        assertTrue(info.isFinishing());

        InfoActivityCar active = open(InfoActivityCar.class, "id", car.id, "hash", car.hash);
        shown(active, R.id.button18);
        // Cancelling the active trip needs the yes answer in the dialog and clears activeTrip.
        click(active, R.id.button18);
        dialogClick(R.id.buttonYes);
        waitStarted(MyRoutesActivity.class);
        assertNull(car.activeTrip);

        // Reconfirming through the API makes the route due again, so the start button (button20)
        // appears.
        ok(post("v1/users_routes/confirm", "id", car.id, "hash", car.hash, "token", myToken));
        InfoActivityCar due = open(InfoActivityCar.class, "id", car.id, "hash", car.hash);
        shown(due, R.id.button20);
        click(due, R.id.button20);
        next(MainActivity.class);
        // Starting the trip creates an order per rider: it is TAKE for this driver and is also
        // that passenger's current order.
        Orders.Order order = backend.orders.driverOrders(me).get(0);
        assertTrue(order.client == backend.user("79000000201") && order.carStatus == Orders.TAKE);
        assertTrue(backend.orders.clientOrder(order.client) == order);
        waitStarted(MapOrderFromActivity.class);

        // A spare route with time "0" and an empty cost and days is used only for deletion through
        // textViewD.
        Routes.Route spare = route(myToken, 1, "4", "0", "", "");
        InfoActivityCar other = open(InfoActivityCar.class, "id", spare.id, "hash", spare.hash);
        shown(other, R.id.textViewD);
        click(other, R.id.textViewD);
        dialogClick(R.id.buttonYes);
        toast(other.getString(R.string.offter_route_delete_true));
        assertFalse(backend.routes.routes.containsKey(spare.id));
    }

    @Test
    public void confirmAndRefuseAPassenger() throws Exception {
        Routes.Route car = route(myToken, 1, "3", "09:00", "100", "1, 2");
        String anna = other("79000000201", "Анна", false);
        Routes.Route ride = route(anna, 0, "2", "09:00", "-1", "1");
        ok(join(anna, ride, car));
        Routes.Join join = backend.routes.joins.get(0);

        RouteJoinsActivity joins = open(RouteJoinsActivity.class, "id", car.id, "hash", car.hash);
        // The list has one row, for the one join, and tapping it opens the moderation screen for
        // it.
        tap(rows(joins, R.id.listView4, 1), 0);
        ModerJoinActivity moder = next(ModerJoinActivity.class);
        assertEquals("Анна", text(moder, R.id.textView108));
        click(moder, R.id.button13);
        toast(moder.getString(R.string.take_route_join_confirm_true));
        // The confirm button sets the join's confirm to 1; the refuse button on a fresh screen
        // sets it to 0.
        assertEquals(1, join.confirm);

        RouteJoinsActivity again = open(RouteJoinsActivity.class, "id", car.id, "hash", car.hash);
        tap(rows(again, R.id.listView4, 1), 0);
        ModerJoinActivity refuse = next(ModerJoinActivity.class);
        click(refuse, R.id.button19);
        toast(refuse.getString(R.string.take_route_join_cancel_true));
        assertEquals(0, join.confirm);
    }
}
