/*
 * Implementers handle a tap and a long press on a note view, and close their own popups.
 * onConfigChanged needs no code of its own, because it forwards to dismissPopups unless
 * overridden.
 */
package clicks;

import app.highlight.CustomAssetView;

/**
 * Told about taps on the note icons of a fixed-layout page, and about configuration (orientation)
 * changes, which close the page's popups. Written in Java so that the default method reaches the
 * Java classes that implement it.
 */
public interface HighlightListener {

    void onNoteTapped(CustomAssetView noteView);

    void onNoteLongPressed(CustomAssetView noteView);

    /**
     * Closes the popups the listener has open.
     */
    void dismissPopups();

    /**
     * The configuration changed: popups placed for the old layout are closed.
     */
    default void onConfigChanged() {
        dismissPopups();
    }
}
