/*
 * Resizes a RelativeLayout child by dragging. A touch-down stores the view's size and the raw
 * touch point, and each move adds the drag offset to that stored size. A new size is applied only
 * when both dimensions stay strictly above a floor for the device type. The width floor is 700 on
 * mobile and 550 otherwise, and the height floor is 300 for both.
 */
package com.rentalio.reader.kitaboosdkrenderer;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class AnchorTouchListener implements View.OnTouchListener {
    private int _xDelta;
    private int _yDelta;
    private View viewToResize;

    private int initialHeight;
    private int initialWidth;
    private int initialX;
    private int initialY;

    private boolean isMobile;

    public AnchorTouchListener(View viewToResize, boolean isMobile) {
        this.viewToResize = viewToResize;
        this.isMobile = isMobile;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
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
                // This throws ClassCastException unless the view's parent is a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewToResize.getLayoutParams();

                _xDelta = X - initialX;
                _yDelta =(Y - initialY);

                // Resize only while the new size stays above the minimum for the device type
                if (isMobile){
                    // For example, a 750x400 view dragged 60 left gives a width of 690, so nothing
                    // changes. The last accepted size stays in place until a later move passes the
                    // check again.
                    if(initialWidth+_xDelta>700 && initialHeight + _yDelta>300){
                        layoutParams.width = initialWidth + _xDelta;
                        layoutParams.height = initialHeight + _yDelta;
                        viewToResize.setLayoutParams(layoutParams);
                    }
                }else {
                    if(initialWidth+_xDelta>550 && initialHeight + _yDelta>300){
                        layoutParams.width = initialWidth + _xDelta;
                        layoutParams.height = initialHeight + _yDelta;
                        viewToResize.setLayoutParams(layoutParams);
                    }
                }
                break;
        }
        // Consuming every event keeps the drag sequence routed to this listener.
        return true;
    }
}
