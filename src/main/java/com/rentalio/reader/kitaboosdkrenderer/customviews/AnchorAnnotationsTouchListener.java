/*
 * Resizes a view by dragging. A touch-down records the view's size and the finger's screen
 * position. Each move then sets width and height to the recorded size plus how far the finger has
 * travelled since touch-down.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class AnchorAnnotationsTouchListener implements View.OnTouchListener {
    private int _xDelta;
    private int _yDelta;
    private boolean isMobile;

    private View viewToResize;
    private int initialHeight;
    private int initialWidth;
    private int initialX;
    private int initialY;

    public AnchorAnnotationsTouchListener(View viewToResize, boolean isMobile) {
        this.viewToResize = viewToResize;
        this.isMobile = isMobile;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw screen coordinates are used so the measured offset does not change as the view
        // itself grows or shrinks.
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        Log.d("Anchor", "Updating X & Y");
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                initialHeight = viewToResize.getHeight();
                initialWidth = viewToResize.getWidth();
                initialX = X;
                initialY = Y;
                break;
            case MotionEvent.ACTION_MOVE:
                // The resized view must sit in a RelativeLayout, or this cast fails.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewToResize.getLayoutParams();
                _xDelta = X - initialX;
                _yDelta = Y - initialY;
                // Example: width 200 and touch-down at X 100, then a move to X 150, gives a width
                // of 250.
                layoutParams.width = initialWidth + _xDelta;
                layoutParams.height = initialHeight + _yDelta;
                viewToResize.setLayoutParams(layoutParams);
                break;
        }
        // Returning true consumes the touch-down, so the later move events are delivered here.
        return true;
    }
}
