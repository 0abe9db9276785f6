// Stand-in for the Yandex MapKit SDK (ru.yandex.yandexmapkit), which no registry serves.
// Holds the overlays shown on the map (each once) and the my-location overlay.
package ru.yandex.yandexmapkit;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.location.MyLocationOverlay;

public class OverlayManager {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MyLocationOverlay myLocation;

    OverlayManager(MapController mapController) {
        myLocation = new MyLocationOverlay(mapController);
    }

    public void addOverlay(Overlay overlay) {
        if (!overlays.contains(overlay))
            overlays.add(overlay);
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MyLocationOverlay getMyLocation() {
        return myLocation;
    }
}
