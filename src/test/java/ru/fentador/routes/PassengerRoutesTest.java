/*
 * Covers the passenger's side of regular routes. That includes the My Routes list and the screens
 * it opens, a list answered with no data, and row recycling in three adapters. It also covers
 * publishing a route request and searching for cars, handling drivers' suggestions, joining and
 * leaving a driver's route, and booking seats from the board. As in the driver tests, state is
 * built with the RouteTest helpers or direct posts. The screens are then driven and the stub
 * objects checked by identity.
 */
package ru.fentador.routes;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.fentador.CityActivity;
import ru.fentador.MyRoutesActivity;
import ru.fentador.OrderInfoActivity;
import ru.fentador.R;
import ru.fentador.SearchAddressActivity;
import ru.fentador.adapters.RouteAllCars;
import ru.fentador.lib.Config;
import ru.fentador.stub.Routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My routes and the passenger's side of regular routes. */
public class PassengerRoutesTest extends RouteTest {

    @Test
    public void myRoutesOpenTheirScreens() throws Exception {
        Routes.Route car = route(other("79000000301", "Олег", true), 1, "4", "08:00", "200", "1");
        Routes.Route mine = route(myToken, 1, "3", "09:00", "150", "2");
        Routes.Route ride = route(myToken, 0, "1", "08:00", "-1", "1");
        // The user owns a car-side route and a ride joined to another user's route, so My Routes
        // lists two rows.
        ok(join(myToken, ride, car));

        MyRoutesActivity screen = open(MyRoutesActivity.class);
        ListView list = rows(screen, R.id.listView3, 2);
        // The count title is the title_routes_all_count format filled with "1".
        assertEquals(String.format(screen.getString(R.string.title_routes_all_count), "1"),
                text(screen, R.id.textView147));
        // Row 0 is the user's own car route and opens InfoActivityCar with its id; row 1 is the
        // joined ride and opens InfoActivityJoin.
        tap(list, 0);
        assertEquals(mine.id, waitStarted(InfoActivityCar.class).getStringExtra("id"));
        tap(list, 1);
        Intent join = waitStarted(InfoActivityJoin.class);
        // Concatenation checks both extras at once: join_id must be the car route's id and id the
        // ride's id.
        assertEquals(car.id + ride.id, join.getStringExtra("join_id") + join.getStringExtra("id"));
        click(screen, R.id.textView147);
        waitStarted(AllCarsActivity.class);
    }

