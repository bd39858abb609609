// Stand-in for com.kaltura.android.exoplayer2.ui.DefaultTimeBar (Kaltura's re-packaged ExoPlayer).
package com.kaltura.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A horizontal time bar: a line in the unplayed color, covered up to the buffered position in the
 * buffered color and up to the position in the played color, with a round scrubber at the
 * position. Dragging on it scrubs: the listeners get the position under the finger.
 */
public class DefaultTimeBar extends View implements TimeBar {

    private final List<OnScrubListener> listeners = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    /**
     * All four colors start at 0, which Android draws as fully transparent, so nothing shows until
     * they are set; ExoPlayer's DefaultTimeBar starts them at shades of white.
     */
    private int playedColor;
    private int bufferedColor;
    private int unplayedColor;
    private int scrubberColor;
    private long duration;
    private long position;
    private long bufferedPosition;
    private boolean scrubbing;
    private long scrubPosition;

    public DefaultTimeBar(Context context) {
        this(context, null);
    }

    /**
     * The attrs reach only View; ExoPlayer's DefaultTimeBar also reads its bar height, scrubber
     * sizes and colors from them.
     */
    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayedColor(int playedColor) {
        this.playedColor = playedColor;
        invalidate();
    }

    public void setBufferedColor(int bufferedColor) {
        this.bufferedColor = bufferedColor;
        invalidate();
    }

    public void setUnplayedColor(int unplayedColor) {
        this.unplayedColor = unplayedColor;
        invalidate();
    }

    public void setScrubberColor(int scrubberColor) {
        this.scrubberColor = scrubberColor;
        invalidate();
    }

    public void addListener(OnScrubListener listener) {
        listeners.add(listener);
    }

    public void setPosition(long position) {
        this.position = position;
        invalidate();
    }

    public void setBufferedPosition(long bufferedPosition) {
        this.bufferedPosition = bufferedPosition;
        invalidate();
    }

    public void setDuration(long duration) {
        this.duration = duration;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                resolveSize((int) (26 * density), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || duration <= 0) {
            return false;
        }
        long touched = positionAt(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scrubbing = true;
                scrubPosition = touched;
                for (OnScrubListener listener : listeners) {
                    listener.onScrubStart(this, touched);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrubbing) {
                    scrubPosition = touched;
                    for (OnScrubListener listener : listeners) {
                        listener.onScrubMove(this, touched);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrubbing) {
                    scrubbing = false;
                    boolean canceled = event.getAction() == MotionEvent.ACTION_CANCEL;
                    for (OnScrubListener listener : listeners) {
                        listener.onScrubStop(this, canceled ? scrubPosition : touched, canceled);
                    }
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        float halfBar = 2 * density;
        paint.setColor(unplayedColor);
        canvas.drawRect(left, centerY - halfBar, right, centerY + halfBar, paint);
        if (duration <= 0) {
            return;
        }
        paint.setColor(bufferedColor);
        canvas.drawRect(left, centerY - halfBar, xOf(bufferedPosition), centerY + halfBar, paint);
        float shownX = xOf(scrubbing ? scrubPosition : position);
        paint.setColor(playedColor);
        canvas.drawRect(left, centerY - halfBar, shownX, centerY + halfBar, paint);
        paint.setColor(scrubberColor);
        canvas.drawCircle(shownX, centerY, 6 * density, paint);
    }

    /**
     * The x coordinate of a position, within the bar.
     */
    private float xOf(long time) {
        float fraction = Math.max(0f, Math.min(1f, (float) time / duration));
        return getPaddingLeft() + fraction * (getWidth() - getPaddingLeft() - getPaddingRight());
    }

    /**
     * The position under an x coordinate, within 0 and the duration.
     */
    private long positionAt(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float fraction = width <= 0 ? 0f : Math.max(0f, Math.min(1f, (x - getPaddingLeft()) / width));
        return (long) (fraction * duration);
    }
}
