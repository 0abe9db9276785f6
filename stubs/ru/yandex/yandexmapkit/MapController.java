// Stand-in for the Yandex MapKit SDK (ru.yandex.yandexmapkit), which no registry serves.
// Keeps the map's centre and zoom, and tells its listeners about moves with the
// same scroll messages the real map sends (begin, move, end).
package ru.yandex.yandexmapkit;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MapController {
    private final MapView mapView;
    private final OverlayManager overlayManager;
    private final List<OnMapListener> listeners = new ArrayList<OnMapListener>();
    private GeoPoint center = new GeoPoint(0, 0);
    private float zoom;

    MapController(MapView mapView) {
        this.mapView = mapView;
        this.overlayManager = new OverlayManager(this);
    }

    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    public void addMapListener(OnMapListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public float getZoomCurrent() {
        return zoom;
    }

    public void setZoomCurrent(float zoom) {
        this.zoom = zoom;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    /**
     * Sets the largest zoom at which the spans (degrees) fit the view: at zoom z the world is
     * 256 * 2^z px wide (latitude taken as linear). Before the view is laid out the zoom stays.
     */
    public void setZoomToSpan(double latSpan, double lonSpan) {
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        if (width > 0 && height > 0) {
            double zoomLon = Math.log(width * 360.0 / (256 * lonSpan)) / Math.log(2);
            double zoomLat = Math.log(height * 180.0 / (256 * latSpan)) / Math.log(2);
            zoom = (float) Math.min(zoomLon, zoomLat);
        }
    }

    /**
     * Sets the centre at once and sends the begin, move and end scroll messages before returning,
     * with no animation in this stub, unlike the real MapKit, which animates the move to the new
     * point.
     */
    public void setPositionAnimationTo(GeoPoint point) {
        center = point;
        notifyScroll();
    }

    public void setPositionAnimationTo(GeoPoint point, float zoom) {
        center = point;
        this.zoom = zoom;
        notifyScroll();
    }

    private void notifyScroll() {
        send(MapEvent.MSG_SCROLL_BEGIN);
        send(MapEvent.MSG_SCROLL_MOVE);
        send(MapEvent.MSG_SCROLL_END);
    }

    private void send(int msg) {
        MapEvent event = new MapEvent(msg);
        for (OnMapListener listener : new ArrayList<OnMapListener>(listeners))
            listener.onMapActionEvent(event);
    }
}
