/*
 * Plays a passenger's ride against the Backend and checks two actions on the ride screen.
 * rideScreen builds the setup first. It gives a driver a name, a car and a paid top-up, and
 * finishes and five-star reviews one ride with another passenger. It then signs in the device's
 * user and has the same driver take that user's new order. One test opens the reviews list and
 * checks the name, the rating, the single review and how a reused row resets its photo. The other
 * taps the call button and looks through the started intents for a dial.
 */
package ru.fentador;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import ru.fentador.api.json.User.ReviewsItem;
import ru.fentador.order.MapOrderWorkActivity;
import ru.fentador.stub.Backend;
import ru.fentador.user.ReviewsActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A user's rating and reviews, and calling the other party, both from the passenger's ride screen. */
public class ReviewsAndCallTest extends AppTest {

    /**
     * Set only by rideScreen, and ride posts the take with its token, so ride must not be called
     * before rideScreen has filled this field.
     */
    private Backend.User driver;

    /** A passenger's order, taken by the driver; answers the order's hash. */
    private String ride(Backend.User client) throws Exception {
        // The answer's data object carries the hash, which both the take call and the caller need.
        JsonObject order = post("v1/order/create", "from_city_id", "2", "to_city_id", "2", "address_from", "Ленина, 1",
                "address_to", "Мира, 5", "passengers", "1", "is_search_taxi", "1", "cost_client", "-1", "token", client.token)
                .getAsJsonObject("data");
        // The take's answer is not checked; the order is simply assigned to this.driver on the
        // Backend.
        post("v1/orders_cars/take", "hash", order.get("hash").getAsString(), "token", driver.token);
        return order.get("hash").getAsString();
    }

    /** The device's user rides with a driver who already had one ride, reviewed by its passenger. */
    private MapOrderWorkActivity rideScreen() throws Exception {
        driver = backend.user("79000000008");
        backend.signIn(driver);
        post("v1/user/setSetting", "user_name", "Олег", "last_name", "Иванов", "car_model", "Kia Rio", "car_number", "А001АА21", "token", driver.token);
        // Marking the top-up URL as paid through backend.accounts is what gives the driver a
        // balance before any order is taken.
        String url = post("v1/billing/getTopUrl", "amount", "1000", "token", driver.token).getAsJsonObject("data").get("url").getAsString();
        backend.accounts.paid(url);
        Backend.User earlier = backend.user("79000000009");
        backend.signIn(earlier);
        String hash = ride(earlier);
        // The four steps run in this order and end the earlier ride finished and paid in cash, so
        // its passenger can then review it.
        for (String step : new String[]{"arrived", "start", "complete", "payment/cash"})
            post("v1/orders_cars/" + step, "hash", hash, "token", driver.token);
        // This single review is what driverRatingAndReviews later expects: a count of 1, the text
        // "Отлично" and a rating of 5.
        post("v1/users_reviews/add", "order_hash", hash, "text", "Отлично", "rating", "5.0", "token", earlier.token);

        Backend.User me = signedIn("79000000007");
        // Without a home city MainActivity routes to the city screen (see SignInTest), so one is
        // set before the app starts.
        homeCity(me, 1);
        ride(me);
        start(MainActivity.class);
        // The app itself launches the ride screen; waitStarted returns that intent and the screen
        // is then started from it.
        return start(MapOrderWorkActivity.class, waitStarted(MapOrderWorkActivity.class));
    }

    @Test
    public void driverRatingAndReviews() throws Exception {
        MapOrderWorkActivity work = rideScreen();
        work.findViewById(R.id.textViewReviews).performClick();
        ReviewsActivity reviews = start(ReviewsActivity.class, waitStarted(ReviewsActivity.class));
        ListView list = reviews.findViewById(R.id.listView);
        // The list gets its adapter only after the reviews arrive, so the assertions wait for it
        // instead of reading the list at once.
        waitFor("the reviews", () -> list.getAdapter() != null);
        assertEquals("Олег Иванов", ((TextView) reviews.findViewById(R.id.textViewUserName)).getText().toString());
        assertEquals(5f, ((RatingBar) reviews.findViewById(R.id.ratingBar)).getRating(), 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Отлично", ((ReviewsItem) list.getAdapter().getItem(0)).getText());
        // a recycled row keeps no earlier user's photo when the reviewer has none
        View row = list.getAdapter().getView(0, null, list);
        ImageView photo = row.findViewById(R.id.imageView);
        // Gives the row an image, as an earlier reviewer's photo would, then binds the same row
        // again for a reviewer without one; the adapter must put the default avatar resource back.
        photo.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        list.getAdapter().getView(0, row, list);
        assertEquals(R.drawable.user_avatar_default, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void callTheDriver() throws Exception {
        MapOrderWorkActivity work = rideScreen();
        work.findViewById(R.id.imageViewCalc).performClick();
        Intent[] call = new Intent[1];
        // Started intents are taken one by one and any that are not ACTION_CALL are skipped;
        // waitFor repeats this until a call appears. The one-slot array carries the result out of
        // the lambda.
        waitFor("the dial", () -> {
            Intent next = nextStarted();
            while (next != null && !Intent.ACTION_CALL.equals(next.getAction()))
                next = nextStarted();
            return (call[0] = next) != null;
        });
        // The dialled number is the driver's login phone with a leading plus, so the call reaches
        // the driver who took the order.
        assertEquals("tel:+79000000008", call[0].getDataString());
    }
}
