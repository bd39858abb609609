package app.reader.state

/**
 * Carries no data and asks the reader to reset its layout.
 */
class ResetLayoutEvent
