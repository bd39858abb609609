package app.reader.state

/**
 * Carries no data; the fixed-layout EPUB reader stops its initial page load on it.
 */
class DisableInitialLoadEvent
