/*
 * Lists the user's own routes fetched from the API and opens a detail screen for the tapped one.
 * update requests the routes with the session token; its success callback either fills the list
 * through a new adapter or shows an empty placeholder, and sets the "all" link's text to the
 * public route count. update runs in onCreate and again in every onResume, so the list reloads
 * whenever the screen returns. Other controls open the all-cars list, the route creation screen
 * and the order screen for a new join.
 */
package ru.fentador;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.fentador.adapters.Route;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Order.RouteJoin;
import ru.fentador.api.json.Order.Routes;
import ru.fentador.api.services.ApiService;
import ru.fentador.lib.Activity;
import ru.fentador.lib.Config;
import ru.fentador.routes.AddRouteActivity;
import ru.fentador.routes.AllCarsActivity;
import ru.fentador.routes.InfoActivityCar;
import ru.fentador.routes.InfoActivityClientNoCar;
import ru.fentador.routes.InfoActivityJoin;

public class MyRoutesActivity extends Activity {

	ArrayList<ru.fentador.api.json.Order.Route> routeArrayListJoin;
	ArrayList<ru.fentador.api.json.Order.Route> routeArrayListRoutes;

	ListView listViewRoutes;
	Route routeAdapter;

	Activity activity;
	RelativeLayout linearLayoutRoutesNull;
	LinearLayout linearLayoutRoutes;
	TextView textViewAll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_routes);
		setActionBarTitle(getString(R.string.title_my_routes));

		activity = this;

		// Hides any dialog left showing; update shows it again while loading.
		hideProgressDialog();

		listViewRoutes = (ListView) findViewById(R.id.listView3);

		linearLayoutRoutesNull = (RelativeLayout) findViewById(R.id.relativeLayout35);
		textViewAll = (TextView) findViewById(R.id.textView147);
		textViewAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyRoutesActivity.this, AllCarsActivity.class);
				startActivity(intent);
			}
		});

		update();

		listViewRoutes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The list stays null until a response with at least one route; position indexes
				// the same list the adapter was built from.
				if (routeArrayListRoutes != null && routeArrayListRoutes.get(position) != null) {

					ru.fentador.api.json.Order.Route route = routeArrayListRoutes.get(position);

					// A route with a join whose car confirmation is anything but
					// CAR_NO_CONFIRM_TRAVEL opens the join details with both the join's and the
					// route's id and hash.
					if ((route.getJoinRoute() != null && route.getJoinRoute().getCarConfirm() != RouteJoin.CAR_NO_CONFIRM_TRAVEL)) {

						// When the next day's trip has started, the main screen is opened with
						// CLEAR_TOP and this one finishes; there is no return, so the join details
						// are still started afterwards.
						if (route.getNextDay() != null && route.getNextDay().isStart()) {
							Intent intent = new Intent(MyRoutesActivity.this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}

						Intent intent = new Intent(MyRoutesActivity.this, InfoActivityJoin.class);
						intent.putExtra("join_id", route.getJoinRoute().getId());
						intent.putExtra("join_hash", route.getJoinRoute().getHash());
						intent.putExtra("id", route.getId());
						intent.putExtra("hash", route.getHash());
						startActivity(intent);

					} else if (route.getType() == ru.fentador.api.json.Order.Route.TYPE_CLIENT) {
						Intent intent = new Intent(MyRoutesActivity.this, InfoActivityClientNoCar.class);
						intent.putExtra("id", route.getId());
						intent.putExtra("hash", route.getHash());
						startActivity(intent);
					} else {
						Intent intent = new Intent(MyRoutesActivity.this, InfoActivityCar.class);
						intent.putExtra("id", route.getId());
						intent.putExtra("hash", route.getHash());
						startActivity(intent);
					}
				}
			}
		});

		TextView textViewAddRouteJoin = (TextView) findViewById(R.id.textViewS);
		textViewAddRouteJoin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	
				// Only a later hide clears this dialog; onResume's update hides it on success
				// after returning.
				showProgressDialog();
				
				// Marks the shared Config type as "order" before opening the order screen, with
				// is_search_taxi set to false.
				Config.getInstance().type = "order";			
				Intent intent = new Intent(MyRoutesActivity.this, OrderInfoActivity.class);
				intent.putExtra("is_search_taxi", false);
				startActivity(intent);
			}
		});

		Button buttonAddRoute = (Button) findViewById(R.id.button25);
		buttonAddRoute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyRoutesActivity.this, AddRouteActivity.class);
				startActivity(intent);
			}
		});
	}

	private void update() {
		showProgressDialog();

		CallbackResponse<Response<Routes>> request = new CallbackResponse<Response<Routes>>();
		request.setContext(activity);
		request.setResult(new ru.fentador.api.Result<Response<Routes>>() {

			@Override
			public void success(Response<Routes> response) {

				// Each non-empty response replaces the list and builds a new adapter; an empty or
				// missing list falls to the placeholder branch.
				if (response.getData() != null && response.getData().getRoutes() != null && response.getData().getRoutes().size() > 0) {
					linearLayoutRoutesNull.setVisibility(View.GONE);
					listViewRoutes.setVisibility(View.VISIBLE);
					routeArrayListRoutes = response.getData().getRoutes();
					routeAdapter = new Route(activity, routeArrayListRoutes);
					listViewRoutes.setAdapter(routeAdapter);
				} else {
					// With no join list, the route list is hidden and the empty placeholder shown.
					if (routeArrayListJoin == null) {
						listViewRoutes.setVisibility(View.GONE);
						linearLayoutRoutesNull.setVisibility(View.VISIBLE);
					} else {
						linearLayoutRoutes.setVisibility(View.GONE);
					}
				}

				// Runs on both branches; with no data the link keeps its text.
				if (response.getData() != null) {
					// The format string receives the public route count from the same response.
					textViewAll.setText(String.format(getString(R.string.title_routes_all_count), response.getData().getCountPublicAll()));
				}

				// Only the success path hides the dialog; the error callback is empty.
				hideProgressDialog("my routes");
			}

			@Override
			public void error(Response<Routes> response) {

			}
		});

		// The request carries the session token, and its outcome arrives through the callback
		// above.
		ApiService.getUsersRoutes().getAll(getToken(), request);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads on every return, so a route added elsewhere appears; on first launch this
		// follows the call already made in onCreate.
		update();
	}
}
