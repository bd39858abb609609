/*
 * Wraps one non-null HighlightVO; nothing can replace it after construction.
 */
package app.reader.state

import com.rentalio.customui.datamodel.HighlightVO

/**
 * highlight returns the same HighlightVO reference given at construction, not a copy.
 */
class PageChangeEvent(private var highlightObj: HighlightVO) {
    val highlight: HighlightVO get() = highlightObj
}
