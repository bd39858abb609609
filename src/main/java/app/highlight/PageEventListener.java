/*
 * Has a single call with no arguments; each implementer closes the popups it placed itself.
 */
package app.highlight;

/**
 * Told when the page moves on, so that the popups placed on it close.
 */
public interface PageEventListener {

    void dismissPopups();
}
