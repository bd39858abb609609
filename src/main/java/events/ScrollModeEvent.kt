/*
 * One immutable Boolean; there is no value for any other scroll mode.
 */
package events

/**
 * isVertical reports the constructor value: vertical scrolling when true, horizontal otherwise.
 */
class ScrollModeEvent(private var vertical: Boolean) {
    val isVertical: Boolean get() = vertical
}
