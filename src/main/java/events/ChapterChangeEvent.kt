package events

/**
 * Carries no data; the audio book player sends it after the chapter changes.
 */
class ChapterChangeEvent
