/*
 * Each load callback passes the page model together with the web view that shows it, so listeners
 * need no lookup of their own.
 */
package listeners;

import android.webkit.WebView;

import com.rentalio.commons.datamodel.IPage;

/**
 * Told by the pages of the fixed-layout EPUB reader when a page starts and finishes loading in its
 * web view, and when a page is tapped outside its text, links and highlights.
 */
public interface PageListener {

    void onPageLoadStarted(IPage page, WebView webView);

    void onPageLoaded(IPage page, WebView webView);

    void onPageTapped();
}
