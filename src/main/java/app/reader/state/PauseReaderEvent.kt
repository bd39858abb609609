package app.reader.state

/**
 * Carries no data and asks the reader to pause.
 */
class PauseReaderEvent
