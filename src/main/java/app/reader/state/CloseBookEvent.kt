package app.reader.state

/**
 * Carries no data and asks the reader to close the book.
 */
class CloseBookEvent
