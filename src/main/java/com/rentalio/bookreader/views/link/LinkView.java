/*
 * An invisible tap target for a link that draws nothing itself. On a tap, it passes its LinkVO and
 * itself to its context, if that context implements OnMarkupIconClicked. Only the tooltip is taken
 * from the data, as the accessibility description; size and place come from whoever adds the view.
 */
package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.view.View;

import com.rentalio.commons.datamodel.KitabooFixedBook;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.customui.interfaces.OnMarkupIconClicked;

import app.hotspot.HotspotLink;
import app.reader.PageView;

/**
 * Plain tap area of a link on the page, laid out from the link's box: tapping it hands the link
 * to the host, which opens it.
 */
public class LinkView extends View implements PageView, View.OnClickListener {

    /**
     * Set by setData; a tap before that sends null to the host.
     */
    private LinkVO linkData;
    private boolean zoomable = false;

    public LinkView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps go nowhere unless the context itself implements the listener.
        if (getContext() instanceof OnMarkupIconClicked) {
            ((OnMarkupIconClicked) getContext()).OnMarkupClick(linkData, this);
        }
    }

    @Override
    public void setData(HotspotLink data, boolean isZoomable) {
        // Data that is not a LinkVO fails this cast.
        linkData = (LinkVO) data;
        setContentDescription(linkData.getTooltip());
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
