/*
 * Draws sticky note icons on one page layer and lets the user move them. render clears old icons
 * (found by their HighlightVO tag) and adds one icon per qualifying note; createNoteIcon places
 * each icon at the note's page coordinates times the scale and wires click, long press and touch;
 * dropNote turns a finished drag back into page coordinates. A drag needs the order down, long
 * press, move, up: ACTION_DOWN records the start point, the long press sets draggedNote, and only
 * after that do moves shift the icon. setScale must run before render, because both icon placement
 * and drop positions use the scale.
 */
package renderer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.reader.kitaboosdkrenderer.views.CustomPlayerUIConstants;

import java.util.ArrayList;

import readerstate.ReaderState;

/**
 * Note layer over one page of a fixed-layout EPUB. It shows an icon for each sticky note of the
 * page (a HighlightVO of its folio with a note and no highlighted text) at the note's page
 * position times the scale. A tap on an icon opens the note (ReaderState's selection listener); a
 * long press picks it up (GlobalDataManager.broadcastLongpressNotetaped), and where the finger
 * lets go the note gets its new position, reported by GlobalDataManager.broadcastNoteDragged.
 * Views the reader adds to the page (a note being written) are kept in this layer too.
 */
public class PageRenderer extends FrameLayout {

    /**
     * Icon side in dp; at density 2.0 an icon is 64 px square.
     */
    private static final int NOTE_ICON_DP = 32;

    private float scale = 1f;
    /**
     * The icon picked up by a long press, or null when nothing is being dragged; only that icon's
     * touch listener acts on move, up and cancel.
     */
    private TextView draggedNote;
    /**
     * Raw screen position of the last ACTION_DOWN on any icon; drag offsets are measured from it.
     */
    private float dragRawX;
    private float dragRawY;

    public PageRenderer(Context context) {
        super(context);
    }

    /**
     * Device pixels per page pixel.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Shows the sticky notes of the folio in the layer given (this one when it is the caller);
     * with keepIcons false the note icons shown before are removed first.
     */
    public void render(String folioId, boolean keepIcons, PageRenderer layer) {
        if (!keepIcons) {
            // Walks backwards so that removing a child does not shift indices still to be visited;
            // only views tagged with a HighlightVO are removed, so other views in the layer stay.
            for (int i = layer.getChildCount() - 1; i >= 0; i--) {
                if (layer.getChildAt(i).getTag() instanceof HighlightVO) {
                    layer.removeViewAt(i);
                }
            }
        }
        ArrayList<HighlightVO> notes = SDKManager.getInstance().getAllHighlightVO(folioId);
        // With no notes for the folio nothing is added; icons removed above stay removed.
        if (notes == null) {
            return;
        }
        for (HighlightVO note : notes) {
            // Only notes with empty highlighted text and a non-empty note become icons, and notes
            // whose mode is "D" are skipped.
            if (note.getHighlightedText().isEmpty() && !note.getNoteData().isEmpty() && !"D".equals(note.getMode())) {
                // The icon is built by the target layer, so it uses that layer's scale and drag
                // state.
                layer.addView(layer.createNoteIcon(note));
            }
        }
    }

    /**
     * The sticky note whose icon is at the point (pixels of this layer), or null.
     */
    public HighlightVO getNoteAt(Point point) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            // Compares against layout bounds plus translation, so an icon being dragged is hit
            // where it is drawn. Right and bottom edges are exclusive, and the scan starts from
            // the last child added, so the topmost icon wins where icons overlap.
            if (child.getTag() instanceof HighlightVO && point.x >= child.getLeft() + child.getTranslationX()
                    && point.x < child.getRight() + child.getTranslationX() && point.y >= child.getTop() + child.getTranslationY()
                    && point.y < child.getBottom() + child.getTranslationY()) {
                return (HighlightVO) child.getTag();
            }
        }
        return null;
    }

    private TextView createNoteIcon(final HighlightVO note) {
        final TextView icon = new TextView(getContext());
        int size = (int) (NOTE_ICON_DP * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size);
        // Page coordinates times the scale give margins in layer pixels, e.g. x 100 at scale 1.5
        // gives a left margin of 150, truncated to int.
        params.leftMargin = (int) (note.getX() * scale);
        params.topMargin = (int) (note.getY() * scale);
        icon.setLayoutParams(params);
        icon.setGravity(Gravity.CENTER);
        icon.setText(CustomPlayerUIConstants.NOTE_ICON_TEXT);
        icon.setTextColor(Color.parseColor(note.getNoteiconColor()));
        // An empty background color string is skipped, so the icon then has no background color
        // set.
        if (!note.getNoteBtnBgColor().isEmpty()) {
            icon.setBackgroundColor(Color.parseColor(note.getNoteBtnBgColor()));
        }
        icon.setTag(note);
        icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ReaderState.getInstance().getSelectionListener() != null) {
                    ReaderState.getInstance().getSelectionListener().onStickyNoteClicked(note);
                }
            }
        });
        icon.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                draggedNote = icon;
                // Stops the parent from intercepting the following move events, so the drag
                // reaches this icon.
                icon.getParent().requestDisallowInterceptTouchEvent(true);
                GlobalDataManager.getInstance().broadcastLongpressNotetaped(icon);
                // Returning true consumes the long press, so no click fires when the finger lifts.
                return true;
            }
        });
        icon.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragRawX = event.getRawX();
                    dragRawY = event.getRawY();
                    // Returns false so the view's own click and long-press detection still sees
                    // the press.
                    return false;
                }
                // Before a long press picks this icon up, moves and ups fall through to normal
                // click handling.
                if (draggedNote != icon) {
                    return false;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // Translation follows the finger without a new layout pass, e.g. a finger
                    // moved 40 px right and 10 px up gives translation (40, -10).
                    icon.setTranslationX(event.getRawX() - dragRawX);
                    icon.setTranslationY(event.getRawY() - dragRawY);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    dropNote(icon, event.getRawX() - dragRawX, event.getRawY() - dragRawY);
                } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    // A cancelled drag puts the icon back where it was and reports nothing.
                    draggedNote = null;
                    icon.setTranslationX(0);
                    icon.setTranslationY(0);
                }
                // Consumed while dragging, so the up that ends a drag is not also taken as a
                // click.
                return true;
            }
        });
        return icon;
    }

    /**
     * Moves the note by the distance dragged (kept inside the layer) and reports it.
     */
    private void dropNote(TextView icon, float dx, float dy) {
        // Cleared first, so later touches on this icon go back to normal handling.
        draggedNote = null;
        icon.setPressed(false);
        HighlightVO note = (HighlightVO) icon.getTag();
        LayoutParams params = (LayoutParams) icon.getLayoutParams();
        // Clamps the new margin to between 0 and the layer width minus the icon width, e.g. width
        // 1000, icon 64, margin 900 and dx 80 give min(936, 980) = 936.
        params.leftMargin = (int) Math.max(0, Math.min(getWidth() - icon.getWidth(), params.leftMargin + dx));
        params.topMargin = (int) Math.max(0, Math.min(getHeight() - icon.getHeight(), params.topMargin + dy));
        // The translation is reset as the margin takes over the offset, so the icon is not moved
        // twice.
        icon.setTranslationX(0);
        icon.setTranslationY(0);
        icon.setLayoutParams(params);
        // Back to page coordinates by dividing by the scale, e.g. a margin of 150 at scale 1.5 is
        // stored as 100.
        note.setX(params.leftMargin / scale);
        note.setY(params.topMargin / scale);
        GlobalDataManager.getInstance().broadcastNoteDragged(note);
    }
}
