package app.reader.state

/**
 * Carries no data; the readers go back to navigation mode on it.
 */
class NavigationEvent
