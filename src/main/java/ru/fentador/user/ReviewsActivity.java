/*
 * Shows one user's reviews along with the user's name, rating and avatar. onCreate binds the
 * views, reads the "id" and "hash" extras, shows a progress dialog and sends those extras with the
 * token to ApiService. The success callback fills the list through UserReviews, or shows the
 * empty-state text when there is no data or no review, and then hides the dialog.
 */
package ru.fentador.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import ru.fentador.R;
import ru.fentador.adapters.UserReviews;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.json.User.Reviews;
import ru.fentador.api.services.ApiService;
import ru.fentador.lib.Activity;
import ru.fentador.lib.DownloadImageTask;

public class ReviewsActivity extends Activity {

    /**
     * Kept because inside the anonymous callback "this" refers to the Result, not to the activity,
     * and the adapter needs the activity.
     */
    Activity activity;

    UserReviews adapter;

    ListView listView;
    TextView textViewNull;

    TextView textViewUserName;
    ImageView imageView;
    RatingBar ratingBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_reviews);
        setActionBarTitle(getString(R.string.title_users_reviews));

        final String id = getIntent().getStringExtra("id");
        final String hash = getIntent().getStringExtra("hash");

        listView = findViewById(R.id.listView);
        textViewNull = findViewById(R.id.textViewNull);
        textViewUserName = findViewById(R.id.textViewUserName);
        ratingBar = findViewById(R.id.ratingBar);
        imageView = findViewById(R.id.imageView);

        // Indicator mode makes the bar display-only, so the user cannot change the rating.
        ratingBar.setIsIndicator(true);

        activity = this;

        showProgressDialog();
        CallbackResponse<ru.fentador.api.Response<Reviews>> request = new CallbackResponse<>();
        request.setContext(this);
        request.setResult(new ru.fentador.api.Result<ru.fentador.api.Response<Reviews>>() {
            @Override
            public void success(ru.fentador.api.Response<Reviews> response) {
                // Null data hides the list. Data with zero reviews still gets an adapter but is
                // hidden the same way.
                if (response.getData() != null) {
                    adapter = new UserReviews(activity, response.getData().getReviews());
                    listView.setAdapter(adapter);

                    if (response.getData().getReviews().size() == 0) {
                        listView.setVisibility(View.GONE);
                        textViewNull.setVisibility(View.VISIBLE);
                    }

                    if (response.getData().getUser() != null) {
                        // A null name leaves textViewUserName unchanged, while the rating below is
                        // set either way.
                        if (response.getData().getUser().getFullName() != null) {
                            textViewUserName.setText(response.getData().getUser().getFullName());
                        }
                        ratingBar.setRating(response.getData().getUser().getRating());
                        ratingBar.setIsIndicator(true);

                        if (response.getData().getUser().getUrlImage() != null) {
                            new DownloadImageTask(imageView).execute(response.getData().getUser().getUrlImage());
                        }
                    }
                } else {
                    listView.setVisibility(View.GONE);
                    textViewNull.setVisibility(View.VISIBLE);
                }
                hideProgressDialog();
            }

            @Override
            public void error(ru.fentador.api.Response<Reviews> response) {

            }
        });
        // The views are bound before this call, so success can update them whenever it runs.
        ApiService.getUser().reviews(hash, id, getToken(), request);
    }
}
