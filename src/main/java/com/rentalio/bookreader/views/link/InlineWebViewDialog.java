/*
 * FrameLayout that holds one WebView with JavaScript and file access on. setData turns the link
 * URL into either an address or a file under the book path and loads it. The zoom methods only
 * store the flag, and setBookInfo does nothing.
 */
package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.rentalio.commons.datamodel.KitabooFixedBook;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.sdkDatamodel.SDKManager;

import java.io.File;

import app.hotspot.HotspotLink;
import app.reader.PageView;

/**
 * Web page of an inline web or HTML-wrap link, shown in its box on the page: the overlay lays this
 * frame out on the box, and the page's web view fills it.
 */
public class InlineWebViewDialog extends FrameLayout implements PageView {

    private final WebView webView;
    private LinkVO linkData;
    private boolean zoomable = false;

    public InlineWebViewDialog(Context context) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        // The web view fills the frame, so sizing the frame to the link's box sizes the page too.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setData(HotspotLink data, boolean isZoomable) {
        linkData = (LinkVO) data;
        // a book page is named from the book's folder; an address is loaded as it is
        String url = linkData.getUrl();
        webView.loadUrl(url.contains("://") ? url : "file://" + new File(SDKManager.getInstance().getBookPath(), url).getAbsolutePath());
    }

    @Override
    public LinkVO getData() {
        return linkData;
    }

    @Override
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    @Override
    public boolean isZoomable() {
        return zoomable;
    }

    @Override
    public void setZoomScale(float zoomScale) {
        // the overlay lays the view out by its box and zoom on every layout pass
    }

    @Override
    public void setBookInfo(KitabooFixedBook bookInfo) {
    }
}
