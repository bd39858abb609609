package app.reader.state

/**
 * timeLeft returns the string given at construction as it stands, not a parsed time value.
 */
class TimeLeftState(private var mTimeLeftShowing: String) {
    val timeLeft: String get() = mTimeLeftShowing
}
