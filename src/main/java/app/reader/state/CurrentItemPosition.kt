package app.reader.state

/**
 * position returns the constructor value unchanged, with no range check, so negative values pass
 * through.
 */
class CurrentItemPosition(private var currentItem: Int) {
    val position: Int get() = currentItem
}
