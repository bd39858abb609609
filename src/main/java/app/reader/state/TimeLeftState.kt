package app.reader.state

/**
 * text returns the string given at construction as it stands, not a parsed time value.
 */
class TimeLeftState(private var mTimeLeftShowing: String) {
    val text: String get() = mTimeLeftShowing
}
