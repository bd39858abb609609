/*
 * Holds one WebView for the engine's whole life. execute is the only way it runs script, and it
 * may be called from any thread.
 */
package com.rentalio.epubreader;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * Runs calls of the reflowable page script in one WebView. Calls made off the main thread are
 * posted to it, since a WebView may only be used there.
 */
public class ReflowableEngine {
    private final WebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ReflowableEngine(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }

    public void execute(final String js) {
        // On the main thread the script runs at once; from any other thread it is queued and runs
        // later, in posting order. Either way the script's result is discarded, because the
        // callback is null.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(js, null);
        } else {
            mainHandler.post(() -> webView.evaluateJavascript(js, null));
        }
    }
}
