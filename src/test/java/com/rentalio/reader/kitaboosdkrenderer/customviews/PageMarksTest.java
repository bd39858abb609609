/*
 * Robolectric tests for the marks the reader draws over a page, each opening a sample book through
 * OpenBook with nothing saved. The first switches the fixed book to text mode and taps the page,
 * then fills and saves the annotation box that appears. It checks the stored row for page "i1",
 * then checks that deleting the box removes both the view and the row. The second taps the page
 * bookmark icon of a reflowable EPUB twice, checking the database and the icon's label after each
 * tap.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.rentalio.commons.Constants.PlayerUIConstants;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.views.CustomAnnotationsVO;
import com.rentalio.customui.views.CustomAnnotationsView;
import com.rentalio.customui.views.KitabooEditTextCopyPasteDiabled;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.reader.kitaboosdkrenderer.PlayerActivity;
import com.rentalio.reader.kitaboosdkrenderer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import annotation.AnnotationOverlay;
import pt.pelbelix.ebooks.reader.example.ReactHost;

/**
 * What the reader puts on a page from PlayerActivity: the text annotation box of a fixed book and
 * the page bookmark icon of a reflowable EPUB.
 */
@RunWith(RobolectricTestRunner.class)
public class PageMarksTest {

    @Test
    public void inTextModeATapPlacesABoxWhoseTextIsSavedOnThePageAndDeletedWithIt() throws Exception {
        PlayerActivity player = OpenBook.open("fixed-book", "http://127.0.0.1:9/proxy");
        View window = player.getWindow().getDecorView();

        // Text mode is chosen from the toolbar first, because the test expects the box to come
        // from the tap that follows.
        OpenBook.click(player, R.string.player_text);
        AnnotationOverlay page = OpenBook.find(window, AnnotationOverlay.class);
        long time = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the same point form a tap, not a long press. Unlike
        // OpenBook.longPress, these are raw view pixels that are not scaled by zoom.
        page.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 130, 150, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 130, 150, 0));
        ReactHost.settle();
        CustomAnnotationsView box = OpenBook.find(page, CustomAnnotationsView.class);
        // The midpoint of the box's bounds must be within 1 px of the tap point in both axes, so
        // the box is centred where the finger landed.
        assertEquals(130, (box.getLeft() + box.getRight()) / 2, 1);
        assertEquals(150, (box.getTop() + box.getBottom()) / 2, 1);
        ((EditText) box.findViewById(R.id.note_edit_text)).setText("Margin note");
        box.findViewById(R.id.save).performClick();

        // Rows are read back by book, user and folio, with "i1" being the page that was tapped.
        ArrayList<CustomAnnotationsVO> saved = DatabaseManager.getInstance(player).getTextAnnotations(OpenBook.BOOK, OpenBook.USER, "i1");
        assertEquals(1, saved.size());
        assertEquals("Margin note", saved.get(0).getData());
        assertEquals("#000000", saved.get(0).getTextColor());
        // The stored x is in page units: the 130 px tap divided by the current zoom, so at zoom 2
        // it is about 65.
        assertEquals(130 / page.getCurrZoom(), saved.get(0).getFrameX(), 1);
        // Once saved, the box hides its save button.
        assertEquals(View.GONE, box.findViewById(R.id.save).getVisibility());

        box.findViewById(R.id.delete).performClick();
        // The search is by type over the overlay, so null means no editable box of that class is
        // left on the page.
        assertNull(OpenBook.find(page, KitabooEditTextCopyPasteDiabled.class));
        assertEquals(0, DatabaseManager.getInstance(player).getTextAnnotations(OpenBook.BOOK, OpenBook.USER, "i1").size());
    }

    @Test
    public void theBookmarkIconOfAReflowablePageAddsAndRemovesTheBookmarkOfThatPlace() throws Exception {
        PlayerActivity player = OpenBook.open("reflowable-epub", "http://127.0.0.1:9/proxy");
        CustomBookmarkView icon = OpenBook.find(player.getWindow().getDecorView(), CustomBookmarkView.class);
        // Before any tap the icon shows BM_IC_ADDED_TEXT. Each tap swaps the label, while the
        // saved count goes 0, 1, 0.
        assertEquals(PlayerUIConstants.BM_IC_ADDED_TEXT, icon.getText().toString());

        icon.performClick();
        // open started from an empty table, so exactly one row means the tap saved one bookmark.
        ArrayList<BookMarkVO> saved = DatabaseManager.getInstance(player).getBookMarks(OpenBook.USER, OpenBook.BOOK);
        assertEquals(1, saved.size());
        assertEquals(PlayerUIConstants.BM_IC_TEXT, icon.getText().toString());

        icon.performClick();
        assertEquals(0, DatabaseManager.getInstance(player).getBookMarks(OpenBook.USER, OpenBook.BOOK).size());
        assertEquals(PlayerUIConstants.BM_IC_ADDED_TEXT, icon.getText().toString());
    }
}
