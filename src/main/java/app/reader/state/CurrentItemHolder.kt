package app.reader.state

/**
 * pageIndex returns the constructor value unchanged, with no bounds check.
 */
class CurrentItemHolder(private var currentItem: Int) {
    val pageIndex: Int get() = currentItem
}
