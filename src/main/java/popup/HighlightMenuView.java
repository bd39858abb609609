/*
 * Builds a horizontal popup bar with a two-line text area that takes all spare width and a bold
 * "!" pen mark at its right end. Callers fill the text with setHighlightedText, choose what shows
 * with updateMenu, and color the pen with setPenUISelection. The view also keeps two flags, edit
 * mode and whether the selection is new, which it never reads itself and only hands back to
 * callers.
 */
package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The reflowable page's own highlight menu, shown in a popup over the selection: the selected
 * text, and whether the highlight is new or being edited and marked important (the pen).
 */
public class HighlightMenuView extends LinearLayout {

    private final TextView textView;
    private final TextView penView;
    private boolean editMode;
    private boolean newHighlight;

    public HighlightMenuView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 8 dp turned into pixels with the screen density, e.g. 16 px at density 2.0; used for the
        // bar's padding and for the gap left of the pen.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        textView = new TextView(context);
        textView.setMaxLines(2);
        // Width 0 with weight 1 lets the text take whatever width the pen does not need, so a long
        // selection wraps (up to two lines) instead of pushing the pen off the bar.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        penView = new TextView(context);
        penView.setText("!");
        penView.setTypeface(Typeface.DEFAULT_BOLD);
        penView.setPadding(padding, 0, 0, 0);
        addView(penView);
        // Starts the pen grey (not important), so it has a color before any highlight is shown.
        setPenUISelection(false);
    }

    public boolean isOnEditMode() {
        return editMode;
    }

    public void setOnEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * show: whether the menu is shown at all; isNew: a new selection (no highlight yet), whose
     * pen mark is hidden.
     */
    public void updateMenu(boolean show, boolean isNew) {
        // Stored before the visibility changes, so isNewHighlight always matches what updateMenu
        // last showed.
        newHighlight = isNew;
        setVisibility(show ? VISIBLE : GONE);
        // GONE rather than INVISIBLE, so for a new selection the weighted text view also takes the
        // pen's space.
        penView.setVisibility(isNew ? GONE : VISIBLE);
    }

    public boolean isNewHighlight() {
        return newHighlight;
    }

    /**
     * Marks the highlight as important (the pen is selected) or not.
     */
    public void setPenUISelection(boolean important) {
        penView.setTextColor(important ? Color.RED : Color.LTGRAY);
    }

    public void setHighlightedText(String text) {
        textView.setText(text);
    }
}
