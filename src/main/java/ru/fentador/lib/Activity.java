/*
 * Base activity that other screens extend to share a custom action bar, a settings store, loading
 * dialogs and location tracking. onCreate wires the action bar buttons, opens the "setting"
 * preferences that back every getter and setter here, builds the location objects and initialises
 * the image loader. onResume registers the check-in receiver and starts a background last-location
 * lookup plus live updates; onPause unregisters the receiver and stops those updates. Token,
 * order, city and coordinates are kept as preference strings or ints, with the token and city also
 * cached in memory. Server calls go through ApiService with the cached token and a
 * CallbackResponse bound to this activity.
 */
package ru.fentador.lib;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import ru.fentador.CityActivity;
import ru.fentador.PlacesConstants;
import ru.fentador.R;
import ru.fentador.SettingActivity;
import ru.fentador.StartActivity;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.json.City.City;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.User.User;
import ru.fentador.api.services.ApiService;
import ru.fentador.car.MapActivity;
import ru.fentador.lib.adapters.CheckBoxItem;
import ru.fentador.receivers.LocationChangedReceiver;
import ru.fentador.receivers.PassiveLocationChangedReceiver;
import ru.fentador.utils.PlatformSpecificImplementationFactory;
import ru.fentador.utils.base.ILastLocationFinder;
import ru.fentador.utils.base.LocationUpdateRequester;

/**
 * Every preference getter and setter dereferences sharedPref or storage, which are only assigned
 * in onCreate when the application context is non-null, so subclasses must let onCreate run first.
 */
public class Activity extends FragmentActivity {
    public static String KEY_EVENT_ORDER_SHOW = "event_order_show";
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor storage;
    private TextView textViewActionBarTitle;
    protected ImageView imageViewActionBarBack;
    ImageView imageViewActionBarHome;
    ImageView imageViewActionBarSetting;
    /**
     * True between onResume and onPause; onPause clears it before super.onPause and onResume sets
     * it after super.onResume.
     */
    public boolean isVisible = true;
    public boolean mMapIsTouched = false;
    public static Double debugLat = null;
    public static Double debugLon = null;

    /**
     * Created lazily and reused, so consecutive progressDialog calls update the same dialog
     * instead of stacking new ones.
     */
    protected ProgressDialog progressDialog;
    protected ProgressDialog progressDialogActive;
    protected Dialog dialogReferral;
    /**
     * Holds the pending auto-hide for progressDialog; each new show cancels it before scheduling a
     * fresh one, so only the latest timeout fires.
     */
    Timer timerProgressDialog;
    Timer timerProgressDialogActive;
    private static String _token;

