package com.rentalio.commons.notifier;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.rentalio.bookreader.EquationEditor.AddEquationEditorCallback;
import com.rentalio.bookreader.views.link.LinkAudioView;
import com.rentalio.commons.datamodel.KitabooFixedBook;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.datamodel.UserPageVO;
import com.rentalio.commons.listener.HighlightManagerListener;
import com.rentalio.commons.listener.PenMarkerEventListner;
import com.rentalio.commons.listener.RefreshListener;
import com.rentalio.commons.renderClient.OnPlayerEventsListener;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.PentoolVO;
import com.rentalio.customui.datamodel.UserVO;
import com.rentalio.customui.datamodel.WordRectVO;
import com.rentalio.customui.interfaces.TextAnnotationCallback;
import com.rentalio.customui.views.CustomAnnotationsVO;
import com.rentalio.customui.views.CustomAnnotationsView;
import com.rentalio.epubreader.reflowableViewPager.AudioSyncListener;
import com.rentalio.epubreader.reflowableViewPager.ScrollStopListener;
import com.rentalio.service.response.FetchBookLastVisitedFolioResponce;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tools.ProtractorCallback;

/**
 * State of the open reader that every part reads (the mode the reader is in, the book, the user,
 * permissions, page geometry, pen and search settings) and the hub that passes the readers' events
 * (highlights, notes, pen strokes, text annotations, protractors, audio, refreshes) to the
 * listeners that registered for them. One instance per open book; destroy() drops it with all its
 * state and listeners.
 */
public class GlobalDataManager {

    /**
     * What a touch on the page does now.
     */
    public enum PlayerState {
        NAVIGATION,
        HIGHLIGHT,
        STICKYNOTE,
        PEN_ENABLE,
        PEN_DISABLE,
        PROTRACTOR,
        TEXT_ANNOTATIONS,
        MODE_TEXT_ANNOTATION,
        DICTIONARY,
        ELASTIC,
        AUDIOMODE,
        IMMERSIVE_READER
    }

    private static GlobalDataManager instance;

    // Listeners
    private OnPlayerEventsListener eventListener;
    private HighlightManagerListener highlightManagerListener;
    private PenMarkerEventListner penMarkerEventListener;
    private ProtractorCallback protractorListener;
    private AddEquationEditorCallback equationEditorCallback;
    private final List<TextAnnotationCallback> textAnnotationListeners = new CopyOnWriteArrayList<>();
    private final List<RefreshListener> refreshListeners = new CopyOnWriteArrayList<>();
    private final List<AudioSyncListener> audioHighlightListeners = new CopyOnWriteArrayList<>();
    private final List<ScrollStopListener> pageScrollListeners = new CopyOnWriteArrayList<>();

    // Mode, book and user
    private PlayerState currMode = PlayerState.NAVIGATION;
    private KitabooFixedBook localBookData;
    private FetchBookLastVisitedFolioResponce lastVisitedPageVO;
    private String lastVisitedFolioID;
    private UserVO userVO;
    private final HashMap<String, String> userReviewFolioId = new HashMap<>();
    private boolean linkDataNeeded;
    private final ArrayList<PentoolVO> teacherReviewNewlyAddedPentoolVos = new ArrayList<>();
    private final HashMap<Integer, ArrayList<PentoolVO>> newlyAddedPenMarkers = new HashMap<>();
    private LinkVO lastClickedLinkVo;

    // Permissions and flags
    private boolean reviewMode;
    private boolean newTeacherReviewModeOn;
    private boolean correctAnswer;
    private boolean classAssociated;
    private boolean noteStudentStudentEnable;
    private boolean highlightTeacherStudentEnable;
    private boolean highlightStudentStudentEnable;
    private boolean noteTeacherStudentEnable;
    private boolean elasticSearchActive;
    private boolean anyPopupVisible;
    private boolean flingEnabled = true;
    private boolean autoPlay;
    private boolean clickedFromTOCItem;
    private boolean startOrientation;
    private boolean zoomInProgress;
    private boolean zoomRequired;
    private boolean doneClicked;
    private boolean orientationChanged;
    private boolean secondwebview;
    private boolean inPenDeleteMode;
    private boolean highlightItemClicked;
    private boolean protractorAreaAvailable;

