/*
 * An editable single-line box tied to one LinkVO: setData loads the link's stored answer into the
 * text, and a text watcher then writes every later edit back into that same LinkVO. The zoom flag
 * is only stored and returned, and zoom scale and book info are ignored.
 */
package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.widget.AppCompatEditText;

import com.rentalio.commons.datamodel.KitabooFixedBook;
import com.rentalio.commons.datamodel.LinkVO;

import app.hotspot.HotspotLink;
import app.reader.PageView;

/**
 * Fill-in-the-blank box of an activity-injection link: it shows the user's answer and keeps what
 * the user types as the link's answer.
 */
public class LinkEditFIBView extends AppCompatEditText implements PageView {

    /**
     * Stays null while setData fills the text, so the watcher has nowhere to write during that
     * load; after setData it is the link that edits go to.
     */
    private LinkVO linkData;
    private boolean zoomable = false;

    public LinkEditFIBView(Context context) {
        super(context);
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips edits made before any data is set, and also the setText call inside
                // setData.
                if (linkData != null) {
                    linkData.setUserAnswer(s.toString());
                }
            }
        });
    }

    @Override
    public void setData(HotspotLink data, boolean isZoomable) {
        // Clearing the link first matters when the view is reused. Otherwise the setText below
        // would fire afterTextChanged into the previous link and overwrite its answer with the new
        // link's answer.
        linkData = null;
        // Any HotspotLink that is not a LinkVO fails this cast before anything is shown.
        setText(((LinkVO) data).getUserAnswer());
        linkData = (LinkVO) data;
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
