package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.webkit.WebView;

/**
 * Web player of a link that the user can drag over the page.
 */
public class DraggableWebViewPlayer extends WebView {

    public DraggableWebViewPlayer(Context context) {
        super(context);
    }
}
