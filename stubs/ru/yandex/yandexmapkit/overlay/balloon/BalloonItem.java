// Stand-in for the Yandex MapKit SDK (ru.yandex.yandexmapkit), which no registry serves.
// The balloon a marker opens, holding its text.
package ru.yandex.yandexmapkit.overlay.balloon;

import android.content.Context;

import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class BalloonItem extends OverlayItem {
    private CharSequence text;

    public BalloonItem(Context context, GeoPoint geoPoint) {
        super(geoPoint, null);
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }
}
