/*
 * Holds one int with no range check, so any value, negative included, is passed on.
 */
package app.reader.state

/**
 * position returns the constructor value unchanged; the reflowable page highlights that search
 * result.
 */
class SelectionChangeEvent(private var mPosition: Int) {
    val position: Int get() = mPosition
}
