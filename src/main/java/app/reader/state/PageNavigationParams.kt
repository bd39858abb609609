package app.reader.state

/**
 * It takes the same five arguments as PageLoadParams but exposes only baseUrl and position
 * (the anchor).
 */
class PageNavigationParams(
    private var pageid: Int,
    val baseUrl: String,
    private var anchor: String,
    private var ismobile: Boolean,
    private var pageindex: Boolean
) {
    val position: String get() = anchor
}
