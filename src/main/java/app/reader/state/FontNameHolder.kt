package app.reader.state

/**
 * fontName is private and has no getter, so only this class can read it.
 */
class FontNameHolder(private var fontName: String)