    // Geometry and rendering
    private int currentPagePosition;
    private int currentTouchedPagePosition;
    private int pagePos;
    private int pagesContainerHeight;
    private int pagesContainerWidth;
    private float scale = 1f;
    private float scalex = 1f;
    private float scaley = 1f;
    private float sourceScale = 1f;
    private View view;
    private final HashMap<String, Integer> linkMargin = new HashMap<>();
    private final HashMap<Integer, View> pageHolder = new HashMap<>();
    private final ArrayList<WebView> webViews = new ArrayList<>();
    private final ArrayList<Pair<PdfDocument, PdfiumCore>> pagePdfuimInfos = new ArrayList<>();
    private final HashMap<Integer, Bitmap> bitMaps = new HashMap<>();
    private final HashMap<Integer, Bitmap> availableBitmapList = new HashMap<>();

    // Pen, highlight and audio drawing
    private String penColor = "010002";
    private int penSize = 10;
    private int highlightType;
    private String currentAScolor = "";
    private String currentASMenucolor = "";
    private List<Pair<Long, RectF>> sentenceAsRectList;
    private Pair<Long, RectF> currAudioSyncRect;
    private View eqEditorButton;
    private LinkAudioView.AudioSpeed audioSpeed;

    // Search and captions
    private String searchText = "";
    private String searchInput = "";
    private int currentElasticSearchPositionReflow;
    private int ccAdapterItemPos;

    public static synchronized GlobalDataManager getInstance() {
        if (instance == null) {
            instance = new GlobalDataManager();
        }
        return instance;
    }

