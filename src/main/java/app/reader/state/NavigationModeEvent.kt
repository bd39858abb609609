package app.reader.state

/**
 * Carries no data; the fixed-layout EPUB reader switches to navigation mode on it.
 */
class NavigationModeEvent
