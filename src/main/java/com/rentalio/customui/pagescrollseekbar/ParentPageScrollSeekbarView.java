/*
 * A vertical, centred column: a seek bar that fills the free height, with a centred text label
 * below it. The code constructor builds both children itself, while the inflating one leaves them
 * to the layout in the same order.
 */
package com.rentalio.customui.pagescrollseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The page-scroll slider of the reflowable reader: the seek bar (first child) and the label that
 * shows the scrolled percentage (second child), which the reader looks up by position.
 */
public class ParentPageScrollSeekbarView extends LinearLayout {

    public ParentPageScrollSeekbarView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Zero height with weight 1 lets the bar fill whatever height the label leaves, and adding
        // it first makes it child 0.
        addView(new PageScrollSeekbar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f));
        TextView percentage = new TextView(context);
        percentage.setGravity(Gravity.CENTER);
        addView(percentage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Inflated from a layout, which supplies the seek bar and the label as its children.
     */
    public ParentPageScrollSeekbarView(Context context, AttributeSet attrs) {
        // No children are added here, so if the layout leaves them out, getChildAt(0) or
        // getChildAt(1) returns null.
        super(context, attrs);
    }
}
