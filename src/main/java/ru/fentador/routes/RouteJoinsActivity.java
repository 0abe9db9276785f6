/*
 * Lists the joins of the route named by the "id"/"hash" extras and opens a detail screen for a
 * tapped entry. update fetches the list and shows either the list or an empty-text view; onCreate
 * calls it, and since onResume runs right after, opening the screen fetches twice and each return
 * here reloads. A tapped Join goes to ModerJoinActivity by way of Config when the response marks
 * the list as isMy, and otherwise opens the joining user's reviews.
 */
package ru.fentador.routes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.fentador.R;
import ru.fentador.adapters.RouteJoinUser;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Routes.Join;
import ru.fentador.api.json.Routes.Joins;
import ru.fentador.api.services.ApiService;
import ru.fentador.lib.Activity;
import ru.fentador.lib.Config;
import ru.fentador.user.ReviewsActivity;

public class RouteJoinsActivity extends Activity {

    ListView listView;
    TextView textViewNull;

    /**
     * Replaced or set to null by each successful update; the item click handler reads it by
     * position.
     */
    ArrayList<Join> joinArrayList;

    String routeId;
    String hash;

    Activity activity;

    /**
     * Set from the response only when the list is non-empty; it chooses which screen a tap opens.
     */
    boolean isMy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.route_joins);

        setActionBarTitle(getString(R.string.title_route_joins));

        activity = this;

        routeId = getIntent().getStringExtra("id");
        hash = getIntent().getStringExtra("hash");

        listView = (ListView) findViewById(R.id.listView4);

        textViewNull = (TextView) findViewById(R.id.textView101);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no list loaded a tap does nothing.
                if (joinArrayList != null && joinArrayList.get(position) != null) {

                    Join join = joinArrayList.get(position);

                    if (isMy) {

                        // ModerJoinActivity reads the Join from this shared field, so it must be
                        // stored before the activity starts.
                        Config.getInstance().routeJoin = join;

                        Intent intent = new Intent(RouteJoinsActivity.this, ModerJoinActivity.class);
                        intent.putExtra("id", routeId);
                        intent.putExtra("hash", hash);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(RouteJoinsActivity.this, ReviewsActivity.class);
                        intent.putExtra("id", join.getRoute().getUser().getId());
                        intent.putExtra("hash", join.getRoute().getUser().getHash());
                        startActivity(intent);
                    }

                }
            }
        });


        update();
    }

    private void update() {
        showProgressDialog();
        CallbackResponse<Response<Joins>> request = new CallbackResponse<>();
        request.setContext(activity);
        request.setResult(new ru.fentador.api.Result<Response<Joins>>() {
            @Override
            public void success(Response<Joins> response) {
                // Cleared first so that, after an empty response, taps find no list and do
                // nothing.
                joinArrayList = null;
                // The list shows only when there is data with at least one join; null data, a null
                // list or an empty list all show the empty text.
                if (response.getData() != null && response.getData().getJoins() != null && response.getData().getJoins().size() > 0) {
                    isMy = response.getData().isMy();
                    joinArrayList = response.getData().getJoins();
                    textViewNull.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(new RouteJoinUser(activity, joinArrayList));
                } else {
                    textViewNull.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                hideProgressDialog();
            }

            @Override
            public void error(Response<Joins> response) {

            }
        });
        ApiService.getUsersRoutes().joins(routeId, hash, getToken(), request);
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }
}
