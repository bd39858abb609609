package app.reader.state

/**
 * Carries no data and asks the reader to resume.
 */
class ResumeReaderEvent
