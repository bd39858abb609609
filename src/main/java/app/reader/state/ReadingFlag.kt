package app.reader.state

/**
 * isReading reports the constructor value, and nothing here changes it afterwards.
 */
class ReadingFlag(private var value: Boolean) {
    val isReading: Boolean get() = value
}
