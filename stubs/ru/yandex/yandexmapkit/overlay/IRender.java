// Stand-in for the Yandex MapKit SDK (ru.yandex.yandexmapkit), which no registry serves.
package ru.yandex.yandexmapkit.overlay;

import android.graphics.Canvas;

public interface IRender {
    void draw(Canvas canvas, OverlayItem item);
}
