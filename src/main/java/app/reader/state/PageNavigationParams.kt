package app.reader.state

/**
 * It takes the same five arguments as PageLoadParams but exposes only chapterUrl and
 * elementIdFragment.
 */
class PageNavigationParams(
    private var pageid: Int,
    private var baseUrl: String,
    private var anchor: String,
    private var ismobile: Boolean,
    private var pageindex: Boolean
) {
    val chapterUrl: String get() = baseUrl
    val elementIdFragment: String get() = anchor
}
