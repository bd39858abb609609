/*
 * Offers only a static create, which wraps the given WebView in a new ReflowableEngine on each
 * call; the private constructor blocks instances.
 */
package com.rentalio.epubreader;

import android.webkit.WebView;

/**
 * Makes the engine that runs the reflowable page script in a WebView.
 */
public class EngineFactory {

    private EngineFactory() {
    }

    public static ReflowableEngine create(WebView webView) {
        return new ReflowableEngine(webView);
    }
}
