/*
 * onCreate reads the intent's extras into fields and shared singletons and asks the server for the
 * user's data. Whatever the answer, it then seeds highlights and bookmarks and opens the book with
 * the reader that bookKind chooses. From then on the activity answers callbacks: each mark the
 * user makes is written to DatabaseManager with a mode of N, M or D and mirrored in SDKManager's
 * per-folio lists, and changes reach the page through ReaderEventBridge or RxBus events. All
 * panels share one overlay, which showPanel clears and refills. currentPages, lastFolioId and
 * lastCfi follow the reader's reports, and finish or onDestroy turns them, once, into the data
 * sent on close.
 */
package com.rentalio.reader.kitaboosdkrenderer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.rentalio.Analytics.AnalyticsManager;
import com.rentalio.Analytics.EventName;
import com.rentalio.bookreader.interfaces.LinkSlideAudioCallback;
import com.rentalio.bookreader.protractor.AddProtractorEventListener;
import com.rentalio.bookreader.views.audiobook.CustomAudioBookPlayers;
import com.rentalio.bookreader.views.audiobook.CustomMarkupBookPlayerActivity;
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController;
import com.rentalio.bookreader.views.audiobook.views.AudioBookMarkFragment;
import com.rentalio.bookreader.views.audiobook.views.AudioChaptersFragment;
import com.rentalio.bookreader.views.link.EncrAsyncTask;
import com.rentalio.bookreader.views.link.EncrWebViewPlayer;
import com.rentalio.bookreader.views.link.GlossaryView;
import com.rentalio.bookreader.views.link.IencrTaskCompleted;
import com.rentalio.bookreader.views.link.InlineAudioView;
import com.rentalio.bookreader.views.link.InlineVideoPlayer;
import com.rentalio.bookreader.views.link.LinkAudioView;
import com.rentalio.bookreader.views.link.LinkSlideShowAudioView;
import com.rentalio.bookreader.views.link.LinkVideoPlayer;
import com.rentalio.bookreader.views.link.LinkWebViewPlayer;
import com.rentalio.bookreader.views.link.ScormPlayer;
import com.rentalio.bookreader.views.link.SlideShowVideoFragment;
import com.rentalio.bookreader.views.link.StandaloneInstruction;
import com.rentalio.bookreader.views.link.Webplayer;
import com.rentalio.commons.Constants.EBookType;
import com.rentalio.commons.KitabooSDKModel;
import com.rentalio.commons.datamodel.AudioSyncWordInfo;
import com.rentalio.commons.datamodel.IBook;
import com.rentalio.commons.datamodel.IPage;
import com.rentalio.commons.datamodel.KitabooFixedBook;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.datamodel.PDFPage;
import com.rentalio.commons.datamodel.TableOfResourceVo;
import com.rentalio.commons.datamodel.UserChapterVO;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.renderClient.OnPlayerEventsListener;
import com.rentalio.commons.renderClient.bus.AssetType;
import com.rentalio.commons.sdkDatamodel.ClientBookInfoInterface;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.utils.Utils;
import com.rentalio.customui.bookmark.BookMarkView;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.PentoolVO;
import com.rentalio.customui.datamodel.SearchItemVO;
import com.rentalio.customui.datamodel.UserVO;
import com.rentalio.customui.datamodel.WordRectVO;
import com.rentalio.customui.interfaces.AudioAutoPlayControlListener;
import com.rentalio.customui.interfaces.BoomarkActionListner;
import com.rentalio.customui.interfaces.OnMarkupIconClicked;
import com.rentalio.customui.playerTheme.ThemeUserSettingVo;
import com.rentalio.customui.popup.HighlightActionView;
import com.rentalio.customui.printPage.PrintPageIconView;
import com.rentalio.customui.textAnnotation.AddTextAnnotationEventListener;
import com.rentalio.customui.thumbnails.ThumbnailVO;
import com.rentalio.customui.toc.TableOfContentVO;
import com.rentalio.customui.toc.tor.OnTORItemClick;
import com.rentalio.customui.views.CustomAnnotationsVO;
import com.rentalio.customui.views.CustomAnnotationsView;
import com.rentalio.customui.views.ScalableEditText;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.datamodel.TableOfContent;
import com.rentalio.epubreader.fixedepubreader.Interfaces.AddFixedEpubStickyNoteCallback;
import com.rentalio.epubreader.reflowableViewPager.ReflowableReaderFragment;
import com.rentalio.epubreader.views.SideBookMarkView;
import com.rentalio.imageCropper.MyDataImageViewer;
import com.rentalio.imageCropper.SampleUsingImageViewFragment;
import com.rentalio.reader.kitaboosdkrenderer.customviews.AddEvToolActionListeners;
import com.rentalio.reader.kitaboosdkrenderer.customviews.AddMyDataFilterListener;
import com.rentalio.reader.kitaboosdkrenderer.customviews.AddNotesListeners;
import com.rentalio.reader.kitaboosdkrenderer.customviews.AddStickcyNoteActionListeners;
import com.rentalio.reader.kitaboosdkrenderer.customviews.BookResultColorName;
import com.rentalio.reader.kitaboosdkrenderer.customviews.BookResultFilterAdapter;
import com.rentalio.reader.kitaboosdkrenderer.customviews.BookResultsView;
import com.rentalio.reader.kitaboosdkrenderer.customviews.BookmarkHighlightPair;
import com.rentalio.reader.kitaboosdkrenderer.customviews.CustomBookmarkView;
import com.rentalio.reader.kitaboosdkrenderer.customviews.CustomDraggableNote;
import com.rentalio.reader.kitaboosdkrenderer.customviews.CustomEVToolsVO;
import com.rentalio.reader.kitaboosdkrenderer.customviews.CustomEVToolsView;
import com.rentalio.reader.kitaboosdkrenderer.customviews.CustomEVToolsWidgetView;
import com.rentalio.reader.kitaboosdkrenderer.customviews.CustomExpandableListAdapter;
import com.rentalio.reader.kitaboosdkrenderer.customviews.CustomHighlightActionItem;
import com.rentalio.reader.kitaboosdkrenderer.customviews.CustomHighlightActionView;
import com.rentalio.reader.kitaboosdkrenderer.customviews.CustomNotesView;
import com.rentalio.reader.kitaboosdkrenderer.customviews.CustomProgressbar;
import com.rentalio.reader.kitaboosdkrenderer.customviews.CustomResourcesFilterAdapter;
import com.rentalio.reader.kitaboosdkrenderer.customviews.CustomSizePickerDialogDash;
import com.rentalio.reader.kitaboosdkrenderer.customviews.CustomThumbnailFragment;
import com.rentalio.reader.kitaboosdkrenderer.customviews.ExportMyDataFilterDialog;
import com.rentalio.reader.kitaboosdkrenderer.customviews.GpeServicesClient;
import com.rentalio.reader.kitaboosdkrenderer.customviews.MobileHighlightFilterAdapter;
import com.rentalio.reader.kitaboosdkrenderer.customviews.MyDataSortByCallback;
import com.rentalio.reader.kitaboosdkrenderer.customviews.NewTORView;
import com.rentalio.reader.kitaboosdkrenderer.customviews.NotesSortByView;
import com.rentalio.reader.kitaboosdkrenderer.customviews.ResourceFilterListener;
import com.rentalio.reader.kitaboosdkrenderer.customviews.SaveUGCWorker;
import com.rentalio.reader.kitaboosdkrenderer.interfaces.IDialog;
import com.rentalio.reader.kitaboosdkrenderer.interfaces.KalturaInlineEventCallback;
import com.rentalio.reader.kitaboosdkrenderer.interfaces.MyDataFilterEventCallback;
import com.rentalio.reader.kitaboosdkrenderer.interfaces.OnStickyNoteCropEventCallback;
import com.rentalio.reader.kitaboosdkrenderer.interfaces.TOCResultTabColorFilterCallback;
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.ReaderThemeController;
import com.rentalio.reader.kitaboosdkrenderer.sdkreadertheme.themePojo.ReaderThemeSettingVo;
import com.rentalio.reader.kitaboosdkrenderer.utils.BookmarkHighlightSorter;
import com.rentalio.reader.kitaboosdkrenderer.views.CustomKalturaVideoPlayer;
import com.rentalio.reader.kitaboosdkrenderer.views.CustomKalturaVideoView;
import com.rentalio.service.Interface.IServiceResponse;
import com.rentalio.service.Interface.IServiceResponseListener;
import com.rentalio.service.exception.ServiceException;
import com.rentalio.service.response.FetchBookLastVisitedFolioResponce;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.bookopen.FixedEpubFragment;
import app.reader.state.NavigationModeEvent;
import app.reader.state.PenEnableEvent;
import bus.RxBus;
import db.LinkDatabase;
import events.BookmarkViewEvent;
import events.FolioIndexRequest;
import events.NextSearchEvent;
import events.PrevSearchEvent;
import events.PrintViewEvent;
import events.ProtractorRequestEvent;
import events.TextAnnotationFlag;
import loader.TocLoader;
import model.ChapterItem;
import pt.pelbelix.ebooks.reader.RentalioConstants;
import pt.pelbelix.ebooks.reader.event.ReaderBookshelfEventBridge;
import reader.BookReaderFragment;
import reader.bridge.ReaderEventBridge;
import session.AppSession;

/**
 * The reader: opens the book that RNEbooksReaderModule.openBook names, with the reader for its
 * type, and hosts the reader's panels, dialogs and link players. It is the listener that the
 * readers, views and panels cast their host to; what they report (highlights, notes, bookmarks,
 * pen marks, pages read) it saves, and on close it sends the reading data and tells JS.
 * <p>
 * lastPageSync, the value JS keeps between openings, is the folio of a fixed book, PDF or
 * fixed-layout EPUB; {"chapter_id", "positionIdentifier"} for a reflowable EPUB; and the
 * player's resume object {"fileName", "currentTime", ...} for an audio or video book.
 */
