/*
 * Shows one fixed-layout page and keeps its drawn highlights in step with the stored ones.
 * loadPage reads the page's viewport width, marks the page not ready and loads the file. When
 * loading finishes, PageClient injects the page script, marks the page ready, publishes the page
 * scale, draws the folio's highlights and any active search, then tells the PageListener. Until
 * then runScript drops every call, so marks are drawn once from SDKManager rather than queued.
 * Highlight rectangles come back scaled to view pixels for hit tests, and taps and selections
 * return through PageBridge on the main thread.
 */
package com.rentalio.epubreader.fixedepubreader.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.utils.Utils;
import com.rentalio.customui.datamodel.HighlightVO;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import listeners.PageListener;
import model.ChapterItem;
import readerstate.ReaderState;

/**
 * Web view of one page of a fixed-layout EPUB. It loads the page file, fits the page's viewport
 * (its meta viewport width) to the view's width, and runs the page script
 * (assets/fixedepub/fixedepub.js) on it: text selections, taps on highlights, on in-book links and
 * elsewhere come back through the bridge "FixedEpubBridge" and go to the reader's listeners
 * (ReaderState's selection and chapter listeners, the page listener). Highlights are kept by their
 * word range (HighlightVO start and end word ids, words counted on the page from 0).
 */
public class FixedEpubWebView extends WebView {

    private static final String SCRIPT_ASSET = "fixedepub/fixedepub.js";
    /**
     * Finds the first meta tag named viewport, whatever its attribute order or quote style.
     * VIEWPORT_WIDTH then takes the first width=digits inside that tag.
     */
    private static final Pattern VIEWPORT = Pattern.compile(
            "<meta[^>]*name=[\"']viewport[\"'][^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern VIEWPORT_WIDTH = Pattern.compile(
            "width\\s*=\\s*(\\d+)", Pattern.CASE_INSENSITIVE);
    /**
     * Page script text, read from the assets by the first view that finishes a page and shared by
     * every instance after that.
     */
    private static String script;

    private ChapterItem currentpageVO;
    private PageListener pageListener;
    private boolean secondPage;
    private boolean pageReady;
    /**
     * Comes from the page's meta viewport. It is 0 when the tag or its width is absent or the file
     * cannot be read.
     */
    private int viewportWidth;
    /**
     * Holds each drawn highlight's rectangles in view pixels, keyed by keyOf. A highlight with the
     * same start and end word ids as another replaces that entry.
     */
    private final Map<String, ArrayList<RectF>> highlightRects = new HashMap<String, ArrayList<RectF>>();

    public FixedEpubWebView(Context context) {
        super(context);
        init();
    }

    public FixedEpubWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setAllowFileAccess(true);
        // Wide viewport plus overview mode fit the page's viewport width to the view's width,
        // which is the fit getPageScale assumes.
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setSupportZoom(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setBackgroundColor(Color.WHITE);
        // The page script reaches PageBridge's methods under this name.
        addJavascriptInterface(new PageBridge(), "FixedEpubBridge");
        setWebViewClient(new PageClient());
    }

    /**
     * Loads the page file at path as the page given; secondPage says it is the right page of a
     * spread. The listener hears when the page starts and finishes loading, and page taps.
     */
    public void loadPage(ChapterItem page, String path, PageListener listener, boolean secondPage) {
        this.currentpageVO = page;
        this.pageListener = listener;
        this.secondPage = secondPage;
        page.chapterPath = page.getChapterName();
        // Read from the file before loading, so getPageScale is correct by the time onPageFinished
        // uses it.
        readViewport(path);
        // Reset before loadUrl so that mark calls for the previous page are not sent to the new
        // one before its script exists.
        pageReady = false;
        highlightRects.clear();
        loadUrl("file://" + path);
    }

    /**
     * The page shown, or null while none is loaded.
     */
    public ChapterItem getCurrentpageVO() {
        return currentpageVO;
    }

    /**
     * The engine that runs the page (this web view).
     */
    public WebView getEngine() {
        return this;
    }

    /**
     * Pauses what the engine can pause (animations, plug-ins) while the page is out of use.
     */
    public void pauseEngine(WebView engine) {
        engine.onPause();
    }

    public void resumeEngine(WebView engine) {
        engine.onResume();
    }

