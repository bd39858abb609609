/*
 * Two callbacks with no arguments or result, so the implementer works out from its own state which
 * annotation is meant.
 */
package com.rentalio.customui.textAnnotation;

/**
 * Told when a touch on a page should start text annotation mode, or show the delete popup of the
 * active text annotation.
 */
public interface AddActivateTextAnnotationOnTouchListener {

    void onActivateTextAnnotationOnTouch();

    void onShowTextAnnotationDeletePopup();
}
