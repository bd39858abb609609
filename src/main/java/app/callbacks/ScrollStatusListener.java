/*
 * A single abstract method, so a lambda can implement it; the string is passed through unchanged.
 */
package app.callbacks;

/**
 * Told by the reflowable web view when the page starts scrolling: the bookmark state of the
 * position is not known until the page settles, so a placeholder bookmark is shown meanwhile.
 */
public interface ScrollStatusListener {

    void showDummyBookmark(String data);
}
