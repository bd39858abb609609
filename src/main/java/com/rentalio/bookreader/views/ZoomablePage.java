/*
 * Keeps one scale and the child's translation, with the pivot at the child's top-left, so a page
 * point p is drawn at p * scale + translation. Pinches go through zoomTo, which keeps the focus
 * point fixed, clamps the scale and publishes it. Drags on a zoomed page are intercepted and
 * applied through moveTo, which clamps the translation so the child always covers the view.
 * Outside navigation mode neither a pinch nor an intercepted pan starts, so those touches reach
 * the pages.
 */
package com.rentalio.bookreader.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.sdkDatamodel.SDKManager;

/**
 * One position of the fixed-layout pager: its only child is the container of the one or two
 * pages shown there. The container is zoomed as a whole, by pinching or by the reader's zoom
 * steps, and a zoomed container is panned by dragging. Pinch and pan act in navigation mode only,
 * so pen strokes and selections are left alone.
 */
public class ZoomablePage extends FrameLayout {

    /**
     * Upper bound used by zoomTo; the lower bound is always 1.
     */
    private final float maxScale;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Distance in pixels a finger must move before a drag counts as a pan.
     */
    private final int touchSlop;
    private float scale = 1f;
    /**
     * downX and downY hold where the gesture began, for the slop test; lastX and lastY hold the
     * previous point, for each pan step.
     */
    private float downX, downY, lastX, lastY;

    /**
     * @param maxScale the largest zoom; 1 or less leaves the default of 3
     */
    public ZoomablePage(Context context, float maxScale) {
        super(context);
        this.maxScale = maxScale > 1f ? maxScale : 3f;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning false outside navigation mode stops the detector from treating the
                // gesture as a scale, so onScale is not called.
                if (!GlobalDataManager.getInstance().isInDefaultMode()) {
                    return false;
                }
                GlobalDataManager.getInstance().setZoomInProgress(true);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    private View content() {
        return getChildAt(0);
    }

    public float getScale() {
        return scale;
    }

    public boolean isZoomed() {
        return scale > 1f;
    }

    /**
     * Zooms the pages to newScale (kept between 1 and the largest zoom) so that the focus point,
     * in this view's pixels, stays where it is. The zoom is published as GlobalDataManager's scale
     * and SDKManager's zoom level in percent; at 1 the pager may turn pages again.
     */
    public void zoomTo(float newScale, float focusX, float focusY) {
        View content = content();
        if (content == null) {
            return;
        }
        newScale = Math.max(1f, Math.min(maxScale, newScale));
        // Keeps the content point under the focus fixed. Example: going from scale 1 to 2 with
        // focus 100 and translation 0 gives 100 - 100 * 2 = -100, so the point at 100, now drawn
        // at 200, is shifted back to 100.
        float translationX = focusX - (focusX - content.getTranslationX()) * newScale / scale;
        float translationY = focusY - (focusY - content.getTranslationY()) * newScale / scale;
        scale = newScale;
        // The pivot is at 0,0 because the translation formula above and moveTo's bounds both
        // assume scaling from the top-left.
        content.setPivotX(0);
        content.setPivotY(0);
        content.setScaleX(scale);
        content.setScaleY(scale);
        moveTo(translationX, translationY);

        GlobalDataManager.getInstance().setScale(scale);
        // Cleared after each applied step, including every step of a pinch.
        GlobalDataManager.getInstance().setZoomInProgress(false);
        // In percent; for example, a scale of 1.5 gives 150.
        SDKManager.getInstance().setZoomLevel(Math.round(scale * 100));
        // At scale 1 page flinging is turned back on; nothing here turns it off.
        if (!isZoomed()) {
            GlobalDataManager.getInstance().setFlingEnabled(true);
        }
    }

    public void resetZoom() {
        // At scale 1 the focus does not matter, because moveTo then clamps the translation to 0.
        zoomTo(1f, 0, 0);
    }

    /**
     * Places the zoomed pages so that they always cover this view.
     */
    private void moveTo(float translationX, float translationY) {
        View content = content();
        // The translation may range from size * (1 - scale) to 0. Example: a width of 1000 at
        // scale 2 allows -1000 to 0, so either edge of the doubled content can be reached without
        // a gap showing.
        float minX = getWidth() - getWidth() * scale;
        float minY = getHeight() - getHeight() * scale;
        content.setTranslationX(Math.max(minX, Math.min(0, translationX)));
        content.setTranslationY(Math.max(minY, Math.min(0, translationY)));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event feeds the scale detector first, even those a child handles, so a second
        // finger can start a pinch anywhere.
        scaleDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a pinch is running, the rest of the gesture is taken away from the children.
        if (scaleDetector.isInProgress()) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag on zoomed pages in navigation mode pans them instead of reaching the page.
                if (isZoomed() && GlobalDataManager.getInstance().isInDefaultMode()
                        && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
                    // lastX and lastY are set at the point of interception, so the first pan step
                    // measures from here rather than from the down point.
                    lastX = ev.getX();
                    lastY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning needs one finger and no pinch in progress.
                if (!scaleDetector.isInProgress() && ev.getPointerCount() == 1 && isZoomed()) {
                    View content = content();
                    moveTo(content.getTranslationX() + ev.getX() - lastX, content.getTranslationY() + ev.getY() - lastY);
                }
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            default:
                break;
        }
        // Always true, so this view goes on receiving the rest of a gesture it has started to
        // handle.
        return true;
    }
}
