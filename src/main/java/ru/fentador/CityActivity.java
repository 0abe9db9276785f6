/*
 * Shows the list of supported cities returned by the city service and lets the user pick one. The
 * request sends the stored coordinates when a latitude is known, and without them otherwise. The
 * response replaces the cities field, and the click handler indexes that same list. With the
 * "action" extra set to "main", the chosen city is saved and MainActivity is opened. Otherwise the
 * city is returned to the caller as an activity result.
 */
package ru.fentador;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.fentador.adapters.City;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.json.City.GetAll;
import ru.fentador.api.services.CityService;
import ru.fentador.lib.Activity;

public class CityActivity extends Activity {

    City adapter;
    ListView listView;
    TextView textViewNoSupport;
    Activity activity;
    String action;
    ArrayList<ru.fentador.api.json.City.City> cities = new ArrayList<>();

    /**
     * Вызов при создании активности
     *
     * @param savedInstanceState State
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city);
        hiddenActionBarBack();

        // Decides what a click does: "main" saves the city and restarts the main flow, and any
        // other value, including null, returns the city as a result.
        action = getIntent().getStringExtra("action");
        String title = getIntent().getStringExtra("title");
        // A caller that sends no title gets the default select-city title.
        if (title == null) {
            title = getString(R.string.select_city_title);
        }
        setActionBarTitle(title);
        textViewNoSupport = (TextView) findViewById(R.id.textView168);
        listView = (ListView) findViewById(R.id.listView);

        listView.setAdapter(adapter);

        activity = this;

        showProgressDialog();

        CallbackResponse<Response<GetAll>> request = new CallbackResponse<>();
        request.setContext(activity);
        request.setResult(new Result<Response<GetAll>>() {
            @Override
            public void success(Response<GetAll> response) {
                hideProgressDialog("city");
                // The response list replaces the field because the item click handler reads cities
                // by position, and the adapter is built from the same list.
                cities = response.getData().getCities();
                // A null or empty list hides the list and shows the no-support text instead.
                if (cities == null || cities.size() == 0) {
                    textViewNoSupport.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    textViewNoSupport.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    adapter = new City(activity, cities);
                    adapter.notifyDataSetChanged();
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void error(Response<GetAll> response) {

            }
        });
        // Only getLat is checked here, and both coordinates are sent as strings taken from their
        // Double values.
        if (getLat() != null) {
            CityService.getService().getAll(getToken(), getLat().toString(), getLng().toString(), request);
        } else {
            CityService.getService().getAll(getToken(), request);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into cities because the adapter was built from that
                // list in the same order.
                ru.fentador.api.json.City.City city = cities.get(position);
                if (city == null) {
                    displayErrorMessage(getString(R.string.error_city_select));
                } else if (action != null && action.equals("main")) {
                    // The city is stored through both setCity and setCityUser before MainActivity
                    // starts, so that MainActivity.start finds a city and does not ask for one
                    // again.
                    setCity(city);
                    setCityUser(city);

                    Intent intent = new Intent(CityActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("city", city);
                    // The caller reads the chosen city from the "city" extra.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

}
