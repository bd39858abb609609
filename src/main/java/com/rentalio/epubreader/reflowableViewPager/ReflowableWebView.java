/*
 * A WebView subclass that holds per-page state set by its owner and turns raw touch and scroll
 * events into page callbacks. initialize must be called before taps are reported, because it
 * creates the gesture detector; without it, touches and scrolls still reach the other listeners.
 * The touching and scrolledInTouch flags tie scrolls to touches. A touch starts with both flags
 * reset, and the first scroll while a finger is down is reported once to the parent fragment.
 */
package com.rentalio.epubreader.reflowableViewPager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rentalio.epubreader.ReflowableEngine;

import app.callbacks.ScrollStatusListener;
import callbacks.PageEventListener;

/**
 * The web view of one reflowable page (R.id.folioWebView): it shows one spine file and runs the
 * page script through its engine. It knows the file it shows, whether that is the cover, the
 * page counts the script reported, and the progress bar and logo shown while it loads. It tells
 * the page fragment about scrolling (ScrollListener), about touches that start and end
 * (ScrollStopListener, so playing media stops), about the first scroll of a touch
 * (ScrollStatusListener of the parent fragment) and about taps (PageEventListener).
 */
public class ReflowableWebView extends WebView {

    /**
     * Told the new vertical scroll position whenever the page scrolls.
     */
    public interface ScrollListener {
        void onScroll(int scrollY);
    }

    /**
     * The spine file shown, the same as getLoadedFileName.
     */
    public String currentFileName;
    /**
     * Read only by onScrollChanged, which uses it only when it implements ScrollStatusListener.
     */
    private Fragment parentFragment;
    private ReflowableEngine engine;
    private ProgressBar progressBar;
    private TextView productLogo;
    private boolean coverPage;
    private int pageCount;
    private int horizontalPageCount;
    private ScrollListener scrollListener;
    private ScrollStopListener stopListener;
    private PageEventListener pageEventListener;
    /**
     * True from a down event until the matching up or cancel.
     */
    private boolean touching;
    /**
     * Set by the first scroll change of a touch, so the parent fragment is told once per touch
     * rather than on every scroll step.
     */
    private boolean scrolledInTouch;
    private GestureDetector gestureDetector;

    public ReflowableWebView(Context context) {
        super(context);
    }

    public ReflowableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReflowableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setParentFragment(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    public Fragment getParentFragment() {
        return parentFragment;
    }

    /**
     * Settings the page script needs, and the tap detector.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initialize() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        // LOAD_NO_CACHE makes the view skip the cache, so a spine file loaded again is read
        // afresh.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setWebChromeClient(new WebChromeClient());
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (pageEventListener != null) {
                    pageEventListener.onRendererTap();
                }
                return false;
            }
        });
    }

    public ReflowableEngine getEngine() {
        return engine;
    }

    public void setEngine(ReflowableEngine engine) {
        this.engine = engine;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public TextView getProducLogo() {
        return productLogo;
    }

    public void setProductLogo(TextView productLogo) {
        this.productLogo = productLogo;
    }

    public String getLoadedFileName() {
        return currentFileName;
    }

    public void setLoadedFileName(String loadedFileName) {
        this.currentFileName = loadedFileName;
    }

    public boolean isCoverPage() {
        return coverPage;
    }

    public void setCoverPage(boolean coverPage) {
        this.coverPage = coverPage;
    }

    /**
     * Vertical mode: the number of screens the script counted in the file.
     */
    public void setPageCount(int count, String fileName) {
        // A count reported for another file is ignored, so a late report about a file that was
        // since replaced cannot overwrite the count. For example, with "ch2.xhtml" shown, a report
        // for "ch1.xhtml" is dropped. A null name always applies.
        if (fileName == null || fileName.equals(currentFileName)) {
            pageCount = count;
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Horizontal mode: the number of columns (pages) the script laid the file out in.
     */
    public void setHorizontalPageCount(int count, String fileName) {
        // Same file match as setPageCount. A count for a file no longer shown is ignored, and a
        // null name always applies.
        if (fileName == null || fileName.equals(currentFileName)) {
            horizontalPageCount = count;
        }
    }

    public int getHorizontalPageCount() {
        return horizontalPageCount;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setAudioVideoStopCallback(ScrollStopListener stopListener) {
        this.stopListener = stopListener;
    }

    public void setEpubPageEventListener(PageEventListener pageEventListener) {
        this.pageEventListener = pageEventListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            // The detector sees every event first but consumes none of them, so the web view below
            // still gets them all.
            gestureDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // Reset here so that the first scroll of this new touch is reported again.
                scrolledInTouch = false;
                if (stopListener != null) {
                    stopListener.onInteraction();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel also ends the touch, so touching cannot stay true after the pager takes
                // over a gesture and sends the view a cancel.
                touching = false;
                if (stopListener != null) {
                    stopListener.onPageIdle();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        // Reports only the first scroll while a finger is down. Scrolls without a touch, such as a
        // fling after the up event, and later scrolls of the same touch are not reported.
        if (touching && !scrolledInTouch) {
            scrolledInTouch = true;
            if (parentFragment instanceof ScrollStatusListener) {
                ((ScrollStatusListener) parentFragment).showDummyBookmark(currentFileName);
            }
        }
        // Every scroll change reaches scrollListener with the new top offset, whether or not a
        // touch caused it.
        if (scrollListener != null) {
            scrollListener.onScroll(top);
        }
    }
}
