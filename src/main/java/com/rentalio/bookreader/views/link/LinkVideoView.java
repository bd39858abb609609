package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.rentalio.commons.datamodel.KitabooFixedBook;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.customui.interfaces.OnMarkupIconClicked;

import app.hotspot.HotspotLink;
import app.reader.PageView;

/**
 * Icon of a link that opens in its own player (video, audio, web, HTML wrap): tapping it hands the
 * link to the host, which opens the player for its type.
 */
public class LinkVideoView extends AppCompatTextView implements PageView, View.OnClickListener {

    private final boolean isFromToc;
    private LinkVO linkData;
    private boolean zoomable = false;

    public LinkVideoView(Context context, boolean isFromToc) {
        super(context);
        this.isFromToc = isFromToc;
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (getContext() instanceof OnMarkupIconClicked) {
            ((OnMarkupIconClicked) getContext()).OnMarkupClick(linkData, this);
        }
    }

    @Override
    public void setData(HotspotLink data, boolean isZoomable) {
        linkData = (LinkVO) data;
        setText(linkData.getType().toString());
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
        requestLayout();
    }

    @Override
    public void setBookInfo(KitabooFixedBook bookInfo) {
    }
}
