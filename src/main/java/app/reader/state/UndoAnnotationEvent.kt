package app.reader.state

/**
 * Carries no data and asks the reader to undo the last annotation.
 */
class UndoAnnotationEvent