    // Определение последней геолокации
    protected ILastLocationFinder lastLocationFinder;
    protected LocationUpdateRequester locationUpdateRequester;
    protected PackageManager packageManager;
    protected Criteria criteria;
    protected NotificationManager notificationManager;
    protected LocationManager locationManager;
    protected PendingIntent locationListenerPendingIntent;
    protected PendingIntent locationListenerPassivePendingIntent;
    protected IntentFilter newCheckinFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar views are only looked up when an action bar exists, so
        // hiddenActionBarBack and hiddenSetting need one, or their field is null.
        if (this.getActionBar() != null) {
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getActionBar().setCustomView(R.layout.action_bar);

            // findViewById reaches the custom action bar view because it is part of the window's
            // decor.
            textViewActionBarTitle = (TextView) findViewById(R.id.textViewActionBarTitle);
            imageViewActionBarBack = (ImageView) findViewById(R.id.imageViewActionBarBack);
            imageViewActionBarSetting = (ImageView)findViewById(R.id.imageViewActionBarSetting);
            imageViewActionBarHome = (ImageView)findViewById(R.id.imageViewActionBarHome);

            imageViewActionBarSetting.setVisibility(View.VISIBLE);
            imageViewActionBarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity.this.finish();
                }
            });
            imageViewActionBarSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Activity.this, SettingActivity.class);
                    startActivity(intent);
                }
            });
            imageViewActionBarHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Activity.this, StartActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing
                    // StartActivity in the task instead of stacking a second copy on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }

        Context context = this.getApplicationContext();

        if (context != null) {
            // The editor is kept for the activity's lifetime and every setter calls apply, which
            // writes to memory at once and to disk asynchronously.
            sharedPref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
            storage = sharedPref.edit();
        }

        // Builds the criteria, managers and pending intents that requestLocationUpdates and
        // disableLocationUpdates use later, so it must run before onResume.
        location();

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .writeDebugLogs() // Remove for release app
                .defaultDisplayImageOptions(defaultOptions)
                .diskCacheExtraOptions(480, 320, null) // Can slow ImageLoader, use it carefully
                .build();
        // Runs in every activity's onCreate; the library keeps its first configuration and ignores
        // later init calls until it is destroyed.
        ImageLoader.getInstance().init(config);
    }

    public void startActivityCity() {
        Intent intent = new Intent(this, CityActivity.class);
        // The "main" action extra tells the city screen where it was opened from.
        intent.putExtra("action", "main");
        startActivity(intent);
    }

    public void startActivityProfile() {
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    public void startActivityCarMap() {
        Intent intent = new Intent(this, MapActivity.class);
        startActivity(intent);
    }

    void location() {
        criteria = new Criteria();
        // One constant chooses between fine accuracy and low power; the same criteria drive both
        // the active request and the best-provider checks.
        if (PlacesConstants.USE_GPS_WHEN_ACTIVITY_VISIBLE)
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
        else
            criteria.setPowerRequirement(Criteria.POWER_LOW);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.getProviders(true);

        Intent activeIntent = new Intent(this, LocationChangedReceiver.class);
        // Both pending intents use request code 0 but target different receiver classes, so they
        // stay distinct; FLAG_UPDATE_CURRENT reuses an existing one and replaces its extras.
        locationListenerPendingIntent = PendingIntent.getBroadcast(this, 0,
                activeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent passiveIntent = new Intent(this, PassiveLocationChangedReceiver.class);
        locationListenerPassivePendingIntent = PendingIntent.getBroadcast(this, 0,
                passiveIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        lastLocationFinder = PlatformSpecificImplementationFactory.getLastLocationFinder(this);
        // Results found by the last-location finder are passed to
        // oneShotLastLocationUpdateListener, which only forwards them to addLog.
        lastLocationFinder.setChangedLocationListener(oneShotLastLocationUpdateListener);
        locationUpdateRequester = PlatformSpecificImplementationFactory.getLocationUpdateRequester(locationManager);

    }

    protected LocationListener oneShotLastLocationUpdateListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            addLog("location", "main onLocationChanged lat=" + location.getLatitude() + " lng=" + location.getLongitude());
        }

        public void	onProviderDisabled(String provider) {}
        public void	onProviderEnabled(String provider) {}
        public void	onStatusChanged(String provider, int status, Bundle extras) {}
    };

    public void hiddenActionBarBack() {
        // Requires an action bar; otherwise imageViewActionBarBack was never assigned.
        this.imageViewActionBarBack.setVisibility(View.INVISIBLE);
    }

    public boolean isGuest() {
        // Reads preferences directly rather than the static token cache, so a stored null token,
        // which setToken writes as a removal, makes the user a guest.
        return (sharedPref.getString("token", null) == null);
    }

    public void setKeyString(String key, String val) {
        storage.putString(key, val);
        storage.apply();
    }

    public void setKeyInteger(String key, Integer val) {
        storage.putInt(key, val);
        storage.apply();
    }

    public void setToken(String token) {
        _token = token;
        // Storing null through putString removes the key, so setToken(null) signs the user out as
        // far as isGuest is concerned.
        storage.putString("token", token);
        storage.apply();
    }

    public void setTokenSms(String token) {
        storage.putString("token_sms", token);
        storage.apply();
    }

    public void setLocation(Double lat, Double lng) {
        // Both coordinates must be non-null because toString is called on them; they are stored as
        // text, for example 55.75 becomes "55.75", which getLat and getLng parse back.
        storage.putString("lat", lat.toString());
        storage.putString("lng", lng.toString());
        storage.apply();
    }

    public void setLocation(Location location) {
        // A null location is ignored, leaving the previously stored coordinates in place.
        if (location != null)
            setLocation(location.getLatitude(), location.getLongitude());
    }

    public Double getCarToLng() {
        Double lng = null;
        String coord = sharedPref.getString("car_to_lng", null);
        if (coord != null)
            try { lng = Double.valueOf(coord); } catch (Exception e) { }
        return lng;
    }

    public Double getCarToLat() {
        Double lat = null;
        String coord = sharedPref.getString("car_to_lat", null);
        if (coord != null)
            try { lat = Double.valueOf(coord); } catch (Exception e) { }

        return lat;
    }

    public Double getLng() {
        Double lng = null;
        String coord = sharedPref.getString("lng", null);
        if (coord != null)
            try { lng = Double.valueOf(coord); } catch (Exception e) { }
        return lng;
    }
    public Double getLat() {
        Double lat = null;
        String coord = sharedPref.getString("lat", null);
        if (coord != null)
            try { lat = Double.valueOf(coord); } catch (Exception e) { }

        return lat;
    }

    public void setCoreOrderStatus(int status) {
        storage.putInt("orderStatus", status);
        storage.apply();
    }

    public void setCoreOrderId(String orderId) {
        storage.putString("orderId", orderId);
        storage.apply();
    }

    public void addCompleteOrderId(String orderId) {
        // The set from getStringSet is copied before adding because the returned instance must not
        // be modified; the HashSet also drops a duplicate order id.
        Set<String> completedOrders = new HashSet<String>(sharedPref.getStringSet("completed_orders", new HashSet<String>()));
        completedOrders.add(orderId);

        storage.putStringSet("completed_orders", completedOrders);
        storage.apply();
    }

    public void addCancelOrderId(String orderId) {
        // Same copy-then-add pattern as addCompleteOrderId, kept under a separate key.
        Set<String> cancelledOrders = new HashSet<String>(sharedPref.getStringSet("cancel_orders", new HashSet<String>()));
        cancelledOrders.add(orderId);

        storage.putStringSet("cancel_orders", cancelledOrders);
        storage.apply();
    }

    public String getTokenSms() {
        return sharedPref.getString("token_sms", null);
    }

    public String getCoreOrderId() {
        return sharedPref.getString("orderId", null);
    }

    public Integer getCoreOrderStatus() {
        // Returns 0 when no status has been stored yet.
        return sharedPref.getInt("orderStatus", 0);
    }

    public void setPhone(String phone) {
        storage.putString("phone", phone);
        storage.apply();
    }

    public void setCity(City city) {
        Gson gson = new Gson();

        // The city is stored as Gson JSON and also cached in Config so getCity can skip parsing.
        storage.putString("city", gson.toJson(city) );
        storage.apply();

        Config.getInstance().city = city;
    }

    public void setCityUser(City city) {
        CallbackResponse<Response<Empty>> callback = new CallbackResponse<>();

        callback.setContext(this);

        callback.setResult(new Result<Response<Empty>>(){
            @Override
            public void success(Response<Empty> result) {

            }

            @Override
            public void error(Response<Empty> result) {

            }
        });

        // Only informs the server of the city id with the current token; both callback branches
        // ignore the result, and the local copy is set separately by setCity.
        ApiService.getUser().setCity(city.getId(), this.getToken(), callback);
    }

    public City getCity() {
        City city = null;
        // The Config cache wins over preferences, so a city set through setCity in this process is
        // returned without reading storage.
        if (Config.getInstance().city != null)
            return Config.getInstance().city;

        Gson gson = new Gson();
        String _json = sharedPref.getString("city", null);

        if (_json != null) {
            JSONObject jsonObj = null;

            try {
                // Parsing into JSONObject first checks that the stored text is valid JSON; if it
                // is not, jsonObj stays null, Config.city is still null from the check above, and
                // null is returned.
                jsonObj = new JSONObject(_json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonObj != null) {
                Config.getInstance().city = gson.fromJson( jsonObj.toString(), City.class);
            }

            city = Config.getInstance().city;
        }
        return city;
    }

    public String getKeyString(String key) {
        return sharedPref.getString(key, null);
    }

    public Integer getKeyInteger(String key, Integer defValue) {
        Integer val = defValue;
        try {
            // getInt throws when the key holds a non-int value such as a string; the catch then
            // returns defValue.
            val = sharedPref.getInt(key, val);
        } catch (Exception e) {}
        return val;
    }
    public String getPhone() {
        return sharedPref.getString("phone", null);
    }

    /**
     * The token is cached in a static field shared by every instance for the whole process. Once a
     * non-null value has been read, it is returned until setToken replaces it in both the cache
     * and preferences, while isGuest reads preferences directly.
     */
    public String getToken() {
        // Only reads preferences while the cache is empty; a missing stored token leaves it null,
        // so the next call reads storage again.
        if (_token == null)
            _token = sharedPref.getString("token", null);

        return _token;
    }

    public void setActionBarTitle(String title) {
        this.setTitle(title);
        // The custom title view is null when there was no action bar, so only the window title is
        // set then.
        if (this.textViewActionBarTitle != null)
            this.textViewActionBarTitle.setText(title);
    }

    public void hiddenSetting() {
        // Requires an action bar; otherwise imageViewActionBarSetting was never assigned.
        this.imageViewActionBarSetting.setVisibility(View.INVISIBLE);
    }

    public void displaySadMessage(final String message) {
        // Null and very short messages are dropped, so for example a two-character "OK" shows no
        // toast; posting through runOnUiThread lets callbacks on other threads call this.
        if (message != null && message.length() >= 3 && getApplicationContext() != null) {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void displayErrorMessage(final String message) {
        displaySadMessage(message);
    }

    public void showRequestError() {
        this.displaySadMessage(getString(R.string.error_request));
    }

    public void showInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method manager to hide the soft keyboard for the field's window, and only
        // when it was shown implicitly.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public String getFileName(String fileName) {
        String path = null;
        try {
            // getExternalFilesDir can return null when external storage is unavailable; the
            // resulting exception is swallowed and null is returned.
            path = this.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath();
            // For "photo.jpg" the result is the app's external DCIM directory path followed by
            // "/photo.jpg".
            path = path + "/" + fileName;
        } catch (Exception e) {}
        return path;
    }

    /**
     * One ProgressDialog is reused for every call. The delay passed to Timer.schedule is in
     * milliseconds, as the parameter name says, so 8000 hides the dialog after 8 seconds. Every
     * failure, including a failed show, is swallowed.
     */
    public void progressDialog(String msg, int timeOutMillis) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);

        try {
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(true);
            // The show failure is caught on its own so the layout, animation and auto-hide timer
            // are still set up.
            try {
                progressDialog.show();
            } catch (Exception e) {
            }

            // Replacing the content view after show swaps in the custom layout, whose text view
            // repeats the message and whose image spins with the rotate animation.
            progressDialog.setContentView(R.layout.progress_dialog);
            ImageView imageView = (ImageView) progressDialog.findViewById(R.id.imageView);
            TextView textView = (TextView) progressDialog.findViewById(R.id.textView);
            textView.setText(msg);
            Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate);
            imageView.setAnimation(rotation);

            if (timerProgressDialog != null) {
                timerProgressDialog.purge();
                timerProgressDialog.cancel();
                timerProgressDialog = null;
            }

            timerProgressDialog = new Timer();
            timerProgressDialog.schedule(new HideProgressDialogTimeTask(), timeOutMillis);

        } catch (Exception e) {

        }
    }

    public void showProgressDialogActive(String msg, int timeOutMillis) {
        if (progressDialogActive == null)
            progressDialogActive = new ProgressDialog(this);

        try {
            progressDialogActive.setCancelable(false);
            progressDialogActive.setCanceledOnTouchOutside(false);
            progressDialogActive.setMessage(msg);
            progressDialogActive.setIndeterminate(true);
            // Unlike progressDialog, a failed show here jumps to the outer catch, so no layout or
            // auto-hide timer is set up.
            progressDialogActive.show();

            progressDialogActive.setContentView(R.layout.progress_dialog);
            ImageView imageView = (ImageView) progressDialogActive.findViewById(R.id.imageView);
            TextView textView = (TextView) progressDialogActive.findViewById(R.id.textView);
            textView.setText(msg);
            Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate);
            imageView.setAnimation(rotation);

            if (timerProgressDialogActive != null) {
                timerProgressDialogActive.purge();
                timerProgressDialogActive.cancel();
                timerProgressDialogActive = null;
            }

            timerProgressDialogActive = new Timer();
            timerProgressDialogActive.schedule(new HideProgressDialogActiveTimeTask(), timeOutMillis);
        } catch (Exception e) {
        }
    }

    public void showProgressDialog(String msg, int timeOutMillis) {
        progressDialog(msg, timeOutMillis);
    }

    public void showProgressDialog(String msg) {
        progressDialog(msg, 8000);
    }

    public void showProgressDialog() {
        // Skips the call while the dialog is already showing, so repeated calls keep the current
        // message and timer rather than resetting the timeout.
        if (progressDialog == null || progressDialog.isShowing() == false ) {
            progressDialog(getString(R.string.loader_default_message), 8000);
        }
    }

    public void calcUser(User user) {
        // The dialog stays up until success hides it; the error branch does nothing, so on failure
        // the timeout is what hides it.
        this.showProgressDialog();
        CallbackResponse<Response<ru.fentador.api.json.Result>> callback = new CallbackResponse<>();
        callback.setContext(this);

        callback.setResult(new Result<Response<ru.fentador.api.json.Result>>(){
            @Override
            public void success(Response<ru.fentador.api.json.Result> result) {
                hideProgressDialog();
                // Starts a direct call to the number the server returns, which needs the phone
                // call permission at runtime.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + result.getData().getResult()));
                startActivity(intent);
            }

            @Override
            public void error(Response<ru.fentador.api.json.Result> result) {

            }
        });

        // The server resolves the number from the user id and the phone hash, so the raw number is
        // never held on the client before this request.
        ApiService.getUser().getPhone(user.getId(), user.getPhoneHash(), this.getToken(), callback);
    }

    public void hideProgressDialog(String log) {
        // The log argument is ignored.
        hideProgressDialog();
    }

    public void hideProgressDialog() {
        try {
            // Dismisses only a showing dialog of an activity that is not finishing; the timer is
            // cancelled in every case so a late timeout cannot fire.
            if (progressDialog != null && progressDialog.isShowing() && this.isFinishing() != true) {
                progressDialog.dismiss();
            }

            if (timerProgressDialog != null) {
                timerProgressDialog.purge();
                timerProgressDialog.cancel();
                timerProgressDialog = null;
            }
        } catch (Exception e) { }

    }

    public void hideProgressDialogActive() {
        if (progressDialogActive != null) {
            if (progressDialogActive.isShowing() == true) {
                try {
                    if (this.isFinishing() != true) {
                        progressDialogActive.dismiss();
                    }
                } catch (Exception e) {}
            }
        }
    }

    /**
     * TimerTask.run executes on the Timer's own thread, not the UI thread; hideProgressDialog
     * catches whatever that raises.
     */
    private class HideProgressDialogTimeTask extends TimerTask {
        @Override
        public void run() {
            hideProgressDialog();
        }
    }

    private class HideProgressDialogActiveTimeTask extends TimerTask {
        @Override
        public void run() {
            hideProgressDialogActive();
        }
    }

    protected void notification(Class<?> cls, String ticker, String contentTitle, String contentText, Integer ringDefType) {
        Intent notificationIntent = new Intent(this, cls);
        // FLAG_CANCEL_CURRENT discards any earlier pending intent for the same target, so tapping
        // the notification opens cls with a fresh intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        Notification n;

        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.logo_small)
                .setTicker(ticker)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setContentTitle(contentTitle)
                .setContentText(contentText);

        n = builder.getNotification();
        if (ringDefType == null)
            ringDefType = RingtoneManager.TYPE_NOTIFICATION;

        n.sound = RingtoneManager.getDefaultUri(ringDefType);
        // The pattern waits 1000 ms, then vibrates for 1000 ms.
        n.vibrate = new long[] {1000, 1000};

        // The fixed id 1 makes each new notification from this method replace the previous one.
        nm.notify(1, n);
    }

    protected void clearOrder()  {
        String[] day_array = getResources().getStringArray(R.array.offter_route_days);

        ArrayList<CheckBoxItem> list = new ArrayList<CheckBoxItem>();

        CheckBoxItem oCheckBoxItem =  new CheckBoxItem();

        // Resets the route days to a single checked entry built from the first day string with
        // value -2; the array must contain at least one element.
        oCheckBoxItem.name = day_array[0];
        oCheckBoxItem.value = -2;
        oCheckBoxItem.isChecked = true;

        list.add(oCheckBoxItem);

        Config.getInstance().routeDays = list;
    }

    public void updatePos(Double lat, Double lng) {
        CallbackResponse<Response<Empty>> callback = new CallbackResponse<>();
        callback.setContext(this);

        callback.setResult(new Result<Response<Empty>>() {
            @Override
            public void success(Response<Empty> result) {}

            @Override
            public void error(Response<Empty> result) {}
        });

        // Coordinates are sent as text built by string concatenation, so 55.75 is sent as "55.75";
        // both callback branches ignore the result.
        ApiService.getUser().pos(lat + "", lng + "", this.getToken(), callback);
    }

    public void addLog(String apiName, String text) {
    }

    @Override
    protected void onPause() {
        YandexMetrica.onPauseActivity(this);
        // Both calls share one try, so if unregistering the check-in receiver throws, location
        // updates are not disabled; every exception here is swallowed.
        try {
            unregisterReceiver(checkinReceiver);
            this.disableLocationUpdates();
        } catch (Exception e) {}

        isVisible = false;
        super.onPause();
    }

    /**
     * Starts or stops listening for location updates.
     */
    protected void toggleUpdatesWhenLocationChanges(boolean updateState) {
        if (updateState) {
            requestLocationUpdates();
        } else {
            disableLocationUpdates();
        }
    }

    protected void requestLocationUpdates() {
        // Active updates go to LocationChangedReceiver through its pending intent, limited by the
        // MAX_TIME and MAX_DISTANCE constants.
        locationUpdateRequester.requestLocationUpdates(PlacesConstants.MAX_TIME, PlacesConstants.MAX_DISTANCE, criteria,
                locationListenerPendingIntent);
            // Passive updates use their own limits and pending intent, so they can outlive the
            // active request after pause.
            locationUpdateRequester.requestPassiveLocationUpdates(PlacesConstants.PASSIVE_MAX_TIME, PlacesConstants.PASSIVE_MAX_DISTANCE, locationListenerPassivePendingIntent);

        // Re-request updates when the active provider gets disabled, and watch the best
        // provider that is currently unavailable so updates restart once it is enabled.
        IntentFilter filter = new IntentFilter(
                PlacesConstants.ACTIVE_LOCATION_UPDATE_PROVIDER_DISABLED);
        registerReceiver(locProviderDisabledReceiver, filter);
        // bestProvider considers all providers and bestAvailable only enabled ones; if the best
        // overall match is gps but only network is enabled, they differ and the gps listener below
        // is added.
        String bestProvider = locationManager.getBestProvider(criteria, false);
        String bestAvailable = locationManager.getBestProvider(criteria, true);
        if (bestProvider != null && !bestProvider.equals(bestAvailable)) {
            // With zero time and distance this listener exists only to catch onProviderEnabled on
            // the main looper, which restarts the whole request.
            locationManager.requestLocationUpdates(bestProvider, 0, 0,
                    bestInactiveLocationProviderListener, getMainLooper());
        }
    }

    protected void disableLocationUpdates() {

        // Throws if the receiver is not registered, which skips the removals below; onPause
        // catches that.
        unregisterReceiver(locProviderDisabledReceiver);
        locationManager.removeUpdates(locationListenerPendingIntent);
        locationManager.removeUpdates(bestInactiveLocationProviderListener);
        // The last-location finder is cancelled and, depending on a constant, passive updates are
        // removed only while finishing; a plain pause keeps passive updates running.
        if (isFinishing()) lastLocationFinder.cancel();
        if (PlacesConstants.DISABLE_PASSIVE_LOCATION_WHEN_USER_EXIT && isFinishing()) {
            locationManager.removeUpdates(locationListenerPassivePendingIntent);
        }
    }

    protected LocationListener bestInactiveLocationProviderListener = new LocationListener() {
        public void onLocationChanged(Location location) {
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
            // Once the preferred provider comes back, requesting again moves active updates onto
            // it.
            Activity.this
                    .requestLocationUpdates();
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    protected BroadcastReceiver locProviderDisabledReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as disabled because the default is false, so such a broadcast
            // also triggers a new request.
            boolean providerDisabled = !intent.getBooleanExtra(
                    LocationManager.KEY_PROVIDER_ENABLED, false);
            if (providerDisabled) {
                Activity.this.requestLocationUpdates();
            }
        }
    };

    protected BroadcastReceiver checkinReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra(PlacesConstants.EXTRA_KEY_ID);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        YandexMetrica.onResumeActivity(this);
        isVisible = true;
        packageManager = getPackageManager();
        newCheckinFilter = new IntentFilter(PlacesConstants.NEW_CHECKIN_ACTION);
        // Make sure we are listening for new checkins
        registerReceiver(checkinReceiver, newCheckinFilter);

        try {
            // Any failure while starting the lookup or the location updates is swallowed so resume
            // still completes.
            getLocationAndUpdatePlaces(true);
        } catch (Exception e) {
        }
    }

    public void updateLocation(Location location) { }

    protected void getLocationAndUpdatePlaces(final boolean updateWhenLocationChanges) {
        AsyncTask<Void, Void, Void> findLastLocationTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Asks for the best known fix within MAX_DISTANCE and newer than now minus
                    // MAX_TIME, on the background thread.
                    Location location = Activity.this.lastLocationFinder
                            .getLastBestLocation(PlacesConstants.MAX_DISTANCE, System.currentTimeMillis()
                                    - PlacesConstants.MAX_TIME);

                    // A null location is ignored by setLocation, then getLatitude throws; the
                    // catch reports null to updateLocation, so subclasses see either a fix or
                    // null.
                    Activity.this.setLocation(location);
                    Activity.this.updatePos(location.getLatitude(), location.getLongitude());

                    // updateLocation is called from the background thread, so overrides must post
                    // any UI work themselves.
                    Activity.this.updateLocation(location);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                    Activity.this.updateLocation(null);
                }
                return null;
            }
        };

        findLastLocationTask.execute();
        // Runs on the calling thread right after execute, without waiting for the background
        // lookup to finish.
        toggleUpdatesWhenLocationChanges(updateWhenLocationChanges);
    }

    protected String getContact(Uri contactData) {
        if (contactData != null) {
            // managedQuery ties the cursor to the activity lifecycle, so it is not closed here,
            // unlike the phones cursor below.
            Cursor c = managedQuery(contactData, null, null, null, null);
            if (c.moveToFirst()) {
                String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                String hasPhone = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                // HAS_PHONE_NUMBER is read as a string and only "1" counts as having a number.
                if (hasPhone.equals("1")) {
                    Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] {id}, null);
                    while (phones.moveToNext()) {
                        String number = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Returns the first matching number, closing the cursor before returning;
                        // null comes back for a null uri, no contact row, no phone flag or no
                        // phone rows.
                        phones.close();
                        return number ;
                    }
                    phones.close();
                }
            }
        }

        return null;
    }

    protected boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Only SUCCESS counts as available; any other status, including ones the user could
        // resolve by updating, returns false.
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }
}
