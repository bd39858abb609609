package app.reader.state

/**
 * Any string is accepted, and nothing here checks it against the TextAlignment keys.
 */
class TextAlignValue(private var alignValue: String) {
    val alignment: String get() = alignValue
}