    /**
     * Draws a new highlight and reports it drawn (GlobalDataManager.broadcastHighlightDrawListner).
     */
    public void addHighlight(HighlightVO highlightVO) {
        // The broadcast goes out even when the page is not ready and the draw is dropped. In that
        // case the highlight is drawn by drawPageMarks at the end of loading, if SDKManager holds
        // it by then.
        drawHighlight(highlightVO);
        GlobalDataManager.getInstance().broadcastHighlightDrawListner(highlightVO);
    }

    /**
     * Draws a changed highlight (its colour) again.
     */
    public void updateHighlight(HighlightVO highlightVO) {
        drawHighlight(highlightVO);
    }

    public void removeHighlight(HighlightVO highlightVO) {
        // Dropped from the hit-test map first, so getHighlightAt stops finding it even when the
        // script call cannot run yet.
        highlightRects.remove(keyOf(highlightVO));
        runScript("FixedEpub.removeHighlight(" + highlightVO.getStartWordId() + "," + highlightVO.getEndWordId() + ")", null);
    }

    /**
     * Marks the search keyword's hits on the page; pageText is the text of the search result.
     */
    public void highlightSearchText(String keyword, String pageText) {
        highlightSearchResult(keyword, pageText, -1);
    }

    /**
     * Marks the search keyword's hits on the page, the index-th hit (from 1) as the current one;
     * -1 marks no current hit.
     */
    public void highlightSearchResult(String keyword, String pageText, int index) {
        // The keyword is passed as a JSON-quoted string, so quotes and backslashes in it cannot
        // break the script call.
        runScript("FixedEpub.search(" + JSONObject.quote(keyword) + "," + index + ")", null);
    }

    /**
     * Draws the page's marks again: the highlights of its folio (SDKManager) and, while a search is
     * shown, the search keyword's hits; marks of an ended search go.
     */
    public void refresh() {
        // Clears every mark in the page before redrawing, so an ended search leaves no hits. Both
        // calls are dropped while the page is not ready.
        runScript("FixedEpub.clearSearch();FixedEpub.clearHighlights()", null);
        highlightRects.clear();
        drawPageMarks();
    }

    public boolean isSecondPage() {
        return secondPage;
    }

    /**
     * Device pixels per page (viewport) pixel: the page is fitted to the view's width (overview
     * mode). 1 until the page's viewport width and the view's size are known.
     */
    public float getPageScale() {
        // Example: a view 1080 px wide showing a page with viewport width 600 gives 1080 / 600 =
        // 1.8 device pixels per page pixel.
        if (viewportWidth <= 0 || getWidth() <= 0) {
            return 1f;
        }
        return (float) getWidth() / viewportWidth;
    }

    /**
     * The highlight drawn at the point (view pixels), or null.
     */
    public HighlightVO getHighlightAt(Point point) {
        if (currentpageVO == null) {
            return null;
        }
        // Walks the folio's highlights in SDKManager's order and returns the first whose
        // rectangles contain the point, so overlapping highlights resolve to the earlier one. A
        // highlight not yet drawn has no rectangles and is never hit.
        ArrayList<HighlightVO> highlights = SDKManager.getInstance().getAllHighlightVO(currentpageVO.getFolioID());
        if (highlights == null) {
            return null;
        }
        for (HighlightVO highlightVO : highlights) {
            ArrayList<RectF> rects = highlightRects.get(keyOf(highlightVO));
            if (rects != null) {
                for (RectF rect : rects) {
                    if (rect.contains(point.x, point.y)) {
                        return highlightVO;
                    }
                }
            }
        }
        return null;
    }

    private void drawHighlight(final HighlightVO highlightVO) {
        final String key = keyOf(highlightVO);
        // The script gets the word range and colour, and answers with the rectangles it painted,
        // in page pixels.
        runScript("FixedEpub.addHighlight(" + highlightVO.getStartWordId() + "," + highlightVO.getEndWordId()
                + "," + JSONObject.quote(cssColor(highlightVO.getColor())) + ")", new android.webkit.ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                ArrayList<RectF> rects = new ArrayList<RectF>();
                try {
                    // the script returns a JSON string holding the JSON array of [l, t, r, b]
                    JSONArray array = new JSONArray(new JSONArray("[" + value + "]").getString(0));
                    // The scale is taken when the answer arrives. Example: [10, 20, 110, 40] at
                    // scale 1.8 becomes 18, 36, 198, 72.
                    float scale = getPageScale();
                    for (int i = 0; i < array.length(); i++) {
                        JSONArray r = array.getJSONArray(i);
                        rects.add(new RectF((float) r.getDouble(0) * scale, (float) r.getDouble(1) * scale,
                                (float) r.getDouble(2) * scale, (float) r.getDouble(3) * scale));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stored even when parsing failed, as an empty list, so the key exists but no
                // point ever hits it.
                highlightRects.put(key, rects);
            }
        });
    }

