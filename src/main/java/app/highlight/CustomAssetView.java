/*
 * A text view that shows the note icon text on its highlight's colour and forwards taps and long
 * presses to a HighlightListener. setData stores the highlight and colours the background, and
 * getData hands the same object back to the listener's callers. Each touch callback reads the
 * listener at the moment of the touch, so it can be set or replaced at any time; with none set,
 * touches do nothing.
 */
package app.highlight;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.rentalio.commons.datamodel.KitabooFixedBook;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.reader.kitaboosdkrenderer.views.CustomPlayerUIConstants;

import app.hotspot.HotspotLink;
import app.reader.PageView;
import clicks.HighlightListener;

/**
 * Note icon of a highlight that has a note, placed on the page at the highlight's position: a tap
 * opens the note, a long press starts dragging it.
 */
public class CustomAssetView extends AppCompatTextView implements PageView {

    private HighlightVO highlightVO;
    private HighlightListener listener;
    private boolean zoomable = false;

    public CustomAssetView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(CustomPlayerUIConstants.NOTE_ICON_TEXT);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNoteTapped(CustomAssetView.this);
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onNoteLongPressed(CustomAssetView.this);
                }
                // Consumes the long press only when a listener is set; otherwise returning false
                // leaves the touch unhandled.
                return listener != null;
            }
        });
    }

    public void setListener(HighlightListener listener) {
        this.listener = listener;
    }

    @Override
    public void setData(HotspotLink data, boolean isZoomable) {
        // The link must be a HighlightVO, or this cast throws ClassCastException.
        highlightVO = (HighlightVO) data;
        // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a colour name and
        // throws IllegalArgumentException on anything else. HighlightFactory.createHighlight
        // builds its colour with a leading "#".
        setBackgroundColor(Color.parseColor(highlightVO.getColor()));
    }

    @Override
    public HighlightVO getData() {
        return highlightVO;
    }

    @Override
    public void setZoomable(boolean zoomable) {
        // Only stored and returned by isZoomable; this class does not change its drawing by it.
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

    /**
     * Does nothing; the icon looks the same for every book.
     */
    @Override
    public void setBookInfo(KitabooFixedBook bookInfo) {
    }
}
