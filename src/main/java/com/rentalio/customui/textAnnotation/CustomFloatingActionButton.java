/*
 * A text view that holds four layout numbers beside its normal View state. They are plain fields
 * that the overlay sets and reads, and nothing here applies them to the view's own position or
 * measured size.
 */
package com.rentalio.customui.textAnnotation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The delete button shown beside the active text annotation on a page. Its place is kept in page
 * units (x1, mY1 are its centre; width and height its size) so the overlay can lay it out at any
 * zoom.
 */
public class CustomFloatingActionButton extends AppCompatTextView {
    /**
     * Separate from View.getX, which layout changes, because this value changes only through
     * setX1.
     */
    private float x1;
    private float mY1;
    /**
     * Separate from getWidth, and both custom sizes start at 0 until they are set.
     */
    private int customWidth;
    private int customHeight;

    public CustomFloatingActionButton(Context context) {
        super(context);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getX1() {
        return x1;
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public float getmY1() {
        return mY1;
    }

    public void setmY1(float mY1) {
        this.mY1 = mY1;
    }

    public int getCustomWidth() {
        return customWidth;
    }

    public void setCustomWidth(int customWidth) {
        this.customWidth = customWidth;
    }

    public int getCustomHeight() {
        return customHeight;
    }

    public void setCustomHeight(int customHeight) {
        this.customHeight = customHeight;
    }
}
