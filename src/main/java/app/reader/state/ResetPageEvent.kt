package app.reader.state

/**
 * Carries no data and asks the reader to reset the current page.
 */
class ResetPageEvent
