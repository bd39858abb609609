/*
 * Hosts a reflowable EPUB reader: a pager shows one page per spine file, and a hidden web view
 * measures each spine so that whole-book scroll percentages and page numbers can be worked out.
 * The measured sizes become cumulative spine → [start, end] maps (heights in vertical mode, scroll
 * widths in horizontal mode). These maps are stored in shared preferences under the book ID plus
 * the font size, so a later open with the same font reuses them. Control flows from a
 * BookOpenRequest on the event bus through loadBookInfo, BookLoadTask, openBook, ChapterLoadTask
 * and startBookParse into a chain of parseChapter, onParsed, loadParsedWebview, JS size callbacks
 * and parseNextSpine, which ends in updateScrollMode. Static fields (pager, adapter, seek bar,
 * offsets, flags) are shared with the page fragments, and the bus handlers rebuild the adapter
 * whenever the mode, font or search target changes.
 */
package com.rentalio.epubreader.reflowableViewPager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import com.rentalio.commons.KitabooSDKModel;
import com.rentalio.commons.datamodel.IPage;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.renderClient.OnPlayerEventsListener;
import com.rentalio.commons.sdkDatamodel.ClientBookInfoInterface;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.customui.bookmark.BookMarkView;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.SearchItemVO;
import com.rentalio.customui.interfaces.IPageScrollSeekbarListner;
import com.rentalio.customui.interfaces.ISliderChangeListner;
import com.rentalio.customui.pagescrollseekbar.PageScrollSeekbar;
import com.rentalio.customui.toc.TableOfContentVO;
import com.rentalio.epubreader.BookLoadTask;
import com.rentalio.epubreader.EngineFactory;
import com.rentalio.epubreader.JsMessageBuilder;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.ReflowableEngine;
import com.rentalio.epubreader.Utility.Utils;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.datamodel.TableOfContent;
import com.rentalio.epubreader.fixedepubreader.enums.BOOK_TYPE;
import com.rentalio.epubreader.reflowableViewPager.ReflowablePlayerViewpager.Direction;
import com.rentalio.service.response.FetchBookLastVisitedFolioResponce;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.reader.state.BookOpenRequest;
import events.BookmarkListEvent;
import events.BookmarkViewEvent;
import app.reader.state.VisibleFlag;
import app.reader.state.DocumentUpdateEvent;
import app.reader.state.PageFlag;
import events.FontLevelEvent;
import app.reader.state.FontSizeState;
import app.reader.state.FontNameHolder;
import app.reader.state.HighlightReference;
import events.CustomHighlightViewEvent;
import app.reader.state.SpaceHolder;
import app.reader.state.MarginHolder;
import events.NextSearchEvent;
import app.reader.state.NightModeBackground;
import events.PageActionEvent;
import app.reader.state.PageLoadParams;
import app.reader.state.PageNavigationParams;
import events.PrevSearchEvent;
import events.PrintViewEvent;
import events.RefreshEvent;
import events.ScrollModeEvent;
import app.reader.state.SearchEvent;
import app.reader.state.ThemeBackground;
import events.SliderEvent;
import events.SpacingEvent;
import app.reader.state.TextAlignValue;
import app.reader.state.TimeLeftState;
import events.TocItemEvent;

import logging.ErrorLogger;
import bus.RxBus;
import session.AppSession;
import loader.TocLoader;
import viewer.PageViewer;
import model.ChapterItem;
import model.PageRange;

public class ReflowableReaderFragment extends Fragment implements BookLoadTask.BookLoadListener, SeekBar.OnSeekBarChangeListener, IPageScrollSeekbarListner, AudioSyncListener, ChapterParseListener {

    /**
     * Static so that page fragments and getViewPager() reach it without an instance; bindViews
     * replaces it each time a view is created.
     */
    private static ReflowablePlayerViewpager pager;
    /**
     * Read by updateSeekPosition: when set and the reader moves upward into a spine, the seek bar
     * is placed at that spine's end instead of its start. scrollToSeekPosition clears it before a
     * seek-bar jump.
     */
    public static boolean anchorOnUpward;
    /**
     * Rebuilt by many handlers (scroll mode, search, TOC jump, configuration change), each time
     * from the spine list, the stored base URL and the book ID; the current page fragment is
     * always fetched through it by pager position.
     */
    private static ReflowPagerAdapter pagerAdapter;
    /**
     * Holds the first bookmark view added; addBookmarkView ignores later ones while it is set.
     */
    private static BookMarkView bookMarkView;
    /**
     * The seek bar taken from the slider view in setupPageScrollView. Its max is the total
     * measured height, so its progress is a position in the whole book, in the same units as the
     * offset maps.
     */
    private static AppCompatSeekBar pageSeekBar;
    /**
     * Offset inside the target spine chosen by a seek-bar jump. scrollToSeekPosition sets it,
     * updateSeekPosition adds it to the spine start, and scrollToChapter resets it to -1 once the
     * page fragment has scrolled.
     */
    public static float seekBarOffset = -1;
    /**
     * Either "seekBarScroll" (jump from the seek bar) or "webViewScroll" (the user scrolled the
     * page); updateSeekPosition only applies seekBarOffset in the first case.
     */
    public static String scrollSource = "";
    /**
     * Set by the page fragments when the user scrolls a page.
     */
    public static boolean pageScrolled;
    /**
     * Shown while bindViews sets up and while jumpToPosition switches chapters; openBook hides it.
     */
    private static ProgressBar progressBar;
    /**
     * Written through setLoading and read through isLoading.
     */
    private static boolean loadingFlag;
    /**
     * Starts true and is raised again on configuration change and in onDestroy; setConfigFlag is
     * the only way to lower it.
     */
    private static boolean configFlag = true;

    /**
     * Engine bound to the hidden measuring web view in bindViews; onDocLoaded sends font-size and
     * horizontal layout messages through it.
     */
    private ReflowableEngine engine;
    private LinearLayout pageScrollLayout;
    private ISliderChangeListner sliderListener;
    /**
     * Pager position from the last onPageSelected; updateSeekPosition uses it to spot the first
     * and last spines.
     */
    private int currentPosition;
    /**
     * Spine names in book order, filled by ChapterLoadTask; notifySeekBar turns a spine into its
     * 1-based chapter number with indexOf.
     */
    private ArrayList<String> spineList;
    /**
     * Raised when cached offsets are restored before any chapter is current; the next
     * onPageSelected then syncs the seek bar to the selected spine and lowers it.
     */
    private boolean pendingScrollJump;
    /**
     * Cancelled with interruption in onDestroy if set.
     */
    private AsyncTask<String, Void, String> loadTask;
    TextView pageDetailsText;
    private TextView pageReadTimeText;
    private LinearLayout bottomBar;
    /**
     * Raised when a deferred spine parse starts and lowered once updateScrollMode sees a complete
     * offset map.
     */
    private boolean parsingChapters;
    /**
     * Configuration orientation captured in onAttach; onViewCreated derives portrait from it.
     */
    private int orientation;
    boolean portrait;
    boolean horizontal;
    boolean isMobile;
    /**
     * The flag passed to the last setPageInfo or updatePageInfo; while false, updatePageCount uses
     * the vertical page formula.
     */
    private boolean isHorizontalPaging;
    private RelativeLayout parentLayout;
    /**
     * Holds the event-bus subscription made in onCreate; onDestroy clears it so no events reach a
     * destroyed fragment.
     */
    private CompositeDisposable disposables;
    private RxBus rxBus;
    Context context;
    /**
     * The one pending scroll check; scheduleScrollCheck cancels it before scheduling a new one.
     */
    private DelayedAction delayedAction;
    /**
     * openBook creates the list and ChapterLoadTask adds one array of per-spine ranges, which is
     * then stored on the session book.
     */
    private ArrayList<PageRange[]> pageRangeGroups;
    BookVO book;
    TableOfContent toc;
    private OnPlayerEventsListener playerListener;
    private PageViewer pageViewer;
    /**
     * One ChapterItem per spine, indexed the same way as pager positions.
     */
    private ArrayList<ChapterItem> chapterItems;
    private ArrayList<PageRange> pageRanges;
    ChapterItem currentChapter;
    /**
     * Index of the page shown before the latest pager callback; comparing it with the new position
     * tells whether the reader moved forward or backward. openBook seeds it from the last visited
     * chapter.
     */
    private int currentChapterIndex;
    private PageLoadParams pageLoadParams;
    private PageNavigationParams pageNavParams;
    private LinearLayout bookmarkLayout;
    private LinearLayout pageScrollSeekBarLayout;
    private ArrayList<BookMarkVO> bookmarkList;
    /**
     * Hidden web view used only to measure spines; onDestroyView sets it to null, so every delayed
     * callback checks it again before use.
     */
    WebView dummyWebView;
    /**
     * Starts horizontal; bindViews and loadBookInfo replace it with the stored scroll-mode
     * preference, and a ScrollModeEvent switches it.
     */
    private Direction direction = Direction.HORIZONTAL;
    /**
     * Lets only the first BookOpenRequest load the book; onDestroy raises it again.
     */
    private boolean needsBookInfo = true;
    /**
     * Guards the start of the measuring chain: onParsed calls loadParsedWebview only while this is
     * 0, and resetPageState sets it back to 0 for a new run.
     */
    private int parsedWebviewLoaded = 0;
    /**
     * Index of the spine being measured in the hidden view. The size callbacks store their range
     * under this spine, and parseNextSpine moves it to the next spine not yet in the map.
     */
    private int spineIndex = 0;
    /**
     * Running sum while ReflowJsBridge.resize measures, and afterwards the end of the last spine's
     * range; it is the seek bar's max and the denominator of every percentage.
     */
    private float totalHeight = 0;
    /**
     * Separate running sum used by calculateSize; each measured width or height is appended after
     * it.
     */
    private float accumulatedHeight = 0;
    /**
     * Spine → cumulative [start, end] from vertical measuring. Insertion order follows spine
     * order, which the seek-bar lookups rely on; the map is complete when it has one entry per
     * spine.
     */
    LinkedHashMap<String, PageOffsetInfo> verticalPageMap = null;
    /**
     * Same as the vertical map but built from scroll widths in horizontal mode; stored under a key
     * with horizontalSuffix.
     */
    LinkedHashMap<String, PageOffsetInfo> horizontalPageMap = null;
    /**
     * Spine → display title built by ChapterLoadTask; notifySeekBar shows it next to the seek bar.
     */
    private Map<String, String> spineTitleMap = null;
    private TextView pageScrollText = null;
    /**
     * True once a stored map reaching the last spine is found; setupPageScrollView then applies it
     * at once instead of setting the seek bar max to 0.
     */
    private boolean pageScrollReady = false;
    /**
     * Chapter page count as text; empty means not known yet, and updatePageCount treats empty as
     * "0".
     */
    String totalPageCount = "";
    String currentPageNo = "";
    /**
     * Book-level page total and current page shown after the "|" in the footer.
     */
    private String bTotalPages = "";
    private String bCurrentPage = "";
    /**
     * Set by updateScrollMode; until then setPageInfo shows only the chapter-level page text.
     */
    private boolean pageSelectionReady = false;
    /**
     * Appended to the stored-map key so horizontal and vertical offsets are kept apart. Example:
     * book ID "123" with font "textSizeOne" stores vertical offsets under "123textSizeOne" and
     * horizontal ones under "123textSizeOneHrmode;".
     */
    private final String horizontalSuffix = "Hrmode;";
    /**
     * Width of one horizontal page as read from window.innerWidth; 0 means it has not been read.
     * On landscape tablets it is halved for two-page spreads.
     */
    int innerWidth = 0;
    /**
     * The innerWidth value last produced by halving for a two-page spread.
     */
    private int halvedInnerWidth = 0;
    /**
     * Last document.documentElement.scrollWidth read from the hidden view, kept as text;
     * updatePageCount divides it by innerWidth for the chapter page total.
     */
    String widthString = "";
    private String currentChapterName = "";
    /** The text of the search that the search steps go through. */
    private String searchText = "";


