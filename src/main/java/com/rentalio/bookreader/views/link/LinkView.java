package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.view.View;

/**
 * Plain view of a link on the page, laid out from the link's box.
 */
public class LinkView extends View {

    public LinkView(Context context) {
        super(context);
    }
}
