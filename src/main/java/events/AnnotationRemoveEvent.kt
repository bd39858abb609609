/*
 * Two values fixed at construction and exposed read-only.
 */
package events

import com.rentalio.customui.views.ScalableEditText

/**
 * The text annotation to remove, and whether the redraw after removing it is skipped.
 */
class AnnotationRemoveEvent(private var annotationText: ScalableEditText, private var skipRedraw: Boolean) {
    val annotationView: ScalableEditText get() = annotationText

    /**
     * A plain function rather than a property, returning the constructor flag.
     */
    fun shouldSkipRedraw(): Boolean = skipRedraw
}
