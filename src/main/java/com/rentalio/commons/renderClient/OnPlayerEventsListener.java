/*
 * Declares forty void callbacks that an implementer provides to hear about book and page loading,
 * page changes and scrolling, text selection, annotations, highlights, bookmarks, search, settings
 * controls, dictionary lookups and pen drawing. Several match HighlightManagerListener methods
 * with the same parameter types, such as closeStickyNoteOverLay and changeAnnotationColor. Loading
 * failures arrive as an Exception argument instead of being thrown. The interface imposes no
 * order, so any sequencing comes from whoever invokes it.
 */
package com.rentalio.commons.renderClient;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;

import com.rentalio.commons.datamodel.IBook;
import com.rentalio.commons.datamodel.IPage;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.PentoolVO;
import com.rentalio.customui.datamodel.WordRectVO;
import com.rentalio.customui.views.CustomAnnotationsVO;
import com.rentalio.customui.views.CustomAnnotationsView;

import java.util.ArrayList;

public interface OnPlayerEventsListener {
    void onReaderAttached();
    void onBookLoaded(IBook book);
    void onBookLoadingFailed(Exception e);
    void onPageLoadingStart(IPage page);
    void onPageLoadingCompleted(IPage page);
    void onPageLoadingFailed(Exception e);
    /**
     * Delivers both the index and the full IPage array, so an implementer needs no other page
     * source to find the current page.
     */
    void onPageChanged(int currentPageIndex, IPage[] pages);
    void onImmersiveTextSelected(String searchedText);
    void onTapofBookRenderer(MotionEvent motionEvent);
    void onBookmarkTap(View bookmarkIcon);
    void onPageScrollPercentage(int percentage);
    /**
     * Packs four ints into one call: a start and end index, a visible virtual-page limit and the
     * chapter's total virtual pages.
     */
    void onPageScrollVirtualPageCount(int startPageIndex, int endPageIndex, int maxVisibleVirtualPages, int numberOfVirtualPagesInChapter);
    void closeStickyNoteOverLay(float x, float y);

    void onPageTextSelected(Rect textSelectionRect, String selectedText);
    void changeAnnotationColor(int highlightColor);
    void annotationCreated(MotionEvent motionEvent);
    void onStickynoteLongpress(View tappedNote);
    void saveCurrentAnnotation(CustomAnnotationsView annotationsView);
    void onAnnotationsDrawCompleted(CustomAnnotationsVO vo);
    void onNoteClick(HighlightVO vo);
    void onHighlightTaped(HighlightVO vo);
    void onPageFinished(IPage page);
    void onPageScrolling();
    void saveLastVisitedPage(IPage page);
    /**
     * Receives the CFI strings plus the current position as a String, not as an int index into the
     * list.
     */
    void onCfidReceived(ArrayList<String> cfidList, String currentCfidPos);
    void updateCurrentPositionOfPageSearchData(int pos);
    void searchStringNotFound();
    void onHighlightDrawComplete(HighlightVO vo);
    void getFirstCFIOnCurrentPage(String cfi);
    void onBookmarkSave(BookMarkVO bookMarkVO);
    /**
     * Uses a boxed Boolean, so an implementation should handle null before unboxing.
     */
    void onImageTablePopupEvent(Boolean action);
    /**
     * Hands over the SwitchCompat and SeekBar widgets themselves, so the implementer can read or
     * set their state directly.
     */
    void settingPanelComponentHandling(SwitchCompat dayMode, SwitchCompat swipeEnableFlipSwitch, SeekBar fontsizeSeekbar);
    void setFixedePubViewScale(int spreadCurrentHrefIndex, int totalSpreadSizes);

    //Dictionary related listener
    void closeDictionaryView();
    /**
     * Takes a WordRectVO rather than the Rect that onPageTextSelected uses.
     */
    void onPagetextSelectedDictionary(WordRectVO textSelectionRect);

    void onPenDrawCompleted(PentoolVO vo);
    void onPenSelectedForDeletion(PentoolVO vo);

    void onPenUndoCompleted(PentoolVO vo);
    /**
     * Despite the is-prefix, this returns void, and the IPage array is its only input.
     */
    void isReflowPrintIconEnable(IPage[] mtempPages);
    void onAudioSyncTap(String audioId);
    void onTouchCalledTextAnnotation(MotionEvent motionEvent);
}
