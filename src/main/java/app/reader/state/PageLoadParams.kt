package app.reader.state

/**
 * The getters rename the fields: pageid becomes pageIndex, baseUrl chapterUrl, anchor
 * elementIdFragment, ismobile isFetchFromServer, and pageindex isFetchPageUrl.
 */
class PageLoadParams(
    private var pageid: Int,
    private var baseUrl: String,
    private var anchor: String,
    private var ismobile: Boolean,
    private var pageindex: Boolean
) {
    val pageIndex: Int get() = pageid
    val chapterUrl: String get() = baseUrl
    val elementIdFragment: String get() = anchor
    val isFetchFromServer: Boolean get() = ismobile
    val isFetchPageUrl: Boolean get() = pageindex
}
