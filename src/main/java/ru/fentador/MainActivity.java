/*
 * Startup screen that routes the user to the right screen for their auth, city and order state.
 * start sends guests to phone auth. If no city is stored it waits: updateLocation resolves a city
 * through the city service, and selectCity calls start again once a city is stored. With a city
 * present, start launches the Events service, refreshes the city and calls initUser. initUser
 * fetches the current order and, from its driver or client status, opens the matching map,
 * completion or search screen, then finishes this activity. A timer shows the Next button after
 * five seconds as a way out to StartActivity.
 */
package ru.fentador;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.json.City.ResultCity;
import ru.fentador.api.json.Order.OrderCore;
import ru.fentador.api.services.CityService;
import ru.fentador.api.services.OrderService;
import ru.fentador.car.CompleteActivity;
import ru.fentador.car.MapOrderFromActivity;
import ru.fentador.car.MapOrderToActivity;
import ru.fentador.car.MapOrderWaitingActivity;
import ru.fentador.lib.Activity;
import ru.fentador.lib.Config;
import ru.fentador.order.MapOrderWorkActivity;
import ru.fentador.order.SearchTaxiActivity;
import ru.fentador.services.Events;

public class MainActivity extends Activity {

    TextView textViewStatus;
    Button buttonNext;
    Timer timer;
    Activity activity;
    Intent intent;
    /**
     * Guards initUser so the order request and its navigation run at most once per activity
     * instance, even if start is called again.
     */
    boolean start = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        textViewStatus = (TextView) findViewById(R.id.textView53);
        buttonNext = (Button) findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, StartActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // start runs before any location arrives. With no stored city it only shows the searching
        // status, and updateLocation continues the flow later.
        start();
        timer = new Timer();
        // The schedule repeats every 5000 ms, but the first tick cancels the timer, so the Next
        // button appears once, about five seconds after creation.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so the visibility change is posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timer.purge();
                        timer.cancel();
                        buttonNext.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 5000, 5000);
    }

    @Override
    public void updateLocation(Location location) {
        if (location != null) {

            // debug
            if (Activity.debugLat != null) {
                // When the debug latitude is set, the real fix is replaced by the debug
                // coordinates before it is stored or sent.
                location.setLatitude(Activity.debugLat);
                location.setLongitude(Activity.debugLon);
            }


            setLocation(location);
            // The second argument is true only while no city is stored. A later fix just refreshes
            // the stored city without running start again.
            selectCity(location, getCity() == null);
        } else if (getCity() == null) {
            selectCity(null, true);
        }
    }

    /**
     * Asks the city service for the city at the given location, or for a default one when location
     * is null. selectCity decides whether a result continues the startup flow: on a missing city
     * it opens the manual city list, and on a found city it calls start.
     */
    private void selectCity(Location location, final boolean selectCity) {
        CallbackResponse<Response<ResultCity>> request = new CallbackResponse<>();
        request.setContext(this);
        request.setResult(new Result<Response<ResultCity>>() {
            @Override
            public void success(Response<ResultCity> response) {
                if (response.getData() == null || response.getData().getCity() == null) {
                    // When selectCity is false, a missing city is ignored and the stored city is
                    // kept.
                    if (selectCity) {
                        displayErrorMessage(getString(R.string.error_location));

                        Intent intent = new Intent(MainActivity.this, CityActivity.class);
                        // The "main" action makes CityActivity save the choice and come back to
                        // MainActivity instead of returning a result.
                        intent.putExtra("action", "main");
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // The stored city is updated on every successful lookup, but start runs again
                    // only when this call was meant to choose the city.
                    setCity(response.getData().getCity());
                    if (selectCity) {
                        start();
                    }
                }
            }

            @Override
            public void error(Response<ResultCity> response) {
                showRequestError();
            }
        });

        // Latitude and longitude are turned into strings by appending an empty string.
        if (location == null) {
            CityService.getService().getCity(getToken(), request);
        } else {
            CityService.getService().getCity(getToken(), location.getLatitude() + "", location.getLongitude() + "", request);
        }
    }

    /**
     * Routes by state in order: guest first, then missing city, then the logged-in startup. Each
     * branch that leaves the screen also finishes this activity.
     */
    private void start() {
        if (isGuest() == true) {
            Intent intent = null;
            // The SMS code screen is chosen only when both the phone and the SMS token are stored.
            // Otherwise the user starts at phone entry.
            if (getPhone() != null && getTokenSms() != null) {
                intent = new Intent(this, AuthPhoneSmsActivity.class);
            } else {
                intent = new Intent(this, AuthPhoneActivity.class);
            }

            // FLAG_ACTIVITY_CLEAR_TOP makes Android close any activities above an existing auth
            // screen in the task and bring that screen forward.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        } else if (getCity() == null) {
            // No navigation happens here. Once a location fix gives a city, updateLocation calls
            // selectCity with true, which calls start again.
            textViewStatus.setText(getString(R.string.search_city));
        } else {
            Intent iEvents = new Intent(this, Events.class);
            // If the Events service is already running, Android delivers another start command to
            // it and does not create a second instance.
            startService(iEvents);

            // Passing false refreshes the stored city in the background without re-entering start.
            selectCity(null, false);
            initUser();
        }
    }

    /**
     * Loads the order for the stored core order id and opens the screen that matches its state.
     * Drivers are routed by carStatus, and clients by isWork and carStatus. Data with no order
     * sends the user to StartActivity.
     */
    private void initUser() {
        if (start == false) {
            start = true;

            CallbackResponse<Response<ru.fentador.api.json.Order.Order>> request = new CallbackResponse<>();
            request.setContext(this);
            request.setResult(new Result<Response<ru.fentador.api.json.Order.Order>>() {
                @Override
                public void success(Response<ru.fentador.api.json.Order.Order> response) {
                    // Водитель
                    if (response.getData() != null) {
                        // Driver branch: each carStatus has its own screen. Any status not listed
                        // opens nothing, so the user stays on this screen.
                        if (response.getData().isCarWork()) {
                            if (response.getData().getCarStatus() == OrderCore.STATUS_TAKE) {
                                intent = new Intent(MainActivity.this, MapOrderFromActivity.class);
                                startActivity(intent);
                                finish();
                            } else if (response.getData().getCarStatus() == OrderCore.STATUS_ARRIVED) {
                                intent = new Intent(MainActivity.this, MapOrderWaitingActivity.class);
                                startActivity(intent);
                                finish();
                            } else if (response.getData().getCarStatus() == OrderCore.STATUS_DESTINATION) {
                                intent = new Intent(MainActivity.this, MapOrderToActivity.class);
                                startActivity(intent);
                                finish();
                            } else if (response.getData().getCarStatus() == OrderCore.STATUS_COMPLETE) {
                                intent = new Intent(MainActivity.this, CompleteActivity.class);
                                startActivity(intent);
                                finish();
                            } else if (response.getData().getCarStatus() == OrderCore.STATUS_ACTIVE) {
                                intent = new Intent(MainActivity.this, ru.fentador.car.MapActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        // Клиент
                        } else {
                            if (response.getData().isWork()) {
                                // carStatus is checked for null before any comparison. For the
                                // taken, arrived or destination statuses, a second request fetches
                                // the full client order.
                                if (response.getData().getCarStatus() != null &&
                                    (response.getData().getCarStatus() == OrderCore.STATUS_ARRIVED ||
                                    response.getData().getCarStatus() == OrderCore.STATUS_DESTINATION ||
                                    response.getData().getCarStatus() == OrderCore.STATUS_TAKE)) {
                                    CallbackResponse<Response<ru.fentador.api.json.Order.Client.Order>> request = new CallbackResponse<>();
                                    request.setContext(MainActivity.this);
                                    request.setResult(new Result<Response<ru.fentador.api.json.Order.Client.Order>>() {
                                        @Override
                                        public void success(Response<ru.fentador.api.json.Order.Client.Order> response) {
                                            // The fetched order is kept in the Config singleton as
                                            // searchCar, where the client screens opened next can
                                            // read it.
                                            Config.getInstance().searchCar = response.getData();

                                            // The client screen follows the car user's status:
                                            // take or arrived opens the work map, destination
                                            // opens the to-destination map, and anything else
                                            // opens the taxi search.
                                            if (Config.getInstance().searchCar.getCarUser().getStatus() == OrderCore.STATUS_TAKE ||
                                                Config.getInstance().searchCar.getCarUser().getStatus() == OrderCore.STATUS_ARRIVED) {
                                                intent = new Intent(MainActivity.this, MapOrderWorkActivity.class);
                                                startActivity(intent);
                                                finish();
                                            } else if (Config.getInstance().searchCar.getCarUser().getStatus() == OrderCore.STATUS_DESTINATION) {
                                                intent = new Intent(MainActivity.this, ru.fentador.order.MapOrderToActivity.class);
                                                startActivity(intent);
                                                finish();
                                            } else {
                                                intent = new Intent(MainActivity.this, SearchTaxiActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }

                                        @Override
                                        public void error(Response<ru.fentador.api.json.Order.Client.Order> response) {
                                        }
                                    });
                                    OrderService.getService().getSearchCar(getToken(), request);
                                } else if(response.getData().getCarStatus() != null && response.getData().getCarStatus() == OrderCore.STATUS_COMPLETE) {
                                    intent = new Intent(MainActivity.this, ru.fentador.order.CompleteActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    intent = new Intent(MainActivity.this, SearchTaxiActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                // A client without work in progress goes straight to the taxi
                                // search.
                                intent = new Intent(MainActivity.this, SearchTaxiActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else {
                        // Data with no order means no role or order to resume, so the user goes to
                        // StartActivity.
                        intent = new Intent(MainActivity.this, StartActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void error(Response<ru.fentador.api.json.Order.Order> response) {
                    showRequestError();
                }
            });

            OrderService.getService().getOrder(getCoreOrderId(), getToken(), request);
        }
    }
}
