/*
 * A text view that centres its text in all three constructors and takes its message and colour
 * together through setData.
 */
package com.rentalio.customui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The message a panel's list shows when it has no rows, in the theme's font colour.
 */
public class EmptyMsg extends AppCompatTextView {

	public EmptyMsg(Context context) {
		super(context);
		// Set after super, so it overrides any gravity given in the layout.
		setGravity(Gravity.CENTER);
	}

	public EmptyMsg(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public EmptyMsg(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setGravity(Gravity.CENTER);
	}

	public void setData(String message, int textColor) {
		setText(message);
		// Expects a resolved colour int, not a colour resource id.
		setTextColor(textColor);
	}
}
