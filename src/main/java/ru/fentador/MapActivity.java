/*
 * Map screen where the user picks an address and returns it to the caller. The shared map from
 * Config gets an update callback and a ready callback before init. When the map is ready it
 * searches by coordinates, by address or by city name, and it overlays cars from the cars API.
 * Each address the map reports replaces the address field. Next returns that field as the result,
 * and the search screen sends its choice back into a new map search.
 */
package ru.fentador;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.json.City.City;
import ru.fentador.api.json.SearchAddress.AddressItem;
import ru.fentador.api.services.ApiService;
import ru.fentador.lib.Activity;
import ru.fentador.lib.Config;
import ru.fentador.lib.location.LocationHelp;
import ru.fentador.maps.Callback;
import ru.fentador.maps.CallbackReady;
import ru.fentador.maps.InterfaceMap;

public class MapActivity extends Activity {

    InterfaceMap map;
    AddressItem address;
    String title;
    ImageView imageViewMyLocation;
    City city;
    Double lat;
    Double lon;
    TextView textViewSearch;
    TextView textViewAddress;
    Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // city must be present, because every search built from text reads city.getName().
        city = (City) getIntent().getSerializableExtra("city");
        setContentView(R.layout.map);

        title = getIntent().getStringExtra("title");
        TextView textViewAddressTitle = (TextView) findViewById(R.id.textViewAddressTitle);
        textViewAddressTitle.setText(title);

        LocationHelp.checkProviders(this);

        textViewSearch = (TextView) findViewById(R.id.textViewSearch);
        textViewAddress = (TextView) findViewById(R.id.textViewP);
        imageViewMyLocation = (ImageView) findViewById(R.id.imageViewLocation);

        // Missing coordinate extras read as 0.0, and the code below treats 0.0 as missing.
        lon = getIntent().getDoubleExtra("lon", 0.0);
        lat = getIntent().getDoubleExtra("lat", 0.0);
        address = (AddressItem) getIntent().getSerializableExtra("address");
        activity = this;

        // The device position is used only when a coordinate is zero, no address was passed and a
        // location is known. For example, lat 0.0 with lon 37.6 counts as missing.
        if ((lon == 0.0 || lat == 0.0) && address == null && getLat() != null) {
            lat = getLat();
            lon = getLng();
        }
        map = Config.getMap();
        // Both update paths close the progress dialog that start opens.
        map.eventUpdate(new Callback() {
            @Override
            public void success(AddressItem response) {
                hideProgressDialog();
                // The map's address lookup result becomes the address that Next returns.
                address = response;
                textViewAddress.setText(address.getName());
            }

            @Override
            public void error(String error) {
                hideProgressDialog();
                // Errors are displayed only while isVisible is set.
                if (isVisible) {
                    displayErrorMessage(activity.getString(R.string.error_request) + error);
                }
            }
        });
        map.onCallbackReady(new CallbackReady() {
            @Override
            public void ready() {
                hideProgressDialog();
                // The search uses coordinates only when both are positive. Otherwise it builds a
                // text query from the city name, adding the address when there is one.
                if (lat > 0 && lon > 0) {
                    map.search(lon, lat, true, null);
                } else if (address != null) {
                    map.search(getString(R.string.city_lower) + " " + city.getName() + ", " + address.getAddress().toString(), true, null);
                } else {
                    map.search(getString(R.string.city_lower) + " " + city.getName(), true, null);
                }

                CallbackResponse<Response<ru.fentador.api.json.Cars.Map>> request = new CallbackResponse<>();
                request.setContext(activity);
                request.setResult(new Result<Response<ru.fentador.api.json.Cars.Map>>() {
                    @Override
                    public void success(Response<ru.fentador.api.json.Cars.Map> response) {
                        // Cars are drawn only for a non-null, non-empty list, so an empty response
                        // leaves the map as it is.
                        if (response.getData() != null && response.getData().getCars() != null && response.getData().getCars().size() > 0) {
                            map.overlayCars(response.getData().getCars());
                        }
                    }

                    @Override
                    public void error(Response<ru.fentador.api.json.Cars.Map> response) {
                        showRequestError();
                    }
                });
                ApiService.getCars().map(getToken(), request);
            }
        });
        // The callbacks are registered before init, so a ready or update event fired during init
        // is not lost.
        map.init(activity, lat, lon, city, true);
        start();
    }

    private void start() {
        // The dialog opened here closes on map ready, on an address update or error, or when the
        // my-location button is pressed.
        showProgressDialog();

        imageViewMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideProgressDialog();
                // The map moves only when both the stored latitude and longitude are known.
                if (getLng() != null && getLat() != null) {
                    map.setPositionAnimationTo(getLat(), getLng());
                }
            }
        });

        ImageView imageViewSetting = (ImageView) findViewById(R.id.imageViewSetting);
        imageViewSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MapActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        textViewSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MapActivity.this, SearchAddressActivity.class);
                intent.putExtra("address", address);
                intent.putExtra("city", city);
                // Request code 1 is what onActivityResult checks for before it handles the
                // returned address.
                startActivityForResult(intent, 1);
            }
        });

        Button buttonNext = (Button) findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the latest address the map reported, or the one passed in if no update
                // has come yet. It can be null.
                intent.putExtra("address", address);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1) {
            // This local variable shadows the field. The picked address only starts a new search,
            // and the field changes when the map reports the result.
            AddressItem address = (AddressItem) data.getSerializableExtra("address");
            if (address != null) {
                map.search(getString(R.string.city_lower) + " " + city.getName() + ", " + address.getAddress().toString(), true, null);
            }
        }
    }

}
