/*
 * A JavaScript result callback that stores a page's measured inner height in the SDK singleton.
 */
package com.rentalio.epubreader.reflowableViewPager;

import android.webkit.ValueCallback;

import com.rentalio.commons.sdkDatamodel.SDKManager;

/**
 * Receives window.innerHeight of a page: the screen height that vertical page numbers are
 * counted in.
 */
public class InnerHeightCallback implements ValueCallback<String> {

    private final ReflowableReaderFragment reader;

    public InnerHeightCallback(ReflowableReaderFragment reader) {
        this.reader = reader;
    }

    @Override
    public void onReceiveValue(String value) {
        // A missing or undefined script result arrives as null, as empty text or as the text
        // "null", and leaves the stored height unchanged.
        if (value != null && !value.isEmpty() && !value.equalsIgnoreCase("null")) {
            // The value is parsed as a float and truncated, so "731.5" stores 731.
            SDKManager.getInstance().setInnerheight((int) Float.parseFloat(value));
        }
    }
}
