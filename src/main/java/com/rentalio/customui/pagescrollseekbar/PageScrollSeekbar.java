/*
 * A SeekBar made vertical by swapping width and height when measuring and sizing, and by rotating
 * its canvas. Its own touch handling turns the finger's vertical position into progress, calls the
 * change listener's tracking and progress methods itself, and writes the touch motion into the
 * SDKManager singleton on every touch.
 */
package com.rentalio.customui.pagescrollseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.rentalio.commons.sdkDatamodel.SDKManager;

/**
 * The vertical seek bar beside a reflowable chapter that shows, and moves, how far the book is
 * scrolled: progress 0 is the top. It is drawn as a horizontal seek bar turned by 90 degrees.
 * While the reader drags the thumb the SDK's touch motion is 2 (the reader shows where the thumb
 * is); when the thumb is let go it is 1 (the reader scrolls there). The reader sets it back to 3.
 */
public class PageScrollSeekbar extends AppCompatSeekBar {
    private static final int TOUCH_MOTION_RELEASED = 1;
    private static final int TOUCH_MOTION_DRAGGING = 2;

    private SeekBar.OnSeekBarChangeListener changeListener;

    public PageScrollSeekbar(Context context) {
        super(context);
    }

    public PageScrollSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageScrollSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(listener);
        // Kept here as well because onTouchEvent calls the listener directly.
        changeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Height is passed as width, so the superclass lays out its track along the long vertical
        // side.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Swapped back so the parent sees a tall, narrow view: e.g. a horizontal measurement of
        // 600 x 40 becomes 40 x 600.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating by 90 degrees turns the track downward, and translating by minus the width
        // brings it back into view, so progress 0 is drawn at the top.
        canvas.rotate(90);
        canvas.translate(0, -getWidth());
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(this);
                }
                SDKManager.getInstance().setSeekbarTouchMotion(TOUCH_MOTION_DRAGGING);
                setProgressFromTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                SDKManager.getInstance().setSeekbarTouchMotion(TOUCH_MOTION_DRAGGING);
                setProgressFromTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                SDKManager.getInstance().setSeekbarTouchMotion(TOUCH_MOTION_RELEASED);
                int before = getProgress();
                setProgressFromTouch(event);
                // An unchanged progress reports no change by itself, but letting go must still
                // move the page.
                if (getProgress() == before && changeListener != null) {
                    changeListener.onProgressChanged(this, getProgress(), true);
                }
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;
            // Any other action, cancel included, is consumed with no report.
            default:
                break;
        }
        return true;
    }

    private void setProgressFromTouch(MotionEvent event) {
        // E.g. a touch at y 150 on a bar 600 px tall with max 100 gives 0.25 and progress 25. A
        // zero height gives 0 instead of dividing by zero.
        float fraction = getHeight() > 0 ? event.getY() / getHeight() : 0;
        fraction = Math.max(0f, Math.min(1f, fraction));
        // The cast truncates, so only a touch at the very bottom reaches max.
        setProgress((int) (getMax() * fraction));
        updateThumb();
    }

    /**
     * Moves the thumb to the current progress. setProgress alone does not move it on the turned
     * bar, so this is called after each programmatic progress change.
     */
    public void updateThumb() {
        // The real width and height are passed on, and onSizeChanged swaps them, so the superclass
        // repositions the thumb for the current progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
