package app.reader.state

/**
 * isValue reports the constructor value, and nothing here changes it afterwards.
 */
class ReadingFlag(private var value: Boolean) {
    val isValue: Boolean get() = value
}
