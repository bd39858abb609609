/*
 * Holds one view reference; no member changes it after construction, so the getter always returns
 * the constructor argument.
 */
package events

import com.rentalio.customui.views.ScalableEditText

/**
 * annotationView returns the text annotation given at construction; the reader draws it.
 */
class AnnotationDrawEvent(private var annotationText: ScalableEditText) {
    val annotationView: ScalableEditText get() = annotationText
}
