package app.reader.state

/**
 * isOn reports the constructor value, and nothing in this class changes it.
 */
class AnnotationFlag(private var on: Boolean) {
    val isOn: Boolean get() = on
}
