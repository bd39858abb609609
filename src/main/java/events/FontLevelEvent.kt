/*
 * No range check here; values outside 0 to 4 pass through unchanged.
 */
package events

/**
 * level returns the constructor value; the reflowable reader knows levels 0 to 4.
 */
class FontLevelEvent(private var fontLevel: Int) {
    val level: Int get() = fontLevel
}
