// Stand-in for the Yandex MapKit SDK (ru.yandex.yandexmapkit), which no registry serves.
package ru.yandex.yandexmapkit.map;

public interface OnMapListener {
    void onMapActionEvent(MapEvent event);
}
