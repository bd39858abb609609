/*
 * Holds a flag that starts false, and no member here changes it.
 */
package app.reader.state

class ToggleFlag {
    private var _isEnabled = false
    val isEnabled: Boolean get() = _isEnabled
}
