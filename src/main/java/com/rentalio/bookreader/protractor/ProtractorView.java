/*
 * A plain WebView subclass with the three standard view constructors, so the protractor dialog can
 * build it in code or inflate it from a layout; it adds no behaviour of its own.
 */
package com.rentalio.bookreader.protractor;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the protractor dialog, which shows the protractor tool page
 * (protractor-tool/index.html of the assets).
 */
public class ProtractorView extends WebView {

    public ProtractorView(Context context) {
        super(context);
    }

    public ProtractorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProtractorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
