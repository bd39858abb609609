/*
 * Holds the selected pen colour as a string, which color returns unchanged.
 */
package app.reader.state

class PenColorState(private var selectedPenColor: String) {
    val color: String get() = selectedPenColor
}
