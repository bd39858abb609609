package app.reader.state

/**
 * The reflowable page reads the two strings as chapterTitle and folioId, in the constructor's
 * argument order, and hands them on to the page script; searchText can be reassigned only inside
 * this class.
 */
class SearchHighlightState(
    searchText: String,
    private var tmpBackgroundColor: String,
    private var searchHighlightedColor: String,
    private var searchHighlightPosition: Int
) {
    var searchText: String = searchText
        private set
    val chapterTitle: String get() = tmpBackgroundColor
    val folioId: String get() = searchHighlightedColor
    val position: Int get() = searchHighlightPosition
}
