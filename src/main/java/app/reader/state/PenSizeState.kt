/*
 * Holds the selected pen size as an integer, which size returns unchanged.
 */
package app.reader.state

class PenSizeState(private var selectedPenSize: Int) {
    val size: Int get() = selectedPenSize
}
