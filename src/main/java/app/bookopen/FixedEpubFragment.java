/*
 * Runs a fixed-layout EPUB reader. It opens a book, first asking for storage permission and
 * rewriting V2-encrypted files when needed, and lets pageLoader build the pages and chapter
 * sections. These feed a PageAdapter shown in a pager whose items are single pages on phones and
 * in portrait, and two-page spreads on tablets in landscape. Most commands arrive as objects on
 * the shared RxBus, are observed on the main thread and are routed by type in handleEvent.
 * Handlers turn a folio ID into a pager index, fetch that PageView and act on the web view showing
 * the folio. State lives in the AppSession, ReaderState, GlobalDataManager and SDKManager
 * singletons, and results go to the host's OnPlayerEventsListener.
 */
package app.bookopen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rentalio.bookreader.renderer.PageTask;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.commons.Constants.EBookType;
import com.rentalio.commons.KitabooSDKModel;
import com.rentalio.commons.datamodel.IPage;
import com.rentalio.commons.listener.HighlightManagerListener;
import com.rentalio.commons.listener.PenMarkerEventListner;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.notifier.GlobalDataManager.PlayerState;
import com.rentalio.commons.renderClient.OnPlayerEventsListener;
import com.rentalio.commons.renderClient.bus.AssetType;
import com.rentalio.commons.sdkDatamodel.ClientBookInfoInterface;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.threadpool.GlobalThreadPool;
import com.rentalio.commons.utils.DialogUtils;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.PentoolVO;
import com.rentalio.customui.datamodel.SearchItemVO;
import com.rentalio.customui.datamodel.UserVO;
import com.rentalio.customui.datamodel.WordRectVO;
import com.rentalio.customui.printPage.PrintPageIconView;
import com.rentalio.customui.toc.TableOfContentVO;
import com.rentalio.customui.toc.ThumbListVO;
import com.rentalio.customui.views.CustomAnnotationsVO;
import com.rentalio.customui.views.CustomAnnotationsView;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.Utils;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.fixedepubreader.Interfaces.AddFixedEpubStickyNoteCallback;
import com.rentalio.epubreader.fixedepubreader.Views.CustomViewPagerFixedEpub;
import com.rentalio.epubreader.fixedepubreader.Views.FixedEpubWebView;
import com.rentalio.epubreader.reflowableViewPager.WebViewPrintActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import app.bookopen.PageAdapter;
import app.callbacks.PageReadyCallback;
import app.reader.state.AnnotationEvent;
import app.reader.state.AssetEvent;
import events.FolioIndexRequest;
import app.reader.state.BookOpenRequest;
import app.reader.state.ClearEvent;
import app.reader.state.CustomAudioBookControllerViewTabLandBinding;
import app.reader.state.BookmarkEvent;
import events.CustomHighlightViewEvent;
import app.reader.state.CustomVideoBookControllerViewTabBinding;
import app.reader.state.DisableInitialLoadEvent;
import app.reader.state.DocumentUpdateEvent;
import app.reader.state.HighlightEvent;
import app.reader.state.HighlightHolder;
import app.reader.state.HighlightReference;
import app.reader.state.NavigationEvent;
import app.reader.state.NavigationModeEvent;
import app.reader.state.OnOffFlag;
import app.reader.state.PageChangeEvent;
import app.reader.state.PageLoadEvent;
import app.reader.state.PageLoadParams;
import app.reader.state.PenColorState;
import app.reader.state.PenEnableEvent;
import app.reader.state.PenSizeState;
import app.reader.state.PrintPageViewHolder;
import app.reader.state.RefreshWebViewsEvent;
import app.reader.state.SearchEvent;
import app.reader.state.SelectionFlag;
import app.reader.state.WatermarkPrintView;
import bus.RxBus;
import display.Orientation;
import epub.book.BookLoader;
import epub.book.TocBuilder;
import helpers.AppExecutors;
import listeners.BookLoadListener;
import listeners.ChapterChangeListener;
import listeners.PageListener;
import listeners.SelectionListener;
import loader.ContentLoader;
import logging.ErrorLogger;
import model.ChapterItem;
import model.BookPages;
import model.ChapterNode;
import readerstate.ReaderState;
import renderer.PageRenderer;
import session.AppSession;
import session.FileWriter;

/**
 * Implements the loader, selection, page, highlight, pen and chapter listener interfaces so that
 * pageLoader, PageAdapter, ReaderState and GlobalDataManager can call back into it. Many of these
 * callbacks only forward to the host listener after a null check, and several interface methods
 * are left with empty bodies.
 */
