package app.reader.state

/**
 * isValue returns the constructor value, and there is no way to change it.
 */
class VisibilityFlag(private var value: Boolean) {
    val isValue: Boolean get() = value
}
