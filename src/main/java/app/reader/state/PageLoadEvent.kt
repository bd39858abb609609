/*
 * Both getters read the same field, so a value meant as one is also the other.
 */
package app.reader.state

/**
 * One int under two names: the fixed-layout reader opens the book at pageIndex, the fixed-layout
 * EPUB reader colours its page-loading progress bar with color.
 */
class PageLoadEvent(private var value: Int) {
    val pageIndex: Int get() = value
    val color: Int get() = value
}
