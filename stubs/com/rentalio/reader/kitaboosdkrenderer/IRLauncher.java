// Stand-in for IRLauncher of the immersive-reader web service's Android sample client code (not
// served as a library): shows a local page in the WebView, with no network.
package com.rentalio.reader.kitaboosdkrenderer;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Launches the immersive reader in a WebView. The page is local, so launching cannot fail: it
 * reports success at once, and the page's close button reports the exit.
 */
public class IRLauncher {

    /** Told how the launch went and when the user leaves the reader. */
    public interface IRLaunchListener {
        void onSuccess();

        void onFailure(IRError error);

        void onExit();
    }

    /** The reader page; its close button calls the "IRHost" interface that launch adds. */
    private static final String PAGE = "<!DOCTYPE html><html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>"
            + "<body><button id=\"exit\" onclick=\"IRHost.exit()\">&#x2715;</button></body></html>";

    private final WebView webView;

    public IRLauncher(WebView webView) {
        this.webView = webView;
    }

    public void launch(final IRLaunchListener listener) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void exit() {
                listener.onExit();
            }
        }, "IRHost");
        webView.loadDataWithBaseURL(null, PAGE, "text/html", "UTF-8", null);
        listener.onSuccess();
    }
}
