/*
 * Holds a font size integer passed at construction and returns it through size.
 */
package app.reader.state

class FontSizeState(private var fontSize: Int) {
    val size: Int get() = fontSize
}
