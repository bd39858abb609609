package reader;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rentalio.bookreader.EquationEditor.AddEquationEditorCallback;
import com.rentalio.bookreader.custom_package.ControlledViewPager;
import com.rentalio.bookreader.protractor.AddProtractorEventListener;
import com.rentalio.bookreader.protractor.ProtractorView;
import com.rentalio.bookreader.renderer.PageTask;
import com.rentalio.bookreader.renderer.PageView;
import com.rentalio.bookreader.views.ZoomablePage;
import com.rentalio.commons.KitabooSDKModel;
import com.rentalio.commons.datamodel.IPage;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.datamodel.PDFPage;
import com.rentalio.commons.listener.HighlightManagerListener;
import com.rentalio.commons.listener.PenMarkerEventListner;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.renderClient.OnPlayerEventsListener;
import com.rentalio.commons.renderClient.bus.AssetType;
import com.rentalio.commons.renderClient.bus.AssetTypeForReview;
import com.rentalio.commons.sdkDatamodel.ClientBookInfoInterface;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.threadpool.GlobalThreadPool;
import com.rentalio.commons.utils.AlphanumComparator;
import com.rentalio.commons.utils.Utils;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.PentoolVO;
import com.rentalio.customui.datamodel.SearchItemVO;
import com.rentalio.customui.datamodel.UserVO;
import com.rentalio.customui.datamodel.WordRectVO;
import com.rentalio.customui.interfaces.AudioAutoPlayControlListener;
import com.rentalio.customui.interfaces.BoomarkActionListner;
import com.rentalio.customui.interfaces.TextAnnotationCallback;
import com.rentalio.customui.textAnnotation.AddTextAnnotationEventListener;
import com.rentalio.customui.textAnnotation.CustomFloatingActionButton;
import com.rentalio.customui.views.CustomAnnotationsVO;
import com.rentalio.customui.views.CustomAnnotationsView;
import com.rentalio.customui.views.CustomIconEditText;
import com.rentalio.customui.views.ScalableEditText;
import com.rentalio.database.dbmanager.SdkDatabaseManager;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.commons.Constants.EBookType;
import com.rentalio.epubreader.views.SideBookMarkView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import tools.PageEventListener;
import tools.ProtractorCallback;
import tools.ProtractorJsInterface;

import adapter.PageAdapter;
import bus.RxBus;
import callbacks.PageMarkupListener;
import callbacks.BookInteractionListener;
import db.LinkDatabase;
import com.rentalio.commons.utils.DialogUtils;
import logging.ErrorLogger;
import registry.EventRegistry;
import app.highlight.CustomAssetView;

