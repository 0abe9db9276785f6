/*
 * Finds routes that can be joined for the route named by the "id"/"hash" extras. The search runs
 * once in onCreate through searchJoins and fills the list, or shows the empty panel when nothing
 * comes back. A tapped result opens InfoActivityJoin with the result's id/hash as
 * "join_id"/"join_hash" and this screen's own pair as "id"/"hash". Because the fetch happens only
 * in onCreate, returning to this screen shows the same results.
 */
package ru.fentador.routes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import ru.fentador.R;
import ru.fentador.adapters.RouteSearch;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Order.SearchRoute;
import ru.fentador.api.json.Order.SearchRoutes;
import ru.fentador.api.services.ApiService;
import ru.fentador.lib.Activity;

public class SearchRoutesActivity extends Activity {

    String routeId;
    String hash;

    Activity activity;

    ListView listView;

    RelativeLayout relativeLayoutNull;

    /**
     * Set to the results on a successful search and to null when none come back; the click handler
     * reads it by position.
     */
    ArrayList<SearchRoute> searchRoutes;
    RouteSearch adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.route_search_routes);

        setActionBarTitle(getString(R.string.search_route_join_title));

        activity = this;

        routeId = getIntent().getStringExtra("id");
        hash = getIntent().getStringExtra("hash");

        relativeLayoutNull = (RelativeLayout) findViewById(R.id.relativeLayoutNull);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the last search returned nothing, the list is null and a tap is ignored.
                if (searchRoutes != null && searchRoutes.get(position) != null) {

                    SearchRoute searchRoute = searchRoutes.get(position);

                    Intent intent = new Intent(SearchRoutesActivity.this, InfoActivityJoin.class);
                    intent.putExtra("join_id", searchRoute.getId());
                    intent.putExtra("join_hash", searchRoute.getHash());
                    intent.putExtra("id", routeId);
                    intent.putExtra("hash", hash);
                    startActivity(intent);
                }
            }
        });

        showProgressDialog();
        CallbackResponse<Response<SearchRoutes>> request = new CallbackResponse<>();
        request.setContext(activity);
        request.setResult(new ru.fentador.api.Result<Response<SearchRoutes>>() {
            @Override
            public void success(Response<SearchRoutes> response) {

                hideProgressDialog();
                // The results are shown only when data is present with a non-empty route list;
                // otherwise the list is cleared and the empty panel is shown.
                if (response.getData() != null && response.getData().getRoutes() != null && response.getData().getRoutes().size() != 0) {
                    searchRoutes = response.getData().getRoutes();
                    adapter = new RouteSearch(activity, searchRoutes);
                    listView.setAdapter(adapter);
                    relativeLayoutNull.setVisibility(View.GONE);
                } else {
                    searchRoutes = null;
                    // A null adapter empties the ListView, so no earlier rows stay visible.
                    listView.setAdapter(null);
                    relativeLayoutNull.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void error(Response<SearchRoutes> response) {

            }
        });
        ApiService.getUsersRoutes().searchJoins(routeId, hash, getToken(), request);

    }
}
