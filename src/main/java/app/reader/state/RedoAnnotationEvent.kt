package app.reader.state

/**
 * Carries no data and asks the reader to redo the last undone annotation.
 */
class RedoAnnotationEvent
