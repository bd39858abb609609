/*
 * A horizontal row of one or two equal-width page frames, built once in the constructor. load
 * gives each ChapterItem to its web view and sets up the bookmark icon, notes and strokes at once.
 * When the web view reports the page loaded, the note layer gets the page scale, the notes are
 * redrawn and the pen layer is repainted. The public refresh methods take a PageView and a folio
 * id, find the web view showing that folio with webViewOf, and act on the renderer, canvas or icon
 * paired with it. Pen strokes are kept per folio in SDKManager, and each canvas draws its own copy
 * of them.
 */
package app.bookopen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rentalio.commons.datamodel.IPage;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.utils.Utils;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.PentoolVO;
import com.rentalio.customui.interfaces.BoomarkActionListner;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.fixedepubreader.Views.FixedEpubWebView;
import com.rentalio.epubreader.views.SideBookMarkView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import listeners.PageListener;
import model.ChapterItem;
import renderer.PageRenderer;

/**
 * One position of the fixed-layout EPUB reader's pager: one page, or in a two-page spread the
 * left (first) and right (second) page side by side. Each page is a frame holding its
 * FixedEpubWebView (always the frame's first child), the pen canvas of its strokes, the note layer
 * (PageRenderer) and its bookmark icon (SideBookMarkView, shown when R.bool.side_bookmark is set,
 * tapped through the host's BoomarkActionListner). The last spread of a book with an odd page count has an empty right page.
 */
public class PageView extends LinearLayout {

    /**
     * Left or only page; the secondary fields below stay null unless the view was built as a
     * spread.
     */
    public FixedEpubWebView primaryWebView;
    public FixedEpubWebView secondaryWebView;
    public PageRenderer primaryRenderer;
    public PageRenderer secondaryRenderer;
    /**
     * Typed as View but always a PenCanvas, which refreshPentool and the stroke setters cast back
     * to.
     */
    public View firstPageCanvas;
    public View secondPageCanvas;

    private SideBookMarkView firstBookmarkView;
    private SideBookMarkView secondBookmarkView;
    private final int pagePosition;
    /**
     * Target of the hit tests in getHighlightAt; starts as this and is replaced through setView.
     */
    private PageView view;

    public PageView(Context context, int pagePosition, boolean spread) {
        super(context);
        this.pagePosition = pagePosition;
        this.view = this;
        setOrientation(HORIZONTAL);
        primaryWebView = new FixedEpubWebView(context);
        primaryRenderer = new PageRenderer(context);
        firstPageCanvas = new PenCanvas(context, primaryWebView);
        firstBookmarkView = new SideBookMarkView(context);
        // Frames are added left to right, so the primary page always sits at child 0 of this row.
        addPageFrame(primaryWebView, firstPageCanvas, primaryRenderer, firstBookmarkView);
        if (spread) {
            secondaryWebView = new FixedEpubWebView(context);
            secondaryRenderer = new PageRenderer(context);
            secondPageCanvas = new PenCanvas(context, secondaryWebView);
            secondBookmarkView = new SideBookMarkView(context);
            addPageFrame(secondaryWebView, secondPageCanvas, secondaryRenderer, secondBookmarkView);
        }
    }