    /**
     * Called from the page's JavaScript. The scrollX value is stored in SDKManager, then 300 ms
     * later the hidden view's document scroll width is read, recorded under the view's tag (the
     * spine being measured) and passed to calculateSize to extend the horizontal offset map.
     */
    @JavascriptInterface
    public void loadNextChapter(String scrollX) {
        Log.i("pageHeightAmit", "pageHeight" + scrollX);

        SDKManager.getInstance().setScrollX(scrollX);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (dummyWebView != null) {
                    dummyWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The view may have been torn down during the 300 ms delay.
                            if (dummyWebView == null) {
                                return;
                            }
                            dummyWebView.evaluateJavascript("document.documentElement.scrollWidth"
                                    , new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String pageHeight) {
                                            Log.i("pageHeightAmit1", "pageHeight" + pageHeight);
                                            // evaluateJavascript hands back the JSON text of the
                                            // result, so an undefined result arrives as the string
                                            // "null" and is skipped like an empty one.
                                            if (pageHeight != null && !pageHeight.isEmpty() && !pageHeight.equalsIgnoreCase("null")) {
                                                // The tag is the spine name set by loadParsedWebview
                                                // or parseNextSpine, which ties this width to the
                                                // right spine.
                                                SDKManager.getInstance().getUpdatedPageHeightHoriZontal().put(dummyWebView.getTag().toString(), Float.parseFloat(pageHeight));
                                                if (getContext() != null) {
                                                    calculateSize(Float.parseFloat(pageHeight), dummyWebView);
                                                }
                                            }
                                        }
                                    });
                        }
                    }, 300);
                }
            }

        });

    }


    public ReflowableReaderFragment() {

    }

    /**
     * Web view client for the hidden measuring view: it serves decrypted resources for encrypted
     * books, only lets local HTML files load, and starts the measuring steps when a spine page
     * finishes loading.
     */
    class ReflowWebViewClient extends WebViewClient {
        private ReflowWebViewClient() {
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Returning null for a URL that is not valid lets the web view load the resource
            // itself.
            if (URLUtil.isValidUrl(url)) {
                // Only encrypted books are intercepted; plain books load straight from disk.
                if (AppSession.getSession().getBook().isEncrypt()) {
                    if (url != null && context != null) {
                        // Decryption is tried only when the manifest ID list is present; otherwise
                        // control falls to the final default call.
                        if (SDKManager.getInstance().getManifestIDsList() != null && SDKManager.getInstance().getManifestIDsList().size() > 0) {
                            // encrypted manifest resources and covers are decrypted before being served
                            if (isManifestFile(url) || url.contains("cover")) {
                                // Resources listed in the manifest, and any URL containing
                                // "cover", are returned decrypted by ResourceInterceptor.
                                WebResourceResponse response = ResourceInterceptor.Companion.interceptRequest(url, getContext());
                                return response;
                            } else {
                                return super.shouldInterceptRequest(view, url);
                            }
                        }
                    } else {
                        return super.shouldInterceptRequest(view, url);
                    }
                } else {
                    return super.shouldInterceptRequest(view, url);
                }

            } else {
                return null;
            }

            // Reached when the manifest ID list is null or empty.
            return super.shouldInterceptRequest(view, url);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean doNotLoading = true;

            if (url.isEmpty()) {
                return true;
            } else if (!url.isEmpty() && (url.contains("file:///storage/emulated/0/Android/data") && url.contains("html"))
                    || (url.contains("file:///storage/emulated/0/Android/data") && url.contains("htm"))) {
                doNotLoading = false;
            }
            return doNotLoading;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (URLUtil.isValidUrl(request.getUrl().toString())) {
                if (AppSession.getSession().getBook().isEncrypt()) {
                    if (request.getUrl() != null && context != null) {
                        if (SDKManager.getInstance().getManifestIDsList() != null && SDKManager.getInstance().getManifestIDsList().size() > 0) {

                            if (isManifestFile(request.getUrl().toString()) || request.getUrl().toString().contains("cover")) {

                                WebResourceResponse response = ResourceInterceptor.Companion.interceptRequest(request.getUrl().toString(), context);
                                return response;
                            } else {
                                return super.shouldInterceptRequest(view, request);
                            }
                        }
                    } else {
                        return super.shouldInterceptRequest(view, request);
                    }
                } else {
                    return super.shouldInterceptRequest(view, request);
                }

            } else {
                return null;
            }

            return super.shouldInterceptRequest(view, request);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Posted so the work runs after the load callback returns. It first frees the parsed
            // HTML of the spine just loaded, then reads the viewport width if it is still unknown.
            view.post(() -> {
                loadParsedPage();

                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;

                if (innerWidth == 0) {
                    // PageWidthCallback receives window.innerWidth and can fill innerWidth for the
                    // page count.
                    view.evaluateJavascript("window.innerWidth", new PageWidthCallback(ReflowableReaderFragment.this));
                }

                if (direction.equals(Direction.HORIZONTAL)) {
                    horizontal = true;
                }
                if (toc.getChapterList().size() > pager.getCurrentItem() && pager.getCurrentItem() != -1
                        && !toc.getChapterList().get(pager.getCurrentItem()).getFileName().contains("cover.xhtml")
                        && !toc.getChapterList().get(pager.getCurrentItem()).getFileName().contains("cover.html")) {
                    toc.getChapterList().get(pager.getCurrentItem()).getFileName().contains("title.html");
                }

                // Per-book preference keys have the form user_book_name; for user 7 and book 42
                // the font key is "7_42_font_size".
                String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
                String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
                String fontkey = userId + "_" + isbn + "_" + "font_size";

                // "textSizeOne" is the default when no font size has been stored for this book.
                String fontSize = Utils.getSharedPreferenceStringValue(context, "setting_panel_pref", fontkey, "textSizeOne");

                SDKManager.getInstance().setCurrentFontSize(fontSize);

                String pagekey = userId + "_" + isbn + "_" + "page_margin";
                if (context != null) {
                    Utils.getSharedPreferenceStringValue(context, "setting_panel_pref", pagekey, "0");
                }

                // In vertical mode, or when no engine exists, PageFinishedTask takes over the
                // measuring; horizontal loads with an engine are not posted from here.
                if (!horizontal || engine == null) {
                    new Handler(Looper.getMainLooper()).post(new PageFinishedTask(ReflowableReaderFragment.this, view));
                }

            });
            super.onPageFinished(view, url);
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        orientation = context.getResources().getConfiguration().orientation;
        portrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        setPlayerListener((OnPlayerEventsListener) context);
        isMobile = Utils.isDeviceTypeMobile(this.context);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!TextUtils.isEmpty(SDKManager.getInstance().getCurrentPageRange()) && !TextUtils.isEmpty(SDKManager.getInstance().getCurrentPageCFI())) {
            saveLastVisited(SDKManager.getInstance().getCurrentPageRange(), SDKManager.getInstance().getCurrentPageCFI());
        }

        configFlag = true;
        Log.e("TAG", "Reflow onConfigurationChanged" + pagerAdapter);

        if (SDKManager.getInstance().isVirtualPageCountEnable()) {
            pageDetailsText.setText(getString(R.string.loading));
            pageDetailsText.setTextColor(Color.parseColor("#666666"));
        }
        pageReadTimeText.setVisibility(View.INVISIBLE);
        bottomBar.setBackgroundColor(Color.parseColor("#ffffff"));
        GlobalDataManager.getInstance().setStartOrientation(true);
        SDKManager.getInstance().setOnTobitemclick(false);
        SDKManager.getInstance().setmIsReaderModeChanged(Boolean.FALSE);
        pager.setDirection(direction);

        if (toc != null) {
            pagerAdapter = new ReflowPagerAdapter(getFragmentManager(), toc.getSpines(), SDKManager.getInstance().getBaseUrlReflowableEpub(), book.getBookID(), this);
            // Clearing the adapter first makes the pager drop its current pages before the new
            // adapter is attached.
            pager.setAdapter(null);
            pager.setAdapter(pagerAdapter);
        }

        // Returns to the chapter that was shown before the rebuild.
        pager.setCurrentItem(currentChapterIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new CompositeDisposable();
        rxBus = RxBus.getInstance();
        subscribeToEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reflow_player_view, container, false);
        return view;
    }

    /**
     * Static fields outlive this instance, so bookMarkView and configFlag are reset here.
     * needsBookInfo is raised so the next BookOpenRequest loads a book again, and a running load
     * task is cancelled.
     */
    @Override
    public void onDestroy() {
        // The hidden view and its measuring state are torn down only when the page-scroll feature
        // is on.
        if (SDKManager.getInstance().isPageScrollFeatureOn()) {
            if (dummyWebView != null) {
                verticalPageMap = null;
                spineTitleMap = null;
                spineIndex = 0;
                dummyWebView.removeAllViews();
                dummyWebView.destroy();
            }
        }
        if (pagerAdapter != null && pager != null) {
            // The current page's web view is destroyed too, through the adapter.
            ReflowableFragment reflowPageFragment = (ReflowableFragment) pagerAdapter.getItem(pager.getCurrentItem());
            if (reflowPageFragment != null) {
                reflowPageFragment.destroyWebView();
            }
        }

        needsBookInfo = true;
        disposables.clear();
        SDKManager.getInstance().setCustomHighlightView(null);
        SDKManager.getInstance().setmIsReaderModeChanged(Boolean.FALSE);
        SDKManager.getInstance().setOnTobitemclick(false);
        // Shared session, SDK and data singletons are cleared, so a new reader starts from fresh
        // state.
        AppSession.getSession().clear();
        SDKManager.getInstance().destroy();
        GlobalDataManager.getInstance().destroy();
        bookMarkView = null;
        configFlag = true;
        bookmarkLayout.removeAllViews();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        runGarbageCollection();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("TAG", "Tracking PlayerView onDestroyView: ");
        dummyWebView = null;
        if (!TextUtils.isEmpty(SDKManager.getInstance().getCurrentPageRange()) && !TextUtils.isEmpty(SDKManager.getInstance().getCurrentPageCFI())) {
            saveLastVisited(SDKManager.getInstance().getCurrentPageRange(), SDKManager.getInstance().getCurrentPageCFI());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @JavascriptInterface
    public void onDocLoaded() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (direction.equals(Direction.HORIZONTAL)) {
                    horizontal = true;
                }
                boolean isCover = false;
                if (toc.getChapterList().size() > pager.getCurrentItem()) {
                    if (pager.getCurrentItem() != -1) {
                        if (toc.getChapterList().get(pager.getCurrentItem()).getFileName().contains("cover.xhtml")
                                || toc.getChapterList().get(pager.getCurrentItem()).getFileName().contains("cover.html")
                                || toc.getChapterList().get(pager.getCurrentItem()).getFileName().contains("title.html")) {
                            isCover = true;
                        }
                    }
                }


                String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
                String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
                String fontkey = userId + "_" + isbn + "_" + "font_size";

                String fontSize = Utils.getSharedPreferenceStringValue(context, "setting_panel_pref", fontkey, "textSizeOne");
                String finalFontSize = fontSize;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        engine.execute(JsMessageBuilder.build("setFontSizeonDummyWebview", finalFontSize));
                    }
                });

                SDKManager.getInstance().setCurrentFontSize(fontSize);

                String pagekey = userId + "_" + isbn + "_" + "page_margin";
                // "25" is used only when there is no context; otherwise the stored margin is read
                // with "0" as its default.
                String padding = "25";
                if (context != null) {
                    padding = Utils.getSharedPreferenceStringValue(context, "setting_panel_pref", pagekey, "0");
                }

                if (direction.equals(Direction.HORIZONTAL) && engine != null) {
                    final String paddingValue = padding;
                    final boolean coverFlag = isCover;
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            // Tells the hidden view's script to lay out horizontally, passing
                            // portrait, phone, false, cover flag, margin in pixels, null and the
                            // two-page-line setting, in the order the message expects.
                            engine.execute(JsMessageBuilder.build(
                                    "initHorizontalDirectionUpdate",
                                    portrait,
                                    isMobile,
                                    Boolean.FALSE,
                                    coverFlag,
                                    Integer.parseInt(paddingValue),
                                    null,
                                    SDKManager.getInstance().isTwoPageLineEnabled()));
                        }
                    });

                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!isAdded()) {
            return;
        }
        if (verticalPageMap == null || toc == null || verticalPageMap.size() != toc.getSpines().size()) {
            // page heights are not measured for every spine yet
            pageScrollText.setTextSize(8);
            pageScrollText.setText(getString(R.string.loading));
            seekBar.setProgress(0);
            // Setting code 3 keeps the reset to 0 from triggering navigation.
            SDKManager.getInstance().setSeekbarTouchMotion(3);
            return;
        }

        pageScrollText.setTextSize(12);

        // The max is set again because totalHeight can change after each re-measure.
        pageSeekBar.setMax((int) totalHeight);

        seekBar.getThumb().mutate().setAlpha(255);

        if (SDKManager.getInstance().getSeekbarTouchMotion() == 2) {
            // With code 2 the progress is read one unit lower; a percentage of 98 or more then
            // counts as 100.
            progress = progress - 1;
        }
        if (pageScrollText != null && totalHeight > 0) {
            int percentage = (int) (((float) progress * 100) / totalHeight);
            if (SDKManager.getInstance().getSeekbarTouchMotion() == 2 && percentage >= 98) {
                percentage = 100;
            }

            if (percentage <= 100) {
                pageScrollText.setText(percentage + "%");
            }
            if (playerListener != null) {
                playerListener.onPageScrollPercentage(percentage);
            }

        }

        // Code 3 means the progress change came from the code itself, so the percentage is shown
        // but nothing moves.
        if (SDKManager.getInstance().getSeekbarTouchMotion() == 3) {
            return;
        }

        if (progress >= 0 && progress <= (int) totalHeight) {
            if (SDKManager.getInstance().getSeekbarTouchMotion() == 1) {
                if (verticalPageMap != null && verticalPageMap.size() > 0 && totalHeight != 0) {
                    SDKManager.getInstance().setSeekbarTouchMotion(3);
                    scrollToSeekPosition(progress);
                }
            } else if (SDKManager.getInstance().getSeekbarTouchMotion() == 2) {
                if (verticalPageMap != null && verticalPageMap.size() > 0 && totalHeight != 0) {
                    // Entries are in spine order, so the first whose end is at least the progress
                    // is the spine under the thumb. Example: ranges A 0–1000 and B 1000–3000 with
                    // progress 1500 select B.
                    Iterator<Map.Entry<String, PageOffsetInfo>> it = verticalPageMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, PageOffsetInfo> entry = it.next();
                        PageOffsetInfo range = entry.getValue();
                        if (range == null) {
                            return;
                        }
                        if (progress <= range.getEnd()) {
                            notifySeekBar(entry.getKey());
                            break;
                        }
                    }
                }
            }
            // Every handled change ends in code 3 so the next programmatic update does not
            // navigate again.
            SDKManager.getInstance().setSeekbarTouchMotion(3);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pagerAdapter != null && pager != null) {
            ReflowableFragment fragment = (ReflowableFragment) pagerAdapter.getItem(pager.getCurrentItem());
            if (fragment != null) {
                fragment.resetPrintPending();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        portrait = orientation == Configuration.ORIENTATION_PORTRAIT;

        bindViews(view);

        playerListener.onReaderAttached();
    }

    @Override
    public void onWebPageScroll(float scrollY, String baseUrlOrPath) {
        if (baseUrlOrPath == null || scrollY == -1) {
            return;
        }
        if (SDKManager.getInstance().getGetLocalBookData() != null && verticalPageMap != null) {
            // An incomplete in-memory map is swapped for the stored one for the current font, if
            // that has entries.
            if (toc != null && toc.getSpines() != null && verticalPageMap.size() != toc.getSpines().size()) {
                String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
                String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
                String fontkey = userId + "_" + isbn + "_" + "font_size";
                String currentfontSize = "";
                if (getContext() != null) {
                    currentfontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", fontkey, "textSizeOne");
                }
                LinkedHashMap<String, PageOffsetInfo> map = Utils.getMapObjFromSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize);
                if (map != null && map.size() > 0 && toc != null) {
                    verticalPageMap = map;
                }
            }
        }

        if (getContext() == null || verticalPageMap == null || toc == null || verticalPageMap.size() != toc.getSpines().size()) {
            return;
        }

        scrollSource = "webViewScroll";

        File file = new File(baseUrlOrPath);
        if (file.getName() == null) {
            return;
        }
        // A temporary copy named with a "tmp_" prefix is matched to its original spine.
        String fileName = file.getName().replace("tmp_", "");

        if (currentChapter != null && (baseUrlOrPath.contains(currentChapter.getChapterName()) || currentChapter.getChapterName().contains(fileName))) {
            if (verticalPageMap != null && (verticalPageMap.size() >= 0)) {
                if (currentChapter != null) {
                    if (pageSeekBar != null) {
                        PageOffsetInfo currentRange = verticalPageMap.get(currentChapter.getChapterName());
                        if (currentRange == null) {
                            return;
                        }
                        if (toc != null) {
                            totalHeight = verticalPageMap.get(toc.getSpines().get(toc.getSpines().size() - 1)).getEnd();
                        }
                        pageSeekBar.setMax((int) totalHeight);
                        // In the last spine the viewport height is added so the end of the book
                        // reads 100%. Example: last range 18000–20000, viewport 800, scrollY 1200
                        // gives 2000, a position of 20000 and 100%. A spine no taller than the
                        // viewport uses the viewport height alone.
                        if (toc.getSpines().get(toc.getSpines().size() - 1).equalsIgnoreCase(currentChapter.getChapterName())) {
                            float remaingScroll = currentRange.getEnd() - currentRange.getStart();
                            if (remaingScroll > SDKManager.getInstance().getInnerheight()) {
                                scrollY += SDKManager.getInstance().getInnerheight();
                            } else {
                                scrollY = SDKManager.getInstance().getInnerheight();
                            }
                        }
                        int value = (int) (currentRange.getStart() + scrollY);
                        float mainScrollValue = value;

                        if (currentRange.getStart() <= mainScrollValue && mainScrollValue <= currentRange.getEnd()) {
                            // The percentage is floored, but anything above 99.95 counts as 100:
                            // 19999 of 20000 shows 100, while 9995 of 10000 shows 99.
                            int percentage = (int) Math.floor((mainScrollValue / totalHeight) * 100);
                            if (((mainScrollValue / totalHeight) * 100) > 99.95) {
                                percentage = 100;
                            }
                            if (percentage > 100) {
                                return;
                            }
                            if (pageScrollText != null) {
                                if (pageScrollText != null) {
                                    pageScrollText.setText(percentage + "%");
                                }
                                pageSeekBar.setProgress(value);
                                if (pageSeekBar instanceof PageScrollSeekbar) {
                                    pageSeekBar.postInvalidate();
                                    ((PageScrollSeekbar) pageSeekBar).updateThumb();
                                }
                            }

                            if (pageScrollText != null) {
                                pageScrollText.setText(percentage + "%");
                            }
                            int finalPercentage = percentage;
                            // Posted so the thumb is redrawn after the seek bar has taken the new
                            // progress.
                            pageSeekBar.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (pageSeekBar instanceof PageScrollSeekbar) {

                                        pageSeekBar.postInvalidate();
                                        ((PageScrollSeekbar) pageSeekBar).updateThumb();
                                        if (playerListener != null) {
                                            playerListener.onPageScrollPercentage(finalPercentage);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onParsed(AudioBookMarksAdapterBinding holder) {
        if (dummyWebView != null) {
            SDKManager.getInstance().getParseWebview().put(holder.getSpineId(), holder);
            if (SDKManager.getInstance().getParseWebview() != null && SDKManager.getInstance().getParseWebview().size() > 0 && SDKManager.getInstance().getParseWebview().get(toc.getSpines().get(0)) != null) {
                // the first parsed spine starts the measuring chain
                if (parsedWebviewLoaded == 0) {
                    parsedWebviewLoaded++;
                    loadParsedWebview();
                }
            }
        }
    }


    /**
     * True when the heap already allocated, in MB, is above 95% of the maximum heap. Example: with
     * a 256 MB maximum the limit is 243.2, so 244 MB allocated counts as low.
     */
    public boolean isLowMemory() {
        Runtime rt = Runtime.getRuntime();
        long total = rt.totalMemory() / 1024 / 1024;
        long max = rt.maxMemory() / 1024 / 1024;
        if (total > max * 0.95) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Frees the parsed HTML of the spine just loaded by setting it to "". The entry stays in the
     * map, so parseNextSpine still sees that spine as parsed.
     */
    private void loadParsedPage() {
        if (spineIndex >= 0 && spineIndex < toc.getSpines().size()) {
            if (SDKManager.getInstance().getParseWebview() != null && SDKManager.getInstance().getParseWebview().get(toc.getSpines().get(spineIndex)) != null) {
                ((AudioBookMarksAdapterBinding) SDKManager.getInstance().getParseWebview().get(toc.getSpines().get(spineIndex))).setHtml("");
            }
        }
    }

    /**
     * Moves one page forward, posted to the pager's queue, only when the next index is inside the
     * adapter's count.
     */
    public void goNextPage() {
        int currentPage = pager.getCurrentItem() + 1;
        if (pager != null && currentPage > -1 && currentPage < pager.getAdapter().getCount()) {
            final int finalCurrentPage = currentPage;
            pager.post(() -> pager.setCurrentItem(finalCurrentPage));
        }
    }

    /**
     * Applies a complete offset map: the total becomes the end of the last spine, the seek bar
     * gets that max and a position for the current chapter, and the footer page count is
     * refreshed. The direction flag is recomputed first because callers reach it from either mode.
     */
    private void updateScrollMode() {
        horizontal = !direction.equals(Direction.VERTICAL);
        if (direction.equals(Direction.VERTICAL)) {
            if (pageScrollSeekBarLayout != null) {
                pageScrollSeekBarLayout.setVisibility(View.VISIBLE);
            }
        }
        if (verticalPageMap != null && toc != null && verticalPageMap.size() == toc.getSpines().size() && direction.equals(Direction.VERTICAL)) {
            totalHeight = verticalPageMap.get(toc.getSpines().get(toc.getSpines().size() - 1)).getEnd();

            if (pageSeekBar != null) {
                pageSeekBar.setMax((int) totalHeight);
            }
            if (currentChapter != null && verticalPageMap.get(currentChapter.getChapterName()) != null) {
                PageOffsetInfo currentRange = verticalPageMap.get(currentChapter.getChapterName());
                // Scroll 0 puts the seek bar at the start of the current chapter.
                onWebPageScroll(0, currentChapter.getChapterName());
            } else {
                if (pageSeekBar != null) {
                    pageSeekBar.setProgress(0);
                }
            }
            parsingChapters = false;
        } else if (horizontalPageMap != null && toc != null && horizontalPageMap.size() == toc.getSpines().size() && horizontal) {
            totalHeight = horizontalPageMap.get(toc.getSpines().get(toc.getSpines().size() - 1)).getEnd();
            if (currentChapter != null && horizontalPageMap.get(currentChapter.getChapterName()) != null) {
                PageOffsetInfo currentRange = horizontalPageMap.get(currentChapter.getChapterName());
            }
            parsingChapters = false;
        }

        if (direction.equals(Direction.VERTICAL) && currentChapter != null) {
            updateSeekPosition(currentChapter.getChapterName(), "");
        }
        pageSelectionReady = true;
        // Book-level page text is allowed from now on; updatePageCount draws it at once.
        updatePageCount(totalHeight);

    }

    /**
     * Reports the chapter under the seek-bar thumb to the slider listener: its title without
     * ".xhtml" (or the spine name without it) and its 1-based position. Example: spines a.xhtml
     * and b.xhtml with no title for b give "b" and "2". Nothing is sent before ChapterLoadTask has
     * built the title map.
     */
    private void notifySeekBar(String baseUrl) {
        String baseUrl1 = baseUrl;
        int currentplace = 0;
        String finalTitle = "";
        if (spineTitleMap != null) {
            if (spineList != null) {
                currentplace = spineList.indexOf(baseUrl1) + 1;
            }

            String title = spineTitleMap.get(baseUrl1);
            if (title != null && !title.isEmpty()) {
                title = title.replace(".xhtml", "");

                finalTitle = title;
            } else {
                if (baseUrl1 != null) {
                    baseUrl1 = baseUrl1.replace(".xhtml", "");

                    finalTitle = baseUrl1;
                }
            }
            if (sliderListener != null) {

                sliderListener.pageScrollSeekBarProgresChanged(finalTitle, currentplace + "", SDKManager.getInstance().getSeekbarTouchMotion());
            }
        }
    }

    /**
     * Colours the footer and the page background by mode, ignoring case: "sepia", "night", and
     * anything else as day. The stored values "Sepia", "Night" and "Day" all match.
     */
    private void applyTheme(String mode) {
        if (mode.equalsIgnoreCase("sepia")) {
            bottomBar.setBackgroundColor(Color.parseColor("#FAF3E8"));
            pageDetailsText.setTextColor(Color.parseColor("#666666"));
            pageReadTimeText.setTextColor(Color.parseColor("#666666"));

            getActivity().runOnUiThread(() -> parentLayout.setBackgroundColor(Color.parseColor("#FAF3E8")));

        } else if (mode.equalsIgnoreCase("night")) {
            bottomBar.setBackgroundColor(Color.parseColor("#1a1a1a"));
            pageDetailsText.setTextColor(Color.parseColor("#e6e6e6"));
            pageReadTimeText.setTextColor(Color.parseColor("#e6e6e6"));
            getActivity().runOnUiThread(() -> parentLayout.setBackgroundColor(Color.parseColor("#1a1a1a")));

        } else {
            bottomBar.setBackgroundColor(Color.parseColor("#ffffff"));
            pageDetailsText.setTextColor(Color.parseColor("#666666"));
            pageReadTimeText.setTextColor(Color.parseColor("#666666"));
            getActivity().runOnUiThread(() -> parentLayout.setBackgroundColor(Color.parseColor("#ffffff")));

        }
    }

    public static ProgressBar getProgressBar() {
        return progressBar;
    }

    public static ReflowablePlayerViewpager getViewPager() {
        return pager;
    }

    public static boolean isConfigFlag() {
        return configFlag;
    }

    public static boolean isLoading() {
        return loadingFlag;
    }

    /**
     * Loads the first spine's parsed HTML into the hidden view to start measuring. The view is
     * tagged with the spine name so the size callbacks know which spine they measured.
     */
    private void loadParsedWebview() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dummyWebView == null) {
                    return;
                }
                // The cache is cleared so one spine's resources do not affect the next spine's
                // layout.
                dummyWebView.clearCache(true);
                dummyWebView.setTag(toc.getSpines().get(0));
                Log.i("loadParseWebview", "loadParseWebview called here ");

                if (!SDKManager.getInstance().getParseWebview().isEmpty() && SDKManager.getInstance().getParseWebview().get(toc.getSpines().get(0)) != null && ((AudioBookMarksAdapterBinding) SDKManager.getInstance().getParseWebview().get(toc.getSpines().get(0))).getHtml() != null) {
                    String html1 = ((AudioBookMarksAdapterBinding) SDKManager.getInstance().getParseWebview().get(toc.getSpines().get(0))).getHtml();
                    // the parsed html carries its base path after the BASE_PATH marker
                    if (html1 != null && html1.contains("BASE_PATH")) {
                        dummyWebView.loadDataWithBaseURL("file://" + html1.split("BASE_PATH")[1], html1.split("BASE_PATH")[0], "text/html", "UTF-8", null);
                    }

                }


            }
        });
    }

    /**
     * Exposed to the hidden view's JavaScript as "AndroidFunction". resize receives the measured
     * content height of the spine now loaded, appends the range [totalHeight, totalHeight +
     * height] under spineIndex, then posts parseNextSpine to the main thread. Example: heights
     * 1200 then 800 give ranges 0–1200 and 1200–2000. Only the height argument is used.
     */
    public class ReflowJsBridge {
        @JavascriptInterface
        public void resize(double page, float height, String ah, int sh) {
            if (spineIndex >= 0 && spineIndex < toc.getSpines().size()) {
                System.out.println("resize current chap : " + toc.getSpines().get(spineIndex) + " webViewContentHeight " + height);
            }
            if (verticalPageMap == null) {
                verticalPageMap = new LinkedHashMap<>();
            }
            PageOffsetInfo range = new PageOffsetInfo();
            range.setStart(totalHeight);
            totalHeight = totalHeight + height;
            range.setEnd(totalHeight);
            if (spineIndex >= 0 && spineIndex < toc.getSpines().size()) {
                verticalPageMap.put(toc.getSpines().get(spineIndex), range);
            }

            new Handler(Looper.getMainLooper()).post(() -> parseNextSpine(totalHeight, toc));
        }
    }

    /**
     * Requests finalization and garbage collection; the runtime treats both as hints.
     */
    public static void runGarbageCollection() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    public static BookMarkView getBookMarkView() {
        return bookMarkView;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Places the slider view (seek bar at child 0, text at child 1) into the reader's seek-bar
     * layout, once while there is no seek bar or the layout is empty, then sets visibility for the
     * current direction. In vertical mode without a usable max, the map is stored, the cached one
     * restored, and the bar shown after two seconds if a max has appeared.
     */
    private void setupPageScrollView(View parentpageScrollSeekbarView) {
        Log.i("setPageScroll", "setPageScroll" + parentpageScrollSeekbarView);

        if (pageSeekBar == null || pageScrollSeekBarLayout.getChildCount() == 0) {
            pageScrollLayout = ((LinearLayout) parentpageScrollSeekbarView);
            if (pageScrollLayout.getChildCount() >= 1) {
                pageScrollText = (TextView) pageScrollLayout.getChildAt(1);
                pageScrollText.setTextSize(8);
                if (currentChapter != null) {
                    if (verticalPageMap != null && toc != null && verticalPageMap.size() == toc.getSpines().size()) {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onWebPageScroll(0, currentChapter.getChapterName());
                            }
                        }, 500);

                    } else {
                        pageScrollText.setText(getString(R.string.loading));
                    }

                }
            }

            if (pageScrollLayout.getChildAt(0) instanceof AppCompatSeekBar) {
                AppCompatSeekBar childSeek = (AppCompatSeekBar) pageScrollLayout.getChildAt(0);
                if (childSeek != null) {
                    childSeek.setThumb(context.getResources().getDrawable(R.drawable.scrollbar_thumb));
                }
                if (pageScrollSeekBarLayout != null) {
                    pageScrollSeekBarLayout.removeAllViews();
                    pageScrollSeekBarLayout.addView(parentpageScrollSeekbarView);
                }
                pageScrollSeekBarLayout.setVisibility(View.GONE);
                pageSeekBar = childSeek;
                childSeek.setOnSeekBarChangeListener(this);
                // With a complete cached map the bar is set up now; otherwise a max of 0 keeps the
                // thumb at the start until measuring ends.
                if (pageScrollReady) {
                    updateScrollMode();
                } else {
                    pageSeekBar.setMax(0);
                }
                if (totalHeight != 0 && currentChapter != null) {
                    updateSeekPosition(currentChapter.getChapterName(), "");
                }
            }
        }
        if (direction.equals(Direction.VERTICAL)) {
            if (pageSeekBar != null && pageSeekBar.getMax() != 0 && pageSeekBar.getMax() != 0) {
                pageScrollSeekBarLayout.setVisibility(View.VISIBLE);
            } else {
                if (verticalPageMap != null) {

                    String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
                    String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
                    String fontkey = userId + "_" + isbn + "_" + "font_size";
                    String currentfontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", fontkey, "textSizeOne");
                    // The partial map is stored for the current font before restoreCachedPages
                    // reads the store back.
                    Utils.insertMapObjToSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize, verticalPageMap);

                }
                restoreCachedPages();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pageSeekBar != null && pageSeekBar.getMax() != 0 && pageSeekBar.getMax() != 0) {
                            pageScrollSeekBarLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, 2000);
            }

        } else if (direction.equals(Direction.HORIZONTAL)) {
            // the page scroll bar is hidden in horizontal mode
            pageScrollSeekBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the spine whose range contains the progress and scrolls there, keeping the rest as an
     * offset inside the spine. Example: range 1000–3000 and progress 1800 give offset 800. Bounds
     * are inclusive, so a shared boundary such as 1000 selects the earlier spine. A null range
     * stops the search before the slider is told.
     */
    private void scrollToSeekPosition(int progress) {
        seekBarOffset = 0;
        String baseUrl = null;
        Iterator<Map.Entry<String, PageOffsetInfo>> it = verticalPageMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, PageOffsetInfo> entry = it.next();
            PageOffsetInfo range = entry.getValue();
            if (range != null) {
                if (progress >= range.getStart() && progress <= range.getEnd()) {
                    baseUrl = entry.getKey();
                    seekBarOffset = progress - range.getStart();
                    anchorOnUpward = false;
                    scrollSource = "seekBarScroll";
                    scrollToChapter(baseUrl, null, seekBarOffset);
                    break;
                }
            } else {
                return;
            }
        }
        notifySeekBar(baseUrl);
    }

    /**
     * Finds a spine matching the given name, either fully or by its last path segment, ignoring
     * case, and records the full spine as currentChapterName. Example: spines ["OEBPS/ch1.xhtml"]
     * and input "CH1.xhtml" give index 0 and name "OEBPS/ch1.xhtml". With no match it returns 0
     * and keeps the input as the name.
     */
    private int findSpineIndex(String baseUrl) {
        currentChapterName = baseUrl;
        int spineIndex = 0;
        if (toc != null && toc.getSpines() != null) {
            if (toc.getSpines().size() > 0) {
                for (int i = 0; i < toc.getSpines().size(); i++) {
                    String spine = toc.getSpines().get(i);

                    if (spine.equalsIgnoreCase(baseUrl)
                            || spine.contains("/") && spine.substring(spine.lastIndexOf("/") + 1).equalsIgnoreCase(baseUrl)) {
                        currentChapterName = toc.getSpines().get(i);
                        spineIndex = i;
                        break;
                    }
                }
            }
        }
        return spineIndex;
    }

    /**
     * Looks up a spine's title in one source only: SDKManager's TOC list when it is non-empty,
     * else the TOC chapter list, else the TOC map. A later source is not consulted when an earlier
     * one exists but has no match. Returns "" when nothing matches.
     */
    private String getChapterTitle(String key) {
        String title = "";
        if (SDKManager.getInstance().getTocdata() != null && !SDKManager.getInstance().getTocdata().isEmpty()) {
            for (TableOfContentVO tocChap : SDKManager.getInstance().getTocdata()) {
                if (tocChap.getmBaseUrl().equalsIgnoreCase(key)) {
                    return tocChap.getTitle();
                }
            }
        } else {
            if (toc != null && toc.getChapterList() != null && toc.getChapterList().size() > 0) {
                for (TableOfContent.ChapterEntry chapterEntry : toc.getChapterList()) {
                    if (chapterEntry.getFileName().equalsIgnoreCase(key)) {
                        return chapterEntry.getTitle();
                    }
                }
            } else {
                if (SDKManager.getInstance().getMaptocdata() != null) {
                    if (SDKManager.getInstance().getMaptocdata().get(key) != null) {
                        return ((TableOfContentVO) SDKManager.getInstance().getMaptocdata().get(key)).getTitle();
                    }
                }
            }
        }

        return title;
    }

    /**
     * Turns a chapter title into a base URL by trying, in order, the TOC map, the base-URL map,
     * the chapter map, and finally the first TOC entry whose title contains the text. Returns ""
     * when none matches.
     */
    public String resolveBaseUrl(String title) {
        if (SDKManager.getInstance().getMaptocdata() != null && SDKManager.getInstance().getMaptocdata().size() > 0 && SDKManager.getInstance().getMaptocdata().get(title) != null) {
            return ((TableOfContentVO) SDKManager.getInstance().getMaptocdata().get(title)).getmBaseUrl();
        } else if (SDKManager.getInstance().getBaseUrlMap() != null && SDKManager.getInstance().getBaseUrlMap().size() > 0 && SDKManager.getInstance().getBaseUrlMap().get(title) != null) {
            return (String) SDKManager.getInstance().getBaseUrlMap().get(title);
        } else if (SDKManager.getInstance().getChapMap() != null && SDKManager.getInstance().getChapMap().size() > 0 && SDKManager.getInstance().getChapMap().get(title) != null) {
            return (String) SDKManager.getInstance().getChapMap().get(title);
        } else {
            if (SDKManager.getInstance().getTocdata() != null) {
                for (int i = 0; i < SDKManager.getInstance().getTocdata().size(); i++) {
                    if (SDKManager.getInstance().getTocdata().get(i).getTitle().contains(title)) {
                        return SDKManager.getInstance().getTocdata().get(i).getmBaseUrl();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Returns the file name of the TOC chapter whose title equals the given one, ignoring case;
     * titles that are empty after removing line breaks are skipped. Returns "" when none matches.
     */
    private String getFolioFromTitle(String title) {
        if (toc != null && toc.getChapterList() != null && toc.getChapterList().size() > 0) {
            for (TableOfContent.ChapterEntry chapterEntry : toc.getChapterList()) {
                if (chapterEntry.getTitle() != null && !chapterEntry.getTitle().replace("\n", "").isEmpty()) {
                    if (chapterEntry.getTitle().equalsIgnoreCase(title)) {
                        return chapterEntry.getFileName();
                    }
                }
            }
        }
        return "";
    }

    public void notifyFirstCfi(String cfi) {
        if (playerListener != null) {
            playerListener.getFirstCFIOnCurrentPage(cfi);
        }
    }

    /**
     * Called once the book has been loaded: it sets up the session, loads the TOC, starts building
     * chapter items, wires the pager callbacks, builds the adapter and moves to the last visited
     * chapter. Any exception is printed, and the steps after it are skipped.
     */
    @Override
    public void openBook() {
        try {
            // The spinner shown by bindViews is hidden as soon as the book is ready.
            progressBar.setVisibility(View.GONE);
            book = new BookVO();
            toc = new TableOfContent();
            pageRangeGroups = new ArrayList<>();
            book = AppSession.getSession().getBook();
            AppSession.getSession().setScreenWidth(getResources().getDisplayMetrics().widthPixels);
            AppSession.getSession().setScreenHeight(getResources().getDisplayMetrics().heightPixels);
            AppSession.getSession().setOrientation(Utils.getDeviceOrientation(getActivity()));
            AppSession.getSession().setOpenDateTime(Utils.getDateTime());
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            TocLoader.getInstance().setScreenHeight(height);
            TocLoader.getInstance().setScreenWidth(width);
            TocLoader.getInstance().setBookType(book.getBookType().toString());
            // The loader is given the book's own type first; the book is then marked as EPUB.
            book.setBookType(BOOK_TYPE.EPUB);
            toc = TocLoader.getInstance().loadToc(book, context);

            indexSpines();

            SharedPreferences appPrefs = context.getSharedPreferences("EpubPlayer", Context.MODE_PRIVATE);
            // The base URL for this book's files, stored under "<bookID>baseUrl", is restored
            // before the pages are built, since the adapter takes it.
            if (appPrefs.contains(book.getBookID() + "baseUrl")) {
                String baseUrl = appPrefs.getString(book.getBookID() + "baseUrl", "");
                SDKManager.getInstance().setBaseUrlReflowableEpub(baseUrl);
            }

            // Cached offsets are restored before chapter items exist, so restoreCachedPages may
            // only raise pendingScrollJump.
            restoreCachedPages();
            SDKManager.getInstance().setReflowableTOC(toc);
            // Chapter items are built in the background, so the pager callbacks check the list's
            // size before use.
            new ChapterLoadTask().execute();

            pager.setDirection(direction);

            pager.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                }
            });

            pager.setOnPageChangeListener(new ReflowablePlayerViewpager.PageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Keeps the current chapter in step while the pager moves, and stops playback
                    // on that page. When moving backward (the stored index is past the new
                    // position) the page scrolls to its last position so it shows its end.
                    // Position 0 calls onPageSelected(0) directly, so the first spine also gets
                    // the selection work.
                    if (chapterItems != null && chapterItems.size() > 0 && chapterItems.size() > position) {
                        currentChapter = chapterItems.get(position);
                        AppSession.getSession().setCurrentChapter(currentChapter);
                        AppSession.getSession().setCurrentPage(currentChapter);
                        Log.e("Reflow page no :", position + "");

                        ReflowableFragment currentFragment = ((ReflowableFragment) pagerAdapter.getItem(position));
                        if (currentFragment != null) {
                            currentFragment.stopPlayback();
                            if (currentChapterIndex > position) {
                                currentFragment.scrollToLastPosition();
                            }
                        }
                        currentChapterIndex = position;

                        if (position == 0) {
                            onPageSelected(0);
                        }
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    if (chapterItems != null && chapterItems.size() > position) {
                        currentChapter = chapterItems.get(position);
                    }

                    if (pendingScrollJump) {
                        onWebPageScroll(0, currentChapter.getChapterName());
                        pendingScrollJump = false;
                    }

                    currentPosition = position;

                    if (currentChapter != null) {
                        // A position past the previous index means the reader moved forward.
                        if (currentChapterIndex < position) {
                            updateSeekPosition(currentChapter.getChapterName(), "move_downword");
                        } else {
                            updateSeekPosition(currentChapter.getChapterName(), "move_upward");
                        }
                    }

                    AppSession.getSession().setCurrentChapter(currentChapter);
                    AppSession.getSession().setCurrentPage(currentChapter);

                    currentChapterIndex = position;


                    if (playerListener != null) {
                        if (AppSession.getSession().getChapterItems() != null && AppSession.getSession().getChapterItems().size() > position) {
                            SDKManager.getInstance().setCurrentPageVO((ChapterItem) AppSession.getSession().getChapterItems().get(position));
                        }
                        IPage[] pages = new IPage[]{
                                AppSession.getSession().getCurrentPage()};

                        playerListener.onPageChanged(position, pages);
                        playerListener.isReflowPrintIconEnable(pages);
                        ReflowableFragment currentFragment = ((ReflowableFragment) pagerAdapter.getItem((pager.getCurrentItem())));
                        if (currentFragment != null) {
                            currentFragment.requestVisibleCfis(false);
                            currentFragment.refreshPageState(currentFragment.getEngine());
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            SharedPreferences appPrefsBaseUrl = context.getSharedPreferences("EpubPlayer", Context.MODE_PRIVATE);
            if (appPrefsBaseUrl.contains(book.getBookID() + "baseUrl")) {
                String baseUrl = appPrefsBaseUrl.getString(book.getBookID() + "baseUrl", "");
                SDKManager.getInstance().setBaseUrlReflowableEpub(baseUrl);
            }


            pagerAdapter = new ReflowPagerAdapter(getFragmentManager(), toc.getSpines(), SDKManager.getInstance().getBaseUrlReflowableEpub(), book.getBookID(), this);
            pager.setAdapter(pagerAdapter);

            String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
            String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
            String lastPageKey = userId + "_" + isbn + "_" + "last_page_reflowable";
            String lastVisitedPageValue = "";
            if (getContext() != null) {
                lastVisitedPageValue = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", lastPageKey, "");
            }


            FetchBookLastVisitedFolioResponce lastVisitedData = GlobalDataManager.getInstance().getLastVisitedPageVO();
            // The server's last visited chapter wins when its fetch succeeded and its ID is not
            // negative; otherwise the local JSON written by saveLastVisited is used. Example: a
            // stored {"chapter_id":"3",…} restores chapter 3.
            if (lastVisitedData != null && lastVisitedData.getmChapterid() >= 0 && SDKManager.getInstance().isBookLastVisitedSuccess()) {
                currentChapterIndex = lastVisitedData.getmChapterid();
            } else if (!lastVisitedPageValue.isEmpty()) {
                JSONObject object = new JSONObject(lastVisitedPageValue);
                currentChapterIndex = Integer.parseInt(object.getString("chapter_id"));
            }

            // During a search started before the orientation flag was set, the pager opens at the
            // first spine instead of the last visited one.
            if (GlobalDataManager.getInstance().isElasticSearchActive() && GlobalDataManager.getInstance().isStartOrientation()) {
                final int finalCurrentChapterIndex = currentChapterIndex;
                pager.post(() -> pager.setCurrentItem(finalCurrentChapterIndex));
            } else {
                if (GlobalDataManager.getInstance().isElasticSearchActive()) {
                    pager.setCurrentItem(0);
                } else {
                    final int finalCurrentChapterIndex = currentChapterIndex;
                    pager.post(() -> pager.setCurrentItem(finalCurrentChapterIndex));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the page scroll bar only in vertical mode. With a complete map for the current mode,
     * the total becomes the end of the last spine; in vertical mode the seek bar max and position
     * are updated too.
     */
    private void updateSeekBarVisibility() {
        if (direction.equals(Direction.VERTICAL)) {
            pageScrollSeekBarLayout.setVisibility(View.VISIBLE);
            if (verticalPageMap != null) {
                if (toc != null) {
                    if (verticalPageMap.size() == toc.getSpines().size()) {
                        totalHeight = verticalPageMap.get(toc.getSpines().get(toc.getSpines().size() - 1)).getEnd();
                        if (pageSeekBar != null) {
                            pageSeekBar.setMax((int) totalHeight);
                        }
                    }
                }
            }
            if (currentChapter != null) {
                updateSeekPosition(currentChapter.getChapterName(), "");
            }
        } else {
            pageScrollSeekBarLayout.setVisibility(View.GONE);
            if (horizontalPageMap != null) {
                if (toc != null) {
                    if (horizontalPageMap.size() == toc.getSpines().size()) {
                        totalHeight = horizontalPageMap.get(toc.getSpines().get(toc.getSpines().size() - 1)).getEnd();
                    }
                }
            }
        }
    }

    public void setLoading(boolean loading) {
        loadingFlag = loading;
    }

    @Override
    public void onChapterChanged(String shortTitle, String location) {

    }

    /**
     * True when the URL, with its "file:/" prefix removed, names an existing file whose name is a
     * key in the manifest ID map; only such files are decrypted by the interceptors.
     */
    private boolean isManifestFile(String filename) {
        filename = filename.replace("file:/", "");
        File file = new File(filename);

        boolean isFileExist = file.exists();

        if (isFileExist && SDKManager.getInstance().getManifestIDsMap() != null && SDKManager.getInstance().getManifestIDsMap().size() > 0 && SDKManager.getInstance().getManifestIDsMap().get(file.getName()) != null)
            return true;
        return false;
    }

    public static void setConfigFlag(boolean configFlag) {
        ReflowableReaderFragment.configFlag = configFlag;
    }

    /**
     * Fills the two lookup maps on a background thread: spine → name before ".xhtml", and back.
     * Example: "OEBPS/ch1.xhtml" maps to "OEBPS/ch1" and the reverse.
     */
    private void indexSpines() {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (toc != null && toc.getSpines().size() > 0) {
                    for (String baseUrl : toc.getSpines()) {
                        if (!baseUrl.isEmpty() && baseUrl.split(".xhtml").length > 0) {
                            SDKManager.getInstance().getChapMap().put(baseUrl, baseUrl.split(".xhtml")[0]);
                            SDKManager.getInstance().getBaseUrlMap().put(baseUrl.split(".xhtml")[0], baseUrl);
                        }
                    }
                }
            }
        });

    }

    /**
     * Builds one ChapterItem and one single-spine PageRange per spine, in spine order, plus the
     * spine → title map. The constructor runs on the calling thread, so the lists exist before
     * doInBackground fills them. Titles come from the TOC, or else from the spine name without
     * ".xhtml".
     */
    private class ChapterLoadTask extends AsyncTask<Void, Void, Void> {


        public ChapterLoadTask() {
            chapterItems = new ArrayList<>();
            pageRanges = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                pageViewer = new PageViewer(getActivity());
                spineList = new ArrayList<>();
                spineTitleMap = new LinkedHashMap<>();
                pageViewer.init(book);
                for (int i = 0; i < toc.getSpines().size(); i++) {
                    ChapterItem chapterItem = new ChapterItem();
                    chapterItem.setChapterID(i);
                    if (!getChapterTitle(toc.getSpines().get(i)).isEmpty()) {
                        chapterItem.setChaptertittle(getChapterTitle(toc.getSpines().get(i)));
                    } else {
                        chapterItem.setChaptertittle(getBaseUrlForChapter(toc.getSpines().get(i)));
                    }
                    chapterItem.setPageID(i);
                    chapterItem.setFolioID(i + "");
                    chapterItem.setChapterName(toc.getSpines().get(i));
                    chapterItem.setOpenTimeStamp(Utils.getDateTime());
                    // Bookmarks are read per spine, with the spine index as the page ID.
                    chapterItem.setBookmarks(DatabaseManager.getInstance(getActivity()).getBookMarkOnPage(AppSession.getSession().getUser().getUserID(), i + "", AppSession.getSession().getBook().getBookID()));
                    chapterItems.add(chapterItem);
                    spineList.add(toc.getSpines().get(i));
                    PageRange pageRange2 = new PageRange();
                    pageRange2.setStartPage(i);
                    pageRange2.setEndPage(i);
                    pageRanges.add(pageRange2);

                    // The title map falls back to the spine name without ".xhtml", as chosen for
                    // the chapter item above.
                    spineTitleMap.put(toc.getSpines().get(i), chapterItem.getChaptertittle());

                }
                PageRange[] pages = new PageRange[pageRanges.size()];
                pages = pageRanges.toArray(pages);
                pageRangeGroups.add(pages);
                AppSession.getSession().setChapterItems(chapterItems);
                AppSession.getSession().getBook().setPageViewerPageColl(pageRangeGroups);
                AppSession.getSession().setPageData("");
                // The current chapter comes from the pager's position at this moment.
                currentChapter = chapterItems.get(pager.getCurrentItem());
                AppSession.getSession().setCurrentChapter(currentChapter);
                AppSession.getSession().setCurrentPage(currentChapter);
                book.setAllPageColl(chapterItems);
                AppSession.getSession().setBook(book);
                ErrorLogger.getInstance().log("KitabooSDK", getResources().getString(R.string.openbook_msg_tag) + getResources().getString(R.string.epub_loaded_msg));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (playerListener != null) {
                playerListener.onBookLoaded(book);
            }
            startBookParse();

        }
    }

    /**
     * Starts measuring for the current font and direction. The stored map is loaded, measuring
     * state is reset, and when the stored map has one entry per spine it is applied through
     * updateScrollMode. Otherwise the map is cleared and every spine is handed to parseChapter,
     * whose results start the measuring chain.
     */
    private void startBookParse() {


        Log.i("callForBookParse", "callForBookParse called here ");

        Log.i("mToc.getSpines", "mToc.getSpines() " + toc.getSpines().size());
        String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
        String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
        String fontkey = userId + "_" + isbn + "_" + "font_size";
        String currentfontSize = "";
        if (getContext() != null) {
            currentfontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", fontkey, "textSizeOne");
        }

        LinkedHashMap<String, PageOffsetInfo> map = Utils.getMapObjFromSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize);

        // The reset comes after reading the store, so the stored map for this font is kept while
        // the old in-memory one is cleared.
        resetPageState();
        if (direction.equals(Direction.HORIZONTAL)) {
            horizontalPageMap = Utils.getMapObjFromSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize + horizontalSuffix);
            if (horizontalPageMap != null && horizontalPageMap.size() == toc.getSpines().size()) {
                updateScrollMode();
            } else {
                // cached heights are incomplete: measure every spine again
                if (horizontalPageMap.size() != toc.getSpines().size()) {
                    if (horizontalPageMap != null) {
                        horizontalPageMap.clear();
                    }
                    for (String spine : toc.getSpines()) {
                        parseChapter(spine);
                    }
                } else if (horizontalPageMap.size() < toc.getSpines().size()) {
                    if (horizontalPageMap != null) {
                        horizontalPageMap.clear();
                    }
                    for (String spine : toc.getSpines()) {
                        parseChapter(spine);
                    }
                } else {
                    if (horizontalPageMap != null) {
                        horizontalPageMap.clear();
                    }
                    for (String spine : toc.getSpines()) {
                        parseChapter(spine);
                    }
                }
            }
        } else {
            verticalPageMap = map;
            if (verticalPageMap != null && verticalPageMap.size() == toc.getSpines().size()) {
                updateScrollMode();
            } else {
                if (verticalPageMap.size() != toc.getSpines().size()) {
                    if (verticalPageMap != null) {
                        verticalPageMap.clear();
                    }
                    for (String spine : toc.getSpines()) {
                        parseChapter(spine);
                    }
                } else if (verticalPageMap.size() < toc.getSpines().size()) {
                    if (verticalPageMap != null) {
                        verticalPageMap.clear();
                    }
                    for (String spine : toc.getSpines()) {
                        parseChapter(spine);
                    }

                } else {
                    if (verticalPageMap != null) {
                        verticalPageMap.clear();
                    }
                    for (String spine : toc.getSpines()) {
                        parseChapter(spine);
                    }
                }
            }
        }

    }

    /**
     * Loads the stored map for the current direction and font. If it has an entry for the last
     * spine (spines are measured in order, so that entry marks completion), it is applied: through
     * updateSeekBarVisibility when a chapter is current, or by raising pendingScrollJump and
     * setting the total. Otherwise restoreScrollState resumes from what is stored.
     */
    private void restoreCachedPages() {
        if (direction.equals(Direction.VERTICAL)) {
            pageScrollReady = false;
            if (pageScrollSeekBarLayout != null) {
                pageScrollSeekBarLayout.setVisibility(View.GONE);
            }
            String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
            String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
            String fontkey = userId + "_" + isbn + "_" + "font_size";
            String currentfontSize = "";
            if (getContext() != null) {
                currentfontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", fontkey, "textSizeOne");
            }

            LinkedHashMap<String, PageOffsetInfo> map = null;
            if (book != null) {
                map = Utils.getMapObjFromSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize);
            }

            if (map != null && map.size() > 0) {
                if (toc != null) {

                    verticalPageMap = map;
                    PageOffsetInfo range = map.get(toc.getSpines().get(toc.getSpines().size() - 1));
                    if (range != null) {
                        pageScrollReady = true;
                        if (currentChapter != null) {
                            updateSeekBarVisibility();
                        } else {

                            pendingScrollJump = true;
                            totalHeight = range.getEnd();
                        }
                    } else {
                        restoreScrollState();
                    }
                } else {
                    restoreScrollState();
                }
            } else {
                restoreScrollState();
            }
        } else {

            pageScrollReady = false;
            if (pageScrollSeekBarLayout != null) {
                pageScrollSeekBarLayout.setVisibility(View.GONE);
            }
            String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
            String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
            String fontkey = userId + "_" + isbn + "_" + "font_size";
            String currentfontSize = "";
            if (getContext() != null) {
                currentfontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", fontkey, "textSizeOne");
            }

            LinkedHashMap<String, PageOffsetInfo> map = null;
            map = Utils.getMapObjFromSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize + horizontalSuffix);

            if (map != null && map.size() > 0) {
                if (toc != null) {

                    horizontalPageMap = map;
                    PageOffsetInfo range = horizontalPageMap.get(toc.getSpines().get(toc.getSpines().size() - 1));
                    if (range != null) {
                        pageScrollReady = true;
                        if (currentChapter != null) {
                            updateSeekBarVisibility();
                        } else {
                            pendingScrollJump = true;
                            totalHeight = range.getEnd();
                        }
                    } else {
                        restoreScrollState();
                    }
                } else {
                    restoreScrollState();
                }
            } else {
                restoreScrollState();
            }
        }
    }

    /**
     * Resumes a partial measurement: the stored entries are adopted and, with the page-scroll
     * feature on, spineIndex jumps to their count so measuring continues after them, with the
     * total reset to 0. Example: 4 of 10 spines stored gives spineIndex 4. The vertical branch
     * shows the bar layout and the horizontal branch hides it.
     */
    private void restoreScrollState() {
        if (!horizontal) {
            String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
            String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
            String fontkey = userId + "_" + isbn + "_" + "font_size";
            String currentfontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", fontkey, "textSizeOne");

            LinkedHashMap<String, PageOffsetInfo> map = Utils.getMapObjFromSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize);
            if (map != null && map.size() > 0) {
                if (toc != null) {
                    verticalPageMap = map;
                }
            }
            pageScrollReady = false;
            if (pageScrollSeekBarLayout != null) {
                pageScrollSeekBarLayout.setVisibility(View.VISIBLE);
            }
            if (SDKManager.getInstance().isPageScrollFeatureOn()) {
                if (verticalPageMap != null) {
                    if (spineIndex < verticalPageMap.size()) {
                        spineIndex = verticalPageMap.size();
                    }
                }

                totalHeight = 0;
            }
        } else {
            String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
            String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
            String fontkey = userId + "_" + isbn + "_" + "font_size";
            String currentfontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", fontkey, "textSizeOne");
            LinkedHashMap<String, PageOffsetInfo> map = Utils.getMapObjFromSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize + horizontalSuffix);
            if (map != null && map.size() > 0) {
                if (toc != null) {
                    horizontalPageMap = map;
                }
            }
            pageScrollReady = false;
            if (pageScrollSeekBarLayout != null) {
                pageScrollSeekBarLayout.setVisibility(View.GONE);
            }

            if (SDKManager.getInstance().isPageScrollFeatureOn()) {
                if (horizontalPageMap != null) {
                    if (spineIndex < horizontalPageMap.size()) {
                        spineIndex = horizontalPageMap.size();
                    }
                }

                totalHeight = 0;
            }
        }
    }

    /**
     * Clears all measuring state before a new run: vertical map, counters, totals, footer text,
     * seek-bar progress and the parsed-spine map. The text shows loading until new values arrive.
     */
    private void resetPageState() {
        if (verticalPageMap != null) {
            verticalPageMap.clear();
        }
        parsedWebviewLoaded = 0;
        spineIndex = 0;
        accumulatedHeight = 0;
        totalHeight = 0;
        totalPageCount = "";
        currentPageNo = "";

        if (pageScrollText != null) {
            pageScrollText.setTextSize(8);
            pageScrollText.setText(getString(R.string.loading));
        }

        if (pageDetailsText != null && SDKManager.getInstance().isVirtualPageCountEnable() && SDKManager.getInstance().isCLevelPageCountEnabled()) {
            if (!TextUtils.isEmpty(currentPageNo) && !TextUtils.isEmpty(totalPageCount)) {
                String text = getString(R.string.page) + "\t" + currentPageNo + "\t" + getString(R.string.page_of) + "\t" + totalPageCount;
                pageDetailsText.setText(text);
            }

        }
        pageSelectionReady = false;

        if (pageSeekBar != null) {
            pageSeekBar.setProgress(0);
        }
        if (SDKManager.getInstance().getParseWebview() != null) {
            SDKManager.getInstance().getParseWebview().clear();
        }
    }

    /**
     * Places the seek bar for the spine now shown. The value is picked in this order: start plus
     * seekBarOffset after a seek-bar jump; the start for a first spine shorter than
     * ReflowableFragment.pageScrollOffset; the end for a last spine shorter than it; the end when
     * moving upward with anchorOnUpward set; otherwise the start. Example: range 1000–3500 after a
     * seek to 1500 gives 1000 + 500. A value outside the range is ignored. The direction parameter
     * is a text tag, "move_upward" or "move_downword", and hides the Direction field of the same
     * name.
     */
    private void updateSeekPosition(String baseUrl, String direction) {
        if (SDKManager.getInstance().isPageScrollFeatureOn() && pageSeekBar != null && verticalPageMap != null && !baseUrl.isEmpty()) {
            PageOffsetInfo currentRange = verticalPageMap.get(baseUrl);
            if (currentRange == null) {
                return;
            }
            float pageHeight = currentRange.getEnd() - currentRange.getStart();
            float mainscrollValue;

            if (scrollSource.equalsIgnoreCase("seekBarScroll")) {
                mainscrollValue = seekBarOffset + currentRange.getStart();
            } else if (currentPosition == 0 && pageHeight < ReflowableFragment.pageScrollOffset) {
                mainscrollValue = currentRange.getStart();
            } else if (currentPosition == chapterItems.size() - 1 && pageHeight < ReflowableFragment.pageScrollOffset) {
                mainscrollValue = currentRange.getEnd();
            } else if (direction.equalsIgnoreCase("move_upward") && anchorOnUpward) {
                mainscrollValue = currentRange.getEnd();
            } else {
                mainscrollValue = currentRange.getStart();
            }

            if (currentRange.getStart() <= mainscrollValue && mainscrollValue <= currentRange.getEnd()) {
                pageSeekBar.setProgress((int) mainscrollValue);
                pageSeekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pageSeekBar instanceof PageScrollSeekbar) {
                            ((PageScrollSeekbar) pageSeekBar).updateThumb();
                        }

                    }
                });
            }
        }
    }

    /**
     * After a pause (50 ms horizontal, 1500 ms vertical) the viewport height of the given web view
     * is read. When the stored map for this mode is complete, the page's scroll width or height is
     * read as well, and the current page fragment refreshes its state.
     */
    protected void postScrollCheck(WebView view) {
        horizontal = !direction.equals(Direction.VERTICAL);

        int delay = horizontal ? 50 : 1500;
        String jsCall = horizontal
                ? "document.documentElement.scrollWidth"
                : "document.body.scrollHeight";

        view.postDelayed(() -> {
            if (view != null) {
                view.post(() -> view.evaluateJavascript("window.innerHeight", new InnerHeightCallback(this)));
                String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
                String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
                String fontkey = userId + "_" + isbn + "_" + "font_size";
                String currentfontSize = "";
                LinkedHashMap<String, PageOffsetInfo> map;
                if (getContext() != null) {
                    currentfontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", fontkey, "textSizeOne");
                }
                map = Utils.getMapObjFromSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize);
                if (horizontal) {
                    map = Utils.getMapObjFromSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize + horizontalSuffix);
                } else {
                    map = Utils.getMapObjFromSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize);
                }
                // The page size is read only once a complete stored map for this mode exists.
                if (map != null) {
                    if (toc != null) {
                        if (map.size() == toc.getSpines().size()) {
                            view.evaluateJavascript(jsCall, new PageHeightCallback(this, view));
                        }
                    }
                }
            }

            if (pagerAdapter != null && pager != null) {
                ReflowableFragment reflowPageFragment = (ReflowableFragment) pagerAdapter.getItem(pager.getCurrentItem());
                if (reflowPageFragment != null) {
                    reflowPageFragment.updateCurrentPageState();
                }
            }

        }, delay);


    }

    /**
     * Starts parsing one spine. With enough free memory a ParseWebviewTask runs at once. Otherwise
     * a daemon thread runs GC and sleeps 3 s until memory frees, then messages a handler bound to
     * the caller's thread, which starts the task there.
     */
    private void parseChapter(String spine) {
        if (getContext() != null) {
            try {
                Handler serialHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        parsingChapters = true;
                        AudioBookMarksAdapterBinding parseWebviewHolder = new AudioBookMarksAdapterBinding(dummyWebView, spine);
                        new ParseWebviewTask(getContext(), ReflowableReaderFragment.this, SDKManager.getInstance().getCurrentBookISBN()).execute(parseWebviewHolder);
                        super.handleMessage(msg);
                    }
                };

                // waits until enough memory is free before parsing
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (isLowMemory()) {
                            System.gc();
                            try {
                                Thread.sleep(3000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        serialHandler.sendEmptyMessage(100);
                    }
                });

                thread.setDaemon(true);
                if (!isLowMemory()) {
                    AudioBookMarksAdapterBinding parseWebviewHolder = new AudioBookMarksAdapterBinding(dummyWebView, spine);
                    Log.i("parseWebview", "parseWebview called here ");
                    new ParseWebviewTask(getContext(), this, SDKManager.getInstance().getCurrentBookISBN()).execute(parseWebviewHolder);
                } else {
                    thread.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns a chapter's base URL from the SDK map, or else the spine name before ".xhtml" when
     * the key equals a spine. Example: "ch2.xhtml" gives "ch2". Returns "" otherwise.
     */
    private String getBaseUrlForChapter(String key) {
        if (SDKManager.getInstance().getBaseUrlChapter() != null && SDKManager.getInstance().getBaseUrlChapter().get(key) != null) {
            return (String) SDKManager.getInstance().getBaseUrlChapter().get(key);
        } else if (toc != null && toc.getSpines() != null) {
            if (toc.getSpines().size() > 0) {
                for (int i = 0; i < toc.getSpines().size(); i++) {
                    if (toc.getSpines().get(i).equalsIgnoreCase(toc.getSpines().get(i))
                            && toc.getSpines().get(i).equalsIgnoreCase(key)
                            && toc.getSpines().get(i).contains(".xhtml")
                            && toc.getSpines().get(i).split(".xhtml").length > 0) {
                        return toc.getSpines().get(i).split(".xhtml")[0];
                    }
                }
            }
        }

        return "";
    }

    /**
     * Builds a fresh cumulative map from SDKManager's per-spine sizes (scroll widths in horizontal
     * mode, heights in vertical mode) in spine order. Example: widths 3000 and 1500 give 0–3000
     * and 3000–4500. Once every spine is in, the passed map is cleared and the new one returned;
     * without spines the result is null.
     */
    private synchronized LinkedHashMap<String, PageOffsetInfo> buildPageMapWithUpdatedPageHeightHor(LinkedHashMap<String, PageOffsetInfo> pageMap) {
        if (toc != null && toc.getSpines() != null && toc.getSpines().size() > 0) {
            horizontal = !direction.equals(Direction.VERTICAL);
            LinkedHashMap<String, PageOffsetInfo> updatedMap = new LinkedHashMap<>();
            float accumulatedHeight = 0;
            for (String spine : toc.getSpines()) {
                PageOffsetInfo pageEventListener = new PageOffsetInfo();
                pageEventListener.setStart(accumulatedHeight);
                float pageHeight;
                if (horizontal) {
                    pageHeight = (Float) SDKManager.getInstance().getUpdatedPageHeightHoriZontal().get(spine);
                } else {
                    pageHeight = (Float) SDKManager.getInstance().getUpdatedPageHeightVert().get(spine);
                }
                accumulatedHeight += pageHeight;
                pageEventListener.setEnd(accumulatedHeight);
                updatedMap.put(spine, pageEventListener);
                if (updatedMap.size() == toc.getSpines().size()) {
                    if (pageMap != null) {
                        pageMap.clear();
                    }
                    return updatedMap;
                }
            }
        }
        return null;
    }

    /**
     * Writes the footer page text. In vertical mode the book total is round(content / viewport
     * height), and the current page is the spine's start in whole viewports plus the chapter page.
     * Example: 20000 and 800 give 25 pages, and a start of 4000 with chapter page 2 gives 7. When
     * the chapter page is not known yet it tries once more after 2 s.
     */
    private void updatePageCount(float contentHeight) {
        horizontal = !direction.equals(Direction.VERTICAL);
        if (!isHorizontalPaging && contentHeight > 0 && SDKManager.getInstance().getInnerheight() > 0) {
            int innerHeight = SDKManager.getInstance().getInnerheight();
            bTotalPages = String.valueOf(Math.round(contentHeight / innerHeight));
            if (SDKManager.getInstance().getCurrentChapterPageNo() != 0 && currentChapter != null && verticalPageMap != null && verticalPageMap.get(currentChapter.getChapterName()) != null) {

                // The cast applies to the start before the division, so this is whole-number
                // division.
                int startRange = (int) verticalPageMap.get(currentChapter.getChapterName()).getStart() / innerHeight;

                int bCurrentPageNumber = startRange + SDKManager.getInstance().getCurrentChapterPageNo();
                bCurrentPage = String.valueOf((bCurrentPageNumber == 0) ? 1 : bCurrentPageNumber);
                String textDetails = "";
                if (SDKManager.getInstance().isCLevelPageCountEnabled()) {
                    textDetails += getString(R.string.page) + "\t" + SDKManager.getInstance().getCurrentChapterPageNo() + "\t" + getString(R.string.page_of) + "\t" + SDKManager.getInstance().getCurrentChapterTotalPages();
                }
                if (SDKManager.getInstance().isBLevelPageCountEnable()) {
                    textDetails += "  |  " + bCurrentPage + " / " + bTotalPages;
                }

                // The cover chapter shows no page text.
                if (currentChapter.getChaptertittle().equalsIgnoreCase("cover")) {
                    textDetails = "";
                }

                if (SDKManager.getInstance().isVirtualPageCountEnable()) {
                    pageDetailsText.setText(textDetails);
                }
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (SDKManager.getInstance().getCurrentChapterPageNo() != 0 && currentChapter != null && verticalPageMap != null && verticalPageMap.get(currentChapter.getChapterName()) != null) {
                            if (innerHeight > 0) {
                                int startRange = (int) verticalPageMap.get(currentChapter.getChapterName()).getStart() / innerHeight + SDKManager.getInstance().getCurrentChapterPageNo();
                                bCurrentPage = String.valueOf(startRange);
                                String textDetails = "";
                                if (SDKManager.getInstance().isCLevelPageCountEnabled()) {
                                    textDetails += getString(R.string.page) + "\t" + SDKManager.getInstance().getCurrentChapterPageNo() + "\t" + getString(R.string.page_of) + "\t" + SDKManager.getInstance().getCurrentChapterTotalPages();
                                }
                                if (SDKManager.getInstance().isBLevelPageCountEnable()) {
                                    textDetails += "  |  " + bCurrentPage + " / " + bTotalPages;
                                }

                                if (currentChapter.getChaptertittle().equalsIgnoreCase("cover")) {
                                    textDetails = "";
                                }

                                if (SDKManager.getInstance().isVirtualPageCountEnable()) {
                                    pageDetailsText.setText(textDetails);
                                }
                            }
                        }
                    }
                }, 2000);


            }
        } else if (currentChapter != null && horizontal) {
            if (currentPageNo.isEmpty()) {
                currentPageNo = "0";
            }

            if (totalPageCount.isEmpty()) {
                totalPageCount = "0";
            }
            String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
            String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
            String fontkey = userId + "_" + isbn + "_" + "font_size";
            String currentfontSize = "";
            LinkedHashMap<String, PageOffsetInfo> map;
            if (getContext() != null) {
                currentfontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", fontkey, "textSizeOne");
            }
            map = Utils.getMapObjFromSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize + horizontalSuffix);

            // landscape tablets show two pages side by side
            if (!portrait && !isMobile && innerWidth != halvedInnerWidth) {
                // Halving happens once per width: after 1200 becomes 600, halvedInnerWidth is 600,
                // so a later call sees them equal and skips.
                innerWidth = innerWidth / 2;
                halvedInnerWidth = innerWidth;
            }

            // Page "0" means the chapter position is not known; the chapter width is fetched and
            // PageCountTask works out the numbers.
            if (currentPageNo.equalsIgnoreCase("0")) {
                if (dummyWebView == null) {
                    return;
                }
                dummyWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dummyWebView == null) {
                            return;
                        }
                        dummyWebView.evaluateJavascript("document.documentElement.scrollWidth", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String pageHeight) {
                                if (pageHeight != null && !pageHeight.isEmpty() && !pageHeight.equalsIgnoreCase("null")) {
                                    widthString = pageHeight;
                                }

                            }
                        });
                    }
                });

                new Handler(Looper.getMainLooper()).post(new PageCountTask(this, map));
            } else {

                if (innerWidth == 0) {
                    if (dummyWebView == null) {
                        return;
                    }
                    dummyWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dummyWebView == null) {
                                return;
                            }
                            dummyWebView.evaluateJavascript("window.innerWidth", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String pageHeight) {
                                    if (pageHeight != null && !pageHeight.isEmpty() && !pageHeight.equalsIgnoreCase("null")) {
                                        innerWidth = (int) Float.parseFloat(pageHeight);
                                        if (!portrait && !isMobile) {
                                            innerWidth = innerWidth / 2;
                                            halvedInnerWidth = innerWidth;
                                        }

                                    }

                                }
                            });
                        }
                    });

                }

                float totalPages = 0;
                if (map != null && toc != null && toc.getSpines() != null) {
                    if (map.get(toc.getSpines().get(toc.getSpines().size() - 1)) != null) {
                        totalPages = map.get(toc.getSpines().get(toc.getSpines().size() - 1)).getEnd() / innerWidth;
                    }
                }
                int totalPagePerChapter = (int) (totalPages);

                float chapterPageCount = 0;
                if (map != null && currentChapter != null) {
                    if (currentChapter.getChapterName() != null && map.get(currentChapter.getChapterName()) != null) {
                        chapterPageCount = map.get(currentChapter.getChapterName()).getStart() / innerWidth;
                    }
                }
                int startRange = (int) chapterPageCount;
                int bCurrentPageNumber = startRange + Integer.parseInt(currentPageNo);
                if (totalPageCount.equalsIgnoreCase("0")) {
                    // The chapter total comes from the last fetched scroll width; for example 5000
                    // / 1000 gives 5 pages.
                    float value = Float.parseFloat(widthString) / innerWidth;
                    totalPageCount = "" + (Math.round(value));
                }

                if (!TextUtils.isEmpty(currentPageNo)) {
                    // The chapter page is capped at the chapter total, and the book page at the
                    // book total.
                    if (Float.parseFloat(currentPageNo) > Float.parseFloat(totalPageCount)) {
                        currentPageNo = totalPageCount;
                    }
                    if (bCurrentPageNumber > totalPagePerChapter) {
                        bCurrentPageNumber = totalPagePerChapter;
                    }

                    int currentPage = Integer.parseInt(currentPageNo) + 1;
                    int currentPage2 = bCurrentPageNumber + 1;

                    String textDetails = "";
                    // Phones and portrait screens show one page; otherwise the spread is shown as
                    // "n,n+1" and "n-n+1".
                    if (isMobile || portrait) {
                        if (SDKManager.getInstance().isCLevelPageCountEnabled()) {
                            textDetails += getString(R.string.page) + "\t" + currentPageNo + "\t" + getString(R.string.page_of) + "\t" + totalPageCount;
                        }
                        if (SDKManager.getInstance().isBLevelPageCountEnable()) {
                            textDetails += "  |  " + bCurrentPageNumber + "/" + totalPagePerChapter;
                        }

                        Log.e("TAG", "Log_3");
                    } else {
                        if (SDKManager.getInstance().isCLevelPageCountEnabled()) {
                            textDetails += getString(R.string.page) + "\t" + currentPageNo + "," + currentPage + "\t" + getString(R.string.page_of) + "\t" + totalPageCount;
                        }
                        if (SDKManager.getInstance().isBLevelPageCountEnable()) {
                            textDetails += "  |  " + bCurrentPageNumber + "-" + currentPage2 + "" + " / " + totalPagePerChapter;
                        }
                        Log.e("TAG", "Log_4");

                    }

                    if (currentChapter.getChaptertittle().equalsIgnoreCase("cover")) {
                        textDetails = "";
                    }
                    if (SDKManager.getInstance().isVirtualPageCountEnable())
                        pageDetailsText.setText(textDetails);
                }

            }
        }
    }

    /**
     * Debounces scroll checks: each call cancels the pending one and schedules postScrollCheck 100
     * ms later, so only the last call in a burst runs. Example: three calls 30 ms apart give one
     * check 100 ms after the last.
     */
    protected void scheduleScrollCheck(WebView view) {
        if (delayedAction != null) {
            delayedAction.cancel();
        }
        delayedAction = new DelayedAction(() -> {
            postScrollCheck(view);
        }, 100);
    }

    /**
     * Moves to the next spine to measure, which is the current map size. If that spine is parsed,
     * its HTML goes into the hidden view. If not yet parsed, the index is set back by one and the
     * step is retried after 3 s. When no spine is left, the map is stored for this direction and
     * font and the seek bar is set up.
     */
    private void parseNextSpine(float pageHeight, final TableOfContent mToc) {
        if (verticalPageMap != null && verticalPageMap.size() > 0) {
            // Index size - 1 + 1 equals the map size: with 3 spines measured, spine 3 comes next.
            int serialSpineCount = verticalPageMap.size() - 1;
            spineIndex = serialSpineCount + 1;
        } else {
            spineIndex++;
        }

        if (spineIndex >= 0 && spineIndex < mToc.getSpines().size() && SDKManager.getInstance().getParseWebview() != null && SDKManager.getInstance().getParseWebview().size() > 0 && SDKManager.getInstance().getParseWebview().get(mToc.getSpines().get(spineIndex)) != null) {
            Log.i("serialSpineCount++", "serialSpineCount" + spineIndex);

            try {
                if (dummyWebView != null) {
                    dummyWebView.post(new Runnable() {
                        @Override
                        public void run() {

                            dummyWebView.clearCache(true);
                            dummyWebView.setTag(mToc.getSpines().get(spineIndex));
                            if (!SDKManager.getInstance().getParseWebview().isEmpty() && SDKManager.getInstance().getParseWebview().get(mToc.getSpines().get(spineIndex)) != null && ((AudioBookMarksAdapterBinding) SDKManager.getInstance().getParseWebview().get(mToc.getSpines().get(spineIndex))).getHtml() != null) {
                                String html1 = ((AudioBookMarksAdapterBinding) SDKManager.getInstance().getParseWebview().get(mToc.getSpines().get(spineIndex))).getHtml();
                                if (html1 != null && html1.contains("BASE_PATH")) {
                                    dummyWebView.loadDataWithBaseURL("file://" + html1.split("BASE_PATH")[1], html1.split("BASE_PATH")[0], "text/html", "UTF-8", null);
                                }
                            }
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (spineIndex >= 0 && spineIndex < mToc.getSpines().size() && SDKManager.getInstance().getParseWebview() != null && SDKManager.getInstance().getParseWebview().size() > 0 && SDKManager.getInstance().getParseWebview().get(mToc.getSpines().get(spineIndex)) == null) {
            // the next spine is not parsed yet: retry later
            if (verticalPageMap == null) {

                String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
                String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
                String fontkey = userId + "_" + isbn + "_" + "font_size";
                String currentfontSize = "";
                if (getContext() != null) {
                    currentfontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", fontkey, "textSizeOne");
                }
                verticalPageMap = Utils.getMapObjFromSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize);
                // The retry increments again, landing back on the same spine.
                spineIndex = verticalPageMap.size() - 1;
            } else if (verticalPageMap != null) {
                spineIndex = verticalPageMap.size() - 1;
            }
            Log.i("serialSpineCount", "serialSpineCount" + spineIndex);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    parseNextSpine(0, mToc);
                }
            }, 3000);
        } else {
            if (pageSeekBar != null) {
                if (!direction.equals(Direction.HORIZONTAL)) {
                    String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
                    String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
                    String fontkey = userId + "_" + isbn + "_" + "font_size";
                    String currentfontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", fontkey, "textSizeOne");

                    Utils.insertMapObjToSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize, verticalPageMap);
                } else if (direction.equals(Direction.HORIZONTAL)) {
                    String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
                    String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
                    String fontkey = userId + "_" + isbn + "_" + "font_size";
                    String currentfontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", fontkey, "textSizeOne");
                    Utils.insertMapObjToSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize + horizontalSuffix, horizontalPageMap);
                }
                updateScrollMode();
            } else {
                if (direction.equals(Direction.HORIZONTAL)) {
                    String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
                    String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
                    String fontkey = userId + "_" + isbn + "_" + "font_size";
                    String currentfontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", fontkey, "textSizeOne");
                    Utils.insertMapObjToSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize + horizontalSuffix, horizontalPageMap);
                    updateScrollMode();
                } else {
                    // Without a seek bar yet, the vertical map is marked ready and the slider view
                    // kept in SDKManager is set up.
                    pageScrollReady = true;
                    if (SDKManager.getInstance().getParentpageScrollSeekbarView() != null) {
                        setupPageScrollView(SDKManager.getInstance().getParentpageScrollSeekbarView());
                    }
                    if (pageSeekBar != null) {
                        pageSeekBar.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pageSeekBar != null) {

                                    if (!direction.equals(Direction.HORIZONTAL)) {
                                        String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
                                        String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
                                        String fontkey = userId + "_" + isbn + "_" + "font_size";
                                        String currentfontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", fontkey, "textSizeOne");

                                        Utils.insertMapObjToSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize, verticalPageMap);
                                    } else if (direction.equals(Direction.HORIZONTAL)) {
                                        String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
                                        String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
                                        String fontkey = userId + "_" + isbn + "_" + "font_size";
                                        String currentfontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", fontkey, "textSizeOne");
                                        Utils.insertMapObjToSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize + horizontalSuffix, horizontalPageMap);
                                    }
                                    updateScrollMode();
                                } else {
                                    if (direction.equals(Direction.HORIZONTAL)) {
                                        String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
                                        String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
                                        String fontkey = userId + "_" + isbn + "_" + "font_size";
                                        String currentfontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", fontkey, "textSizeOne");
                                        Utils.insertMapObjToSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize + horizontalSuffix, horizontalPageMap);
                                        updateScrollMode();
                                    }
                                }
                            }
                        });

                    } else {
                        if (!direction.equals(Direction.HORIZONTAL)) {
                            String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
                            String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
                            String fontkey = userId + "_" + isbn + "_" + "font_size";
                            String currentfontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", fontkey, "textSizeOne");
                            Utils.insertMapObjToSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize, verticalPageMap);
                        } else if (direction.equals(Direction.HORIZONTAL)) {
                            String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
                            String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
                            String fontkey = userId + "_" + isbn + "_" + "font_size";
                            String currentfontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", fontkey, "textSizeOne");
                            Utils.insertMapObjToSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize + horizontalSuffix, horizontalPageMap);
                        }
                        updateScrollMode();
                    }
                }
            }
        }
    }

    /**
     * Takes the chapter page numbers for the shown page. A true flag means horizontal paging and
     * selects the horizontal map. In vertical mode the book page is round(spine start / viewport)
     * + pageNo, at least 1, capped at round(total / viewport). Example: start 4000, viewport 800
     * and page 2 give 7 of 25 for total 20000. The stored theme is reapplied at the end.
     */
    public void setPageInfo(int pageNo, int totalPageCount, IPage page, boolean flag) {
        String textDetails = "";
        SDKManager.getInstance().setCurrentBookPageNumber(pageNo);
        String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
        String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
        String fontkey = userId + "_" + isbn + "_" + "font_size";
        String currentfontSize = "";
        if (getContext() != null) {
            currentfontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", fontkey, "textSizeOne");
        }
        LinkedHashMap<String, PageOffsetInfo> map = Utils.getMapObjFromSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize + (flag ? horizontalSuffix : ""));
        if (map != null && toc != null) {
            if (map.size() == toc.getSpines().size()) {
                if (!flag) {

                    verticalPageMap = map;
                    String baseUrl = toc.getSpines().get(toc.getSpines().size() - 1);
                    totalHeight = verticalPageMap.get(baseUrl).getEnd();
                } else {
                    horizontalPageMap = map;
                }
            }
        }

        isHorizontalPaging = flag;

        if (!flag) {
            this.totalPageCount = Integer.toString(totalPageCount);
            this.currentPageNo = Integer.toString(pageNo);

            SDKManager.getInstance().setPageNoCurrentChapter(pageNo);
            SDKManager.getInstance().setTotalPagesCurrentChapter(totalPageCount);

            int innerHeight = SDKManager.getInstance().getInnerheight();
            if (page != null && verticalPageMap != null && verticalPageMap.get(page.getChapterName()) != null) {
                int startRange = Math.round((verticalPageMap.get(page.getChapterName()).getStart()) / innerHeight);
                startRange = startRange + Integer.parseInt(this.currentPageNo);
                startRange = (startRange == 0) ? 1 : startRange;

                int totalPages = Math.round(totalHeight / innerHeight);
                if (startRange > totalPages) {
                    startRange = totalPages;
                }
                bTotalPages = String.valueOf(totalPages);
                bCurrentPage = String.valueOf(startRange);
            }

            if (!page.getChaptertittle().equalsIgnoreCase("cover")) {
                // Until updateScrollMode has run, only the chapter-level text is shown.
                if (!pageSelectionReady) {
                    if (SDKManager.getInstance().isCLevelPageCountEnabled()) {
                        textDetails = getString(R.string.page) + "\t" + currentPageNo + "\t" + getString(R.string.page_of) + "\t" + this.totalPageCount;
                    }
                    Log.e("TAG", "Log_5");
                } else {
                    if (SDKManager.getInstance().isCLevelPageCountEnabled()) {
                        textDetails += getString(R.string.page) + "\t" + currentPageNo + "\t" + getString(R.string.page_of) + "\t" + this.totalPageCount;
                    }
                    if (SDKManager.getInstance().isBLevelPageCountEnable()) {
                        textDetails += "  |  " + bCurrentPage + " / " + bTotalPages;
                    }
                    Log.e("TAG", "Log_6");
                }
            }

            if (SDKManager.getInstance().isVirtualPageCountEnable()) {
                pageDetailsText.setText(textDetails);
            }
        }

        String userId1 = String.valueOf(KitabooSDKModel.getInstance().getUserID());
        String isbn1 = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
        String pagekey = userId1 + "_" + isbn1 + "_" + "day_night_mode";
        String currentMode = Utils.getSharedPreferenceStringValue(context, "setting_panel_pref", pagekey, "Day");
        applyTheme(currentMode);

    }

    /**
     * Writes the footer for horizontal paging from the chapter and elastic page numbers. Outside a
     * first page and in landscape, the spread is shown as "n,n+1", and the percentage is (pageNo +
     * 1) * 100 / total in whole numbers: page 4 of 20 gives 25%. Cover chapters show no text.
     */
    public void updatePageInfo(int pageNo, int totalPageCount, IPage page, boolean flag, boolean isfirstElement, boolean potrait, int elasticPageNumber, int elasticTotalPageCount, boolean isdontHideAnchor) {

        isHorizontalPaging = flag;
        portrait = potrait;
        String textDetails = "";
        int currentPage = pageNo + 1;
        int currentPage2 = elasticPageNumber + 1;
        if (!page.getChaptertittle().equalsIgnoreCase("cover")) {

            // When the anchor may be hidden, or on chapter page 0, only the chapter-level elastic
            // text is shown and no percentage is sent.
            if (isdontHideAnchor && pageNo != 0) {
                if (!isfirstElement && !potrait) {
                    if (SDKManager.getInstance().isCLevelPageCountEnabled()) {
                        textDetails += getString(R.string.page) + "\t" + elasticPageNumber + "," + currentPage2 + "\t" + getString(R.string.page_of) + "\t" + elasticTotalPageCount;
                    }

                    if (SDKManager.getInstance().isBLevelPageCountEnable()) {
                        textDetails += "  |  " + pageNo + "-" + currentPage + "" + " / " + totalPageCount;
                    }

                    if (playerListener != null) {
                        playerListener.onPageScrollPercentage(((currentPage * 100) / totalPageCount));
                    }
                    Log.e("TAG", "Log_8");
                } else {
                    if (SDKManager.getInstance().isCLevelPageCountEnabled()) {
                        textDetails += getString(R.string.page) + "\t" + elasticPageNumber + "\t" + getString(R.string.page_of) + "\t" + elasticTotalPageCount;
                    }

                    if (SDKManager.getInstance().isBLevelPageCountEnable()) {
                        textDetails += "  |  " + pageNo + " / " + totalPageCount;
                    }

                    if (playerListener != null) {
                        playerListener.onPageScrollPercentage((pageNo * 100) / totalPageCount);
                    }
                    Log.e("TAG", "Log_7");
                }
            } else if (SDKManager.getInstance().isCLevelPageCountEnabled()) {
                textDetails += getString(R.string.page) + "\t" + elasticPageNumber + "\t" + getString(R.string.page_of) + "\t" + elasticTotalPageCount;
            }

        }

        if (SDKManager.getInstance().isVirtualPageCountEnable()) {
            pageDetailsText.setText(textDetails);
        }

        String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
        String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
        String pagekey = userId + "_" + isbn + "_" + "day_night_mode";
        String currentMode = Utils.getSharedPreferenceStringValue(context, "setting_panel_pref", pagekey, "Day");
        applyTheme(currentMode);

    }

    /**
     * Shows the spine at the given offset. Another spine means a pager switch, creating the
     * adapter if none exists. The same spine means the seek bar is placed and the page fragment
     * scrolls to the offset, after which seekBarOffset returns to -1. An unknown URL resolves to
     * spine 0.
     */
    public void scrollToChapter(String baseUrl, String folioID, float offset) {

        int mCurrentChapterIndex = indexOfSpine(baseUrl);
        if (mCurrentChapterIndex != pager.getCurrentItem()) {
            pager.setDirection(direction);
            if (pagerAdapter == null) {
                pagerAdapter = new ReflowPagerAdapter(getFragmentManager(), toc.getSpines(), SDKManager.getInstance().getBaseUrlReflowableEpub(), book.getBookID(), this);
                pager.setAdapter(null);
                pager.setAdapter(pagerAdapter);

            }
            pager.setCurrentItem(mCurrentChapterIndex);
        } else {
            updateSeekPosition(baseUrl, "");
            final ReflowableFragment reflowPageFragment = (ReflowableFragment) pagerAdapter.getItem(pager.getCurrentItem());
            if (reflowPageFragment != null) {
                reflowPageFragment.scrollToPosition(offset, totalHeight);
                seekBarOffset = -1;
            }
        }
    }

    /**
     * Opens a chapter at a stored position (word range or anchor). For another chapter the adapter
     * is rebuilt, the page is given its spine, and the page range is applied four seconds later.
     * For the current chapter with a position, the TOC anchor is used; without a position the
     * chapter is reloaded.
     */
    public void jumpToPosition(String baseUrl, String position) {
        currentChapterName = baseUrl;
        progressBar.setVisibility(View.VISIBLE);
        pager.setVisibility(View.INVISIBLE);
        int mCurrentChapterIndex = findSpineIndex(baseUrl);
        // The position is also kept in the session so the page can read it while loading.
        if (!position.isEmpty()) {
            AppSession.getSession().setJumpPosition(position);
        }
        Log.e("TAG", "Called jumpindex: " + mCurrentChapterIndex + " &viewpager.getCurrentItem(): " + pager.getCurrentItem());
        if (mCurrentChapterIndex != pager.getCurrentItem()) {

            pager.setDirection(direction);
            pagerAdapter = new ReflowPagerAdapter(getFragmentManager(), toc.getSpines(), SDKManager.getInstance().getBaseUrlReflowableEpub(), book.getBookID(), this);
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(mCurrentChapterIndex);
            ReflowableFragment fragment = (ReflowableFragment) pagerAdapter.getItem(pager.getCurrentItem());
            if (fragment != null) {
                Log.e("TAG", "Called viewpager.getCurrentItem(): " + pager.getCurrentItem());
                if (!currentChapterName.isEmpty()) {
                    fragment.setSpineItem(currentChapterName);

                }
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (position != null && !position.isEmpty() && pagerAdapter != null && pager != null) {

                        ReflowableFragment fragment1 = (ReflowableFragment) pagerAdapter.getItem(pager.getCurrentItem());
                        if (fragment1 != null) {
                            fragment1.jumpToPageRange(position, "");
                        }
                    }
                }
            }, 4000);
        } else {
            if (!position.isEmpty()) {
                if (pagerAdapter != null && pager != null) {
                    ReflowableFragment fragment = (ReflowableFragment) pagerAdapter.getItem(pager.getCurrentItem());

                    if (fragment != null) {
                        fragment.jumpToTocAnchor(position, fragment.getEngine());
                    }
                }

            } else if (mCurrentChapterIndex == pager.getCurrentItem()) {
                pager.setDirection(direction);
                pagerAdapter = new ReflowPagerAdapter(getFragmentManager(), toc.getSpines(), SDKManager.getInstance().getBaseUrlReflowableEpub(), book.getBookID(), this);
                pager.setAdapter(pagerAdapter);
                pager.setCurrentItem(mCurrentChapterIndex);
                if (pagerAdapter != null && pager != null) {
                    ReflowableFragment fragment = (ReflowableFragment) pagerAdapter.getItem(pager.getCurrentItem());
                    if (!currentChapterName.isEmpty()) {
                        fragment.setSpineItem(currentChapterName);
                    }
                }
            }
        }

    }

    /**
     * Appends one measured size for spineIndex to the map for the current direction:
     * [accumulatedHeight, accumulatedHeight + height]. Example: 2400 then 1800 give 0–2400 and
     * 2400–4200. The map is stored after every spine, so a later run can resume, and the chain
     * then moves on through parseNextSpine.
     */
    public void calculateSize(float height, WebView webView) {
        Log.i("calculateSize", "calculateSize called");

        String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
        String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
        String fontkey = userId + "_" + isbn + "_" + "font_size";
        String currentfontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", fontkey, "textSizeOne");

        LinkedHashMap<String, PageOffsetInfo> map = null;
        LinkedHashMap<String, PageOffsetInfo> horizontalMap;
        if (direction.equals(Direction.HORIZONTAL)) {
            if (getContext() != null) {
                currentfontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", fontkey, "textSizeOne");
            }
            horizontalMap = Utils.getMapObjFromSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize + horizontalSuffix);
        } else if (getContext() != null) {
            map = Utils.getMapObjFromSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize);
            horizontalMap = null;
        } else {
            horizontalMap = null;
        }

        // When measuring is at the start and a stored vertical map exists, it is adopted and
        // spineIndex jumps past its entries.
        if (spineIndex == 0 && map != null && map.size() > 0) {
            if (verticalPageMap == null && !horizontal) {
                verticalPageMap = new LinkedHashMap<>();
                verticalPageMap = map;
                spineIndex = map.size();
            } else if (horizontalPageMap == null && horizontal) {
                horizontalPageMap = new LinkedHashMap<>();
                horizontalPageMap = horizontalMap;
                spineIndex = horizontalMap.size();
            }
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = getResources().getDisplayMetrics().density;

        if (!direction.equals(Direction.HORIZONTAL)) {
            if (verticalPageMap == null) {
                verticalPageMap = new LinkedHashMap<>();
                PageOffsetInfo pageEventListener = new PageOffsetInfo();
                pageEventListener.setStart(0);
                pageEventListener.setEnd(height);
                accumulatedHeight = height;
                if (spineIndex >= 0 && spineIndex < toc.getSpines().size()) {
                    verticalPageMap.put(toc.getSpines().get(spineIndex), pageEventListener);
                }
            } else {
                PageOffsetInfo pageEventListener = new PageOffsetInfo();
                pageEventListener.setStart(accumulatedHeight);
                pageEventListener.setEnd(accumulatedHeight + height);
                accumulatedHeight += height;
                if (spineIndex >= 0 && spineIndex < toc.getSpines().size()) {
                    verticalPageMap.put(toc.getSpines().get(spineIndex), pageEventListener);
                }
            }
            if (verticalPageMap != null) {
                Utils.insertMapObjToSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize, verticalPageMap);
            }
        } else {
            if (horizontalPageMap == null) {
                horizontalPageMap = new LinkedHashMap<>();
                PageOffsetInfo pageEventListener = new PageOffsetInfo();
                pageEventListener.setStart(0);
                pageEventListener.setEnd(height);
                accumulatedHeight = height;
                if (spineIndex >= 0 && spineIndex < toc.getSpines().size()) {
                    horizontalPageMap.put(toc.getSpines().get(spineIndex), pageEventListener);
                }
            } else {
                PageOffsetInfo pageEventListener = new PageOffsetInfo();
                pageEventListener.setStart(accumulatedHeight);
                pageEventListener.setEnd(accumulatedHeight + height);
                accumulatedHeight += height;
                if (spineIndex >= 0 && spineIndex < toc.getSpines().size()) {
                    horizontalPageMap.put(toc.getSpines().get(spineIndex), pageEventListener);
                }
            }
            if (horizontalPageMap != null) {
                if (direction.equals(Direction.HORIZONTAL)) {
                    Utils.insertMapObjToSP(getContext(), "fontPrefs", book.getBookID() + currentfontSize + horizontalSuffix, horizontalPageMap);
                }
            }
        }

        parseNextSpine(totalHeight, toc);
    }

    private void subscribeToEvents() {
        // Events are handled on the main thread, since most handlers touch views.
        disposables.add(rxBus.toObservable().observeOn(AndroidSchedulers.mainThread()).subscribeWith(createEventObserver()));
    }

    /**
     * Forwards each bus event to handleEvent. Per the RxJava contract, an error ends the stream
     * and no later events arrive.
     */
    public DisposableObserver<Object> createEventObserver() {
        return new DisposableObserver<Object>() {
            @Override
            public void onNext(Object event) {
                handleEvent(event);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }
        };
    }

    /**
     * Dispatches bus events by type. Most handlers act on the current page fragment and many then
     * repeat the change on every page the adapter holds. The index counter is shared by those
     * loops and starts at 0.
     */
    private void handleEvent(Object event) {
        int index = 0;
        String mode = "Day";
        if (event instanceof BookOpenRequest) {
            BookOpenRequest bookInfoEvent = (BookOpenRequest) event;
            if (bookInfoEvent.getBookInfo() != null) {
                loadBookInfo(bookInfoEvent.getBookInfo());
            }
        } else if (event instanceof ScrollModeEvent) {
            // Switching scroll mode stores the choice, toggles the page-scroll feature, rebuilds
            // the pages at the same chapter and re-measures after 3 s, since offsets differ
            // between modes.
            SDKManager.getInstance().setSetttingPanelClicked(true);
            String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
            String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
            String scrollKey = userId + "_" + isbn + "_" + "scroll_mode_H_V";
            if (((ScrollModeEvent) event).isVertical()) {
                if (SDKManager.getInstance().isPageScrollFeatureOn()) {
                    if (pageSeekBar != null && pageSeekBar.getMax() != 0) {
                        pageScrollSeekBarLayout.setVisibility(View.VISIBLE);
                    }
                }
                direction = Direction.VERTICAL;
                Utils.insertSharedPrefernceStringValues(context, "setting_panel_pref", scrollKey, "VERTICAL");
                SDKManager.getInstance().setReflowableEpubDirection("VERTICAL");
                SDKManager.getInstance().setPageScrollFeatureOn(true);
            } else {
                if (SDKManager.getInstance().isPageScrollFeatureOn()) {
                    pageScrollSeekBarLayout.setVisibility(View.GONE);
                }
                direction = Direction.HORIZONTAL;
                Utils.insertSharedPrefernceStringValues(context, "setting_panel_pref", scrollKey, "HORIZONTAL");
                SDKManager.getInstance().setReflowableEpubDirection("HORIZONTAL");
                SDKManager.getInstance().setPageScrollFeatureOn(false);
            }
            pager.setDirection(direction);
            pagerAdapter = new ReflowPagerAdapter(getFragmentManager(), toc.getSpines(), SDKManager.getInstance().getBaseUrlReflowableEpub(), book.getBookID(), this);
            pager.setAdapter(null);
            pager.setAdapter(pagerAdapter);
            int chapterIndex = currentChapterIndex;
            pager.post(() -> pager.setCurrentItem(chapterIndex));
            new Handler(Looper.getMainLooper()).postDelayed(this::startBookParse, 3000);
        } else if (event instanceof CustomHighlightViewEvent) {
            if (SDKManager.getInstance().getHighlightView() == null) {
                SDKManager.getInstance().setCustomHighlightView(((CustomHighlightViewEvent) event).getView());
            }
        } else if (event instanceof BookmarkListEvent) {
            setBookmarkList(((BookmarkListEvent) event).getBookmarks());
        } else if (event instanceof FontSizeState) {
            setFontSize(((FontSizeState) event).getSize());
        } else if (event instanceof HighlightReference) {
            HighlightReference navigationEvent = (HighlightReference) event;
            // The word range is "start_end", so words 10 to 25 give "10_25". The spine comes from
            // the folio ID used as an index, else from the chapter title, else from
            // resolveBaseUrl.
            String wordRange = navigationEvent.getHighlight().getStartWordId() + "_" + navigationEvent.getHighlight().getEndWordId();
            String baseUrl;
            if (toc != null && toc.getSpines() != null && toc.getSpines().size() > Integer.parseInt(navigationEvent.getHighlight().getFolioID())) {
                baseUrl = toc.getSpines().get(Integer.parseInt(navigationEvent.getHighlight().getFolioID()));
            } else {
                baseUrl = getFolioFromTitle(navigationEvent.getHighlight().getChapterName());
            }
            if (baseUrl.isEmpty()) {
                baseUrl = resolveBaseUrl(navigationEvent.getHighlight().getChapterName());
            }
            jumpToPosition(baseUrl, wordRange);
            AppSession.getSession().setChapterUrl(baseUrl);
            AppSession.getSession().setWordRange(wordRange);
        } else if (event instanceof SearchEvent) {
            try {
                SearchEvent searchEvent = (SearchEvent) event;
                GlobalDataManager.getInstance().setElasticSearchActive(searchEvent.isElasticSearch());
                if (searchEvent.getSearchResult() != null) {
                    // The search result's index is stored 1-based.
                    GlobalDataManager.getInstance().setCurrentElasticSearchPositionReflow(searchEvent.getSearchResult().getSearchIndex() + 1);
                }
                if (searchEvent.getSearchResult() != null && !searchEvent.getSearchText().isEmpty()) {
                    if (!searchEvent.isElasticSearch()) {
                        GlobalDataManager.getInstance().setSearchText(searchEvent.getSearchText());
                        GlobalDataManager.getInstance().setSearchInput(searchEvent.getSearchResult().get_pageTextData());
                        searchText = searchEvent.getSearchText();
                        // Local searches record which spines contain the text before choosing a
                        // chapter.
                        mapSearchHits(searchText);
                    }
                    String chapterName = searchEvent.getSearchResult().getChapterName();
                    // The player's search names no chapter: the first chapter with hits from the one shown.
                    for (int i = 0; TextUtils.isEmpty(chapterName) && i < toc.getSpines().size(); i++) {
                        String spine = toc.getSpines().get((pager.getCurrentItem() + i) % toc.getSpines().size());
                        if (SDKManager.getInstance().getSearchMap().get(spine) != null) {
                            chapterName = spine;
                        }
                    }
                    if (TextUtils.isEmpty(chapterName)) {
                        // With no chapter, the listener is told nothing was found and the pager
                        // does not move.
                        playerListener.searchStringNotFound();
                        return;
                    }
                    int chapterIndex = findSpineIndex(chapterName);
                    pager.setDirection(direction);
                    pagerAdapter = new ReflowPagerAdapter(getFragmentManager(), toc.getSpines(), SDKManager.getInstance().getBaseUrlReflowableEpub(), book.getBookID(), this);
                    pager.setAdapter(pagerAdapter);
                    pager.getAdapter().notifyDataSetChanged();
                    pager.post(() -> pager.setCurrentItem(chapterIndex));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event instanceof PageLoadParams) {
            // Both navigation events reset the reader-mode flag and jump to their base URL and
            // position.
            pageLoadParams = (PageLoadParams) event;
            SDKManager.getInstance().setmIsReaderModeChanged(Boolean.FALSE);
            jumpToPosition(pageLoadParams.getBaseUrl(), pageLoadParams.getPosition());
        } else if (event instanceof PageNavigationParams) {
            pageNavParams = (PageNavigationParams) event;
            SDKManager.getInstance().setmIsReaderModeChanged(Boolean.FALSE);
            jumpToPosition(pageNavParams.getBaseUrl(), pageNavParams.getPosition());
        } else if (event instanceof NightModeBackground) {
            String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
            String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
            String modeKey = userId + "_" + isbn + "_" + "day_night_mode";
            // Night or day is stored, then applied to the footer, the current page and every page
            // the adapter holds.
            if (((NightModeBackground) event).isEnabled()) {
                Utils.insertSharedPrefernceStringValues(context, "setting_panel_pref", modeKey, "Night");
                mode = "Night";
            } else {
                Utils.insertSharedPrefernceStringValues(context, "setting_panel_pref", modeKey, "Day");
            }
            applyTheme(mode);
            SDKManager.getInstance().setCurrentReaderMode(mode);
            pager.setDirection(direction);
            ReflowableFragment fragment = (ReflowableFragment) pagerAdapter.getItem(pager.getCurrentItem());
            fragment.applyReaderMode(fragment.getEngine(), mode);
            for (; index < pagerAdapter.getCount(); index++) {
                ReflowableFragment pageFragment = (ReflowableFragment) pagerAdapter.getItem(index);
                if (pageFragment != null) {
                    pageFragment.applyReaderMode(pageFragment.getEngine(), mode);
                }
            }
        } else if (event instanceof BookmarkViewEvent) {
            BookmarkViewEvent bookmarkViewEvent = (BookmarkViewEvent) event;
            addBookmarkView(bookmarkViewEvent.getView(), bookmarkViewEvent.getName());
        } else if (event instanceof SliderEvent) {
            SliderEvent sliderEvent = (SliderEvent) event;
            sliderListener = sliderEvent.getSliderListener();
            // The slider's listener is kept for notifySeekBar and its view becomes the page scroll
            // bar.
            setupPageScrollView(sliderEvent.getView());
        } else if (event instanceof FontLevelEvent) {
            setFontSize(((FontLevelEvent) event).getLevel());
        } else if (event instanceof TocItemEvent) {
            TocItemEvent tocItemEvent = (TocItemEvent) event;
            SDKManager.getInstance().setOnTobitemclick(true);
            // The folio ID is the spine index as text; when it already names the shown page, the
            // adapter is rebuilt so the page reloads before the anchor is applied.
            if (!tocItemEvent.getItem().getFolioID().equalsIgnoreCase(String.valueOf(getViewPager().getCurrentItem()))) {
                AppSession.getSession().setSelectedItem(tocItemEvent.getItem());
                try {
                    pager.setCurrentItem(Integer.parseInt(tocItemEvent.getItem().getFolioID()));
                    ReflowableFragment fragment = (ReflowableFragment) pagerAdapter.getItem(pager.getCurrentItem());
                    if (fragment != null) {
                        fragment.navigateToTocAnchor(AppSession.getSession().getTocAnchor(), fragment.getEngine());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                pager.setDirection(direction);
                pagerAdapter = new ReflowPagerAdapter(getFragmentManager(), toc.getSpines(), SDKManager.getInstance().getBaseUrlReflowableEpub(), book.getBookID(), this);
                pager.setAdapter(pagerAdapter);
                pager.post(() -> pager.setCurrentItem(Integer.parseInt(tocItemEvent.getItem().getFolioID())));
                AppSession.getSession().setSelectedItem(tocItemEvent.getItem());
                ReflowableFragment fragment = (ReflowableFragment) pagerAdapter.getItem(pager.getCurrentItem());
                if (fragment != null) {
                    fragment.navigateToTocAnchor(AppSession.getSession().getTocAnchor(), fragment.getEngine());
                }
            }
        } else if (event instanceof TextAlignValue) {
            TextAlignValue alignmentEvent = (TextAlignValue) event;
            String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
            String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
            String alignmentKey = userId + "_" + isbn + "_" + "text_alignment_mode";
            // The alignment is stored per book and applied to every page, each with the current
            // page's spine item.
            Utils.insertSharedPrefernceStringValues(context, "setting_panel_pref", alignmentKey, alignmentEvent.getAlignment());
            ReflowableFragment fragment = (ReflowableFragment) pagerAdapter.getItem(pager.getCurrentItem());
            fragment.applyAlignment(fragment.getEngine(), alignmentEvent.getAlignment(), fragment.getSpineItem());
            fragment.refreshPageState(fragment.getEngine());
            for (; index < pagerAdapter.getCount(); index++) {
                ReflowableFragment pageFragment = (ReflowableFragment) pagerAdapter.getItem(index);
                if (pageFragment != null) {
                    pageFragment.applyAlignment(pageFragment.getEngine(), alignmentEvent.getAlignment(), fragment.getSpineItem());
                }
            }
        } else if (event instanceof ThemeBackground) {
            String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
            String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
            String modeKey = userId + "_" + isbn + "_" + "day_night_mode";
            // Sepia or day is stored and applied the same way as night mode.
            if (((ThemeBackground) event).isEnabled()) {
                mode = "Sepia";
                Utils.insertSharedPrefernceStringValues(context, "setting_panel_pref", modeKey, "Sepia");
            } else {
                Utils.insertSharedPrefernceStringValues(context, "setting_panel_pref", modeKey, "Day");
            }
            SDKManager.getInstance().setCurrentReaderMode(mode);
            pager.setDirection(direction);
            applyTheme(mode);
            ReflowableFragment fragment = (ReflowableFragment) pagerAdapter.getItem(pager.getCurrentItem());
            fragment.applyReaderMode(fragment.getEngine(), mode);
            for (; index < pagerAdapter.getCount(); index++) {
                ReflowableFragment pageFragment = (ReflowableFragment) pagerAdapter.getItem(index);
                if (pageFragment != null) {
                    pageFragment.applyReaderMode(pageFragment.getEngine(), mode);
                }
            }
        } else if (event instanceof NextSearchEvent) {
            try {
                ReflowableFragment fragment = (ReflowableFragment) pagerAdapter.getItem(pager.getCurrentItem());
                // Past the chapter's last hit, the search moves to the next spine with hits. The
                // target grows with each skipped spine, so it equals the first spine with hits, or
                // the spine count when there is none. Example: page 2 shown with hits in spine 5
                // moves to 5.
                if (fragment.getElasticSearchPosition() + 1 > fragment.getSearchCount()) {
                    // last hit of this chapter: move on to the next chapter with hits
                    int next = pager.getCurrentItem() + 1;
                    if (next < pager.getAdapter().getCount()) {
                        if (toc != null && toc.getSpines() != null && toc.getSpines().size() > 0) {
                            int target = next;
                            for (; next < toc.getSpines().size(); next++) {
                                String spine = toc.getSpines().get(next);
                                if (SDKManager.getInstance().getSearchMap().get(spine) != null) {
                                    break;
                                }
                                target++;
                            }
                            next = target;
                        }
                        if (pager.getCurrentItem() != next && next <= toc.getSpines().size() - 1) {
                            pager.setCurrentItem(next);
                            // That chapter is searched and shows its first hit.
                            GlobalDataManager.getInstance().setSearchText(searchText);
                            ((ReflowableFragment) pagerAdapter.getItem(next)).onSearchItemSelected(SDKManager.getInstance().getSearchMap().get(toc.getSpines().get(next)));
                        } else {
                            playerListener.searchStringNotFound();
                        }
                    } else if (fragment.getSearchCount() == 0) {
                        playerListener.searchStringNotFound();
                    }
                } else {
                    fragment.incrementSearchPosition();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event instanceof PrevSearchEvent) {
            try {
                ReflowableFragment fragment = (ReflowableFragment) pagerAdapter.getItem(pager.getCurrentItem());
                // At hit 1 the search moves back to the nearest earlier spine with hits.
                if (fragment.getElasticSearchPosition() - 1 == 0) {
                    // first hit of this chapter: move back to the previous chapter with hits
                    int previous = pager.getCurrentItem() - 1;
                    if (previous >= 0) {
                        if (toc != null && toc.getSpines() != null && toc.getSpines().size() > 0) {
                            boolean found = false;
                            while (previous >= 0) {
                                String spine = toc.getSpines().get(previous);
                                if (SDKManager.getInstance().getSearchMap().get(spine) != null) {
                                    found = true;
                                    break;
                                }
                                previous--;
                            }
                            if (!found) {
                                previous = -1;
                            }
                        }
                        if (pager.getCurrentItem() != previous && previous >= 0) {
                            pager.setCurrentItem(previous);
                            ReflowableFragment previousFragment = (ReflowableFragment) pagerAdapter.getItem(previous);
                            if (previousFragment != null) {
                                // That chapter is searched and shows its last hit once the search has counted them.
                                GlobalDataManager.getInstance().setSearchText(searchText);
                                previousFragment.onSearchItemSelected(SDKManager.getInstance().getSearchMap().get(toc.getSpines().get(previous)));
                                new Handler().postDelayed(() -> previousFragment.setSearchIndex(previousFragment.getSearchCount()), 2000);
                            }
                        } else {
                            playerListener.searchStringNotFound();
                        }
                    }
                } else {
                    fragment.decrementSearchPosition();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (event instanceof RefreshEvent) {
            // Every page fragment the adapter has created reloads its bookmarks.
            for (Fragment fragment : pagerAdapter.getFragments()) {
                if (fragment != null) {
                    ((ReflowableFragment) fragment).loadChapterBookmarks();
                }
            }
        } else if (event instanceof SpacingEvent) {
            // Spacing is applied to the current page only.
            int spacing = ((SpacingEvent) event).getValue();
            ((ReflowableFragment) pagerAdapter.getItem(pager.getCurrentItem())).applySpacing(spacing);
        } else if (event instanceof PageFlag) {
            GlobalDataManager.getInstance().setElasticSearchActive(((PageFlag) event).isEnabled());
        } else if (event instanceof MarginHolder) {
            MarginHolder marginEvent = (MarginHolder) event;
            if (marginEvent.getValue() != null) {
                // The margin is applied to the current page only.
                ReflowableFragment fragment = (ReflowableFragment) pagerAdapter.getItem(pager.getCurrentItem());
                fragment.applyPageMargin(fragment.getEngine(), marginEvent.getValue());
            }
        } else if (event instanceof FontNameHolder) {
            FontNameHolder fontStyleEvent = (FontNameHolder) event;
            if (fontStyleEvent.getValue() != null) {
                ReflowableFragment fragment = (ReflowableFragment) pagerAdapter.getItem(pager.getCurrentItem());
                fragment.applyFontFamily(fragment.getEngine(), fontStyleEvent.getValue());
                fragment.refreshPageState(fragment.getEngine());
                for (; index < pagerAdapter.getCount(); index++) {
                    ReflowableFragment pageFragment = (ReflowableFragment) pagerAdapter.getItem(index);
                    // Pages sharing the current page's engine are skipped, since it already has
                    // the font.
                    if (pageFragment != null && !fragment.getEngine().equals(pageFragment.getEngine())) {
                        pageFragment.applyFontFamily(pageFragment.getEngine(), fontStyleEvent.getValue());
                    }
                }
            }
        } else if (event instanceof SpaceHolder) {
            SpaceHolder lineHeightEvent = (SpaceHolder) event;
            if (lineHeightEvent.getValue() != null) {
                ReflowableFragment fragment = (ReflowableFragment) pagerAdapter.getItem(pager.getCurrentItem());
                fragment.applyLineSpacing(fragment.getEngine(), lineHeightEvent.getValue());
                fragment.refreshPageState(fragment.getEngine());
                for (; index < pagerAdapter.getCount(); index++) {
                    ReflowableFragment pageFragment = (ReflowableFragment) pagerAdapter.getItem(index);
                    if (pageFragment != null) {
                        pageFragment.applyLineSpacing(pageFragment.getEngine(), lineHeightEvent.getValue());
                    }
                }
            }
        } else if (event instanceof TimeLeftState) {
            TimeLeftState timeLeftEvent = (TimeLeftState) event;
            if (timeLeftEvent.getText() != null) {
                // The time-left text is shown once any text arrives.
                pageReadTimeText.setVisibility(View.VISIBLE);
                pageReadTimeText.setText(timeLeftEvent.getText());
            }
        } else if (event instanceof VisibleFlag) {
            if (((VisibleFlag) event).isVisible()) {
                bottomBar.setVisibility(View.VISIBLE);
            } else {
                bottomBar.setVisibility(View.GONE);
            }
        } else if (event instanceof PageActionEvent) {
            PageActionEvent pageActionEvent = (PageActionEvent) event;
            if (pagerAdapter != null && pager != null) {
                ReflowableFragment fragment = (ReflowableFragment) pagerAdapter.getItem(pager.getCurrentItem());
                if (fragment != null) {
                    fragment.handlePageAction(pageActionEvent.getValue());
                }
            }
        } else if (event instanceof PrintViewEvent) {
            ((ReflowableFragment) pagerAdapter.getItem(pager.getCurrentItem())).openPrintActivity(ReflowableFragment.printWatermark);
        } else if (event instanceof DocumentUpdateEvent) {
            // The folio ID is passed as the bookmark view's name.
            addBookmarkView(((DocumentUpdateEvent) event).getView(), ((DocumentUpdateEvent) event).getFolioId());
        }
    }

    /**
     * Puts in SDKManager's search map the spines whose text holds the search text (ignoring
     * case), each with an item naming it: the search steps go on to those chapters.
     */
    private void mapSearchHits(String text) {
        SDKManager.getInstance().getSearchMap().clear();
        for (String spine : toc.getSpines()) {
            String markup = BookContentLoadTask.readSpine(context, spine, SDKManager.getInstance().getCurrentBookISBN());
            // Head, script and style blocks, everything from the BASE_PATH marker on, and all tags
            // are removed, then whitespace is collapsed. Example: "<p>Hello <b>World</b></p>"
            // becomes "Hello World", which matches a search for "o w".
            String words = markup.replaceAll("(?is)<(head|script|style)\\b.*?</\\1>|" + BookContentLoadTask.BASE_PATH + ".*|<[^>]*>", "").replaceAll("\\s+", " ");
            if (words.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                SearchItemVO item = new SearchItemVO();
                item.setChapterName(spine);
                SDKManager.getInstance().getSearchMap().put(spine, item);
            }
        }
    }

    /**
     * Maps levels 1–4 to "textSizeTwo" through "textSizeFive", and any other level to
     * "textSizeOne": level 2 gives "textSizeThree". The size is stored, the cached offsets for
     * that size are restored, the size is applied to the current and adjacent pages, and measuring
     * restarts after 1.5 s.
     */
    private void setFontSize(int level) {
        String fontSize = "textSizeOne";
        if (level == 1) {
            fontSize = "textSizeTwo";
        } else if (level == 2) {
            fontSize = "textSizeThree";
        } else if (level == 3) {
            fontSize = "textSizeFour";
        } else if (level == 4) {
            fontSize = "textSizeFive";
        }
        String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
        String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
        String fontkey = userId + "_" + isbn + "_" + "font_size";
        Utils.insertSharedPrefernceStringValues(context, "setting_panel_pref", fontkey, fontSize);
        SDKManager.getInstance().setCurrentFontSize(fontSize);
        // Offsets are stored per font size, so returning to an earlier size reuses its
        // measurement.
        restoreCachedPages();
        pager.setDirection(direction);
        ReflowableFragment fragment = (ReflowableFragment) pagerAdapter.getItem(pager.getCurrentItem());
        if (fragment != null) {
            fragment.applyFontSize(fragment.getEngine(), fontSize, fragment.getSpineItem());
            fragment.requestCurrentPage(fragment.getEngine());
            fragment.requestVisibleCfis(true);
        }
        // neighbouring pages are updated too so that swiping shows the new size
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            ReflowableFragment pageFragment = (ReflowableFragment) pagerAdapter.getItem(i);
            if (pageFragment != null && (i == pager.getCurrentItem() + 1 || i == pager.getCurrentItem() - 1)) {
                pageFragment.applyFontSize(pageFragment.getEngine(), fontSize, pageFragment.getSpineItem());
            }
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startBookParse();
            }
        }, 1500);
    }

    private void setBookmarkList(ArrayList<BookMarkVO> bookmarks) {
        bookmarkList = bookmarks;
    }

    private void addBookmarkView(View view, String name) {
        // Only the first view is added; later ones are ignored while one is held.
        if (bookMarkView == null) {
            bookmarkLayout.addView(view);
            bookMarkView = (BookMarkView) view;
        }
    }

    /**
     * Acts only on the first BookOpenRequest of the fragment's life. The encryption settings are
     * stored before BookLoadTask starts, since resource interception reads them. The direction
     * defaults to vertical.
     */
    private void loadBookInfo(ClientBookInfoInterface bookInfo) {
        if (needsBookInfo) {
            AppSession.getSession().getBook().setEncrypt(bookInfo.isEncrypt());
            AppSession.getSession().getBook().setEpubEncryptionType(bookInfo.encryptType());
            SDKManager.getInstance().setEpubEncryptionType(bookInfo.encryptType());
            SDKManager.getInstance().getGetLocalBookData().setBookID(bookInfo.getBookID());
            new BookLoadTask(context, this, bookInfo.getBookID(), bookInfo.getBookPath(), bookInfo.isEncrypt()).execute();
            needsBookInfo = false;
            String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
            String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
            String scrollKey = userId + "_" + isbn + "_" + "scroll_mode_H_V";
            if (Utils.getSharedPreferenceStringValue(context, "setting_panel_pref", scrollKey, "VERTICAL").equalsIgnoreCase("HORIZONTAL")) {
                direction = Direction.HORIZONTAL;
                SDKManager.getInstance().setPageScrollFeatureOn(false);
            } else {
                direction = Direction.VERTICAL;
                SDKManager.getInstance().setPageScrollFeatureOn(true);
            }
            SDKManager.getInstance().setReflowableEpubDirection(direction.toString());
        }
    }

    public void onCfiReceived(ArrayList<String> cfiList, String value) {
        if (playerListener != null) {
            playerListener.onCfidReceived(cfiList, value);
        }
    }

    public void setPlayerListener(OnPlayerEventsListener listener) {
        playerListener = listener;
    }

    /**
     * Finds the reader's views and prepares the hidden measuring web view with DOM storage, no
     * cache, JavaScript and both bridges. It then creates the engine for that view and reads the
     * stored scroll mode, vertical by default. The optional pager margin is 50 dp at top and
     * bottom, for example 100 px at density 2.
     */
    private void bindViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        pageDetailsText = (TextView) view.findViewById(R.id.pageDetails);
        pageDetailsText.setVisibility(SDKManager.getInstance().isVirtualPageCountEnable() ? View.VISIBLE : View.GONE);
        pageReadTimeText = (TextView) view.findViewById(R.id.pageReadTimeDetails);
        bottomBar = (LinearLayout) view.findViewById(R.id.readerDetailBottomBar);
        progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.grey), PorterDuff.Mode.MULTIPLY);
        progressBar.setVisibility(View.VISIBLE);
        pager = (ReflowablePlayerViewpager) view.findViewById(R.id.directional_pager);
        parentLayout = (RelativeLayout) view.findViewById(R.id.parent_directional_pager);
        if (SDKManager.getInstance().isReflowBookmarkTopMarginRequied()) {
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
            if (pager.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) pager.getLayoutParams()).setMargins(0, margin, 0, margin);
                pager.requestLayout();
            }
        }
        bookmarkLayout = (LinearLayout) view.findViewById(R.id.bookmarkviewlayout);
        pageScrollSeekBarLayout = (LinearLayout) view.findViewById(R.id.ll_page_scroll_seekbar);
        // hidden web view used only to measure the chapters
        dummyWebView = (WebView) view.findViewById(R.id.dummy_web_view);
        dummyWebView.getSettings().setDomStorageEnabled(true);
        dummyWebView.getSettings().setLoadsImagesAutomatically(true);
        dummyWebView.setWebChromeClient(new WebChromeClient());
        dummyWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Scripts in the measured pages call these two bridge names.
        dummyWebView.addJavascriptInterface(new ReflowJsBridge(), "AndroidFunction");
        dummyWebView.addJavascriptInterface(this, "ReflowablePlayerView");
        dummyWebView.setWebViewClient(new ReflowWebViewClient());
        dummyWebView.getSettings().setJavaScriptEnabled(true);
        engine = EngineFactory.create(dummyWebView);
        if (SDKManager.getInstance().isBookmarkEnable()) {
            bookmarkLayout.setVisibility(View.VISIBLE);
        } else {
            bookmarkLayout.setVisibility(View.GONE);
        }
        String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
        String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
        String scrollKey = userId + "_" + isbn + "_" + "scroll_mode_H_V";
        if (Utils.getSharedPreferenceStringValue(context, "setting_panel_pref", scrollKey, "VERTICAL").equalsIgnoreCase("HORIZONTAL")) {
            direction = Direction.HORIZONTAL;
            SDKManager.getInstance().setPageScrollFeatureOn(false);
            horizontal = true;
        } else {
            direction = Direction.VERTICAL;
            SDKManager.getInstance().setPageScrollFeatureOn(true);
        }
        SDKManager.getInstance().setReflowableEpubDirection(direction.toString());
    }

    /**
     * Posts a save of the reading position to the main thread. After a TOC jump an empty value is
     * stored, which openBook treats as no record. Otherwise a JSON object with chapter_id (the
     * pager position), page and positionIdentifier is stored.
     */
    public void saveLastVisited(String page, String positionIdentifier) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String userId = String.valueOf(KitabooSDKModel.getInstance().getUserID());
                String isbn = String.valueOf(SDKManager.getInstance().getGetLocalBookData().getBookID());
                String lastPageKey = userId + "_" + isbn + "_" + "last_page_reflowable";
                if (GlobalDataManager.getInstance().isClickedFromTOCItem()) {
                    Utils.insertSharedPrefernceStringValues(context, "setting_panel_pref", lastPageKey, "");
                } else {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("chapter_id", getViewPager().getCurrentItem());
                        object.put("page", page);
                        object.put("positionIdentifier", positionIdentifier);
                        Utils.insertSharedPrefernceStringValues(context, "setting_panel_pref", lastPageKey, object.toString());
                        Log.e("TAG", "Tracking Save lastVisitedPageData: " + object.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Returns the index of the spine equal to the URL, ignoring case, or 0 when none matches, so
     * an unknown URL leads to the first spine.
     */
    private int indexOfSpine(String baseUrl) {
        if (toc != null && toc.getSpines() != null && toc.getSpines().size() > 0) {
            for (int i = 0; i < toc.getSpines().size(); i++) {
                if (toc.getSpines().get(i).equalsIgnoreCase(toc.getSpines().get(i))
                        && toc.getSpines().get(i).equalsIgnoreCase(baseUrl)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Schedules the action on the main looper as soon as it is constructed; cancel removes it if
     * it has not run yet.
     */
    public class DelayedAction {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable action;

        public DelayedAction(Runnable action, long delay) {
            this.action = action;
            handler.postDelayed(action, delay);
        }

        public void cancel() {
            if (handler != null) {
                if (action != null) {
                    handler.removeCallbacks(action);
                }
            }
        }
    }

}
