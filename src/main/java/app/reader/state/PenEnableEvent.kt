package app.reader.state

/**
 * Carries no data; the readers switch to pen mode on it.
 */
class PenEnableEvent
