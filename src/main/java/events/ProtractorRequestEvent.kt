package events

/**
 * Carries no data; the fixed-layout reader opens the protractor on it.
 */
class ProtractorRequestEvent
