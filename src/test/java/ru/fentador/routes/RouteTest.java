/*
 * Gives route tests two kinds of helpers: ones that set up server state through HTTP calls made as
 * other users would make them, and ones that drive and read the screens of the signed-in app. The
 * other method returns a token, which route and join then post with. The route method also reads
 * the created record back out of the backend. The @Before sign-in keeps both the user record and
 * the token the app saved, so a test can also call the API in the app user's name. The waiting
 * helpers poll a condition through waitFor instead of checking once, so a check passes once the
 * screen has caught up.
 */
package ru.fentador.routes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;

import ru.fentador.AppTest;
import ru.fentador.api.json.City.City;
import ru.fentador.api.json.SearchAddress.AddressItem;
import ru.fentador.stub.Backend;
import ru.fentador.stub.Routes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the regular-route tests: the app signed in (home city Moscow), other users played through the
 * replacement's HTTP API, and the screens opened here destroyed after each test (their pollers stop).
 */
public abstract class RouteTest extends AppTest {

    protected Backend.User me;
    protected String myToken;

    @Before
    public void signIn() {
        me = signedIn("79000000100");
        homeCity(me, 0);
        // Read after sign-in, so it holds the token the app stored for me; it is null if none was
        // saved.
        myToken = prefs().getString("token", null);
    }

    /** Opens a screen with string extras given as name, value pairs. */
    protected <T extends Activity> T open(Class<T> activity, String... extras) {
        Intent intent = new Intent(context(), activity);
        // Extras are read two at a time, and the loop needs i + 1 in range, so a trailing name
        // without a value is dropped: ("a", "1", "b") puts only a=1.
        for (int i = 0; i + 1 < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        return start(activity, intent);
    }

    /** Answers the picker the screen has started for a result. */
    protected void answer(Activity screen, Class<?> picker, Intent result) {
        // Delivers RESULT_OK with the given data to the request the screen made for that picker,
        // so the screen's onActivityResult runs as if the user had chosen.
        shadowOf(screen).receiveResult(waitStarted(picker), Activity.RESULT_OK, result);
    }

    protected void answer(Activity screen, Class<?> picker, String name, Serializable value) {
        // Wraps a single serializable extra in an otherwise empty result intent.
        answer(screen, picker, new Intent().putExtra(name, value));
    }

    protected City city(int index) {
        // Parses the seed city at that index into the app's own City type, so tests compare
        // against what the app itself would decode.
        return new Gson().fromJson(backend.seed("cities").get(index), City.class);
    }

    protected static AddressItem address(String street, String house) {
        AddressItem address = new AddressItem();
        address.setStreet(street);
        address.setHouse(house);
        return address;
    }

    /** Another user, signed in on another device; a driver when car is true. */
    protected String other(String phone, String name, boolean car) {
        Backend.User user = backend.user(phone);
        user.userName = name;
        // Car model and number are filled only for drivers; for a passenger, whatever the record
        // already had is left alone.
        if (car) {
            user.carModel = "Лада";
            user.carNumber = "А123ВС";
        }
        return backend.signIn(user);
    }

    /** A route added through the API by the owner of the token, from Moscow to Cheboksary. */
    protected Routes.Route route(String token, int type, String passengers, String time, String cost, String days)
            throws Exception {
        // Numbers go as form strings, hence "" + type; the cities (1 and 2) and both addresses are
        // always the same.
        JsonObject answer = post("v1/users_routes/add", "type", "" + type, "from_city_id", "1", "to_city_id", "2",
                "address_from", "Тверская улица, 7", "address_to", "проспект Ленина, 2", "passengers", passengers,
                "start_time", time, "cost", cost, "days", days, "token", token);
        // The ok call fails the test, with the whole answer as its message, unless status is 200.
        // The id in data then keys the route in the backend's own map, so the test gets the
        // server-side record rather than the JSON.
        return backend.routes.routes.get(ok(answer).getAsJsonObject("data").get("id").getAsString());
    }

    protected JsonObject ok(JsonObject answer) {
        assertEquals(answer.toString(), 200, answer.get("status").getAsInt());
        return answer;
    }

    protected JsonObject join(String token, Routes.Route route, Routes.Route car) throws Exception {
        // Sends the route's id and hash together with the car route's id and hash. The answer is
        // returned unchecked, so a test can expect a failure.
        return post("v1/users_routes/join", "id", route.id, "hash", route.hash, "join_id", car.id,
                "join_hash", car.hash, "token", token);
    }

    /** Waits for a list to show this many rows. */
    protected ListView rows(Activity screen, int id, int count) {
        ListView list = screen.findViewById(id);
        // The list must also be visible, so a list that is filled but still hidden does not pass;
        // a list with no adapter yet counts as not ready.
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count
                && list.getVisibility() == View.VISIBLE);
        return list;
    }

    /** Draws a row as the list would and taps it; returns the row. */
    protected View tap(ListView list, int position) {
        // A null convertView makes getView build a fresh row. The performItemClick call then runs
        // the list's item-click listener with that row and the adapter's id for the position.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return row;
    }

    /** Puts a photo in a row's image, as a finished download of its user's photo does; returns the image. */
    protected static ImageView photo(View row, int id) {
        ImageView image = row.findViewById(id);
        // Any 8x8 bitmap will do; it only has to replace the placeholder, so that shows can tell a
        // photo from a resource image.
        image.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        return image;
    }

    /** The drawable resource an image shows (not a downloaded photo). */
    protected static int shows(ImageView image) {
        // Robolectric records the resource a drawable was created from; a bitmap set by photo was
        // not created from a resource, so it yields no resource id.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    protected void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Clicks a view of the dialog shown last. */
    protected void dialogClick(int id) {
        // Only the latest dialog is searched, so the controls of an older dialog that is still
        // open cannot be reached.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    protected void toast(String text) {
        // Only the latest toast is compared, so an earlier toast with this text does not satisfy
        // the wait once another toast has been shown.
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected void shown(Activity screen, int id) {
        waitFor("the screen's content", () -> screen.findViewById(id).getVisibility() == View.VISIBLE);
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        // Throws ClassCastException when the view is not a TextView, and NullPointerException when
        // no view has that id.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