    /**
     * Later children draw on top, so from bottom to top the stack is web view, pen canvas, note
     * layer and icon. The web view must stay the frame's first child, since findOnPage takes its
     * parent as the page frame.
     */
    private void addPageFrame(FixedEpubWebView webView, View canvas, PageRenderer renderer, SideBookMarkView bookmarkView) {
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(canvas, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(renderer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(bookmarkView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Taps on the icon are forwarded only when the hosting Context implements the listener;
        // otherwise no listener is set.
        if (getContext() instanceof BoomarkActionListner) {
            bookmarkView.setlistner((BoomarkActionListner) getContext());
        }
        // Hidden until loadPage has data for it and decides from R.bool.side_bookmark.
        bookmarkView.setVisibility(INVISIBLE);
        // Width 0 with weight 1 splits the row evenly: two frames get half each, and a single
        // frame gets all of it.
        addView(frame, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
    }

    /**
     * Loads the page (and, in a spread, the second page; null for none) from their files.
     */
    public void load(ChapterItem firstPage, String firstPath, ChapterItem secondPage, String secondPath, PageListener listener) {
        // The second page loads only when this is a spread and a second page is given, so the last
        // spread of an odd book keeps an empty right frame.
        loadPage(primaryWebView, firstBookmarkView, firstPage, firstPath, listener, false);
        if (secondaryWebView != null && secondPage != null) {
            loadPage(secondaryWebView, secondBookmarkView, secondPage, secondPath, listener, true);
        }
    }

    private void loadPage(final FixedEpubWebView webView, SideBookMarkView bookmarkView, final ChapterItem page, String path,
                          final PageListener listener, boolean second) {
        // The listener is wrapped so that the note and pen layers are updated for the page scale
        // before the caller hears of the load; start and tap events are only passed on.
        webView.loadPage(page, path, new PageListener() {
            @Override
            public void onPageLoadStarted(IPage loadingPage, WebView loadingView) {
                if (listener != null) {
                    listener.onPageLoadStarted(loadingPage, loadingView);
                }
            }

            @Override
            public void onPageLoaded(IPage loadedPage, WebView loadedView) {
                // the notes sit at page positions times the scale the page got
                PageRenderer renderer = rendererOf(webView);
                renderer.setScale(webView.getPageScale());
                // Notes are rendered again here because the render at the end of loadPage ran
                // before the page scale was known.
                renderer.render(page.getFolioID(), false, renderer);
                // PenCanvas reads the page scale on every draw, so a repaint is enough to put the
                // strokes at the new size.
                canvasOf(webView).invalidate();
                if (listener != null) {
                    listener.onPageLoaded(loadedPage, loadedView);
                }
            }

            @Override
            public void onPageTapped() {
                if (listener != null) {
                    listener.onPageTapped();
                }
            }
        }, second);
        BookMarkVO bookmark = new BookMarkVO();
        bookmark.setFolioID(page.getFolioID());
        bookmark.setChapterID(page.getChapterID());
        bookmark.setBookmarkPageID(page.getPageID());
        bookmark.setChaptername(page.getChapterName());
        if (page.isBookmarked()) {
            bookmark.setBookmarkTitle(page.getChaptertittle());
        }
        bookmarkView.setData(bookmark);
        // Visibility is set again on every load from the resource, so the icon shows only where
        // side bookmarks are enabled.
        bookmarkView.setVisibility(getResources().getBoolean(R.bool.side_bookmark) ? VISIBLE : INVISIBLE);
        // First draw of the notes, with whatever scale the renderer already has; onPageLoaded
        // draws them again at the loaded page's scale.
        rendererOf(webView).render(page.getFolioID(), false, rendererOf(webView));
        // setStrokes keeps a copy of this list, so later changes to SDKManager's list reach the
        // canvas only through refreshPentool or loadPentoolData.
        ArrayList<PentoolVO> strokes = SDKManager.getInstance().getAllPenMarkerVO(page.getFolioID());
        ((PenCanvas) canvasOf(webView)).setStrokes(strokes);
    }

    /**
     * Pauses the media playing on the page(s), as the reader leaves them.
     */
    public void pause() {
        // The script first checks for window.FixedEpub, so a page without that object does
        // nothing; no callback is given, so the result is ignored.
        primaryWebView.evaluateJavascript("window.FixedEpub && FixedEpub.pauseMedia()", null);
        if (secondaryWebView != null) {
            secondaryWebView.evaluateJavascript("window.FixedEpub && FixedEpub.pauseMedia()", null);
        }
    }

    /**
     * The pager position of this view.
     */
    public int getPagePosition() {
        return pagePosition;
    }

    public FixedEpubWebView getmFirstEpubPageView() {
        return primaryWebView;
    }

    /**
     * The right page of a spread; null outside spreads.
     */
    public FixedEpubWebView getmSecondEpubPageView() {
        return secondaryWebView;
    }

    /**
     * Draws the notes and highlights of the folio's page in pageView again.
     */
    public void loadAnnotations(PageView pageView, String folioId) {
        // Acts on the given pageView, not on this; when neither of its pages shows the folio,
        // nothing happens.
        FixedEpubWebView webView = pageView.webViewOf(folioId);
        if (webView != null) {
            PageRenderer renderer = pageView.rendererOf(webView);
            renderer.render(folioId, false, renderer);
            webView.refresh();
        }
    }

    /**
     * Shows a view of the reader (an open sticky note) on the folio's page of pageView, in front.
     */
    public void showStickyNote(View noteView, String folioId, PageView pageView) {
        FixedEpubWebView webView = pageView.webViewOf(folioId);
        if (webView != null) {
            PageRenderer renderer = pageView.rendererOf(webView);
            // A note already inside this page's note layer is only shown again; otherwise it is
            // moved there first.
            if (noteView.getParent() != renderer) {
                addStickyNote(noteView, folioId, pageView);
            }
            noteView.setVisibility(VISIBLE);
            noteView.bringToFront();
        }
    }

    /**
     * Adds a view of the reader (a new sticky note) to the note layer of the folio's page of
     * pageView.
     */
    public void addStickyNote(View noteView, String folioId, PageView pageView) {
        FixedEpubWebView webView = pageView.webViewOf(folioId);
        if (webView != null) {
            // A view can have only one parent, so it is removed from any other layer first; adding
            // it while it is still attached would throw.
            if (noteView.getParent() != null) {
                ((ViewGroup) noteView.getParent()).removeView(noteView);
            }
            pageView.rendererOf(webView).addView(noteView);
        }
    }

    /**
     * Shows the bookmark on the bookmark icon of its folio's page; a bookmark in mode "D" (deleted)
     * empties the icon.
     */
    public void showBookmark(BookMarkVO bookMarkVO, PageView pageView) {
        FixedEpubWebView webView = pageView.webViewOf(bookMarkVO.getFolioID());
        if (webView != null) {
            boolean deleted = "D".equals(bookMarkVO.getMode());
            // webViewOf only returns a web view that has a current page, so this page object
            // exists; its flag follows the mode.
            webView.getCurrentpageVO().setBookmarked(!deleted);
            // The icon is picked by which web view matched, keeping each icon paired with its
            // page.
            SideBookMarkView bookmarkView = webView == pageView.primaryWebView ? pageView.firstBookmarkView : pageView.secondBookmarkView;
            if (deleted) {
                bookMarkVO.setBookmarkTitle("");
            }
            bookmarkView.setData(bookMarkVO);
        }
    }

    /**
     * Draws the folio's pen strokes (SDKManager) again.
     */
    public void refreshPentool(PageView pageView, String folioId) {
        FixedEpubWebView webView = pageView.webViewOf(folioId);
        if (webView != null) {
            PenCanvas canvas = (PenCanvas) pageView.canvasOf(webView);
            canvas.setStrokes(SDKManager.getInstance().getAllPenMarkerVO(folioId));
            canvas.invalidate();
        }
    }

    /**
     * Takes the pen strokes of a folio as ContentLoader reads them (a JSON array of strokes), keeps
     * them as the folio's strokes in SDKManager and gives them to the canvas of the page, of the
     * two web views, that shows the folio.
     */
    public void loadPentoolData(String json, String folioId, FixedEpubWebView firstWebView, FixedEpubWebView secondWebView) {
        // Strokes parsed before a JSON error are kept and the rest are dropped. With three strokes
        // where the second has a path without Points, only the first is stored.
        ArrayList<PentoolVO> strokes = new ArrayList<PentoolVO>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                strokes.add(parseStroke(array.getJSONObject(i), folioId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stored even after a failure, so it replaces the folio's previous strokes in SDKManager.
        SDKManager.getInstance().setAllPenMarkerVO(folioId, strokes);
        // The first web view is checked first. The strokes go to this view's matching canvas; if
        // neither web view shows the folio, only SDKManager changes.
        if (firstWebView != null && firstWebView.getCurrentpageVO() != null && firstWebView.getCurrentpageVO().getFolioID().equals(folioId)) {
            setPentoolDataFirstPage(strokes);
        } else if (secondWebView != null && secondWebView.getCurrentpageVO() != null && secondWebView.getCurrentpageVO().getFolioID().equals(folioId)) {
            setPentoolDataSecondPage(strokes);
        }
    }

    /**
     * Missing fields take defaults: thickness 1, localID -1 and createdbyME true, and the optX
     * defaults (empty text, 0, false) for the rest. Points stay in page pixels, and PenCanvas
     * scales them when drawing.
     */
    private static PentoolVO parseStroke(JSONObject stroke, String folioId) throws Exception {
        PentoolVO pentoolVO = new PentoolVO();
        pentoolVO.setColor(stroke.optString("LineColor"));
        pentoolVO.setThickness(stroke.optInt("LineWidth", 1));
        pentoolVO.setStyle(stroke.optInt("LineStyle"));
        pentoolVO.setDeletePath(stroke.optBoolean("DeletedPath"));
        pentoolVO.setmToolData(stroke.optString("toolData"));
        JSONArray paths = stroke.optJSONArray("PathPoints");
        // All paths are joined into one point list, so paths of 3 and 2 points give a stroke of 5
        // points. A missing PathPoints gives a stroke with no points, and a point without x or y
        // throws to the caller.
        for (int i = 0; paths != null && i < paths.length(); i++) {
            JSONArray points = paths.getJSONObject(i).getJSONArray("Points");
            for (int j = 0; j < points.length(); j++) {
                JSONObject point = points.getJSONObject(j);
                pentoolVO.addPointsToPointArray(new Point(point.getInt("x"), point.getInt("y")));
            }
        }
        // The folio id comes from the argument, not from the JSON, so every stroke of one call
        // belongs to one folio.
        pentoolVO.setFolioID(folioId);
        pentoolVO.setPageId(stroke.optString("pageId"));
        pentoolVO.setLocalID(stroke.optLong("localID", -1));
        pentoolVO.setUgcID(stroke.optLong("ugcID"));
        pentoolVO.setMode(stroke.optString("mode"));
        pentoolVO.setDateTime(stroke.optString("dateTime"));
        pentoolVO.setCreatedbyME(stroke.optBoolean("createdbyME", true));
        pentoolVO.setSyncStatus(stroke.optBoolean("synced"));
        return pentoolVO;
    }

    public void setPentoolDataFirstPage(ArrayList<PentoolVO> strokes) {
        ((PenCanvas) firstPageCanvas).setStrokes(strokes);
    }

    public void setPentoolDataSecondPage(ArrayList<PentoolVO> strokes) {
        if (secondPageCanvas != null) {
            ((PenCanvas) secondPageCanvas).setStrokes(strokes);
        }
    }

    /**
     * Loads the page again (after its content or its notes changed).
     */
    public void refreshPage(IPage page, PageView pageView) {
        FixedEpubWebView webView = pageView.webViewOf(page.getFolioID());
        if (webView != null) {
            // Notes are drawn at once with the renderer's current scale, without waiting for the
            // reload to finish.
            webView.reload();
            PageRenderer renderer = pageView.rendererOf(webView);
            renderer.render(page.getFolioID(), false, renderer);
        }
    }

    /**
     * The page view whose highlights and notes containsHighlight and getHighlightAt look at.
     */
    public void setView(PageView view) {
        this.view = view;
    }

    /**
     * Whether a highlight or sticky note is at the point (pixels of this view).
     */
    public boolean containsHighlight(Point point) {
        return getHighlightAt(point) != null;
    }

    /**
     * The sticky note or highlight at the point (pixels of this view), or null.
     */
    public HighlightVO getHighlightAt(Point point) {
        // The left page is tried first; findOnPage rejects points outside a frame's width, so only
        // one page can match.
        HighlightVO found = view.findOnPage(view.primaryWebView, point);
        if (found == null && view.secondaryWebView != null) {
            found = view.findOnPage(view.secondaryWebView, point);
        }
        return found;
    }

    /**
     * Only x is checked against the frame, with the right edge excluded. In a 2000-pixel spread
     * the frames span 0 to 999 and 1000 to 1999, so the point (1300, 400) is rejected by the left
     * page and becomes (300, 400 minus the frame's top) on the right one. A sticky note wins over
     * a highlight at the same spot.
     */
    private HighlightVO findOnPage(FixedEpubWebView webView, Point point) {
        View frame = (View) webView.getParent();
        if (point.x < frame.getLeft() || point.x >= frame.getRight()) {
            return null;
        }
        Point onPage = new Point(point.x - frame.getLeft(), point.y - frame.getTop());
        HighlightVO note = rendererOf(webView).getNoteAt(onPage);
        return note != null ? note : webView.getHighlightAt(onPage);
    }

    /**
     * The web view of this view that shows the folio, or null.
     */
    private FixedEpubWebView webViewOf(String folioId) {
        // The primary page is checked first, and pages with no current page object are skipped.
        if (primaryWebView.getCurrentpageVO() != null && primaryWebView.getCurrentpageVO().getFolioID().equals(folioId)) {
            return primaryWebView;
        }
        if (secondaryWebView != null && secondaryWebView.getCurrentpageVO() != null
                && secondaryWebView.getCurrentpageVO().getFolioID().equals(folioId)) {
            return secondaryWebView;
        }
        return null;
    }

    /**
     * Any web view other than the primary maps to the secondary layers, so callers pass only web
     * views that webViewOf of the same PageView returned.
     */
    private PageRenderer rendererOf(FixedEpubWebView webView) {
        return webView == primaryWebView ? primaryRenderer : secondaryRenderer;
    }

    private View canvasOf(FixedEpubWebView webView) {
        return webView == primaryWebView ? firstPageCanvas : secondPageCanvas;
    }

    /**
     * Pen layer of one page: draws the page's strokes (page pixels times the page scale; eraser
     * strokes clear) and, in pen mode (GlobalDataManager PEN_ENABLE), records a new stroke with the
     * selected pen colour and size, reported by GlobalDataManager.broadcastPenDrawListner.
     */
    private static class PenCanvas extends View {
        private final FixedEpubWebView webView;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private ArrayList<PentoolVO> strokes = new ArrayList<PentoolVO>();
        /**
         * The stroke being drawn, from a down event until its up or cancel; null between strokes.
         */
        private PentoolVO currentStroke;

        PenCanvas(Context context, FixedEpubWebView webView) {
            super(context);
            this.webView = webView;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        void setStrokes(ArrayList<PentoolVO> strokes) {
            this.strokes = strokes != null ? new ArrayList<PentoolVO>(strokes) : new ArrayList<PentoolVO>();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            float scale = webView.getPageScale();
            // Eraser strokes use CLEAR. Drawing into a separate layer lets them remove only ink
            // drawn earlier in this layer, which is then composited over the page below.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            // Stored points and widths are in page pixels: at scale 1.5 the point (100, 200) lands
            // at (150, 300), and a width of 4 draws 6 pixels wide.
            canvas.scale(scale, scale);
            // List order matters, as an eraser clears only strokes drawn before it.
            for (PentoolVO stroke : strokes) {
                drawStroke(canvas, stroke);
            }
            if (currentStroke != null) {
                drawStroke(canvas, currentStroke);
            }
            canvas.restoreToCount(layer);
        }

        private void drawStroke(Canvas canvas, PentoolVO stroke) {
            // Strokes with no points, or in mode D, are skipped.
            if (stroke.getPointarray() == null || "D".equals(stroke.getMode())) {
                return;
            }
            paint.setStrokeWidth(stroke.getThickness());
            if (stroke.isDeletePath()) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                // An eraser is ten times its thickness wide, so thickness 3 clears a 30-pixel band
                // in page pixels.
                paint.setStrokeWidth(stroke.getThickness() * 10);
            } else {
                // The mode must be reset because the Paint is shared; otherwise a stroke drawn
                // after an eraser would clear too.
                paint.setXfermode(null);
                String color = stroke.getColor() == null || stroke.getColor().isEmpty() ? "#010002" : stroke.getColor();
                // Color.parseColor needs the leading '#', so a stored value such as FF0000 is
                // prefixed; an empty colour falls back to a fixed default.
                paint.setColor(Color.parseColor(color.startsWith("#") ? color : "#" + color));
            }
            canvas.drawPath(stroke.arrayToPath(stroke.getPointarray()), paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning false when not in pen mode, or when there is no page, lets the down event,
            // and so the whole gesture, go to the views below.
            if (GlobalDataManager.getInstance().getCurrMode() != GlobalDataManager.PlayerState.PEN_ENABLE
                    || webView.getCurrentpageVO() == null) {
                return false;
            }
            float scale = webView.getPageScale();
            // Touch pixels are divided by the scale, the inverse of onDraw: at scale 2 a touch at
            // (300, 500) is stored as (150, 250), truncated to whole pixels.
            Point point = new Point((int) (event.getX() / scale), (int) (event.getY() / scale));
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A new stroke copies the current pen colour, size and delete mode, and takes
                    // the page's folio and page id.
                    currentStroke = new PentoolVO();
                    currentStroke.setColor(GlobalDataManager.getInstance().getPenColor());
                    currentStroke.setThickness(GlobalDataManager.getInstance().getPenSize());
                    currentStroke.setDeletePath(GlobalDataManager.getInstance().isInPenDeleteMode());
                    currentStroke.setFolioID(webView.getCurrentpageVO().getFolioID());
                    currentStroke.setPageId(String.valueOf(webView.getCurrentpageVO().getPageID()));
                    currentStroke.setMode("N");
                    currentStroke.setDateTime(Utils.getDateTime());
                    currentStroke.addPointsToPointArray(point);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (currentStroke != null) {
                        currentStroke.addPointsToPointArray(point);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (currentStroke != null) {
                        currentStroke.addPointsToPointArray(point);
                        // The finished stroke joins this canvas's own list. This method does not
                        // write it to SDKManager, so a later setStrokes from there replaces the
                        // list.
                        strokes.add(currentStroke);
                        PentoolVO stroke = currentStroke;
                        // Cleared before broadcasting, so the stroke is not drawn both as the
                        // current stroke and from the list.
                        currentStroke = null;
                        GlobalDataManager.getInstance().broadcastPenDrawListner(stroke);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    currentStroke = null;
                    break;
                default:
                    break;
            }
            invalidate();
            // Returning true keeps the rest of the gesture coming to this canvas.
            return true;
        }
    }
}
