/*
 * Callbacks from annotation views to their reader. A drag passes the whole annotation view, a long
 * press passes only its editable text, and touches arrive as the raw MotionEvent.
 */
package com.rentalio.customui.interfaces;

import android.view.MotionEvent;

import com.rentalio.customui.views.CustomAnnotationsView;
import com.rentalio.customui.views.ScalableEditText;

/**
 * The reader that places text annotations on its pages: told when an annotation box is dragged or
 * long-pressed, when an empty box should go and when the annotation layer is touched.
 */
public interface TextAnnotationCallback {

    void dragAnnotationView(CustomAnnotationsView annotationView);

    void onAnnotationLongPressed(ScalableEditText view);

    void removeView();

    void touchEventCalled(MotionEvent event);
}
