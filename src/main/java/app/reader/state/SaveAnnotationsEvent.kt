package app.reader.state

/**
 * Carries no data and asks the reader to save its annotations.
 */
class SaveAnnotationsEvent
