/*
 * Driver's map screen. It shows the car's start point and an optional destination as markers, lets
 * the driver join or leave the car queue, edit a standing event order, and keeps car info fresh.
 * onCreate wires the views and the three reusable dialogs, then starts the map. When the map
 * reports ready, the start point is placed, markers are drawn and update() runs; update() also
 * runs every 30 seconds from a single-thread scheduled executor and on each resume. The start
 * point lives in lat/lng and the destination in the inherited to_lat/to_lng, mirrored into the
 * persisted car_to_* keys, and register() sends both to the server.
 */
package ru.fentador.car;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

import ru.fentador.BlillingTopActivity;
import ru.fentador.ChatActivity;
import ru.fentador.R;
import ru.fentador.SearchAddressActivity;
import ru.fentador.SettingActivity;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.json.City.City;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.OrdersCars.GetEventOrder;
import ru.fentador.api.json.SearchAddress.AddressItem;
import ru.fentador.api.json.User.CarInfo;
import ru.fentador.api.services.ApiService;
import ru.fentador.api.services.OrdersCarsService;
import ru.fentador.lib.Activity;
import ru.fentador.lib.Config;
import ru.fentador.lib.location.LocationHelp;
import ru.fentador.maps.CallbackReady;
import ru.fentador.maps.InterfaceMap;
import ru.fentador.routes.AllPassengersActivity;

/**
 * Relies on inherited state (to_lat, to_lng, cost, passengers, scheduleTaskExecutor,
 * imageViewEventOrder, isVisible, activity) shared with its base class.
 */
public class MapActivity extends AbstractGetOrders {

    /**
     * textViewAddressTo holds the destination summary built by setAddressTo; textViewAddressToLink
     * works as a toggle whose label switches between specifying and deleting the destination.
     */
    TextView textViewAddressTo,textViewAddressToLink;
    TextView textViewAddress;
    TextView textViewBalanceMin;
    ImageView imageViewChat;
    TextView textViewRegisterCarDelete;
    TextView textViewRoutesAll;

    /**
     * Both dialogs are built once in onCreate and then only shown and hidden, so their views and
     * listeners are reused.
     */
    Dialog dialogRegisterInfo,dialogBalance;

    EditText editTextRegisterMinCost,editTextRegisterMaxDist;
    CheckBox checkBoxRegisterAutoTake;

    /**
     * is_register follows the server's queue state from each update() and is flipped locally by
     * register() and the cancel request; it decides what the register/delete label does on tap.
     */
    boolean is_register;
    /**
     * Once set, the low-balance dialog is not shown again for this activity instance, even after
     * it is closed.
     */
    boolean is_dialog_balance;

    /**
     * Start point used for the "my point" marker and sent as the origin by register(); null until
     * a location fix, the ready callback or a geocoded address fills it.
     */
    Double lat,lng;
    /**
     * Set while the start point is a picked address: location fixes then leave it in place until
     * the own position is asked for again.
     */
    boolean isAddressFrom;
    /**
     * Minimum cost text, taken only from the first car-info response that arrives.
     */
    String balance_min;

    /**
     * Destination address and city returned by PoputkaActivity under request code 2; cityTo also
     * supplies the destination city id in register().
     */
    AddressItem addressTo;
    City cityTo;

    InterfaceMap map;

