/*
 * Starts the Events service on each broadcast it receives, loads the "setting" preferences, and
 * asks EventsService for events using the stored latitude, longitude and token. When the reply
 * holds at least one event, it first marks events up to the reply's last id as read. Only once
 * that call succeeds does it post one notification per event. The context and preferences fields
 * are set in onReceive and read by the other methods, so onReceive must run before any of them.
 */
package ru.fentador.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;

import java.util.ArrayList;

import ru.fentador.R;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.Result;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.Events.Event;
import ru.fentador.api.services.EventsService;
import ru.fentador.services.Events;

public class BootReceiver extends BroadcastReceiver {

    Context context;

    SharedPreferences sharedPref;

    /**
     * Id for the next notification. It starts at 100 and goes up by one after each post, so
     * notifications from one onReceive get ids 100, 101, 102 and do not replace each other; the
     * count lives in this instance only.
     */
    int notificationId = 100;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        context.startService(new Intent(context, Events.class));

        // Must be loaded before events(), whose token, lat and lng getters read it.
        sharedPref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        events();
    }

    /**
     * Uses the alarm ringtone for every event; an event whose getIntent returns null is skipped
     * and produces no notification.
     */
    private void notification(Event event){
        Intent intent = event.getIntent(context);
        if(intent != null)
            notification(intent, event.getTicker(), event.getTitle(), event.getText(), RingtoneManager.TYPE_ALARM);
    }

    /**
     * Posts under the current notificationId, then advances it; a null ringtone falls back to the
     * default notification sound.
     */
    protected void notification(Intent notificationIntent, String ticker, String title, String text, Integer ringtone){
        // The notification's own id as the request code keeps each notification's intent, extras
        // included, apart from the others'.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(context);

        builder.setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.logo_small)
                .setTicker(ticker)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(text);
        // Sound and vibration are set on the built object's fields, because the builder's defaults
        // cover lights only.
        Notification n = builder.getNotification();
        n.sound = RingtoneManager.getDefaultUri(ringtone == null ? RingtoneManager.TYPE_NOTIFICATION : ringtone);

        // Vibration pattern: wait 1000 ms, then vibrate for 1000 ms, once.
        n.vibrate = new long[]{1000, 1000};

        nm.notify(notificationId, n);
        notificationId++;
    }

    /**
     * Passes a null context to both callbacks, and chains the mark-as-read call inside the first
     * request's success.
     */
    private void events() {
        CallbackResponse<Response<ru.fentador.api.json.Events.Events>> request = new CallbackResponse<Response<ru.fentador.api.json.Events.Events>>();
        request.setContext(null);
        request.setResult(new Result<Response<ru.fentador.api.json.Events.Events>>() {
            @Override
            public void success(Response<ru.fentador.api.json.Events.Events> response) {
                // Null data, a null list or an empty list ends here, so nothing is marked read and
                // nothing is shown.
                if(response.getData() != null && response.getData().getEvents() != null && response.getData().getEvents().size() > 0){
                    // Final so the inner callback can still post these events after the read call
                    // returns.
                    final ArrayList<Event> events = response.getData().getEvents();
                    CallbackResponse<Response<Empty>> requestSend = new CallbackResponse<Response<Empty>>();
                    requestSend.setContext(null);
                    requestSend.setResult(new Result<Response<Empty>>() {
                        @Override
                        public void success(Response<Empty> response) {
                            // Notifications appear only after setRead succeeds; its error path
                            // drops the events without showing them.
                            for (Event event: events){
                                notification(event);
                            }
                        }

                        @Override
                        public void error(Response<Empty> response) {

                        }
                    });
                    // Marks everything up to the reply's last id as read for this token.
                    EventsService.getService().setRead(response.getData().getLastId(), getToken(), requestSend);
                }
            }

            @Override
            public void error(Response<ru.fentador.api.json.Events.Events> response) {

            }
        });
        // Lat and lng become strings by concatenation, so a stored 55.75 is sent as "55.75", while
        // a missing or unparsable value is sent as the text "null".
        EventsService.getService().getAll("" + getLat(), "" + getLng(), getToken(), request);
    }

    public String getToken() {
        return sharedPref.getString("token", null);
    }

    /**
     * Reads the stored text and parses it; a missing key or text that Double.valueOf rejects gives
     * null rather than an exception.
     */
    public Double getLng() {
        Double lng = null;
        String result = sharedPref.getString("lng", null);
        if (result != null)
            try {
                lng = Double.valueOf(result);
            } catch (Exception ignored) {
            }
        return lng;
    }

    /**
     * Same parsing as getLng, on the "lat" key.
     */
    public Double getLat() {
        Double lat = null;
        String result = sharedPref.getString("lat", null);
        if (result != null)
            try {
                lat = Double.valueOf(result);
            } catch (Exception ignored) {
            }
        return lat;
    }

    public String getCityName() {
        return sharedPref.getString("city_name", null);
    }

    /**
     * Stores the text exactly as given, and getLat parses it on read; apply writes it to disk in
     * the background.
     */
    public void setLat(String lat) {
        SharedPreferences.Editor storage = sharedPref.edit();
        storage.putString("lat", lat);
        storage.apply();
    }

    public void setLng(String lng) {
        SharedPreferences.Editor storage = sharedPref.edit();
        storage.putString("lng", lng);
        storage.apply();
    }
}