    private void drawPageMarks() {
        if (currentpageVO == null) {
            return;
        }
        ArrayList<HighlightVO> highlights = SDKManager.getInstance().getAllHighlightVO(currentpageVO.getFolioID());
        if (highlights != null) {
            for (HighlightVO highlightVO : highlights) {
                // Highlights with empty text or mode "D" are skipped; every other highlight of the
                // folio is drawn.
                if (!highlightVO.getHighlightedText().isEmpty() && !"D".equals(highlightVO.getMode())) {
                    drawHighlight(highlightVO);
                }
            }
        }
        // Search hits are redrawn only while ReaderState reports a search as active with a
        // non-empty keyword.
        if (ReaderState.getInstance().isSearchActive() && !ReaderState.getInstance().getSearchKeyword().isEmpty()) {
            highlightSearchText(ReaderState.getInstance().getSearchKeyword(), ReaderState.getInstance().getPageText());
        }
    }

    /**
     * Runs a call of the page script once the page has loaded; calls made before are dropped, as
     * the page draws its marks itself when it finishes loading.
     */
    private void runScript(String call, android.webkit.ValueCallback<String> callback) {
        // A dropped call never invokes its callback, so drawHighlight stores no rectangles for a
        // highlight requested before the page was ready.
        if (pageReady) {
            evaluateJavascript(call, callback);
        }
    }

    private static String keyOf(HighlightVO highlightVO) {
        // Joins the start and end word ids with a dash, so 12 and 20 give "12-20".
        // onHighlightClicked compares the script's key against this same form.
        return highlightVO.getStartWordId() + "-" + highlightVO.getEndWordId();
    }

    /**
     * "#RRGGBB", "#AARRGGBB" or "RRGGBB" as a CSS colour.
     */
    private static String cssColor(String color) {
        // A "#" is added when missing. Example: "80FF0000" gives rgba(255,0,0,0.5019608), while a
        // six-digit colour has alpha 255 and opacity 1.0. A format parseColor rejects throws out
        // of this method.
        int value = Color.parseColor(color.startsWith("#") ? color : "#" + color);
        return "rgba(" + Color.red(value) + "," + Color.green(value) + "," + Color.blue(value) + ","
                + (Color.alpha(value) / 255f) + ")";
    }

