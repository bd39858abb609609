package app.reader.state

/**
 * isOn reports the constructor value, and no member changes it afterwards.
 */
class SelectionFlag(private var on: Boolean) {
    val isOn: Boolean get() = on
}
