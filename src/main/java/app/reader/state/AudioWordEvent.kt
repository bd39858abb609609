package app.reader.state

/**
 * Carries no data; the reflowable page asks its page for the current reading state on it.
 */
class AudioWordEvent
