package app.reader.state

/**
 * Whether page swiping is on, set only at construction; no reader reads it yet.
 */
class SwipeFlag(private var on: Boolean)
