package events

/**
 * Carries no data; the audio book player sends it when playback stops.
 */
class AudioStopEvent
