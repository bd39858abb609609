package events

/**
 * Carries no data; the reflowable reader opens the print view of the current page on it.
 */
class PrintViewEvent
