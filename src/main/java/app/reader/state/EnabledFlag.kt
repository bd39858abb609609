package app.reader.state

/**
 * isEnabled returns the constructor value, and the class offers no way to change it.
 */
class EnabledFlag(private var on: Boolean) {
    val isEnabled: Boolean get() = on
}
