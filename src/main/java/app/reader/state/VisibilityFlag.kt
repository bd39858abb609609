package app.reader.state

/**
 * isVisible returns the constructor value, and there is no way to change it.
 */
class VisibilityFlag(private var value: Boolean) {
    val isVisible: Boolean get() = value
}
