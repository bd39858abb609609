package app.reader.state

/**
 * Carries no data; the fixed-layout EPUB reader refreshes its web views on it.
 */
class RefreshWebViewsEvent
