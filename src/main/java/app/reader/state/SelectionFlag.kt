package app.reader.state

/**
 * isSelected reports the constructor value, and no member changes it afterwards.
 */
class SelectionFlag(private var on: Boolean) {
    val isSelected: Boolean get() = on
}
