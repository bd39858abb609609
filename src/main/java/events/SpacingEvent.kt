/*
 * One immutable Int; zero and negative values are kept as given.
 */
package events

/**
 * value returns the spacing as given, with no range check.
 */
class SpacingEvent(private var spacing: Int) {
    val value: Int get() = spacing
}
