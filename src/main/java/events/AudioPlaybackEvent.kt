package events

/**
 * Carries no data; the fixed-layout reader re-applies its search highlights on it.
 */
class AudioPlaybackEvent
