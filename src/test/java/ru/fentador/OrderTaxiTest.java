/*
 * Drives the passenger order form, OrderInfoActivity, through its picker screens and checks what
 * reaches the backend. Each picker is reached by clicking a form row, which must start the
 * expected activity for a result. The test then either runs that screen and passes its own result
 * back (returned) or delivers a made-up result (answer). Robolectric's shadows only record the
 * started intent, so results are delivered by hand. form() prepares city, from-address and
 * to-address in that order, and each test starts from it or from a bare form.
 */
package ru.fentador;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ru.fentador.api.json.City.City;
import ru.fentador.api.json.SearchAddress.AddressItem;
import ru.fentador.lib.Config;
import ru.fentador.order.CostActivity;
import ru.fentador.order.PassengerTest;
import ru.fentador.order.SearchTaxiActivity;
import ru.fentador.stub.Orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Order a taxi from the order form. */
public class OrderTaxiTest extends PassengerTest {

    /** Clicks the form's row and returns the intent of the screen it started for a result. */
    private Intent clicked(Activity form, int row, Class<?> screen) {
        // The click only records the start in the form's shadow; taking the next
        // started-for-result intent removes it, so each call must follow exactly one click that
        // starts a screen, and the class check fails if a row opens the wrong screen.
        click(form.findViewById(row));
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The started screen gave its result: hands it to the screen that asked. */
    private static void returned(Activity form, Intent started, Activity screen) {
        // Passes the picker's own result code and intent through unchanged, so a screen that
        // finishes with no intent is seen by the form exactly that way, as
        // emptyCommentLeavesNoComment relies on.
        shadowOf(form).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void answer(Activity form, Intent started, Intent data) {
        // Replaces running the picker: the form receives RESULT_OK with the given data as if that
        // screen had chosen it.
        shadowOf(form).receiveResult(started, Activity.RESULT_OK, data);
    }

    private static Intent address(String street, String house) {
        // Builds what a search screen gives back: an AddressItem under "address" with street and
        // house only, so no coordinates travel with it.
        AddressItem address = new AddressItem();
        address.setStreet(street);
        address.setHouse(house);
        return new Intent().putExtra("address", address);
    }

    /** Fills in the cities and both addresses (the picker screens are HomeCityTest's and PickAddressTest's: their answers are given). */
    private OrderInfoActivity form(String houseFrom) {
        OrderInfoActivity form = start(OrderInfoActivity.class);
        // The first seed city, turned into the app's City type with Gson, is the city row's
        // (relativeLayout45) answer; it is set before the addresses.
        City city = new Gson().fromJson(backend.seed("cities").get(0), City.class);
        answer(form, clicked(form, R.id.relativeLayout45, CityActivity.class), new Intent().putExtra("city", city));
        // A null houseFrom leaves the from-address unset, which missingAddressIsRefused relies on;
        // the string "null" still sets one, which the form then shows as the bare street.
        if (houseFrom != null)
            answer(form, clicked(form, R.id.relativeLayoutSearchAddressFrom, SearchAddressActivity.class),
                    address("Тверская улица", houseFrom));
        answer(form, clicked(form, R.id.relativeLayoutSearchAddressTo, SearchAddressActivity.class),
                address("улица Арбат", "10"));
        return form;
    }

    /** Addresses, passengers, wishes with a checked promo code, comment, the price quote, create. */
    @Test
    public void orderWithWishesPromoAndQuote() {
        OrderInfoActivity form = form("7");

        Intent started = clicked(form, R.id.relativeLayoutSelectPassengers, OrderSelectPassengerActivity.class);
        OrderSelectPassengerActivity passengers = start(OrderSelectPassengerActivity.class, started);
        ListView list = passengers.findViewById(R.id.listView);
        // Position 1 of the passenger list; the order below carries 2 passengers.
        list.performItemClick(null, 1, 1);
        returned(form, started, passengers);

        started = clicked(form, R.id.relativeLayout4, OrderSelectWishesActivity.class);
        OrderSelectWishesActivity wishes = start(OrderSelectWishesActivity.class, started);
        ListView rows = wishes.findViewById(R.id.listView);
        // Row 0 is the promo row: clicking it starts OrderPromoActivity for a result from the
        // wishes screen, not the form, so the promo result is delivered to wishes.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent promoStarted = shadowOf(wishes).getNextStartedActivityForResult().intent;
        OrderPromoActivity promo = start(OrderPromoActivity.class, promoStarted);
        ((EditText) promo.findViewById(R.id.editTextPromo)).setText("START10");
        click(promo.findViewById(R.id.buttonSave));
        // The promo screen finishes only after the save's code check, so its result is read once
        // it is finishing.
        waitFor("the promo code check", promo::isFinishing);
        returned(wishes, promoStarted, promo);
        // Row 2 is clicked through its inner relativeLayout; with the promo row it makes the
        // order's wishes ",0,3".
        click(rows.getAdapter().getView(2, null, rows).findViewById(R.id.relativeLayout));
        // The button confirms the wishes and sets the result that returned passes to the form.
        click(wishes.findViewById(R.id.button));
        returned(form, started, wishes);

        started = clicked(form, R.id.relativeLayout5, OrderCommentActivity.class);
        OrderCommentActivity comment = start(OrderCommentActivity.class, started);
        ((EditText) comment.findViewById(R.id.editTextComment)).setText("У второго подъезда");
        click(comment.findViewById(R.id.buttonSave));
        returned(form, started, comment);
        assertEquals("У второго подъезда", text(form.findViewById(R.id.textViewComment)));

        click(form.findViewById(R.id.buttonNext));
        // With no own price, Next asks for a quote and shows it in form.dialog; nothing is created
        // until buttonYes.
        waitFor("the price quote", () -> form.dialog.isShowing());
        // 100 + 20 per km (about 1.3 km from Tverskaya 7 to Arbat 10) less 10 %; a shared ride 70 % of it
        String rub = " " + form.getString(R.string.rub);
        // 100 + 20 × 1.3 = 126, and 10 % off gives about 113, so with the distance only about 1.3
        // km the shown 114 fits; the shared 80 is 70 % of 114, 79.8, rounded.
        assertEquals("114" + rub, text(form.dialog.findViewById(R.id.textView90)));
        assertEquals("80" + rub, text(form.dialog.findViewById(R.id.textView88)));
        click(form.dialog.findViewById(R.id.buttonYes));
        waitStarted(SearchTaxiActivity.class);

        // The order the backend created for this passenger; its fields show what the form sent.
        Orders.Order order = backend.orders.clientOrder(passenger);
        // Street and house are joined with a comma, and the from point is set although the
        // answered address carried no coordinates.
        assertEquals("Тверская улица, 7", order.addressFrom);
        assertEquals(55.7592, order.fromLat, 1e-9);
        assertEquals(2, order.passengers);
        assertEquals(",0,3", order.wishes);
        assertEquals("START10", order.promo);
        assertEquals("У второго подъезда", order.comment);
        // A fresh form sends the one-off day marker, see defaultDayEntryIsTheOneOffMarker.
        assertEquals("-2", order.days);
        // The stored price is the plain quote 114, not the shared 80.
        assertEquals("114", backend.orders.cost(order));
    }

    /** A comment saved empty comes back with no intent: the form stays and shows no comment. */
    @Test
    public void emptyCommentLeavesNoComment() {
        OrderInfoActivity form = start(OrderInfoActivity.class);
        Intent started = clicked(form, R.id.relativeLayout5, OrderCommentActivity.class);
        OrderCommentActivity comment = start(OrderCommentActivity.class, started);
        // Saved with the field left empty.
        click(comment.findViewById(R.id.buttonSave));
        returned(form, started, comment);
        // A result with no intent must not close the form; the comment label falls back to
        // no_comment.
        assertTrue(!form.isFinishing());
        assertEquals(form.getString(R.string.no_comment), text(form.findViewById(R.id.textViewComment)));
    }

    /** The promo row: left with an empty code it is no wish; answered after its screen was recreated, it is. */
    @Test
    public void promoRowFollowsThePromoScreen() {
        OrderInfoActivity form = start(OrderInfoActivity.class);
        Intent started = clicked(form, R.id.relativeLayout4, OrderSelectWishesActivity.class);
        OrderSelectWishesActivity wishes = start(OrderSelectWishesActivity.class, started);
        ListView rows = wishes.findViewById(R.id.listView);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent promoStarted = shadowOf(wishes).getNextStartedActivityForResult().intent;
        OrderPromoActivity promo = start(OrderPromoActivity.class, promoStarted);
        // Saved with an empty code, so the promo row is no wish and the form shows no_wishes.
        click(promo.findViewById(R.id.buttonSave));
        returned(wishes, promoStarted, promo);
        click(wishes.findViewById(R.id.button));
        returned(form, started, wishes);
        assertEquals(form.getString(R.string.no_wishes), text(form.findViewById(R.id.textViewWishes)));

        started = clicked(form, R.id.relativeLayout4, OrderSelectWishesActivity.class);
        // Built through a controller so the screen can be recreated while the promo screen is
        // open.
        ActivityController<OrderSelectWishesActivity> screen = Robolectric.buildActivity(OrderSelectWishesActivity.class, started).setup();
        rows = screen.get().findViewById(R.id.listView);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        promoStarted = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // recreate replaces the activity; the pending promoStarted request still matches, and the
        // result goes to the new instance from screen.get().
        screen.recreate();
        shadowOf(screen.get()).receiveResult(promoStarted, Activity.RESULT_OK, new Intent().putExtra("promo", "START10"));
        click(screen.get().findViewById(R.id.button));
        // The promo ends up in the Config singleton, read here after the new instance's button.
        assertEquals("START10", Config.getInstance().getPromo());
    }

    /** An own price skips the quote and is the order's price; addresses without a house show and go as the street. */
    @Test
    public void ownPriceSkipsTheQuote() {
        // House "null" as a string: the from label shows just the street.
        OrderInfoActivity form = form("null");
        assertEquals("Тверская улица", text(form.findViewById(R.id.textViewAddressFrom)));
        // The to-address is answered again, now with a null house, so both addresses go as bare
        // streets.
        answer(form, clicked(form, R.id.relativeLayoutSearchAddressTo, SearchAddressActivity.class), address("улица Арбат", null));
        // An own price of 250 from CostActivity; Next then starts the search at once, with no
        // quote dialog.
        answer(form, clicked(form, R.id.relativeLayout29, CostActivity.class), new Intent().putExtra("cost", "250"));
        click(form.findViewById(R.id.buttonNext));
        waitStarted(SearchTaxiActivity.class);
        assertEquals("250", backend.orders.cost(backend.orders.clientOrder(passenger)));
        assertEquals("Тверская улица", backend.orders.clientOrder(passenger).addressFrom);
        assertEquals("улица Арбат", backend.orders.clientOrder(passenger).addressTo);
    }

    /** Nothing in the form checks the addresses: the server refuses a missing one, and the form stays. */
    @Test
    public void missingAddressIsRefused() {
        // No from-address: Next still goes to the server, whose refusal text shows as a toast; the
        // dialog stays closed and no order exists.
        OrderInfoActivity form = form(null);
        click(form.findViewById(R.id.buttonNext));
        waitFor("the refusal", () -> "Укажите адрес отправления".equals(toast()));
        assertTrue(!form.dialog.isShowing() && !form.isFinishing());
        assertNull(backend.orders.clientOrder(passenger));
    }

    /** The form's default day entry (Activity.clearOrder) is the one-off marker -2, as a fresh or reset form sends it. */
    @Test
    public void defaultDayEntryIsTheOneOffMarker() {
        OrderInfoActivity form = start(OrderInfoActivity.class);
        // The reset link clears the form, after which Config's route days value is "-2", the same
        // value orderWithWishesPromoAndQuote saw in its order.
        click(form.findViewById(R.id.textViewReset));
        assertEquals("-2", Config.getInstance().getRouteDaysStringValues());
    }
}
