/*
 * A centred text view that draws one link's markup glyph in the icon font. On a tap, it passes its
 * LinkVO and itself to its context, if that context implements OnMarkupIconClicked. setData fills
 * the link and the look; a tap before setData hands the host a null link. Zoom handling is a
 * stored flag only.
 */
package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.rentalio.commons.datamodel.KitabooFixedBook;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.commons.utils.Utils;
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
        // Only a context that itself implements the interface gets the tap. A view built with any
        // other context, such as a theme wrapper around the activity, does nothing on tap.
        if (getContext() instanceof OnMarkupIconClicked) {
            ((OnMarkupIconClicked) getContext()).OnMarkupClick(linkData, this);
        }
    }

    /**
     * Shows the link's markup icon (its glyph in the reader's icon font), or the link type when the
     * link has no markup text.
     */
    @Override
    public void setData(HotspotLink data, boolean isZoomable) {
        // Data that is not a LinkVO fails this cast, so nothing below runs.
        linkData = (LinkVO) data;
        // A font path from Utils wins, and a null or empty path falls back to the bundled
        // kitabooread.ttf asset.
        String fontPath = Utils.getFontFilePath();
        setTypeface(Typefaces.get(getContext(), fontPath != null && !fontPath.isEmpty() ? fontPath : "kitabooread.ttf"));
        // Empty markup text counts as missing, so the view shows the type's toString instead of a
        // blank icon.
        if (linkData.getMarkupText() != null && !linkData.getMarkupText().isEmpty()) {
            setText(linkData.getMarkupText());
        } else {
            setText(linkData.getType().toString());
        }
        // The glyph alone has no spoken meaning, so the tooltip is given as the accessibility
        // description.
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
