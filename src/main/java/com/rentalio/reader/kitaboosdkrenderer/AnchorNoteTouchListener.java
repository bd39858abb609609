/*
 * Lets the user resize a view inside a RelativeLayout by dragging. On touch-down it records the
 * view's current size and the raw screen point. Each later move sets the width and height to that
 * starting size plus the drag offset. A move that would bring either dimension to or below a floor
 * is ignored, and the floor depends on whether the device is a mobile.
 */
package com.rentalio.reader.kitaboosdkrenderer;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class AnchorNoteTouchListener implements View.OnTouchListener {

    private boolean isMobile;
    private int _xDelta;
    private int _yDelta;
    private View viewToResize;
    private int initialX, initialY, initialWidth, initialHeight;

    public AnchorNoteTouchListener(View viewToResize, boolean isMobile) {
        this.viewToResize = viewToResize;
        this.isMobile = isMobile;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw screen coordinates are used so the offset from the touch-down point does not depend
        // on where the view itself sits or how big it is.
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        Log.d("Anchor", "Updating X & Y");
        // Masking leaves secondary-pointer events as their own action codes, so only the first
        // finger's down and move events reach these cases. All other actions are consumed without
        // effect.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                initialHeight = viewToResize.getHeight();
                initialWidth = viewToResize.getWidth();
                Log.d("initialWidth", "" + initialWidth);
                Log.d("initialHeight", "" + initialHeight);

                initialX = X;
                initialY = Y;
                break;
            case MotionEvent.ACTION_MOVE:
                // The cast needs the view to sit in a RelativeLayout; any other parent's params
                // throw ClassCastException.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewToResize.getLayoutParams();

                _xDelta = X - initialX;
                _yDelta = Y - initialY;
                // On mobile, a view that starts at 1000x600 and is dragged 50 left and 20 up
                // becomes 950x580 and is applied. A drag of 120 left gives 880, which is ignored.
                int newWidth = initialWidth + _xDelta;
                int newHeight = initialHeight + _yDelta;
                // Resize only while the new size stays above the minimum for the device type
                if (isMobile) {
                    if (newWidth <= 900 || newHeight <= 500) {
                        break;
                    }
                    else {
                        layoutParams.width = Math.max(newWidth, 200);
                        layoutParams.height = Math.max(newHeight, 300);
                        viewToResize.setLayoutParams(layoutParams);

                    }
                } else {
                    if (newWidth <= 550 || newHeight <= 300) {
                        break;
                    }

                    layoutParams.width = Math.max(newWidth, 200);
                    layoutParams.height = Math.max(newHeight, 300);
                    viewToResize.setLayoutParams(layoutParams);
                }
                break;
        }
        // Returning true for every action keeps the gesture's later events coming to this
        // listener.
        return true;
    }
}
