/*
 * Stores a page size measured by JavaScript in one of two SDK maps, keyed by the web view's tag.
 * The map is chosen by the reader's direction.
 */
package com.rentalio.epubreader.reflowableViewPager;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.rentalio.commons.sdkDatamodel.SDKManager;

/**
 * Receives a page's size measured again once its content settled (scroll width in horizontal
 * mode, body scroll height in vertical mode) and keeps it in the SDK's map of updated sizes
 * under the page's spine (the web view's tag).
 */
public class PageHeightCallback implements ValueCallback<String> {

    private final ReflowableReaderFragment reader;
    private final WebView view;

    public PageHeightCallback(ReflowableReaderFragment reader, WebView view) {
        this.reader = reader;
        this.view = view;
    }

    @Override
    public void onReceiveValue(String value) {
        // Skips script results that are missing or the text "null". It also skips views with no
        // tag, because the tag's string is the map key.
        if (value == null || value.isEmpty() || value.equalsIgnoreCase("null") || view.getTag() == null) {
            return;
        }
        if (reader.horizontal) {
            // A later measure of the same spine replaces the earlier one, and the value is kept as
            // a float without truncation.
            SDKManager.getInstance().getUpdatedPageHeightHoriZontal().put(view.getTag().toString(), Float.parseFloat(value));
        } else {
            SDKManager.getInstance().getUpdatedPageHeightVert().put(view.getTag().toString(), Float.parseFloat(value));
        }
    }
}
