package app.reader.state

/**
 * Carries no data and asks the reader to hide its toolbar.
 */
class HideToolbarEvent
