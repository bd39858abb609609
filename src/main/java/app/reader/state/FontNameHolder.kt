package app.reader.state

/**
 * value returns the font name as given, with no validation here.
 */
class FontNameHolder(private var fontName: String) {
    val value: String get() = fontName
}
