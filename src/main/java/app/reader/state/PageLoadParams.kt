package app.reader.state

/**
 * The getters rename two fields: anchor becomes position and pageindex isDirectIndex.
 * chapterName is the fixed-layout EPUB reader's name for baseUrl.
 */
class PageLoadParams(
    private var pageid: Int,
    val baseUrl: String,
    private var anchor: String,
    private var ismobile: Boolean,
    private var pageindex: Boolean
) {
    val pageIndex: Int get() = pageid
    val chapterName: String get() = baseUrl
    val position: String get() = anchor
    val isMobile: Boolean get() = ismobile
    val isDirectIndex: Boolean get() = pageindex
}
