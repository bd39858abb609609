package app.reader.state

/**
 * zoomAction returns zoomType and zoomPercentage returns zoomLevel, following the constructor's argument
 * order.
 */
class ZoomState(private var zoomType: Int, private var zoomLevel: Int) {
    val zoomAction: Int get() = zoomType
    val zoomPercentage: Int get() = zoomLevel
}
