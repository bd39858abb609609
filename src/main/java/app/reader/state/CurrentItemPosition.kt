package app.reader.state

/**
 * pageMode returns the constructor value unchanged, with no range check, so negative values pass
 * through.
 */
class CurrentItemPosition(private var currentItem: Int) {
    val pageMode: Int get() = currentItem
}
