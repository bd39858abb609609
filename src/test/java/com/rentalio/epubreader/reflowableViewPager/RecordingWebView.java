/*
 * Shadows WebView so that every evaluateJavascript call is logged into two parallel static lists:
 * the script, and the shadow that received it, at the same index. The lists persist across tests
 * until clear runs.
 */
package com.rentalio.epubreader.reflowableViewPager;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's WebView keeps only the last script evaluated; this one keeps every script, in
 * order, with the web view that got it.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    public static final List<String> SCRIPTS = new ArrayList<>();
    static final List<RecordingWebView> VIEWS = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        // Adding to both lists together keeps index i of SCRIPTS paired with index i of VIEWS.
        SCRIPTS.add(script);
        VIEWS.add(this);
        super.evaluateJavascript(script, callback);
    }

    public static void clear() {
        SCRIPTS.clear();
        VIEWS.clear();
    }
}
