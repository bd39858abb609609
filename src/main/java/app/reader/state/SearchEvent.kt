/*
 * Carries the search text, the chosen result and three flags: whether the request came from
 * elastic search, whether the previous button was pressed, and whether an index highlight is
 * required. All values are fixed at construction. The two alias getters read the same fields as
 * their counterparts, so both names always agree.
 */
package app.reader.state

import com.rentalio.customui.datamodel.SearchItemVO

/**
 * An in-book search request; searchItem may be null. isElasticSearch and searchResult are the
 * reflowable reader's names for isFromElasticSearch and searchItem.
 */
class SearchEvent(
    private var mSearchText: String,
    private var searchItemVO: SearchItemVO?,
    private var fromElasticSearch: Boolean,
    private var prevButtonClicked: Boolean,
    private var indexHighlightRequired: Boolean
) {
    val searchText: String get() = mSearchText
    val searchItem: SearchItemVO? get() = searchItemVO
    val isFromElasticSearch: Boolean get() = fromElasticSearch
    val isPrevButtonClicked: Boolean get() = prevButtonClicked
    val isIndexHighlightRequired: Boolean get() = indexHighlightRequired
    val isElasticSearch: Boolean get() = fromElasticSearch
    val searchResult: SearchItemVO? get() = searchItemVO
}
