/*
 * Fits children inside a transform taken from another view plus a scale. onMeasure turns that
 * view's matrix and the scale into pixel offsets and resizes each child by twice them, and
 * onLayout places the children at those offsets. A cached matrix, the view's transform followed by
 * the offsets, is rebuilt lazily when matrixDirty is set and serves mapPoint and contains.
 */
package ru.fentador.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 Контейнер, унаследованный от ViewGroup, позволяет помещать в себя вью таким образом,
 чтобы они умещались при повороте на любой угол (например, использовать для вью,
 нарисованных в дополнительном трехмерном пространстве).
 Обязательно устанавливает трансформацию с помощью setTransformedView(view)
 */
public class TransformFitContainer extends ViewGroup {
    public TransformFitContainer(Context context) {
        super(context);
    }

    public TransformFitContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransformFitContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every child is shifted by the offsets from onMeasure, in this container's own
        // coordinates (l and t are its place in the parent). Its measured size is already
        // reduced by twice the offset, so it stays centred.
        for (int i = 0; i < getChildCount(); i ++) {
            View child = getChildAt(i);
            child.layout(offsetX, offsetY, offsetX + child.getMeasuredWidth(), offsetY + child.getMeasuredHeight());
        }
        matrixDirty = true;
    }

    private float scale = 1.0f;
    private boolean matrixDirty = true;
    /**
     * matrix applies the transformed view's matrix first and the offset translation after it.
     */
    private Matrix matrix = new Matrix(), inverseMatrix = new Matrix();
    private int offsetX, offsetY;

    /**
     * The view's matrix is read only here, so later changes to it are not seen until onMeasure,
     * onLayout or setTransformedView marks the cache dirty.
     */
    private void updateMatrices() {
        if (matrixDirty) {
            matrix.setTranslate(offsetX, offsetY);

            if (transformedView != null) {
                matrix.preConcat(transformedView.getMatrix());
            }

            matrix.invert(inverseMatrix);
            matrixDirty = false;
        }
    }

    /**
     * Requests no layout, so the new value only applies at the next onMeasure.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    private View transformedView;

    /**
     * v must be non-null, because toString is called on it.
     */
    public void setTransformedView(View v) {
        Log.i("i", v.toString());
        transformedView = v;
        matrixDirty = true;
    }

    /**
     * Upper bounds are exclusive. With no transform and offsets of -150, the point (10, 10) maps
     * to (-140, -140) and is outside.
     */
    public boolean contains(float x, float y) {
        PointF p = mapPoint(x, y);
        int w = getWidth(), h = getHeight();
        return p.x >= 0 && p.x < w && p.y >= 0 && p.y < h;
    }

    public PointF mapPoint(float x, float y) {
        updateMatrices();
        float[] coords = new float[] { x, y };
        matrix.mapPoints(coords);
        return new PointF(coords[0], coords[1]);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);
        int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);

        matrixDirty = true;
        updateMatrices();

        float[] rotatedMax = new float[]{ -(specWidth / 2), -(specHeight / 2) };
        float[] result = new float[2];
        matrix.mapVectors(result, rotatedMax);

        // With no transformed view, result equals rotatedMax and both differences are 0.
        float dx = rotatedMax[0] - result[0];
        float dy = rotatedMax[1] - result[1];

        dx -= (1 - scale) * specWidth / 2;
        dy -= (1 - scale) * specHeight / 2;

        // Scale 0.5 and width 400 give dx = -100 and offsetX = -150, so the child width spec grows
        // to 700.
        offsetX = (int)(1.5f * dx);
        offsetY = (int)(1.5f * dy);

        matrixDirty = true;
        updateMatrices();

        final int newHeightSpec = MeasureSpec.makeMeasureSpec(specHeight - offsetY * 2, specHeightMode);
        final int newWidthSpec = MeasureSpec.makeMeasureSpec(specWidth - offsetX * 2, specWidthMode);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(newWidthSpec, newHeightSpec);
        }

        // Always reports the full spec sizes, even in AT_MOST or UNSPECIFIED mode.
        setMeasuredDimension(specWidth, specHeight);
    }
}