public class PlayerActivity extends AppCompatActivity implements OnPlayerEventsListener,
        AddTextAnnotationEventListener, AddProtractorEventListener, AudioAutoPlayControlListener,
        BoomarkActionListner, AddFixedEpubStickyNoteCallback, OnMarkupIconClicked, LinkSlideAudioCallback,
        IencrTaskCompleted, CustomListener, AddStickcyNoteActionListeners, IDialog, AddNotesListeners,
        AddEvToolActionListeners, ResourceFilterListener, MyDataSortByCallback, AddMyDataFilterListener,
        OnStickyNoteCropEventCallback, MyDataFilterEventCallback, TOCResultTabColorFilterCallback,
        CustomSizePickerDialogDash.OnSizeSelectedListener, KalturaInlineEventCallback, OnTORItemClick,
        HighlightActionView.OnActionItemClickListener,
        HighlightActionView.OnDismissListener, View.OnClickListener,
        HDKitabooAudioBookController.AudioBookEventListener, HDKitabooAudioBookController.OnSleepTimerSetListener,
        LimitExceededListener {

    private static final String TAG = "PlayerActivity";

    /** Request code of the sticky note's page crop (SampleUsingImageViewFragment answers 90). */
    private static final int REQUEST_CROP = 1005;
    /**
     * Only this result code carries a cropped image; any other answer to REQUEST_CROP is ignored
     * by onActivityResult.
     */
    private static final int RESULT_CROPPED = 90;

    /** Action ids of the highlight popup: the colours are 1 to 5, in player_highlight_colors order. */
    private static final int ACTION_NOTE = 10;
    /**
     * Kept above the colour ids so that onItemClick can treat every id other than these two as a
     * colour index.
     */
    private static final int ACTION_DELETE = 11;

    /** The kinds of book, told apart by media_path's own files. */
    private enum BookKind { PDF, FIXED_BOOK, FIXED_EPUB, REFLOWABLE_EPUB, MEDIA, NONE }

    /**
     * The book's folder, or the PDF file itself. bookKind, link paths, thumbnails and the link
     * database are all found from it.
     */
    private String mediaPath;
    private long bookId;
    /**
     * Also set as the SDK's current book ISBN, which the print activity reads to load a reflowable
     * chapter.
     */
    private String isbn;
    private long userId;
    /**
     * token goes to the close-time send and the session history. gpeAuthToken goes to the service
     * calls and also becomes the model's auth token, which note-image requests send in their
     * header.
     */
    private String token;
    private String gpeAuthToken;
    /**
     * Passed to the user-data fetch, the media book opening and the close-time send.
     */
    private String version;
    private String roleName;
    /**
     * Used by the user-data fetch and the tracking payload; the payload takes "" when it is null.
     */
    private String classId;
    /**
     * Read from the intent and rewritten by sendReadingData, then returned both as the activity
     * result and to JS on close; its form depends on the book kind.
     */
    private String lastPageSync;
    /**
     * JSON text; only its encryption mode is read, in bookInfo.
     */
    private String bookDict;
    private String clientUserToken;
    private String localHost;
    private String bookType;
    private String encryptionQueryParam;
    private String bookName;

    /**
     * Set once, in seed. NONE keeps any reader from opening and makes sendReadingData send
     * nothing.
     */
    private BookKind kind = BookKind.NONE;
    private boolean isMobile;
    /**
     * The way into the open reader: selection, highlights, search and settings all go through it
     * instead of to the fragment.
     */
    private ReaderEventBridge bridge;
    private ReaderThemeSettingVo theme;
    private Typeface typeface;
    /**
     * The fragment in player_container; it stays null for a media book, which shows mediaPlayer
     * there instead.
     */
    private Fragment reader;
    /**
     * Set only for a media book; onResume, onStop and sendReadingData check it for null.
     */
    private CustomAudioBookPlayers mediaPlayer;
    /**
     * Added only for an audio book.
     */
    private Button sleepTimerButton;

    private RelativeLayout readerContainer;
    private LinearLayout toolbar;
    /**
     * One overlay, its bar of buttons and its content area; showPanel clears both and refills
     * them, so only one panel shows at a time.
     */
    private LinearLayout panel;
    private LinearLayout panelBar;
    private FrameLayout panelContent;
    private CustomProgressbar progressbar;
    private Button immersiveButton;
    /** Plays the narration of a reflowable chapter that has a media overlay. */
    private Button readAloudButton;

    /**
     * Built in openReader and handed to the reader through SDKManager; onHighlightTaped tells it
     * which highlight was tapped.
     */
    private CustomHighlightActionView highlightPopup;
    /**
     * The note editor open now and its view in readerContainer; both are null while no editor is
     * open.
     */
    private CustomDraggableNote activeNote;
    private View activeNoteView;
    /** Whether the note open in the editor had no text yet: its save creates the note. */
    private boolean noteIsNew;
    /**
     * A text box handed over by saveCurrentAnnotation, removed again by
     * removeActiveEmptyAnnotation.
     */
    private CustomAnnotationsView activeAnnotation;
    /**
     * At most one audio player is kept, either the popup or the panel; closeAudio clears both
     * before a new one opens.
     */
    private LinkAudioView audioPopup;
    private LinkSlideShowAudioView audioPanel;
    /** The Kaltura player playing in a page's inline video. */
    private CustomKalturaVideoView inlineKaltura;
    /**
     * Set while a SCORM dialog is open and cleared when it is dismissed.
     */
    private ScormPlayer scormPlayer;
    private AlertDialog dictionaryDialog;
    /**
     * The device language, until the service returns the user's saved choice.
     */
    private String dictionaryLanguage = Locale.getDefault().getLanguage();
    /**
     * The last word looked up, kept so a change of language can look it up again.
     */
    private String dictionaryWord;

    /** The pages shown now, and when they were shown (for the time spent on them). */
    private IPage[] currentPages;
    /**
     * 0 until the first page report, which stops trackPagesLeft from counting time before any page
     * was shown.
     */
    private long pagesShownAt;
    /**
     * The folio reported last. It stays empty until a page is reported, and while it is empty the
     * incoming lastPageSync is kept on close.
     */
    private String lastFolioId = "";
    /**
     * The reflowable reading position; empty until the reader reports a CFI.
     */
    private String lastCfi = "";
    /**
     * Start of this session, sent with the session history on close.
     */
    private final long sessionStart = System.currentTimeMillis();
    /**
     * Makes sendReadingData run only once, whichever of finish and onDestroy comes first.
     */
    private boolean closing;

    /** My Data as shown: every highlight and bookmark, the colours kept and the order. */
    private ArrayList<String> myDataColors = new ArrayList<>();
    /**
     * false orders My Data by page.
     */
    private boolean myDataByDate;
    /** The resource types the filter keeps; null until it is first used (every type). */
    private ArrayList<String> resourceTypes;
    /**
     * The list the thumbnail dialog was given, kept so that the index it answers with maps back to
     * a folio.
     */
    private ArrayList<ThumbnailVO> thumbnails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        readerContainer = findViewById(R.id.player_container);
        toolbar = findViewById(R.id.player_toolbar);
        panel = findViewById(R.id.player_panel);
        panelBar = findViewById(R.id.player_panel_bar);
        panelContent = findViewById(R.id.player_panel_content);
        progressbar = findViewById(R.id.player_progress);
        // Hidden here, not in the layout: the bar's inner views take its layout attributes.
        progressbar.setVisibility(View.GONE);
        // The order matters: readExtras fills the ids and tokens that seed and the fetch use, and
        // seed settles the book kind before anything opens.
        readExtras(getIntent());
        seed();
        // The book opens only when this request answers, either way; onCreate has returned long
        // before that.
        fetchUserData();
    }

    private void readExtras(Intent intent) {
        mediaPath = intent.getStringExtra("media_path");
        // A missing id becomes 0.
        bookId = intent.getLongExtra("book_id", 0);
        isbn = intent.getStringExtra("ISBN");
        userId = intent.getLongExtra("UserID", 0);
        token = intent.getStringExtra("token");
        gpeAuthToken = intent.getStringExtra("gpeAuthToken");
        version = intent.getStringExtra("version");
        roleName = intent.getStringExtra("Rolename");
        classId = intent.getStringExtra("classID");
        lastPageSync = intent.getStringExtra("lastPageSync");
        bookDict = intent.getStringExtra("bookDict");
        clientUserToken = intent.getStringExtra("clientUserToken");
        localHost = intent.getStringExtra("local_host");
        bookType = intent.getStringExtra("booktype");
        encryptionQueryParam = intent.getStringExtra("encryptionQueryParam");
        bookName = intent.getStringExtra("book_name");

        // The shared model carries the ids and tokens for requests made elsewhere in the reader.
        KitabooSDKModel model = KitabooSDKModel.getInstance();
        model.setUserID(userId);
        model.setBookID(bookId);
        model.setUserToken(token);
        model.setAuthUserToken(gpeAuthToken);
    }

    /**
     * The shared state that the readers, panels and players read and nothing else writes.
     */
    private void seed() {
        // The database instance is created here, with the application context, before any other
        // call asks for it.
        DatabaseManager.getInstance(getApplicationContext());
        isMobile = com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(this);
        // A null media_path gives NONE, which later shows the not-found message.
        kind = bookKind(mediaPath == null ? null : new File(mediaPath));

        SDKManager sdk = SDKManager.getInstance();
        sdk.setRoleName(roleName == null ? "" : roleName);
        sdk.setBookMode("");
        sdk.setCurrentBookISBN(isbn);
        sdk.setIsmobile(isMobile);
        sdk.setPagehistoryorientation(getResources().getConfiguration().orientation);
        // A PDF, a fixed book and a media book all count as FIXEDKITABOO to the SDK.
        sdk.setReaderType(kind == BookKind.FIXED_EPUB ? EBookType.FIXEDEPUB
                : kind == BookKind.REFLOWABLE_EPUB ? EBookType.REFLOWEPUB : EBookType.FIXEDKITABOO);
        sdk.setBookPath(mediaPath);
        sdk.setbookTitle(bookName);
        sdk.setMainContext(this);
        // The SDK's local book carries only the id at this point.
        KitabooFixedBook localBook = new KitabooFixedBook();
        localBook.setBookID(bookId);
        sdk.setGetLocalBookData(localBook);

        UserVO user = new UserVO();
        user.setUserID(userId);
        GlobalDataManager.getInstance().setUserVO(user);
        AppSession.getInstance().setUser(user);
        // The session starts in navigation mode, in which taps turn pages.
        GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);

        theme = ReaderThemeController.getInstance(this).getReaderThemeUserSettingVo();
        typeface = Typefaces.get(this, getString(R.string.kitaboo_font_file_name));
        bridge = new ReaderEventBridge(this);
    }

    /**
     * The user's data of the book from the server (what the user made elsewhere), merged into the
     * local data; then the book opens with its marks. A failed fetch leaves the local data as it is.
     */
    private void fetchUserData() {
        // The answer's content is not read here. Both callbacks lead to openWithMarks, so a
        // network failure still opens the book.
        new ServiceHandler(this, getString(R.string.clientid)).fetchUGC(bookId, GlobalDataManager.getInstance().getUserVO(),
                classId, version, new IServiceResponseListener() {
                    @Override
                    public void requestCompleted(IServiceResponse response) {
                        openWithMarks();
                    }

                    @Override
                    public void requestErrorOccured(ServiceException exception) {
                        Log.e(TAG, "user data not fetched: " + exception.getMessage());
                        openWithMarks();
                    }
                });
    }

    private void openWithMarks() {
        // The answer can arrive after the user has left, and a destroyed activity must not add
        // fragments.
        if (!isDestroyed()) {
            seedAnnotations();
            openBook();
        }
    }

    /**
     * The user's highlights and bookmarks of the book, by folio, as the readers look them up.
     */
    private void seedAnnotations() {
        DatabaseManager db = DatabaseManager.getInstance(this);
        HashSet<String> seeded = new HashSet<>();
        // The SDK's per-folio lists may already hold entries. The first highlight of each folio in
        // this pass replaces that folio's list, and the rest are added to it; a folio with no
        // local highlight keeps its old list.
        for (HighlightVO highlight : db.getHighlight(userId, bookId)) {
            ArrayList<HighlightVO> list = SDKManager.getInstance().getAllHighlightVO(highlight.getFolioID());
            if (seeded.add(highlight.getFolioID()) || list == null) {
                list = new ArrayList<>();
                SDKManager.getInstance().setAllHighlightVO(highlight.getFolioID(), list);
            }
            list.add(highlight);
        }
        HashMap<String, ArrayList<BookMarkVO>> bookmarks = SDKManager.getInstance().getmListOfBookMarkByFolio();
        // Bookmarks are rebuilt from scratch: the map is cleared, then filled folio by folio from
        // the database.
        bookmarks.clear();
        for (BookMarkVO bookmark : db.getBookMarks(userId, bookId)) {
            if (!bookmarks.containsKey(bookmark.getFolioID())) {
                bookmarks.put(bookmark.getFolioID(), new ArrayList<BookMarkVO>());
            }
            bookmarks.get(bookmark.getFolioID()).add(bookmark);
        }
    }

    // region Opening the book

    /**
     * A .pdf file is a PDF; a folder with mediabook.json an audio or video book; one with
     * META-INF/container.xml an EPUB, fixed-layout when its package is pre-paginated; one with
     * book.pdf a fixed-layout book.
     */
    static BookKind bookKind(File path) {
        // A missing path is NONE, which openBook reports as not found.
        if (path == null || !path.exists()) {
            return BookKind.NONE;
        }
        if (path.isFile()) {
            return path.getName().toLowerCase(Locale.ROOT).endsWith(".pdf") ? BookKind.PDF : BookKind.NONE;
        }
        // The media-book file is checked before the EPUB container, so a folder holding both opens
        // as a media book.
        if (new File(path, HDKitabooAudioBookController.MEDIA_BOOK_FILE).exists()) {
            return BookKind.MEDIA;
        }
        File container = new File(path, "META-INF/container.xml");
        if (container.exists()) {
            return isPrePaginated(path, container) ? BookKind.FIXED_EPUB : BookKind.REFLOWABLE_EPUB;
        }
        // A folder with none of the three marker files is NONE.
        return new File(path, "book.pdf").exists() ? BookKind.FIXED_BOOK : BookKind.NONE;
    }

    private static boolean isPrePaginated(File book, File container) {
        try {
            // The first full-path attribute in container.xml names the package file, relative to
            // the book folder.
            Matcher rootFile = Pattern.compile("full-path\\s*=\\s*\"([^\"]+)\"")
                    .matcher(new String(Files.readAllBytes(container.toPath()), StandardCharsets.UTF_8));
            if (rootFile.find()) {
                String opf = new String(Files.readAllBytes(new File(book, rootFile.group(1)).toPath()), StandardCharsets.UTF_8);
                // A match anywhere in the package text counts, e.g. <meta
                // property="rendition:layout">pre-paginated</meta>; a reflowable or missing layout
                // value does not match.
                return Pattern.compile("rendition:layout[^<]*>\\s*pre-paginated").matcher(opf).find()
                        || Pattern.compile("property=\"rendition:layout\"\\s*>\\s*pre-paginated").matcher(opf).find();
            }
        } catch (Exception e) {
            // An unreadable container or package falls through to false, so the book opens as
            // reflowable.
            Log.e(TAG, "EPUB package not read", e);
        }
        return false;
    }

    private void openBook() {
        switch (kind) {
            case PDF:
            case FIXED_BOOK:
                // Fixed books and PDFs share one reader; only the toolbar differs between them.
                buildToolbar();
                openReader(new BookReaderFragment());
                break;
            case FIXED_EPUB:
                buildToolbar();
                openReader(new FixedEpubFragment());
                break;
            case REFLOWABLE_EPUB:
                buildToolbar();
                // A fresh BookVO for the reflowable reader to fill; spineIndexOf reads its spine
                // later.
                AppSession.getInstance().setBook(new BookVO());
                // Set before openReader, so the resume position is in place when the reader
                // starts.
                seedReflowableLastPage();
                openReader(new ReflowableReaderFragment());
                // The reflowable reader shows the bookmark icon and the popup it is sent.
                CustomBookmarkView bookmarkView = new CustomBookmarkView(this, EBookType.REFLOWEPUB, theme);
                bookmarkView.setUpIconFonts("");
                bookmarkView.setlistner(this);
                // Sent only after openReader's commitNow, so the reader is already listening.
                RxBus.getInstance().send(new BookmarkViewEvent(bookmarkView, "bookmark"));
                break;
            case MEDIA:
                openMediaBook();
                break;
            default:
                // NONE: no toolbar and no reader, only the message.
                Toast.makeText(this, R.string.player_book_not_found, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Adds the reader (it subscribes to the bus in onCreate), gives it the highlight popup and
     * opens the book through the bridge, which also reports the book opening.
     */
    private void openReader(Fragment fragment) {
        reader = fragment;
        // commitNow runs the fragment's creation before the next lines, which hand it the
        // highlight popup and send it the open request.
        getSupportFragmentManager().beginTransaction().replace(R.id.player_container, fragment).commitNow();
        highlightPopup = buildHighlightPopup();
        SDKManager.getInstance().setCustomHighlightView(highlightPopup);
        bridge.showHighlightActions(highlightPopup);
        // The tracking sent on close is this session's: what an earlier one left unsent is dropped.
        AnalyticsManager.getInstance(this).clearOfflineAnalytics();
        bridge.trackBookOpenJump(bookInfo(), false, userId);
    }

    /**
     * The book the module names; an encrypted one has its encryption ("V2" or "V3") under
     * encryptionMode in bookDict.
     */
    private ClientBookInfoInterface bookInfo() {
        return new ClientBookInfoInterface() {
            @Override
            public long getBookID() {
                return bookId;
            }

            @Override
            public String getBookISBN() {
                return isbn;
            }

            @Override
            public String getBookPath() {
                return mediaPath;
            }

            @Override
            public boolean isEncrypt() {
                // Encrypted when bookDict names any mode at all. A missing key gives "" through
                // optString, and a null or unparsable bookDict also means plain.
                return !encryptType().isEmpty();
            }

            @Override
            public String encryptType() {
                try {
                    return bookDict == null ? "" : new JSONObject(bookDict).optString(RentalioConstants.ENCRYPTION_MODE);
                } catch (JSONException e) {
                    return "";
                }
            }
        };
    }

    /**
     * The reflowable reader resumes at lastPageSync's chapter and position.
     */
    private void seedReflowableLastPage() {
        try {
            // Only the object form is taken; a plain folio, or no value, is ignored here.
            if (lastPageSync != null && lastPageSync.trim().startsWith("{")) {
                JSONObject last = new JSONObject(lastPageSync);
                GlobalDataManager.getInstance().setLastVisitedPageVO(new FetchBookLastVisitedFolioResponce(
                        last.optInt("chapter_id", 0), last.optString("positionIdentifier", "")));
                // Tells the SDK that a last position is available.
                SDKManager.getInstance().setBookLastVisitedSuccess(true);
            }
        } catch (JSONException e) {
            Log.e(TAG, "lastPageSync not read", e);
        }
    }

    /**
     * An audio or video book plays in the media player views; lastPageSync is the player's
     * resume object.
     */
    private void openMediaBook() {
        // The resume object goes in as the last folio id; any value that is not an object becomes
        // "".
        GlobalDataManager.getInstance().setLastVisitedFolioID(
                lastPageSync != null && lastPageSync.trim().startsWith("{") ? lastPageSync : "");
        addToolbarButton(R.string.player_chapters, v -> showMediaPanel(new AudioChaptersFragment()));
        addToolbarButton(R.string.player_bookmarks, v -> showMediaPanel(new AudioBookMarkFragment()));
        // The controller returns the player view. isAudio is asked only after openBook has been
        // called.
        mediaPlayer = HDKitabooAudioBookController.INSTANCE.openBook(this, bookId, version, null, this);
        if (HDKitabooAudioBookController.INSTANCE.isAudio()) {
            sleepTimerButton = addToolbarButton(R.string.audio_book_timer_title, v -> mediaPlayer.onSleepTimerClicked(this));
        }
        // The player fills the reader area; no reader fragment is added for a media book.
        readerContainer.addView(mediaPlayer, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void showMediaPanel(Fragment fragment) {
        // showPanel(null) sets up the bar and the close button. The fragment then fills the
        // content area, and onClick removes it when the panel closes.
        showPanel(null);
        getSupportFragmentManager().beginTransaction().replace(R.id.player_panel_content, fragment).commitNow();
        mediaPlayer.setCurrentFragmentData(fragment);
    }

    // endregion

    // region The row of buttons and the panel

    /**
     * The buttons for the panels and tools that nothing on the page opens.
     */
    private void buildToolbar() {
        // Buttons appear in the order they are added; which ones appear depends on kind.
        addToolbarButton(R.string.player_contents, v -> showContents());
        addToolbarButton(R.string.player_resources, v -> showResources(SDKManager.getInstance().getInternalResources(), false));
        addToolbarButton(R.string.player_pages, v -> showThumbnails());
        addToolbarButton(R.string.player_my_data, v -> openMyData());
        addToolbarButton(R.string.player_notes, v -> showNotesMenu(v));
        addToolbarButton(R.string.player_search, v -> showSearch());
        // Pen tools are only for page-image books; a reflowable book gets search stepping and
        // reading settings instead.
        if (kind != BookKind.REFLOWABLE_EPUB) {
            addToolbarButton(R.string.player_pen, v -> togglePen());
            addToolbarButton(R.string.player_pen_size, v -> showPenSize());
            addToolbarButton(R.string.player_pen_delete, v -> showPenDelete());
        } else {
            addToolbarButton(R.string.player_search_previous, v -> RxBus.getInstance().send(new PrevSearchEvent()));
            addToolbarButton(R.string.player_search_next, v -> RxBus.getInstance().send(new NextSearchEvent()));
            addToolbarButton(R.string.player_settings, v -> showReadingSettings());
        }
        // Text boxes and the protractor exist only for fixed books and PDFs; both EPUB kinds get
        // print instead.
        if (kind == BookKind.PDF || kind == BookKind.FIXED_BOOK) {
            addToolbarButton(R.string.player_text, v -> toggleTextAnnotation());
            addToolbarButton(R.string.player_protractor, v -> RxBus.getInstance().send(new ProtractorRequestEvent()));
        } else {
            addToolbarButton(R.string.player_print, v -> print());
        }
        addToolbarButton(R.string.player_dictionary, v -> toggleMode(GlobalDataManager.PlayerState.DICTIONARY));
        immersiveButton = addToolbarButton(R.string.player_immersive, v -> toggleMode(GlobalDataManager.PlayerState.IMMERSIVE_READER));
        // Hidden until the service grants it, just below.
        immersiveButton.setVisibility(View.GONE);
        addToolbarButton(R.string.player_tools, v -> showEvTools(v));
        addToolbarButton(R.string.player_results, v -> showResults());
        if (kind == BookKind.REFLOWABLE_EPUB) {
            readAloudButton = addToolbarButton(R.string.player_read_aloud, v -> readAloud(AppSession.getSession().getCurrentPage()));
            // Hidden until offerReadAloud finds a media overlay for the chapter.
            readAloudButton.setVisibility(View.GONE);
        }
        progressbar.setVisibility(View.VISIBLE);

        // The immersive reader is offered when the service grants it for the book.
        GpeServicesClient.getImmersiveIcon(this, String.valueOf(bookId), gpeAuthToken,
                response -> immersiveButton.setVisibility(View.VISIBLE), error -> { });
        // The saved dictionary language replaces the device default; an empty or unreadable
        // answer, or an error, keeps the default.
        GpeServicesClient.FetchDictionaryLanguage(this, String.valueOf(userId), bookId, response -> {
            try {
                String language = new JSONObject(response).optString("dictionaryLanguage");
                if (!language.isEmpty()) {
                    dictionaryLanguage = language;
                }
            } catch (JSONException e) {
                Log.e(TAG, "dictionary language not read", e);
            }
        }, error -> { });
    }

    /**
     * Prints the page shown (a fixed-layout EPUB's first page, or the reflowable chapter) with the
     * user's id as watermark.
     */
    private void print() {
        // The user id is put into the watermark string resource.
        String watermark = getString(R.string.player_print_watermark, String.valueOf(userId));
        if (kind == BookKind.FIXED_EPUB) {
            PrintPageIconView page = new PrintPageIconView(this);
            // For a fixed-layout EPUB the spread's first page is printed.
            page.setPageDetail(currentPages[0]);
            bridge.setWatermark(page, watermark);
        } else {
            bridge.setWatermark(null, watermark);
            // The chapters keep the watermark on the main thread; the print is asked after that.
            toolbar.post(() -> RxBus.getInstance().send(new PrintViewEvent()));
        }
    }

    private Button addToolbarButton(int label, View.OnClickListener listener) {
        return addButton(toolbar, label, listener);
    }

    private Button addButton(LinearLayout row, int label, View.OnClickListener listener) {
        return addButton(row, getText(label), listener);
    }

    /**
     * Every toolbar, panel and settings button is made here: wrap-content size and no forced
     * capitals.
     */
    private Button addButton(LinearLayout row, CharSequence label, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        button.setAllCaps(false);
        button.setOnClickListener(listener);
        row.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /**
     * Shows the panel over the reader with the given content and a close button; its bar takes
     * the buttons the panel adds.
     */
    private void showPanel(View content) {
        // The bar is cleared and its close button added first, so callers add their own buttons
        // after showPanel returns.
        panelBar.removeAllViews();
        panelContent.removeAllViews();
        // The activity itself listens to the close button; onClick does not check which view was
        // tapped.
        addButton(panelBar, R.string.player_close, this);
        if (content != null) {
            panelContent.addView(content, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        panel.setVisibility(View.VISIBLE);
    }

    /**
     * A reflowable book's reading settings, in the values that the reader and its page script
     * take: the font size level (textSizeOne to textSizeFive), the font, line spacing and margin,
     * the alignment, and the day, sepia or night theme. The reader applies them and keeps them
     * for the next opening.
     */
    private void showReadingSettings() {
        LinearLayout settings = new LinearLayout(this);
        settings.setOrientation(LinearLayout.VERTICAL);
        String[] fonts = getResources().getStringArray(R.array.player_font_values);
        String[] spacings = getResources().getStringArray(R.array.player_line_spacing_values);
        String[] margins = getResources().getStringArray(R.array.player_margin_values);
        String[] alignments = getResources().getStringArray(R.array.player_alignment_values);
        String[] themeColors = getResources().getStringArray(R.array.player_theme_colors);
        // The font size row passes the choice's index itself. The other rows look the index up in
        // their values array, which must list the values in the same order as the labels.
        addSettingRow(settings, R.string.player_font_size, R.array.player_font_sizes, v -> bridge.setFontSize((int) v.getTag()));
        addSettingRow(settings, R.string.player_font, R.array.player_fonts, v -> bridge.setFontFamily(fonts[(int) v.getTag()]));
        addSettingRow(settings, R.string.player_line_spacing, R.array.player_line_spacings, v -> bridge.setSpacing(spacings[(int) v.getTag()]));
        addSettingRow(settings, R.string.player_margin, R.array.player_margins, v -> bridge.setMargin(margins[(int) v.getTag()]));
        addSettingRow(settings, R.string.player_alignment, R.array.player_alignments, v -> bridge.setLayoutMode(alignments[(int) v.getTag()]));
        addSettingRow(settings, R.string.player_theme, R.array.player_themes, v -> {
            int choice = (int) v.getTag();
            // Index 2 is night. Indexes 0 and 1 turn sepia off or on. Each choice sends the colour
            // at the same index of player_theme_colors.
            if (choice == 2) {
                bridge.setNightTheme(true, themeColors[choice]);
            } else {
                bridge.setSepiaMode(choice == 1, themeColors[choice]);
            }
        });
        // The rows sit in a ScrollView, so all of them can be reached on a small screen.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(settings);
        showPanel(scroll);
    }

    /**
     * A setting's name over a row of its choices; each choice's button is tagged with its index.
     */
    private void addSettingRow(LinearLayout settings, int name, int choices, View.OnClickListener listener) {
        TextView title = new TextView(this);
        title.setText(name);
        settings.addView(title);
        // Each row scrolls sideways when its choices are wider than the panel.
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        LinearLayout row = new LinearLayout(this);
        scroll.addView(row);
        settings.addView(scroll);
        String[] labels = getResources().getStringArray(choices);
        for (int i = 0; i < labels.length; i++) {
            // The tag is the index that the listener reads back with getTag.
            addButton(row, labels[i], listener).setTag(i);
        }
    }

    private void closePanel() {
        panel.setVisibility(View.GONE);
        panelContent.removeAllViews();
        panelBar.removeAllViews();
    }

    /**
     * The panel's close button; the sticky note's snackbar action dismisses it.
     */
    @Override
    public void onClick(View v) {
        // Fragments placed in the panel, such as the media book's lists, are removed first; after
        // that only views remain, which closePanel clears.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.player_panel_content) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            }
        }
        closePanel();
    }

    private void showContents() {
        // buildContents fills this in onBookLoaded; before that there is no list and the dialog
        // shows no items.
        ArrayList<TableOfContentVO> toc = SDKManager.getInstance().getTocdata();
        ArrayList<String> titles = new ArrayList<>();
        if (toc != null) {
            for (TableOfContentVO item : toc) {
                titles.add(item.getTitle());
            }
        }
        // The item's index goes along as the fallback spine index.
        new AlertDialog.Builder(this).setTitle(R.string.player_contents)
                .setItems(titles.toArray(new String[0]), (dialog, which) -> goToTocItem(toc.get(which), which))
                .show();
    }

    /**
     * A TOC entry: the folio it names in a fixed book, the spine item of its file in an EPUB.
     */
    private void goToTocItem(TableOfContentVO item, int index) {
        // The TOC href, or for a fixed book the folio that buildContents stored there.
        String target = item.getmBaseUrl() == null ? "" : item.getmBaseUrl();
        if (kind == BookKind.REFLOWABLE_EPUB) {
            ChapterItem chapter = new ChapterItem();
            // The reflowable reader takes the spine index in the folio-id field; e.g. an href of
            // chapter3.xhtml#s2 at spine position 2 sends "2".
            chapter.setFolioID(String.valueOf(spineIndexOf(target, index)));
            RxBus.getInstance().send(new events.TocItemEvent(chapter));
        } else {
            GlobalDataManager.getInstance().setClickedFromTOCItem(true);
            // A fixed-layout EPUB is also selected by spine index; a fixed book by the folio
            // itself.
            bridge.selectFolio(kind == BookKind.FIXED_EPUB ? String.valueOf(spineIndexOf(target, index)) : target);
        }
    }

    private int spineIndexOf(String href, int fallback) {
        BookVO book = AppSession.getInstance().getBook();
        if (book != null && book.getSpineList() != null && book.getManifestIDs() != null) {
            // The fragment after # is dropped, because the spine lists files.
            String file = href.split("#")[0];
            for (int i = 0; i < book.getSpineList().size(); i++) {
                String spineHref = book.getManifestIDs().get(book.getSpineList().get(i));
                // Either path may carry a folder the other lacks, so a match in either direction
                // counts; e.g. Text/ch2.xhtml matches ch2.xhtml. The first match wins.
                if (spineHref != null && (spineHref.endsWith(file) || file.endsWith(spineHref))) {
                    return i;
                }
            }
        }
        // With no book, no spine or no match, the TOC position is used instead.
        return fallback;
    }

    /**
     * The user's reader settings; null (the panels' default colours) until a user sets them.
     */
    private ThemeUserSettingVo themeUserSettings() {
        return SDKManager.getInstance().getmThemeUserSettingVo();
    }

    /**
     * The table of resources, with its type filter.
     */
    private void showResources(ArrayList<UserChapterVO> resources, boolean filtered) {
        NewTORView torView = new NewTORView(this, resources, this, themeUserSettings(), typeface, filtered);
        showPanel(torView);
        // The filter replaces the resources with a list of types. The choice comes back through
        // filterResources, which shows the resources again.
        addButton(panelBar, R.string.player_filter, v -> {
            RecyclerView list = new RecyclerView(this);
            list.setLayoutManager(new LinearLayoutManager(this));
            CustomResourcesFilterAdapter adapter = new CustomResourcesFilterAdapter(this, theme);
            adapter.setCurrentSelectedCheckBox(resourceTypes, resourceTypes);
            adapter.setListener(this);
            list.setAdapter(adapter);
            showPanel(list);
        });
    }

    /**
     * The resources of a fixed book: its links, by chapter of their page.
     */
    private void buildResources() {
        ArrayList<UserChapterVO> chapters = new ArrayList<>();
        // Only a fixed book has a link database here; every other kind gets an empty list.
        if (kind != BookKind.FIXED_BOOK) {
            SDKManager.getInstance().setInternalResources(chapters);
            return;
        }
        // Pages by folio, so each link's chapter can be found.
        Map<String, PDFPage> pages = new HashMap<>();
        for (IPage page : GlobalDataManager.getInstance().getLocalBookData().getAllPageColl()) {
            // Every page of a fixed book is a PDFPage, which carries the chapter id and name.
            pages.put(page.getFolioID(), (PDFPage) page);
        }
        // Keyed by chapter id, in the order chapters are first met among the links. A link whose
        // folio has no page goes under chapter 0 with no name.
        LinkedHashMap<Integer, UserChapterVO> byChapter = new LinkedHashMap<>();
        for (LinkVO link : linkDatabase().getAllLinks()) {
            PDFPage page = pages.get(link.getFolioID());
            int chapterId = page == null ? 0 : page.getChapterID();
            UserChapterVO chapter = byChapter.get(chapterId);
            if (chapter == null) {
                chapter = new UserChapterVO();
                chapter.setChapterID(chapterId);
                chapter.setChapterName(page == null ? "" : page.getChapterName());
                chapter.setResourcelist(new ArrayList<TableOfResourceVo>());
                byChapter.put(chapterId, chapter);
            }
            TableOfResourceVo resource = new TableOfResourceVo();
            // The tooltip names the resource, and a link without one shows its url; onTorItemClick
            // uses the same rule to find the link again.
            resource.setResourceName(TextUtils.isEmpty(link.getTooltip()) ? link.getUrl() : link.getTooltip());
            resource.setType(link.getType());
            resource.setMarkupIconType(link.getLinkMarkupType());
            resource.setPageID(link.getPageID());
            resource.setProperties(link.getProperties());
            chapter.getResourcelist().add(resource);
        }
        chapters.addAll(byChapter.values());
        SDKManager.getInstance().setInternalResources(chapters);
    }

    private LinkDatabase linkDatabase() {
        return LinkDatabase.getInstance(this, mediaPath + "/assets/xml-bin/xml.sqlite");
    }

    @Override
    public void onTorItemClick(TableOfResourceVo resource) {
        closePanel();
        // The resource keeps no link id, so the link is found again by page, type and the name
        // rule that buildResources used; the first match wins.
        for (LinkVO link : linkDatabase().getAllLinks()) {
            if (link.getPageID() == resource.getPageID() && link.getType() == resource.getType()
                    && resource.getResourceName().equals(TextUtils.isEmpty(link.getTooltip()) ? link.getUrl() : link.getTooltip())) {
                JSONObject info = new JSONObject();
                try {
                    info.put("title", resource.getResourceName());
                    info.put("type", String.valueOf(resource.getType()));
                } catch (JSONException e) {
                    Log.e(TAG, "resource not put", e);
                }
                // Tracked with the link id and its folio before the page opens.
                AnalyticsManager.getInstance(this).TrackEvent(EventName.RESOURCE_CLICKED.toString(),
                        String.valueOf(link.getLinkID()), link.getFolioID(), info.toString());
                // The link's page is shown first, then the link opens as if tapped there, with no
                // view.
                bridge.selectFolio(link.getFolioID());
                OnMarkupClick(link, null);
                return;
            }
        }
    }

    @Override
    public void filterResources(ArrayList<String> resources) {
        resourceTypes = resources;
        ArrayList<UserChapterVO> filtered = new ArrayList<>();
        for (UserChapterVO chapter : SDKManager.getInstance().getInternalResources()) {
            ArrayList<TableOfResourceVo> kept = new ArrayList<>();
            for (TableOfResourceVo resource : chapter.getResourcelist()) {
                // An empty choice keeps every type; types are compared by their string form.
                if (resources.isEmpty() || resources.contains(resource.getType().toString())) {
                    kept.add(resource);
                }
            }
            // Chapters left with no resources are dropped. The kept ones are copies, so the full
            // list in SDKManager stays complete.
            if (!kept.isEmpty()) {
                UserChapterVO copy = new UserChapterVO();
                copy.setChapterID(chapter.getChapterID());
                copy.setChapterName(chapter.getChapterName());
                copy.setResourcelist(kept);
                filtered.add(copy);
            }
        }
        showResources(filtered, true);
    }

    /**
     * The results tab, with its colour filter.
     */
    private void showResults() {
        BookResultsView results = new BookResultsView(this, themeUserSettings(), typeface, bookId, gpeAuthToken);
        showPanel(results);
        addButton(panelBar, R.string.player_filter, v -> {
            RecyclerView list = new RecyclerView(this);
            list.setLayoutManager(new LinearLayoutManager(this));
            BookResultFilterAdapter adapter = new BookResultFilterAdapter(this, theme);
            // Every colour starts unchecked each time the filter opens.
            ArrayList<BookResultColorName> colors = new ArrayList<>();
            for (String color : getResources().getStringArray(R.array.player_highlight_colors)) {
                colors.add(new BookResultColorName(color, false));
            }
            adapter.setData(colors);
            adapter.setListeners(this);
            list.setAdapter(adapter);
            // The filter list is added beside the results view instead of replacing it, so
            // onColorFilterSelected finds both.
            panelContent.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        });
    }

    @Override
    public void onColorFilterSelected(@NonNull ArrayList<BookResultColorName> colorList) {
        // The results view gets the colours and the filter list is removed. Removal shifts later
        // children down, so i steps back to look at the same index again.
        for (int i = 0; i < panelContent.getChildCount(); i++) {
            if (panelContent.getChildAt(i) instanceof BookResultsView) {
                ((BookResultsView) panelContent.getChildAt(i)).setUpdateData(colorList);
            } else if (panelContent.getChildAt(i) instanceof RecyclerView) {
                panelContent.removeViewAt(i--);
            }
        }
    }

    /**
     * The thumbnails of the book's pages (a page's image under assets/thumbnails when the book
     * has one).
     */
    private void showThumbnails() {
        ArrayList<ThumbnailVO> thumbnails = new ArrayList<>();
        int current = 0;
        // A null list gives a dialog with no pages.
        ArrayList<? extends IPage> pages = GlobalDataManager.getInstance().getLocalBookData().getAllPageColl();
        if (pages != null) {
            for (IPage page : pages) {
                ThumbnailVO thumbnail = new ThumbnailVO();
                thumbnail.setFolioID(page.getFolioID());
                // The folio doubles as the page number shown.
                thumbnail.setDisplayNumber(page.getFolioID());
                File image = new File(mediaPath, "assets/thumbnails/" + page.getFolioID() + ".png");
                // "" when the book has no thumbnail file for that page.
                thumbnail.setThumbnailPath(image.exists() ? image.getAbsolutePath() : "");
                // The dialog opens at the page reported last; with no match it opens at the first.
                if (page.getFolioID().equals(lastFolioId)) {
                    current = thumbnails.size();
                }
                thumbnails.add(thumbnail);
            }
        }
        SDKManager.getInstance().setPagecoll(thumbnails);
        Intent data = new Intent();
        data.putExtra("thumbnaildata", thumbnails);
        data.putExtra("currentviewpagerindex", current);
        data.putExtra("dialogOffsetHeight", toolbar.getHeight());
        this.thumbnails = thumbnails;
        CustomThumbnailFragment.newInstance(thumbnailListener, data).show(getSupportFragmentManager(), "thumbnails");
    }

    /**
     * The thumbnails' answer: a page of the list, or a step back or forward in the pages visited.
     * Its setResult cannot be the activity's own (final, it sets the activity's result), so the
     * thumbnails talk to this listener.
     */
    private final CustomThumbnailFragment.IThumbnailFragment thumbnailListener = new CustomThumbnailFragment.IThumbnailFragment() {
        @Override
        public void setResult(int resultset, Intent result) {
            // Anything other than OK, or an answer when no list is kept, does nothing.
            if (resultset != Activity.RESULT_OK || result == null || thumbnails == null) {
                return;
            }
            int index = -1;
            if (result.hasExtra("thumnbnailpagenavigationresult")) {
                // A picked thumbnail gives its index. Previous and Next ask the SDK's page
                // history, and its answers are taken as indexes into the same list.
                index = result.getIntExtra("thumnbnailpagenavigationresult", 0);
            } else if ("Previous".equals(result.getStringExtra("result"))) {
                index = SDKManager.getInstance().getPreviousPage();
            } else if ("Next".equals(result.getStringExtra("result"))) {
                index = SDKManager.getInstance().getNextPage();
            }
            // An index outside the list, such as the -1 left when no branch matched, is ignored.
            if (index >= 0 && index < thumbnails.size()) {
                bridge.selectFolio(thumbnails.get(index).getFolioID());
            }
        }

        @Override
        public void onThumbnailDismiss() {
            SDKManager.getInstance().setAnyPopVisible(false);
        }
    };

    // endregion

    // region My Data, notes and export

    private void showNotesMenu(View anchor) {
        CustomNotesView notes = new CustomNotesView(this);
        notes.buildView(R.layout.notes_toolbar_popup);
        notes.setContentView(notes.getView());
        notes.AddNotesListeners(this);
        notes.showAsDropDown(anchor);
    }

    /**
     * A new sticky note on the page shown.
     */
    @Override
    public void addNewNote() {
        // No page reported yet: there is nowhere to put the note.
        if (currentPages == null || currentPages.length == 0) {
            return;
        }
        HighlightVO note = new HighlightVO();
        // In a spread the left page takes the note.
        note.setFolioID(currentPages[0].getFolioID());
        note.setPageID(currentPages[0].getPageID());
        note.setChapterName(currentPages[0].getChapterName());
        // No note data is set, so openNote treats it as new and its first save is tracked as
        // created.
        note.setHighlightedText("");
        // New notes take the second colour of player_highlight_colors.
        note.setColor(getResources().getStringArray(R.array.player_highlight_colors)[1]);
        note.setCreatedByUserVO(GlobalDataManager.getInstance().getUserVO());
        note.setDateTime(Utils.getDateTime());
        // Mode N: the server has not had it yet.
        note.setMode("N");
        openNote(note, true);
    }

    /**
     * My Data: the bookmarks and highlights of the book by page, with the colour filter, the
     * order by date or page and the export.
     */
    @Override
    public void openMyData() {
        // Read from the database each time, so the panel shows every change made since it was last
        // opened.
        ArrayList<HighlightVO> highlights = DatabaseManager.getInstance(this).getHighlight(userId, bookId);
        ArrayList<BookMarkVO> bookmarks = DatabaseManager.getInstance(this).getBookMarks(userId, bookId);
        Map<String, BookmarkHighlightPair> byFolio = new LinkedHashMap<>();
        // Bookmarks go in first, one group per folio.
        for (BookMarkVO bookmark : bookmarks) {
            byFolio.put(bookmark.getFolioID(), new BookmarkHighlightPair(bookmark, new ArrayList<HighlightVO>()));
        }
        for (HighlightVO highlight : highlights) {
            // With colours chosen, highlights of other colours are left out; bookmarks are always
            // shown.
            if (!myDataColors.isEmpty() && !myDataColors.contains(highlight.getColor())) {
                continue;
            }
            BookmarkHighlightPair pair = byFolio.get(highlight.getFolioID());
            // A folio with highlights but no bookmark gets a group whose bookmark is null.
            if (pair == null) {
                pair = new BookmarkHighlightPair(null, new ArrayList<HighlightVO>());
                byFolio.put(highlight.getFolioID(), pair);
            }
            pair.getHighlights().add(highlight);
        }
        List<BookmarkHighlightPair> pairs = new ArrayList<>(byFolio.values());
        if (myDataByDate) {
            // Newest first by dateOf. The date strings are compared as text, so their format
            // decides the order.
            Collections.sort(pairs, (a, b) -> dateOf(b).compareTo(dateOf(a)));
        } else {
            BookmarkHighlightSorter.sortBookmarkHighlightPairs(pairs);
        }
        // A final reference for the listeners below.
        final List<BookmarkHighlightPair> shown = pairs;
        ExpandableListView list = new ExpandableListView(this);
        CustomExpandableListAdapter adapter = new CustomExpandableListAdapter(this);
        adapter.setData(shown);
        list.setAdapter(adapter);
        // A child that is a highlight opens that item; any other child goes to the group's
        // bookmarked page.
        list.setOnChildClickListener((parent, v, group, child, id) -> {
            if (adapter.getChild(group, child) instanceof HighlightVO) {
                openMyDataItem((HighlightVO) adapter.getChild(group, child));
            } else {
                closePanel();
                bridge.selectFolio(shown.get(group).getBookmark().getFolioID());
            }
            return true;
        });
        // A group with no highlights has nothing to expand, so a tap goes straight to its
        // bookmark's page. Such a group always has a bookmark, since groups made for highlights
        // hold at least one. Returning false lets the list expand the others.
        list.setOnGroupClickListener((parent, v, group, id) -> {
            if (shown.get(group).getHighlights().isEmpty()) {
                closePanel();
                bridge.selectFolio(shown.get(group).getBookmark().getFolioID());
                return true;
            }
            return false;
        });
        showPanel(list);
        // Each bar button replaces the list. The answers of the filter and the sort open My Data
        // again with the new settings.
        addButton(panelBar, R.string.player_filter, v -> {
            RecyclerView colors = new RecyclerView(this);
            colors.setLayoutManager(new LinearLayoutManager(this));
            MobileHighlightFilterAdapter filter = new MobileHighlightFilterAdapter(this, theme, 0);
            filter.setmCurrentSelectedCheckBox(myDataColors);
            filter.setListener(this);
            colors.setAdapter(filter);
            showPanel(colors);
        });
        addButton(panelBar, R.string.player_sort, v -> {
            NotesSortByView sort = new NotesSortByView(this);
            sort.buildView(R.layout.notes_toolbar_popup);
            sort.setContentView(sort.getView());
            sort.setSortByListeners(this);
            sort.showAsDropDown(v);
        });
        addButton(panelBar, R.string.player_export, v -> {
            Bundle args = new Bundle();
            // The export gets every highlight, not the colour-filtered view.
            args.putSerializable("highlightList", highlights);
            ExportMyDataFilterDialog export = new ExportMyDataFilterDialog();
            export.setArguments(args);
            export.setCallback(this);
            export.show(getSupportFragmentManager(), "export");
        });
    }

    private static String dateOf(BookmarkHighlightPair pair) {
        String date = pair.getBookmark() == null ? null : pair.getBookmark().getDateTime();
        for (HighlightVO highlight : pair.getHighlights()) {
            // The latest of the bookmark's and highlights' dates. Null dates are skipped, and a
            // group with none gives "", which sorts last.
            if (highlight.getDateTime() != null && (date == null || highlight.getDateTime().compareTo(date) > 0)) {
                date = highlight.getDateTime();
            }
        }
        return date == null ? "" : date;
    }

    /**
     * A note with an image shows the image; any other item goes to its page.
     */
    private void openMyDataItem(HighlightVO highlight) {
        // A note whose content lists an image opens the image viewer instead of the page.
        String imageId = noteImageId(highlight.getNoteData());
        if (!imageId.isEmpty()) {
            startActivity(new Intent(this, MyDataImageViewer.class).putExtra("image_id", imageId));
            return;
        }
        closePanel();
        bridge.addHighlight(highlight);
    }

    /**
     * The image of a note saved as {"content": [{"type": "image", "url": id}, ...]}; "" for none.
     */
    private static String noteImageId(String noteData) {
        try {
            // Notes that are not JSON objects have no image.
            if (noteData != null && noteData.trim().startsWith("{")) {
                JSONArray content = new JSONObject(noteData).optJSONArray("content");
                for (int i = 0; content != null && i < content.length(); i++) {
                    JSONObject part = content.getJSONObject(i);
                    // The first image part with a non-empty url wins; e.g. {"content": [{"type":
                    // "text"}, {"type": "image", "url": "abc"}]} gives "abc".
                    if ("image".equals(part.optString("type")) && !part.optString("url").isEmpty()) {
                        return part.optString("url");
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "note not read", e);
        }
        return "";
    }

    @Override
    public void onApplyButtonClicked(ArrayList<String> selectedColors) {
        // An empty list turns the colour filter off.
        myDataColors = selectedColors;
        openMyData();
    }

    @Override
    public void sortByDate() {
        myDataByDate = true;
        openMyData();
    }

    @Override
    public void sortByPageID() {
        myDataByDate = false;
        openMyData();
    }

    /**
     * The export dialog writes and opens the PDF itself; nothing is left to the host.
     */
    @Override
    public void onFilterCompleted(boolean isPageNoNeeded, @NonNull ArrayList<HighlightVO> filteredList) {
    }

    // endregion

    // region Highlights and notes

    private CustomHighlightActionView buildHighlightPopup() {
        CustomHighlightActionView popup = new CustomHighlightActionView(this, CustomHighlightActionView.HORIZONTAL, true);
        String[] colors = getResources().getStringArray(R.array.player_highlight_colors);
        // Colour i gets action id i + 1, which onItemClick turns back into an index with actionId
        // - 1.
        for (int i = 0; i < colors.length; i++) {
            android.graphics.drawable.ColorDrawable swatch = new android.graphics.drawable.ColorDrawable(android.graphics.Color.parseColor(colors[i]));
            swatch.setBounds(0, 0, Utils.dpToPx(24), Utils.dpToPx(24));
            // A bare ColorDrawable has no intrinsic size, so the wrapper reports 24 dp for the
            // popup to lay the swatch out.
            popup.addHighlightActionItem(new CustomHighlightActionItem(i + 1, null, new android.graphics.drawable.InsetDrawable(swatch, 0) {
                @Override
                public int getIntrinsicWidth() {
                    return Utils.dpToPx(24);
                }

                @Override
                public int getIntrinsicHeight() {
                    return Utils.dpToPx(24);
                }
            }, false), 1);
        }
        popup.addHighlightActionItem(new CustomHighlightActionItem(ACTION_NOTE, getString(R.string.player_note), false), 2);
        popup.addHighlightActionItem(new CustomHighlightActionItem(ACTION_DELETE, getString(R.string.player_delete), false), 2);
        popup.addOnActionItemClickListener(this);
        popup.addOnHighlightPopupDismissListener(this);
        return popup;
    }

    @Override
    public void onItemClick(HighlightActionView source, int position, int actionId, HighlightVO highlightVO, View view) {
        // No highlight is attached to the popup, so there is nothing to act on.
        if (highlightVO == null) {
            return;
        }
        if (actionId == ACTION_NOTE) {
            openNote(highlightVO, true);
        } else if (actionId == ACTION_DELETE) {
            deleteHighlight(highlightVO);
        } else {
            // actionId - 1 turns the id back into the colour's index; e.g. id 3 picks the third
            // colour.
            highlightVO.setColor(getResources().getStringArray(R.array.player_highlight_colors)[actionId - 1]);
            // Saved first, then the page is redrawn in the new colour.
            saveHighlight(highlightVO);
            bridge.updateHighlight(highlightVO);
            // The popup is done: pages turn again, as after a tap.
            GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
        }
    }

    @Override
    public void onDismiss() {
        SDKManager.getInstance().setAnyPopVisible(false);
    }

    /**
     * Inserts a new highlight (the reader already keeps it in the folio's list) or updates a saved
     * one.
     */
    private void saveHighlight(HighlightVO highlight) {
        DatabaseManager db = DatabaseManager.getInstance(this);
        // A local id above 0 means the row already exists; 0 or less is a new highlight.
        if (highlight.getLocalID() > 0) {
            // One the server has not had yet stays new to it.
            highlight.setMode(highlight.getUGCID() > 0 ? "M" : "N");
            db.updateHighlight(highlight, userId);
        } else {
            highlight.setMode("N");
            // The new row's id becomes the local id, which trackMark and later updates use.
            highlight.setLocalID(db.insertHighlight(highlight, bookId, userId));
            // A highlight that already carries note data is not counted here; a note's creation is
            // tracked in onSaveClicked.
            if (TextUtils.isEmpty(highlight.getNoteData())) {
                trackMark(highlight.isImportant() ? EventName.IMP_HIGHLIGHT_CREATED : EventName.HIGHLIGHT_CREATED, highlight);
            }
        }
        ArrayList<HighlightVO> list = SDKManager.getInstance().getAllHighlightVO(highlight.getFolioID());
        if (list == null) {
            list = new ArrayList<>();
            SDKManager.getInstance().setAllHighlightVO(highlight.getFolioID(), list);
        }
        // An object already in the folio's list is not added a second time.
        if (!list.contains(highlight)) {
            list.add(highlight);
        }
    }

    private void deleteHighlight(HighlightVO highlight) {
        // The event is chosen before the mode changes: a highlight with note data counts as a
        // deleted note, otherwise as an important or a plain highlight.
        trackMark(!TextUtils.isEmpty(highlight.getNoteData()) ? EventName.NOTE_DELETED
                : highlight.isImportant() ? EventName.IMP_HIGHLIGHT_DELETED : EventName.HIGHLIGHT_DELETED, highlight);
        highlight.setMode("D");
        DatabaseManager.getInstance(this).deleteORUpdateUGCData(highlight, userId, bookId);
        ArrayList<HighlightVO> list = SDKManager.getInstance().getAllHighlightVO(highlight.getFolioID());
        if (list != null) {
            // Removed from the SDK list and from the page, so both match the database.
            list.remove(highlight);
        }
        bridge.removeHighlight(highlight);
        // The popup or the note is done: pages turn again, as after a tap.
        GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
    }

    /**
     * Records a highlight or note event for the tracking sent on close, by the mark's local id and
     * its page (KitabooAnalytics matches them so).
     */
    private void trackMark(EventName event, HighlightVO highlight) {
        // "{}": these events carry no extra data.
        AnalyticsManager.getInstance(this).TrackEvent(event.toString(), String.valueOf(highlight.getLocalID()),
                highlight.getFolioID(), "{}");
    }

    /**
     * The sticky-note editor on a highlight or note, over the reader.
     */
    private void openNote(HighlightVO highlight, boolean fromMenu) {
        // Only one editor at a time: any open one is removed first.
        closeNote();
        // Decided before the editor opens, since saving fills in the note data.
        noteIsNew = TextUtils.isEmpty(highlight.getNoteData());
        activeNote = new CustomDraggableNote(this, theme, isMobile, fromMenu, false, toolbar.getHeight(), typeface,
                readerContainer, highlight, userId, bookId, highlight.getFolioID());
        activeNote.addStickyListeners(this);
        activeNote.setCropActionListener(this);
        activeNote.setGPEAuthToken(gpeAuthToken);
        // Whether the device is online is checked once, when the editor opens.
        activeNote.setNetworkAvailable(com.rentalio.epubreader.Utility.Utils.isOnline(this));
        activeNoteView = activeNote.getView();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The editor opens centred over the reader.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        readerContainer.addView(activeNoteView, params);
        // The popup flag stays set until closeNote or onStickyNoteDismissed clears it.
        SDKManager.getInstance().setAnyPopVisible(true);
    }

    private void closeNote() {
        // The view may already be detached, for example by onDeleteClicked, so only an attached
        // one is removed.
        if (activeNoteView != null && activeNoteView.getParent() != null) {
            ((ViewGroup) activeNoteView.getParent()).removeView(activeNoteView);
        }
        activeNote = null;
        activeNoteView = null;
        SDKManager.getInstance().setAnyPopVisible(false);
    }

    @Override
    public void onSaveClicked(HighlightVO highlight, boolean shareNote) {
        highlight.setNoteShared(shareNote);
        saveHighlight(highlight);
        // Only the first save of a new note counts as created; later saves just update it.
        if (noteIsNew) {
            noteIsNew = false;
            trackMark(EventName.NOTE_CREATED, highlight);
        }
        bridge.updateHighlight(highlight);
    }

    @Override
    public void onDeleteClicked(HighlightVO highlight, RelativeLayout view) {
        // The view given is removed, then the editor, then the highlight with its note.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        closeNote();
        deleteHighlight(highlight);
    }

    /**
     * The editor asks neither for comments nor for sharing (the sharing setting is off).
     */
    @Override
    public void onCommentPostClick(String comment, HighlightVO highlight) {
    }

    @Override
    public void onShareClicked(HighlightVO highlight, String comment) {
        // Saved as shared first; the share event is tracked after.
        onSaveClicked(highlight, true);
        trackMark(EventName.NOTE_SHARED, highlight);
    }

    @Override
    public void deleteOldImageID(String oldNoteID) {
        // A replaced note image is deleted on the server; the answer is only logged.
        GpeServicesClient.deleteNoteImage(this, bookId, gpeAuthToken, oldNoteID,
                response -> Log.d(TAG, "note image deleted"), error -> Log.e(TAG, "note image not deleted"));
    }

    @Override
    public void onStickyNoteDismissed(String oldNoteID) {
        // The editor has closed itself, so only the references and the popup flag are reset here.
        activeNote = null;
        activeNoteView = null;
        SDKManager.getInstance().setAnyPopVisible(false);
        // The note is done (saved or closed): pages turn again, as after a tap.
        GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
    }

    @Override
    public void onDialogDismiss() {
        SDKManager.getInstance().setAnyPopVisible(false);
    }

    /**
     * The note's crop button: the cropper shows that page's picture, and its answer goes into
     * the note (onActivityResult).
     */
    @Override
    public void onCropButtonClicked(int pageNumber) {
        startActivityForResult(new Intent(this, SampleUsingImageViewFragment.class).putExtra("page_number", pageNumber), REQUEST_CROP);
    }

    @Override
    public void onStickyNoteDragged(HighlightVO highlightVO) {
        // A drag changes only the note's place; saveHighlight updates its existing row.
        saveHighlight(highlightVO);
    }

    // endregion

    // region Bookmarks

    /**
     * The bookmark icon of a page: adds a bookmark there, or removes the one it has.
     */
    @Override
    public void onBookmarkTap(View bookmarkIcon) {
        // The icon's own bookmark, if it shows one, decides the folio and position; otherwise the
        // icon's page, or else the folio reported last.
        BookMarkVO shown = bookmarkIcon instanceof SideBookMarkView ? ((SideBookMarkView) bookmarkIcon).getData()
                : bookmarkIcon instanceof BookMarkView ? ((BookMarkView) bookmarkIcon).getData() : null;
        IPage page = pageOfIcon(bookmarkIcon);
        String folio = shown != null && !TextUtils.isEmpty(shown.getFolioID()) ? shown.getFolioID()
                : page != null ? page.getFolioID() : lastFolioId;
        // A reflowable page's icon shows the bookmark in view, at its own position.
        String cfi = shown != null && !TextUtils.isEmpty(shown.getCFIBookMarkPath()) ? shown.getCFIBookMarkPath() : lastCfi;
        DatabaseManager db = DatabaseManager.getInstance(this);
        BookMarkVO saved = null;
        // For a reflowable book only a bookmark at the same CFI matches, since one chapter can
        // hold several. On fixed pages any bookmark of the folio matches. With several matches the
        // last one listed is taken.
        for (BookMarkVO bookmark : db.getBookMarkOnPage(userId, folio, bookId)) {
            if (kind != BookKind.REFLOWABLE_EPUB || TextUtils.equals(bookmark.getCFIBookMarkPath(), cfi)) {
                saved = bookmark;
            }
        }
        // The SDK's list for the folio is created if missing, so the add or remove below always
        // has one.
        ArrayList<BookMarkVO> ofFolio = SDKManager.getInstance().getmListOfBookMarkByFolio().get(folio);
        if (ofFolio == null) {
            ofFolio = new ArrayList<>();
            SDKManager.getInstance().getmListOfBookMarkByFolio().put(folio, ofFolio);
        }
        BookMarkVO bookmark;
        if (saved != null) {
            bookmark = saved;
            bookmark.setMode("D");
            db.deleteORUpdateUGCData(bookmark, userId, bookId);
            // Removed by local id, walking backwards so a removal does not skip the next entry;
            // the list may hold a different object for the same row.
            for (int i = ofFolio.size() - 1; i >= 0; i--) {
                if (ofFolio.get(i).getLocalID() == bookmark.getLocalID()) {
                    ofFolio.remove(i);
                }
            }
            bookmark.setBookmarkTitle("");
        } else {
            bookmark = new BookMarkVO();
            bookmark.setFolioID(folio);
            bookmark.setBookmarkPageID(page != null ? page.getPageID() : 0);
            bookmark.setChaptername(page != null ? page.getChapterName() : "");
            bookmark.setBookmarkTitle(page != null && !TextUtils.isEmpty(page.getChapterName())
                    ? page.getChapterName() : getString(R.string.player_page, folio));
            // Fixed pages leave the CFI empty; a reflowable bookmark stores the position last
            // reported.
            bookmark.setCFIBookMarkPath(kind == BookKind.REFLOWABLE_EPUB ? lastCfi : "");
            bookmark.setDateTime(Utils.getDateTime());
            bookmark.setMode("N");
            // The row id becomes the local id that finds the row again on removal.
            bookmark.setLocalID(db.insertBookMark(bookmark, userId, bookId));
            ofFolio.add(bookmark);
        }
        if (bookmarkIcon instanceof SideBookMarkView) {
            ((SideBookMarkView) bookmarkIcon).setData(bookmark);
        } else if (bookmarkIcon instanceof BookMarkView) {
            ((BookMarkView) bookmarkIcon).setData(bookmark, saved == null);
        }
        ArrayList<BookMarkVO> changed = new ArrayList<>();
        changed.add(bookmark);
        // The reader gets only the one bookmark that changed, added or deleted.
        bridge.showBookmarks(changed);
    }

    /**
     * In a two-page spread the left icon is the first page's, the right one the second's.
     */
    private IPage pageOfIcon(View icon) {
        if (currentPages == null || currentPages.length == 0) {
            return null;
        }
        // Any side icon whose horizontal gravity is not LEFT, such as RIGHT, counts as the second
        // page; the first page takes every other case.
        if (currentPages.length > 1 && icon instanceof SideBookMarkView
                && (((SideBookMarkView) icon).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.LEFT) {
            return currentPages[1];
        }
        return currentPages[0];
    }

    @Override
    public void onBookmarkSave(BookMarkVO bookMarkVO) {
        // Bookmarks the reader makes itself are only inserted; the row id comes back as the local
        // id.
        bookMarkVO.setLocalID(DatabaseManager.getInstance(this).insertBookMark(bookMarkVO, userId, bookId));
    }

    // endregion

    // region Pen, protractor and text annotations

    private void togglePen() {
        // In pen mode a press sends navigation mode and closes any open popup; from any other mode
        // it turns the pen on.
        if (GlobalDataManager.getInstance().getCurrMode() == GlobalDataManager.PlayerState.PEN_ENABLE) {
            RxBus.getInstance().send(new NavigationModeEvent());
            bridge.dismissPopup();
        } else {
            RxBus.getInstance().send(new PenEnableEvent());
        }
    }

    private void showPenSize() {
        // Opens at the current pen size; the choice comes back in onSizeSelected.
        CustomSizePickerDialogDash picker = CustomSizePickerDialogDash.newInstance(this, theme,
                GlobalDataManager.getInstance().getPenSize(), isMobile);
        picker.setOnSizeSelectedListener(this);
        picker.showAsDropDown(toolbar);
    }

    @Override
    public void onSizeSelected(int size) {
        // Kept globally for the next picker, and sent to the page.
        GlobalDataManager.getInstance().setPenSize(size);
        bridge.setPenSize(size);
    }

    private void showPenDelete() {
        // The folios a delete can target: the spread's left page and, in a spread, its right one;
        // on a single page both are the same, and with no page reported both are the last folio.
        String current = currentPages != null && currentPages.length > 0 ? currentPages[0].getFolioID() : lastFolioId;
        String next = currentPages != null && currentPages.length > 1 ? currentPages[1].getFolioID() : current;
        PenToolDeleteDialog dialog = new PenToolDeleteDialog(this, isMobile, current, next);
        dialog.setListener(this);
        dialog.show();
    }

    @Override
    public void clearAllPenFromPage(String page) {
        // The page's marks come back from the database, and each then goes through the same D-mode
        // delete as a single mark.
        for (PentoolVO mark : DatabaseManager.getInstance(this).clearAllPenMarkByPage(userId, page, bookId)) {
            mark.setMode("D");
            DatabaseManager.getInstance(this).deleteORUpdateUGCData(mark, userId, bookId);
        }
        // The SDK's list for the page becomes an empty one before the page is told to redraw.
        SDKManager.getInstance().setAllPenMarkerVO(page, new ArrayList<PentoolVO>());
        bridge.showAsset(AssetType.PentoolUndoAndDelete, page);
    }

    @Override
    public void clearAllPenFromPageNext(String page) {
        // The dialog passes the folio of the next page, which is cleared the same way.
        clearAllPenFromPage(page);
    }

    @Override
    public void deleteAllBookPenData() {
        // One database call removes the book's pen data; each page's list is then emptied and the
        // page told to redraw.
        DatabaseManager.getInstance(this).deletePenData(userId, bookId);
        ArrayList<? extends IPage> pages = GlobalDataManager.getInstance().getLocalBookData().getAllPageColl();
        if (pages != null) {
            for (IPage page : pages) {
                SDKManager.getInstance().setAllPenMarkerVO(page.getFolioID(), new ArrayList<PentoolVO>());
                bridge.showAsset(AssetType.PentoolUndoAndDelete, page.getFolioID());
            }
        }
    }

    @Override
    public void onPenDrawCompleted(PentoolVO vo) {
        vo.setMode("N");
        // Inserted with mode N and the row id kept; the SDK list for its folio is created on first
        // use.
        vo.setLocalID(DatabaseManager.getInstance(this).addPenMarkers(vo, bookId, userId, false));
        ArrayList<PentoolVO> list = SDKManager.getInstance().getAllPenMarkerVO(vo.getFolioID());
        if (list == null) {
            list = new ArrayList<>();
            SDKManager.getInstance().setAllPenMarkerVO(vo.getFolioID(), list);
        }
        if (!list.contains(vo)) {
            list.add(vo);
        }
    }

    @Override
    public void onPenSelectedForDeletion(PentoolVO vo) {
        // A deletion is applied in three places: the database, the SDK list and the page.
        vo.setMode("D");
        DatabaseManager.getInstance(this).deleteORUpdateUGCData(vo, userId, bookId);
        ArrayList<PentoolVO> list = SDKManager.getInstance().getAllPenMarkerVO(vo.getFolioID());
        if (list != null) {
            list.remove(vo);
        }
        bridge.showAsset(AssetType.PentoolUndoAndDelete, vo.getFolioID());
    }

    @Override
    public void onPenUndoCompleted(PentoolVO vo) {
        // An undone stroke is deleted just like a selected one.
        onPenSelectedForDeletion(vo);
    }

    @Override
    public void onProtractorDoneClicekd(PentoolVO penData) {
        penData.setMode("N");
        // Protractors are not kept in a list here; showPageProtractors reads the page's set again
        // from the database.
        penData.setLocalID(DatabaseManager.getInstance(this).addPenMarkers(penData, bookId, userId, false));
        showPageProtractors(penData.getFolioID());
    }

    @Override
    public void onProtractorDelete(PentoolVO penData) {
        penData.setMode("D");
        DatabaseManager.getInstance(this).deleteORUpdateUGCData(penData, userId, bookId);
        showPageProtractors(penData.getFolioID());
    }

    @Override
    public void onProtractorCloseClicked() {
        GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
    }

    @Override
    public void onProtractorUpdate(PentoolVO penData) {
        DatabaseManager.getInstance(this).updatePenMarkers(penData, userId, bookId, false);
        showPageProtractors(penData.getFolioID());
    }

    /**
     * The page's protractors are read again from the database and the page draws them, on the UI
     * thread (Done is reported from another).
     */
    private void showPageProtractors(String folioID) {
        SDKManager.getInstance().setAllProtractorData(folioID,
                DatabaseManager.getInstance(this).getAllProtractorsByPage(userId, folioID, bookId));
        // The database read runs on the calling thread; only the redraw moves to the UI thread.
        runOnUiThread(() -> bridge.showAsset(AssetType.PentoolUndoAndDelete, folioID));
    }

    /**
     * Text mode: each tap on the page places a new text box there, which is then edited, until
     * Text is tapped again.
     */
    private void toggleTextAnnotation() {
        // Either text-annotation state counts as on, so the press turns it off; from any other
        // mode it turns text mode on.
        boolean on = GlobalDataManager.getInstance().getCurrMode() != GlobalDataManager.PlayerState.TEXT_ANNOTATIONS
                && GlobalDataManager.getInstance().getCurrMode() != GlobalDataManager.PlayerState.MODE_TEXT_ANNOTATION;
        RxBus.getInstance().send(new TextAnnotationFlag(on));
        if (!on) {
            // Leaving text mode turns auto-scroll off; onAnnotationDrawCompleted turns it on
            // again.
            bridge.setAutoScroll(false);
        }
    }

    @Override
    public void annotationCreated(MotionEvent motionEvent) {
        // Only the lifting of the finger places a box, so one tap makes one box.
        if (motionEvent.getAction() != MotionEvent.ACTION_UP || currentPages == null || currentPages.length == 0) {
            return;
        }
        IPage page = currentPages[0];
        // The touch position is divided by the page's current zoom to store it in unzoomed page
        // units; e.g. a tap at x 300 at scale 1.5 is stored as 200. A scale of 0 or less is taken
        // as 1.
        float scale = SDKManager.getInstance().getCurrentScale() > 0 ? SDKManager.getInstance().getCurrentScale() : 1f;
        CustomAnnotationsVO annotation = new CustomAnnotationsVO();
        // -1 marks the box as unsaved; onAnnotationsDrawCompleted inserts it and sets the real id.
        annotation.setLocalID(-1);
        annotation.setFolioID(page.getFolioID());
        annotation.setPageID(page.getPageID());
        annotation.setChapterName(page.getChapterName());
        annotation.setFrameX(motionEvent.getX() / scale);
        annotation.setFrameY(motionEvent.getY() / scale);
        annotation.setData("");
        annotation.setDateTime(Utils.getDateTime());
        annotation.setUserVO(GlobalDataManager.getInstance().getUserVO());
        annotation.setMode("N");
        // The database row is written later, in onAnnotationsDrawCompleted.
        bridge.saveCustomAnnotation(page.getFolioID(), annotation);
    }

    @Override
    public void saveCurrentAnnotation(CustomAnnotationsView annotationsView) {
        activeAnnotation = annotationsView;
    }

    @Override
    public void onAnnotationsDrawCompleted(CustomAnnotationsVO vo) {
        DatabaseManager db = DatabaseManager.getInstance(this);
        // A positive id updates the existing row; -1 from annotationCreated inserts a new one.
        if (vo.getLocalID() > 0) {
            db.updateTextAnnotationData(vo, bookId, userId);
        } else {
            vo.setLocalID(db.insertTextAnnotation(vo, bookId, userId));
        }
    }

    @Override
    public void changeAnnotationColor(int highlightColor) {
    }

    @Override
    public void onTouchCalledTextAnnotation(MotionEvent motionEvent) {
    }

    @Override
    public void refreshPageAfterDragAnnotaion() {
        // Every page of the spread shown is redrawn.
        if (currentPages != null) {
            for (IPage page : currentPages) {
                bridge.showAsset(AssetType.RefreshCanvas, page.getFolioID());
            }
        }
    }

    @Override
    public void onAnnotationDrawCompleted(ScalableEditText annotationView) {
        bridge.setAutoScroll(true);
    }

    @Override
    public void drawAnnotationAfterRemoveEmptyView() {
        refreshPageAfterDragAnnotaion();
    }

    @Override
    public void removeActiveEmptyAnnotation() {
        // Only a box still attached is removed; the reference is dropped either way.
        if (activeAnnotation != null && activeAnnotation.getParent() != null) {
            ((ViewGroup) activeAnnotation.getParent()).removeView(activeAnnotation);
        }
        activeAnnotation = null;
    }

    // endregion

    // region Search, dictionary, immersive reader and EV tools

    private void toggleMode(GlobalDataManager.PlayerState mode) {
        // A selection sets the highlight mode, so immersive reading stays on until pressed again.
        boolean on = mode == GlobalDataManager.PlayerState.IMMERSIVE_READER ? !SDKManager.getInstance().isImmesiveClicked()
                : GlobalDataManager.getInstance().getCurrMode() != mode;
        // Dictionary mode goes through setFullscreen; the immersive reader goes through
        // setAutoHide and its own flag in SDKManager.
        if (mode == GlobalDataManager.PlayerState.DICTIONARY) {
            bridge.setFullscreen(on);
        } else {
            bridge.setAutoHide(on);
            SDKManager.getInstance().setImmesiveClicked(on);
        }
        // Turning off always returns to navigation; e.g. pressing Dictionary while in dictionary
        // mode goes back to page turning.
        GlobalDataManager.getInstance().setCurrMode(on ? mode : GlobalDataManager.PlayerState.NAVIGATION);
    }

    private void showSearch() {
        EditText input = new EditText(this);
        // The text is trimmed before the search.
        new AlertDialog.Builder(this).setTitle(R.string.player_search).setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> search(input.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * A fixed book is searched here, page by page, and a fixed-layout EPUB in its pages' texts
     * (search.json); the reader shows the result picked. The reflowable reader searches its
     * pages itself.
     */
    private void search(String text) {
        if (text.isEmpty()) {
            // An empty text is sent as an empty search with no item.
            bridge.runSearch("", null, false, false, false);
            return;
        }
        GlobalDataManager.getInstance().setSearchText(text);
        if (kind == BookKind.REFLOWABLE_EPUB) {
            // The reflowable reader gets an empty item and searches its pages itself.
            bridge.runSearch(text, new SearchItemVO(), false, false, false);
            return;
        }
        ArrayList<SearchItemVO> results = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        if (kind == BookKind.FIXED_EPUB) {
            for (SearchItemVO item : DatabaseManager.getInstance(this).getAllSearchList(bookId)) {
                // Substring match on each page's stored text, ignoring case; the ROOT locale keeps
                // case folding the same on every device.
                if (item.get_pageTextData().toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                    results.add(item);
                    labels.add(item.getTocTitle());
                }
            }
        } else {
            for (IPage page : GlobalDataManager.getInstance().getLocalBookData().getAllPageColl()) {
                // A fixed-book page matches when the link database finds word rectangles for the
                // text on it; the database is asked once per page.
                if (!linkDatabase().searchWordRects(text, page.getPageID()).isEmpty()) {
                    SearchItemVO item = new SearchItemVO();
                    item.set_pageNumber(String.valueOf(page.getPageID()));
                    item.set_displayNumber(page.getFolioID());
                    item.setChapterName(page.getChapterName());
                    // The index is the item's place among the results.
                    item.setSearchIndex(results.size());
                    results.add(item);
                    labels.add(getString(R.string.player_page, page.getFolioID()));
                }
            }
        }
        // No match on any page: the not-found message and no dialog.
        if (results.isEmpty()) {
            searchStringNotFound();
            return;
        }
        new AlertDialog.Builder(this).setTitle(text)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> bridge.runSearch(text, results.get(which), false, false, false))
                .show();
    }

    @Override
    public void searchStringNotFound() {
        Toast.makeText(this, R.string.player_search_none, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateCurrentPositionOfPageSearchData(int pos) {
        SDKManager.getInstance().setCurrentPositionOfPageSearchData(pos);
    }

    /**
     * Dictionary mode: the word selected is looked up in the dictionary language.
     */
    @Override
    public void onPagetextSelectedDictionary(WordRectVO textSelectionRect) {
        // A selection with no text is ignored; the word is trimmed before the lookup.
        if (textSelectionRect != null && !TextUtils.isEmpty(textSelectionRect.getWordText())) {
            lookUp(textSelectionRect.getWordText().trim());
        }
    }

    private void lookUp(String word) {
        dictionaryWord = word;
        // A failed lookup shows the not-found text as the definition, so a dialog always appears.
        GpeServicesClient.getTermDefinition(word, dictionaryLanguage, gpeAuthToken, this, bookId,
                this::showDefinition, error -> showDefinition(getString(R.string.player_search_none)));
    }

    private void showDefinition(String definition) {
        // The answer may arrive after the activity began finishing; no dialog is shown then.
        if (isFinishing()) {
            return;
        }
        // Only one definition dialog at a time.
        closeDictionaryView();
        // Closing the dialog in any way tells GlobalDataManager the dictionary is closed.
        dictionaryDialog = new AlertDialog.Builder(this).setTitle(dictionaryWord).setMessage(definition)
                .setPositiveButton(R.string.player_close, null)
                .setNeutralButton(R.string.player_language, (dialog, which) -> chooseDictionaryLanguage())
                .setOnDismissListener(dialog -> GlobalDataManager.getInstance().closeDictionary())
                .show();
    }

    /**
     * The language chosen is saved for the user and the word looked up again in it.
     */
    private void chooseDictionaryLanguage() {
        String[] languages = getResources().getStringArray(R.array.player_dictionary_languages);
        new AlertDialog.Builder(this).setTitle(R.string.player_language).setItems(languages, (dialog, which) -> {
            // The choice is used at once for the new lookup, while saving it to the server runs
            // separately and is only logged.
            dictionaryLanguage = languages[which];
            JSONObject body = new JSONObject();
            try {
                body.put("dictionaryLanguage", dictionaryLanguage);
            } catch (JSONException e) {
                Log.e(TAG, "language not put", e);
            }
            GpeServicesClient.saveDictionaryLanguage(this, String.valueOf(userId), bookId, body.toString(),
                    response -> Log.d(TAG, "dictionary language saved"), error -> Log.e(TAG, "dictionary language not saved"));
            lookUp(dictionaryWord);
        }).show();
    }

    @Override
    public void closeDictionaryView() {
        // The reference is dropped even when the dialog was already closed.
        if (dictionaryDialog != null && dictionaryDialog.isShowing()) {
            dictionaryDialog.dismiss();
        }
        dictionaryDialog = null;
    }

    /**
     * The immersive reader, with a token for the book, reads the text selected.
     */
    @Override
    public void onImmersiveTextSelected(String searchedText) {
        GpeServicesClient.getImmersiveToken(this, String.valueOf(bookId), gpeAuthToken, response -> {
            // A finishing activity adds no fragment. The reader goes on the back stack, so Back
            // removes it again.
            if (!isFinishing()) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.player_root, ImmersiveReaderFragment.newInstance(response, bookName, searchedText))
                        .addToBackStack("immersive").commit();
            }
        }, error -> Log.e(TAG, "no immersive token"));
    }

    private void showEvTools(View anchor) {
        // The tool list is fetched on every press; on an error nothing shows.
        GpeServicesClient.getEVToolsResponse(this, pt.pelbelix.ebooks.reader.GpeServicesClient.getGpeAcid(), roleName, response -> {
            CustomEVToolsView tools = new CustomEVToolsView(this, evTools(response));
            tools.buildView(R.layout.ev_tools_view);
            tools.setContentView(tools.getView());
            tools.addEvToolListener(this);
            tools.showAsDropDown(anchor);
        }, error -> Log.e(TAG, "EV tools not read"));
    }

    /**
     * The tools answer: a list (or {"tools": list}) of {"iconURL", "widgetURL", "description"}.
     */
    static ArrayList<CustomEVToolsVO> evTools(String response) {
        ArrayList<CustomEVToolsVO> tools = new ArrayList<>();
        try {
            String text = response.trim();
            // The answer is either a bare array or an object holding tools; e.g. {"tools":
            // [{"iconURL": "a"}]} gives one tool with an empty widget URL and description.
            JSONArray array = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).optJSONArray("tools");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                CustomEVToolsVO tool = new CustomEVToolsVO();
                tool.setIconURL(item.optString("iconURL"));
                tool.setWidgetURL(item.optString("widgetURL"));
                tool.setWidGetDescription(item.optString("description"));
                tools.add(tool);
            }
        } catch (JSONException e) {
            // Malformed JSON stops the loop; tools read before that point are kept.
            Log.e(TAG, "EV tools not read", e);
        }
        return tools;
    }

    @Override
    public void onEvToolClicked(ImageView targetImageView, String api, String buttonText) {
        // The widget opens at the top left of the root view.
        CustomEVToolsWidgetView widget = new CustomEVToolsWidgetView(this, api);
        widget.buildView(R.layout.ev_tools_widget_view);
        widget.setContentView(widget.getView());
        widget.showAtLocation((View) findViewById(R.id.player_root), Gravity.NO_GRAVITY, 0, 0);
    }

    // endregion

    // region Link players

    /**
     * A link or markup on the page: its player, by the view it was tapped in and its type.
     */
    @Override
    public void OnMarkupClick(LinkVO linkVO, View markupView) {
        if (linkVO == null) {
            return;
        }
        // Kept so that later callbacks, such as full screen, the audio switch and a link player's
        // answer, know which link was opened last.
        GlobalDataManager.getInstance().setLastClickedLinkVo(linkVO);
        String path = linkPath(linkVO);
        try {
            // Inline views play in place; anything else opens by its type in openLink.
            if (markupView instanceof InlineAudioView) {
                ((InlineAudioView) markupView).StartPlayContent(path, linkVO.isExternal(), isbn);
            } else if (markupView instanceof InlineVideoPlayer && linkVO.getType() == LinkVO.LinkType.KALTURASTREAMING) {
                // A streaming link inside an inline video view gets a new streaming view added
                // into that view.
                inlineKaltura = new CustomKalturaVideoView(this, linkVO.getUrl(), true);
                inlineKaltura.setKalturaInlineEventCallback(this);
                ((ViewGroup) markupView).addView(inlineKaltura, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (markupView instanceof InlineVideoPlayer) {
                ((InlineVideoPlayer) markupView).playInlineVideo(path, mediaPath);
            } else {
                openLink(linkVO, path, markupView);
            }
        } catch (Exception e) {
            // A failure opening one link is logged instead of ending the activity.
            Log.e(TAG, "link not opened", e);
        }
    }

    private void openLink(LinkVO linkVO, String path, View markupView) {
        // Every link player answers with this request code, which onActivityResult sends to
        // onLinkPlayerResult.
        int request = RentalioConstants.BOOKPLAYER_PROCESS_LINKTYPE_REQUESTCODE;
        switch (linkVO.getType()) {
            case VIDEO:
            case VIMEO_VIDEO:
            case YOUTUBESTREAMING:
            case EXTERNAL_VIDEO:
            case INLINE_VIDEO:
                // Slide-show videos play in a panel; the others in a full-screen player.
                if (linkVO.isSlideShow()) {
                    showVideoPanel(linkVO, path);
                    break;
                }
                startActivityForResult(new Intent(this, LinkVideoPlayer.class)
                        .putExtra("videopath", path).putExtra("isOnline", linkVO.isExternal() || path.startsWith("http"))
                        .putExtra("isInline", false).putExtra("isbnNo", isbn).putExtra("bookID", bookId)
                        .putExtra("isSlideShow", false).putExtra("isOriantationLocked", false), request);
                break;
            case KALTURASTREAMING:
                startKaltura(linkVO, false);
                break;
            case AUDIO:
            case AUDIO_SP:
            case EXTERNAL_AUDIO:
                if (linkVO.isSlideShow()) {
                    showAudioPanel(linkVO, false);
                    break;
                }
                playAudio(linkVO, path, markupView);
                break;
            case HTML_WRAP:
            case EXTERNAL_HTML_WRAP:
                new DraggableHtmlWrapsDialog(this, isMobile, linkVO, path.startsWith("http") ? path : "file://" + path, readerContainer).show();
                SDKManager.getInstance().setAnyPopVisible(true);
                break;
            case STANDALONE_INSTRUCTION:
                StandaloneInstruction instruction = new StandaloneInstruction(this, linkVO.getTooltip());
                instruction.buildView(R.layout.link_standalone_instruction);
                PopupWindow window = new PopupWindow(instruction.getView(), ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                instruction.setPopupWindow(window);
                instruction.setLinkView(markupView);
                // Without a tapped view the instruction is placed by the reader area.
                instruction.setPosition(markupView != null ? markupView : readerContainer);
                break;
            case ACTIVITY:
            case HTML_ACTIVITY:
            case HTML_ACTIVITY_FLOATABLE:
                openScorm(path);
                break;
            case INTERNAL:
            case GOTO_PAGE:
            case TOC:
                // For these types the url is the target folio.
                bridge.selectFolio(linkVO.getUrl());
                break;
            case ANIMATIONS:
                startActivityForResult(new Intent(this, CustomMarkupBookPlayerActivity.class).putExtra("isAnimation", true)
                        .putExtra("url", path.startsWith("http") ? path : "file://" + path).putExtra("isbn", isbn)
                        .putExtra("bookID", bookId).putExtra("linkID", linkVO.getLinkID())
                        .putExtra("localName", Utils.getSharedPreferenceStringValue(this, "kitabooSDKPreference", "locale", "")), request);
                break;
            default:
                // Every other type, web links among them, goes to openWebLink.
                openWebLink(linkVO, path);
                break;
        }
    }

    /**
     * Local link files are under the book folder; external ones are addresses.
     */
    private String linkPath(LinkVO linkVO) {
        // A null url is treated as "".
        String url = linkVO.getUrl() == null ? "" : linkVO.getUrl();
        // Addresses and absolute paths are kept as they are; e.g. media/a.mp4 in the book folder
        // /books/1 becomes /books/1/media/a.mp4.
        if (linkVO.isExternal() || url.startsWith("http://") || url.startsWith("https://") || new File(url).isAbsolute()) {
            return url;
        }
        return new File(mediaPath, url).getAbsolutePath();
    }

    /**
     * A web link: an address in the plain player; book pages whose folder lists encrypted files
     * are decrypted first (onEncrTaskCompleted), others shown decrypting as they load.
     */
    private void openWebLink(LinkVO linkVO, String path) {
        int request = RentalioConstants.BOOKPLAYER_PROCESS_LINKTYPE_REQUESTCODE;
        if (linkVO.isExternal() || path.startsWith("http")) {
            startActivityForResult(new Intent(this, Webplayer.class).putExtra("path", path)
                    .putExtra("isSlideShow", false).putExtra("slideShowPosition", false)
                    .putExtra("linkID", linkVO.getLinkID()), request);
        } else if (new File(new File(path).getParentFile(), "encryption.xml").exists()) {
            new EncrAsyncTask(this, this, isbn, linkVO).execute(new File(path).getParent());
        } else {
            startActivityForResult(new Intent(this, LinkWebViewPlayer.class).putExtra("path", "file://" + path)
                    .putExtra("isbn", isbn).putExtra("isSlideShow", false).putExtra("slideShowPosition", false)
                    .putExtra("linkID", linkVO.getLinkID()).putExtra("isOriantationLocked", false), request);
        }
    }

    @Override
    public void onEncrTaskCompleted(String path, ArrayList<File> list, LinkVO linkVo) {
        // the player deletes the decrypted copies when it closes
        SDKManager.getInstance().getDecrFileList().addAll(list);
        // The decrypted page opens in its own player; its answer is handled like the other link
        // players'.
        startActivityForResult(new Intent(this, EncrWebViewPlayer.class).putExtra("path", "file://" + path)
                        .putExtra("isSlideShow", false).putExtra("slideShowPosition", false)
                        .putExtra("linkID", linkVo.getLinkID()).putExtra("isOriantationLocked", false),
                RentalioConstants.BOOKPLAYER_PROCESS_LINKTYPE_REQUESTCODE);
    }

    /**
     * A slide-show video plays in the side panel beside the page, which closes itself.
     */
    private void showVideoPanel(LinkVO linkVO, String path) {
        Bundle args = new Bundle();
        args.putString("videopath", path);
        args.putBoolean("isOnline", linkVO.isExternal() || path.startsWith("http"));
        args.putString("isbnNo", isbn);
        args.putLong("bookID", bookId);
        args.putBoolean("isSlideShow", true);
        SlideShowVideoFragment panel = new SlideShowVideoFragment();
        panel.setArguments(args);
        // commitNow adds it at once, over the root view; no reference to it is kept here.
        getSupportFragmentManager().beginTransaction().add(R.id.player_root, panel).commitNow();
    }

    private void startKaltura(LinkVO linkVO, boolean inline) {
        // inline tells the player that it takes over from an inline view; both flags take that
        // value.
        startActivityForResult(new Intent(this, CustomKalturaVideoPlayer.class).putExtra("entry_id", linkVO.getUrl())
                        .putExtra("isInline", inline).putExtra("isFullScreenClicked", inline)
                        .putExtra("slideShowPosition", false).putExtra("linkID", linkVO.getLinkID()),
                RentalioConstants.BOOKPLAYER_PROCESS_LINKTYPE_REQUESTCODE);
    }

    @Override
    public void onFullScreenClicked() {
        // The inline view's link is the one OnMarkupClick kept last.
        LinkVO link = GlobalDataManager.getInstance().getLastClickedLinkVo();
        if (link != null) {
            // The full-screen player takes over from the inline one; its result brings a new one.
            inlineKaltura.onPause();
            inlineKaltura.onDestroy();
            ((ViewGroup) inlineKaltura.getParent()).removeView(inlineKaltura);
            startKaltura(link, true);
        }
    }

    /**
     * An audio link plays in the popup player; its switch button moves it to the side panel.
     */
    private void playAudio(LinkVO linkVO, String path, View markupView) {
        // Any audio already playing, in the popup or the panel, is closed first.
        closeAudio();
        // The player only tells reflowable books from the rest.
        EBookType type = kind == BookKind.REFLOWABLE_EPUB ? EBookType.REFLOWEPUB : EBookType.FIXEDKITABOO;
        audioPopup = new LinkAudioView(this, path, linkVO, 0, isbn, linkVO.getTooltip(), type);
        audioPopup.setData(path, linkVO, isbn);
        audioPopup.buildView(R.layout.link_audio_popup, linkVO);
        audioPopup.setLinkView(markupView);
        audioPopup.setAudioControlListener(this);
        PopupWindow window = new PopupWindow(audioPopup.getView(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        audioPopup.setAudioPlayerPopup(window);
        audioPopup.setAudioPlayerPosition();
        // at its end the popup asks for the audio of this folio's page
        SDKManager.getInstance().setCurrentAudioPlayingFolioID(linkVO.getFolioID());
    }

    /**
     * The reflowable chapter's narration plays in the audio popup: the audio of its media overlay,
     * whose words the page marks as they are read.
     */
    private void readAloud(IPage chapter) {
        // The first word entry whose text begins with the chapter name and # belongs to this
        // chapter, e.g. ch1#w1 for chapter ch1; its audio path, after the reflowable base URL, is
        // the narration.
        for (AudioSyncWordInfo word : SDKManager.getInstance().getAudioSyncWordInfosList()) {
            if (word.getText().startsWith(chapter.getChapterName() + "#")) {
                String path = SDKManager.getInstance().getBaseUrlReflowableEpub() + word.getAudio();
                LinkVO narration = new LinkVO();
                narration.setType(LinkVO.LinkType.AUDIO_SYNC.toString());
                narration.setFolioID(chapter.getFolioID());
                narration.setTooltip(chapter.getChapterName());
                // The narration state is reset before playAudio: no word marked yet, the new
                // source, and the playing flag.
                SDKManager.getInstance().setWordId("");
                SDKManager.getInstance().setLastAudioSrc(path);
                SDKManager.getInstance().setReadAloudPlaying(true);
                playAudio(narration, path, null);
                // Set after playAudio, which has just replaced audioPopup with the new player.
                SDKManager.getInstance().setAudioManger(audioPopup);
                GlobalDataManager.getInstance().audioStarted();
                // Only the first match plays; a chapter without one does nothing.
                return;
            }
        }
    }

    /**
     * The read-aloud button shows on a reflowable chapter with a media overlay.
     */
    private void offerReadAloud(IPage chapter) {
        if (readAloudButton != null) {
            // A null chapter, before any is shown, also hides the button.
            readAloudButton.setVisibility(chapter != null
                    && SDKManager.getInstance().getMediaOverlayMap().containsKey(chapter.getChapterName()) ? View.VISIBLE : View.GONE);
        }
    }

    private void closeAudio() {
        if (audioPopup != null) {
            audioPopup.close();
            audioPopup = null;
        }
        if (audioPanel != null) {
            // commitAllowingStateLoss lets this also run from onDestroy, after the state is saved,
            // without an exception.
            getSupportFragmentManager().beginTransaction().remove(audioPanel).commitAllowingStateLoss();
            audioPanel = null;
        }
    }

    private void showAudioPanel(LinkVO linkVO, boolean fromSwitch) {
        closeAudio();
        // The panel rebuilds the player from the link's data, passed as arguments; fromSwitch
        // tells it that the popup handed over.
        Bundle args = new Bundle();
        args.putString("readerType", (kind == BookKind.REFLOWABLE_EPUB ? EBookType.REFLOWEPUB : EBookType.FIXEDKITABOO).toString());
        args.putFloat("getX", linkVO.getX());
        args.putFloat("getY", linkVO.getY());
        args.putString("Path", linkPath(linkVO));
        args.putString("box", linkVO.getBox());
        args.putBoolean("isExternal", linkVO.isExternal());
        args.putBoolean("slideShowPosition", false);
        args.putString("ISBN", isbn);
        args.putBoolean("isFromSwitch", fromSwitch);
        args.putLong("linkID", linkVO.getLinkID());
        audioPanel = new LinkSlideShowAudioView();
        audioPanel.setArguments(args);
        audioPanel.setFragmentListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.player_root, audioPanel).commitNow();
    }

    @Override
    public void AudioStateChanged(LinkVO linkVO) {
        // The popup's switch button: the same link moves to the panel.
        showAudioPanel(linkVO, true);
    }

    /**
     * The next audio link of the page, after the one given; none tells the reader so.
     */
    @Override
    public void playNextAudio(LinkVO linkVO) {
        // Only a fixed book's link data is searched; every other kind gets the no-audio message.
        if (kind == BookKind.FIXED_BOOK) {
            boolean after = false;
            // Links come in the order getLinksByFolio returns them; the first AUDIO link after the
            // given one plays; e.g. links A, B (given), C (video), D (audio) plays D.
            for (LinkVO link : linkDatabase().getLinksByFolio(linkVO.getFolioID())) {
                if (after && link.getType() == LinkVO.LinkType.AUDIO) {
                    playAudio(link, linkPath(link), null);
                    return;
                }
                // after stays true once the given link has been passed.
                after = after || link.getLinkID() == linkVO.getLinkID();
            }
        }
        noAudiosFoundForThePage();
    }

    @Override
    public void onAudioClosed() {
        // The popup closed itself, so only the reference and the read-aloud flag are reset.
        audioPopup = null;
        SDKManager.getInstance().setReadAloudPlaying(false);
    }

    @Override
    public void noAudiosFoundForThePage() {
        Toast.makeText(this, R.string.player_no_audio, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void getCurrentPageAudioSyncList(String folioID) {
        // The player asks for a folio's audio; the reader is moved to that folio.
        bridge.navigateFolio(folioID);
    }

    @Override
    public void onButtonShiftCalled(boolean isShiftClicked, boolean isEncrypted, boolean isAudio, boolean slideShowPosition) {
        // Read before closeAudio; the link opened last then plays in the popup again.
        LinkVO link = GlobalDataManager.getInstance().getLastClickedLinkVo();
        closeAudio();
        if (link != null) {
            playAudio(link, linkPath(link), null);
        }
    }

    @Override
    public void onTopCloseIconClicked(boolean isAudioClosed, boolean isAudio, boolean slideShowPosition) {
        closeAudio();
    }

    @Override
    public void onMediaPlayerCompleted(boolean slideShowPosition) {
        closeAudio();
    }

    @Override
    public void isFromSwitchCalled(boolean isShiftClicked, boolean isEncrypted, boolean isAudio, boolean slideShowPosition) {
        onButtonShiftCalled(isShiftClicked, isEncrypted, isAudio, slideShowPosition);
    }

    /**
     * A SCORM package plays full screen until it closes itself.
     */
    private void openScorm(String path) {
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        scormPlayer = new ScormPlayer(this);
        // The player's own close callback dismisses the dialog, and the dismiss listener then
        // drops the reference, whatever closed it.
        scormPlayer.setCallBack(data -> dialog.dismiss());
        dialog.setContentView(scormPlayer);
        dialog.setOnDismissListener(d -> scormPlayer = null);
        dialog.show();
        scormPlayer.loadUrl(path.startsWith("http") ? path : "file://" + path);
    }

    // endregion

    // region Reader events

    @Override
    public void onReaderAttached() {
    }

    /**
     * The book is open: its pen marks by page, resources and the last page read.
     */
    @Override
    public void onBookLoaded(IBook book) {
        ArrayList<? extends IPage> pages = GlobalDataManager.getInstance().getLocalBookData().getAllPageColl();
        // Every page's pen marks and protractors are loaded into the SDK's per-folio lists up
        // front; a reflowable book skips this.
        if (pages != null && kind != BookKind.REFLOWABLE_EPUB) {
            DatabaseManager db = DatabaseManager.getInstance(this);
            for (IPage page : pages) {
                SDKManager.getInstance().setAllPenMarkerVO(page.getFolioID(), db.getAllPenMarkersByPage(userId, page.getFolioID(), bookId));
                SDKManager.getInstance().setAllProtractorData(page.getFolioID(), db.getAllProtractorsByPage(userId, page.getFolioID(), bookId));
            }
        }
        // Resources and contents are built only now, when the pages are known.
        buildResources();
        buildContents(book, pages);
        offerReadAloud(AppSession.getSession().getCurrentPage());
        // A lastPageSync in folio form is jumped to once the book is open. The object forms are
        // used earlier, in seedReflowableLastPage and openMediaBook.
        if ((kind == BookKind.FIXED_BOOK || kind == BookKind.PDF || kind == BookKind.FIXED_EPUB)
                && !TextUtils.isEmpty(lastPageSync) && !lastPageSync.trim().startsWith("{")) {
            RxBus.getInstance().send(new FolioIndexRequest(lastPageSync.trim()));
        }
    }

    /**
     * The contents: the EPUB's own (the fixed-layout loader's, or the reflowable book's chapters),
     * or the first page of each chapter of a fixed book.
     */
    private void buildContents(IBook book, ArrayList<? extends IPage> pages) {
        ArrayList<TableOfContentVO> toc = new ArrayList<>();
        if (kind == BookKind.FIXED_EPUB && book instanceof BookVO && ((BookVO) book).getTocdata() != null) {
            toc.addAll(((BookVO) book).getTocdata());
        } else if (kind == BookKind.REFLOWABLE_EPUB && book instanceof BookVO) {
            // The chapters keep their hrefs, which goToTocItem turns into spine indexes.
            for (TableOfContent.ChapterEntry chapter : TocLoader.getInstance().loadToc((BookVO) book, this).getChapterList()) {
                TableOfContentVO item = new TableOfContentVO();
                item.setTitle(chapter.getTitle());
                item.setmBaseUrl(chapter.getHref());
                toc.add(item);
            }
        } else if (pages != null) {
            String chapter = null;
            for (IPage page : pages) {
                // A fixed book's contents come from runs of pages with the same chapter name: one
                // entry at the first page of each run, holding its folio; e.g. pages A, A, B, A
                // give entries A, B, A.
                if (!TextUtils.isEmpty(page.getChapterName()) && !page.getChapterName().equals(chapter)) {
                    chapter = page.getChapterName();
                    TableOfContentVO item = new TableOfContentVO();
                    item.setTitle(chapter);
                    item.setmBaseUrl(page.getFolioID());
                    toc.add(item);
                }
            }
        }
        SDKManager.getInstance().setTocdata(toc);
    }

    @Override
    public void onBookLoadingFailed(Exception e) {
        Log.e(TAG, "book not opened", e);
        Toast.makeText(this, R.string.player_book_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPageLoadingStart(IPage page) {
    }

    @Override
    public void onPageLoadingCompleted(IPage page) {
    }

    @Override
    public void onPageLoadingFailed(Exception e) {
        Log.e(TAG, "page not loaded", e);
    }

    /**
     * The pages left are tracked with the time spent on them; the new ones become the current
     * folio.
     */
    @Override
    public void onPageChanged(int currentPageIndex, IPage[] pages) {
        // The pages being left are tracked before currentPages is replaced.
        trackPagesLeft();
        currentPages = pages;
        pagesShownAt = System.currentTimeMillis();
        if (pages != null && pages.length > 0 && pages[0] != null) {
            // The first spread of a two-page book starts with a blank page.
            lastFolioId = pages[pages.length > 1 && TextUtils.isEmpty(pages[0].getFolioID()) ? 1 : 0].getFolioID();
            SDKManager.getInstance().setCurrentFolioId(lastFolioId);
            offerReadAloud(pages[0]);
            ArrayList<? extends IPage> all = GlobalDataManager.getInstance().getLocalBookData().getAllPageColl();
            // Progress is the page index over the last index, so the last page shows 100; e.g.
            // index 5 of 11 pages gives 50. A book of one page, or a reflowable one, skips this.
            if (all != null && all.size() > 1 && kind != BookKind.REFLOWABLE_EPUB) {
                progressbar.updateProgress(currentPageIndex * 100f / (all.size() - 1));
                progressbar.showAndHideLabel();
            }
        }
    }

    private void trackPagesLeft() {
        // Nothing is tracked before the first page, and no interval is counted twice: the clock
        // restarts at the end.
        if (currentPages == null || pagesShownAt == 0) {
            return;
        }
        // Whole seconds, rounded down; every page of a spread gets the full time.
        long seconds = (System.currentTimeMillis() - pagesShownAt) / 1000;
        for (IPage page : currentPages) {
            if (page == null) {
                continue;
            }
            JSONObject data = new JSONObject();
            try {
                data.put("timeSpent", String.valueOf(seconds));
                data.put("accessTimeStamp", Utils.getDateTime());
                // A PDF page sends its chapter id; other page types send their folio in its place.
                data.put("chapterID", page instanceof PDFPage ? String.valueOf(((PDFPage) page).getChapterID()) : page.getFolioID());
                data.put("chapterName", page.getChapterName() == null ? "" : page.getChapterName());
            } catch (JSONException e) {
                Log.e(TAG, "page tracking not put", e);
            }
            AnalyticsManager.getInstance(this).TrackEvent(EventName.TIME_SPENT_ON_PAGE.toString(),
                    String.valueOf(bookId), page.getFolioID(), data.toString());
        }
        pagesShownAt = System.currentTimeMillis();
    }

    @Override
    public void saveLastVisitedPage(IPage page) {
        if (page != null) {
            // A null page keeps the previous folio.
            lastFolioId = page.getFolioID();
        }
    }

    @Override
    public void onTapofBookRenderer(MotionEvent motionEvent) {
        // A tap on the page closes an open panel, as its close button would.
        if (panel.getVisibility() == View.VISIBLE) {
            onClick(panel);
        }
    }

    @Override
    public void onPageScrollPercentage(int percentage) {
        // Reflowable progress arrives here as a percentage instead of as page indexes.
        progressbar.updateProgress(percentage);
        progressbar.showAndHideLabel();
    }

    @Override
    public void onPageScrollVirtualPageCount(int startPageIndex, int endPageIndex, int maxVisibleVirtualPages, int numberOfVirtualPagesInChapter) {
    }

    @Override
    public void closeStickyNoteOverLay(float x, float y) {
        if (activeNoteView != null) {
            Rect bounds = new Rect();
            activeNoteView.getGlobalVisibleRect(bounds);
            // A touch outside the editor's visible bounds closes it.
            if (!bounds.contains((int) x, (int) y)) {
                closeNote();
            }
        }
    }

    /**
     * The reader shows its highlight popup on a selection itself.
     */
    @Override
    public void onPageTextSelected(Rect textSelectionRect, String selectedText) {
    }

    @Override
    public void onStickynoteLongpress(View tappedNote) {
    }

    @Override
    public void onNoteClick(HighlightVO vo) {
        openNote(vo, false);
    }

    @Override
    public void onHighlightTaped(HighlightVO vo) {
        if (highlightPopup != null) {
            // The popup is told which highlight its actions apply to; onItemClick receives it
            // back.
            highlightPopup.setHighlightObj(vo);
        }
    }

    @Override
    public void onPageFinished(IPage page) {
    }

    @Override
    public void onPageScrolling() {
    }

    /**
     * The reflowable reader's position in its chapter: the first CFI shown (the reader sends the
     * time they were seen as the second value).
     */
    @Override
    public void onCfidReceived(ArrayList<String> cfidList, String currentCfidPos) {
        // An empty list or an empty first value keeps the previous CFI.
        if (cfidList != null && !cfidList.isEmpty() && !TextUtils.isEmpty(cfidList.get(0))) {
            lastCfi = cfidList.get(0);
        }
    }

    @Override
    public void getFirstCFIOnCurrentPage(String cfi) {
        if (!TextUtils.isEmpty(cfi)) {
            lastCfi = cfi;
        }
    }

    /**
     * A highlight drawn on the page is saved; a drag of its note saves the new place.
     */
    @Override
    public void onHighlightDrawComplete(HighlightVO vo) {
        if (vo != null) {
            saveHighlight(vo);
        }
    }

    @Override
    public void onImageTablePopupEvent(Boolean action) {
        // The reader reports its image or table popup opening and closing through the same flag.
        SDKManager.getInstance().setAnyPopVisible(action);
    }

    @Override
    public void settingPanelComponentHandling(SwitchCompat dayMode, SwitchCompat swipeEnableFlipSwitch, SeekBar fontsizeSeekbar) {
    }

    @Override
    public void setFixedePubViewScale(int spreadCurrentHrefIndex, int totalSpreadSizes) {
    }

    @Override
    public void isReflowPrintIconEnable(IPage[] mtempPages) {
    }

    @Override
    public void onAudioSyncTap(String audioId) {
        // The narration goes on from the tapped word of its audio.
        LinkedList<AudioSyncWordInfo> words = SDKManager.getInstance().getAudioSyncSrcMap().get(SDKManager.getInstance().getLastAudioSrc());
        // Without a playing popup, or without a word list for the current source, there is nothing
        // to seek.
        if (audioPopup == null || audioPopup.getMediaPlayer() == null || words == null) {
            return;
        }
        for (AudioSyncWordInfo word : words) {
            if (word.getWordId().equals(audioId)) {
                // Start times are milliseconds and playAudioOnTime takes seconds; e.g. 12500 gives
                // 12.5.
                audioPopup.playAudioOnTime(word.getStartMillis() / 1000f);
                SDKManager.getInstance().setAudioTextTapped(true);
                SDKManager.getInstance().setCurrentAudioPosition(-1);
                audioPopup.pauseAudioSync();
                audioPopup.playAudio();
                return;
            }
        }
    }

    // endregion

    // region Audio and video book

    @Override
    public void onBackButtonPressed() {
        finish();
    }

    @Override
    public void onZoomInOutStatusChanged(boolean isZoomIn) {
        // The toolbar row hides while the media is zoomed in.
        findViewById(R.id.player_toolbar_scroll).setVisibility(isZoomIn ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onMediaAspectRatioChanged(int height, int width) {
    }

    /** The sleep timer's button shows whether a timer runs. */
    @Override
    public void isTimeSet(boolean isSet) {
        // Selected while a timer runs.
        sleepTimerButton.setSelected(isSet);
    }

    @Override
    public void onSleepTimeSetError() {
        Toast.makeText(this, R.string.player_sleep_timer_at_end, Toast.LENGTH_SHORT).show();
    }

    // endregion

    // region Results and closing

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A crop answer goes to the editor open at that moment; if it was closed in the meantime,
        // the image is dropped.
        if (requestCode == REQUEST_CROP && resultCode == RESULT_CROPPED && data != null && activeNote != null) {
            activeNote.saveImageToStickyNote(data.getStringExtra("image"));
        } else if (requestCode == RentalioConstants.BOOKPLAYER_PROCESS_LINKTYPE_REQUESTCODE
                && resultCode == Activity.RESULT_OK && data != null) {
            onLinkPlayerResult(data);
        }
    }

    /**
     * A link player's answer: a web page moved to the floating form, a video back to its place on
     * the page.
     */
    private void onLinkPlayerResult(Intent data) {
        LinkVO link = GlobalDataManager.getInstance().getLastClickedLinkVo();
        // A web player's shift sends back the page's path, which opens again as a floating dialog
        // over the reader.
        if (data.getBooleanExtra("SHIFT_CLICKED", false) && data.hasExtra("Link_Path") && link != null) {
            String path = data.getStringExtra("Link_Path");
            new DraggableHtmlWrapsDialog(this, isMobile, link, path, readerContainer).show();
            SDKManager.getInstance().setAnyPopVisible(true);
        } else if (link != null && link.getLinkView() instanceof InlineVideoPlayer
                && (data.getBooleanExtra("SHIFT_CLICKED", false) || data.getBooleanExtra("close", false)
                || data.getBooleanExtra("is_kaltura_inline", false))) {
            // An inline video whose player has come back (shifted, closed, or the inline streaming
            // one) plays in its place again by repeating the tap on its view.
            OnMarkupClick(link, link.getLinkView());
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes, in order, the panel, then the note editor, then a fragment on the back
        // stack or the activity.
        if (panel.getVisibility() == View.VISIBLE) {
            onClick(panel);
        } else if (activeNoteView != null) {
            closeNote();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The close the reader itself asks for.
     */
    @Override
    public void closeReader() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null) {
            mediaPlayer.onResume();
        }
    }

    @Override
    protected void onStop() {
        if (mediaPlayer != null) {
            mediaPlayer.onStopCalled();
        }
        super.onStop();
    }

    @Override
    public void finish() {
        // sendReadingData runs before super.finish, while the result can still be set.
        if (!closing) {
            closing = true;
            sendReadingData();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // A destroy without finish still sends the data; a configuration change does not, since
        // the activity is created again.
        if (!closing && !isChangingConfigurations()) {
            closing = true;
            sendReadingData();
        }
        closeAudio();
        closeDictionaryView();
        if (kind == BookKind.MEDIA) {
            // The controller is told whether the activity is only being recreated.
            HDKitabooAudioBookController.INSTANCE.onDestroy(isChangingConfigurations());
        }
        super.onDestroy();
    }

    /**
     * On close: the page tracking and last page go to the server in the background
     * (SaveUGCWorker), with the session history; JS is told the last page; the caller gets it.
     */
    private void sendReadingData() {
        if (kind == BookKind.NONE) {
            // No book was opened, so there is nothing to report.
            return;
        }
        // Time on the pages still shown is tracked first, so it is part of the tracking read
        // below.
        trackPagesLeft();
        String lastPosition;
        String assetType = null;
        if (kind == BookKind.MEDIA) {
            assetType = HDKitabooAudioBookController.INSTANCE.isAudio() ? "audio" : "video";
            lastPosition = mediaPlayer != null ? mediaPlayer.getLastPagePosition() : "";
            try {
                // The player's position object holds the resume object under lastPageFolio, which
                // becomes lastPageSync, while the whole object is sent as the last position. An
                // unreadable one keeps the incoming lastPageSync.
                lastPageSync = new JSONObject(lastPosition).getJSONObject("lastPageFolio").toString();
            } catch (JSONException e) {
                Log.e(TAG, "last position not read", e);
            }
        } else if (kind == BookKind.REFLOWABLE_EPUB) {
            JSONObject last = new JSONObject();
            try {
                // chapter_id is stored as the folio string; optInt in seedReflowableLastPage reads
                // a numeric string back as a number.
                last.put("chapter_id", lastFolioId);
                last.put("positionIdentifier", lastCfi);
            } catch (JSONException e) {
                Log.e(TAG, "last page not put", e);
            }
            lastPosition = last.toString();
            lastPageSync = lastPosition;
        } else {
            lastPosition = lastFolioId;
            // An empty lastFolioId, when no page was reported, keeps the incoming value, so a
            // quick open and close loses nothing.
            if (!lastFolioId.isEmpty()) {
                lastPageSync = lastFolioId;
            }
        }

        // The tracked events become one payload, together with the class id ("" when none) and the
        // last position.
        String tracking = new KitabooAnalytics().getKitabooAnalytics(AnalyticsManager.getInstance(this).getOfflineAnalytics(),
                classId == null ? "" : classId, lastPosition, this);
        Data input = new Data.Builder()
                .putLong("bookID", bookId)
                .putLong("userID", userId)
                .putString("updatedBookVersion", version)
                .putString("bookAssetType", assetType)
                .putString("token", token)
                .putString("lastPosition", lastPosition)
                .putString("Trackingdata", tracking)
                .build();
        // WorkManager runs the send in the background, after the activity is gone, and keeps it
        // across the app's process ending.
        WorkManager.getInstance(getApplicationContext()).enqueue(new OneTimeWorkRequest.Builder(SaveUGCWorker.class).setInputData(input).build());

        JSONObject session = new JSONObject();
        try {
            session.put("bookID", bookId);
            // Both times are epoch milliseconds.
            session.put("startTime", sessionStart);
            session.put("endTime", System.currentTimeMillis());
        } catch (JSONException e) {
            Log.e(TAG, "session not put", e);
        }
        GpeServicesClient.saveSessionHistory(this, String.valueOf(bookId), token, new JSONArray().put(session).toString(),
                response -> Log.d(TAG, "session saved"), error -> Log.e(TAG, "session not saved"));

        Map<String, String> closed = new HashMap<>();
        closed.put("bookId", String.valueOf(bookId));
        closed.put("lastPageSync", lastPageSync == null ? "" : lastPageSync);
        // JS gets string values only, through the bookshelf bridge.
        ReaderBookshelfEventBridge.triggerEvent("readerClosed", closed);
        // The caller gets the same lastPageSync as the activity's result.
        setResult(Activity.RESULT_OK, new Intent().putExtra("bookId", bookId).putExtra("lastPageSync", lastPageSync));
    }

    // endregion

    public String getMediaPath() {
        return mediaPath;
    }

    public String getBookName() {
        return bookName;
    }
}
