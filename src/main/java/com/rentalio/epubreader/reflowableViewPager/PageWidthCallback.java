/*
 * Stores the width measured by JavaScript, truncated to an int, as the reader's innerWidth.
 */
package com.rentalio.epubreader.reflowableViewPager;

import android.webkit.ValueCallback;

/**
 * Receives window.innerWidth of the measuring web view: the page width the reader divides
 * horizontal spine widths by.
 */
public class PageWidthCallback implements ValueCallback<String> {

    private final ReflowableReaderFragment reader;

    public PageWidthCallback(ReflowableReaderFragment reader) {
        this.reader = reader;
    }

    @Override
    public void onReceiveValue(String value) {
        // A null, empty or "null" result keeps the previous width. While the width stays 0,
        // PageCountTask does nothing.
        if (value != null && !value.isEmpty() && !value.equalsIgnoreCase("null")) {
            reader.innerWidth = (int) Float.parseFloat(value);
        }
    }
}
