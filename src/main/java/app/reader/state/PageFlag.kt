package app.reader.state

/**
 * isEnabled reports the constructor value, which stays fixed for the life of the object.
 */
class PageFlag(private var value: Boolean) {
    val isEnabled: Boolean get() = value
}
