/*
 * A bare WebView subclass with no setup of its own; its settings and content come from the code
 * that uses it.
 */
package com.rentalio.bookreader.views.link.youtube;

import android.content.Context;
import android.webkit.WebView;

/**
 * Player view of a YouTube streaming link.
 */
public class YoutubeCustomView extends WebView {

    public YoutubeCustomView(Context context) {
        super(context);
    }
}
