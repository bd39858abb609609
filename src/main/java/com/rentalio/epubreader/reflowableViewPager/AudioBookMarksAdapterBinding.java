/*
 * Holds one off-screen web view together with the spine id it serves, plus that file's markup once
 * read. The web view and spine id are fixed at construction.
 */
package com.rentalio.epubreader.reflowableViewPager;

import android.webkit.WebView;

/**
 * A spine file of a reflowable book being prepared off screen: the web view it is measured in,
 * the spine id, and the file's markup once it has been read. The reader keeps these by spine id
 * in SDKManager.getParseWebview().
 */
public class AudioBookMarksAdapterBinding {
    private final WebView webView;
    private final String spineId;
    /**
     * Null until setHtml is called.
     */
    private String html;

    public AudioBookMarksAdapterBinding(WebView webView, String spineId) {
        this.webView = webView;
        this.spineId = spineId;
    }

    public WebView getWebView() {
        return webView;
    }

    public String getSpineId() {
        return spineId;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
