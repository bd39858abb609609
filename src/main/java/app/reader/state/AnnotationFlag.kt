package app.reader.state

/**
 * isShowing reports the constructor value, and nothing in this class changes it.
 */
class AnnotationFlag(private var on: Boolean) {
    val isShowing: Boolean get() = on
}
