package events

/**
 * Carries no data; the reflowable reader moves to the previous search result on it.
 */
class PrevSearchEvent
