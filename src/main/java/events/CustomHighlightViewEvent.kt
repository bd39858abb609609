/*
 * Single reference; the non-null parameter makes Kotlin throw if a Java caller passes null.
 */
package events

import com.rentalio.customui.popup.HighlightActionView

/**
 * view returns the highlight action view given at construction; the readers use it as their
 * highlight popup.
 */
class CustomHighlightViewEvent(private var highlightActionView: HighlightActionView) {
    val view: HighlightActionView get() = highlightActionView
}
