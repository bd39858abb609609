/*
 * Has a single callback with no arguments; implementers decide how a tap changes the controls.
 */
package callbacks;

/**
 * Told by the reflowable web view when the page is tapped (not selected or scrolled), so the
 * reader can show or hide its controls.
 */
public interface PageEventListener {

    void onRendererTap();
}
