/*
 * Takes an on flag and a background colour string, and reports the flag through isEnabled.
 */
package app.reader.state

class NightModeBackground(private var on: Boolean, private var backgroundColor: String) {
    val isEnabled: Boolean get() = on
}
