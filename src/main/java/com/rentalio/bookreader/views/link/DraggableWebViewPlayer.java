package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.webkit.WebView;

import com.rentalio.commons.datamodel.KitabooFixedBook;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.sdkDatamodel.SDKManager;

import java.io.File;

import app.hotspot.HotspotLink;
import app.reader.PageView;

/**
 * Web player of a floatable HTML link, placed over the page from the link's box (scaled with the
 * zoom) and showing the link's page.
 */
public class DraggableWebViewPlayer extends WebView implements PageView {

    private LinkVO linkData;
    private boolean zoomable = false;

    public DraggableWebViewPlayer(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
    }

    @Override
    public void setData(HotspotLink data, boolean isZoomable) {
        linkData = (LinkVO) data;
        String url = linkData.getUrl();
        loadUrl(url.contains("://") ? url : "file://" + new File(SDKManager.getInstance().getBookPath(), url).getAbsolutePath());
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
