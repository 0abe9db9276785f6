/*
 * Common contract for the map back ends, implemented by Google and YandexMap, so callers can drive
 * either one. Readiness goes through onCallbackReady and lookup results through eventUpdate. init
 * receives the start position and whether camera moves trigger address lookups.
 */
package ru.fentador.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import ru.fentador.api.json.City.City;
import ru.fentador.api.json.Pos;
import ru.fentador.api.json.SearchAddress.AddressItem;
import ru.fentador.lib.Activity;

public interface InterfaceMap {
    void init(Activity activity, Double lat, Double lon, City city, boolean isEventChange);
    void search(String search, boolean isPositionTo, retrofit.Callback<AddressItem> resultCallback);
    /**
     * Takes longitude before latitude.
     */
    void search(Double lon, Double lat, boolean isPositionTo, retrofit.Callback<AddressItem> resultCallback);
    void setPositionAnimationTo(Double lat, Double lng);
    void overlayCars(ArrayList<Pos> cars);
    void eventUpdate(Callback interfaceUpdate);
    void addMarker(Double lat, Double lng, Drawable balloonDrawable, String title);
    void clearMarkers();
    void zoomMarkers();
    void onCallbackReady(CallbackReady ready);
}
