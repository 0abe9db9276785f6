/*
 * Shows a Google map in a fragment placed into the activity's map container, and geocodes text or
 * coordinates through a web service. init adds the fragment and stores the start coordinates. The
 * map itself arrives later in onMapReady, and until then the methods that draw or move the map do
 * nothing. onMapReady reports readiness, looks up and centres on the start coordinates, and can
 * also reverse-geocode the camera target after each camera change. Lookup results go first to the
 * Callback set through eventUpdate, then to the per-call retrofit callback.
 */
package ru.fentador.maps;

import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.fentador.R;
import ru.fentador.api.json.City.City;
import ru.fentador.api.json.Goole.GeoCode.Results;
import ru.fentador.api.json.Pos;
import ru.fentador.api.json.SearchAddress.AddressItem;
import ru.fentador.api.services.MapSearchService;
import ru.fentador.lib.Activity;

/**
 * Fields are filled in two steps: init sets the activity, start coordinates and change flag, and
 * onMapReady sets map.
 */
public class Google implements InterfaceMap, OnMapReadyCallback {
    /**
     * Null until onMapReady. Methods that touch the map check it first, except zoomMarkers, which
     * relies on markers staying empty until then.
     */
    GoogleMap map;
    /**
     * Holds positions from addMarker only; zoomMarkers fits the camera to these.
     */
    ArrayList<LatLng> markers = new ArrayList<LatLng>();
    Activity activity;
    Callback interfaceUpdate;
    CallbackReady ready;
    boolean isEventChange;
    Double lat;
    Double lng;

    @Override
    public void init(Activity activity, Double lat, Double lon, City city, boolean isEventChange) {
        this.activity = activity;

        // The fragment is added to the R.id.map container, and the map is requested
        // asynchronously; this object's onMapReady receives it.
        MapFragment mapFragment = MapFragment.newInstance();
        FragmentTransaction fragmentTransaction =
                activity.getFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.map, mapFragment);
        fragmentTransaction.commit();
        mapFragment.getMapAsync(this);

        mapFragment.getMap();

        // Kept for onMapReady, which geocodes and centres on them once the map exists.
        this.lat = lat;
        this.lng = lon;

        this.isEventChange = isEventChange;
    }

    @Override
    public void search(Double lon, Double lat, final boolean isPositionTo, final retrofit.Callback<AddressItem> resultCallback) {
        // No request is made unless both coordinates are present. The query puts latitude first:
        // lat 55.75 and lon 37.62 give the text 55.75, 37.62.
        if (lat != null && lon != null)
            search(lat + ", " + lon, isPositionTo, resultCallback);
    }

    @Override
    public void search(String search, final boolean isPositionTo, final retrofit.Callback<AddressItem> resultCallback) {
        // The query is sent with the device's language code, and the reply comes back through
        // retrofit's callback.
        MapSearchService.getGoogle().geocode(search, Locale.getDefault().getLanguage(), new retrofit.Callback<Results>() {
            @Override
            public void success(Results results, Response response) {
                ArrayList<AddressItem> addresses = results.getAddressItems();
                // Only the first result is used; an empty result list calls neither callback.
                if (addresses.size() > 0) {
                    AddressItem address = addresses.get(0);

                    // The camera is moved before either callback runs.
                    if (isPositionTo) {
                        setPositionAnimationTo(address.getLat(), address.getLng());
                    }

                    if (interfaceUpdate != null)
                        interfaceUpdate.success(address);

                    if (resultCallback != null)
                        resultCallback.success(address, response);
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
    public void setPositionAnimationTo(Double lat, Double lng) {
        if (map != null) {
            // The camera jumps to the point at once, then animates to zoom level 16.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(lat, lng));
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);

            map.moveCamera(cameraUpdate);
            map.animateCamera(zoom);
        }
    }

    @Override
    public void addMarker(Double lat, Double lng, Drawable balloonDrawable, String title) {
        if (map != null) {
            // The drawable is rasterised through drawableToBitmap because the marker icon is built
            // from a bitmap.
            BitmapDescriptor defaultMarker = BitmapDescriptorFactory.fromBitmap(drawableToBitmap(balloonDrawable));

            LatLng latlng = new LatLng(lat, lng);
            map.addMarker(new MarkerOptions()
                    .position(latlng)
                    .icon(defaultMarker)
                    .title(title)
            );
            // The position is recorded only when the marker was actually drawn, so the list
            // matches the markers placed by this method.
            markers.add(latlng);
        }
    }

    /**
     * A BitmapDrawable hands back its own bitmap; any other drawable is painted onto a new
     * ARGB_8888 bitmap of its intrinsic width and height.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds must cover the canvas before draw, otherwise the drawable paints into
            // whatever rectangle it last had.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    @Override
    public void overlayCars(ArrayList<Pos> cars) {
        if (map != null) {
            // The title and icon are fetched once and shared by every car marker. Car positions
            // are not added to markers, so zoomMarkers ignores them.
            String title = activity.getString(R.string.car);
            BitmapDescriptor defaultMarker = BitmapDescriptorFactory.fromResource(R.drawable.location_car);

            for(Pos pos:cars) {
                map.addMarker(new MarkerOptions()
                        .position(new LatLng(pos.getLat(), pos.getLng()))
                        .icon(defaultMarker)
                        .title(title)
                );
            }
        }
    }

    @Override
    public void eventUpdate(Callback interfaceUpdate) {
        this.interfaceUpdate = interfaceUpdate;
    }

    @Override
    public void onCallbackReady(CallbackReady ready) {
        this.ready = ready;
    }

    @Override
    public void clearMarkers() {
        if (map != null) {
            // The list and the map are cleared together, car markers included; with no map yet,
            // both are left as they are.
            markers = new ArrayList<>();
            map.clear();
        }
    }

    @Override
    public void zoomMarkers() {
        // Markers can only be recorded after the map exists, so a non-empty list means map is set.
        if (markers != null && markers.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng marker : markers) {
                builder.include(marker);
            }
            LatLngBounds bounds = builder.build();

            // This fits the bounds with 50 pixels of padding, then animates to zoom 10, which
            // replaces the fitted zoom. For example, markers at 55.7, 37.5 and 55.8, 37.6 centre
            // the camera on their box but end at level 10.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 50);
            CameraUpdate zoom = CameraUpdateFactory.zoomTo(10);

            map.moveCamera(cameraUpdate);
            map.animateCamera(zoom);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        // ready must have been given through onCallbackReady before the map arrives, because it is
        // called without a null check.
        ready.ready();

        map.setMyLocationEnabled(false);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // The overload takes longitude then latitude, so lng comes first here; if either start
        // coordinate is null, nothing is looked up.
        search(lng, lat, true, null);

        if (isEventChange)
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // isPositionTo is false, so the lookup does not move the camera again and
                    // start another change event.
                    search(cameraPosition.target.longitude, cameraPosition.target.latitude, false, null);
                }
            });
    }
}
