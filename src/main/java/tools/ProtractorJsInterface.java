/*
 * Forwards the page's done and close calls to the callback given to setCallback, and drops them
 * while no callback is set. Only the two annotated methods can be reached from JavaScript.
 */
package tools;

import android.webkit.JavascriptInterface;

/**
 * The object the protractor tool page reaches as window.android: the page hands over the
 * protractor drawn (as JSON with PathPoints and toolData) or says it was closed. Calls arrive on
 * the web view's bridge thread.
 */
public class ProtractorJsInterface {

    /**
     * Null until setCallback runs; calls that arrive before then are ignored.
     */
    private ProtractorCallback callback;

    public void setCallback(ProtractorCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void onProtractorDone(String json) {
        if (callback != null) {
            callback.onProtractorDone(json);
        }
    }

    @JavascriptInterface
    public void onProtractorClose() {
        if (callback != null) {
            callback.onProtractorClose();
        }
    }
}
