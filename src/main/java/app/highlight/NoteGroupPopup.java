/*
 * Builds a scrolling column of text rows inside a PopupWindow, one row per note given to setNotes,
 * and shows it below an anchor view. show rebuilds the rows from the current list each time it
 * runs. Each row's click closes the popup and then passes that row's note to the listener.
 * setNotes must come before show, because show reads the list once; the listener is read only when
 * a row is tapped.
 */
package app.highlight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rentalio.commons.utils.Utils;
import com.rentalio.customui.datamodel.HighlightVO;

import java.util.ArrayList;

/**
 * Popup over a note icon that overlaps other note icons: it lists the overlapping notes, one row
 * each with its note text, and a tap on a row picks that note for the listener and closes the
 * popup.
 */
public class NoteGroupPopup {

    private final Context context;
    private final PopupWindow popupWindow;
    private final LinearLayout rows;
    /**
     * Starts empty, so calling show without setNotes shows an empty popup. Setting null makes show
     * throw NullPointerException.
     */
    private ArrayList<HighlightVO> notes = new ArrayList<>();
    private SelectionListener listener;

    public NoteGroupPopup(Context context) {
        this.context = context;
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setBackgroundColor(Color.WHITE);
        ScrollView scroller = new ScrollView(context);
        scroller.addView(rows);
        // 220dp wide and as tall as its content needs. The true flag makes the popup focusable, so
        // it receives key events such as back.
        popupWindow = new PopupWindow(scroller, Utils.dpToPx(220), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable lets outside touches dismiss the popup. Because it is transparent,
        // only the white rows show.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setNotes(ArrayList<HighlightVO> notes) {
        this.notes = notes;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the rows of the notes set below the anchor.
     */
    public void show(View anchor) {
        // Drops the rows from any earlier show so repeated calls don't stack them.
        rows.removeAllViews();
        int padding = Utils.dpToPx(10);
        for (final HighlightVO note : notes) {
            TextView row = new TextView(context);
            row.setText(note.getNoteData());
            // A long note is cut to two lines ending in an ellipsis.
            row.setMaxLines(2);
            row.setEllipsize(TextUtils.TruncateAt.END);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setTextColor(Color.BLACK);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes first and then reports the note, so the listener runs with the popup
                    // already dismissed.
                    dismissPopup();
                    if (listener != null) {
                        listener.onHighlightTapped(note);
                    }
                }
            });
            rows.addView(row);
        }
        popupWindow.showAsDropDown(anchor);
    }

    public void dismissPopup() {
        // dismiss runs only while the popup is showing, so extra calls do nothing.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
