/*
 * Callback contract of fourteen void methods that an implementer provides to receive events about
 * dictionary lookups, notes, highlights, text selection and annotation drawing. The interface
 * itself fixes no call order and holds no shared state.
 */
package com.rentalio.commons.listener;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.WordRectVO;
import com.rentalio.customui.views.CustomAnnotationsVO;
import com.rentalio.customui.views.CustomAnnotationsView;

public interface HighlightManagerListener {
    public void closeDictionary();
    public void onPagetextSelectedDictionary(WordRectVO wordRect);
    public void onNoteTaped(HighlightVO vo);
    public void onNoteDragged(HighlightVO vo);
    public void onHighlightTaped(HighlightVO vo);
    /**
     * Receives the selection's bounding Rect together with the selected text.
     */
    public void onPagetextSelected(Rect rect, String selectedText);
    public void closeStickyNoteOverLay(float x, float y);
    public void changeAnnotationColor(int color);
    /**
     * Gets the raw MotionEvent rather than coordinates, so the implementer reads position and
     * action itself.
     */
    public void annotationCreated(MotionEvent ev);
    public void onStickynoteLongpress(View noteIcon);
    public void onImmersiveTextSelected(String selectedText);
    public void saveCurrentAnnotation(CustomAnnotationsView view);
    public void annotationsDrawCompleted(CustomAnnotationsVO vo);
    public void highlightDrawCompleted(HighlightVO highlightVO);
}
