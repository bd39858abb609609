package app.reader.state

/**
 * Carries no data and asks the reader to show its toolbar.
 */
class ShowToolbarEvent
