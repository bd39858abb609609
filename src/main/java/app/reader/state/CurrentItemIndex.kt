/*
 * Wraps an item index given at construction and returns it unchanged through index.
 */
package app.reader.state

class CurrentItemIndex(private var currentItem: Int) {
    val index: Int get() = currentItem
}