    /**
     * Drops this instance with all its state and listeners; the next getInstance() starts empty.
     */
    public void destroy() {
        synchronized (GlobalDataManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    // region Listener registration

    public void addEventListener(OnPlayerEventsListener listener) {
        eventListener = listener;
    }

    public OnPlayerEventsListener getEventListner() {
        return eventListener;
    }

    public void addTextAnnotationListener(TextAnnotationCallback listener) {
        if (!textAnnotationListeners.contains(listener)) {
            textAnnotationListeners.add(listener);
        }
    }

    public void removeTextAnnotationListener(TextAnnotationCallback listener) {
        textAnnotationListeners.remove(listener);
    }

    public void setHighlightmanagerListener(HighlightManagerListener listener) {
        highlightManagerListener = listener;
    }

    public void setPenMarkerEventListner(PenMarkerEventListner listener) {
        penMarkerEventListener = listener;
    }

    public void setProtractorUpdateDeleteListener(ProtractorCallback listener) {
        protractorListener = listener;
    }

    public void addRefreshListeners(RefreshListener listener) {
        if (!refreshListeners.contains(listener)) {
            refreshListeners.add(listener);
        }
    }

    public void removeRefreshListeners(RefreshListener listener) {
        refreshListeners.remove(listener);
    }

    public void addAudioHighlightListeners(AudioSyncListener listener) {
        if (!audioHighlightListeners.contains(listener)) {
            audioHighlightListeners.add(listener);
        }
    }

    public void removeAudioHighlightListeners(AudioSyncListener listener) {
        audioHighlightListeners.remove(listener);
    }

    public void addPageScrollListeners(ScrollStopListener listener) {
        if (!pageScrollListeners.contains(listener)) {
            pageScrollListeners.add(listener);
        }
    }

    public void removePageScrollListeners(ScrollStopListener listener) {
        pageScrollListeners.remove(listener);
    }

    /**
     * The reader that shows the equation editor's keyboard button; it is told the button's
     * visibility whenever a button is set.
     */
    public void setEquationEditCall(AddEquationEditorCallback callback) {
        equationEditorCallback = callback;
        if (callback != null && eqEditorButton != null) {
            callback.onUpdateKeyboardButtonVisibility(eqEditorButton.getVisibility());
        }
    }

    public void setEqEditorButton(View button) {
        eqEditorButton = button;
        if (equationEditorCallback != null && button != null) {
            equationEditorCallback.onUpdateKeyboardButtonVisibility(button.getVisibility());
        }
    }

    // endregion

    // region Highlight, note and text annotation broadcasts (to the HighlightManagerListener)

    public void broadcastHighlightDrawListner(HighlightVO highlight) {
        if (highlightManagerListener != null) {
            highlightManagerListener.highlightDrawCompleted(highlight);
        }
    }

    public void broadcastHighlighttaped(HighlightVO highlight) {
        if (highlightManagerListener != null) {
            highlightManagerListener.onHighlightTaped(highlight);
        }
    }

    public void broadcastNotetaped(HighlightVO note) {
        if (highlightManagerListener != null) {
            highlightManagerListener.onNoteTaped(note);
        }
    }

    public void broadcastLongpressNotetaped(View noteView) {
        if (highlightManagerListener != null) {
            highlightManagerListener.onStickynoteLongpress(noteView);
        }
    }

    /** A sticky note was dragged to a new place on its page. */
    public void broadcastNoteDragged(HighlightVO note) {
        if (highlightManagerListener != null) {
            highlightManagerListener.onNoteDragged(note);
        }
    }

    public void broadcastPagetextselectedListner(Rect rect, String selectedText) {
        if (highlightManagerListener != null) {
            highlightManagerListener.onPagetextSelected(rect, selectedText);
        }
    }

    public void broadcastPagetextselectedListnerDictionary(WordRectVO selectedWord) {
        if (highlightManagerListener != null) {
            highlightManagerListener.onPagetextSelectedDictionary(selectedWord);
        }
    }

    public void broadcastImmersivePagetextselectedListner(String selectedText) {
        if (highlightManagerListener != null) {
            highlightManagerListener.onImmersiveTextSelected(selectedText);
        }
    }

    public void closeDictionary() {
        if (highlightManagerListener != null) {
            highlightManagerListener.closeDictionary();
        }
    }

    public void closeStickyNoteOverLay(float x, float y) {
        if (highlightManagerListener != null) {
            highlightManagerListener.closeStickyNoteOverLay(x, y);
        }
    }

    public void changeAnnotationColor(int color) {
        if (highlightManagerListener != null) {
            highlightManagerListener.changeAnnotationColor(color);
        }
    }

    public void annotationCreated(MotionEvent event) {
        if (highlightManagerListener != null) {
            highlightManagerListener.annotationCreated(event);
        }
    }

    public void saveCurrentAnnotation(CustomAnnotationsView annotationView) {
        if (highlightManagerListener != null) {
            highlightManagerListener.saveCurrentAnnotation(annotationView);
        }
    }

    /** A text annotation was moved or changed: its page redraws it. */
    public void updateAnnotations(CustomAnnotationsVO annotation) {
        if (highlightManagerListener != null) {
            highlightManagerListener.annotationsDrawCompleted(annotation);
        }
    }

    /** A text annotation box is being dragged. */
    public void dragAnnotationListener(CustomAnnotationsView annotationView) {
        for (TextAnnotationCallback listener : textAnnotationListeners) {
            listener.dragAnnotationView(annotationView);
        }
    }

    // endregion

    // region Pen and protractor broadcasts

    /** A pen or eraser stroke was finished. */
    public void broadcastPenDrawListner(PentoolVO stroke) {
        if (penMarkerEventListener != null) {
            penMarkerEventListener.onPenDrawCompleted(stroke);
        }
    }

    public void updateProtractor(PentoolVO protractor) {
        if (protractorListener != null) {
            protractorListener.onProtractorUpdate(protractor);
        }
    }

    public void deleteProtractor(PentoolVO protractor) {
        if (protractorListener != null) {
            protractorListener.onProtractorDelete(protractor);
        }
    }

    // endregion

    // region Refresh broadcasts (to the RefreshListeners)

    public void broadcastRefresh() {
        for (RefreshListener listener : refreshListeners) {
            listener.refresh();
        }
    }

    public void refreshHighLightOnPage() {
        broadcastRefresh();
    }

    public void refreshTeacherReviewPage() {
        broadcastRefresh();
    }

    /**
     * In add/remove-markups mode a touch on the page shows the markups of the playing folio: the
     * page overlays redraw.
     */
    public void addViews(boolean add) {
        if (add) {
            broadcastRefresh();
        }
    }

    // endregion

    // region Audio broadcasts

    /** The read-aloud audio started: the reflowable pages load their audio words. */
    public void audioStarted() {
        for (AudioSyncListener listener : audioHighlightListeners) {
            listener.onAudioWordsRequired();
        }
    }

    /** The read-aloud audio ended: the reflowable pages clear the word highlight. */
    public void audioEnded() {
        for (AudioSyncListener listener : audioHighlightListeners) {
            listener.removeAudioHighlight();
        }
    }

    /** The page is ready again after a pause: the word being read is highlighted. */
    public void resumeAudioSync() {
        for (AudioSyncListener listener : audioHighlightListeners) {
            listener.highlightAudioWord();
        }
    }

    /** The audio player's speed changed. */
    public void audioSpeedChanged(LinkAudioView.AudioSpeed speed) {
        audioSpeed = speed;
    }

    /**
     * Pauses the audio player of the book (SDKManager's audio manager). With switchToAudioMode the
     * reader goes into AUDIOMODE as the player pauses; without it the reader's mode stays.
     */
    public void pauseAudio(boolean switchToAudioMode) {
        LinkAudioView audioManager = SDKManager.getInstance().getAudioManager();
        if (audioManager != null) {
            if (switchToAudioMode) {
                audioManager.pauseAudio();
            } else {
                audioManager.pauseAudioSync();
            }
        }
    }

    /** Closes the audio player of the book (SDKManager's audio manager). */
    public void closeAudio() {
        LinkAudioView audioManager = SDKManager.getInstance().getAudioManager();
        if (audioManager != null) {
            audioManager.close();
        }
    }

    /** The reflowable page has settled: the pages that watch scrolling are told it is idle. */
    public void makeScrollBarVisible() {
        for (ScrollStopListener listener : pageScrollListeners) {
            listener.onPageIdle();
        }
    }

    // endregion

    // region Mode, book and user

    public PlayerState getCurrMode() {
        return currMode;
    }

    public void setCurrMode(PlayerState currMode) {
        this.currMode = currMode;
    }

    /** The default mode is NAVIGATION: touches turn and zoom pages. */
    public boolean isInDefaultMode() {
        return currMode == PlayerState.NAVIGATION;
    }

    public KitabooFixedBook getLocalBookData() {
        return localBookData;
    }

    public void setLocalBookData(KitabooFixedBook localBookData) {
        this.localBookData = localBookData;
    }

    public FetchBookLastVisitedFolioResponce getLastVisitedPageVO() {
        return lastVisitedPageVO;
    }

    public void setLastVisitedPageVO(FetchBookLastVisitedFolioResponce lastVisitedPageVO) {
        this.lastVisitedPageVO = lastVisitedPageVO;
    }

    public String getLastVisitedFolioID() {
        return lastVisitedFolioID;
    }

    public void setLastVisitedFolioID(String lastVisitedFolioID) {
        this.lastVisitedFolioID = lastVisitedFolioID;
    }

    public UserVO getUserVO() {
        return userVO;
    }

    public void setUserVO(UserVO userVO) {
        this.userVO = userVO;
    }

    /**
     * The user's saved data for the folio, from SDKManager's user data map; a page with no saved
     * data has an empty link collection.
     */
    public UserPageVO getAssessment(String folioID) {
        HashMap<String, UserPageVO> userData = SDKManager.getInstance().getUserHashmap();
        UserPageVO userPageVO = userData != null ? userData.get(folioID) : null;
        return userPageVO != null ? userPageVO : new UserPageVO();
    }

    /** Folios that have a review entry, by folio id. */
    public HashMap<String, String> getUserReviewFolioId() {
        return userReviewFolioId;
    }

    /** The link chosen in the table of contents; the same value as SDKManager's. */
    public long getTocSelectLinkId() {
        return SDKManager.getInstance().getTocSelectLinkId();
    }

    public boolean isLinkDataNeeded() {
        return linkDataNeeded;
    }

    public void setLinkDataNeeded(boolean linkDataNeeded) {
        this.linkDataNeeded = linkDataNeeded;
    }

    public ArrayList<PentoolVO> getTeacherReviewNewlyAddedPentoolVos() {
        return teacherReviewNewlyAddedPentoolVos;
    }

    /** Adds one pen stroke to the strokes added while reviewing. */
    public void setTeacherReviewNewlyAddedPentoolVos(PentoolVO pentoolVO) {
        teacherReviewNewlyAddedPentoolVos.add(pentoolVO);
    }

    public void setNewlyAddedPenMarkersList(int pageNumber, ArrayList<PentoolVO> list) {
        newlyAddedPenMarkers.put(pageNumber, list);
    }

    public LinkVO getLastClickedLinkVo() {
        return lastClickedLinkVo;
    }

    public void setLastClickedLinkVo(LinkVO lastClickedLinkVo) {
        this.lastClickedLinkVo = lastClickedLinkVo;
    }

    // endregion

    // region Permissions and flags

    public boolean isReviewMode() {
        return reviewMode;
    }

    public void setisReviewMode(boolean reviewMode) {
        this.reviewMode = reviewMode;
    }

    public void setNewTeacherReviewModeOn(boolean newTeacherReviewModeOn) {
        this.newTeacherReviewModeOn = newTeacherReviewModeOn;
    }

    public boolean isCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(boolean correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public boolean isClassAssociated() {
        return classAssociated;
    }

    public void setClassAssociated(boolean classAssociated) {
        this.classAssociated = classAssociated;
    }

    public boolean is_NoteStudentStudentEnable() {
        return noteStudentStudentEnable;
    }

    public void set_NoteStudentStudentEnable(boolean enable) {
        noteStudentStudentEnable = enable;
    }

    public boolean is_isHighlightTeacherStudentEnable() {
        return highlightTeacherStudentEnable;
    }

    public void set_isHighlightTeacherStudentEnable(boolean enable) {
        highlightTeacherStudentEnable = enable;
    }

    public boolean is_isHighlightStudentStudentEnable() {
        return highlightStudentStudentEnable;
    }

    public void set_isHighlightStudentStudentEnable(boolean enable) {
        highlightStudentStudentEnable = enable;
    }

    public boolean is_isNoteTeacherStudentEnable() {
        return noteTeacherStudentEnable;
    }

    public void set_isNoteTeacherStudentEnable(boolean enable) {
        noteTeacherStudentEnable = enable;
    }

    public boolean isElasticSearchActive() {
        return elasticSearchActive;
    }

    public void setElasticSearchActive(boolean elasticSearchActive) {
        this.elasticSearchActive = elasticSearchActive;
    }

    public boolean IsAnyPopupVisible() {
        return anyPopupVisible;
    }

    public void setAnyPopupVisible(boolean anyPopupVisible) {
        this.anyPopupVisible = anyPopupVisible;
    }

    /** Whether a swipe may turn the page; zooming turns it off, navigating on again. */
    public boolean isFlingEnabled() {
        return flingEnabled;
    }

    public void setFlingEnabled(boolean flingEnabled) {
        this.flingEnabled = flingEnabled;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isClickedFromTOCItem() {
        return clickedFromTOCItem;
    }

    public void setClickedFromTOCItem(boolean clickedFromTOCItem) {
        this.clickedFromTOCItem = clickedFromTOCItem;
    }

    public boolean isStartOrientation() {
        return startOrientation;
    }

    public void setStartOrientation(boolean startOrientation) {
        this.startOrientation = startOrientation;
    }

    public boolean isZoomInProgress() {
        return zoomInProgress;
    }

    public void setZoomInProgress(boolean zoomInProgress) {
        this.zoomInProgress = zoomInProgress;
    }

    public void setZoomRequired(boolean zoomRequired) {
        this.zoomRequired = zoomRequired;
    }

    public void setDoneClicked(boolean doneClicked) {
        this.doneClicked = doneClicked;
    }

    public void setOrientationChanged(boolean orientationChanged) {
        this.orientationChanged = orientationChanged;
    }

    /** The same flag as setOrientationChanged. */
    public void setOrientationchanged(boolean orientationChanged) {
        setOrientationChanged(orientationChanged);
    }

    /** Whether the page touched is in the second web view of a two-page spread. */
    public boolean isSecondwebview() {
        return secondwebview;
    }

    public void setSecondwebview(boolean secondwebview) {
        this.secondwebview = secondwebview;
    }

    /** Whether the pen erases strokes instead of drawing. */
    public boolean isInPenDeleteMode() {
        return inPenDeleteMode;
    }

    public void setInPenDeleteMode(boolean inPenDeleteMode) {
        this.inPenDeleteMode = inPenDeleteMode;
    }

    public boolean isHighlightItemClicked() {
        return highlightItemClicked;
    }

    public void setHighlightItemClicked(boolean highlightItemClicked) {
        this.highlightItemClicked = highlightItemClicked;
    }

    public boolean ismProtractorAreaAvailable() {
        return protractorAreaAvailable;
    }

    public void setmProtractorAreaAvailable(boolean protractorAreaAvailable) {
        this.protractorAreaAvailable = protractorAreaAvailable;
    }

    // endregion

    // region Geometry and rendering

    public int getCurrentPagePosition() {
        return currentPagePosition;
    }

    public void setCurrentPagePosition(int currentPagePosition) {
        this.currentPagePosition = currentPagePosition;
    }

    /** 0 when the left page of a spread was touched, 1 for the right page. */
    public int getCurrentTouchedPagePosition() {
        return currentTouchedPagePosition;
    }

    public void setCurrentTouchedPagePosition(int currentTouchedPagePosition) {
        this.currentTouchedPagePosition = currentTouchedPagePosition;
    }

    public void setPagePos(int pagePos) {
        this.pagePos = pagePos;
    }

    public int getPagesContainerHeight() {
        return pagesContainerHeight;
    }

    public void setPagesContainerHeight(int pagesContainerHeight) {
        this.pagesContainerHeight = pagesContainerHeight;
    }

    public int getPagesContainerWidth() {
        return pagesContainerWidth;
    }

    public void setPagesContainerWidth(int pagesContainerWidth) {
        this.pagesContainerWidth = pagesContainerWidth;
    }

    /** Zoom of the page shown, 1 when not zoomed. */
    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScalex() {
        return scalex;
    }

    public void setScalex(float scalex) {
        this.scalex = scalex;
    }

    public float getScaley() {
        return scaley;
    }

    public void setScaley(float scaley) {
        this.scaley = scaley;
    }

    /** Scale of the page source against its view, 1 when drawn at its own size. */
    public float getSourceScale() {
        return sourceScale;
    }

    public void setSourceScale(float sourceScale) {
        this.sourceScale = sourceScale;
    }

    /** The view the pen and the protractor draw over. */
    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    /** Top margin of each fill-in-the-blank link, by link id. */
    public HashMap<String, Integer> getLinkMargin() {
        return linkMargin;
    }

    public HashMap<Integer, View> getPageHolder() {
        return pageHolder;
    }

    public ArrayList<WebView> getWebViews() {
        return webViews;
    }

    /** The Pdfium documents opened for the book's pages, with the core that opened each. */
    public ArrayList<Pair<PdfDocument, PdfiumCore>> getPagePdfuimInfos() {
        return pagePdfuimInfos;
    }

    public void setPdfuimDoc(PdfDocument pdfDocument, PdfiumCore pdfiumCore) {
        pagePdfuimInfos.add(new Pair<>(pdfDocument, pdfiumCore));
    }

    /** Keeps a page rendered for printing, by page number from 1. */
    public void setBitMap(int pageNumber, Bitmap bitmap) {
        bitMaps.put(pageNumber, bitmap);
    }

    /** Keeps the last rendering of each page, by page number from 1. */
    public void setAvailableBitmapList(int pageNumber, Bitmap bitmap) {
        availableBitmapList.put(pageNumber, bitmap);
    }

    public HashMap<Integer, Bitmap> getAvailableBitmapList() {
        return availableBitmapList;
    }

    // endregion

    // region Pen, highlight and audio drawing

    public String getPenColor() {
        return penColor;
    }

    public void setPenColor(String penColor) {
        this.penColor = penColor;
    }

    public int getPenSize() {
        return penSize;
    }

    public void setPenSize(int penSize) {
        this.penSize = penSize;
    }

    /** The pen colour set last, as a colour int; a hex value without '#' is read as hex. */
    public int getLastSelectedPenColor() {
        return Color.parseColor(penColor.startsWith("#") ? penColor : "#" + penColor);
    }

    /** Constants.HIGHLIGHT_RECT or Constants.HIGHLIGHT_UNDERLINE. */
    public int getHighlightType() {
        return highlightType;
    }

    public void setHighlightType(int highlightType) {
        this.highlightType = highlightType;
    }

    /** Colour of the read-aloud sentence highlight; empty before one is set. */
    public String getCurrentAScolor() {
        return currentAScolor;
    }

    public void setCurrentAScolor(String currentAScolor) {
        this.currentAScolor = currentAScolor;
    }

    /** Colour of the audio-sync word highlight; empty uses the resource colour. */
    public String getCurrentASMenucolor() {
        return currentASMenucolor;
    }

    public void setCurrentASMenucolor(String currentASMenucolor) {
        this.currentASMenucolor = currentASMenucolor;
    }

    /** Rectangles of the sentence read aloud, with the page id of each; null when none. */
    public List<Pair<Long, RectF>> getSentenceAsRectList() {
        return sentenceAsRectList;
    }

    public void setSentenceAsRectList(List<Pair<Long, RectF>> sentenceAsRectList) {
        this.sentenceAsRectList = sentenceAsRectList;
    }

    /** Rectangle of the word read now, with its page id; null when none. */
    public Pair<Long, RectF> getCurrAudioSyncRect() {
        return currAudioSyncRect;
    }

    public void setCurrAudioSyncRect(Pair<Long, RectF> currAudioSyncRect) {
        this.currAudioSyncRect = currAudioSyncRect;
    }

    // endregion

    // region Search and captions

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getSearchInput() {
        return searchInput;
    }

    public void setSearchInput(String searchInput) {
        this.searchInput = searchInput;
    }

    public int getCurrentElasticSearchPositionReflow() {
        return currentElasticSearchPositionReflow;
    }

    public void setCurrentElasticSearchPositionReflow(int position) {
        currentElasticSearchPositionReflow = position;
    }

    /** Position of the caption track chosen in the video player's caption list. */
    public int getCCAdapterItemPos() {
        return ccAdapterItemPos;
    }

    public void setCCAdapterItemPos(int ccAdapterItemPos) {
        this.ccAdapterItemPos = ccAdapterItemPos;
    }

    // endregion
}
