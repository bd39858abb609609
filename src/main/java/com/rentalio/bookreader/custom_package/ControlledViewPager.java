/*
 * Every touch first passes through dispatchTouchEvent, which records the down x for the SDK and
 * feeds the tap detector. After that, onInterceptTouchEvent and onTouchEvent decide whether a
 * swipe may turn the page. Loading a book does several things in order: it resets the listener,
 * releases the old adapter and closes the old renderers, then opens one PdfPageRenderer. Next it
 * reads the page list from the book database or numbers the PDF's pages, stores the book in
 * SDKManager and installs a new PageAdapter. Reader mode and fling permission are read from
 * GlobalDataManager on every check, never cached here.
 */
package com.rentalio.bookreader.custom_package;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.rentalio.bookreader.renderer.PdfPageRenderer;
import com.rentalio.bookreader.views.ZoomablePage;
import com.rentalio.commons.datamodel.KitabooFixedBook;
import com.rentalio.commons.datamodel.PDFPage;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.sdkDatamodel.SDKManager;

import java.io.File;
import java.util.ArrayList;

import adapter.PageAdapter;
import db.LinkDatabase;
import tools.PageEventListener;

/**
 * The pager of the fixed-layout book and PDF reader. It loads a book into a PageAdapter, turns
 * pages by swiping only while that cannot disturb the reader's tools (no pen drawing, selection or
 * text annotation going on, no zoomed page, fling allowed), reports single taps and the end of a
 * selection to its listener, and zooms the page shown.
 * <p>
 * A book is either a PDF file, whose pages are the book's pages (folio ID and page ID are the page
 * number), or a fixed-layout book folder holding book.pdf and assets/xml-bin/xml.sqlite, whose
 * Page table names the folio, page ID and chapter of each page of book.pdf (see LinkDatabase).
 */
public class ControlledViewPager extends ViewPager {

    /** The PDF of a fixed-layout book folder. */
    public static final String BOOK_PDF = "book.pdf";
    /** The database of a fixed-layout book folder. */
    public static final String BOOK_DB = "/assets/xml-bin/xml.sqlite";

    /**
     * Read only when loadBookAtPage builds the adapter, so a change takes effect at the next load.
     */
    private float zoomScale;
    /**
     * May be null, and every use checks for that. The adapter receives this reference at load, so
     * a listener set later does not reach pages that are already loaded.
     */
    private PageEventListener callBackEvent;
    /** The PDF renderers opened for the book loaded. */
    private final ArrayList<PdfPageRenderer> pool = new ArrayList<>();
    /**
     * Fed from dispatchTouchEvent, so it sees every event, including those a child view consumes.
     */
    private final GestureDetector tapDetector;

    public ControlledViewPager(Context context) {
        this(context, null);
    }

