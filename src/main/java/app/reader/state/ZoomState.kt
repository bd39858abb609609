package app.reader.state

/**
 * action returns zoomType and pageNum returns zoomLevel, following the constructor's argument
 * order.
 */
class ZoomState(private var zoomType: Int, private var zoomLevel: Int) {
    val action: Int get() = zoomType
    val pageNum: Int get() = zoomLevel
}
