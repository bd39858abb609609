package app.reader.state

/**
 * item returns the constructor value unchanged, with no bounds check.
 */
class CurrentItemHolder(private var currentItem: Int) {
    val item: Int get() = currentItem
}
