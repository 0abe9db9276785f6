/*
 * Plays an order to COMPLETE, pays it in cash, and opens PayActivity with the id and hash extras
 * it reads. The passenger then sends a four-star review with a comment. The test checks that the
 * app goes back to StartActivity and that the driver's rating becomes 4.
 */
package ru.fentador.order;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import org.junit.Test;

import ru.fentador.R;
import ru.fentador.StartActivity;
import ru.fentador.stub.Orders;

import static org.junit.Assert.assertEquals;

/** After a paid trip the passenger rates and reviews the driver. */
public class RateTripTest extends PassengerTest {

    @Test
    public void rateTheDriver() throws Exception {
        Orders.Order order = driven(order(), Orders.COMPLETE);
        drive("payment/cash", order);
        PayActivity pay = start(PayActivity.class, new Intent(context(), PayActivity.class)
                .putExtra("order_id", order.id).putExtra("order_hash", order.hash));
        ((RatingBar) pay.findViewById(R.id.ratingBarReviews)).setRating(4);
        ((EditText) pay.findViewById(R.id.editTextReviews)).setText("Спасибо");
        click(pay.findViewById(R.id.textViewReviews));
        waitStarted(StartActivity.class);
        // This is the driver's only review in the test, so the rating must be exactly 4.
        assertEquals(4, driver.rating(), 0);
    }
}