public class FixedEpubFragment extends Fragment implements DialogInterface.OnDismissListener,
        SelectionListener, PageListener, BookLoadListener, HighlightManagerListener,
        ViewTreeObserver.OnTouchModeChangeListener, View.OnClickListener, PenMarkerEventListner,
        ChapterChangeListener {

    /**
     * Static, so it is shared by every instance of this fragment and outlives any single one. It
     * is assigned only in setupViewPager, so it stays null until the first book load starts; the
     * methods that test viewPager != null depend on that.
     */
    private static CustomViewPagerFixedEpub viewPager;
    /**
     * Holds the most recent callback handed to runWhenReady; each call overwrites the previous
     * one, so at most one callback is ever waiting.
     */
    private static PageReadyCallback pendingCallback;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult, so results for
     * other request codes are ignored there.
     */
    private final int permissionRequestCode = 2001;
    /**
     * Set when the storage request is refused; onResume reads it together with the current
     * permission and rationale state to decide whether to close the activity.
     */
    private boolean storagePermissionDenied;
    private Handler mainHandler;
    /**
     * Built in the constructor; its listener records the touch-down point and reports which
     * scrolls and flings it treats as consumed.
     */
    GestureDetector gestureDetector;
    private PageAdapter pageAdapter;
    /**
     * Chapter sections from pageLoader.buildChapters. On tablets in landscape the pager item is
     * used as an index into this list to find the current section.
     */
    private ArrayList<ChapterNode> pages;
    private BookVO bookVO;
    private BookLoader pageLoader;
    private Long bookId;
    private BookPages pageInfo;
    /**
     * One ChapterItem per folio, from pageLoader.buildBookmarks. findChapterIndex searches it by
     * chapter name, so a folio's position in this list is the page number used for navigation.
     */
    private ArrayList<ChapterItem> pageList;
    private View rootView;
    /**
     * popupX and popupY hold the last highlight popup position computed in showPopupAt.
     */
    private int popupX;
    private String fileContent;
    private int popupY;
    /**
     * Stays true until a DisableInitialLoadEvent arrives; while it is true, onLoadStarted
     * registers this fragment as ReaderState's selection listener.
     */
    private boolean initialLoad;
    /**
     * Found in onCreateView; passed as the parent view when the highlight popup is shown.
     */
    private RelativeLayout assetLayout;
    private ArrayList<TableOfContentVO> tocList;
    /**
     * Created with the no-argument Handler, so it posts to the looper of the thread that
     * constructs the fragment. It carries the 100 ms delayed search-highlight runnables.
     */
    private Handler delayHandler;
    /**
     * Holds the bus subscription; created in onCreate and cleared in onDestroy, which stops
     * handleEvent from receiving further events.
     */
    private CompositeDisposable disposables;
    /**
     * Written by the gesture listener's onFling and starts as true.
     */
    private boolean flipForward;
    /**
     * touchDownX and touchDownY keep the coordinates of the last onDown seen by the gesture
     * detector.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Text of the latest elastic search, set in handleEvent and read by scrollToSearchResult when
     * it highlights a match.
     */
    private String searchKeyword;
    private Context context;
    private SearchTask searchTask;
    private String searchQuery;
    private Orientation orientation;
    private RxBus pageStore;
    /**
     * Folio ID of the note tapped most recently, taken from the tapped HighlightVO.
     */
    private String lastNoteFolioId;
    /**
     * currentPage tracks the page item on phones and in portrait, and currentSection tracks the
     * spread section on tablets in landscape; both are also pushed to AppSession or ReaderState.
     */
    private ChapterItem currentPage;
    private ChapterNode currentSection;
    /**
     * Built by pageLoader.buildTocModel in onBookLoaded; the chapter lists and the thumbnail
     * entries are derived from it.
     */
    private NavigationData spineSource;
    /**
     * The hosting context, cast in onAttach and set to null in onDestroy; every forwarding
     * callback checks it for null first.
     */
    private OnPlayerEventsListener listener;
    private Typeface typeface;
    private ProgressBar progressBar;
    private String pageTitle;
    private int pendingPage;
    private SharedPreferences preferences;
    /**
     * The hosting context cast to the sticky-note callback type in onAttach; it is told when a
     * note is dragged.
     */
    private AddFixedEpubStickyNoteCallback stickyNoteCallback;
    /**
     * The BookVO built in openBook and completed in onBookLoaded with the search list, TOC data
     * and page collection before it is handed to the listener. It is separate from bookVO, which
     * is the object the loader returned.
     */
    private BookVO currentBook;
    /**
     * Kept by openBook so that onRequestPermissionsResult can call openBook again with the same
     * book once storage access is granted.
     */
    private ClientBookInfoInterface pendingBookInfo;

    /**
     * Sets defaults so that bus events and callbacks can run before any book is loaded: empty
     * lists and strings, initialLoad and flipForward true, and pendingPage at -1. mainHandler is
     * bound to the main looper whichever thread constructs the fragment.
     */
    public FixedEpubFragment() {
        lastNoteFolioId = "";
        mainHandler = new Handler(Looper.getMainLooper());
        pages = new ArrayList<>();
        pageLoader = new BookLoader();
        pageList = new ArrayList<>();
        initialLoad = true;
        tocList = new ArrayList<>();
        delayHandler = new Handler();
        flipForward = true;
        touchDownX = 0;
        touchDownY = 0;
        searchQuery = "";
        pageTitle = "";
        pendingPage = -1;
        searchKeyword = "";

        // The gesture listener never consumes taps or long presses; it only decides about scrolls
        // and flings.
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                // Records where the touch began and returns false, so onDown itself is not
                // reported as consumed.
                touchDownX = e.getX();
                touchDownY = e.getY();
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2,
                                   float velocityX, float velocityY) {
                // A fling needs both its start and end events to measure distance, so it is not
                // consumed when either one is missing.
                if (event2 == null || event1 == null) {
                    return false;
                }
                float differenceX = event2.getX() - event1.getX();
                float differenceY = event2.getY() - event1.getY();

                // The axis with the larger travel decides the case. Example: a drag of dx = -120,
                // dy = 30 with velocityX = -500 is horizontal and passes both 80 thresholds.
                // flipForward is briefly false, is set back to true, and the fling returns false,
                // so horizontal flings are always left to the pager.
                if (Math.abs(differenceX) > Math.abs(differenceY)) {
                    if (Math.abs(differenceX) > 80 && Math.abs(velocityX) > 80) {
                        flipForward = differenceX > 0;
                        if (!flipForward) {
                            flipForward = true;
                            return false;
                        } else {
                            flipForward = true;
                            return false;
                        }
                    }
                } else {
                    // A vertical fling past both 80 thresholds leaves flipForward false and
                    // returns true, marking the fling as consumed whichever direction it went.
                    if (Math.abs(differenceY) > 80 && Math.abs(velocityY) > 80) {
                        flipForward = differenceY > 0;
                        if (!flipForward) {
                            flipForward = false;
                            return true;
                        } else {
                            flipForward = false;
                            return true;
                        }
                    }
                }

                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                    float distanceY) {

                // Reports a scroll as consumed only while the global mode is PEN_ENABLE; in every
                // other mode scrolls pass through.
                return GlobalDataManager.getInstance().getCurrMode() == PlayerState.PEN_ENABLE;

            }
        });

    }

    /**
     * Checks only READ_EXTERNAL_STORAGE. openBook and onResume both use it, although the request
     * in requestStoragePermission asks for write access as well.
     */
    private boolean hasStoragePermission() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Every bus object is delivered on the main thread through createBusObserver into handleEvent.
     * The subscription is added to disposables so that onDestroy can end it.
     */
    private void subscribeToBusEvents() {
        disposables.add(pageStore.toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createBusObserver()));
    }

    /**
     * Works out the bottom page label from the pager position: phones and portrait use the 1-based
     * item against the total page count, and landscape tablets use the spread's first and second
     * page numbers.
     */
    private void updatePageNumber() {
        if (Utils.isDeviceTypeMobile(getActivity())) {
            String.format(getResources().getString(R.string.bottom_page_no_fixed), viewPager.getCurrentItem() + 1, pageInfo.getPages().size());
        } else {
            if (orientation == Orientation.PORTRAIT) {
                String.format(getResources().getString(R.string.bottom_page_no_fixed),
                        viewPager.getCurrentItem() + 1, pageInfo.getPages().size());
            } else {
                // The current item is halved only when it exceeds the section count; otherwise it
                // is used directly as the section index.
                int index = viewPager.getCurrentItem() > ReaderState.getInstance().getSections().size() ? viewPager.getCurrentItem() / 2 : viewPager.getCurrentItem();
                ChapterNode section = (ChapterNode) ReaderState.getInstance().getSections().get(index);
                if (section.getSecondPage() == null) {
                    // With a one-page section, spread 3 gives page 7 of the total; with two pages
                    // it gives pages 7 and 8, from item * 2 + 1 and item * 2 + 2.
                    String.format(getResources().getString(R.string.bottom_page_no_fixed),
                            (viewPager.getCurrentItem() * 2) + 1, pageInfo.getPages().size());
                } else {
                    String.format(getResources().getString(R.string.bottom_page_no_fixed_landscape),
                            (viewPager.getCurrentItem() * 2) + 1, (viewPager.getCurrentItem() * 2) + 2, pageInfo.getPages().size());
                }
            }
        }
    }

    /**
     * Pauses the PageView at the current pager item, and does nothing until both the adapter and
     * the pager exist. Every navigation path calls it before it moves the pager.
     */
    private void pauseCurrentPage() {
        if (pageAdapter != null && viewPager != null) {
            PageView currentPageView = pageAdapter.getPage(viewPager.getCurrentItem());
            if (currentPageView != null) currentPageView.pause();
        }
    }

    @Override
    public void closeStickyNoteOverLay(float x, float y) {
        if (listener != null) {
            listener.closeStickyNoteOverLay(x, y);
        }
    }

    /**
     * Walks the pager's attached child count, asks the adapter for the page at each index and
     * keeps the last one whose page position equals the current item. Returns null when there is
     * no pager or no match.
     */
    public View getCurrentPageView() {
        PageView view = null;
        if (viewPager != null) {
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                PageView pageView = pageAdapter.getPage(i);
                viewPager.getAdapter().getItemPosition(i);
                if (viewPager.getCurrentItem() == pageView.getPagePosition()) {
                    view = pageView;
                }
            }
        }
        return view;
    }

    /**
     * Highlight mode in SDKManager is turned off and the listener is told about the finished
     * highlight in both branches, so the current player mode does not change the outcome.
     */
    @Override
    public void highlightDrawCompleted(HighlightVO highlightVO) {
        if (GlobalDataManager.getInstance().getCurrMode() == GlobalDataManager.PlayerState.HIGHLIGHT) {
            SDKManager.getInstance().setHighLightMode(false);
            if (listener != null) {
                listener.onHighlightDrawComplete(highlightVO);
            }
        } else {
            SDKManager.getInstance().setHighLightMode(false);
            if (listener != null) {
                listener.onHighlightDrawComplete(highlightVO);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        setListener((OnPlayerEventsListener) context);
        stickyNoteCallback = (AddFixedEpubStickyNoteCallback) context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Read before the adapter is rebuilt and captured by the delayed runnable, so the position
        // restored is the one shown before the rotation.
        int newPageNumber = AppSession.getInstance().getCurrentPageIndex();
        GlobalDataManager.getInstance().setOrientationChanged(true);
        GlobalDataManager.getInstance().setZoomInProgress(false);
        SDKManager.getInstance().setHighLightMode(false);
        if (GlobalDataManager.getInstance().getCurrMode() == PlayerState.PEN_ENABLE) {
            GlobalDataManager.getInstance().setOrientationchanged(true);
        }
        pendingPage = -1;
        resetSearchState();
        hideSpinner();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AppSession.getInstance().setScreenWidth(metrics.widthPixels);
        AppSession.getInstance().setScreenHeight(metrics.heightPixels);
        AppSession.getInstance().setOrientation(Utils.getDeviceOrientation(getActivity()));
        // The adapter must know the new orientation before setData and prepare run, because it
        // lays out single pages or two-page spreads.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = Orientation.PORTRAIT;
            pageAdapter.setOrientation(orientation);
        } else {
            orientation = Orientation.LANDSCAPE;
            pageAdapter.setOrientation(orientation);
        }
        ((PageAdapter) viewPager.getAdapter()).setData(pageInfo, pages, pageList, bookId, bookVO);
        ((PageAdapter) viewPager.getAdapter()).prepare();
        ((PageAdapter) viewPager.getAdapter()).notifyDataSetChanged();
        updatePageNumber();
        // The cached web views and page holders refer to the old layout, so they are dropped once
        // the adapter has been rebound.
        GlobalDataManager.getInstance().getWebViews().clear();
        GlobalDataManager.getInstance().getPageHolder().clear();
        Handler hand = new Handler();
        // After 300 ms a tablet now in landscape goes through goToPage, which halves the stored
        // index, while a tablet now in portrait doubles it. For example, spread 3 becomes item 6.
        // Phones keep the same index.
        hand.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!Utils.isDeviceTypeMobile(getActivity())) {
                    if (AppSession.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                        goToPage(newPageNumber);
                    } else {
                        viewPager.setCurrentItem((newPageNumber) * 2);
                    }
                } else {
                    viewPager.setCurrentItem(newPageNumber);
                }
            }
        }, 300);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // disposables and pageStore must exist before subscribeToBusEvents runs, since it uses
        // both.
        disposables = new CompositeDisposable();
        pageStore = RxBus.getInstance();

        subscribeToBusEvents();
        // Registers this fragment as the global highlight manager listener, so highlight callbacks
        // arrive here from this point on.
        GlobalDataManager.getInstance().setHighlightmanagerListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh UserVO carrying the SDK user ID is published to both AppSession and
        // GlobalDataManager before any page renders.
        UserVO mUserVO = new UserVO();
        mUserVO.setUserID(KitabooSDKModel.getInstance().getUserID());
        AppSession.getInstance().setUser(mUserVO);
        GlobalDataManager.getInstance().setUserVO(mUserVO);
        GlobalDataManager.getInstance().setPenMarkerEventListner(this);
        rootView = inflater.inflate(R.layout.epub_fixed_layout, container, false);
        // The root layout's parameters are read into height and width here.
        int height = rootView.getLayoutParams().height;
        int width = rootView.getLayoutParams().width;
        assetLayout = (RelativeLayout) rootView.findViewById(R.id.assetlayout);
        // The progress bar must be found here because hideSpinner, hideProgress and
        // setProgressColor all use it later.
        progressBar = (ProgressBar) rootView.findViewById(R.id.pageprogress);
        // listener was set in onAttach, which the framework runs before onCreateView, so the host
        // is told the reader view now exists.
        listener.onReaderAttached();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The order matters: the last page is read from AppSession and ReaderState through
        // getCurrentPage and saved before AppSession.clear and the global destroy calls wipe that
        // state.
        SDKManager.getInstance().setLastVisitedSuccess(false);
        pageLoader.cancelLoad();
        IPage lastVisitedPage = getCurrentPage();
        if (listener != null) {
            listener.saveLastVisitedPage(lastVisitedPage);
        }
        // Dropping the listener after saving means any late callback skips the host through its
        // null checks.
        listener = null;
        // Clearing the subscriptions stops handleEvent before the singletons it depends on are
        // destroyed.
        disposables.clear();
        GlobalDataManager.getInstance().destroy();
        AppSession.getInstance().clear();
        SDKManager.getInstance().setCustomHighlightView(null);
        if (SDKManager.getInstance().getSearchData() != null && SDKManager.getInstance().getSearchData().size() > 0) {
            SDKManager.getInstance().getSearchData().clear();
        }
        SDKManager.getInstance().getSearchData().clear();
        SDKManager.getInstance().destroy();
        super.onDestroy();
    }

    @Override
    public void onNoteDragged(HighlightVO highlightVO) {
        // The host callback hears about the drag first; then the page view showing that folio
        // reloads its annotations.
        if (stickyNoteCallback != null) {
            stickyNoteCallback.onStickyNoteDragged(highlightVO);
        }
        int pageIndex;
        PageView pageView;
        if (!Utils.isDeviceTypeMobile(getActivity()) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // on tablets in landscape two folios share one spread
            int spineIndex = Integer.parseInt(highlightVO.getFolioID());
            if (spineIndex != 0) {
                pageIndex = Integer.parseInt(highlightVO.getFolioID()) / 2;
            } else {
                pageIndex = spineIndex;
            }
            pageView = pageAdapter.getPage(pageIndex);
        } else {
            pageView = pageAdapter.getPage(Integer.parseInt(highlightVO.getFolioID()));
        }
        if (pageView != null) {
            pageView.loadAnnotations(pageView, highlightVO.getFolioID());
        }
    }

    @Override
    public void onNoteTaped(HighlightVO highlightVO) {
        if (listener != null) {
            listener.onNoteClick(highlightVO);
            lastNoteFolioId = highlightVO.getFolioID();
        }
    }

    @Override
    public void onPause() {
        ErrorLogger.getInstance().logMessage("KitabooSDK", getResources().getString(R.string.activity_paused_msg));
        super.onPause();
        resetPageState();
        super.onPause();
    }

    @Override
    public void onPenDrawCompleted(PentoolVO pentoolVO) {
        if (listener != null) {
            listener.onPenDrawCompleted(pentoolVO);
        }
    }

    @Override
    public void onPenSelectedForDeletion(PentoolVO pentoolVO) {
        if (listener != null) {
            listener.onPenSelectedForDeletion(pentoolVO);
        }
    }

    @Override
    public void onPenUndoCompleted(PentoolVO pentoolVO) {
        if (listener != null) {
            listener.onPenUndoCompleted(pentoolVO);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {

        // Only this fragment's request code is handled. When the first result is a grant, the book
        // kept in pendingBookInfo is opened again; an empty result or a refusal sets the denied
        // flag and shows an alert.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openBook(pendingBookInfo);
            } else {
                storagePermissionDenied = true;
                DialogUtils.showOKAlert(new View(getActivity()), 1, getActivity(), getResources().getString(R.string.permission_request), getResources().getString(R.string.storage_permission_not_granted), null);
            }
        }

    }

    /**
     * Asks for both read and write storage, but only while read access is missing, so the request
     * is not repeated once read is granted.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }

    @Override
    public void onResume() {

        // Closes the screen with a toast when the user has refused before, read access is still
        // missing, and the system will not show a rationale for the write permission. This runs
        // before super.onResume.
        if (storagePermissionDenied && !hasStoragePermission() && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.permission_never_ask_msg), Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
        super.onResume();
    }

    @Override
    public void onStickynoteLongpress(View v) {
        if (listener != null) {
            listener.onStickynoteLongpress(v);
        }
    }

    @Override
    public void onStop() {
        ErrorLogger.getInstance().logMessage("KitabooSDK", getResources().getString(R.string.activity_stopped_msg));

        super.onStop();
    }

    public void hideSpinner() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Re-renders a folio's highlights through its PageRenderer, and only for a non-empty folio ID.
     * On tablets in landscape the folio is halved to find its spread, as in onNoteDragged.
     */
    private void refreshHighlight(HighlightVO highlightVO) {
        if (!highlightVO.getFolioID().isEmpty()) {
            PageView pageView;
            if (!Utils.isDeviceTypeMobile(getActivity()) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int spineIndex = Integer.parseInt(highlightVO.getFolioID());
                int pageIndex = 0;
                if (spineIndex != 0) {
                    pageIndex = Integer.parseInt(highlightVO.getFolioID()) / 2;
                } else {
                    pageIndex = spineIndex;
                }

                pageView = pageAdapter.getPage(pageIndex);
            } else {
                pageView = pageAdapter.getPage(Integer.parseInt(highlightVO.getFolioID()));
            }
            if (pageView != null) {
                // A spread holds two web views, so the renderer is chosen by which web view's
                // current page has the same folio ID. The scale comes from ReaderState so that
                // redrawn highlights match the current zoom.
                if (pageView.primaryWebView != null && pageView.primaryWebView.getCurrentpageVO().getFolioID()
                        .equals(highlightVO.getFolioID())) {
                    PageRenderer mHiPageRenderer = pageView.primaryRenderer;
                    if (mHiPageRenderer != null) {
                        mHiPageRenderer.setScale(ReaderState.getInstance().getScale());

                        mHiPageRenderer.render(
                                highlightVO.getFolioID(), false,
                                mHiPageRenderer);

                    }
                } else if (pageView.secondaryWebView != null && pageView.secondaryWebView.getCurrentpageVO().getFolioID()
                        .equals(highlightVO.getFolioID())) {
                    PageRenderer mHiPageRenderer = pageView.secondaryRenderer;
                    if (mHiPageRenderer != null) {
                        mHiPageRenderer.setScale(ReaderState.getInstance().getScale());

                        mHiPageRenderer
                                .render(
                                        highlightVO
                                                .getFolioID(),
                                        false, mHiPageRenderer);

                    }
                }
            }
        }
    }

    private void navigateToHighlight(HighlightVO highlightVO) {
        // Pauses the page being left, then turns the highlight's folio ID into a pager index.
        pauseCurrentPage();
        highlightVO.getStartWordId();
        highlightVO.getEndWordId();
        int index = Integer.parseInt(highlightVO.getFolioID());
        if (!Utils.isDeviceTypeMobile(getActivity())) {
            if (AppSession.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                if (AppSession.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    // On tablets in landscape folio 1 is forced to spread 0 and any folio from 2
                    // up is halved, so folio 6 goes to spread 3. Phones and portrait use the folio
                    // directly.
                    if (index == 1) {
                        index = 0;
                    }

                    if (index != 0 && index != 1) {
                        index = index / 2;
                    }

                }
            }
        }
        // Moves only when the target differs from the current item, so a highlight already on
        // screen does not trigger a page change.
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Updates an existing highlight in whichever web view of the target page view shows its folio.
     * The secondary view is tried only when the primary view has a page loaded that does not
     * match.
     */
    private void updateHighlightView(HighlightVO highlightVO) {
        if (pageAdapter != null) {
            PageView pageView;
            if (!Utils.isDeviceTypeMobile(getActivity()) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int spineIndex = Integer.parseInt(highlightVO.getFolioID());
                int pageIndex = 0;
                if (spineIndex != 0) {
                    pageIndex = Integer.parseInt(highlightVO.getFolioID()) / 2;
                } else {
                    pageIndex = spineIndex;
                }
                pageView = pageAdapter.getPage(pageIndex);
            } else {
                pageView = pageAdapter.getPage(Integer.parseInt(highlightVO.getFolioID()));
            }
            if (pageView != null) {
                if (pageView.primaryWebView.getCurrentpageVO() != null) {
                    if (pageView.primaryWebView.getCurrentpageVO().getFolioID().equals(highlightVO.getFolioID())) {
                        pageView.primaryWebView.updateHighlight(highlightVO);
                    } else if (pageView.secondaryWebView.getCurrentpageVO() != null) {
                        if (pageView.secondaryWebView.getCurrentpageVO().getFolioID().equals(highlightVO.getFolioID())) {
                            pageView.secondaryWebView.updateHighlight(highlightVO);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the search flag, keyword and page text in ReaderState, so web views loaded later do
     * not apply old search highlighting.
     */
    private void resetSearchState() {
        ReaderState.getInstance().setSearchActive(false);
        ReaderState.getInstance().setSearchKeyword("");
        ReaderState.getInstance().setPageText("");
    }

    /**
     * Used for elastic search results. It switches the mode to ELASTIC and then, 100 ms later,
     * highlights the current SDK search match inside the first pager child.
     */
    private void scrollToSearchResult() {
        GlobalDataManager.getInstance().setCurrMode(PlayerState.ELASTIC);
        // The child count is read before the delay. If the pager had no children at that moment,
        // the runnable does nothing even if pages attach before it runs.
        final int count = viewPager.getChildCount();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (count > 0) {
                    ViewGroup group = (ViewGroup) viewPager.getChildAt(0);
                    if (group.getChildCount() > 0 && group.getChildAt(0) instanceof FrameLayout) {
                        FrameLayout ChildFrameLayout = (FrameLayout) group.getChildAt(0);
                        FixedEpubWebView mWebView = (FixedEpubWebView) ChildFrameLayout
                                .getChildAt(0);
                        if (mWebView != null) {
                            // The first frame's web view is used when its chapter path equals the
                            // chapter of the current search item; otherwise the second frame is
                            // tried. The occurrence passed is the stored search index plus one, so
                            // index 0 highlights occurrence 1.
                            if (mWebView.getCurrentpageVO().chapterPath
                                    .equals(SDKManager.getInstance().getSearchAllData()
                                            .get(SDKManager.getInstance().getSearchIndexEpub()).getChapterName())) {
                                mWebView.highlightSearchResult(searchKeyword, "", (SDKManager.getInstance()
                                        .getSearchAllData()
                                        .get(SDKManager.getInstance()
                                                .getSearchIndexEpub())
                                        .getSearchIndex()) + 1);
                            } else {
                                if (group.getChildAt(1) instanceof FrameLayout) {
                                    FrameLayout nextChildFrameLayout = (FrameLayout) group
                                            .getChildAt(1);
                                    FixedEpubWebView mNextSideWebView = (FixedEpubWebView) nextChildFrameLayout
                                            .getChildAt(0);
                                    if (mNextSideWebView != null) {
                                        if (mNextSideWebView.getCurrentpageVO().chapterPath
                                                .equals(SDKManager.getInstance()
                                                        .getSearchAllData()
                                                        .get(SDKManager.getInstance()
                                                                .getSearchIndexEpub())
                                                        .getChapterName())) {
                                            mNextSideWebView.highlightSearchResult(searchKeyword, "", (SDKManager.getInstance()
                                                    .getSearchAllData()
                                                    .get(SDKManager.getInstance()
                                                            .getSearchIndexEpub())
                                                    .getSearchIndex()) + 1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }, 100);
    }

    private void disableInitialLoad() {
        // From here on onLoadStarted no longer registers the selection listener.
        initialLoad = false;
    }

    private void setupViewPager() {

        // A configured custom font path wins; a null or empty path falls back to the bundled
        // default font file.
        String customFontPath = com.rentalio.commons.utils.Utils.getFontFilePath();
        if (customFontPath != null && !customFontPath.isEmpty()) {
            typeface = Typefaces.get(context, customFontPath);
        } else {
            typeface = Typefaces.get(context, "kitabooread.ttf");
        }

        preferences = PreferenceManager
                .getDefaultSharedPreferences(getContext()
                        .getApplicationContext());
        // The static viewPager is assigned here, so this method must run after onCreateView has
        // set rootView. onLoadStarted calls it before the loader delivers onBookLoaded.
        viewPager = (CustomViewPagerFixedEpub) rootView.findViewById(R.id.viewpager);
        // Requests no offscreen pages to be kept around the current item.
        viewPager.setOffscreenPageLimit(0);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // The host's action bar, if it has one, loses its home and up affordances while the reader
        // is shown.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        // orientation is taken from the current configuration; onConfigurationChanged keeps it in
        // step afterwards.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = Orientation.PORTRAIT;
        } else {
            orientation = Orientation.LANDSCAPE;
        }

        // Only the mobile case is recorded; ReaderState's mobile flag is never cleared here.
        if (Utils
                .isDeviceTypeMobile(getActivity())) {
            ReaderState.getInstance().setMobile(true);

        }

    }

    /**
     * Pauses the engine of the current page view's first web view at once, and the second web
     * view's engine 100 ms later. This runs on every device and orientation; a missing second view
     * is skipped.
     */
    public void pauseWebViews() {
        final PageView pageView = pageAdapter
                .getPage(viewPager
                        .getCurrentItem());
        if (pageView != null) {
            FixedEpubWebView mFirstPageWebView = pageView
                    .getmFirstEpubPageView();
            if (mFirstPageWebView != null) {
                mFirstPageWebView.pauseEngine(mFirstPageWebView.getEngine());
            }
            // The page view is captured as final, so the delayed pause still targets the page that
            // was current when this method was called.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (pageView != null) {
                        FixedEpubWebView mSecWebView = pageView
                                .getmSecondEpubPageView();
                        if (mSecWebView != null) {
                            mSecWebView.pauseEngine(mSecWebView
                                    .getEngine());
                        }
                    }
                }
            }, 100);
        }

    }

    public void resumeWebViews() {
        // Search state is cleared first, so resuming the engines does not reapply an old search
        // highlight.
        resetSearchState();
        final PageView pageView = pageAdapter
                .getPage(viewPager
                        .getCurrentItem());
        if (pageView != null) {
            FixedEpubWebView mFirstPageWebView = pageView
                    .getmFirstEpubPageView();
            if (mFirstPageWebView != null) {
                mFirstPageWebView.resumeEngine(mFirstPageWebView.getEngine());
            }
            // The second web view is resumed only on tablets in landscape, 100 ms after the first;
            // elsewhere only the first engine is resumed.
            if (!Utils.isDeviceTypeMobile(getActivity())) {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (pageView != null) {
                                FixedEpubWebView mSecWebView = pageView.getmSecondEpubPageView();
                                if (mSecWebView != null) {
                                    mSecWebView.resumeEngine(mSecWebView.getEngine());
                                }
                            }
                        }
                    }, 100);
                }
            }
        }

    }

    /**
     * Every bus object goes to handleEvent. The empty onError and onComplete mean failures are not
     * reported, and under RxJava rules an error still ends the subscription, so no later events
     * would arrive.
     */
    public DisposableObserver<Object> createBusObserver() {
        return new DisposableObserver<Object>() {
            @Override
            public void onNext(Object object) {
                handleEvent(object);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the page view for the folio, halving the folio on landscape tablets (folio 9 gives
     * spread 4), and has it show the sticky note. The method is synchronized on the fragment, like
     * the other annotation updaters.
     */
    private synchronized void showStickyNote(View v, String folioId) {
        if (viewPager != null) {
            PageView pageView;
            if (!Utils.isDeviceTypeMobile(getActivity()) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int spineIndex = Integer.parseInt(folioId);
                int pageIndex = 0;
                if (spineIndex != 0) {
                    pageIndex = Integer.parseInt(folioId) / 2;
                } else {
                    pageIndex = spineIndex;
                }

                pageView = pageAdapter.getPage(pageIndex);
            } else {
                pageView = pageAdapter.getPage(Integer.parseInt(folioId));
            }
            if (pageView != null) {
                pageView.showStickyNote(v, folioId, pageView);
            }
        }
    }

    private void deleteHighlight(HighlightVO highlightVO) {
        PageView pageView;
        // Resolves the folio to a page view with the same spread mapping; removeHighlight is then
        // sent to whichever web view's current page matches the folio. When neither matches,
        // nothing is removed.
        if (!Utils.isDeviceTypeMobile(getActivity()) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int spineIndex = Integer.parseInt(highlightVO.getFolioID());
            int pageIndex = 0;
            if (spineIndex != 0) {
                pageIndex = Integer.parseInt(highlightVO.getFolioID()) / 2;
            } else {
                pageIndex = spineIndex;
            }
            pageView = pageAdapter.getPage(pageIndex);
        } else {
            pageView = pageAdapter.getPage(Integer.parseInt(highlightVO.getFolioID()));
        }
        if (pageView != null) {
            if (pageView.primaryWebView != null && pageView.primaryWebView.getCurrentpageVO().getFolioID().equals(highlightVO.getFolioID())) {
                if (pageView.primaryWebView != null) {
                    if (pageView.primaryWebView.getCurrentpageVO() != null) {
                        if (pageView.primaryWebView.getCurrentpageVO().getFolioID().equals(highlightVO.getFolioID())) {
                            pageView.primaryWebView.removeHighlight(highlightVO);
                        }
                    }

                }
            } else if (pageView.secondaryWebView != null && pageView.secondaryWebView.getCurrentpageVO().getFolioID().equals(highlightVO.getFolioID())) {
                if (pageView.secondaryWebView != null) {
                    if (pageView.secondaryWebView.getCurrentpageVO() != null) {
                        if (pageView.secondaryWebView.getCurrentpageVO().getFolioID().equals(highlightVO.getFolioID())) {
                            pageView.secondaryWebView.removeHighlight(highlightVO);
                        }
                    }

                }
            }
        }
    }

    public void setListener(OnPlayerEventsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBookLoaded(BookVO book) {
        try {
            this.bookVO = book;
            String base = AppSession.getInstance().getBasePath();
            SDKManager.getInstance().setNewEPubFixedBaseUrl(base);
            String tocPath;
            // The TOC file is looked up in order: toc.xhtml, then Text/toc.xhtml, then nav.xhtml
            // for V3 books. Other books try toc.ncx first. A null base path counts as empty, and
            // the last candidate is used without checking that it exists.
            if (AppSession.getInstance().getBook().getEpubEncryptionType().equals("V3")) {
                tocPath = (base != null ? base : "") + "toc.xhtml";
                if (!new File(tocPath).exists()) {
                    tocPath = (base != null ? base : "") + "/Text/toc.xhtml";
                }
                if (!new File(tocPath).exists()) {
                    tocPath = (base == null ? "" : base) + "nav.xhtml";
                }
            } else {
                tocPath = (base != null ? base : "") + "toc.ncx";
                if (!new File(tocPath).exists()) {
                    tocPath = (base != null ? base : "") + "toc.xhtml";
                }
                if (!new File(tocPath).exists()) {
                    tocPath = (base != null ? base : "") + "/Text/toc.xhtml";
                }
                if (!new File(tocPath).exists()) {
                    tocPath = (base == null ? "" : base) + "nav.xhtml";
                }
            }

            // The TOC entries are matched against the loaded book's spine list and stored in
            // tocList, AppSession and currentBook.
            tocList = TocBuilder.build(bookId,
                    tocPath, this.bookVO.getSpineList());

            // The search index is read from search.json under the base path, and the saved search
            // list for this book ID is taken from the database.
            pageLoader.importSearchIndex(AppSession.getInstance().getBasePath() + "/" + "search.json");
            currentBook.setSearchlist(DatabaseManager.getInstance(getActivity()).getAllSearchList(AppSession.getInstance().getBook().getBookID()));
            AppSession.getInstance().setTocList(tocList);
            currentBook.setTocdata(tocList);
            currentBook.setTocChapterTitleMap(SDKManager.getInstance().getTocChapterTitleMap());
            currentBook.setTocPagelistMap(SDKManager.getInstance().gettocPageListMap());
            book.setBookID(bookId);
            // The order matters: buildTocModel must produce spineSource before the chapter
            // sections and the per-folio list are derived from it.
            this.pageInfo = pageLoader.buildPages(bookVO);
            this.spineSource = pageLoader.buildTocModel();
            this.pages = pageLoader.buildChapters(spineSource);
            this.pageList = pageLoader.buildBookmarks(spineSource);
            currentBook.setAllPageColl(pageList);
            // Thumbnail entries are generated only when the SDK's list exists and is still empty,
            // so a list filled earlier is neither rebuilt nor duplicated.
            if (SDKManager.getInstance().getThumnailPage() != null && SDKManager.getInstance().getThumnailPage().size() == 0) {
                if (SDKManager.getInstance().getThumnailPage() != null && SDKManager.getInstance().getThumnailPage().size() == 0) {
                    for (int i = 0; i < spineSource.getChapterFiles().size(); i++) {
                        String chapterName = (String) spineSource.getChapterFiles().get(i);
                        ThumbListVO thumbListVO = new ThumbListVO();
                        String title = "";
                        // The thumbnail text is the chapter file name before its extension; for
                        // example, chapter3.xhtml gives chapter3 with value "3" when it is the
                        // fourth spine entry. A name with neither extension gets an empty title.
                        if (chapterName.contains("xhtml")) {
                            title = chapterName.split(".xhtml")[0];
                        } else if (chapterName.contains("html")) {
                            title = chapterName.split(".html")[0];
                        }
                        thumbListVO.setText(title);
                        thumbListVO.setValue(i + "");
                        thumbListVO.setSrc(chapterName);
                        SDKManager.getInstance().getThumnailPage().add(thumbListVO);

                    }
                }
            }

            // The host receives currentBook with its TOC, search data and pages before any page is
            // displayed.
            if (listener != null) {
                listener.onBookLoaded(currentBook);
            }
            ReaderState.getInstance().setChapterChangeListener((ChapterChangeListener) this);

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            AppSession.getInstance().setScreenWidth(metrics.widthPixels);
            AppSession.getInstance().setScreenHeight(metrics.heightPixels);
            AppSession.getInstance().setOrientation(Utils.getDeviceOrientation(getActivity()));
            // In landscape the first section becomes current straight away. With no sections this
            // get throws, and the catch below reports it as a failed load.
            if (AppSession.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                currentSection = pages.get(0);
                ReaderState.getInstance().setCurrentSection(currentSection);
            }
            // The adapter is created and installed only when the loader returned a book. The
            // current item read next relies on viewPager having been set up by setupViewPager.
            if (bookVO != null) {
                pageAdapter = new PageAdapter(getActivity());
                pageAdapter.setListener(this);
                pageAdapter.setData(this.pageInfo, pages, pageList, bookId, bookVO);
                pageAdapter.prepare();
                viewPager.setAdapter(pageAdapter);
            }
            AppSession.getInstance().setCurrentPageIndex(viewPager.getCurrentItem());
            // Item 0 is current at this point, so the first entry of pageList becomes the current
            // page in AppSession.
            currentPage = pageList.get(viewPager.getCurrentItem());
            ReaderState.getInstance().setPageList(pageList);
            ReaderState.getInstance().setSections(pages);
            AppSession.getInstance().setCurrentPage(currentPage);
            currentPage = pageList.get(viewPager.getCurrentItem());
            updatePageNumber();
            // Page changes drive both the reading state and the host notifications, through two
            // paths: onPageScrolled and onPageSelected.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // Keeps the latest scroll state reported by the pager.
                int pendingState;

                @Override
                public void onPageScrollStateChanged(int arg0) {
                    pendingState = arg0;
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                    if (listener != null) {
                        PageView pageView;

                        if (!Utils.isDeviceTypeMobile(getActivity()) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            pageView = pageAdapter.getPage(arg0);
                        } else {
                            pageView = pageAdapter.getPage(arg0);
                        }
                        if (pageView != null) {
                            IPage spine = pageView.getmFirstEpubPageView().getCurrentpageVO();
                            IPage[] pages;
                            // On landscape tablets both pages of the spread are reported;
                            // elsewhere only the single page is.
                            if (!Utils.isDeviceTypeMobile(context) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                pages = new IPage[]{pageView.getmFirstEpubPageView().getCurrentpageVO(), pageView.getmSecondEpubPageView().getCurrentpageVO()};
                            } else {
                                pages = new IPage[]{pageView.getmFirstEpubPageView().getCurrentpageVO()};
                            }

                            // The history index is computed after the pager settles. A landscape
                            // tablet turns spread 3 into 3 * 2 + 1 = 7 and spread 0 into 1, while
                            // phones and portrait store the 0-based item unchanged.
                            viewPager.post(() -> {
                                int scrollpageNo = viewPager.getCurrentItem();

                                if (context != null) {
                                    if (!Utils.isDeviceTypeMobile(getActivity()))
                                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                            if (scrollpageNo != 0) {
                                                scrollpageNo = scrollpageNo * 2;
                                            }
                                            scrollpageNo = scrollpageNo + 1;
                                        }
                                }

                                SDKManager.getInstance().setHistoryPageIndex(scrollpageNo);
                            });
                            if (pageView.getmFirstEpubPageView() == null || pageView.getmFirstEpubPageView().getCurrentpageVO() == null)
                                return;

                            Log.e("TAG", "FetchBookLastVisitedFolioResponse page change 21st:  NoOfPage :" + pageView.getmFirstEpubPageView().getCurrentpageVO().getPageID());
                            // The first page's ID identifies the change to the host; zoom and
                            // highlight mode are reset so they do not carry over to the new page.
                            listener.onPageChanged(pageView.getmFirstEpubPageView().getCurrentpageVO().getPageID(), pages);
                            GlobalDataManager.getInstance().setZoomInProgress(false);
                            SDKManager.getInstance().setHighLightMode(false);
                        }
                    }
                }

                @Override
                public void onPageSelected(int arg0) {
                    resetPageState();
                    int index = arg0;
                    updatePageNumber();
                    if (!Utils.isDeviceTypeMobile(getActivity())) {
                        if (AppSession.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                            currentSection = pages.get(index);
                            ReaderState.getInstance().setCurrentSection(currentSection);
                        } else {
                            currentPage = pageList.get(index);
                            AppSession.getInstance().setCurrentPage(currentPage);
                        }
                    } else {
                        currentPage = pageList.get(index);
                        AppSession.getInstance().setCurrentPage(currentPage);
                    }
                    // The stored index is the pager item, which means a spread index on landscape
                    // tablets. onConfigurationChanged reads this value back to restore the
                    // position after rotation.
                    AppSession.getInstance().setCurrentPageIndex(viewPager.getCurrentItem());
                    currentPage = pageList.get(viewPager.getCurrentItem());
                    hideSpinner();
                    if (listener != null) {
                        int pageNo = viewPager.getCurrentItem();
                        PageView pageView;

                        pageView = pageAdapter.getPage(pageNo);
                        if (pageView != null) {
                            IPage spine = pageView.getmFirstEpubPageView().getCurrentpageVO();
                            IPage[] pages;
                            if (!Utils.isDeviceTypeMobile(context) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                pages = new IPage[]{pageView.getmFirstEpubPageView().getCurrentpageVO(), pageView.getmSecondEpubPageView().getCurrentpageVO()};
                            } else {
                                pages = new IPage[]{pageView.getmFirstEpubPageView().getCurrentpageVO()};
                            }

                            viewPager.post(() -> {
                                int scrollpageNo = viewPager.getCurrentItem();
                                if (context != null) {
                                    if (!Utils.isDeviceTypeMobile(getActivity()))
                                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                            if (scrollpageNo != 0) {
                                                scrollpageNo = scrollpageNo * 2;
                                            }
                                            scrollpageNo = scrollpageNo + 1;
                                        }
                                }

                                SDKManager.getInstance().setHistoryPageIndex(scrollpageNo);
                            });

                            Log.e("TAG", "FetchBookLastVisitedFolioResponse page change 31st:  NoOfPage :" + pageView.getmFirstEpubPageView().getCurrentpageVO().getPageID());
                            listener.onPageChanged(pageView.getmFirstEpubPageView().getCurrentpageVO().getPageID(), pages);
                            GlobalDataManager.getInstance().setZoomInProgress(false);
                            SDKManager.getInstance().setHighLightMode(false);
                        }
                    }
                }
            });

            // The callback passed here does nothing; the call only replaces any callback that was
            // still waiting.
            runWhenReady(new PageReadyCallback() {

                @Override
                public void onReady() {
                }
            });
            // Opening the book always starts at page 0 through goToPage.
            goToPage(0);
        } catch (final Exception e) {
            listener
                    .onBookLoadingFailed(e);
        }
    }

    private synchronized void refreshCanvas(final AssetType type, final String folioId) {
        // Reloads the pen strokes that SDKManager holds for the folio and redraws the canvas of
        // whichever page in the resolved page view shows that folio. Errors are printed and
        // otherwise ignored.
        if (viewPager != null) {
            if (!Utils.isDeviceTypeMobile(getActivity()) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int spineIndex = Integer.parseInt(folioId);
                int pageIndex = 0;
                if (spineIndex != 0) {
                    pageIndex = Integer.parseInt(folioId) / 2;
                } else {
                    pageIndex = spineIndex;
                }
                PageView pageView = pageAdapter.getPage(pageIndex);
                if (pageView != null) {
                    try {

                        ArrayList<PentoolVO> pentoolVOArrayList = SDKManager.getInstance().getAllPenMarkerVO(folioId);

                        if (pageView.getmFirstEpubPageView() != null && pageView.getmFirstEpubPageView().getCurrentpageVO() != null && pageView.getmFirstEpubPageView().getCurrentpageVO().getFolioID().equals(folioId)) {
                            pageView.setPentoolDataFirstPage(pentoolVOArrayList);
                            pageView.firstPageCanvas.invalidate();
                        } else if (pageView.getmSecondEpubPageView() != null && pageView.getmSecondEpubPageView().getCurrentpageVO() != null && pageView.getmSecondEpubPageView().getCurrentpageVO().getFolioID().equals(folioId)) {
                            pageView.setPentoolDataSecondPage(pentoolVOArrayList);
                            pageView.secondPageCanvas.invalidate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                PageView pageView = pageAdapter.getPage(Integer.parseInt(folioId));
                if (pageView != null) {
                    try {

                        ArrayList<PentoolVO> pentoolVOArrayList = SDKManager.getInstance().getAllPenMarkerVO(folioId);

                        if (pageView.getmFirstEpubPageView() != null && pageView.getmFirstEpubPageView().getCurrentpageVO() != null && pageView.getmFirstEpubPageView().getCurrentpageVO().getFolioID().equals(folioId)) {
                            pageView.setPentoolDataFirstPage(pentoolVOArrayList);
                            pageView.firstPageCanvas.invalidate();
                        } else if (pageView.getmSecondEpubPageView() != null && pageView.getmSecondEpubPageView().getCurrentpageVO() != null && pageView.getmSecondEpubPageView().getCurrentpageVO().getFolioID().equals(folioId)) {

                            pageView.setPentoolDataSecondPage(pentoolVOArrayList);
                            pageView.secondPageCanvas.invalidate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void refreshWebViews() {
        // Refreshes every web view found in the frames of the first attached pager child only;
        // other attached children are not touched.
        if (viewPager.getChildCount() > 0) {
            ViewGroup group = (ViewGroup) viewPager.getChildAt(0);
            if (group.getChildCount() > 0) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i) instanceof FrameLayout) {
                        FrameLayout ChildFrameLayout = (FrameLayout) group.getChildAt(i);
                        FixedEpubWebView mWebView = (FixedEpubWebView) ChildFrameLayout.getChildAt(0);
                        if (mWebView != null) {
                            mWebView.refresh();
                        }
                    }
                }
            }
        }
    }

    private IPage getCurrentPage() {
        // On landscape tablets the current page is the first page of the current section;
        // elsewhere it is the page stored in AppSession. Returns null when neither is set, and
        // onDestroy passes that null to the host.
        if (!Utils.isDeviceTypeMobile(getActivity()) && AppSession.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            if (ReaderState.getInstance().getCurrentSection() != null && ReaderState.getInstance().getCurrentSection().getFirstPage() != null) {
                return ReaderState.getInstance().getCurrentSection().getFirstPage();
            }
        } else if (AppSession.getInstance().getCurrentPage() != null) {
            return AppSession.getInstance().getCurrentPage();
        }
        return null;
    }

    private void showHighlight(HighlightVO highlightVO) {
        // A note without highlighted text is redrawn through the renderer. Anything else is added
        // as a new highlight to the web view whose current page matches the folio, using the same
        // spread mapping as the other helpers.
        if (highlightVO.getHighlightedText().isEmpty()
                && !highlightVO.getNoteData().isEmpty()) {
            refreshHighlight(highlightVO);
        } else {
            if (pageAdapter != null) {
                PageView pageView;
                if (!Utils.isDeviceTypeMobile(getActivity()) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    int spineIndex = Integer.parseInt(highlightVO.getFolioID());
                    int pageIndex = 0;
                    if (spineIndex != 0) {
                        pageIndex = Integer.parseInt(highlightVO.getFolioID()) / 2;
                    } else {
                        pageIndex = spineIndex;
                    }
                    pageView = pageAdapter
                            .getPage(pageIndex);

                } else {
                    pageView = pageAdapter
                            .getPage(Integer.parseInt(highlightVO.getFolioID()));
                }
                if (pageView != null) {
                    if (pageView.primaryWebView.getCurrentpageVO() != null) {
                        if (pageView.primaryWebView.getCurrentpageVO().getFolioID().equals(highlightVO.getFolioID())) {
                            pageView.primaryWebView.addHighlight(highlightVO);
                        } else if (pageView.secondaryWebView.getCurrentpageVO() != null) {
                            if (pageView.secondaryWebView.getCurrentpageVO().getFolioID().equals(highlightVO.getFolioID())) {
                                pageView.secondaryWebView.addHighlight(highlightVO);
                            }
                        }
                    }
                }
            }
        }
    }

    private synchronized void showBookmark(BookMarkVO bookMarkVO) {
        // Halves the bookmark's folio on landscape tablets (folio 4 gives spread 2) and lets that
        // page view draw the bookmark.
        if (viewPager != null) {
            PageView pageView;
            if (!Utils.isDeviceTypeMobile(getActivity()) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int spineIndex = Integer.parseInt(bookMarkVO.getFolioID());
                int pageIndex = 0;
                if (spineIndex != 0) {
                    pageIndex = Integer.parseInt(bookMarkVO.getFolioID()) / 2;
                } else {
                    pageIndex = spineIndex;
                }

                pageView = pageAdapter.getPage(pageIndex);
            } else {
                pageView = pageAdapter.getPage(Integer.parseInt(bookMarkVO.getFolioID()));
            }
            if (pageView != null) {
                pageView.showBookmark(bookMarkVO, pageView);
            }
        }
    }

    private void setProgressColor(int color) {
        // The progress bar must already exist, which means onCreateView has run; the colour
        // multiplies onto the indeterminate drawable.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onPageLoadStarted(IPage page, WebView webView) {
        if (listener != null) {
            listener.onPageLoadingStart(page);
        }
    }

    @Override
    public void onPageTapped() {
        SDKManager.getInstance().setHighLightMode(false);
        if (listener != null) {
            listener.onTapofBookRenderer(null);
        }

    }

    @Override
    public void onLoadStarted() {
        setupViewPager();
        if (initialLoad) {
            ReaderState.getInstance().setSelectionListener((SelectionListener) this);
            hideSpinner();
        }
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFailed(Exception e) {
        if (listener != null) {
            listener.onBookLoadingFailed(e);
        }
    }

    /**
     * Runs the callback at once when ReaderState is not busy. Otherwise the callback stays stored
     * in the static field; no method here invokes it later.
     */
    public static void runWhenReady(PageReadyCallback callback) {
        pendingCallback = callback;
        if (!ReaderState.getInstance().isBusy()) {
            if (pendingCallback != null) {
                pendingCallback.onReady();
            }
        }
    }

    private void goToPage(int position) {
        // On landscape tablets a position of 0 or 1 opens spread 0 and larger positions are
        // halved, so position 7 opens spread 3. Phones and portrait use the position as the item.
        pauseCurrentPage();
        if (!Utils.isDeviceTypeMobile(getContext())) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (position == 1)
                    position = 0;

                if (position == 0 || position == 1) {
                    viewPager.setCurrentItem(position);
                } else {
                    viewPager.setCurrentItem(position / 2);

                }
            } else {
                viewPager.setCurrentItem(position);
            }
        } else {
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Routes each bus object by its runtime type to the matching action, and the first matching
     * branch wins. ClearEvent and unknown types are ignored.
     */
    private void handleEvent(Object accepted) {
        if (accepted instanceof BookOpenRequest) {
            // A request without book info is dropped, so openBook never receives null from here.
            BookOpenRequest request = (BookOpenRequest) accepted;
            if (request.getBookInfo() != null) {
                openBook(request.getBookInfo());
            }
        } else if (accepted instanceof DisableInitialLoadEvent) {
            disableInitialLoad();
        } else if (accepted instanceof PageLoadEvent) {
            setProgressColor(((PageLoadEvent) accepted).getColor());
        } else if (accepted instanceof CustomHighlightViewEvent) {
            SDKManager.getInstance().setCustomHighlightView(((CustomHighlightViewEvent) accepted).getView());
        } else if (accepted instanceof HighlightEvent) {
            HighlightEvent afterHighlight = (HighlightEvent) accepted;
            // An event whose highlight has empty text is redrawn through the renderer; otherwise
            // the existing highlight is updated in place.
            if (afterHighlight.getHighlight().getHighlightedText().isEmpty()) {
                refreshHighlight(afterHighlight.getHighlight());
            } else {
                updateHighlightView(afterHighlight.getHighlight());
            }
        } else if (accepted instanceof HighlightHolder) {
            showHighlight(((HighlightHolder) accepted).getHighlight());
        } else if (accepted instanceof PageChangeEvent) {
            PageChangeEvent e = (PageChangeEvent) accepted;
            // The same empty-text test chooses between redrawing and deleting the highlight.
            if (e.getHighlight().getHighlightedText().isEmpty()) {
                refreshHighlight(e.getHighlight());
            } else {
                deleteHighlight(e.getHighlight());
            }
        } else if (accepted instanceof AnnotationEvent) {
            AnnotationEvent anno = (AnnotationEvent) accepted;
            // Only the first bookmark of the event is shown, so the list must hold at least one
            // entry.
            showBookmark((BookMarkVO) anno.getBookmarks().get(0));
        } else if (accepted instanceof BookmarkEvent) {
            BookmarkEvent imageData = (BookmarkEvent) accepted;
            goToBookmark(imageData.getBookmark());
        } else if (accepted instanceof WatermarkPrintView) {
            WatermarkPrintView view = (WatermarkPrintView) accepted;
            openPrintPage(view.getView(), view.getText());
        } else if (accepted instanceof PageLoadParams) {
            PageLoadParams load = (PageLoadParams) accepted;
            // The chapter name is resolved to a page index and shown, with the event itself saying
            // whether the spread mapping applies.
            if (!load.getChapterName().toString().isEmpty()) {
                int pageNumber = findChapterIndex(load.getChapterName());
                goToPageInRange(pageNumber, load.isMobile());
            }
        } else if (accepted instanceof SearchEvent) {
            SearchEvent searchRequest = (SearchEvent) accepted;
            if (!searchRequest.getSearchText().isEmpty()) {
                // A normal search stores the text and highlights it at once. An elastic search
                // switches to ELASTIC mode and, after 100 ms, resolves the chapter to a page index
                // and runs a SearchTask on the shared thread pool.
                if (!searchRequest.isFromElasticSearch()) {
                    GlobalDataManager.getInstance().setSearchText(searchRequest.getSearchText());
                    showSearchResult(searchRequest.getSearchText(), searchRequest.getSearchItem());
                } else {
                    GlobalDataManager.getInstance().setCurrMode(PlayerState.ELASTIC);
                    searchKeyword = searchRequest.getSearchText();
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The sequential search index is read from SDKManager when the
                            // runnable runs, not when the event arrives.
                            SearchRequest searchReq = new SearchRequest(searchRequest.getSearchText(), searchRequest.getSearchItem(), searchRequest.isFromElasticSearch(), SDKManager.getInstance().getSearchSequentialIndexEpub(), searchRequest.isPrevButtonClicked(), searchRequest.isIndexHighlightRequired());
                            if (searchRequest.isFromElasticSearch()) {
                                if (!searchReq.getSearchItem().getChapterName().isEmpty()) {
                                    int pageNumber = findChapterIndex(searchReq.getSearchItem().getChapterName());
                                    searchReq.setResultIndex(pageNumber);
                                }
                            }
                            searchTask = new SearchTask();
                            searchTask.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, searchReq);
                        }
                    }, 100);

                }
            } else {
                // Empty search text ends the search. Elastic searches also return to NAVIGATION
                // mode and refresh the web views to remove their highlights; the keyword and page
                // text are then cleared in every case.
                if (searchRequest.isFromElasticSearch()) {
                    GlobalDataManager.getInstance().setCurrMode(PlayerState.NAVIGATION);
                    refreshWebViews();
                }
                AppSession.getInstance().setSearchKeyword("");
                ReaderState.getInstance().setSearchActive(false);
                ReaderState.getInstance().setPageText("");
            }
        } else if (accepted instanceof HighlightReference) {
            HighlightReference reference = (HighlightReference) accepted;
            navigateToHighlight(reference.getHighlight());
        } else if (accepted instanceof FolioIndexRequest) {
            FolioIndexRequest binding = (FolioIndexRequest) accepted;
            // The folio ID must parse as an integer. Landscape tablets map folio 1 to spread 0 and
            // halve larger values, so folio 8 opens spread 4.
            int scrollpageNo = Integer.parseInt(binding.getFolioId());
            if (!Utils.isDeviceTypeMobile(getActivity()))
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (scrollpageNo == 1)
                        scrollpageNo = 0;

                    if (scrollpageNo != 0 && scrollpageNo != 1) {
                        scrollpageNo = scrollpageNo / 2;
                    }
                }
            pauseCurrentPage();
            viewPager.setCurrentItem(scrollpageNo);
        } else if (accepted instanceof AssetEvent) {

            AssetEvent assetEvent = (AssetEvent) accepted;
            // HighlightNote loads pen and annotation data for the folio; RefreshCanvas only
            // redraws existing pen strokes.
            if (assetEvent.getAssetType().equals(AssetType.HighlightNote)) {
                loadPentoolData(assetEvent.getAssetType(), assetEvent.getFolioId());
            } else if (assetEvent.getAssetType().equals(AssetType.RefreshCanvas)) {

                refreshCanvas(assetEvent.getAssetType(), assetEvent.getFolioId());
            } else if (!assetEvent.getAssetType().equals(AssetType.AddCanvas) && assetEvent.getAssetType().equals(AssetType.PentoolUndoAndDelete)) {
                PageView pageView;
                int pageIndex;
                int spineIndex = Integer.parseInt(assetEvent.getFolioId());
                if (!Utils.isDeviceTypeMobile(getActivity()) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    if (spineIndex != 0) {
                        pageIndex = Integer.parseInt(assetEvent.getFolioId()) / 2;
                    } else {
                        pageIndex = spineIndex;
                    }
                } else {
                    pageIndex = spineIndex;
                }
                pageView = pageAdapter.getPage(pageIndex);
                pageView.refreshPentool(pageView, assetEvent.getFolioId());
            }

        } else if (accepted instanceof CustomVideoBookControllerViewTabBinding) {
            CustomVideoBookControllerViewTabBinding binding = (CustomVideoBookControllerViewTabBinding) accepted;
            refreshPage(binding.getPage());
        } else if (accepted instanceof DocumentUpdateEvent) {
            DocumentUpdateEvent document = (DocumentUpdateEvent) accepted;
            addStickyNote(document.getView(), document.getFolioId());
        } else if (accepted instanceof PrintPageViewHolder) {
            PrintPageViewHolder pageViewHolder = (PrintPageViewHolder) accepted;
            showStickyNote(pageViewHolder.getView(), pageViewHolder.getData());
        } else if (accepted instanceof SelectionFlag) {
            // Selection on switches the global mode to HIGHLIGHT and off switches it to
            // NAVIGATION. In both cases the web views of the current page are resumed.
            SelectionFlag flag = (SelectionFlag) accepted;
            if (flag.isOn()) {
                GlobalDataManager.getInstance().setCurrMode(PlayerState.HIGHLIGHT);
            } else {
                GlobalDataManager.getInstance().setCurrMode(PlayerState.NAVIGATION);
            }
            resumeWebViews();
        } else if (accepted instanceof PenEnableEvent) {
            pageAdapter.getPage(viewPager.getCurrentItem());
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Utils.isDeviceTypeMobile(context);
            }

            // Pen mode is set globally with the done flag cleared, and this fragment is registered
            // again to receive pen marker events.
            GlobalDataManager.getInstance().setCurrMode(PlayerState.PEN_ENABLE);
            GlobalDataManager.getInstance().setDoneClicked(false);
            GlobalDataManager.getInstance().setPenMarkerEventListner(this);

        } else if (accepted instanceof PenColorState) {
            PenColorState flag = (PenColorState) accepted;
            GlobalDataManager.getInstance().setPenColor(flag.getColor());

        } else if (accepted instanceof PenSizeState) {
            PenSizeState flag = (PenSizeState) accepted;
            GlobalDataManager.getInstance().setPenSize(flag.getSize());

        } else if (accepted instanceof NavigationModeEvent) {
            GlobalDataManager.getInstance().setCurrMode(PlayerState.NAVIGATION);

        } else if (accepted instanceof OnOffFlag) {
            OnOffFlag flag = (OnOffFlag) accepted;
            // Sticky-note mode is switched on or back to navigation by the flag.
            if (flag.isOn()) {
                GlobalDataManager.getInstance().setCurrMode(PlayerState.STICKYNOTE);
            } else {
                GlobalDataManager.getInstance().setCurrMode(PlayerState.NAVIGATION);
            }

        } else if (!(accepted instanceof ClearEvent)) {
            // This binding type triggers scrolling to the current elastic search result; the
            // binding's own data is not read.
            if (accepted instanceof CustomAudioBookControllerViewTabLandBinding) {
                CustomAudioBookControllerViewTabLandBinding binding = (CustomAudioBookControllerViewTabLandBinding) accepted;
                scrollToSearchResult();
            } else if (accepted instanceof RefreshWebViewsEvent) {
                refreshWebViews();
            } else if (accepted instanceof NavigationEvent) {
                pauseWebViews();
            }
        }

    }

    private void openPrintPage(PrintPageIconView pepPageIcon, String watermark) {
        // Opens the print activity for the icon's chapter path with the watermark text.
        // FLAG_ACTIVITY_NEW_TASK is added to the intent before it starts.
        Intent i = new Intent(context, WebViewPrintActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("isOriantationLocked", false);
        b.putString("path", pepPageIcon.getPageDetail().getChapterName());
        b.putString("readerType", "fixedePub");
        b.putString("watermarktext", watermark);
        i.putExtras(b);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    private synchronized void addStickyNote(View v, String folioId) {
        // Same folio-to-spread mapping as showStickyNote; the resolved page view adds the note
        // view.
        if (viewPager != null) {
            PageView pageView;
            if (!Utils.isDeviceTypeMobile(getActivity()) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int spineIndex = Integer.parseInt(folioId);
                int pageIndex = 0;
                if (spineIndex != 0) {
                    pageIndex = Integer.parseInt(folioId) / 2;
                } else {
                    pageIndex = spineIndex;
                }
                pageView = pageAdapter.getPage(pageIndex);
            } else {
                pageView = pageAdapter.getPage(Integer.parseInt(folioId));
            }
            if (pageView != null) {
                pageView.addStickyNote(v, folioId, pageView);
            }
        }
    }

    private void goToBookmark(BookMarkVO bookMarkVO) {
        // The bookmark's chapter ID indexes pageList directly, and that entry's name is resolved
        // back to an index through findChapterIndex. When two entries share a name, navigation
        // goes to the first.
        int chapetr = bookMarkVO.getChapterID();
        if (!pageList.get(chapetr).getChapterName().isEmpty()) {
            int pageNumber = findChapterIndex(pageList.get(chapetr).getChapterName());
            goToPageInRange(pageNumber, Boolean.valueOf(Utils.isDeviceTypeMobile(getActivity())));
        }
    }

    private synchronized void loadPentoolData(final AssetType type, final String folioId) {
        // Loads the folio's saved pen data through ContentLoader, passes it to the page view with
        // both web views, reloads annotations and then redraws the canvas of the matching page.
        if (viewPager != null) {
            if (!Utils.isDeviceTypeMobile(getActivity()) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int spineIndex = Integer.parseInt(folioId);
                int pageIndex = 0;
                if (spineIndex != 0) {
                    pageIndex = Integer.parseInt(folioId) / 2;
                } else {
                    pageIndex = spineIndex;
                }
                PageView pageView = pageAdapter.getPage(pageIndex);
                if (pageView != null) {
                    try {
                        // get() blocks the calling thread until the loader returns. Interruption
                        // or a loader failure is printed, and the page view is left unchanged.
                        String pentoolData = new ContentLoader(getActivity()).executeOnExecutor(AppExecutors.EXECUTOR, folioId).get();
                        pageView.loadPentoolData(pentoolData, folioId, pageView.getmFirstEpubPageView(), pageView.getmSecondEpubPageView());
                        pageView.loadAnnotations(pageView, folioId);
                        ArrayList<PentoolVO> pentoolVOArrayList = SDKManager.getInstance().getAllPenMarkerVO(folioId);

                        if (pageView.getmFirstEpubPageView() != null && pageView.getmFirstEpubPageView().getCurrentpageVO() != null && pageView.getmFirstEpubPageView().getCurrentpageVO().getFolioID().equals(folioId)) {
                            pageView.setPentoolDataFirstPage(pentoolVOArrayList);
                            // Landscape tablets use postInvalidate here, while phones and portrait
                            // call invalidate directly.
                            pageView.firstPageCanvas.postInvalidate();
                        } else if (pageView.getmSecondEpubPageView() != null && pageView.getmSecondEpubPageView().getCurrentpageVO() != null && pageView.getmSecondEpubPageView().getCurrentpageVO().getFolioID().equals(folioId)) {
                            pageView.setPentoolDataSecondPage(pentoolVOArrayList);
                            pageView.secondPageCanvas.postInvalidate();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                PageView pageView = pageAdapter.getPage(Integer.parseInt(folioId));
                if (pageView != null) {
                    try {
                        String pentoolData = new ContentLoader(getActivity()).executeOnExecutor(AppExecutors.EXECUTOR, folioId).get();
                        pageView.loadPentoolData(pentoolData, folioId, pageView.getmFirstEpubPageView(), pageView.getmSecondEpubPageView());
                        pageView.loadAnnotations(pageView, folioId);
                        ArrayList<PentoolVO> pentoolVOArrayList = SDKManager.getInstance().getAllPenMarkerVO(folioId);
                        if (pageView.getmFirstEpubPageView() != null && pageView.getmFirstEpubPageView().getCurrentpageVO() != null && pageView.getmFirstEpubPageView().getCurrentpageVO().getFolioID().equals(folioId)) {
                            pageView.setPentoolDataFirstPage(pentoolVOArrayList);
                            pageView.firstPageCanvas.invalidate();
                        } else if (pageView.getmSecondEpubPageView() != null && pageView.getmSecondEpubPageView().getCurrentpageVO() != null && pageView.getmSecondEpubPageView().getCurrentpageVO().getFolioID().equals(folioId)) {
                            pageView.setPentoolDataSecondPage(pentoolVOArrayList);
                            pageView.secondPageCanvas.invalidate();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void showSearchResult(String keyword, SearchItemVO searchItem) {
        // Takes the chapter and the page text from the search item and hands them to the match
        // highlighter.
        String searchChapter = searchItem.getChapterName();
        String pageText = searchItem.get_pageTextData();
        highlightSearchMatch(searchChapter, keyword, pageText);
    }

    private void highlightSearchMatch(String searchChapter, String keyword, String pageText) {
        // An empty chapter name is ignored. Otherwise the chapter is resolved to an index, mapped
        // to a pager item, shown, and the web view whose folio ID equals that chapter index is
        // resumed and asked to highlight the keyword.
        if (!searchChapter.isEmpty()) {
            int chapter = findChapterIndex(searchChapter);
            int pageNumber;
            FixedEpubWebView mWebView = null;
            if (!Utils.isDeviceTypeMobile(getActivity()) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // On landscape tablets chapter 1 maps to spread 0 and chapters from 2 up are
                // halved, so chapter 5 opens spread 2.
                if (chapter == 1) {
                    pageNumber = 0;
                } else {
                    pageNumber = chapter;
                }
                if (pageNumber != 0 && pageNumber != 1) {
                    pageNumber = pageNumber / 2;
                }
            } else {
                pageNumber = chapter;
            }
            pauseCurrentPage();
            viewPager.setCurrentItem(pageNumber);
            final PageView pageView = pageAdapter.getPage(Integer.parseInt(String.valueOf(pageNumber)));
            if (pageView != null) {
                // The folio ID is compared with the chapter index as a string, so chapter 5
                // matches the web view whose folio ID is "5".
                if (pageView.getmFirstEpubPageView().getCurrentpageVO().getFolioID().equals(chapter + "")) {
                    mWebView = pageView.getmFirstEpubPageView();
                    if (mWebView != null) {
                        mWebView.resumeEngine(mWebView.getEngine());
                    }
                } else if (pageView.getmSecondEpubPageView() != null && pageView.getmSecondEpubPageView().getCurrentpageVO().getFolioID().equals(chapter + "")) {
                    mWebView = pageView.getmSecondEpubPageView();
                    if (mWebView != null) {
                        mWebView.resumeEngine(mWebView
                                .getEngine());
                    }
                }

                // The search state is stored in ReaderState in both cases. If the pager already
                // reports the target item, the highlight is posted 100 ms later; otherwise it is
                // applied at once.
                if (viewPager.getCurrentItem() != pageNumber) {
                    ReaderState.getInstance().setSearchActive(true);
                    ReaderState.getInstance().setSearchKeyword(keyword);
                    ReaderState.getInstance().setPageText(pageText);
                    final FixedEpubWebView webView = mWebView;
                    if (webView != null) {
                        webView.highlightSearchText(keyword, pageText);
                    }
                } else {
                    ReaderState.getInstance().setSearchActive(true);
                    ReaderState.getInstance().setSearchKeyword(keyword);
                    ReaderState.getInstance().setPageText(pageText);
                    final FixedEpubWebView webView = mWebView;
                    delayHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (webView != null) {
                                webView.highlightSearchText(keyword, pageText);
                            }
                        }
                    }, 100);
                }
            }
        }
    }

    private synchronized void scrollToSearchMatch(String searchChapter, String keyword, String pageText, int NoOfResult, boolean skip, boolean isfindAllReq) {
        // The count is taken before the delay, so the runnable acts only when the pager had
        // attached children when the call was made.
        final int count = viewPager.getChildCount();
        // Portrait and landscape phones highlight in the first web view of the first pager child.
        // Landscape tablets check every frame of that child and compare chapter paths.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!searchChapter.isEmpty()) {
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (count > 0) {
                            ViewGroup group = (ViewGroup) viewPager.getChildAt(0);
                            if (group != null && group.getChildCount() > 0 && group.getChildAt(0) instanceof FrameLayout) {
                                FrameLayout ChildFrameLayout = (FrameLayout) group.getChildAt(0);
                                FixedEpubWebView mWebView = (FixedEpubWebView) ChildFrameLayout.getChildAt(0);
                                if (mWebView != null) {
                                    // When isfindAllReq is set, the given occurrence number is
                                    // highlighted; otherwise -1 is passed.
                                    if (isfindAllReq) {
                                        mWebView.highlightSearchResult(keyword, pageText, NoOfResult);
                                    } else {
                                        mWebView.highlightSearchResult(keyword, pageText, -1);
                                    }
                                }
                            }
                        }
                    }
                }, 100);
            }
        } else {
            if (com.rentalio.commons.utils.Utils.isDeviceTypeMobile(context)) {
                if (!searchChapter.isEmpty()) {
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (count > 0) {
                                ViewGroup group = (ViewGroup) viewPager.getChildAt(0);
                                if (group != null && group.getChildCount() > 0 && group.getChildAt(0) instanceof FrameLayout) {
                                    FrameLayout ChildFrameLayout = (FrameLayout) group.getChildAt(0);
                                    FixedEpubWebView mWebView = (FixedEpubWebView) ChildFrameLayout.getChildAt(0);
                                    if (mWebView != null) {
                                        if (isfindAllReq) {
                                            mWebView.highlightSearchResult(keyword, pageText, NoOfResult);
                                        } else {
                                            mWebView.highlightSearchResult(keyword, pageText, -1);
                                        }

                                    }
                                }
                            }
                        }
                    }, 100);
                }
            } else {
                if (!searchChapter.isEmpty()) {
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (count > 0) {
                                ViewGroup group = (ViewGroup) viewPager.getChildAt(0);
                                if (group.getChildCount() > 0) {
                                    for (int i = 0; i < group.getChildCount(); i++) {
                                        if (group.getChildAt(i) instanceof FrameLayout) {
                                            FrameLayout ChildFrameLayout = (FrameLayout) group.getChildAt(i);
                                            FixedEpubWebView mWebView = (FixedEpubWebView) ChildFrameLayout.getChildAt(0);
                                            if (mWebView != null) {
                                                // Only the web view showing the chapter of the
                                                // current SDK search item gets the specific
                                                // occurrence, stored index plus one; the other web
                                                // view in the spread gets -1.
                                                if (mWebView
                                                        .getCurrentpageVO().chapterPath
                                                        .equals(SDKManager.getInstance()
                                                                .getSearchAllData()
                                                                .get(SDKManager.getInstance()
                                                                        .getSearchIndexEpub())
                                                                .getChapterName())) {
                                                    mWebView.highlightSearchResult(keyword, pageText,
                                                            SDKManager.getInstance()
                                                                    .getSearchAllData()
                                                                    .get(SDKManager.getInstance()
                                                                            .getSearchIndexEpub())
                                                                    .getSearchIndex() + 1);
                                                } else {
                                                    mWebView.highlightSearchResult(
                                                            keyword,
                                                            pageText,
                                                            -1);

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }, 100);
                }
            }
        }

    }

    private void goToPageInRange(int pageNumber, Boolean isMobile) {
        // Pauses the current page, then maps the page number for tablets in landscape: 0 and 1
        // become spread 0 and others are halved, so page 9 opens spread 4. The isMobile argument
        // is unboxed, so it must not be null.
        pauseCurrentPage();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !isMobile) {
            if (pageNumber == 0 || pageNumber == 1) {
                pageNumber = 0;
            } else {
                pageNumber = pageNumber / 2;
            }
        }
        viewPager.setCurrentItem(pageNumber);
    }

    private synchronized void refreshPage(IPage page) {
        // Maps the page's folio ID to its spread on landscape tablets and asks that page view to
        // refresh with the given page.
        if (viewPager != null) {
            PageView pageView;
            if (!Utils.isDeviceTypeMobile(getActivity()) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int spineIndex = Integer.parseInt(page.getFolioID());
                int pageIndex;
                if (spineIndex != 0) {
                    pageIndex = Integer.parseInt(page.getFolioID()) / 2;
                } else {
                    pageIndex = spineIndex;
                }
                pageView = pageAdapter.getPage(pageIndex);
            } else {
                pageView = pageAdapter.getPage(Integer.parseInt(page.getFolioID()));
            }
            if (pageView != null) {
                pageView.refreshPage(page, pageView);
            }
        }
    }

    @Override
    public void onTextSelected(String text, float x, float y, float paraX,
                               float paraY, float x1, float y1) {
        pauseCurrentPage();
        Rect rect = new Rect((int) x, (int) y, (int) paraX,
                (int) paraY);
        if (listener != null) {
            listener.onPageTextSelected(rect, text);
        }
        showPopupAt(rect.height(),
                rect.width(), x, y);
    }

    private void showPopupAt(final float height,
                             final float width, final float x, final float y) {

        ((Activity) context).runOnUiThread(new Runnable() {
            Rect rect1;

            @Override
            public void run() {
                final DisplayMetrics displayMetrics = getResources()
                        .getDisplayMetrics();
                final int screenWidth = displayMetrics.widthPixels;
                final int screenHeight = displayMetrics.heightPixels;
                rect1 = new Rect();

                // The density-scaled left edge decides which half of the screen the selection is
                // on, while popupX is built from the unscaled x.
                rect1.left = (int) (x
                        * getResources().getDisplayMetrics().density);
                rect1.top = (int) (y
                        * getResources().getDisplayMetrics().density);

                // The popup sits 100 px below the scaled top and is moved back up by 100 when that
                // would pass the screen height.
                popupY = rect1.top + 100;
                // On landscape tablets, a selection in the second web view that starts in the left
                // half is shifted right by half the screen width. Otherwise a right-half selection
                // is pinned at half width, and for the first web view it is pinned at width / 2 -
                // width / 4.
                if (!Utils.isDeviceTypeMobile(getActivity()) && context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    if (GlobalDataManager.getInstance().isSecondwebview()) {
                        if (rect1.left < screenWidth / 2) {
                            popupX = (int) (x + screenWidth / 2);
                        } else {
                            popupX = (screenWidth / 2);
                        }
                    } else {

                        if (rect1.left < screenWidth / 2) {
                            popupX = (int) (x);
                        } else {
                            popupX = screenWidth / 2 - screenWidth / 4;
                        }
                    }

                } else {
                    // On phones and in portrait: width 1200, density 2 and x = 200 give a scaled
                    // left of 400, which is under 600, so popupX = 200 + 300 = 500. Right-half
                    // selections are placed at 600.
                    if (rect1.left < screenWidth / 2) {
                        popupX = (int) (x + screenWidth / 4);
                    } else {
                        popupX = screenWidth / 2;
                    }
                }

                if (popupY > screenHeight) {
                    popupY = popupY - 100;
                }

                SDKManager.getInstance().getHighlightView().showPopup(assetLayout, popupX, popupY, (int) height, (int) width);
            }
        });
    }

    @Override
    public void onPageLoaded(final IPage page, WebView webView) {
        hideProgress();
        if (listener != null) {
            if (SDKManager.getInstance().isPageThumbPressed()) {
                SDKManager.getInstance().setIspageHistoryRequired(true);
            }
            listener.onPageFinished(page);
            listener.setFixedePubViewScale(webView.getWidth(),
                    webView.getHeight());
        }
    }

    @Override
    public void onHighlightClicked(HighlightVO highlightVO, float x, float y,
                                   float x1, float y1) {
        // The tap is forwarded and the popup shown only for highlights whose creator has the
        // current SDK user ID.
        if (listener != null
                && highlightVO.getCreatedByUserVO().getUserID() == KitabooSDKModel
                .getInstance().getUserID()) {
            listener.onHighlightTaped(highlightVO);
            Rect rect = new Rect((int) x, (int) y, (int) x1,
                    (int) y1);

            showPopupAt(rect.height(),
                    rect.width(), x, y);
        }
    }

    @Override
    public void onChapterNavigate(boolean isNext, final String s) {
        // A null or empty target is ignored. On the UI thread only the file name after the last
        // slash is kept, so OEBPS/Text/ch3.xhtml becomes ch3.xhtml, and it is then resolved and
        // shown.
        if (getActivity() != null && !TextUtils.isEmpty(s)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String file = s.substring(s.lastIndexOf("/") + 1, s.length());
                    int pageNumber = findChapterIndex(file);
                    goToPageInRange(pageNumber, Boolean.valueOf(Utils.isDeviceTypeMobile(getActivity())));
                }
            });
        }
    }

    private int findChapterIndex(String chapter) {
        // Returns the index of the first pageList entry whose chapter name matches
        // case-insensitively. Returns 0 when nothing matches or the list is empty, so an unknown
        // chapter opens the first page.
        for (int i = 0; i < pageList.size(); i++) {

            // Every ../ in the argument is removed before comparing, so ../Text/a.xhtml is
            // compared as Text/a.xhtml.
            if(chapter.contains("../")){
                chapter=chapter.replace("../","");
            }
            if (pageList.get(i).getChapterName()
                    .equalsIgnoreCase(chapter)) {
                return i;
            }
        }
        return 0;
    }

    public HighlightVO findHighlightAt(Point p) {
        // Uses the page view at the current pager item, which must exist, and returns the
        // highlight under the point, or null when there is none.
        PageView pageView = pageAdapter.getPage(
                viewPager.getCurrentItem());
        pageView.setView(pageView);
        if (pageView.containsHighlight(p)) {
            return pageView.getHighlightAt(p);
        }
        return null;
    }

    private void resetPageState() {
    }

    public void openBook(ClientBookInfoInterface clientBookInfo) {
        // The book path, ISBN and ID are logged, and a fresh session book carries the encryption
        // type before any loading begins.
        ErrorLogger.getInstance().logInfo("KitabooSDK", "playBook :" + clientBookInfo.getBookPath() + " " + clientBookInfo.getBookISBN() + " " + clientBookInfo.getBookID());
        ErrorLogger.getInstance().logInfo("KitabooSDK", "playBook :" + getResources().getString(R.string.book_open_msg));
        SDKManager.getInstance().getGetLocalBookData().setBookID(clientBookInfo.getBookID());
        // Kept so that a load paused for permission can be retried with the same info.
        pendingBookInfo = clientBookInfo;
        AppSession.getInstance().setBook(new BookVO());
        AppSession.getInstance().getBook().setEpubEncryptionType(clientBookInfo.encryptType());
        SDKManager.getInstance().setEpubEncryptionType(clientBookInfo.encryptType());
        // Below API 33, when Utils.checkForM is true and read access is missing, the method only
        // asks for permission and returns. The book is then opened from
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < 33 && Utils.checkForM() && !hasStoragePermission()) {
            requestStoragePermission();
        } else if (clientBookInfo.isEncrypt() && clientBookInfo.encryptType().equals("V2")) {

            // V2-encrypted books have their files rewritten in place, keyed by the SDK's current
            // ISBN, and load only if SDKManager does not report the book as tampered.
            File file = new File(clientBookInfo.getBookPath());
            decryptFiles(file, SDKManager.getInstance().getCurrentBookISBN());
            if (!SDKManager.getInstance().isTampered()) {
                bookId = clientBookInfo.getBookID();
                currentBook = new BookVO();
                currentBook.setBookID(bookId);
                currentBook.setEncrypt(clientBookInfo.isEncrypt());
                currentBook.setEpubEncryptionType(clientBookInfo.encryptType());
                AppSession.getInstance().setBook(currentBook);
                // The loader gets this fragment as its listener before startLoad, so its callbacks
                // reach this fragment.
                pageLoader.setListener(this);
                pageLoader.startLoad(getActivity(),
                        clientBookInfo.getBookPath());
                currentBook.seteBooktype(EBookType.FIXEDEPUB);

            } else {
                // When the book is reported as tampered, confirming the alert resets the flag and
                // finishes the host activity.
                DialogUtils.OKClickListener listener = new DialogUtils.OKClickListener() {
                    @Override
                    public void onOKClick(View v) {
                        SDKManager.getInstance().setTampered(false);
                        if (context != null) {
                            ((Activity) context).finish();
                        }
                    }
                };

                DialogUtils.showOKAlert(new View(context), 1, context, "Book launch failed", "Something has gone wrong, please download the book again.", listener);
            }
        } else if (clientBookInfo.isEncrypt() && clientBookInfo.encryptType().equals("V3")) {
            bookId = clientBookInfo.getBookID();
            currentBook = new BookVO();
            currentBook.setBookID(bookId);
            currentBook.setEncrypt(clientBookInfo.isEncrypt());
            currentBook.setEpubEncryptionType(clientBookInfo.encryptType());
            AppSession.getInstance().setBook(currentBook);
            pageLoader.setListener(this);
            pageLoader.startLoad(getActivity(),
                    clientBookInfo.getBookPath());
            currentBook.seteBooktype(EBookType.FIXEDEPUB);
        } else {
            bookId = clientBookInfo.getBookID();
            currentBook = new BookVO();
            currentBook.setBookID(bookId);
            currentBook.setEncrypt(clientBookInfo.isEncrypt());
            currentBook.setEpubEncryptionType(clientBookInfo.encryptType());
            AppSession.getInstance().setBook(currentBook);
            pageLoader.setListener(this);
            pageLoader.startLoad(getActivity(),
                    clientBookInfo.getBookPath());
            currentBook.seteBooktype(EBookType.FIXEDEPUB);
        }
    }

    /**
     * Walks the book directory recursively and rewrites qualifying files in place through
     * FileWriter.write with a key derived from the ISBN. The argument must be an existing
     * directory, because listFiles returns null otherwise. From openBook this runs only for V2
     * books, so the key from the rotated ISBN is the one used.
     */
    public void decryptFiles(File decryptedFileDirectory, String bookISBN) {
        String path;
        File file;
        for (File f : decryptedFileDirectory.listFiles()) {
            // The folder test looks at the whole path, parent folders included. An excluded
            // directory falls to the else branch, where opening it as a FileInputStream throws,
            // and the catch skips it together with everything inside.
            if (f.isDirectory() && f.getPath().contains("images") == false && f.getPath().contains("CSS") == false &&
                    f.getPath().contains("js") == false && f.getPath().contains("fonts") == false) {
                decryptFiles(f, bookISBN);
            } else {
                try {
                    // the key moves the ISBN's last four characters to the front
                    String part1 = bookISBN.substring(0, bookISBN.length() - 4);
                    // An ISBN shorter than four characters makes substring throw; the catch only
                    // prints it, so that file is skipped and the walk goes on.
                    String part2 = bookISBN.substring(bookISBN.length() - 4);
                    String reversed = part2 + part1;
                    // V3 books get a different key built from the same last four characters.
                    String reversedWook = "wook" + part2;
                    path = f.getPath();
                    file = new File(path);
                    FileInputStream fstream = new FileInputStream(file);
                    // Only files whose path contains none of the listed markers are read and
                    // rewritten. For example, an .xhtml chapter is rewritten, while .jpg, .css,
                    // .json and .mp3 files and nav.xhtml are left as they are.
                    if (!f.getPath().contains("lastvisited_page.png") && f.isDirectory() == false && f.getPath().contains(".opf") == false && f.getPath().contains(".css") == false && f.getPath().contains(".ncx") == false &&
                            f.getPath().contains(".json") == false && f.getPath().contains(".jpg") == false && f.getPath().contains(".xpgt") == false &&
                            f.getPath().contains("mimetype") == false && f.getPath().contains(".woff") == false && f.getPath().contains(".mp4") == false &&
                            f.getPath().contains(".webm") == false && f.getPath().contains(".xml") == false && f.getPath().contains(".smil") == false &&
                            f.getPath().contains(".mp3") == false && !f.getPath().contains("nav.xhtml")) {
                        fileContent = "";
                        fileContent = readStream(fstream);
                        if (AppSession.getInstance().getBook().getEpubEncryptionType().equals("V3")) {
                            FileWriter.write(fileContent, reversedWook, f.getPath());
                        } else {
                            FileWriter.write(fileContent, reversed, f.getPath());
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

        }
    }

    /**
     * Reads the whole stream as text in the platform default charset and ends every line with a
     * newline, so CRLF endings become LF and any non-empty input ends with a newline. Empty input
     * gives an empty string. Closing the reader also closes the stream.
     */
    public String readStream(InputStream inputStream) throws Exception {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            stringBuilder.append(line).append("\n");
        }
        reader.close();
        return stringBuilder.toString();
    }

    @Override
    public void onStickyNoteClicked(HighlightVO highlightVO) {
        if (listener != null) {
            listener.onNoteClick(highlightVO);
        }
        lastNoteFolioId = highlightVO.getFolioID();
    }

    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {

    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onImmersiveTextSelected(String text) {

    }

    @Override
    public void onPagetextSelected(final Rect rect,
                                   String selectedText) {

    }

    @Override
    public void onPagetextSelectedDictionary(WordRectVO wordRectVOs) {

    }


    @Override
    public void onHighlightTaped(HighlightVO highlightVO) {

    }

    @Override
    public void changeAnnotationColor(int color) {

    }

    @Override
    public void saveCurrentAnnotation(CustomAnnotationsView currentAnnotationsView) {

    }

    @Override
    public void annotationsDrawCompleted(CustomAnnotationsVO customAnnotationsVO) {

    }

    @Override
    public void annotationCreated(MotionEvent event) {

    }

    @Override
    public void closeDictionary() {

    }

    /**
     * Carries one elastic search through SearchTask: the keyword, the search item with its chapter
     * and page text, the sequential result index, and the previous-button and highlight-all flags.
     */
    public class SearchRequest {
        String searchText;
        SearchItemVO searchItem;
        /**
         * Filled from the event's isFromElasticSearch value.
         */
        boolean chapterSearch;
        int searchIndex;
        boolean indexHighlightRequired, prevButtonClicked;
        /**
         * Set to the page index resolved from the search item's chapter name before the task runs.
         */
        int resultIndex;

        public SearchRequest(String searchText, SearchItemVO searchItem, boolean chapterSearch, int searchIndex, boolean prevButtonClicked, boolean indexHighlightRequired) {
            this.searchText = searchText;
            this.searchItem = searchItem;
            this.chapterSearch = chapterSearch;
            this.searchIndex = searchIndex;
            this.prevButtonClicked = prevButtonClicked;
            this.indexHighlightRequired = indexHighlightRequired;
        }

        /**
         * Returns the sequential result index, which scrollToSearchMatch receives as the
         * occurrence number to highlight.
         */
        public int getSearchIndex2() {
            return searchIndex;
        }

        public String getSearchText() {
            return searchText;
        }

        public SearchItemVO getSearchItem() {
            return searchItem;
        }

        public boolean isIndexHighlightRequired() {
            return indexHighlightRequired;
        }

        public boolean isPrevButtonClicked() {
            return prevButtonClicked;
        }

        public void setResultIndex(int resultIndex) {
            this.resultIndex = resultIndex;
        }
    }

    /**
     * Runs on the shared pool, but doInBackground only passes the request through. All the work
     * happens in onPostExecute, which scrolls to and highlights the match.
     */
    private class SearchTask extends PageTask<SearchRequest, Void, SearchRequest> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SearchRequest doInBackground(SearchRequest... searchRequestArray) {
            // Only the first request in the array is used.
            SearchRequest searchRequest = searchRequestArray[0];
            return searchRequest;
        }

        @Override
        protected void onPostExecute(SearchRequest searchRequest) {
            // The search index becomes the occurrence number, the previous-button flag fills the
            // skip parameter, and the highlight-required flag decides between that occurrence and
            // -1.
            scrollToSearchMatch(searchRequest.getSearchItem().getChapterName(), searchRequest.getSearchText(), searchRequest.getSearchItem().get_pageTextData(), searchRequest.getSearchIndex2(), searchRequest.isPrevButtonClicked(), searchRequest.isIndexHighlightRequired());
            super.onPostExecute(searchRequest);
        }

        @Override
        public int getPriority() {
            // Fixed priority value returned to PageTask for this task.
            return 4;
        }
    }

    public class PageCallback {
    }

}