    public ControlledViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                GlobalDataManager.PlayerState mode = GlobalDataManager.getInstance().getCurrMode();
                // Taps are not reported in pen or text annotation modes, but they are reported in
                // HIGHLIGHT mode, which blocks only swiping.
                if (callBackEvent != null && mode != GlobalDataManager.PlayerState.PEN_ENABLE
                        && mode != GlobalDataManager.PlayerState.TEXT_ANNOTATIONS
                        && mode != GlobalDataManager.PlayerState.MODE_TEXT_ANNOTATION) {
                    callBackEvent.onTap(e);
                }
                // dispatchTouchEvent ignores the detector's result, so returning true does not
                // change which view gets the touch.
                return true;
            }
        });
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // DRAGGING is reported once, when a user drag starts, so a selection ends as soon
                // as the pages begin to move.
                if (state == SCROLL_STATE_DRAGGING && callBackEvent != null) {
                    callBackEvent.onSelectionCleared();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // A page left behind is shown unzoomed when it comes back.
                if (getAdapter() != null) {
                    for (ZoomablePage page : ((PageAdapter) getAdapter()).getPages()) {
                        // When the selected position is not loaded, the comparison is against
                        // null, so every loaded page is reset.
                        if (page != getPageViewAt(position)) {
                            page.resetZoom();
                        }
                    }
                }
            }
        });
    }

    /**
     * The largest zoom of a page; 1 or less keeps the default.
     */
    public void setZoomScale(float zoomScale) {
        this.zoomScale = zoomScale;
    }

    public void setCallBackEvent(PageEventListener callBackEvent) {
        this.callBackEvent = callBackEvent;
    }

    public void loadBook(Activity activity, String bookPath, String isbn, long bookId, boolean isStart) {
        loadBookAtPage(activity, bookPath, isbn, bookId, 0, isStart);
    }

    /**
     * Loads the book and shows the page with this number (from 1; 0 is the first page). The book
     * becomes the SDK's book data; isStart, the jump-to-book flag of the request, is kept as the
     * SDK's jump-to-book-in-load flag. The PDF is opened with the ISBN as its password (a PDF
     * without one opens with any).
     */
    public void loadBookAtPage(Activity activity, String bookPath, String isbn, long bookId, int page, boolean isStart) {
        // The listener is reset before anything of the old book is released.
        if (callBackEvent != null) {
            callBackEvent.onReaderReset();
        }
        // The old adapter is released before clearPool closes the renderer it was built with.
        if (getAdapter() != null) {
            ((PageAdapter) getAdapter()).release();
        }
        clearPool();
        SDKManager.getInstance().setEnableJumptobookInLoad(isStart);

        File bookFile = new File(bookPath);
        // For example, a folder "/b1" gives "/b1/book.pdf", while a file "/x.pdf" is used as it
        // is.
        String pdfPath = bookFile.isFile() ? bookPath : new File(bookFile, BOOK_PDF).getPath();
        // A null ISBN is passed as an empty string.
        PdfPageRenderer renderer = new PdfPageRenderer(activity, pdfPath, isbn != null ? isbn : "", new File(pdfPath));
        // Kept in the pool so that clearPool closes it at the next load.
        pool.add(renderer);

        KitabooFixedBook book = new KitabooFixedBook();
        book.setBookID(bookId);
        book.setBookDbPath(bookPath + BOOK_DB);
        LinkDatabase linkDatabase = LinkDatabase.open(activity, book.getBookDbPath());
        ArrayList<PDFPage> pages = linkDatabase.getPages();
        // The database is closed as soon as the page list has been read; only the list is kept.
        linkDatabase.close();
        if (pages.isEmpty()) {
            // Without a page table every page of the PDF is a page of the book, named by number.
            for (int i = 1; i <= renderer.getPageCount(); i++) {
                PDFPage pdfPage = new PDFPage();
                pdfPage.setPageID(i);
                pdfPage.setFolioID(String.valueOf(i));
                pages.add(pdfPage);
            }
        }
        book.setAllPageColl(pages);
        SDKManager.getInstance().setGetLocalBookData(book);

        PageAdapter adapter = new PageAdapter(activity, book, renderer, callBackEvent, zoomScale);
        setAdapter(adapter);
        // The adapter maps the page number to a position, and false jumps there without scrolling
        // through the pages in between.
        setCurrentItem(adapter.getPositionForPage(page), false);
    }

    /**
     * The page container at the position, or null when it is not loaded.
     */
    public View getPageViewAt(int position) {
        // Assumes that any adapter set on this pager is a PageAdapter; another adapter type would
        // fail the cast.
        return getAdapter() != null ? ((PageAdapter) getAdapter()).getPageAt(position) : null;
    }

    /**
     * Shows every loaded page unzoomed again, as after a rotation their zoom no longer fits.
     */
    public void clearCachedViews() {
        if (getAdapter() != null) {
            for (ZoomablePage page : ((PageAdapter) getAdapter()).getPages()) {
                page.resetZoom();
            }
        }
    }

    /**
     * Closes the PDF documents opened for the book.
     */
    public void clearPool() {
        // The pool is emptied afterwards, so a second call closes nothing twice.
        for (PdfPageRenderer renderer : pool) {
            renderer.close();
        }
        pool.clear();
    }

    /**
     * Orientation does not change the zoom; all four methods only choose the zoom direction for
     * zoomCurrentPage.
     */
    public void zoomInLandscape(int x, int y, int zoomLevel) {
        zoomCurrentPage(x, y, zoomLevel, true);
    }

    public void zoomInPortrait(int x, int y, int zoomLevel) {
        zoomCurrentPage(x, y, zoomLevel, true);
    }

    public void zoomOutLandscape(int x, int y, int zoomLevel) {
        zoomCurrentPage(x, y, zoomLevel, false);
    }

    public void zoomOutPortrait(int x, int y, int zoomLevel) {
        zoomCurrentPage(x, y, zoomLevel, false);
    }

    /**
     * Zooms the page shown to zoomLevel percent (100 fits the page) around the screen point x, y;
     * zooming in never makes it smaller and zooming out never larger.
     */
    private void zoomCurrentPage(int x, int y, int zoomLevel, boolean zoomIn) {
        ZoomablePage page = (ZoomablePage) getPageViewAt(getCurrentItem());
        if (page == null) {
            return;
        }
        // For example, with zoomLevel 150 and a current scale of 2.0, zooming in keeps 2.0 while
        // zooming out gives 1.5.
        float target = zoomLevel / 100f;
        float scale = zoomIn ? Math.max(target, page.getScale()) : Math.min(target, page.getScale());
        int[] location = new int[2];
        // Screen coordinates become page coordinates; for example, x 500 on a page starting at
        // screen x 100 becomes 400.
        page.getLocationOnScreen(location);
        page.zoomTo(scale, x - location[0], y - location[1]);
    }

    /**
     * Pages turn by swiping only in the modes where a drag is not a stroke, a selection or a text
     * annotation, while fling is allowed and the page shown is not zoomed.
     */
    private boolean isSwipeAllowed() {
        GlobalDataManager.PlayerState mode = GlobalDataManager.getInstance().getCurrMode();
        // Checked on every event, so a mode change in the middle of a gesture stops the swipe.
        if (mode == GlobalDataManager.PlayerState.PEN_ENABLE || mode == GlobalDataManager.PlayerState.HIGHLIGHT
                || mode == GlobalDataManager.PlayerState.TEXT_ANNOTATIONS
                || mode == GlobalDataManager.PlayerState.MODE_TEXT_ANNOTATION
                || !GlobalDataManager.getInstance().isFlingEnabled()) {
            return false;
        }
        ZoomablePage page = (ZoomablePage) getPageViewAt(getCurrentItem());
        // A page that is not loaded does not block swiping.
        return page == null || !page.isZoomed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Which half of a spread was touched is read from this x.
            SDKManager.getInstance().setmXpos(ev.getX());
        }
        // The detector gets the event before the pager and its children handle it.
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is not allowed the pager never intercepts, so the page and its handles
        // receive the drag.
        return isSwipeAllowed() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here stops the pager's own drag handling for this event.
        return isSwipeAllowed() && super.onTouchEvent(ev);
    }
}
