/*
 * Lets a drag resize a view inside a RelativeLayout. A press records the view's size and the raw
 * screen position, and each move sets the width and height to that size plus the finger's offset
 * from the press.
 */
package com.rentalio.reader.kitaboosdkrenderer;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class NoteTouchListener implements View.OnTouchListener {
    private View viewToResize;
    private int _xDelta;
    private int _yDelta;
    private int initialWidth;
    private int initialHeight;
    private int initialX;
    private int initialY;



    public NoteTouchListener(View viewToResize) {
        this.viewToResize = viewToResize;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        Log.d("Anchor", "Updating X & Y");

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // The press snapshot is the fixed baseline for every later move. For example, a
            // 200-pixel-wide view pressed at raw X 100 and dragged to 130 becomes 230 wide.
            case MotionEvent.ACTION_DOWN:
                // These items just help to resize
                initialHeight = viewToResize.getHeight();
                initialWidth = viewToResize.getWidth();
                initialX = X;
                initialY = Y;
                break;
            case MotionEvent.ACTION_MOVE:
                // The cast requires the view's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewToResize.getLayoutParams();
                _xDelta = X - initialX;
                _yDelta = Y - initialY;
                layoutParams.width = initialWidth + _xDelta;
                layoutParams.height = initialHeight + _yDelta;
                viewToResize.setLayoutParams(layoutParams);
                break;
        }
        // Returning true consumes every event, including actions other than down and move.
        return true;
    }
}
