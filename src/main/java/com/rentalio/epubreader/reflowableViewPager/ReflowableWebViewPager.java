/*
 * Keeps one shared integer, the page index, which the page script both writes and reads through
 * the two bridge methods. Each real change of that index becomes a single call to the registered
 * stop listener.
 */
package com.rentalio.epubreader.reflowableViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * The pager behind a reflowable page's web view (R.id.webViewPager). In horizontal mode the
 * page script lays the spine out in columns, one per page; this pager keeps the index of the
 * column shown, which the script reads back through its "ReflowableViewPager" bridge to stay on
 * the same page when the layout changes. A page change counts as an interaction, so playing
 * media stops.
 */
public class ReflowableWebViewPager extends ViewPager {

    /**
     * Starts at 0 and holds whatever the script last set; it changes only through the bridge
     * setter.
     */
    private int pageIndex;
    private ScrollStopListener stopListener;

    public ReflowableWebViewPager(@NonNull Context context) {
        super(context);
    }

    public ReflowableWebViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioVideoStopCallback(ScrollStopListener stopListener) {
        this.stopListener = stopListener;
    }

    @JavascriptInterface
    public int getPageIndex() {
        return pageIndex;
    }

    @JavascriptInterface
    public void setPageIndex(int pageIndex) {
        // Only a change counts as an interaction: a repeat of the same index leaves media playing.
        // Without a listener the new index is still stored.
        if (this.pageIndex != pageIndex && stopListener != null) {
            stopListener.onInteraction();
        }
        this.pageIndex = pageIndex;
    }
}
