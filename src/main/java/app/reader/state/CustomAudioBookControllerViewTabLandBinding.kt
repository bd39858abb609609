package app.reader.state

/**
 * An event, not a data binding: it carries no data, and the fixed-layout EPUB reader scrolls
 * to the current search result on it.
 */
class CustomAudioBookControllerViewTabLandBinding
