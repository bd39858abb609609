/*
 * Every touch goes to a pinch detector and a gesture detector, and both change one shared matrix.
 * Zoom follows that matrix's scale relative to the fitted image. fitImage rebuilds the matrix from
 * scratch whenever the drawable or the view size changes. Every pinch, drag or double tap ends in
 * keepInView, which corrects the translation so the image stays placed. Zoom is always clamped
 * between minZoom and maxZoom.
 */
package com.rentalio.epubreader.reflowableViewPager;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view the user can zoom (pinch or double tap) up to the maximum zoom and move about
 * while zoomed. At zoom 1 the image is fitted and centred in the view.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * The one matrix that all gestures edit in place; it is set on the view again after each
     * change so the new position is drawn.
     */
    private final Matrix imageMatrix = new Matrix();
    private float minZoom = 1f;
    private float maxZoom = 3f;
    /**
     * Zoom relative to the fitted image, not to the drawable's pixels: 1 means fitted, 2 means
     * twice the fitted size.
     */
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // MATRIX makes the view draw through the matrix given to setImageMatrix; any other scale
        // type would ignore it.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down keeps the detector receiving the rest of the gesture, so
                // scroll and double tap can fire.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At fitted zoom drags do nothing. distanceX and distanceY are the last position
                // minus the new one, so subtracting them makes the image follow the finger.
                if (zoom > minZoom) {
                    imageMatrix.postTranslate(-distanceX, -distanceY);
                    keepInView();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap toggles. When zoomed in it goes back to fit. When fitted it zooms to
                // 2, or to maxZoom if that is smaller, about the tap point; e.g. at zoom 1 with
                // maxZoom 3 the factor is 2 / 1 = 2.
                if (zoom > minZoom) {
                    fitImage();
                } else {
                    zoomBy(Math.min(2f, maxZoom) / zoom, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public void setMaxZoom(float maxZoom) {
        // Only later zooms are limited by the new value; the current zoom is left as it is.
        this.maxZoom = maxZoom;
    }

    public float getCurrentZoom() {
        return zoom;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always consumes the touch so both detectors see the whole stream of events, including
        // the moves that follow a down.
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The target is clamped first and the factor worked out again from it, so the matrix
        // scales only as far as the clamp allows; e.g. at zoom 2.5 with maxZoom 3, a pinch factor
        // of 1.6 gives target 3 and an applied factor of 1.2.
        float target = Math.max(minZoom, Math.min(maxZoom, zoom * factor));
        factor = target / zoom;
        zoom = target;
        // Scaling about the focus point keeps the spot under the fingers fixed on screen.
        imageMatrix.postScale(factor, factor, focusX, focusY);
        keepInView();
    }

    /**
     * Zoom 1: the whole image, scaled to fit and centred.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // There is nothing to fit without a drawable, before layout has given a size, or for a
        // drawable with no intrinsic size. onSizeChanged calls again once a size exists.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The smaller of the two ratios fits the whole image; e.g. a 2000x1000 image in a
        // 1000x1000 view gives min(0.5, 1) = 0.5, so it is drawn 1000x500 with 250 px above and
        // below.
        float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2f,
                (getHeight() - drawable.getIntrinsicHeight() * scale) / 2f);
        zoom = 1f;
        setImageMatrix(imageMatrix);
    }

    /**
     * Keeps the zoomed image covering the view where it is larger than the view, and centred
     * where it is smaller.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Scale and translation are read back from the matrix, so any mix of earlier postScale and
        // postTranslate calls is taken into account.
        float[] values = new float[9];
        imageMatrix.getValues(values);
        float width = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        float height = drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
        float x = values[Matrix.MTRANS_X];
        float y = values[Matrix.MTRANS_Y];
        // Per axis: an image that fits in the view is centred; a larger one has its translation
        // clamped between view size minus image size and 0, so no gap shows at either edge; e.g.
        // view 1000, image 2000, x 200 gives dx -200.
        float dx = width <= getWidth() ? (getWidth() - width) / 2f - x : Math.min(0, Math.max(getWidth() - width, x)) - x;
        float dy = height <= getHeight() ? (getHeight() - height) / 2f - y : Math.min(0, Math.max(getHeight() - height, y)) - y;
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }
}
