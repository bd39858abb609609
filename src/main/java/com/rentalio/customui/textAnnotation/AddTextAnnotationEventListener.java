package com.rentalio.customui.textAnnotation;

import com.rentalio.customui.views.ScalableEditText;

/**
 * Told by the fixed-layout reader about text annotations on its pages; implemented by the
 * reader's host activity.
 */
public interface AddTextAnnotationEventListener {

    /**
     * An annotation was dragged to a new place (or page); the page must be drawn again.
     */
    void refreshPageAfterDragAnnotaion();

    /**
     * The given annotation view has been added to its page.
     */
    void onAnnotationDrawCompleted(ScalableEditText annotationView);

    /**
     * An empty annotation was taken off the page; the pending one can be drawn now.
     */
    void drawAnnotationAfterRemoveEmptyView();

    /**
     * The annotation being edited is still empty and should be removed.
     */
    void removeActiveEmptyAnnotation();
}
