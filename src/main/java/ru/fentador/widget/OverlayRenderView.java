package ru.fentador.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import ru.yandex.yandexmapkit.overlay.IRender;
import ru.yandex.yandexmapkit.overlay.OverlayItem;

/**
 * View для рисования дополнительных элементов на маркере
 */
public class OverlayRenderView extends View implements IRender {
    /**
     * These three constructors match View's, so the view can be created in code or inflated from
     * XML, with or without a style.
     */
    public OverlayRenderView(Context context) {
        super(context);
    }

    public OverlayRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param mCanvas - канвас на котором будет рисоваться View.
     * @param overlayItem - данные для отрисовки
     */
    @Override
    public void draw(Canvas mCanvas, OverlayItem overlayItem) {
    }
}