    private void readViewport(String path) {
        // Reset first, so a page without a usable width falls back to scale 1 instead of keeping
        // the previous page's width.
        viewportWidth = 0;
        try {
            Matcher meta = VIEWPORT.matcher(readText(new FileInputStream(new File(path))));
            if (meta.find()) {
                Matcher width = VIEWPORT_WIDTH.matcher(meta.group());
                if (width.find()) {
                    // Example: content "width=1200, height=1600" gives 1200. Digits too large for
                    // an int throw, are caught, and leave 0.
                    viewportWidth = Integer.parseInt(width.group(1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String pageScript() throws Exception {
        // Only reached from onPageFinished, which WebViewClient calls on the main thread.
        if (script == null) {
            script = readText(getContext().getAssets().open(SCRIPT_ASSET));
        }
        return script;
    }

    private static String readText(InputStream in) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder text = new StringBuilder();
        String line;
        // readLine strips line endings, so lines are rejoined with "\n" and the text always ends
        // with one.
        while ((line = reader.readLine()) != null) {
            text.append(line).append("\n");
        }
        reader.close();
        return text.toString();
    }

    private class PageClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (pageListener != null && currentpageVO != null) {
                pageListener.onPageLoadStarted(currentpageVO, FixedEpubWebView.this);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A page that finishes with no ChapterItem gets no script and stays not ready.
            if (currentpageVO == null) {
                return;
            }
            try {
                // The script and its init call are queued before any mark call, so FixedEpub
                // exists when drawPageMarks' calls run.
                evaluateJavascript(pageScript() + "\nFixedEpub.init();", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Must be set before drawPageMarks, or runScript would drop every mark.
            pageReady = true;
            if (viewportWidth > 0) {
                // Only a real viewport width is published. Without one, ReaderState keeps its
                // earlier scale.
                ReaderState.getInstance().setScale(getPageScale());
            }
            drawPageMarks();
            if (pageListener != null) {
                pageListener.onPageLoaded(currentpageVO, FixedEpubWebView.this);
            }
        }

        /**
         * The page never navigates away: in-book links are handled by the page script.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }
    }

    /**
     * Calls from the page script; they arrive on a background thread and are handed to the main
     * thread. Page coordinates are turned into dp of this view.
     */
    private class PageBridge {

        @JavascriptInterface
        public void onTextSelected(final String text, final int firstWord, final int lastWord,
                                   final float left, final float top, final float right, final float bottom) {
            // The Runnable reads currentpageVO when it runs on the main thread, not when the
            // script called. A page cleared in between therefore gets no selection.
            post(new Runnable() {
                @Override
                public void run() {
                    if (currentpageVO == null) {
                        return;
                    }
                    // Builds a new, unsaved HighlightVO for the selection. X and Y keep the left
                    // and top in page pixels, while the listener below gets dp.
                    HighlightVO selection = new HighlightVO();
                    selection.setFolioID(currentpageVO.getFolioID());
                    selection.setPageID(currentpageVO.getPageID());
                    selection.setChapterId(currentpageVO.getChapterID());
                    selection.setChapterName(currentpageVO.getChapterName());
                    selection.setHighlightedText(text);
                    selection.setStartWordId(firstWord);
                    selection.setEndWordId(lastWord);
                    selection.setX(left);
                    selection.setY(top);
                    selection.setCreatedByUserVO(GlobalDataManager.getInstance().getUserVO());
                    selection.setMode("N");
                    selection.setDateTime(Utils.getDateTime());
                    if (SDKManager.getInstance().getHighlightView() != null) {
                        SDKManager.getInstance().getHighlightView().setHighlightObj(selection);
                    }
                    // Records in GlobalDataManager whether the selection came from the second page
                    // of a spread.
                    GlobalDataManager.getInstance().setSecondwebview(secondPage);
                    if (ReaderState.getInstance().getSelectionListener() != null) {
                        ReaderState.getInstance().getSelectionListener().onTextSelected(text, toDp(left), toDp(top),
                                toDp(right), toDp(bottom), toDp(right), toDp(bottom));
                    }
                }
            });
        }

        @JavascriptInterface
        public void onHighlightClicked(final String key, final float left, final float top, final float right, final float bottom) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (currentpageVO == null) {
                        return;
                    }
                    ArrayList<HighlightVO> highlights = SDKManager.getInstance().getAllHighlightVO(currentpageVO.getFolioID());
                    if (highlights == null) {
                        return;
                    }
                    for (HighlightVO highlightVO : highlights) {
                        // The first highlight whose key matches the script's key is used. An
                        // unknown key does nothing.
                        if (keyOf(highlightVO).equals(key)) {
                            if (SDKManager.getInstance().getHighlightView() != null) {
                                SDKManager.getInstance().getHighlightView().setHighlightObj(highlightVO);
                            }
                            GlobalDataManager.getInstance().setSecondwebview(secondPage);
                            if (ReaderState.getInstance().getSelectionListener() != null) {
                                ReaderState.getInstance().getSelectionListener().onHighlightClicked(highlightVO,
                                        toDp(left), toDp(top), toDp(right), toDp(bottom));
                            }
                            return;
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void onLinkClicked(final String href) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (ReaderState.getInstance().getChapterChangeListener() != null) {
                        // The href is passed on unchanged, with true as the first argument.
                        ReaderState.getInstance().getChapterChangeListener().onChapterNavigate(true, href);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onPageTapped() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (pageListener != null) {
                        pageListener.onPageTapped();
                    }
                }
            });
        }

        private float toDp(float pagePixels) {
            // Page pixels become view pixels through getPageScale, then dp through screen density.
            // Example: 100 page px at scale 1.8 on a density-3 screen is 100 × 1.8 / 3 = 60 dp.
            return pagePixels * getPageScale() / getResources().getDisplayMetrics().density;
        }
    }
}
