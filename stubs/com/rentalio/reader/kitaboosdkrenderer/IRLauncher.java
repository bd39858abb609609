// Stand-in for IRLauncher of the immersive-reader web service's Android sample client code (not
// served as a library): shows the given content on a local page in the WebView, with no network.
package com.rentalio.reader.kitaboosdkrenderer;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Launches the immersive reader in a WebView for the given content. The page is local: without an
 * access token the launch fails; with one it reports success at once, and the page's close button
 * reports the exit.
 */
public class IRLauncher {

    /** Told how the launch went and when the user leaves the reader. */
    public interface IRLaunchListener {
        void onSuccess();

        void onFailure(IRError error);

        void onExit();
    }

    private final WebView webView;
    private final String accessToken;

    public IRLauncher(WebView webView, String accessToken) {
        this.webView = webView;
        this.accessToken = accessToken;
    }

    public void launch(ReadableContent content, final IRLaunchListener listener) {
        if (TextUtils.isEmpty(accessToken)) {
            listener.onFailure(new IRError());
            return;
        }
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>"
                + "<button id=\"exit\" onclick=\"IRHost.exit()\">&#x2715;</button>");
        page.append("<h1>").append(TextUtils.htmlEncode(content.getTitle())).append("</h1>");
        for (ReadableTextChunk chunk : content.getTextChunks()) {
            page.append("<p lang=\"").append(TextUtils.htmlEncode(chunk.mLocale)).append("\">")
                    .append(TextUtils.htmlEncode(chunk.mText)).append("</p>");
        }
        page.append("</body></html>");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void exit() {
                listener.onExit();
            }
        }, "IRHost");
        webView.loadDataWithBaseURL(null, page.toString(), "text/html", "UTF-8", null);
        listener.onSuccess();
    }
}