    Dialog dialogEventOrder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_map);

        activity = this;
        map= Config.getMap();
        // Seeded from the last known fix, so both can still be null here when no fix exists yet.
        lat = getLat();
        lng = getLng();

        LocationHelp.checkProviders(this);

        textViewAddressTo = (TextView) findViewById(R.id.textView104);
        textViewAddressToLink = (TextView) findViewById(R.id.textView103);
        imageViewEventOrder = (ImageView) findViewById(R.id.imageView33);
        textViewRegisterCarDelete = (TextView) findViewById(R.id.textView130);
        textViewAddress = (TextView) findViewById(R.id.textView143);
        textViewRoutesAll = (TextView) findViewById(R.id.textView149);

        // The route counter shows "0" until the first car-info response replaces it with the real
        // count.
        textViewRoutesAll.setText(String.format(getString(R.string.title_routes_poputka_all_count),"0"));

        textViewRoutesAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MapActivity.this, AllPassengersActivity.class);
                startActivity(intent);
            }
        });

        ImageView imageViewSetting = (ImageView) findViewById(R.id.imageViewSetting);
        // The settings icon may not exist in this layout, so its listener is attached only when
        // the view is found.
        if(imageViewSetting != null){
            imageViewSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MapActivity.this, SettingActivity.class);
                    startActivity(intent);
                }
            });
        }

        RelativeLayout relativeLayoutMyLocation = (RelativeLayout) findViewById(R.id.relativeLayoutMyLocation);
        relativeLayoutMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing until a location fix exists. It makes the fix the start
                // point again.
                if(getLat() != null) {
                    isAddressFrom = false;
                    lat = getLat();
                    lng = getLng();
                    showBalloon();
                    map.search(getLng(), getLat(), true, null);
                }
            }
        });

        Button buttonAddress = (Button) findViewById(R.id.buttonAddress);
        buttonAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MapActivity.this, SearchAddressActivity.class);
                intent.putExtra("city", getCity());
                // Request code 1 routes the picked address to the start-address branch of
                // onActivityResult.
                startActivityForResult(intent, 1);
            }
        });

        textViewAddressTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The summary only reopens the picker when a destination exists, handing over the
                // current city, cost, passenger count and address; the answer returns under
                // request code 2.
                if (to_lat != null) {
                    Intent intent = new Intent(MapActivity.this, PoputkaActivity.class);
                    intent.putExtra("city", cityTo);
                    intent.putExtra("cost", cost);
                    intent.putExtra("passengers", passengers);
                    intent.putExtra("addressTo", addressTo);
                    startActivityForResult(intent, 2);
                }
            }
        });

        textViewAddressToLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no destination the link opens the picker; with one, the same tap clears it
                // in memory, on screen and in storage.
                if (to_lat == null) {
                    Intent intent = new Intent(MapActivity.this, PoputkaActivity.class);
                    startActivityForResult(intent, 2);
                } else {
                    to_lat = null;
                    to_lng = null;
                    cityTo = null;
                    // Four passengers is also the default onActivityResult uses when the picker
                    // returns no passenger count.
                    passengers = 4;

                    textViewAddressToLink.setText(getString(R.string.specify_to_address));
                    textViewAddressTo.setText(getString(R.string.specify_to_null_help));

                    // Redrawing here removes the destination marker, since showBalloon only adds
                    // it while to_lat is set.
                    showBalloon();

                    setKeyString("car_to_cost", null);
                    setKeyString("car_to_lat", null);
                    setKeyString("car_to_lng", null);
                    // The passenger key is cleared by writing -1, while the string keys are
                    // cleared with null.
                    setKeyInteger("car_to_passengers", -1);
                }
            }
        });

        imageViewChat = (ImageView) findViewById(R.id.imageView37);
        imageViewChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MapActivity.this, ChatActivity.class);
                startActivity(intent);
            }
        });

        textViewRegisterCarDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside the queue, a tap opens the registration form; inside it, the tap sends a
                // queue-cancel request instead.
                if (!is_register) {

                    // Any exception thrown by show() is swallowed, so the tap then does nothing.
                    try {
                        dialogRegisterInfo.show();
                    } catch (Exception e) {
                    }

                } else {
                    showProgressDialog();

                    CallbackResponse<Response<Empty>> request = new CallbackResponse<Response<Empty>>();
                    request.setContext(activity);
                    request.setResult(new Result<Response<Empty>>() {
                        @Override
                        public void success(Response<Empty> responseObject) {
                            hideProgressDialog();

                            // The field holds the order poll by now (onResume's scheduleRegister
                            // replaced the 30-second refresh), so no offers are polled until
                            // register() or a resume starts it again.
                            scheduleTaskExecutor.shutdown();
                            scheduleTaskExecutor.shutdownNow();

                            displaySadMessage(getString(R.string.registration_car_delete_true));
                            textViewRegisterCarDelete.setText(getString(R.string.register_car));

                            is_register = false;

                            // register() hides the destination controls while the car is queued,
                            // so leaving the queue makes them visible again.
                            textViewAddressTo.setVisibility(View.VISIBLE);
                            textViewAddressToLink.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void error(Response<Empty> error) {

                        }
                    });
                    OrdersCarsService.getService().registerQueueCarsCancel(getToken(), request);
                }
            }
        });

        // The form cannot be dismissed by back or outside touches; only its close icon or a
        // successful register() hides it.
        dialogRegisterInfo = new Dialog(this, R.style.DialogCarOrder);
        dialogRegisterInfo.setContentView(R.layout.dialog_car_map_info);
        dialogRegisterInfo.setCancelable(false);
        dialogRegisterInfo.setCanceledOnTouchOutside(false);

        ImageView imageViewDialogRegisterInfoClose = (ImageView) dialogRegisterInfo.findViewById(R.id.imageViewDialogClose);
        imageViewDialogRegisterInfoClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    dialogRegisterInfo.hide();
                }
            }
        });

        Button buttonDialogRegisterTake = (Button) dialogRegisterInfo.findViewById(R.id.button16);
        buttonDialogRegisterTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // register() reads the min-cost, max-distance and auto-take fields at the moment
                // of the tap.
                register();
            }
        });

        editTextRegisterMinCost = (EditText) dialogRegisterInfo.findViewById(R.id.editText11);
        editTextRegisterMaxDist = (EditText) dialogRegisterInfo.findViewById(R.id.editText12);
        checkBoxRegisterAutoTake = (CheckBox) dialogRegisterInfo.findViewById(R.id.checkBox2);

        dialogBalance = new Dialog(this, R.style.DialogCarOrder);
        dialogBalance.setContentView(R.layout.dialog_car_map_balance);
        dialogBalance.setCancelable(false);
        dialogBalance.setCanceledOnTouchOutside(false);

        Button buttonBalance  = (Button) dialogBalance.findViewById(R.id.buttonYes);
        buttonBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MapActivity.this, BlillingTopActivity.class);
                startActivity(intent);
            }
        });

        ImageView imageViewDialogClose = (ImageView) dialogBalance.findViewById(R.id.imageViewDialogClose);
        imageViewDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyString(Activity.KEY_EVENT_ORDER_SHOW, "");

                if (!isFinishing()) {
                    // is_dialog_balance stays true after closing, so update() will not bring this
                    // dialog back.
                    dialogBalance.hide();
                }
            }
        });

        textViewBalanceMin = (TextView) dialogBalance.findViewById(R.id.textView136);

        // Placeholder text until a map update or geocode result supplies the start address.
        textViewAddress.setText(getString(R.string.search_address_loading));

        dialogEventOrder = new Dialog(this, R.style.DialogCarOrder);
        dialogEventOrder.setContentView(R.layout.dialog_car_event_order);
        dialogEventOrder.setCancelable(false);
        dialogEventOrder.setCanceledOnTouchOutside(false);

        // Declared final so the dialog's button listeners and the load handler below can read and
        // fill them.
        final EditText editTextFrom  = (EditText) dialogEventOrder.findViewById(R.id.editText4);
        final EditText  editTextTo = (EditText) dialogEventOrder.findViewById(R.id.editText5);

        // Only shown when the server returned an existing event order; see the handler on
        // imageViewEventOrder.
        final Button buttonDeleteEvent = (Button) dialogEventOrder.findViewById(R.id.button22);
        buttonDeleteEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();

                CallbackResponse<Response<Empty>> request = new CallbackResponse<Response<Empty>>();
                request.setContext(activity);
                request.setResult(new Result<Response<Empty>>() {
                    @Override
                    public void success(Response<Empty> responseObject) {
                        hideProgressDialog();

                        displaySadMessage(getString(R.string.dialog_car_event_order_delete));

                        dialogEventOrder.hide();
                    }

                    @Override
                    public void error(Response<Empty> error) {

                    }
                });
                OrdersCarsService.getService().eventOrderDelete(getToken(), request);
            }
        });

        Button buttonYes  = (Button) dialogEventOrder.findViewById(R.id.buttonYes);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are required: if either is empty, only a message is shown and no
                // request is sent.
                if(editTextFrom.getText() == null ||
                        editTextFrom.getText().length() == 0 ||
                        editTextTo.getText() == null ||
                        editTextTo.getText().length() == 0){

                    displaySadMessage(getString(R.string.dialog_car_event_order_required));
                } else {
                    showProgressDialog();

                    CallbackResponse<Response<Empty>> request = new CallbackResponse<Response<Empty>>();
                    request.setContext(activity);
                    request.setResult(new Result<Response<Empty>>() {
                        @Override
                        public void success(Response<Empty> responseObject) {
                            hideProgressDialog();

                            displaySadMessage(getString(R.string.dialog_car_event_order_save));
                            setKeyString(Activity.KEY_EVENT_ORDER_SHOW, "");
                            dialogEventOrder.hide();
                        }

                        @Override
                        public void error(Response<Empty> error) {

                        }
                    });
                    // The event order is saved for the current city by name, together with the raw
                    // from and to texts.
                    OrdersCarsService.getService().eventOrder(
                            getCity().getName(),
                            editTextFrom.getText().toString(),
                            editTextTo.getText().toString(),
                            getToken(), request);
                }
            }
        });

        ImageView imageViewDialogOrderClose = (ImageView) dialogEventOrder.findViewById(R.id.imageViewDialogClose);
        imageViewDialogOrderClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeyString(Activity.KEY_EVENT_ORDER_SHOW, "");

                if (!isFinishing()) {
                    dialogEventOrder.hide();
                }
            }
        });

        imageViewEventOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();

                CallbackResponse<Response<GetEventOrder>> request = new CallbackResponse<Response<GetEventOrder>>();
                request.setContext(activity);
                request.setResult(new Result<Response<GetEventOrder>>() {
                    @Override
                    public void success(Response<GetEventOrder> responseObject) {
                        hideProgressDialog();

                        // With no saved event order the form is emptied and the delete button
                        // hidden; otherwise it is filled from the server and deletion is offered.
                        if(responseObject.getData() == null || responseObject.getData().getFrom() == null){
                            editTextFrom.setText("");
                            editTextTo.setText("");

                            buttonDeleteEvent.setVisibility(View.GONE);
                        } else {
                            editTextFrom.setText(responseObject.getData().getFrom());
                            editTextTo.setText(responseObject.getData().getTo());

                            buttonDeleteEvent.setVisibility(View.VISIBLE);
                        }

                        if (!isFinishing()) {
                            dialogEventOrder.show();
                        }
                    }

                    @Override
                    public void error(Response<GetEventOrder> error) {

                    }
                });
                OrdersCarsService.getService().eventOrderGet(getToken(), request);
            }
        });

        // Keeps the screen on for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        init();

        map.eventUpdate(new ru.fentador.maps.Callback(){
            @Override
            public void success(AddressItem response) {
                // Each address the map reports replaces the start-address label.
                textViewAddress.setText(response.getName());
            }

            @Override
            public void error(String error) {
                // Map errors are shown only while isVisible is set.
                if (isVisible) {
                    displayErrorMessage(activity.getString(R.string.error_request) + error);
                }
            }
        });

        map.onCallbackReady(new CallbackReady() {
            @Override
            public void ready() {
                // Runs once the map is ready: restores any destination, then positions the start
                // point and draws markers.
                if (to_lat != null) {
                    // A restored destination is geocoded from a point string in the map's own
                    // order: "lng, lat" for Yandex, "lat, lng" for Google.
                    searchTo(Config.isYandexMap() ? to_lng + ", " + to_lat : to_lat + ", " + to_lng);
                }

                // The start point prefers the location fix and falls back to the city centre;
                // lat/lng are set to the same point so the marker and register() agree.
                if(getLat() != null) {
                    map.setPositionAnimationTo(getLat(), getLng());
                    map.search(getLng(), getLat(), false, null);

                    lat = getLat();
                    lng = getLng();
                } else {
                    map.setPositionAnimationTo(getCity().getLat(), getCity().getLng());
                    map.search(getCity().getLng(), getCity().getLat(), false, null);

                    lat = getCity().getLat();
                    lng = getCity().getLng();
                }

                showBalloon();

                // First car-info refresh issued from the ready path.
                update();
            }
        });

        // The register/delete label stays hidden until the first car-info response decides its
        // text.
        textViewRegisterCarDelete.setVisibility(View.GONE);

        // The map starts at the fix if one exists, else at the city centre, the same choice the
        // ready callback makes.
        if(getLat() != null) {
            map.init(activity, getLat(), getLng(), getCity(), false);
        } else {
            map.init(activity, getCity().getLat(), getCity().getLng(), getCity(), false);
        }

        // Stored in the inherited field, which the queue-cancel handler shuts down and register()
        // tests with isShutdown().
        scheduleTaskExecutor = Executors.newScheduledThreadPool(1);

        // Refresh car info every 30 seconds on the UI thread
        scheduleTaskExecutor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                });
            }
        }, 0, 30, TimeUnit.SECONDS);
    }

    /**
     * Requests car info and applies the answer to the register label, route counter, chat icon and
     * balance dialog; registerQueueCars() is then called straight away, without waiting for that
     * answer.
     */
    void update(){
        CallbackResponse<Response<CarInfo>> request = new CallbackResponse<Response<CarInfo>>();
        request.setContext(activity);
        request.setResult(new Result<Response<CarInfo>>() {
            @Override
            public void success(Response<CarInfo> object) {
                // Overwrites any local is_register value set by register() or the cancel handler
                // with the server's view.
                is_register = object.getData().isRegister();

                if (is_register) {
                    textViewRegisterCarDelete.setText(getString(R.string.registration_car_delete));
                } else {
                    textViewRegisterCarDelete.setText(getString(R.string.register_car));
                }

                // Making the label visible here ends the hidden state set in onCreate.
                textViewRegisterCarDelete.setVisibility(View.VISIBLE);

                textViewRoutesAll.setText(String.format(getString(R.string.title_routes_poputka_all_count),object.getData().getCountRoutes() + ""));

                // The chat icon lights up only when the server's last chat id exceeds the stored
                // one, which is then saved: stored 5, server 7 gives the active icon and stores 7,
                // and the next poll with 7 shows the plain icon.
                if(object.getData().getChatLastId() > getKeyInteger("chat_last_id",0)){
                    imageViewChat.setImageResource(R.drawable.ic_chat_active);
                    setKeyInteger("chat_last_id",object.getData().getChatLastId());
                } else {
                    imageViewChat.setImageResource(R.drawable.ic_chat);
                }

                // Filled only once, so the balance text keeps the first value received.
                if(balance_min == null){
                    balance_min = object.getData().getCarMinCost();
                    textViewBalanceMin.setText(String.format(getString(R.string.dialog_car_map_balance_text),balance_min));
                }

                // The dialog appears at most once per instance, on the first response where
                // isBalance() is false; the flag is set before show() so a throwing show() is not
                // retried.
                if(!object.getData().isBalance() && !is_dialog_balance){
                    try {
                        is_dialog_balance = true;
                        dialogBalance.show();
                    } catch (Exception e){}
                }
            }

            @Override
            public void error(Response<CarInfo> error) {

            }
        });
        ApiService.getUser().carInfo(getToken(),request);

        // Runs on every update(), including each 30-second tick and each resume.
        registerQueueCars();
    }

    @Override
    void search(String search, boolean view){
        map.search(search, view , new retrofit.Callback<AddressItem>() {
            @Override
            public void success(AddressItem addressItem, retrofit.client.Response response) {
                setAddressFrom(addressItem);
            }

            @Override
            public void failure(RetrofitError error) {
                showRequestError();
            }
        });
    }

    @Override
    void search(Location location,boolean view){
        if (isAddressFrom)
            return;
        map.search(location.getLongitude(), location.getLatitude(), view,new retrofit.Callback<AddressItem>() {
            @Override
            public void success(AddressItem addressItem, retrofit.client.Response response) {
                setAddressFrom(addressItem);
            }

            @Override
            public void failure(RetrofitError error) {
                showRequestError();
            }
        });
    }

    /**
     * Moves the start point to the geocoded item, updates the label and redraws the markers.
     */
    private void setAddressFrom(AddressItem addressItem){
        textViewAddress.setText(addressItem.getName());

        lat = addressItem.getLat();
        lng = addressItem.getLng();

        showBalloon();
    }

    @Override
    void showBalloon(){
        Resources res = getResources();
        map.clearMarkers();
        map.addMarker(lat,lng,res.getDrawable(R.drawable.location),getString(R.string.my_point));

        if(to_lat != null)
            map.addMarker(to_lat, to_lng, res.getDrawable(R.drawable.ic_destination), getString(R.string.balloon_order_end_title));

        // With a destination the view zooms to fit both markers; without one it centres on the
        // start point.
        if(to_lat != null){
            map.zoomMarkers();
        } else {
            map.setPositionAnimationTo(lat, lng);
        }

        // Hides the progress dialog opened by the address-pick and other flows that end in a
        // redraw.
        hideProgressDialog();
    }

    /**
     * Sends the queue registration built from the current start point, stored destination and form
     * fields; on success it switches the screen into queued mode.
     */
    private void register() {
        showProgressDialog();

        final CallbackResponse<Response<Empty>> request = new CallbackResponse<Response<Empty>>();
        request.setContext(activity);
        request.setResult(new Result<Response<Empty>>() {
            @Override
            public void success(Response<Empty> object) {
                hideProgressDialog();

                textViewRegisterCarDelete.setText(getString(R.string.registration_car_delete));

                is_register = true;

                // While queued, the destination cannot be changed or cleared, so its link is
                // hidden.
                textViewAddressToLink.setVisibility(View.GONE);

                // The summary stays visible only if a destination is set, so the driver still sees
                // it while queued.
                if (to_lng == null) {
                    textViewAddressTo.setVisibility(View.GONE);
                }

                if (!isFinishing()) {
                    try {
                        dialogRegisterInfo.hide();
                    } catch (Exception e) {
                    }
                }

                // Leaving the queue stopped the order poll; joining again restarts it.
                if (scheduleTaskExecutor.isShutdown()) {
                    scheduleRegister();
                }
            }

            @Override
            public void error(Response<Empty> error) {

            }
        });

        String is_auto_take;
        // The auto-take checkbox is sent as "1" or "0".
        if (checkBoxRegisterAutoTake.isChecked()) {
            is_auto_take="1";
        } else {
            is_auto_take="0";
        }

        // Coordinates are sent as text with longitude before latitude; the destination comes from
        // the persisted keys via getCarToLng/getCarToLat rather than to_lat/to_lng, and the
        // destination city id is an empty string when none is chosen.
        OrdersCarsService.getService().registerQueueCars(getCity().getId(),
                cityTo != null ? cityTo.getId() : "",
                lng + "",
                lat + "",
                getCarToLng() + "",
                getCarToLat() + "",
                cost,
                passengers + "",
                is_auto_take,
                editTextRegisterMinCost.getText().toString(),
                editTextRegisterMaxDist.getText().toString(),
                getToken(), request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        // Only RESULT_OK answers are handled; cancelled pickers leave everything as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                AddressItem address = (AddressItem) data.getSerializableExtra("address");
                // Set before the search so location fixes arriving meanwhile cannot replace the
                // chosen start address.
                isAddressFrom = true;

                showProgressDialog();
                // The query is built as the city word, the current city's name and the address
                // text, for example "<city word> Kazan, Lenina 1".
                search(getString(R.string.city_lower) + " " + getCity().getName() + ", " + address.getAddress().toString(), true);
            }

            if (requestCode == 2) {
                addressTo = (AddressItem) data.getSerializableExtra("address");
                // The passenger count is saved at once, while cost is stored only when the picker
                // returned one.
                passengers = data.getIntExtra("passengers", 4);
                cost = data.getStringExtra("cost");
                setKeyInteger("car_to_passengers", passengers);

                cityTo = (City) data.getSerializableExtra("city");

                if (cost != null) {
                    setKeyString("car_to_cost", cost);
                }

                // With an address, the destination is geocoded and then shown by searchTo; without
                // one, setAddressTo uses the city centre directly.
                if (addressTo != null) {
                    searchTo(getString(R.string.city_lower) + " " + cityTo.getName() + ", " + addressTo.getAddressFull());
                } else {
                    setAddressTo();
                }
            }
        }
    }

    /**
     * Sets to_lat/to_lng from cityTo and then addressTo, builds the summary text and redraws the
     * markers.
     */
    void setAddressTo(){
        String text = "";

        if (cityTo != null) {
            text = cityTo.getName();

            to_lat = cityTo.getLat();
            to_lng = cityTo.getLng();
        }

        if (addressTo != null) {
            if (cityTo != null) {
                text += ", ";
            }
            text += addressTo.getAddressFull();

            // An address without coordinates keeps the point searchTo geocoded and stored.
            to_lat = addressTo.getLat() != null ? addressTo.getLat() : getCarToLat();
            to_lng = addressTo.getLng() != null ? addressTo.getLng() : getCarToLng();
        }

        // A separator is added only after earlier text: city "Kazan", address "Lenina 1" and 3
        // passengers give "Kazan, Lenina 1, <free passengers>: 3".
        text+= (text.equals("") ? "" : ", ") + getString(R.string.free_passengers) + ": " + passengers;

        // A cost of "0" or "" leaves out the price; "500" appends ", 500 <rub>".
        if(!cost.equals("0") && !cost.equals("")) {
            text+= ", "+cost+" "+getString(R.string.rub);
        }

        textViewAddressTo.setText(text);

        // With a destination set, the link now offers to delete it.
        textViewAddressToLink.setText(getString(R.string.specify_delete_to_address));

        showBalloon();
    }

    /**
     * Geocodes a destination query without moving the view, stores the coordinates and refreshes
     * the summary; a failure only shows a request error.
     */
    void searchTo(String search){
        map.search(search, false, new retrofit.Callback<AddressItem>() {
            @Override
            public void success(AddressItem addressItem, retrofit.client.Response response) {
                // setAddressTo() below may overwrite to_lat/to_lng again with cityTo or addressTo
                // coordinates. The stored car_to_lat/car_to_lng keys keep the geocoded values, which
                // an address without coordinates falls back to.
                to_lng = addressItem.getLng();
                to_lat = addressItem.getLat();

                setKeyString("car_to_lng", "" + to_lng);
                setKeyString("car_to_lat", "" + to_lat);

                setAddressTo();
            }

            @Override
            public void failure(RetrofitError error) {
                showRequestError();
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();

        update();
    }

}
