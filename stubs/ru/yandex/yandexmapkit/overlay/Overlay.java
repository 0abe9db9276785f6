// Stand-in for the Yandex MapKit SDK (ru.yandex.yandexmapkit), which no registry serves.
// A layer of items on the map, kept in the order they were added.
package ru.yandex.yandexmapkit.overlay;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.MapController;

public class Overlay {
    private final List<OverlayItem> items = new ArrayList<OverlayItem>();

    public Overlay(MapController mapController) {
    }

    public void addOverlayItem(OverlayItem item) {
        items.add(item);
    }

    public void clearOverlayItems() {
        items.clear();
    }

    public List<OverlayItem> getOverlayItems() {
        return items;
    }
}