import events.AnnotationDrawEvent;
import app.reader.state.AnnotationEvent;
import app.reader.state.AnnotationFlag;
import events.AnnotationRemoveEvent;
import events.AudioPlaybackEvent;
import app.reader.state.BookOpenRequest;
import app.reader.state.ClearEvent;
import app.reader.state.CurrentItemHolder;
import app.reader.state.CurrentItemIndex;
import app.reader.state.CurrentItemPosition;
import events.CustomHighlightViewEvent;
import app.reader.state.DocumentUpdateEvent;
import app.reader.state.EnabledFlag;
import events.EquationEditorButtonEvent;
import app.reader.state.FlagValueHolder;
import app.reader.state.FolioAnnotations;
import app.reader.state.FolioIdHolder;
import app.reader.state.FolioIdWrapper;
import events.FolioIndexRequest;
import app.reader.state.HighlightEvent;
import app.reader.state.HighlightHolder;
import app.reader.state.HighlightPosition;
import app.reader.state.HighlightReference;
import app.reader.state.LinkCollectionAsset;
import app.reader.state.NavigationEvent;
import app.reader.state.OnOffFlag;
import app.reader.state.PageChangeEvent;
import app.reader.state.PageLoadEvent;
import app.reader.state.PageLoadParams;
import events.PageRangeEvent;
import app.reader.state.PenColorState;
import events.PenDrawEvent;
import app.reader.state.PenEnableEvent;
import app.reader.state.AssetEvent;
import app.reader.state.PenSizeState;
import events.ProtractorRequestEvent;
import events.ReaderStateEvent;
import events.ReaderStatusEvent;
import app.reader.state.ReadingFlag;
import events.RefreshEvent;
import events.ReloadEvent;
import app.reader.state.SearchEvent;
import events.SearchHighlightEvent;
import app.reader.state.SelectionFlag;
import events.TextAnnotationFlag;
import app.reader.state.ViewWrapper;
import app.reader.state.VisibilityFlag;
import app.reader.state.ZoomState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookReaderFragment extends Fragment implements PageMarkupListener, ProtractorCallback, HighlightManagerListener, BookInteractionListener, PenMarkerEventListner, TextAnnotationCallback, View.OnDragListener, PageEventListener, AddEquationEditorCallback {


    public ProtractorView protractorView;
    private OnPlayerEventsListener playerListener; // Listener for reader events (annotations, highlights, etc.)
    private ControlledViewPager pager; // Custom ViewPager controlling page navigation with zoom support
    private View rootView; // The root view of this fragment layout
    private RxBus eventBus; // Event bus for subscribing to reader events via RxJava
    private CompositeDisposable disposables; // Manages subscriptions to avoid memory leaks

    private AudioAutoPlayControlListener audioControlListener;
    private AddTextAnnotationEventListener textAnnotationListener;

    /**
     * Listener for protractor add/update/delete events.
     */
    private AddProtractorEventListener protractorListener;

    private String bookPath;

    private int initialPage;

    private ViewPager.SimpleOnPageChangeListener pageChangeListener;
    LinearLayout dragParent; // Container view for drag-related UI elements
    SearchTask searchTask; // AsyncTask responsible for performing text search on pages
    ArrayList<WordRectVO> searchHighlightRects; // Stores rectangles where search terms are highlighted on the page
    private SearchItemVO currentSearchItem; // Represents the currently selected search result item
    private ClientBookInfoInterface bookInfo; // Contains book metadata provided by the client
    private boolean isStart; // The jump-to-book flag the book was opened with
    private ArrayList<LinkVO> markupList; // MPO links of all currently shown pages
    private ArrayList<LinkVO> mpoList; // MPO links of a single page
    private ArrayList<LinkVO> audioSyncList; // List of audio synchronization items
    private float zoomScale;
    private ArrayList<LinkVO> allLinks; // Complete set of link objects in the book
    private ArrayList<LinkVO> extraLinks; // Extra or auxiliary links
    private ArrayList<LinkVO> pendingLinks; // Links pending sync or rendering

    public Dialog protractorDialog; // Dialog to interact with the protractor tool
    public ProtractorJsInterface protractorJsInterface; // JavaScript bridge of the protractor page

    private View.DragShadowBuilder dragShadow; // Shadow view shown during a drag action
    private final int permissionRequestCode = 2001; // Constant request code for permissions
    private int lastPosition = -1;
    /**
     * new Handler() binds to the Looper of the thread that creates the fragment, so every posted
     * runnable runs on that thread.
     */
    private Handler handler = new Handler(); // Handler used to post UI thread actions
    SideBookMarkView leftBookmark, rightBookmark; // Left/right bookmark views for toggling bookmarks

    private HashMap<String, BookMarkVO> bookmarksByFolio; // Map of chapter bookmarks by folio ID
    private String openTimestamp = "1970-01-01 00:00:01"; // Time stamp set on the pages when they are opened

    private String landscapeOnePageMode = "landscape_one_page"; // Landscape one-page mode
    private String portraitMode = "portrait"; // Portrait mode of the Reader

    /**
     * In modes 0 and 2, single pages are mapped to spreads on rotation. Any other value is reset
     * to 0 after a portrait rotation.
     */
    private int pageMode = 0; // Page layout mode chosen by the user

    public void showProtractorDialog() {
        // Does nothing while detached, because the dialog needs an attached context and activity.
        if (!this.isAdded() || this.getContext() == null || this.getActivity() == null) {
            return;
        }
        protractorJsInterface = new ProtractorJsInterface();
        protractorDialog = new Dialog(this.getContext(), R.style.Theme_Dialog);
        protractorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        protractorDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        protractorDialog.setContentView(R.layout.protator_view);

        // The dialog is sized to the PDF page width and height held by SDKManager.
        protractorDialog.getWindow().setLayout(SDKManager.getInstance().getPdfPageWidth(), SDKManager.getInstance().getPdfPageHeight());


        protractorView = (ProtractorView) protractorDialog.findViewById(R.id.webview);
        protractorJsInterface.setCallback(this);
        protractorView.clearCache(true);
        protractorView.loadUrl("file:///android_asset/protractor-tool/index.html");
        protractorView.getSettings().setJavaScriptEnabled(true);
        protractorView.getSettings().setLoadWithOverviewMode(true);
        protractorView.getSettings().setUseWideViewPort(true);
        protractorView.setBackgroundColor(Color.TRANSPARENT);
        // The web page reaches protractorJsInterface as window.android, and its results come back
        // through this fragment's ProtractorCallback methods.
        protractorView.addJavascriptInterface(protractorJsInterface, "android");
        protractorDialog.setTitle(null);
        protractorDialog.setCancelable(false);
        protractorDialog.setCanceledOnTouchOutside(false);
        protractorDialog.show();

        protractorView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(protractorView, url);
                int height = protractorView.getMeasuredHeight();
                int width = protractorView.getMeasuredWidth();

                protractorView.evaluateJavascript("javascript:document.getElementById('protractorCanvas').width", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // evaluateJavascript returns the string "null" when the canvas is absent,
                        // and the scale is left as it was. Otherwise scalex is the host view width
                        // divided by the canvas width, for example 1200 / 800 = 1.5.
                        if (!value.equalsIgnoreCase("null")) {
                            GlobalDataManager.getInstance().setScalex(GlobalDataManager.getInstance().getView().getWidth() / Float.parseFloat(value));

                        }
                    }
                });

                protractorView.evaluateJavascript("javascript:document.getElementById('protractorCanvas').height", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                        if (!value.equalsIgnoreCase("null")) {
                            // Same rule for height: scaley is the host view height divided by the
                            // canvas height.
                            GlobalDataManager.getInstance().setScaley(GlobalDataManager.getInstance().getView().getHeight() / Float.parseFloat(value));

                        }
                    }
                });


            }
        });
        protractorView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Leave protractor mode on Back when the web view has no history
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;
                    if (webView.canGoBack() == false) {

                        GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);

                    }

                }

                // Every key is consumed and the dialog is not cancelable, so Back never closes it.
                // Back only switches the mode to navigation when the web view has no history.
                return true;
            }
        });

    }


    /**
     * Subscribes to RxBus events using a disposable observer.
     *
     * If the event bus already has a subscription, it is released through
     * {@code disposables} first; then a new observer from {@link #createObserver()}
     * is subscribed, receiving the events on the Android main thread.
     */
    private void subscribeToEvents() {
        // An earlier subscription is released first, so events are not delivered twice to this
        // fragment.
        if (eventBus.hasSubscription()) {
            eventBus.dispose(disposables);
        }
        // Events are observed on the main thread because handleEvent changes views.
        disposables.add(eventBus.toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(createObserver()));
    }

    /**
     * Creates a {@link DisposableObserver} for listening to RxBus events.
     *
     * This observer forwards all incoming events to {@link #handleEvent(Object)}
     * for centralized processing and ignores unused completion and error callbacks.
     *
     * @return A new {@link DisposableObserver<Object>} instance.
     */
    public DisposableObserver<Object> createObserver() {
        return new DisposableObserver<Object>() {
            @Override
            public void onNext(Object t) {
                handleEvent(t); // Forward events to the main handler
            }

            @Override
            public void onComplete() {
                // Not used
            }

            // An onError ends the subscription. With this empty body no further events reach
            // handleEvent, and nothing here subscribes again.
            @Override
            public void onError(Throwable e) {
                // Not used
            }
        };
    }


    /**
     * Clears the selected highlight state on the current page by passing -1
     * to the highlight manager of every {@link PageView} on it.
     */
    public void clearHighlightState() {
        ViewGroup pageWrapper = (ViewGroup) pager.getPageViewAt(pager.getCurrentItem());
        if (pageWrapper != null) {
            ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
            try {
                for (int i = 0; i < pageContainer.getChildCount(); i++) {
                    if (pageContainer.getChildAt(i).getClass() == PageView.class) {
                        PageView pageView = (PageView) pageContainer.getChildAt(i);
                        if (pageView.getAssetsViewGroup().getHighlightManager() != null) {
                            // -1 is passed in place of a highlight index.
                            pageView.getAssetsViewGroup().getHighlightManager().selectHighlight(-1);
                        }
                    }
                }
            } catch (Exception e) {
                //
            }
        }
    }


    /**
     * Handles long-press interaction on a ScalableEditText annotation.
     * <p>
     * When triggered, this method makes the drag handle view visible
     * and initiates a drag operation for the annotation.
     *
     * @param view a ScalableEditText
     */
    @Override
    public void onAnnotationLongPressed(ScalableEditText view) {
        // dragParent is shown so it can receive the drop, and onDrag hides it again after
        // ACTION_DROP. On mobile devices, onViewCreated sets no drag listener on it.
        dragParent.setVisibility(View.VISIBLE);
        startAnnotationDrag(view);
    }


    /**
     * Called when the fragment is first attached to its host context (usually an Activity).
     *
     * This method:
     * <ul>
     *     <li>Assigns the context as the {@link OnPlayerEventsListener} for reader events.</li>
     *     <li>Registers the context as an event listener in {@link GlobalDataManager}.</li>
     *     <li>Registers this fragment as a {@link TextAnnotationCallback}.</li>
     *     <li>Assigns the context as the text annotation, protractor and audio auto play listener.</li>
     * </ul>
     *
     * @param context The context (typically the hosting Activity) to which this fragment is attached.
     *                It must implement {@link OnPlayerEventsListener}.
     */
    @Override
    public void onAttach(Context context) {
        // The host must implement OnPlayerEventsListener, AddTextAnnotationEventListener,
        // AddProtractorEventListener and AudioAutoPlayControlListener. If any is missing, the cast
        // throws ClassCastException here.
        super.onAttach(context);

        // Assign the context as an ebook player event listener
        setPlayerListener((OnPlayerEventsListener) context);

        // Register the context to listen for global reader events
        GlobalDataManager.getInstance().addEventListener((OnPlayerEventsListener) context);

        // Register this fragment as a text annotation callback
        GlobalDataManager.getInstance().addTextAnnotationListener((TextAnnotationCallback) this);

        // Assign the context as a listener for text annotation events
        textAnnotationListener = (AddTextAnnotationEventListener) context;

        // Assign the context as a listener for protractor events
        protractorListener = (AddProtractorEventListener) context;

        // Assign the context as a listener for audio auto play control
        audioControlListener = (AudioAutoPlayControlListener) context;
    }


    /**
     * Handles changes in the device configuration, specifically screen orientation changes.
     * <p>
     * Dismisses the protractor dialog and popups, passes the new orientation to the
     * page adapter and, after a short delay, moves to the page index matching the
     * new orientation (special handling while read aloud or audio sync is playing).
     *
     * @param newConfig The updated configuration after an orientation or configuration change.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {

        pager.clearCachedViews();

        // Dismiss protractor dialog if visible
        if (protractorDialog != null)
            protractorDialog.dismiss();

        SDKManager.getInstance().callOnConfigChanged();

        // Close any active protractor popups
        if (SDKManager.getInstance().getActiveProtractPopup1() != null)
            SDKManager.getInstance().getActiveProtractPopup1().dismiss();
        if (SDKManager.getInstance().getActiveProtractPopup2() != null)
            SDKManager.getInstance().getActiveProtractPopup2().dismiss();

        // Save current page position before orientation changes
        final int position = GlobalDataManager.getInstance().getCurrentPagePosition();

        // Flags the rotation in the SDK. Every mode except pen, sticky note and text annotation
        // then falls back to navigation, so tools such as the protractor, highlight or dictionary
        // do not survive a rotation.
        SDKManager.getInstance().setConfigchanged(true);

        // Reset to navigation mode if not in special annotation/pen state
        if (GlobalDataManager.getInstance().getCurrMode() != GlobalDataManager.PlayerState.PEN_ENABLE
                && GlobalDataManager.getInstance().getCurrMode() != GlobalDataManager.PlayerState.STICKYNOTE
                && GlobalDataManager.getInstance().getCurrMode() != GlobalDataManager.PlayerState.MODE_TEXT_ANNOTATION)
            GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);

        super.onConfigurationChanged(newConfig);

        // Update book adapter layout for new orientation
        if (pager.getAdapter() != null)
            ((PageAdapter) pager.getAdapter()).setOrientation(newConfig.orientation);

        // Post-layout logic to adjust the page after orientation change
        pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 300 ms after the change and works from the position read before the
                // rotation, so page callbacks fired during the new layout do not change which page
                // is restored. In portrait, an active read aloud or audio sync takes priority over
                // that position and shows the audio page.
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    double roundof = 0;


                    // Maps a single-page index to a two-page spread index. Because position / 2 is
                    // integer division, Math.round receives a whole number and changes nothing.
                    // Even positions give position / 2 and odd positions give position / 2 + 1, so
                    // 0→0, 1→1, 2→1, 3→2, 4→2 and 5→3.
                    if (position % 2 == 0) {
                        Log.e("JORDAN_LANDSCAPE_0", "previousposition" + position);
                        roundof = Math.round(position / 2);
                        Log.e("JORDAN_LANDSCAPE_0", "roundof1" + roundof);
                    }

                    else {
                        roundof = (Math.round(position / 2)) + 1;
                        Log.e("JORDAN_LANDSCAPE_1", "roundof1" + roundof);
                    }

                    pager.setCurrentItem((int) roundof);
                    // Both branches make the pager fill its FrameLayout parent again after the
                    // jump.
                    FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    pager.setLayoutParams(params);

                } else {
                    // If audio sync or read aloud is playing, show the active page
                    if (SDKManager.getInstance().isReadAloudPlaying() || SDKManager.getInstance().isAudioSyncPlaying())
                        pager.setCurrentItem(SDKManager.getInstance().getPageIndexforAudioSync());
                    else {
                        // Modes 0 and 2 use the same spread-to-page mapping.
                        if (pageMode == 0) {
                            // This reverses the spread mapping, so spread p goes to page p * 2 - 1
                            // (2→3, 3→5). A round trip keeps the page: page 3 → spread 2 → page 3.
                            // Spread 0 gives -1, and ViewPager.setCurrentItem clamps a negative
                            // item to 0.
                            pager.setCurrentItem(position * 2 - 1);
                            Log.e("JORDAN_PORTRAIT_0", "previousposition" + position);
                            Log.e("JORDAN_PORTRAIT_0", "" + (position * 2 - 1));
                        }

                        else if (pageMode == 2) {
                            pager.setCurrentItem(position * 2 - 1);
                            Log.e("JORDAN_PORTRAIT_2", "" + (position * 2 - 1));
                        }

                        else {
                            // Any other mode keeps the index as it is. It then resets both the
                            // fragment's and the SDK's page mode to 0, so the next rotation uses
                            // the mode 0 mapping.
                            pager.setCurrentItem(position);
                            Log.e("JORDAN_PORTRAIT_1", "previousposition" + position);
                            pageMode = 0;
                            SDKManager.getInstance().setPageMode(0);
                        }


                    }
                    FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    pager.setLayoutParams(params);
                }
            }
        }, 300);

    }

    /**
     * Lifecycle method called when the fragment is first created.
     * <p>
     * Performs initialization tasks such as:
     * - Calling the superclass {@code onCreate}
     * - Initializing a {@link CompositeDisposable} for managing RxJava subscriptions
     * - Retrieving the event bus instance
     * - Subscribing to event bus events
     * - Initializing a {@link ViewPager.SimpleOnPageChangeListener} for handling page changes
     * - Ensuring a {@link HashMap} for bookmarks is initialized
     *
     * @param savedInstanceState the previously saved state, if any; may be {@code null}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new CompositeDisposable();
        eventBus = RxBus.getInstance();
        subscribeToEvents();
        pageChangeListener = new PageChangeListener();

        if (bookmarksByFolio == null)
            bookmarksByFolio = new HashMap<String, BookMarkVO>();
    }


    /**
     * Inflates the fragment layout and initializes UI and logic.
     * This method is called by the system when the fragment is being created.
     * It handles several global setup operations, such as:
     * - View inflation
     * - Initialization of user and global data
     * - Setting up global event listeners
     * - Applying the requested orientation based on the book display mode
     *
     * @param inflater           The LayoutInflater used to inflate the fragment's layout.
     * @param container          The parent view that the fragment's UI should be attached to.
     * @param savedInstanceState If the fragment is being re-created from a previous state, this is the
     *                           state. Otherwise, this is null.
     * @return The root view for the fragment's UI.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.kitaboo_fixedlayout_view, container, false);


        // Notify the listener that the reader view has been attached
        playerListener.onReaderAttached();

        // Set initial user data and current mode
        UserVO loggedInUser = new UserVO();
        // A new user object holding only the user ID replaces the global one each time the view is
        // created, and the mode is reset to navigation.
        loggedInUser.setUserID(KitabooSDKModel.getInstance().getUserID());
        GlobalDataManager.getInstance().setUserVO(loggedInUser);
        GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);

        // Register listeners for global reader interactions
        GlobalDataManager.getInstance().setHighlightmanagerListener(this);
        GlobalDataManager.getInstance().setPenMarkerEventListner(this);
        GlobalDataManager.getInstance().setProtractorUpdateDeleteListener(this); // Register for protractor update/delete events

        // Set orientation based on book display mode saved in SDK
        if (SDKManager.getInstance().getBookMode().equalsIgnoreCase(landscapeOnePageMode))
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else if (SDKManager.getInstance().getBookMode().equalsIgnoreCase(portraitMode))
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // Book modes other than landscape one-page and portrait leave the requested orientation
        // unchanged.
        return rootView;
    }


    /**
     * Called when the fragment is being destroyed.
     * This is where resource cleanup is performed, including:
     * - Clearing listener references
     * - Releasing event bus and reactive streams
     * - Releasing adapter and pager resources
     * - Saving the last visited page
     * - Clearing temporary or cached data
     */
    @Override
    public void onDestroy() {
        SDKManager.getInstance().setCustomHighlightView(null);
        IPage page = null;

        if (pager != null && ((PageAdapter) pager.getAdapter()) != null) {

            IPage[] pages = null;
            if (((PageAdapter) pager.getAdapter()).getPagesAt(GlobalDataManager.getInstance().getCurrentPagePosition()) != null)
                pages = ((PageAdapter) pager.getAdapter()).getPagesAt(GlobalDataManager.getInstance().getCurrentPagePosition());

            if (pages != null && pages.length != 0) {
                // In a two-page spread, the second page is saved as the last visited page. It is
                // picked before the adapter is released.
                page = pages.length > 1 ? pages[1] : pages[0];
            }

            ((PageAdapter) pager.getAdapter()).release();
            pager.clearPool(); //cleaning the pool

            pager.removeOnPageChangeListener(pageChangeListener);

            if (GlobalDataManager.getInstance().getPagePdfuimInfos() != null)
                GlobalDataManager.getInstance().getPagePdfuimInfos().clear();
        }


        // page was chosen before release(), and the save and setLastPageId use it afterwards.
        if (page != null) {
            // Save last visited page before cleanup
            playerListener.saveLastVisitedPage(page);
            ((PageAdapter) pager.getAdapter()).setLastPageId(page.getPageID());
        }

        pageChangeListener = null;

        // The bus subscription is disposed before playerListener is set to null.
        eventBus.dispose(disposables);
        EventRegistry.getInstance().unregister(this);
        GlobalDataManager.getInstance().removeTextAnnotationListener(this);
        playerListener = null;
        disposables.clear();
        // SDKManager.destroy runs after every use of its state above.
        SDKManager.getInstance().destroy();

        super.onDestroy();
    }


    /**
     * Handles drag events for annotation drag-and-drop functionality.
     * <p>
     * When a dragged annotation is dropped, this method calculates the new position
     * and, in landscape double-page view, moves the annotation to the touched page.
     *
     * @param view  the view receiving the drag event
     * @param event the {@link DragEvent} representing the drag action
     * @return {@code true} to acknowledge the event was handled,
     * {@code false} for unsupported actions
     */
    @Override
    public boolean onDrag(View view, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Returning false for a clip without plain text takes this view out of that drag
                // until it ends, so the drop never arrives here.
                return event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
            case DragEvent.ACTION_DRAG_LOCATION:
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                return true;
            case DragEvent.ACTION_DRAG_EXITED:
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                return true;

            case DragEvent.ACTION_DROP:
                // Getting the text data from the item dragged
                String dragData = event.getClipData().getItemAt(0).getText().toString();

                int xpos = (int) event.getX();
                int ypos = (int) event.getY();

                // A drop counts as landing on the first page unless the check below moves it to
                // the second.
                GlobalDataManager.getInstance().setCurrentTouchedPagePosition(0);
                // Adjust position for landscape double-page view
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        && SDKManager.getInstance().getActivatedAnnotationVO() != null
                        && !com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(getContext())
                        && !SDKManager.getInstance().getBookMode().equalsIgnoreCase(landscapeOnePageMode)
                        && xpos > (Utils.getDeviceWidth(getContext()) / 2)) {
                    // In a two-page landscape spread on a non-mobile device, a drop in the right
                    // half belongs to the second page, and x is made relative to that half. On a
                    // 2000 px wide screen, x = 1300 becomes page 1 with x = 300.
                    GlobalDataManager.getInstance().setCurrentTouchedPagePosition(1);
                    xpos = (int) (xpos - (Utils.getDeviceWidth(getContext()) / 2));
                }

                // The active annotation is moved only in text annotation mode, and only when the
                // touched page's folio differs from its own. It then takes that page's folio,
                // chapter name, page ID and chapter ID.
                if (GlobalDataManager.getInstance().getCurrMode() == GlobalDataManager.PlayerState.MODE_TEXT_ANNOTATION
                        && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        && SDKManager.getInstance().getActivatedAnnotationVO() != null
                        && !com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(getContext())
                        && !SDKManager.getInstance().getBookMode().equalsIgnoreCase(landscapeOnePageMode)
                        && !SDKManager.getInstance().getActivatedAnnotationVO().getFolioID().equalsIgnoreCase(((PDFPage) SDKManager.getInstance().getCurrentActivatedPageList().get(GlobalDataManager.getInstance().getCurrentTouchedPagePosition())).getFolioID())
                ) {
                    PDFPage page_vo = (PDFPage) SDKManager.getInstance().getCurrentActivatedPageList().get(GlobalDataManager.getInstance().getCurrentTouchedPagePosition());
                    SDKManager.getInstance().getActivatedAnnotationVO().setFolioID(page_vo.getFolioID());
                    SDKManager.getInstance().getActivatedAnnotationVO().setChapterName(page_vo.getChapterName());
                    SDKManager.getInstance().getActivatedAnnotationVO().setPageID(page_vo.getPageID());
                    SDKManager.getInstance().getActivatedAnnotationVO().setChapterId(page_vo.getChapterID());
                    // On the first page, x is reduced by getWidthToBeReduced. Stored coordinates
                    // are divided by the current scale, so x = 300 at scale 1.5 is stored as 200.
                    xpos = GlobalDataManager.getInstance().getCurrentTouchedPagePosition() == 0 ? xpos - SDKManager.getInstance().getWidthToBeReduced() : xpos;
                    SDKManager.getInstance().getActivatedAnnotationVO().setX1(xpos / SDKManager.getInstance().getCurrentScale());
                    SDKManager.getInstance().getActivatedAnnotationVO().setY1(ypos / SDKManager.getInstance().getCurrentScale());

                }
                // This fragment registers itself only on dragParent, so view is dragParent here.
                // It ends up hidden again, undoing onAnnotationLongPressed, before the page is
                // refreshed.
                view.setVisibility(View.VISIBLE);
                dragParent.setVisibility(View.INVISIBLE);
                textAnnotationListener.refreshPageAfterDragAnnotaion();
                break;

            default:
                return false;


        }

        return true;
    }

    @Override
    public void onHighlightTaped(HighlightVO highlight) {
        // Only highlights created by the logged-in user are forwarded; taps on other highlights
        // are ignored.
        if (highlight != null && highlight.getCreatedByUserVO().getUserID() == KitabooSDKModel.getInstance().getUserID())
            playerListener.onHighlightTaped(highlight);
    }

    @Override
    public void onImmersiveTextSelected(String text) {
        playerListener.onImmersiveTextSelected(text);
    }

    @Override
    public void onNoteDragged(HighlightVO highlightNotetext) {
        // Not used
    }

    @Override
    public void onNoteTaped(HighlightVO highlightNotetext) {
        playerListener.onNoteClick(highlightNotetext);
    }


    @Override
    public void onPagetextSelected(Rect arg0, String arg1) {
        playerListener.onPageTextSelected(arg0, arg1);
    }

    @Override
    public void onPagetextSelectedDictionary(WordRectVO wordRectVO) {
        playerListener.onPagetextSelectedDictionary(wordRectVO);
    }

    @Override
    public void onPenDrawCompleted(PentoolVO penData) {
        playerListener.onPenDrawCompleted(penData);
    }

    @Override
    public void onPenSelectedForDeletion(PentoolVO penData) {
        playerListener.onPenSelectedForDeletion(penData);
    }

    @Override
    public void onPenUndoCompleted(PentoolVO penData) {
        playerListener.onPenUndoCompleted(penData);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // permissionRequestCode is final with a constant initializer, so it can be used as a
            // case label. An empty result array, as after a cancelled request, shows the same
            // alert as a denial. Only the first entry, the read permission, is checked.
            case permissionRequestCode: {
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    DialogUtils.showAlert(new View(getActivity()),
                            1, getActivity(), getResources().getString(R.string.permission_request),
                            getResources().getString(R.string.storage_permission_not_granted), null);
                } else if (bookInfo != null) {
                    // The book whose opening waited for the permission is opened now.
                    openBook(bookInfo, isStart);
                }
                break;
            }
        }
    }
    @Override
    public void onStickynoteLongpress(View noteView) {
        playerListener.onStickynoteLongpress(noteView);
    }


    /**
     * Called immediately after the fragment's view hierarchy has been created.
     * This method initializes key UI components, sets listeners, configures the ViewPager,
     * and updates the bookmark views' visibility.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state.
     */

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize and configure the ControlledViewPager for handling book pages
        pager = view.findViewById(R.id.book_reader);
        // zoomScale has to be set through setZoomScale2 before the view is created, because it is
        // passed to the pager only here.
        pager.setZoomScale(zoomScale);

        // Initialize bookmark views
        leftBookmark = view.findViewById(R.id.topLeftBookMark);
        leftBookmark.setGravity(Gravity.LEFT);
        rightBookmark = view.findViewById(R.id.topRightBookMark);
        rightBookmark.setGravity(Gravity.END);

        // Initialize the container for draggable annotations or stamps
        dragParent = view.findViewById(R.id.drag_parent);

        // Attach bookmark and drag listeners if context is valid
        if (getContext() != null) {
            // The host must also implement BoomarkActionListner. Annotation drag-and-drop is wired
            // only on non-mobile devices.
            leftBookmark.setlistner((BoomarkActionListner) (getContext()));
            rightBookmark.setlistner((BoomarkActionListner) (getContext()));

            // Attach drag listener on non-mobile devices
            if (!com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(getContext()))
                dragParent.setOnDragListener((View.OnDragListener) this);
        }

        // Set page interaction and page change listeners
        pager.setCallBackEvent((PageEventListener) this);
        pager.setOffscreenPageLimit(1);  // Preload one page on either side for smoother navigation
        pager.addOnPageChangeListener(pageChangeListener);
        pager.setVisibility(View.VISIBLE);

        // Register equation editor callback
        GlobalDataManager.getInstance().setEquationEditCall(this);

        // Show right bookmark view if enabled in configuration
        if (getContext() != null && getContext().getResources().getBoolean(R.bool.side_bookmark))
            rightBookmark.setVisibility(View.VISIBLE);

        // Show left bookmark view if in landscape mode and not on the first page
        if (getContext() != null && getContext().getResources().getBoolean(R.bool.side_bookmark)
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                leftBookmark != null && pager.getCurrentItem() > 0) {
            // Position 0 in landscape has no left-page bookmark; see updateBookmarkIcons.
            leftBookmark.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Handles incoming events from the event bus and takes appropriate action
     * based on the event type.
     *
     * @param event The event object received via {@link #createObserver()}. This can be
     *              any type of event, including UI interactions, mode changes, search requests,
     *              page navigation, annotation actions, or protractor triggers.
     */
    private void handleEvent(Object event) {
        // Events that arrive while the fragment is detached are dropped, not queued.
        if (!isAdded() || this.getContext() == null || this.getActivity() == null) {
            return;
        }

        // Only the first matching instanceof branch runs. If one event class extends another, the
        // subclass has to be tested first.
        if (event instanceof EquationEditorButtonEvent) {
            EquationEditorButtonEvent eqEditorEvent = (EquationEditorButtonEvent) event;
            GlobalDataManager.getInstance().setEqEditorButton(eqEditorEvent.getButton());
        }


        // Protractor related actions
        else if (event instanceof ProtractorRequestEvent) {
            showProtractorDialog();
        } else if (event instanceof FlagValueHolder) {
            // Toggle protractor mode
            FlagValueHolder holder = (FlagValueHolder) event;
            if (holder.isValue())
                GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.PROTRACTOR);
            else
                GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
        } else if (event instanceof VisibilityFlag) {
            // Toggle dictionary mode
            VisibilityFlag flag = (VisibilityFlag) event;
            if (flag.isValue())
                GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.DICTIONARY);
            else
                GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
        } else if (event instanceof ReadingFlag) {
            // immersive reading mode
            ReadingFlag flag = (ReadingFlag) event;
            if (flag.isValue())
                GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.IMMERSIVE_READER);
            else
                GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
        } else if (event instanceof TextAnnotationFlag) {
            // Text annotation mode
            TextAnnotationFlag flag = (TextAnnotationFlag) event;
            if (flag.isValue())
                GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.TEXT_ANNOTATIONS);
            else
                GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
        }


        else if (event instanceof SearchEvent) {
            SearchEvent search = (SearchEvent) event;
            // An empty search text clears the highlights on the current page instead of starting a
            // search. Every search creates a new SearchTask on the shared pool.
            if (!search.getSearchText().isEmpty()) {
                // isFromElasticSearch lands in the ignored isFirstPass slot.
                // isIndexHighlightRequired becomes isDoublePage and, in the end,
                // hightlightIndexMatchRequired.
                SearchRequest sReq = new SearchRequest(search.getSearchText(),
                        search.getSearchItem(), search.isFromElasticSearch(),
                        search.isIndexHighlightRequired());
                searchTask = new SearchTask();
                // Start async search task
                searchTask.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR, new SearchRequest[]{sReq});

            } else {
                clearSearchHighlights();
            }
        } else if (event instanceof ReaderStateEvent) {
        } else if (event instanceof CustomHighlightViewEvent) {
            SDKManager.getInstance().setCustomHighlightView(((CustomHighlightViewEvent) event).getView());
        }


        // Audio and Read Aloud Events
        else if (event instanceof AudioPlaybackEvent) {
            // On any audio playback event, existing search rectangles are re-applied to the
            // current page after 1000 ms.
            if (searchHighlightRects != null && searchHighlightRects.size() > 0)
                highlightSearchResultDelayed();
        }

        // Document updates
        else if (event instanceof DocumentUpdateEvent) {
            DocumentUpdateEvent docUpdate = (DocumentUpdateEvent) event;
            addViewToPages(docUpdate.getView(), docUpdate.getFolioId());

            ViewGroup.LayoutParams layout = docUpdate.getView().getLayoutParams();
        }

        else if (event instanceof RefreshEvent) {
            // Attach a view to the page with the given folio ID
            RefreshEvent refEvent = (RefreshEvent) event;
            attachViewToPage(refEvent.getView(), refEvent.getFolioId());
        } else if (event instanceof HighlightEvent) {
            // Update highlight data
            HighlightEvent reqEvent = (HighlightEvent) event;
            updateHighlight(reqEvent.getHighlight());
        } else if (event instanceof ClearEvent) {
            ClearEvent reqEvent = (ClearEvent) event;
        } else if (event instanceof BookOpenRequest) {
            // Open a book
            BookOpenRequest reqEvent = (BookOpenRequest) event;
            if (reqEvent.getBookInfo() != null) {
                openBook(reqEvent.getBookInfo(), reqEvent.isJumpToBookInNative());
            }
        } else if (event instanceof HighlightHolder) {
            // Draw highlight on the page
            drawHighlight(((HighlightHolder) event).getHighlight());
        } else if (event instanceof ReaderStatusEvent) {
        } else if (event instanceof PageLoadEvent) {
            // Page index to open the book at
            setInitialPage(((PageLoadEvent) event).getPageIndex());
        } else if (event instanceof PageChangeEvent) {
            PageChangeEvent reqEvent = (PageChangeEvent) event;
            // Refresh the page of the highlight
            if (reqEvent.getHighlight().getHighlightedText().isEmpty())
                refreshHighlight(reqEvent.getHighlight());
            else {
                redrawHighlight(reqEvent.getHighlight());
            }
        }


        // Bookmark handling
        else if (event instanceof AnnotationEvent) {
            // Display or update the bookmark
            AnnotationEvent bkm = (AnnotationEvent) event;
            ArrayList<BookMarkVO> bkmrks = bkm.getBookmarks();
            if (bkmrks.size() > 0)
                drawBookmark(bkmrks.get(0));
        } else if (event instanceof PageLoadParams) {
            // Load or navigate to a specific page
            PageLoadParams reqEvent = (PageLoadParams) event;
            // A direct index goes straight to the pager, while otherwise goToPage first maps it
            // for orientation and mode. Both paths re-enable fling, which zoomPage turns off.
            if (reqEvent.isDirectIndex()) {
                pager.setCurrentItem(reqEvent.getPageIndex());
                GlobalDataManager.getInstance().setFlingEnabled(true);
            } else {
                // Navigate to the desired page
                goToPage(reqEvent.getPageIndex(), reqEvent.isMobile());
                // Re-enable fling gestures
                GlobalDataManager.getInstance().setFlingEnabled(true);
            }
        } else if (event instanceof HighlightReference) {
            // Navigate to a specific highlight
            HighlightReference reqEvent = (HighlightReference) event;
            navigateToHighlight(reqEvent.getHighlight());
            GlobalDataManager.getInstance().setFlingEnabled(true);
        } else if (event instanceof FolioIndexRequest) {
            // Navigate to a page using folio index
            FolioIndexRequest reqEvent = (FolioIndexRequest) event;
            // The folio's adapter index still passes through the orientation mapping of
            // goToPageIndex.
            goToPage(((PageAdapter) pager.getAdapter()).getIndexForFolio(reqEvent.getFolioId()), Utils.IsDeviceTypeMobile(getActivity()));
            // Re-enable fling gestures
            GlobalDataManager.getInstance().setFlingEnabled(true);
        } else if (event instanceof ViewWrapper) {
            // Start highlight selection with the wrapped view
            ViewWrapper reqEvent = (ViewWrapper) event;
            startHighlightSelection(reqEvent.getView());
        } else if (event instanceof AssetEvent) {
            // Register pen marker listener and refresh the page of the folio
            GlobalDataManager.getInstance().setPenMarkerEventListner((PenMarkerEventListner) this);
            // These events reset the global pen marker listener to this fragment before refreshing
            // the pages.
            AssetEvent reqEvent = (AssetEvent) event;
            refreshAssetsForPage(reqEvent.getAssetType(), reqEvent.getFolioId());
        } else if (event instanceof LinkCollectionAsset) {
            // Bind a link list to a specific page asset
            GlobalDataManager.getInstance().setPenMarkerEventListner((PenMarkerEventListner) this);
            LinkCollectionAsset reqEvent = (LinkCollectionAsset) event;
            setAssetLinks(reqEvent.getAssetType(), reqEvent.getParentId(), reqEvent.getLinksList());
        } else if (event instanceof FolioAnnotations) {
            FolioAnnotations holder = (FolioAnnotations) event;
            addCustomAnnotation(holder.getFolioId(), holder.getAnnotation());
        } else if (event instanceof ReloadEvent) {
            // Add placeholder views
            ReloadEvent reqEvent = (ReloadEvent) event;
            addPlaceholderViews();
        } else if (event instanceof PenDrawEvent) {
            // Register pen marker listener and refresh the review assets of the folio
            GlobalDataManager.getInstance().setPenMarkerEventListner((PenMarkerEventListner) this);
            PenDrawEvent reqEvent = (PenDrawEvent) event;
            refreshReviewAssets(reqEvent.getAssetType(), reqEvent.getFolioId());
        } else if (event instanceof HighlightPosition) {
            // Find highlight at the given position
            HighlightPosition reqEvent = (HighlightPosition) event;
            // The highlight found, or null, is written back onto the event so the sender can read
            // it after posting.
            HighlightVO highlightVO = findHighlightAt(reqEvent.getPoint());
            reqEvent.setHighlight(highlightVO);
        } else if (event instanceof PenEnableEvent) {
            // Enable pen mode
            GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.PEN_ENABLE);
            GlobalDataManager.getInstance().setPenMarkerEventListner((PenMarkerEventListner) this);
        } else if (event instanceof NavigationEvent) {
            // Set to navigation mode
            GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
        } else if (event instanceof PenColorState) {
            // Update pen color
            PenColorState reqEvent = (PenColorState) event;
            GlobalDataManager.getInstance().setPenColor(reqEvent.getColor());
        } else if (event instanceof PenSizeState) {
            // Update pen size
            PenSizeState reqEvent = (PenSizeState) event;
            GlobalDataManager.getInstance().setPenSize(reqEvent.getSize());
        } else if (event instanceof AnnotationFlag) {
            // Back to navigation mode
            AnnotationFlag reqEvent = (AnnotationFlag) event;
            if (reqEvent.isOn())
                GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
        } else if (event instanceof OnOffFlag) {
            // Turn on/off sticky note mode
            OnOffFlag reqEvent = (OnOffFlag) event;
            if (reqEvent.isOn())
                GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.STICKYNOTE);
            else
                GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
        } else if (event instanceof SelectionFlag) { // Highlight related
            // Highlight selection flag
            SelectionFlag reqEvent = (SelectionFlag) event;
            if (reqEvent.isOn())
                GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.HIGHLIGHT);
            else {
                GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
                clearHighlightManagerSelection();
            }
        } else if (event instanceof EnabledFlag) {   // Text annotations
            // Enable/disable text annotation mode
            EnabledFlag reqEvent = (EnabledFlag) event;
            if (reqEvent.isEnabled()) {
                GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.MODE_TEXT_ANNOTATION);
                enableScalableEditTexts();
            } else {
                GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
                disableScalableEditTexts();
                // Leaving text annotation mode also resets the touched page position to 0.
                GlobalDataManager.getInstance().setCurrentTouchedPagePosition(0);
            }
        } else if (event instanceof CurrentItemIndex) {
            // Update current page index
            CurrentItemIndex reqEvent = (CurrentItemIndex) event;
            pager.setCurrentItem(reqEvent.getIndex());
            GlobalDataManager.getInstance().setFlingEnabled(true);
        } else if (event instanceof AnnotationDrawEvent) {
            // Draw annotation on view
            AnnotationDrawEvent reqEvent = (AnnotationDrawEvent) event;
            drawAnnotation(reqEvent.getAnnotationView());
            textAnnotationListener.onAnnotationDrawCompleted(reqEvent.getAnnotationView());
        } else if (event instanceof AnnotationRemoveEvent) {
            // Remove annotation view
            AnnotationRemoveEvent reqEvent = (AnnotationRemoveEvent) event;
            removeAnnotationView(reqEvent.getAnnotationView());
            // The active annotation is cleared whether or not a redraw follows.
            SDKManager.getInstance().setActivatedAnnotationVO(null);
            if (!reqEvent.shouldSkipRedraw())
                textAnnotationListener.drawAnnotationAfterRemoveEmptyView();
        } else if (event instanceof PageRangeEvent) {
            // Add a floating button to the page of the folio
            PageRangeEvent reqEvent = (PageRangeEvent) event;
            attachButtonToPage(reqEvent.getButton(), reqEvent.getFolioId());
        } else if (event instanceof SearchHighlightEvent) {
            // Refresh search result highlights
            SearchHighlightEvent reqEvent = (SearchHighlightEvent) event;
            refreshSearchHighlights();
        } else if (event instanceof FolioIdWrapper) {
            // Load the audio links of the folio
            loadAudioList(((FolioIdWrapper) event).getFolioId());
        } else if (event instanceof FolioIdHolder) {
            // Load all audio sync links
            loadAudioSyncList(((FolioIdHolder) event).getFolioId());
        } else if (event instanceof CurrentItemHolder) {
            // Auto-scroll page for audio sync
            SDKManager.getInstance().setAutoScrollPageForAudioSync(true);
            CurrentItemHolder reqEvent = (CurrentItemHolder) event;
            // Marks the move as an audio sync auto scroll before jumping.
            pager.setCurrentItem(reqEvent.getPageIndex());
            GlobalDataManager.getInstance().setFlingEnabled(true);
        } else if (event instanceof CurrentItemPosition) {
            // Change page mode (single/two pages)
            CurrentItemPosition reqEvent = (CurrentItemPosition) event;
            // pageMode and the current position are read before the adapter switches mode. The
            // jump runs 300 ms later on the pager with those captured values.
            pageMode = reqEvent.getPageMode();
            int previousposition = GlobalDataManager.getInstance().getCurrentPagePosition();
            ((PageAdapter) pager.getAdapter()).setPageMode(reqEvent.getPageMode(), getActivity().getResources().getConfiguration().orientation);
            final CurrentItemPosition positionEvent = reqEvent;
            final int position = previousposition;
            pager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Mode 2 uses the same page-to-spread mapping as a landscape rotation (3→2,
                    // 4→2). Other modes use position * 2 - 1 (2→3) unless read aloud is playing.
                    // Unlike the rotation path, audio sync playback on its own does not select the
                    // audio page here.
                    if (positionEvent.getPageMode() == 2) {
                        double roundof = 0;
                        if (position % 2 == 0) {
                            roundof = Math.round(position / 2);
                        } else {
                            roundof = (Math.round(position / 2)) + 1;
                        }
                        pager.setCurrentItem((int) roundof);
                    }

                    else {
                        if (SDKManager.getInstance().isReadAloudPlaying()) {
                            pager.setCurrentItem(SDKManager.getInstance().getPageIndexforAudioSync());
                        }
                        else {
                            pager.setCurrentItem(position * 2 - 1);
                        }
                    }
                }

            },300);

        } else if (event instanceof ZoomState) {
            // Zoom the current page
            ZoomState reqEvent = (ZoomState) event;
            zoomPage(reqEvent.getZoomAction(), reqEvent.getZoomPercentage());
        }
    }


    /**
     * Performs an in-book text search within the currently opened PDF.
     * <p>
     * It retrieves the correct page based on the result, resolves match rectangles from the SQLite database,
     * and stores results for highlight rendering. If the result is invalid, a "resource not available" message is shown.
     */
    public void performSearch(String searchText, SearchItemVO searchItem, boolean isForward, boolean hightlightIndexMatchRequired, SearchRequest searchRequest) {
        // get_pageNumber holds either the marker "noSearchResult" or a numeric page ID. Any other
        // text makes Integer.parseInt below throw NumberFormatException out of this method.
        if (!searchItem.get_pageNumber().equals("noSearchResult")) {
            // to get the currently selected search result item
            this.currentSearchItem = searchItem;
            // Go to the page of the result; this runs on the search thread, so the pager is moved
            // on the UI thread.
            handler.post(() -> goToPage(((PageAdapter) pager.getAdapter()).getIndexForFolio(searchItem.get_displayNumber()), Utils.IsDeviceTypeMobile(getActivity())));
            // Query match positions from XML-Bin SQLite DB
            String xmlBinSqliteDBPath = bookPath + "/" + "assets/xml-bin/xml.sqlite";
            // Rectangles are looked up by page ID, not by folio, in the xml.sqlite under bookPath.
            // bookPath is set only by openBook, so a book must be open first.
            searchHighlightRects = LinkDatabase.getInstance(getContext(), xmlBinSqliteDBPath).searchWordRects(searchText.toString().trim(), Integer.parseInt(currentSearchItem.get_pageNumber()));

            // With hightlightIndexMatchRequired, the current match index is set to the number of
            // rectangles found (3 matches give 3). Otherwise it comes from the item's own search
            // index.
            if (hightlightIndexMatchRequired)
                // to get the currently selected search item Index (Using to highlight the searched word)
                SDKManager.getInstance().setCurrentPositionOfPageSearchData(searchHighlightRects.size());
            else
                // to get the currently selected search item Index (Using to highlight the searched word)
                SDKManager.getInstance().setCurrentPositionOfPageSearchData(currentSearchItem.getSearchIndex());

            //Clear and refresh search highlight cache
            SdkDatabaseManager.getInstance(getContext()).getSearchHightlightRectsForCurrentPage().clear();
            // The shared cache is cleared just above and then refilled, so it holds only this
            // search's page matches and never adds to the last search.
            SdkDatabaseManager.getInstance(getContext()).getSearchHightlightRectsForCurrentPage().addAll(searchHighlightRects);

            // The result is stored on the request so that setSearchRects can match the page by ID
            // later.
            searchRequest.setPageId(Integer.parseInt(searchItem.get_pageNumber()));
            searchRequest.setHighlightRects(searchHighlightRects);

            int currentPage = pager.getCurrentItem();
        } else {
            if (getActivity() != null)
                handler.post(() -> DialogUtils.showToast(getActivity(),
                        getResources().getString(R.string.resource_not_available), 1, 17));
        }
    }


    /**
     * Called from the protractor web page when the drawing is done.
     * Builds a pen tool entry from the JSON result and passes it to the protractor listener.
     *
     * @param s Escaped JSON string received from the JS callback.
     */
    @Override
    public void onProtractorDone(String s) {
        try {

            // The string from the web page is unescaped before JSON parsing. The drawing is tied
            // to the current folio and to the page ID of the first activated page.
            s = com.rentalio.epubreader.Utility.Utils.unescapeString(
                    s);
            PentoolVO penData = new PentoolVO();
            JSONObject jsonObject = new JSONObject(s);
            penData.setDateTime(Utils.getDateTime());
            penData.setMode("N");
            penData.setFolioID(SDKManager.getInstance().getCurrentFolioId());
            penData.setPointarray(parsePoints(new JSONArray(jsonObject
                    .getString("PathPoints"))));
            penData.setmPentool(false);
            penData.setPageId(String.valueOf(((PDFPage) SDKManager.getInstance().getCurrentActivatedPageList().get(0)).getPageID()));
            penData.setmToolData(jsonObject
                    .getString("toolData"));
            // A parse failure jumps to the catch before this line, so the dialog stays open and
            // the listener is not called.
            protractorDialog.dismiss();
            protractorListener.onProtractorDoneClicekd(penData);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Converts JSON coordinate points into Android Point objects.
     * Applies current scale correction using GlobalDataManager scale values.
     *
     * @param jsonPoints JSONArray of coordinate points.
     * @return List of Android Point objects.
     */
    public ArrayList<Point> parsePoints(JSONArray jsonPoints) {
        ArrayList<Point> pointArray = new ArrayList<>();

        try {
            // PathPoints is an array of strokes, each an array of {x, y} objects. All strokes are
            // flattened into one list of points.
            for (int i = 0; i < jsonPoints.length(); i++) {
                for (int j = 0; j < jsonPoints.getJSONArray(i).length(); j++) {
                    Point p = new Point();

                    // Each coordinate is multiplied by scalex or scaley from showProtractorDialog,
                    // divided by the source scale and truncated to int: x 100 with scalex 1.5 and
                    // source scale 2 gives 75.
                    p.set(
                            (int) ((jsonPoints.getJSONArray(i).getJSONObject(j).getInt("x")
                                    * GlobalDataManager.getInstance().getScalex())
                                    / GlobalDataManager.getInstance().getSourceScale()),
                            (int) ((jsonPoints.getJSONArray(i).getJSONObject(j).getInt("y")
                                    * GlobalDataManager.getInstance().getScaley())
                                    / GlobalDataManager.getInstance().getSourceScale())

                    );

                    pointArray.add(p);
                }
            }

        } catch (Exception e) {

        }

        // A malformed entry stops parsing, and the points read before it are still returned.
        return pointArray;
    }

    @Override
    public void onProtractorDelete(PentoolVO vo) {
        protractorListener.onProtractorDelete(vo);
    }

    @Override
    public void onProtractorClose() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread because a dialog must be dismissed there, and this
                // callback can arrive from the web page's bridge thread.
                protractorDialog.dismiss();
                protractorListener.onProtractorCloseClicked();
            }
        });
    }

    @Override
    public void onProtractorUpdate(PentoolVO vo) {
        protractorListener.onProtractorUpdate(vo);
    }

    /**
     * Handles a tap on the book renderer.
     * <p>
     * Clears the highlight selection and passes the touch event to the player listener.
     *
     * @param me Motion event which contains the tap coordinates
     */
    @Override
    public void onTap(MotionEvent me) {
        // The selection is cleared before the tap is forwarded, even when no listener is set.
        clearHighlightManagerSelection();
        if (playerListener != null) {
            playerListener.onTapofBookRenderer(me);
        }
    }

    /**
     * Clears the highlight selection on the current page.
     */
    @Override
    public void onSelectionCleared() {
        clearHighlightManagerSelection();

    }


    /**
     * Loads the MPO links and markups of the shown pages, stamps their open time,
     * notifies the player listener and updates the bookmark views.
     *
     * @param i     position of the page in the pager
     * @param iPage pages shown at that position
     */
    private void handlePageChange(int i, IPage[] iPage) {

        if (iPage != null) {
            // The lists are rebuilt on every call. markupList collects the MPO links of every
            // shown page, while mpoList ends up holding only the last page's links.
            markupList = new ArrayList<LinkVO>();
            mpoList = new ArrayList<LinkVO>();
            extraLinks = new ArrayList<LinkVO>();
            pendingLinks = new ArrayList<LinkVO>();
            String xmlBinSqlite = bookPath
                    + "/assets/xml-bin/xml.sqlite";
            String webPath = bookPath
                    + "/assets/web.xml";

            // Teacher-exclusive support is read again from the book's web.xml on every page
            // change.
            SDKManager.getInstance().setTeacherExclusive(Utils.getTeacherExclusiveSupported(webPath));
            for (int index = 0; index < iPage.length; index++) {
                if (getContext() != null) {

                    // Markups are loaded only while a context is available; otherwise the pages
                    // keep whatever markups they already had.
                    iPage[index].setMarkupsList(LinkDatabase.getInstance(getContext(), xmlBinSqlite).getMarkups(iPage[index].getFolioID(), Utils
                            .getTeacherExclusiveSupported(webPath), SDKManager.getInstance().getRoleName(),
                            GlobalDataManager.getInstance().getLocalBookData().getBookID()));

                    mpoList = LinkDatabase.getInstance(getContext(), xmlBinSqlite).getMpoLinks(iPage[index].getFolioID(),
                            GlobalDataManager.getInstance().getLocalBookData().getBookID());
                    markupList.addAll(mpoList);
                    extraLinks.addAll(pendingLinks);
                }

            }

            SDKManager.getInstance().setCurrentPageMpoList(markupList);
        }
        // All pages of the position share a single open time stamp.
        openTimestamp = com.rentalio.epubreader.Utility.Utils.getDateTime();
        for (IPage iPg : iPage) {
            ((PDFPage) iPg).setOpenTimeStamp(openTimestamp);
        }
        if (pager != null)
            SDKManager.getInstance().setcurrentPageIndex(pager.getCurrentItem());

        Log.e("TAG", "FetchBookLastVisitedFolioResponse page change 11st: "
                + " NoOfPage :" + i);
        playerListener.onPageChanged(i, iPage);
        // setPagePos is updated only when a second page is shown.
        if(iPage.length>1 && iPage[1]!=null){
            GlobalDataManager.getInstance().setPagePos(i);
        }

        //updating left bookmark
        if (pager != null && pager.getCurrentItem() != 0 &&
                this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && leftBookmark != null) {
            // The left bookmark is visible only in landscape past position 0; in every other case
            // it is GONE.
            leftBookmark.setVisibility(View.VISIBLE);
        } else {
            if (leftBookmark != null) {
                leftBookmark.setVisibility(View.GONE);
            }
        }

        updateBookmarkIcons(iPage);
    }


    private void addPlaceholderViews() {
        Collection<ZoomablePage> zp = ((PageAdapter) pager.getAdapter()).getPages();
        Iterator<ZoomablePage> iterator = zp.iterator();
        while (iterator.hasNext()) {
            ZoomablePage zoomablePage = iterator.next();
            if (zoomablePage != null) {
                ViewGroup pageWrapper = (ViewGroup) zoomablePage;
                ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);

                try {
                    for (int i = 0; i < pageContainer.getChildCount(); i++) {

                        // instanceof also matches subclasses of PageView, unlike the exact
                        // getClass() checks elsewhere. Each ReloadEvent adds another 250 × 120 dp
                        // placeholder to every loaded page.
                        if (pageContainer.getChildAt(i) instanceof PageView) {
                            PageView bookRenderer = (PageView) pageContainer.getChildAt(i);
                            Log.d("EVReader", bookRenderer.getData().getFolioID());
                            RelativeLayout placeholderEditText = new CustomIconEditText(getContext());
                            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(Utils.dpToPx(250), Utils.dpToPx(120));
                            placeholderEditText.setLayoutParams(layoutparams);
                            bookRenderer.addView(placeholderEditText, layoutparams);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * currentItem carries the zoom action from ZoomState: 1 zooms in and any other value zooms
     * out, both around the screen centre at half the device width and height. Fling is disabled
     * and zoom is marked in progress before zooming, and neither is reset here.
     */
    private void zoomPage(final int currentItem, final int zoomPercentage) {
        ControlledViewPager viewPager = pager;
        final ViewGroup pageWrapperGroup = (ViewGroup) viewPager.getPageViewAt(viewPager.getCurrentItem());
        if (pageWrapperGroup != null) {
            final ViewGroup pageWrapper = (ViewGroup) pageWrapperGroup.getChildAt(0);

            try {
                int zoomLevel = 0;
                GlobalDataManager.getInstance().setFlingEnabled(false);
                GlobalDataManager.getInstance().setZoomInProgress(true);

                // Zooms only when the first child of the container is exactly PageView.
                if (pageWrapper.getChildAt(0).getClass() == PageView.class) {
                    final PageView bookRenderer = (PageView) pageWrapper.getChildAt(0);
                    if (getContext() != null) {
                        if (currentItem == 1) {
                            int width = Utils.getDeviceWidth(getContext()) / 2;
                            int height = Utils.getDeviceHeight(getContext()) / 2;

                            zoomLevel = zoomPercentage;

                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                                pager.zoomInLandscape(width, height, zoomLevel);
                            else
                                pager.zoomInPortrait(width, height, zoomLevel);


                        } else {
                            int width = Utils.getDeviceWidth(getContext()) / 2;
                            int height = Utils.getDeviceHeight(getContext()) / 2;

                            zoomLevel = zoomPercentage;

                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                                pager.zoomOutLandscape(width, height, zoomLevel);
                            else
                                pager.zoomOutPortrait(width, height, zoomLevel);
                        }
                    }
                }
            } catch (Exception e) {
                //
            }
        }
    }


    /**
     * Adds the annotation view to the page of the current position whose folio ID matches it.
     *
     * @param annotationView the annotation view to add
     */
    private void drawAnnotation(ScalableEditText annotationView) {
        // Annotation and highlight helpers find the page through GlobalDataManager's position,
        // which onPageSelected sets. The search helpers use pager.getCurrentItem() instead.
        ViewGroup pageContainerWrapper = (ViewGroup) pager.getPageViewAt(GlobalDataManager.getInstance().getCurrentPagePosition());
        if (pageContainerWrapper != null) {
            ViewGroup pageContainer = (ViewGroup) pageContainerWrapper.getChildAt(0);
            try {
                for (int i = 0; i < pageContainer.getChildCount(); i++) {
                    if (pageContainer.getChildAt(i).getClass() == PageView.class) {
                        PageView renderer = (PageView) pageContainer.getChildAt(i);

                        if (renderer.getData().getFolioID().equals(annotationView.getFolioID())) {
                            // The view is added only when the page has a highlight manager.
                            // ViewGroup.addView throws IllegalStateException if the view already
                            // has a parent, and the catch swallows it.
                            if (renderer.getAssetsViewGroup().getHighlightManager() != null)
                                renderer.getAssetsViewGroup().addView(annotationView);

                        }
                    }

                }
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Removes the annotation view from the page of the current position whose folio ID matches it.
     *
     * @param annotationView the annotation view to remove
     */
    private void removeAnnotationView(ScalableEditText annotationView) {
        ViewGroup pageContainerWrapper = (ViewGroup) pager.getPageViewAt(GlobalDataManager.getInstance().getCurrentPagePosition());
        if (pageContainerWrapper != null) {
            ViewGroup pageContainer = (ViewGroup) pageContainerWrapper.getChildAt(0);
            try {
                for (int i = 0; i < pageContainer.getChildCount(); i++) {
                    if (pageContainer.getChildAt(i).getClass() == PageView.class) {
                        PageView renderer = (PageView) pageContainer.getChildAt(i);

                        if (renderer.getData().getFolioID().equals(annotationView.getFolioID())) {
                            // Removal uses the same folio match and highlight manager test as
                            // drawAnnotation, so a view on a page at another position is not
                            // found.
                            if (renderer.getAssetsViewGroup().getHighlightManager() != null)
                                renderer.getAssetsViewGroup().removeView(annotationView);

                        }
                    }

                }
            } catch (Exception ignored) {
            }
        }

    }

    /**
     * Disables all ScalableEditText views on the pages of the current position.
     */
    private void disableScalableEditTexts() {
        ViewGroup pageWrapper = (ViewGroup) pager.getPageViewAt(GlobalDataManager.getInstance().getCurrentPagePosition());
        if (pageWrapper != null) {
            ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
            try {
                for (int i = 0; i < pageContainer.getChildCount(); i++) {
                    if (pageContainer.getChildAt(i).getClass() == PageView.class) {
                        PageView renderer = (PageView) pageContainer.getChildAt(i);
                        for (int j = 0; j < renderer.getAssetsViewGroup().getChildCount(); j++) {
                            // Only direct children of the assets group are toggled.
                            if (renderer.getAssetsViewGroup().getChildAt(j) instanceof ScalableEditText) {
                                renderer.getAssetsViewGroup().getChildAt(j).setEnabled(false);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Enables all ScalableEditText views on the pages of the current position.
     */
    private void enableScalableEditTexts() {
        ViewGroup pageWrapper = (ViewGroup) pager.getPageViewAt(GlobalDataManager.getInstance().getCurrentPagePosition());
        if (pageWrapper != null) {
            ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
            try {
                for (int i = 0; i < pageContainer.getChildCount(); i++) {
                    if (pageContainer.getChildAt(i).getClass() == PageView.class) {
                        PageView renderer = (PageView) pageContainer.getChildAt(i);
                        for (int j = 0; j < renderer.getAssetsViewGroup().getChildCount(); j++) {
                            if (renderer.getAssetsViewGroup().getChildAt(j) instanceof ScalableEditText) {
                                renderer.getAssetsViewGroup().getChildAt(j).setEnabled(true);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onUpdateKeyboardButtonVisibility(int visibility) {
        // do nothing
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onReaderReset() {
    }

    @Override
    public void removeView() {
        textAnnotationListener.removeActiveEmptyAnnotation();
    }

    @Override
    public void saveCurrentAnnotation(CustomAnnotationsView annotationView) {
        if (playerListener != null) {
            playerListener.saveCurrentAnnotation(annotationView);
        }
    }

    @Override
    public void touchEventCalled(MotionEvent event) {
        playerListener.onTouchCalledTextAnnotation(event);
    }

    @Override
    public void closeStickyNoteOverLay(float x, float y) {
        playerListener.closeStickyNoteOverLay(x, y);
    }

    @Override
    public void closeDictionary() {
        playerListener.closeDictionaryView();
    }


    private void loadAudioSyncList(String folioIdForMpo) {
        if (null == getContext())
            return;
        audioSyncList = new ArrayList<LinkVO>();
        String xmlBinSqlite = bookPath
                + "/assets/xml-bin/xml.sqlite";
        // Keeps every link of the book in database order, without sorting or renumbering.
        allLinks = LinkDatabase.getInstance(getContext(), xmlBinSqlite).getAllLinks();
        audioSyncList.addAll(allLinks);
        SDKManager.getInstance().setCurrentPageAudioSyncList(audioSyncList);


    }

    /**
     * Loads audio links (if available) for the given folio ID.
     * <p>
     * Sorts them by folio ID, numbers their link sequence and keeps the items of the folio.
     *
     * @param folioId ID of the folio page
     */
    private void loadAudioList(String folioId) {
        if (null == getContext())
            return;

        audioSyncList = new ArrayList<LinkVO>();
        String xmlBinSqlite = bookPath
                + "/assets/xml-bin/xml.sqlite";
        allLinks = LinkDatabase.getInstance(getContext(), xmlBinSqlite).getAllLinks();

        if (allLinks != null && allLinks.size() > 0) {
            // Links are sorted alphanumerically by folio ID, so numbered folios come out in
            // natural order: p1, p2, p10 rather than p1, p10, p2.
            Collections.sort(allLinks, new AlphanumComparator() {
                public int compare(Object o1, Object o2) {
                    return super.compare(((LinkVO) o1)
                            .getFolioID(), ((LinkVO) o2).getFolioID()
                    );
                }
            });


            // Each link's sequence becomes its index in the sorted list for the whole book, so
            // sequences are unique across folios. The folio test ignores case. With links on p1,
            // p2 and p2, a request for p2 keeps sequences 1 and 2.
            for (int i = 0; i < allLinks.size(); i++) {
                allLinks.get(i).setLinkSequence(i);
                if (allLinks.get(i).getFolioID().equalsIgnoreCase(folioId))
                    audioSyncList.add(allLinks.get(i));
            }
        }

        SDKManager.getInstance().setCurrentPageAudioSyncList(audioSyncList);

        // The SDK's link sequence starts at the first link of this folio.
        if (audioSyncList != null && audioSyncList.size() > 0)
            SDKManager.getInstance().setLinkSequence(audioSyncList.get(0).getLinkSequence());

        // An empty list short-circuits before allLinks.size() is read, which matters when allLinks
        // is null.
        if (audioSyncList == null || audioSyncList.size() <= 0
                || audioSyncList.get(0).getLinkSequence() > allLinks.size() - 1) {
            audioControlListener.noAudiosFoundForThePage();
        }

    }

    /**
     * After a 1-second delay, applies the search result rectangles to the matching page
     * of the current position.
     */
    private void highlightSearchResultDelayed() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads the fields rather than a request, so it always re-applies the latest
                // search. A null currentSearchItem or a non-numeric page number throws inside the
                // try and is swallowed.
                ViewGroup pageWrapper = (ViewGroup) pager.getPageViewAt(pager.getCurrentItem());
                if (pageWrapper != null) {
                    ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
                    try {
                        for (int i = 0; i < pageContainer.getChildCount(); i++) {
                            if (pageContainer.getChildAt(i).getClass() == PageView.class) {
                                PageView renderer = (PageView) pageContainer.getChildAt(i);
                                if (renderer.getData().getPageID() == Integer.parseInt(currentSearchItem.get_pageNumber())) {
                                    renderer.setSearchHighlightRects(searchHighlightRects);
                                    if (renderer.getAssetsViewGroup().getHighlightManager() != null) {
                                        renderer.getAssetsViewGroup().getHighlightManager().setPageId(Integer.parseInt(currentSearchItem.get_pageNumber()));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        //
                    }
                }
            }
        }, 1000);
    }

    /**
     * Registers this fragment in the event registry.
     */
    private void registerEventBus(ClientBookInfoInterface bookInfo) {
        EventRegistry.getInstance().register(this);
    }

    /**
     * Checks whether the app has permission to read from external storage.
     *
     * @param context Application or Activity context.
     * @return {@code true} if permission is granted, else {@code false}.
     */
    private boolean hasStoragePermission(Context context) {
        return (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Requests storage permission from the user.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Read and write permissions are requested together under permissionRequestCode.
            requestPermissions(new String[]{Manifest.permission
                    .READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }

    /**
     * Opens the specified book and navigates to the initial page, if set.
     *
     * @param bookInfo the book metadata and path information
     * @param isStart  flag passed on to the pager when loading the book
     */
    private void openBook(ClientBookInfoInterface bookInfo, boolean isStart) {
        try {

            this.bookInfo = bookInfo;
            this.isStart = isStart;

            bookPath = bookInfo.getBookPath();
            String linkPath = bookPath + "/assets" + "/xml-bin/xml.sqlite";
            ArrayList<LinkVO> allmpoLinks = LinkDatabase.getInstance(getContext(), linkPath).getAllMpoLinks();
            ArrayList<String> bookMpoFolioList = new ArrayList<String>();
            // Collects each folio that has MPO links once, in first-seen order. Because of
            // contains, the work grows with the square of the link count.
            for (int i = 0; i < allmpoLinks.size(); i++) {
                if (!bookMpoFolioList.contains(allmpoLinks.get(i).getFolioID()))
                    bookMpoFolioList.add(allmpoLinks.get(i).getFolioID());
            }

            SDKManager.getInstance().setBookMpoList(allmpoLinks);
            SDKManager.getInstance().setBookMPOFolioList(bookMpoFolioList);
            ErrorLogger.getInstance().log("KitabooSDK", "playBook :" + bookInfo.getBookPath() + " " + bookInfo.getBookISBN() + " " + bookInfo.getBookID());
            ErrorLogger.getInstance().log("KitabooSDK", "playBook :"+ getResources().getString(R.string.book_open_msg));

            registerEventBus(bookInfo);

            // The runtime storage permission is checked only below API 33. When it has to be
            // requested, the book is not loaded in this call; onRequestPermissionsResult opens it
            // once the permission is granted.
            if (Build.VERSION.SDK_INT < 33 && Utils.checkForM() && !hasStoragePermission(getActivity())) {// Run-time permission of the Storage of the Device
                // Ask for permission from the user
                requestStoragePermission();
            } else {
                // initialPage 0 means no start page was set through PageLoadEvent, so a request
                // for index 0 also goes through loadBook.
                if (initialPage != 0) {
                    // Open specific page if initial page is set
                    pager.loadBookAtPage(getActivity(), bookInfo.getBookPath(), bookInfo.getBookISBN(), bookInfo.getBookID(), initialPage, isStart);
                } else {
                    // Open default page
                    pager.loadBook(getActivity(), bookInfo.getBookPath(), bookInfo.getBookISBN(), bookInfo.getBookID(), isStart);
                }

                ((PageAdapter) pager.getAdapter()).setOrientation(getActivity().getResources().getConfiguration().orientation);
                BookVO loadedBook = new BookVO();
                loadedBook.setBookID(bookInfo.getBookID());
                loadedBook.setBookISBN(bookInfo.getBookISBN());
                loadedBook.setBookFilePath(bookInfo.getBookPath());
                loadedBook.setBookPages(GlobalDataManager.getInstance().getLocalBookData().getAllPageColl().size());
                loadedBook.seteBooktype(EBookType.FIXEDKITABOO);
                playerListener.onBookLoaded(loadedBook);
            }

        } catch (Exception e) {
            // Any exception during setup is reported to onBookLoadingFailed instead of being
            // thrown further.
            playerListener.onBookLoadingFailed(e);
        }
    }

    /**
     * Navigates to a specified page index with appropriate orientation logic.
     */
    private int goToPage(int pageIndex, Boolean isSmoothScroll) {
        // The mapped index is both applied and returned, so callers get the pager position that
        // was actually used.
        pageIndex = goToPageIndex(pageIndex, isSmoothScroll);
        pager.setCurrentItem(pageIndex);
        return pageIndex;
    }

    /**
     * Adjusts the page index based on orientation and book mode.
     */
    private int goToPageIndex(int pageIndex, Boolean isSmoothScroll) {
        // In portrait, a nonzero index drops by one (5→4) and 0 stays 0. The portrait and
        // landscape branches never both apply, so an index is reduced at most once.
        if (pageIndex != 0) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                pageIndex = pageIndex - 1;
        }

        // In landscape one-page mode the index always drops by one, so 0 becomes -1, which
        // setCurrentItem clamps to 0. In a two-page spread, 0 and 1 both map to spread 0 and
        // larger indexes are halved with integer division (4→2, 5→2).
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (SDKManager.getInstance().getBookMode().equalsIgnoreCase(landscapeOnePageMode)) {
                pageIndex = pageIndex - 1;
            } else {
                if (pageIndex == 0 || pageIndex == 1) {
                    pageIndex = 0;
                } else {
                    pageIndex = pageIndex / 2;
                }
            }
        }
        return pageIndex;
    }

    public void setPlayerListener(OnPlayerEventsListener playerListener) {
        this.playerListener = playerListener;
    }

    /**
     * Navigates to the page containing the specified highlighted text.
     *
     * @param highlightText the highlight data to locate
     */
    private void navigateToHighlight(HighlightVO highlightText) {
        // Uses the same mapping as goToPage but does not re-enable fling; the HighlightReference
        // branch does that.
        int pageIndex = goToPageIndex(((PageAdapter) (pager.getAdapter())).getIndexForFolio(highlightText.getFolioID()), Utils.IsDeviceTypeMobile(getActivity()));
        pager.setCurrentItem(pageIndex);
    }

    /**
     * Locates and updates the given highlight in its corresponding PageView.
     *
     * @param highlightText the highlight to update
     */
    private void updateHighlight(HighlightVO highlightText) {
        ViewGroup pageWrapper = (ViewGroup) pager.getPageViewAt(GlobalDataManager.getInstance().getCurrentPagePosition());
        if (pageWrapper != null) {
            ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
            try {
                for (int i = 0; i < pageContainer.getChildCount(); i++) {
                    if (pageContainer.getChildAt(i).getClass() == PageView.class) {
                        PageView renderer = (PageView) pageContainer.getChildAt(i);
                        // Only the pages of the current position are searched, so a highlight on a
                        // page elsewhere is not updated.
                        if (renderer.getData().getFolioID().equals(highlightText.getFolioID())) {
                            if (renderer.getAssetsViewGroup().getHighlightManager() != null)
                                renderer.getAssetsViewGroup().getHighlightManager().updateHighlight(highlightText);
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Refreshes the PageView whose folio ID matches the highlight.
     *
     * @param highlightText the highlight whose page is refreshed
     */
    private void refreshHighlight(HighlightVO highlightText) {
        ViewGroup pageWrapper = (ViewGroup) pager.getPageViewAt(GlobalDataManager.getInstance().getCurrentPagePosition());
        if (pageWrapper != null) {
            ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
            try {
                for (int i = 0; i < pageContainer.getChildCount(); i++) {
                    if (pageContainer.getChildAt(i).getClass() == PageView.class) {
                        PageView renderer = (PageView) pageContainer.getChildAt(i);
                        if (renderer.getData().getFolioID().equals(highlightText.getFolioID())) {
                            if (renderer.getAssetsViewGroup().getHighlightManager() != null) {
                                renderer.refreshPage();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Switches to highlight mode and starts highlight selection with the given view.
     */
    private void startHighlightSelection(View highlightText) {
        GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.HIGHLIGHT);
        ViewGroup pageWrapper = (ViewGroup) pager.getPageViewAt(GlobalDataManager.getInstance().getCurrentPagePosition());
        if (pageWrapper != null) {
            ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
            try {
                for (int i = 0; i < pageContainer.getChildCount(); i++) {
                    if (pageContainer.getChildAt(i).getClass() == PageView.class) {
                        PageView renderer = (PageView) pageContainer.getChildAt(i);
                        if (renderer.getAssetsViewGroup() != null) {
                            if (renderer.getAssetsViewGroup().getHighlightManager() != null) {
                                renderer.getAssetsViewGroup().getHighlightManager().startHighlightSelection((CustomAssetView) highlightText);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Draws a highlight inside the appropriate PageView.
     *
     * @param highlightText the highlight to render
     */
    private void drawHighlight(HighlightVO highlightText) {
        ViewGroup pageWrapper = (ViewGroup) pager.getPageViewAt(GlobalDataManager.getInstance().getCurrentPagePosition());
        if (pageWrapper != null) {
            ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
            try {
                for (int i = 0; i < pageContainer.getChildCount(); i++) {
                    if (pageContainer.getChildAt(i).getClass() == PageView.class) {
                        PageView renderer = (PageView) pageContainer.getChildAt(i);
                        if (renderer.getData().getFolioID().equals(highlightText.getFolioID())) {
                            if (renderer.getAssetsViewGroup().getHighlightManager() != null) {
                                renderer.getAssetsViewGroup().getHighlightManager().drawHighlight(highlightText);
                                // The page is refreshed right after drawing so that the new
                                // highlight appears.
                                renderer.refreshPage();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Draws a bookmark on the appropriate page.
     *
     * @param bookmark the bookmark data to display
     */
    private void drawBookmark(BookMarkVO bookmark) {
        Collection<ZoomablePage> zp = ((PageAdapter) pager.getAdapter()).getPages();
        Iterator<ZoomablePage> iterator = zp.iterator();
        while (iterator.hasNext()) {
            ZoomablePage zoomablePage = iterator.next();
            if (zoomablePage != null) {
                ViewGroup pageWrapper = (ViewGroup) zoomablePage;
                ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
                try {
                    for (int i = 0; i < pageContainer.getChildCount(); i++) {
                        if (pageContainer.getChildAt(i).getClass() == PageView.class) {
                            PageView pageView = (PageView) pageContainer.getChildAt(i);
                            if (pageView.getData().getFolioID().equals(bookmark.getFolioID())) {
                                pageView.setBookmark(bookmark);

                                if (bookmarksByFolio != null)
                                    bookmarksByFolio.put(pageView.getData().getFolioID(), bookmark);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Updates bookmark icons for left/right pages.
     *
     * @param iPage the currently shown pages
     */
    private void updateBookmarkIcons(IPage[] iPage) {
        if (iPage != null) {
            // The bookmark map is loaded from the database only while it is empty, and entries
            // added by drawBookmark prevent a reload. A book with no bookmarks is therefore
            // queried again on every call.
            if (bookmarksByFolio != null && bookmarksByFolio.size() == 0) {
                ArrayList<BookMarkVO> bookMarkVOS = DatabaseManager.getInstance(getContext()).getAllBookMarkForToc(KitabooSDKModel.getInstance().getUserID(), GlobalDataManager.getInstance().getLocalBookData().getBookID());
                if (bookMarkVOS != null && bookMarkVOS.size() > 0) {
                    for (BookMarkVO bookmarkVo : bookMarkVOS) {
                        if (bookmarksByFolio != null)
                            bookmarksByFolio.put(bookmarkVo.getFolioID(), bookmarkVo);
                    }
                }
            }
            // In a landscape spread, position 0 shows only the second page's bookmark. Later
            // positions set the left view from page 0 and the right view from page 1. Otherwise
            // the right view shows page 0.
            // A page without a bookmark gives its icon no data, so the icon shows none.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && leftBookmark != null && iPage.length > 1) {
                if (pager.getCurrentItem() > 0) {
                    leftBookmark.setData(bookmarksByFolio.get(iPage[0].getFolioID()));
                    rightBookmark.setData(bookmarksByFolio.get(iPage[1].getFolioID()));
                } else {
                    rightBookmark.setData(bookmarksByFolio.get(iPage[1].getFolioID()));
                }
            } else {
                rightBookmark.setData(bookmarksByFolio.get(iPage[0].getFolioID()));
            }
        }
    }

    private void setInitialPage(int pageIndex) {
        this.initialPage = pageIndex;
    }

    @Override
    public void onPageLoaded(IPage iPage) {

        String webPath = bookPath
                + "/assets/web.xml";
        SDKManager.getInstance().setTeacherExclusive(Utils.getTeacherExclusiveSupported(webPath));
        if (getContext() != null) {

            if (playerListener != null) {
                playerListener.onPageLoadingCompleted(iPage);
            }

            // Search rectangles are kept across page loads and are re-applied 1000 ms after any
            // page finishes loading.
            if (searchHighlightRects != null && searchHighlightRects.size() > 0)
                highlightSearchResultDelayed();
        }

        if (pager != null && pager.getCurrentItem() != 0 &&
                this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                leftBookmark != null) {
            leftBookmark.setVisibility(View.VISIBLE);
        } else {
            if (pager != null && pager.getCurrentItem() == 0 &&
                    leftBookmark != null)
                leftBookmark.setVisibility(View.GONE);
        }

        if (playerListener != null && pager != null) {
            // Bookmark icons are refreshed for the current pager position, which is not
            // necessarily the page that just loaded.
            updateBookmarkIcons(((PageAdapter) pager.getAdapter()).getPagesAt(pager.getCurrentItem()));
            // The page drawn shows its bookmark, as drawBookmark shows a new one.
            if (bookmarksByFolio != null && bookmarksByFolio.get(iPage.getFolioID()) != null)
                drawBookmark(bookmarksByFolio.get(iPage.getFolioID()));
        }
    }

    public void refreshSearchHighlights() {
        applySearchHighlights();
    }

    /**
     * Adds the floating action button to the page of the current position with the given folio ID.
     *
     * @param view    the button to add
     * @param folioId folio ID of the page where the button is added
     */
    private void attachButtonToPage(CustomFloatingActionButton view, String folioId) {
        ViewGroup pageWrapper = (ViewGroup) pager.getPageViewAt(GlobalDataManager.getInstance().getCurrentPagePosition());
        if (pageWrapper != null) {
            ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
            try {
                for (int i = 0; i < pageContainer.getChildCount(); i++) {
                    if (pageContainer.getChildAt(i).getClass() == PageView.class) {
                        PageView renderer = (PageView) pageContainer.getChildAt(i);

                        if (renderer.getData().getFolioID().equals(folioId)) {
                            if (renderer.getAssetsViewGroup().getHighlightManager() != null) {
                                renderer.getAssetsViewGroup().addView(view);
                            }

                        }
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    @Override
    public void highlightDrawCompleted(HighlightVO arg0) {
        if (playerListener != null)
            playerListener.onHighlightDrawComplete(arg0);
    }


    /**
     * Starts a drag-and-drop operation for the given annotation view,
     * with its local ID as plain text clip data.
     *
     * @param annotationView The annotation view to drag
     */
    public void startAnnotationDrag(ScalableEditText annotationView) {
        try {
            // The clip carries the annotation's local ID as plain text, the only MIME type onDrag
            // accepts. The view itself travels as the drag's local state.
            ClipData.Item item = new ClipData.Item(annotationView.getLocalID() + "");
            String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
            ClipData dragData = new ClipData(annotationView.getLocalID() + "", clipDescription, item);

            dragShadow = new View.DragShadowBuilder(annotationView);
            annotationView.startDragAndDrop(dragData, dragShadow, annotationView, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds a {@link HighlightVO} at a given screen point on the current page.
     * <p>
     * This method determines which page of the spread was touched and adjusts the coordinates accordingly.
     * If a highlight is found at the given point, it is returned.
     *
     * @param point the {@link Point} on the screen to check for a highlight.
     * @return the {@link HighlightVO} found at the point, or {@code null} if none is found.
     */
    public HighlightVO findHighlightAt(Point point) {
        ViewGroup pageWrapper = (ViewGroup) pager.getPageViewAt(GlobalDataManager.getInstance().getCurrentPagePosition());
        if (pageWrapper != null) {
            ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
            try {
                int k = 0;
                // With sticky-note double-page move enabled, the second page is used when the
                // spread has two pages and the second one has a folio. The point is not adjusted
                // in this case.
                if (SDKManager.getInstance().isStickyNoteDoublePageMoveEnable()) {
                    if (SDKManager.getInstance().getCurrentActivatedPageList().size() == 2) {
                        if (((PDFPage) SDKManager.getInstance().getCurrentActivatedPageList().get(0)).getFolioID().isEmpty()) {
                        }

                        if (!((PDFPage) SDKManager.getInstance().getCurrentActivatedPageList().get(1)).getFolioID().isEmpty()) {
                            k = 1;
                        }
                    }


                } else {

                    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                            && !SDKManager.getInstance()
                            .getBookMode().equalsIgnoreCase(landscapeOnePageMode)) {
                        int width = Utils.getDeviceWidth(getActivity()) / 2;
                        // The half is chosen from the x stored in SDKManager, not from point.x. On
                        // the left half, x is shifted by the gap between the half width and the
                        // left page width: with half 1000, page 800 and x 500, x becomes 300. The
                        // right half keeps the point and picks page 1.
                        if (SDKManager.getInstance().getmXpos() <= width) {

                            PageView r = (PageView) pageContainer.getChildAt(0);
                            // point is changed in place, so the caller sees the adjusted
                            // coordinates afterwards.
                            point.set(point.x - (width - r.getAssetsViewGroup().getWidth()), point.y);
                            k = 0;

                        } else {

                            point.set(point.x, point.y);
                            k = 1;
                        }

                    }

                }
                // Outside these cases, such as portrait or landscape one-page mode, page 0 is used
                // with the point unchanged. Any exception, including a missing child at k, results
                // in null.
                if (pageContainer.getChildAt(k).getClass() == PageView.class) {
                    PageView pageView = (PageView) pageContainer.getChildAt(k);
                    if (pageView.getAssetsViewGroup().getHighlightManager() != null) {
                        if (pageView.getAssetsViewGroup().getHighlightManager().hasHighlightAt(point)) {
                            HighlightVO highlightVO = pageView.getAssetsViewGroup().getHighlightManager().getHighlightAt(point);

                            return highlightVO;
                        }

                    }


                }
            } catch (Exception e) {
                //
            }
        }
        return null;
    }

    /**
     * Finds a {@link CustomAnnotationsVO} at a given screen point on the current page,
     * determining the touched page of the spread like {@link #findHighlightAt(Point)}.
     *
     * @param point the {@link Point} on the screen to check.
     * @return the annotation found at the point, or {@code null} if none is found.
     */
    public CustomAnnotationsVO findAnnotationAt(Point point) {
        ViewGroup pageWrapper = (ViewGroup) pager.getPageViewAt(GlobalDataManager.getInstance().getCurrentPagePosition());
        Log.d("AnnotationsPoint", "" + pageWrapper);
        if (pageWrapper != null) {
            ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
            try {
                int k = 0;
                if (SDKManager.getInstance().isStickyNoteDoublePageMoveEnable()) {
                    if (SDKManager.getInstance().getCurrentActivatedPageList().size() == 2) {
                        if (((PDFPage) SDKManager.getInstance().getCurrentActivatedPageList().get(0)).getFolioID().isEmpty()) {
                        }

                        if (!((PDFPage) SDKManager.getInstance().getCurrentActivatedPageList().get(1)).getFolioID().isEmpty()) {
                            k = 1;
                        }
                    }


                } else {

                    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                            && !SDKManager.getInstance()
                            .getBookMode().equalsIgnoreCase(landscapeOnePageMode)) {
                        int width = Utils.getDeviceWidth(getActivity()) / 2;
                        if (SDKManager.getInstance().getmXpos() <= width) {

                            PageView r = (PageView) pageContainer.getChildAt(0);
                            point.set(point.x - (width - r.getAssetsViewGroup().getWidth()), point.y);

                        } else {

                            point.set(point.x, point.y);
                            k = 1;
                        }

                    }

                }
                if (pageContainer.getChildAt(k).getClass() == PageView.class) {
                    PageView pageView = (PageView) pageContainer.getChildAt(k);
                    if (pageView.getAssetsViewGroup().getHighlightManager() != null) {
                        // The annotation is selected before it is returned. The manager's result
                        // is returned even when it is null.
                        pageView.getAssetsViewGroup().getHighlightManager().selectAnnotationAt(point);
                        return pageView.getAssetsViewGroup().getHighlightManager().getAnnotationAt(point);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("AnnotationsPoint", "" + e);
            }
        }
        return null;
    }


    /**
     * Finds the text annotation view at the given point; in landscape double-page
     * view on non-mobile devices the second page is checked.
     */
    public ScalableEditText findAnnotationViewAt(Point point) {
        ViewGroup pageWrapper = (ViewGroup) pager.getPageViewAt(GlobalDataManager.getInstance().getCurrentPagePosition());
        if (pageWrapper != null) {
            ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
            try {
                int k = 0;
                // Unlike findHighlightAt, the second page is always used in a non-mobile two-page
                // landscape spread, whichever half was touched, and the point is not shifted.
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                        !com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(getContext()) &&
                        !SDKManager.getInstance().getBookMode().equalsIgnoreCase(landscapeOnePageMode)) {
                    k = 1;
                }

                if (pageContainer.getChildAt(k).getClass() == PageView.class) {
                    PageView pageView = (PageView) pageContainer.getChildAt(k);
                    if (pageView.getAssetsViewGroup().getHighlightManager() != null) {
                        pageView.getAssetsViewGroup().getHighlightManager().selectTextAnnotationAt(point);
                        ScalableEditText scalableEditText = pageView.getAssetsViewGroup().getHighlightManager().getTextAnnotationAt(point);
                        return scalableEditText;
                    }
                }

            } catch (Exception e) {
                //
            }
        }
        return null;
    }


    /**
     * Refreshes the PageView whose folio ID matches the highlight.
     *
     * @param highlightText the highlight whose page is refreshed
     */
    private void redrawHighlight(HighlightVO highlightText) {
        ViewGroup pageWrapper = (ViewGroup) pager.getPageViewAt(GlobalDataManager.getInstance().getCurrentPagePosition());
        if (pageWrapper != null) {
            ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
            try {
                for (int i = 0; i < pageContainer.getChildCount(); i++) {
                    if (pageContainer.getChildAt(i).getClass() == PageView.class) {
                        PageView renderer = (PageView) pageContainer.getChildAt(i);
                        if (renderer.getData().getFolioID().equals(highlightText.getFolioID())) {
                            if (renderer.getAssetsViewGroup().getHighlightManager() != null) {
                                renderer.refreshPage();
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void annotationCreated(MotionEvent motionEvent) {
        if (playerListener != null)
            playerListener.annotationCreated(motionEvent);
    }

    @Override
    public void annotationsDrawCompleted(CustomAnnotationsVO vo) {
        if (playerListener != null) {
            playerListener.onAnnotationsDrawCompleted(vo);
        }
    }

    @Override
    public void changeAnnotationColor(int colorPosition) {
        if (playerListener != null) {
            playerListener.changeAnnotationColor(colorPosition);
        }
    }

    /**
     * Applies the search highlight rectangles to the current page.
     * This is used when a search is performed and results need to be visualized.
     */
    private void applySearchHighlights() {
        ViewGroup pageWrapper = (ViewGroup) pager.getPageViewAt(pager.getCurrentItem());
        if (pageWrapper != null) {
            ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
            try {
                for (int i = 0; i < pageContainer.getChildCount(); i++) {
                    if (pageContainer.getChildAt(i).getClass() == PageView.class) {
                        PageView renderer = (PageView) pageContainer.getChildAt(i);
                        if (renderer.getData().getPageID() == Integer.parseInt(currentSearchItem.get_pageNumber())) {
                            renderer.setSearchHighlightRects(searchHighlightRects);
                            if (renderer.getAssetsViewGroup().getHighlightManager() != null) {
                                renderer.getAssetsViewGroup().getHighlightManager().setPageId(Integer.parseInt(currentSearchItem.get_pageNumber()));
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }

        }

    }

    /**
     * Clears the search highlight rectangles from the current page.
     * The work is posted to the handler.
     */
    private void clearSearchHighlights() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup pageWrapper = (ViewGroup) pager.getPageViewAt(pager.getCurrentItem());
                if (pageWrapper != null) {
                    ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);

                    try {
                        for (int i = 0; i < pageContainer.getChildCount(); i++) {
                            if (pageContainer.getChildAt(i).getClass() == PageView.class) {
                                PageView renderer = (PageView) pageContainer.getChildAt(i);
                                // Only the page of the last search result is cleared. -1 is passed
                                // to setPageId in place of a page ID.
                                if (renderer.getData().getPageID() == Integer.parseInt(currentSearchItem.get_pageNumber())) {
                                    renderer.clearSearchHighlightRects();
                                    if (renderer.getAssetsViewGroup().getHighlightManager() != null) {
                                        renderer.getAssetsViewGroup().getHighlightManager().setPageId(-1);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        //
                    }
                }
            }
        });
    }


    /**
     * Clears the selection state in the highlight manager on the current page.
     */
    private void clearHighlightManagerSelection() {
        ViewGroup pageWrapper = (ViewGroup) pager.getPageViewAt(GlobalDataManager.getInstance().getCurrentPagePosition());
        if (pageWrapper != null) {
            ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
            try {
                for (int i = 0; i < pageContainer.getChildCount(); i++) {
                    if (pageContainer.getChildAt(i).getClass() == PageView.class) {
                        PageView renderer = (PageView) pageContainer.getChildAt(i);
                        if (renderer.getAssetsViewGroup().getHighlightManager() != null)
                            renderer.getAssetsViewGroup().getHighlightManager().clearSelection((MotionEvent) null);
                    }
                }
            } catch (Exception ex) {
                //
            }
        }
    }

    @Override
    public void dragAnnotationView(CustomAnnotationsView annotationView) {
        ViewGroup pageWrapper = (ViewGroup) pager.getPageViewAt(GlobalDataManager.getInstance().getCurrentPagePosition());
        if (pageWrapper != null) {
            ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
            try {
                for (int i = 0; i < pageContainer.getChildCount(); i++) {
                    if (pageContainer.getChildAt(i).getClass() == PageView.class) {
                        PageView renderer = (PageView) pageContainer.getChildAt(i);
                        if (renderer.getAssetsViewGroup() != null) {
                            if (renderer.getAssetsViewGroup().getHighlightManager() != null)
                                renderer.getAssetsViewGroup().getHighlightManager().startAnnotationDrag(annotationView);
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Carries a search in and its result out. performSearch fills in pageId and highlightRects,
     * and setSearchRects reads them later.
     */
    class SearchRequest {
        ArrayList<WordRectVO> highlightRects; // List of rectangles that represent where the search matches are found
        int pageId; // Page ID of the matched result
        String searchText; // Text to be searched
        SearchItemVO searchItem; // Object representing the search item (e.g., name, page, etc.)
        boolean isFirstPass; // Always set to true by the constructor
        boolean isDoublePage;

        // Constructor to initialize the search request with the provided values
        public SearchRequest(String search, SearchItemVO searchItem, boolean isFirstPass, boolean isDoublePage) {
            this.searchText = search;
            this.searchItem = searchItem;
            this.isFirstPass = true;
            // The isFirstPass argument is ignored. The last argument is stored as isDoublePage,
            // and SearchTask passes it on to performSearch as hightlightIndexMatchRequired.
            this.isDoublePage = isDoublePage;
        }

        // Sets the highlighted rectangles for the search request
        public void setHighlightRects(ArrayList<WordRectVO> highlightRects) {
            this.highlightRects = highlightRects;
        }

        // Returns the highlight rectangles for the search request
        public ArrayList<WordRectVO> getHighlightRects() {
            return highlightRects;
        }

        // Getter for the text to be searched
        public String getSearchText() {
            return searchText;
        }

        // Getter for the search item
        public SearchItemVO getSearchItem() {
            return searchItem;
        }

        public boolean isFirstPass() {
            return isFirstPass;
        }

        public boolean isDoublePage() {
            return isDoublePage;
        }

        public int getPageId() {
            return pageId;
        }

        public void setPageId(int pageId) {
            this.pageId = pageId;
        }
    }


    /**
     * Runs one search on GlobalThreadPool and then applies its rectangles.
     */
    private class SearchTask extends PageTask<SearchRequest, Void, SearchRequest> {
        /**
         * Calls performSearch on the pool thread with isFirstPass as isForward and isDoublePage as
         * hightlightIndexMatchRequired. The request is filled in place and returned to
         * onPostExecute.
         */
        @Override
        protected SearchRequest doInBackground(SearchRequest... req) {
            // Extract the first SearchRequest object from the array
            SearchRequest r = req[0];

            // Perform search only if the request object is not null
            if (r != null)
                performSearch(r.getSearchText(), req[0].getSearchItem(), req[0].isFirstPass(), req[0].isDoublePage(), req[0]);

            // Return the updated SearchRequest object
            return req[0];
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        // Applies the found rectangles once the search has finished.
        @Override
        protected void onPostExecute(SearchRequest sRequest) {
            // setSearchRects waits another 1000 ms before it touches any view. When a search found
            // no result, the request keeps page ID 0 and null rectangles.
            setSearchRects(sRequest);
            super.onPostExecute(sRequest);

        }

        // Provides the priority of the task among the reader's tasks.
        @Override
        public int getPriority() {
            return 4;
        }
    }


    //------------------------------------------------------------------------//

    /**
     * Custom OnPageChangeListener for handling ViewPager page changes.
     * <p>
     * Tracks the scroll state and ensures UI updates are performed based on which state
     * the ViewPager is currently transitioning through (idle, dragging, or settling).
     */
    public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        IPage[] currentPages;
        int scrollState = ViewPager.SCROLL_STATE_IDLE; // Tracks the current scroll state to differentiate between user interactions
        // A drag that ends right on a page (as one that catches a page still settling and takes it
        // back) leaves the pager idle before it selects that page, with no scroll after.
        boolean dragEndedOnPage;

        @Override
        public void onPageScrollStateChanged(int state) {
            dragEndedOnPage = scrollState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE;
            scrollState = state; // Update the current scrolling state (idle, dragging, settling)
            super.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);

            // Handle the page change only when scroll is idle
            if (playerListener != null && scrollState == ViewPager.SCROLL_STATE_IDLE) {
                // setCurrentItem without animation calls onPageScrolled while the state is still
                // idle, so jumps are handled on this path. This callback also fires on layout
                // passes, so handlePageChange can run more than once for the same position. A book
                // opened at its first page gets no onPageSelected, so the position is set here too.
                GlobalDataManager.getInstance().setCurrentPagePosition(position);
                currentPages = ((PageAdapter) pager.getAdapter()).getPagesAt(position);
                handlePageChange(position, currentPages);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Update the global current page position in the data manager
            GlobalDataManager.getInstance().setCurrentPagePosition(pager.getCurrentItem());

            // Handle the page change only when scroll is not idle, or a drag has just ended on it
            if (playerListener != null && (scrollState != ViewPager.SCROLL_STATE_IDLE || dragEndedOnPage)) {
                // Swipes and animated scrolls reach selection outside the idle state and are
                // handled here, while onPageScrolled skips them. Zoom is marked as required only
                // on this path.
                currentPages = ((PageAdapter) pager.getAdapter()).getPagesAt(position);
                handlePageChange(position, currentPages);
                GlobalDataManager.getInstance().setZoomRequired(true);
            }

        }
    }


    //------------------------------------------------------------------------//


    /**
     * Attaches the given View to every loaded page whose folio ID matches.
     *
     * @param v       View to be added to the page
     * @param folioID identifies the page to which the view has to attach
     */
    private void attachViewToPage(View v, String folioID) {
        Collection<ZoomablePage> zp = ((PageAdapter) pager.getAdapter()).getPages();
        Iterator<ZoomablePage> iterator = zp.iterator();

        while (iterator.hasNext()) {
            ZoomablePage zoomablePage = iterator.next();
            if (zoomablePage != null) {
                ViewGroup pageWrapper = (ViewGroup) zoomablePage;
                ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
                try {
                    for (int i = 0; i < pageContainer.getChildCount(); i++) {

                        if (pageContainer.getChildAt(i).getClass() == PageView.class) {
                            PageView bookRenderer = (PageView) pageContainer.getChildAt(i);
                            // Every loaded page is searched, not only the current position. If
                            // more than one page carries the folio ID, each one receives
                            // attachView with the same view.
                            if (bookRenderer.getData().getFolioID().equals(folioID)) {
                                bookRenderer.attachView(v, folioID);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Adds the given View as an asset view to every loaded page whose folio ID matches.
     *
     * @param v       View to be added
     * @param folioID identifies the page
     */
    private void addViewToPages(View v, String folioID) {
        Collection<ZoomablePage> zp = ((PageAdapter) pager.getAdapter()).getPages();
        Iterator<ZoomablePage> iterator = zp.iterator();

        while (iterator.hasNext()) {
            ZoomablePage zoomablePage = iterator.next();
            if (zoomablePage != null) {
                ViewGroup pageWrapper = (ViewGroup) zoomablePage;
                ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
                try {
                    for (int i = 0; i < pageContainer.getChildCount(); i++) {

                        if (pageContainer.getChildAt(i).getClass() == PageView.class) {
                            PageView bookRenderer = (PageView) pageContainer.getChildAt(i);
                            if (bookRenderer.getData().getFolioID().equals(folioID)) {
                                bookRenderer.addAssetView(v);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Refreshes every loaded page whose folio ID matches.
     */
    private void refreshAssetsForPage(AssetType assetType, String folioID) {
        Collection<ZoomablePage> zp = ((PageAdapter) pager.getAdapter()).getPages();
        Iterator<ZoomablePage> iterator = zp.iterator();

        while (iterator.hasNext()) {
            ZoomablePage zoomablePage = iterator.next();
            if (zoomablePage != null) {
                ViewGroup pageWrapper = (ViewGroup) zoomablePage;
                ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
                try {
                    for (int i = 0; i < pageContainer.getChildCount(); i++) {

                        if (pageContainer.getChildAt(i).getClass() == PageView.class) {
                            PageView bookRenderer = (PageView) pageContainer.getChildAt(i);
                            if (bookRenderer.getData().getFolioID().equals(folioID)) {
                                bookRenderer.refreshPage();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Refreshes the review assets of every loaded page whose folio ID matches.
     */
    private void refreshReviewAssets(AssetTypeForReview assetType, String folioID) {
        Collection<ZoomablePage> zp = ((PageAdapter) pager.getAdapter()).getPages();
        Iterator<ZoomablePage> iterator = zp.iterator();

        while (iterator.hasNext()) {
            ZoomablePage zoomablePage = iterator.next();
            if (zoomablePage != null) {
                ViewGroup pageWrapper = (ViewGroup) zoomablePage;
                ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
                try {
                    for (int i = 0; i < pageContainer.getChildCount(); i++) {

                        if (pageContainer.getChildAt(i).getClass() == PageView.class) {
                            PageView bookRenderer = (PageView) pageContainer.getChildAt(i);
                            if (bookRenderer.getData().getFolioID().equals(folioID)) {
                                bookRenderer.refreshReview();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Passes the link list to every loaded page whose folio ID matches.
     */
    private void setAssetLinks(AssetType assetType, String folioID, ArrayList<LinkVO> links) {
        Collection<ZoomablePage> zp = ((PageAdapter) pager.getAdapter()).getPages();
        Iterator<ZoomablePage> iterator = zp.iterator();

        while (iterator.hasNext()) {
            ZoomablePage zoomablePage = iterator.next();
            if (zoomablePage != null) {
                ViewGroup pageWrapper = (ViewGroup) zoomablePage;
                ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
                try {
                    for (int i = 0; i < pageContainer.getChildCount(); i++) {

                        if (pageContainer.getChildAt(i).getClass() == PageView.class) {
                            PageView bookRenderer = (PageView) pageContainer.getChildAt(i);
                            if (bookRenderer.getData().getFolioID().equals(folioID)) {
                                bookRenderer.setLinks(links);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Creates a custom annotation view and adds it to the loaded page with the annotation's folio ID.
     */
    private void addCustomAnnotation(String folioID, CustomAnnotationsVO annotationsVO) {
        Collection<ZoomablePage> zp = ((PageAdapter) pager.getAdapter()).getPages();
        Iterator<ZoomablePage> iterator = zp.iterator();

        while (iterator.hasNext()) {
            ZoomablePage zoomablePage = iterator.next();
            if (zoomablePage != null) {
                ViewGroup pageWrapper = (ViewGroup) zoomablePage;
                ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
                try {
                    for (int i = 0; i < pageContainer.getChildCount(); i++) {

                        if (pageContainer.getChildAt(i) instanceof PageView) {
                            PageView bookRenderer = (PageView) pageContainer.getChildAt(i);
                            if (bookRenderer.getData().getFolioID().equals(annotationsVO.getFolioID())) {
                                // A new view is built for each matching page, sized 250 × 120 dp,
                                // and is also stored globally as the current annotation.
                                CustomAnnotationsView annotationView = new CustomAnnotationsView(getContext(), annotationsVO);
                                RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(Utils.dpToPx(250), Utils.dpToPx(120));
                                annotationView.setLayoutParams(layoutparams);
                                Log.d("EVReader", "" + annotationView.getView());
                                bookRenderer.getAssetsViewGroup().addView(annotationView, layoutparams);
                                GlobalDataManager.getInstance().saveCurrentAnnotation(annotationView);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void setZoomScale2(float scale) {
        this.zoomScale = scale;
    }

    /**
     * After 1000 ms, applies the request's rectangles to the page of the current pager position
     * whose page ID matches. Other pages of the spread are left untouched, and any exception
     * inside is swallowed.
     */
    private void setSearchRects(SearchRequest sRequest) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup pageWrapper = (ViewGroup) pager.getPageViewAt(pager.getCurrentItem());
                if (pageWrapper != null) {
                    ViewGroup pageContainer = (ViewGroup) pageWrapper.getChildAt(0);
                    try {
                        for (int i = 0; i < pageContainer.getChildCount(); i++) {
                            if (pageContainer.getChildAt(i).getClass() == PageView.class) {
                                PageView renderer = (PageView) pageContainer.getChildAt(i);
                                if (renderer.getData().getPageID() == sRequest.getPageId()) {
                                    renderer.setSearchHighlightRects(sRequest.getHighlightRects());
                                    if (renderer.getAssetsViewGroup().getHighlightManager() != null) {
                                        renderer.getAssetsViewGroup().getHighlightManager().setPageId(sRequest.getPageId());
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        //
                    }
                }
            }
        }, 1000);
    }

}
