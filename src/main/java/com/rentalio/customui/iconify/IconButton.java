/*
 * Every constructor turns off all-caps after the superclass has applied its attributes, so neither
 * a theme nor an XML textAllCaps setting can upper-case the glyph shown as the button's text.
 */
package com.rentalio.customui.iconify;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that shows an icon-font glyph as its text, so its text is never upper-cased.
 */
public class IconButton extends AppCompatButton {

    public IconButton(Context context) {
        super(context);
        setAllCaps(false);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAllCaps(false);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAllCaps(false);
    }
}
