package app.reader.state

/**
 * Carries no data; the bridge sends it to clear highlights.
 */
class ClearEvent
