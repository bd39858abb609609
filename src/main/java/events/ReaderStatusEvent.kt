package events

/**
 * Carries no data; the fixed-layout reader takes no action on it.
 */
class ReaderStatusEvent
