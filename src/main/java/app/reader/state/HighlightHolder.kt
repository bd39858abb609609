/*
 * Wraps one non-null highlight object and returns it through the highlight property.
 */
package app.reader.state

import com.rentalio.customui.datamodel.HighlightVO

class HighlightHolder(private var highlightObj: HighlightVO) {
    val highlight: HighlightVO get() = highlightObj
}
