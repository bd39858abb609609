/*
 * Keeps an optional point and highlight, where point starts null and setHighlight replaces the
 * highlight, accepting null.
 */
package app.reader.state

import android.graphics.Point
import com.rentalio.customui.datamodel.HighlightVO

class HighlightPosition {
    private var _point: Point? = null
    val point: Point? get() = _point
    private var _highlightVO: HighlightVO? = null
    fun setHighlight(highlightVO: HighlightVO?) {
        this._highlightVO = highlightVO
    }
}
