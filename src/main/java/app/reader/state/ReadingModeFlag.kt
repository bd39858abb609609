package app.reader.state

/**
 * Whether reading mode is on, set only at construction; no reader reads it yet.
 */
class ReadingModeFlag(private var on: Boolean)
