package events

/**
 * Carries no data; the fixed-layout reader adds its placeholder views on it.
 */
class ReloadEvent
