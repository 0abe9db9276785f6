// Stand-in for Google Play services maps (com.google.android.gms.maps), which no registry serves.
// A fragment that hands out its map once, later, on the main thread; it renders no tiles.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

public class MapFragment extends Fragment {
    private GoogleMap map;

    public MapFragment() {
    }

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        // No caller-thread check here; the real method must be called on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (map == null)
                    map = new GoogleMap();
                callback.onMapReady(map);
            }
        });
    }

    /** The map, or null until it is ready. */
    public GoogleMap getMap() {
        return map;
    }
}
