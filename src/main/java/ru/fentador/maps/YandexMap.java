/*
 * Shows a Yandex map in the activity's map view and geocodes text or coordinates through a web
 * service. init must run first: it registers this object as the map listener, creates the one
 * overlay that all markers and cars share, and reports readiness. A lookup sends the first found
 * address to the Callback from eventUpdate. When that address has a point, it also goes to the
 * per-call retrofit callback, and the camera can be moved there. When change events are on, the
 * end of a user scroll starts a timer that keeps reverse-geocoding the map centre until the next
 * scroll event, while isScrollAnimation stops a lookup-driven move from restarting that timer.
 */
package ru.fentador.maps;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.fentador.R;
import ru.fentador.api.json.City.City;
import ru.fentador.api.json.Pos;
import ru.fentador.api.json.SearchAddress.AddressItem;
import ru.fentador.api.json.YandexMap.GeoObject;
import ru.fentador.api.json.YandexMap.Result;
import ru.fentador.api.services.MapSearchService;
import ru.fentador.lib.Activity;
import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.OverlayManager;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class YandexMap implements OnMapListener, InterfaceMap {
    MapView mapView;
    MapController mMapController;
    OverlayManager mOverlayManager;
    /**
     * One overlay holds every marker and car; clearMarkers and zoomMarkers work on its items.
     */
    Overlay overlay;
    Activity activity;
    Callback interfaceUpdate;
    /**
     * Set before a lookup moves the camera, and cleared at the next MSG_SCROLL_END.
     */
    boolean isScrollAnimation = false;
    float zoom;
    /**
     * Non-null while a centre lookup is scheduled; scroll events cancel or replace it.
     */
    Timer timer;
    boolean isEventChange;
    /**
     * Start coordinates; MSG_SCROLL_MOVE may overwrite them with the debug values held by
     * Activity.
     */
    Double lat;
    Double lon;
    CallbackReady ready;

    @Override
    public void init(Activity activity, Double lat, Double lon, City city, boolean isEventChange) {
        this.activity = activity;
        this.lat = lat;
        this.lon = lon;
        this.isEventChange = isEventChange;

        mapView = (MapView) activity.findViewById(R.id.map);
        mapView.setAlpha((float) 0.6);

        mMapController = mapView.getMapController();
        // 16.6 is also the zoom level that setPositionAnimationTo uses.
        mMapController.setZoomCurrent(16.6f);
        // This registration is what delivers map events to onMapActionEvent.
        mMapController.addMapListener(this);

        overlay = new Overlay(mMapController);

        // Only positive values move the camera, so missing, zero or negative coordinates leave it
        // where it is.
        if (lat != null && lon != null && lon > 0 && lat > 0)
            mMapController.setPositionAnimationTo(new GeoPoint(lat, lon));

        mOverlayManager = mMapController.getOverlayManager();
        mOverlayManager.getMyLocation().setEnabled(true);

        // ready is called without a null check, so onCallbackReady must be called before init.
        ready.ready();
    }

    @Override
    public void setPositionAnimationTo(Double lat, Double lng) {
        // Animates to the point at zoom 16.6 and sets the current zoom to the same level.
        mMapController.setPositionAnimationTo(new GeoPoint(lat, lng), 16.6f);
        mMapController.setZoomCurrent(16.6f);
    }

    @Override
    public void onCallbackReady(CallbackReady ready) {
        this.ready = ready;
    }

    @Override
    public void clearMarkers() {
        // Removes every item from the shared overlay, cars included.
        overlay.clearOverlayItems();
    }

    @Override
    public void addMarker(Double lat, Double lng, Drawable balloonDrawable, String title) {
        // Each marker gets a balloon with the title, anchored at the marker's own point.
        OverlayItem marker = new OverlayItem(new GeoPoint(lat, lng), balloonDrawable);
        BalloonItem balloon = new BalloonItem(activity, marker.getGeoPoint());
        balloon.setText(title);
        marker.setBalloonItem(balloon);

        overlay.addOverlayItem(marker);
        mOverlayManager.addOverlay(overlay);
    }

    @Override
    public void overlayCars(ArrayList<Pos> cars) {
        Resources res = activity.getResources();

        for(Pos pos:cars) {
            // Each car gets its own drawable from resources and a balloon with the car text; the
            // overlay is handed to the manager once, after the loop.
            OverlayItem car = new OverlayItem(new GeoPoint(pos.getLat(), pos.getLng()), res.getDrawable(R.drawable.location_car));
            BalloonItem balloonCar = new BalloonItem(activity, car.getGeoPoint());
            balloonCar.setText(activity.getString(R.string.car));
            car.setBalloonItem(balloonCar);

            overlay.addOverlayItem(car);
        }

        mOverlayManager.addOverlay(overlay);
    }

    @Override
    public void eventUpdate(Callback interfaceUpdate) {
        this.interfaceUpdate = interfaceUpdate;
    }

    @Override
    public void search(String search, final boolean isPositionTo, final retrofit.Callback<AddressItem> resultCallback) {
        // The remaining arguments are passed as fixed values, and only the first feature member of
        // the reply is used.
        MapSearchService.getYandex().geocode(search, "house", "json", "1", new retrofit.Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                // Each level of the reply is checked before use; a missing or empty collection
                // calls neither callback.
                if (result.getResponse().getGeoObjectCollection() != null &&
                    result.getResponse().getGeoObjectCollection().getFeatureMember() != null &&
                    result.getResponse().getGeoObjectCollection().getFeatureMember().size() > 0) {

                    try {
                        GeoObject geoObject = result.getResponse().getGeoObjectCollection().getFeatureMember().get(0).getGeoObject();

                        // The update listener gets the address even when it has no point, but the
                        // per-call callback gets it only when the point's latitude is present.
                        if (interfaceUpdate != null)
                            interfaceUpdate.success(geoObject.getAddress());

                        if (geoObject.getPoint().getLat() != null) {
                            if (isPositionTo) {
                                // Flags that the next move-end event comes from this lookup, so
                                // MSG_SCROLL_END skips starting a centre lookup timer.
                                isScrollAnimation = true;
                                setPositionAnimationTo(geoObject.getPoint().getLat(), geoObject.getPoint().getLng());
                            }

                            if (resultCallback != null)
                                resultCallback.success(geoObject.getAddress(), response);
                        }

                    } catch (Exception e) {
                        // An exception while reading the geo object is reported only to the update
                        // listener; the per-call callback hears nothing.
                        if (interfaceUpdate != null)
                            interfaceUpdate.error(e.getMessage());
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // Failures go to both listeners, the per-call callback first.
                if (resultCallback != null)
                    resultCallback.failure(retrofitError);

                if (interfaceUpdate != null)
                    interfaceUpdate.error(retrofitError.getMessage());
            }
        });
    }

    @Override
    public void search(Double lon, Double lat, final boolean isPositionTo, final retrofit.Callback<AddressItem> resultCallback) {
        // The query puts longitude first: lon 37.62 and lat 55.75 give the text 37.62, 55.75.
        search(lon + ", " + lat, isPositionTo, resultCallback);
    }

    @Override
    public void onMapActionEvent(MapEvent mapEvent) {
        // With change events off, every map event is ignored.
        if (isEventChange) {
            zoom = mMapController.getZoomCurrent();

            switch (mapEvent.getMsg()) {
                case MapEvent.MSG_SCROLL_MOVE:

                    // Only during a user scroll, and only when a debug latitude is set, are the
                    // stored coordinates replaced by the debug pair.
                    if (!isScrollAnimation && Activity.debugLat != null) {
                        lat = Activity.debugLat;
                        lon = Activity.debugLon;
                    }

                    // MSG_SCROLL_MOVE stops any running periodic lookup.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }


                    break;

                case MapEvent.MSG_SCROLL_END:

                    // Periodically look up the address at the map center
                    if (!isScrollAnimation) {
                        // An earlier timer is cancelled first, so only one periodic lookup runs at
                        // a time.
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }

                        timer = new Timer();
                        // The first lookup runs after 300 ms, then every 2200 ms until the next
                        // MSG_SCROLL_MOVE or MSG_SCROLL_END, or until the activity is finishing.
                        // Timer threads are not the UI thread, so the map centre is read via
                        // runOnUiThread.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (activity.isFinishing()) {
                                    // This stops only this task; the timer field keeps the stopped
                                    // Timer until the next scroll event cancels or replaces it.
                                    cancel();
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Arguments are longitude then latitude, matching the
                                        // coordinate search overload.
                                        search(mMapController.getMapCenter().getLon(), mMapController.getMapCenter().getLat(), false, null);
                                    }
                                });
                            }
                        }, 300, 2200);
                    }

                    // Cleared on every scroll end, so a lookup-driven move suppresses exactly one
                    // timer start.
                    isScrollAnimation = false;

                    break;
            }
        }
    }

    @Override
    public void zoomMarkers() {
        List<OverlayItem> overlayItems = overlay.getOverlayItems();
        // With no markers the camera stays put.
        if (overlayItems.size() == 0)
            return;

        // latFrom and lonFrom track the largest values and latTo and lonTo the smallest; the
        // opposite starting extremes make the first item set all four.
        double lonFrom = -Double.MAX_VALUE;
        double latFrom = lonFrom;
        double lonTo = Double.MAX_VALUE;
        double latTo = lonTo;
        for (int i = 0; i < overlayItems.size(); i++)
        {
            GeoPoint pos = overlayItems.get(i).getGeoPoint();

            double lat = pos.getLat();
            double lon = pos.getLon();

            latFrom = Math.max(lat, latFrom);
            latTo = Math.min(lat, latTo);

            lonFrom = Math.max(lon, lonFrom);
            lonTo = Math.min(lon, lonTo);
        }

        // Spans are floored at 0.05 degrees of latitude and 0.06 of longitude. A single marker at
        // 55.75, 37.62 therefore gets a 0.05 by 0.06 view around itself instead of a zero span.
        double distanceLat = Math.max(0.05, latFrom - latTo);
        double distanceLong = Math.max(0.06, lonFrom - lonTo);

        // The zoom is set to fit the span, then the camera animates to the midpoint; for example,
        // latitudes 55.7 and 55.9 give a span of 0.2 and a centre of 55.8.
        mMapController.setZoomToSpan(distanceLat, distanceLong);
        mMapController.setPositionAnimationTo(new GeoPoint((latFrom + latTo) / 2, (lonFrom + lonTo) / 2));
    }
}
