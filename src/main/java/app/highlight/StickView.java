/*
 * A touch on the handle is moved into page-layout coordinates and handed to the
 * HighlightController. Every move replays the drag from the first down point as a fling with zero
 * velocity. A lift or a cancel hands the last point to the controller's touch handling. The
 * touched and dragging flags are the only gesture state; the stick position and size fields are
 * stored for the code that places the handle. The PageView and HotspotLink methods do nothing or
 * return fixed values.
 */
package app.highlight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.rentalio.commons.datamodel.KitabooFixedBook;
import com.rentalio.commons.datamodel.LinkVO;

import app.hotspot.HotspotLink;
import app.reader.PageView;

/**
 * Handle at one end of a highlight selection. Dragging it moves that end of the selection through
 * the page's highlight controller; when it is let go, the controller shows its popup again.
 * Like every item of the page layout it is a page view; its data is itself, a hotspot without a
 * link type, so the page's asset loader takes it off the page when the page is reloaded, and the
 * controller puts it back for the next selection. It is placed by its stick position, not by its
 * data.
 */
public class StickView extends AppCompatImageView implements PageView, HotspotLink {

    /**
     * Which end of the selection this handle stands for; it is set through setStickId.
     */
    public enum StickId {START, END}

    private final HighlightController controller;
    private StickId stickId;
    private boolean touched;
    private boolean dragging;
    /**
     * Copy of the ACTION_DOWN event in page coordinates. Every later move is sent paired with it,
     * so the controller sees the whole drag from its start point rather than step by step.
     */
    private MotionEvent downEvent;
    private int stickX;
    private int stickY;
    private int stickWidth;
    private int stickHeight;

    public StickView(Context context, HighlightController controller) {
        super(context);
        this.controller = controller;
    }

    public void setStickId(StickId stickId) {
        this.stickId = stickId;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    public boolean isDragging() {
        return dragging;
    }

    /** The event in the coordinates of the page layout that holds the stick. */
    private MotionEvent inPage(MotionEvent event) {
        // The event is copied and then offset by the view's position in its parent. For example, a
        // touch at 5,10 on a stick whose left is 100 and top is 200 becomes 105,210.
        MotionEvent copy = MotionEvent.obtain(event);
        copy.offsetLocation(getLeft(), getTop());
        return copy;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = true;
                dragging = true;
                downEvent = inPage(event);
                // Returning true on the down event makes this view receive the rest of the
                // gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Both velocities are passed as 0, so the controller gets only the start and
                    // current points of the drag.
                    controller.onFling(downEvent, inPage(event), 0, 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Up and cancel both finish the drag; a lift that comes without a prior down
                    // is not forwarded.
                    controller.handleTouchEvent(inPage(event));
                }
                // Both flags are reset, so a move that arrives before the next down is ignored.
                dragging = false;
                touched = false;
                return true;
            default:
                // Any other action, such as a second finger going down, gets the image view's
                // default handling.
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void setZoomable(boolean value) {
    }

    @Override
    public boolean isZoomable() {
        return false;
    }

    @Override
    public void setData(HotspotLink data, boolean visible) {
    }

    @Override
    public HotspotLink getData() {
        // The handle is its own data, so it can be matched against hotspots like any other page
        // item.
        return this;
    }

    @Override
    public void setZoomScale(float actualZoomScale) {
    }

    @Override
    public void setBookInfo(KitabooFixedBook bookInfo) {
    }

    @Override
    public long getLinkID() {
        return 0;
    }

    /** No link type. */
    @Override
    public LinkVO.LinkType getType() {
        return null;
    }

    @Override
    public boolean isInline() {
        return false;
    }

    @Override
    public boolean isFlexible() {
        return false;
    }

    public int getStickX() {
        return stickX;
    }

    public void setStickX(int stickX) {
        this.stickX = stickX;
    }

    public int getStickY() {
        return stickY;
    }

    public void setStickY(int stickY) {
        this.stickY = stickY;
    }

    public int getStickWidth() {
        return stickWidth;
    }

    public void setStickWidth(int stickWidth) {
        this.stickWidth = stickWidth;
    }

    public int getStickHeight() {
        return stickHeight;
    }

    public void setStickHeight(int stickHeight) {
        this.stickHeight = stickHeight;
    }
}
