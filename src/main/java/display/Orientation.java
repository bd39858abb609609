/*
 * Two plain constants; the enum has no fields or methods of its own.
 */
package display;

/**
 * How the fixed-layout EPUB reader lays its pages out: one page per screen in portrait, two-page
 * spreads in landscape (on tablets).
 */
public enum Orientation {
    PORTRAIT, LANDSCAPE
}
