package events

/**
 * Carries no data; the reflowable reader moves to the next search result on it.
 */
class NextSearchEvent
