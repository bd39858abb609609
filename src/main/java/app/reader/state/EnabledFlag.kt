package app.reader.state

/**
 * enabled returns the constructor value, and the class offers no way to change it.
 */
class EnabledFlag(private var on: Boolean) {
    val enabled: Boolean get() = on
}