    /** A list answered with no data shows the empty list, with no error. */
    @Test
    public void noDataIsAnEmptyList() {
        // Replaces the backend handler so that getAll answers with no data.
        backend.on("/v1/users_routes/getAll", call -> null);
        MyRoutesActivity screen = open(MyRoutesActivity.class);
        waitFor("the empty list", () -> screen.findViewById(R.id.listView3).getVisibility() == View.GONE);
        // An empty answer hides the list and raises no error toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** A recycled row shows this route's price, and no other route's suggestion count. */
    @Test
    public void recycledRowsOfMyRoutes() throws Exception {
        Routes.Route free = route(myToken, 0, "1", "08:00", "0", "1");
        // A driver's suggestion on the free route; with it, row 0 shows a suggestion count of "1".
        ok(post("v1/users_routes_suggestions/take", "id", free.id, "hash", free.hash, "cost", "250", "passengers", "",
                "token", other("79000000301", "Олег", true)));
        route(myToken, 0, "1", "09:00", "300", "2");
        route(myToken, 1, "3", "09:00", "150", "2");

        ListView list = rows(open(MyRoutesActivity.class), R.id.listView3, 3);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("1", text(row, R.id.textView148));
        // Rebinding the priced route into row 0's view must show the price and hide the suggestion
        // block left from the free route.
        list.getAdapter().getView(1, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.textViewPrice).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.relativeLayout34).getVisibility());
        // Row 0 is bound back, then the third route is bound over it; the suggestion block must
        // again be hidden.
        list.getAdapter().getView(2, list.getAdapter().getView(0, row, list), list);
        assertEquals(View.GONE, row.findViewById(R.id.relativeLayout34).getVisibility());
    }

    /** The route screen (routes.InfoActivity) shows a route with its next day. */
    @Test
    public void routeInfoShowsARoute() throws Exception {
        Routes.Route car = route(other("79000000301", "Олег", true), 1, "4", "08:00", "200", "1");

        InfoActivity info = open(InfoActivity.class, "id", car.id, "hash", car.hash);
        shown(info, R.id.relativeLayoutCon);
        assertEquals("Олег", text(info, R.id.textViewName));
    }

    @Test
    public void publishARouteRequestAndFindCars() throws Exception {
        // The driver's route has no days, yet it is still listed for the request made below.
        Routes.Route car = route(other("79000000301", "Олег", true), 1, "4", "08:00", "200", "");

        MyRoutesActivity routes = open(MyRoutesActivity.class);
        click(routes, R.id.textViewS);
        OrderInfoActivity form = next(OrderInfoActivity.class);
        click(form, R.id.relativeLayout45);
        // Only the destination city is picked, as city(1), which gives "2"; the from-city "1" in
        // the assertion is never chosen on this form.
        answer(form, CityActivity.class, "city", city(1));
        click(form, R.id.relativeLayoutSearchAddressFrom);
        answer(form, SearchAddressActivity.class, "address", address("Тверская улица", "1"));
        click(form, R.id.relativeLayoutSearchAddressTo);
        answer(form, SearchAddressActivity.class, "address", address("проспект Ленина", "7"));
        click(form, R.id.relativeLayout27);
        // The time picker answers with an empty time.
        answer(form, TimeActivity.class, "time", "");
        click(form, R.id.buttonNext);

        SearchRoutesActivity found = next(SearchRoutesActivity.class);
        Routes.Route request = backend.routes.routes.get(found.routeId);
        assertEquals(Routes.CLIENT, request.type);
        assertTrue(request.owner == me);
        // The request is saved with cost "0", even though the form never sets a price.
        assertEquals("1 2 Тверская улица, 1 проспект Ленина, 7 0", String.join(" ", request.fromCityId,
                request.toCityId, request.addressFrom, request.addressTo, request.cost));
        tap(rows(found, R.id.listView, 1), 0);
        // The one matching car is listed, and tapping it opens InfoActivityJoin with that car
        // route as join_id.
        assertEquals(car.id, waitStarted(InfoActivityJoin.class).getStringExtra("join_id"));
    }

    @Test
    public void manageMyPassengerRoute() throws Exception {
        String oleg = other("79000000301", "Олег", true);
        route(oleg, 1, "4", "08:00", "200", "1, 3");
        Routes.Route ride = route(myToken, 0, "2", "08:00", "300", "1");
        // One driver suggests 250 for this ride, whose own cost is 300.
        ok(post("v1/users_routes_suggestions/take", "id", ride.id, "hash", ride.hash, "cost", "250", "passengers", "",
                "token", oleg));

        InfoActivityClientNoCar info = open(InfoActivityClientNoCar.class, "id", ride.id, "hash", ride.hash);
        shown(info, R.id.relativeLayoutCon);
        assertEquals(String.format(info.getString(R.string.search_count_car), "1"), text(info, R.id.textView99));
        assertEquals(String.format(info.getString(R.string.offers_drivers_count), "1"), text(info, R.id.textView150));
        // The price shown is the ride's own 300, not the suggested 250.
        assertEquals("300 " + info.getString(R.string.rub), text(info, R.id.textView106));
        click(info, R.id.textView150);
        assertEquals(ride.id, waitStarted(CarsSuggestionsActivity.class).getStringExtra("id"));
        click(info, R.id.textView99);
        assertEquals(ride.id, waitStarted(SearchRoutesActivity.class).getStringExtra("id"));
        click(info, R.id.textView125);
        waitStarted(EditActivity.class);
        // Before EditActivity starts, the Config singleton must already hold this ride as the
        // route to edit.
        assertEquals(ride.id, Config.getInstance().route.getId());

        click(info, R.id.textView124);
        dialogClick(R.id.buttonYes);
        toast(info.getString(R.string.offter_route_delete_true));
        assertFalse(backend.routes.routes.containsKey(ride.id));
        // Deleting the ride also drops the suggestions made on it.
        assertTrue(backend.routes.suggestions.isEmpty());
    }

    @Test
    public void refuseOneOfferAndTakeAnother() throws Exception {
        Routes.Route ride = route(myToken, 0, "1", "08:00", "-1", "1, 2");
        String oleg = other("79000000301", "Олег", true), ivan = other("79000000302", "Иван", true);
        // Two drivers suggest 200 for 3 seats; the first suggestion in the list is the first
        // driver's.
        for (String driver : new String[] {oleg, ivan})
            ok(post("v1/users_routes_suggestions/take", "id", ride.id, "hash", ride.hash, "cost", "200",
                    "passengers", "3", "token", driver));

        CarsSuggestionsActivity offers = open(CarsSuggestionsActivity.class, "id", ride.id, "hash", ride.hash);
        tap(rows(offers, R.id.listView2, 2), 0);
        assertEquals("Олег", offers.textViewUserDialogName.getText().toString());
        dialogClick(R.id.buttonDialogCancel);
        toast(offers.getString(R.string.car_suggestion_cancel_client));
        waitStarted(MyRoutesActivity.class);
        // Refusing from the dialog returns to My Routes and leaves the first suggestion with
        // status 2.
        assertEquals(2, backend.routes.suggestions.get(0).status);

        CarsSuggestionsActivity left = open(CarsSuggestionsActivity.class, "id", ride.id, "hash", ride.hash);
        // Only one row remains, because the refused suggestion is no longer listed.
        tap(rows(left, R.id.listView2, 1), 0);
        dialogClick(R.id.buttonDialogTake);
        toast(left.getString(R.string.trip_confirm));
        waitStarted(MyRoutesActivity.class);
        Routes.Join join = backend.routes.joins.get(0);
        assertTrue(join.route == ride && join.car.owner == backend.user("79000000302"));
        assertEquals(1, join.confirm);
        // Taking a suggestion creates a confirmed join whose car route carries the suggested 200
        // and 3 seats with the ride's 08:00 time.
        assertEquals("200 3 08:00", join.car.cost + " " + join.car.passengers + " " + join.car.startTime);
    }

    /** A row recycled for a driver without a name or photo shows neither of the driver it showed before. */
    @Test
    public void aRecycledOfferRow() throws Exception {
        Routes.Route ride = route(myToken, 0, "1", "08:00", "-1", "1");
        for (String driver : new String[] {other("79000000301", "Олег", true), other("79000000302", "", true)})
            ok(post("v1/users_routes_suggestions/take", "id", ride.id, "hash", ride.hash, "cost", "200",
                    "passengers", "3", "token", driver));

        ListView list = rows(open(CarsSuggestionsActivity.class, "id", ride.id, "hash", ride.hash), R.id.listView2, 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Олег", text(row, R.id.textView154));
        ImageView photo = photo(row, R.id.imageView);
        // The second driver has an empty name, so the reused row must clear the text and reset the
        // photo instead of keeping the first driver's.
        list.getAdapter().getView(1, row, list);
        assertEquals("", text(row, R.id.textView154));
        assertEquals(R.drawable.user_avatar_default, shows(photo));
    }

    @Test
    public void joinARouteAndLeaveIt() throws Exception {
        Routes.Route car = route(other("79000000301", "Олег", true), 1, "4", "08:00", "200", "1, 3");
        Routes.Route ride = route(myToken, 0, "2", "08:00", "-1", "3");

        SearchRoutesActivity search = open(SearchRoutesActivity.class, "id", ride.id, "hash", ride.hash);
        tap(rows(search, R.id.listView, 1), 0);
        InfoActivityJoin info = next(InfoActivityJoin.class);
        shown(info, R.id.relativeLayoutCon);
        assertEquals("Олег", text(info, R.id.textView108));
        click(info, R.id.button13);
        toast(info.getString(R.string.offter_route_activation_join_true));
        waitStarted(MyRoutesActivity.class);
        Routes.Join join = backend.routes.joins.get(0);
        // Joining from search creates a join in state -1, on the ride and this car, before the
        // driver answers.
        assertTrue(join.route == ride && join.car == car && join.confirm == -1);

        InfoActivityJoin joined = open(InfoActivityJoin.class, "id", ride.id, "hash", ride.hash, "join_id", car.id,
                "join_hash", car.hash);
        shown(joined, R.id.button15);
        // Leaving deletes the join outright, and the stub's join list ends up empty.
        click(joined, R.id.button15);
        toast(joined.getString(R.string.offter_route_true_cancel_join));
        assertTrue(backend.routes.joins.isEmpty());
    }

    @Test
    public void bookSeatsOnADriversRoute() throws Exception {
        Routes.Route car = route(other("79000000301", "Олег", true), 1, "4", "08:00", "200", "1, 3");

        AllCarsActivity board = open(AllCarsActivity.class);
        tap(rows(board, R.id.listView6, 1), 0);
        // Booking 2 seats creates a pending join on a new route owned by the current user with 2
        // passengers, and the screen closes.
        board.editTextP.setText("2");
        dialogClick(R.id.buttonDialogTake);
        toast(board.getString(R.string.route_join_true));
        assertTrue(board.isFinishing());
        Routes.Join join = backend.routes.joins.get(0);
        assertTrue(join.car == car && join.route.owner == me && join.confirm == -1);
        assertEquals(2, join.route.passengers);
        // The booking also records an event, and the latest one has action 2.
        assertEquals(2, backend.events.get(backend.events.size() - 1).action);
    }

    /** A board row recycled for a driver without a photo shows the default photo (both board adapters). */
    @Test
    public void aRecycledBoardRow() throws Exception {
        route(other("79000000301", "Олег", true), 1, "4", "08:00", "200", "1, 3");
        route(other("79000000302", "", true), 1, "4", "09:00", "300", "2");

        AllCarsActivity board = open(AllCarsActivity.class);
        ListView list = rows(board, R.id.listView6, 2);
        // Checks both the adapter the list actually uses and a new RouteAllCars built over the
        // same routes.
        for (Adapter adapter : new Adapter[] {list.getAdapter(), new RouteAllCars(board, board.routes)}) {
            View row = adapter.getView(0, null, list);
            ImageView photo = photo(row, R.id.imageView39);
            adapter.getView(1, row, list);
            assertEquals(R.drawable.user_avatar_default, shows(photo));
        }
    }
}
