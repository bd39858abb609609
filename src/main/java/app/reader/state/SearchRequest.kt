/*
 * Bundles one search into the text, an optional result item and three flags, each exposed under a
 * shorter name, such as isOnline for isFromElasticSearch.
 */
package app.reader.state

import com.rentalio.customui.datamodel.SearchItemVO

class SearchRequest(
    private var searchText: String,
    private var searchItemVO: SearchItemVO?,
    private var isFromElasticSearch: Boolean,
    private var isPrevButtonClicked: Boolean,
    private var isIndexHighlightRequired: Boolean
) {
    val text: String get() = searchText
    val item: SearchItemVO? get() = searchItemVO
    val isOnline: Boolean get() = isFromElasticSearch
    val isPrev: Boolean get() = isPrevButtonClicked
    val highlight: Boolean get() = isIndexHighlightRequired
}
