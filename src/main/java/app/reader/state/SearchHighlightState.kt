package app.reader.state

/**
 * textColor returns tmpBackgroundColor and bgColor returns searchHighlightedColor, following the
 * constructor's argument order; searchText can be reassigned only inside this class.
 */
class SearchHighlightState(
    searchText: String,
    private var tmpBackgroundColor: String,
    private var searchHighlightedColor: String,
    private var searchHighlightPosition: Int
) {
    var searchText: String = searchText
        private set
    val textColor: String get() = tmpBackgroundColor
    val bgColor: String get() = searchHighlightedColor
    val currentPosition: Int get() = searchHighlightPosition
}
