package app.reader.state

/**
 * isPageLoaded reports the constructor value, which stays fixed for the life of the object.
 */
class PageFlag(private var value: Boolean) {
    val isPageLoaded: Boolean get() = value
}
