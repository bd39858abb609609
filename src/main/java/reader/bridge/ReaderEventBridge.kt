/*
 * Turns calls from reader UI code into event objects posted on a shared RxBus, so callers need no
 * reference to whatever subscribes. Each method wraps its arguments, unchanged and in the same
 * order, in one event class and sends it, but only after checking that the bus has observers. When
 * there are none the call does nothing, and this class keeps nothing to replay later. The bus is
 * the only state the methods share, and none of them relies on another being called first. The two
 * tracking methods at the end first record a BOOKOPEN analytics event with a small JSON payload,
 * then post a book-open request built from the book object.
 */
package reader.bridge

import android.content.Context
import android.view.View

import bus.RxBus
import util.DeviceUtils

import com.rentalio.Analytics.AnalyticsManager
import com.rentalio.Analytics.EventName
import com.rentalio.commons.datamodel.IPage
import com.rentalio.commons.datamodel.LinkVO
import com.rentalio.commons.renderClient.bus.AssetType
import com.rentalio.commons.renderClient.bus.AssetTypeForReview
import com.rentalio.commons.sdkDatamodel.ClientBookInfoInterface
import com.rentalio.commons.utils.Utils
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.customui.datamodel.HighlightVO
import com.rentalio.customui.datamodel.SearchItemVO
import com.rentalio.customui.iconify.IconButton
import com.rentalio.customui.interfaces.ISliderChangeListner
import com.rentalio.customui.popup.HighlightActionView
import com.rentalio.customui.printPage.PrintPageIconView
import com.rentalio.customui.textAnnotation.CustomFloatingActionButton
import com.rentalio.customui.views.CustomAnnotationsVO
import com.rentalio.customui.views.ScalableEditText

import org.json.JSONException
import org.json.JSONObject

import app.reader.state.AnnotationEvent
import app.reader.state.AnnotationFlag
import app.reader.state.AssetDownloadRequest
import app.reader.state.AssetEvent
import app.reader.state.AssetRequest
import app.reader.state.AudioWordEvent
import app.reader.state.BookOpenRequest
import app.reader.state.BookmarkEvent
import app.reader.state.ClearEvent as ClearHighlightsEvent
import app.reader.state.CloseBookEvent
import app.reader.state.CurrentItemHolder
import app.reader.state.CurrentItemIndex
import app.reader.state.CurrentItemPosition
import app.reader.state.DocumentUpdateEvent
import events.AnnotationDrawEvent as EditAnnotationEvent
import app.reader.state.EnabledFlag
import events.PageRangeEvent as FabAttachEvent
import events.AnnotationRemoveEvent as FinishAnnotationEvent
import app.reader.state.FlagValueHolder
import app.reader.state.FolioAnnotations
import app.reader.state.FolioIdHolder
import app.reader.state.FolioIdWrapper
import app.reader.state.FontNameHolder
import app.reader.state.FontSizeState
import app.reader.state.HideSearchEvent
import app.reader.state.HideToolbarEvent
import events.CustomHighlightViewEvent as HighlightActionsEvent
import app.reader.state.HighlightEvent
import app.reader.state.HighlightHolder
import app.reader.state.HighlightReference
import events.EquationEditorButtonEvent as IconButtonHolder
import app.reader.state.LinkCollectionAsset
import app.reader.state.MarginHolder
import app.reader.state.NavigationEvent
import app.reader.state.NightModeBackground
import app.reader.state.OnOffFlag
import app.reader.state.CustomVideoBookControllerViewTabBinding as OpenPageEvent
import app.reader.state.PageChangeEvent
import app.reader.state.PageFlag
import app.reader.state.PageLoadEvent
import app.reader.state.PageLoadParams
import app.reader.state.PageModeHolder
import app.reader.state.PageNavigationParams
import app.reader.state.PauseReaderEvent
import app.reader.state.PenColorState
import app.reader.state.PenSizeState
import app.reader.state.PositionHolder
import app.reader.state.PrintPageViewHolder
import app.reader.state.ReadingFlag
import app.reader.state.ReadingModeFlag
import app.reader.state.ReaderModeHolder
import app.reader.state.RedoAnnotationEvent
import events.RefreshEvent as RefreshViewEvent
import app.reader.state.ResetLayoutEvent
import app.reader.state.ResetPageEvent
import app.reader.state.ResumeReaderEvent
import events.PenDrawEvent as ReviewAssetEvent
import app.reader.state.SaveAnnotationsEvent
import app.reader.state.SearchHighlightState
import app.reader.state.SearchEvent
import events.SliderEvent as SeekbarEvent
import events.FolioIndexRequest as SelectFolioEvent
import events.BookmarkListEvent
import app.reader.state.SelectionFlag
import app.reader.state.ShowToolbarEvent
import app.reader.state.SpaceHolder
import app.reader.state.SwipeFlag
import app.reader.state.TextAlignValue
import app.reader.state.TimeLeftState
import app.reader.state.UndoAnnotationEvent
import app.reader.state.VisibilityFlag
import app.reader.state.VisibleFlag
import app.reader.state.ViewHolder
import app.reader.state.ViewWrapper
import app.reader.state.WatermarkPrintView
import app.reader.state.ZoomState
import app.reader.state.ThemeBackground

/**
 * Posts reader events on the [RxBus], but only while it has observers.
 * The book-open calls that take a [ClientBookInfoInterface] also report a BOOKOPEN analytics event.
 */
class ReaderEventBridge(private val context: Context) {
    /**
     * Fetched once when the bridge is built and reused by every method; the context is not needed
     * for sending and serves only the analytics and device-id calls at the end.
     */
    private val bus: RxBus = RxBus.getInstance()

    // ── Book lifecycle ─────────────────────────────────────────────────────────
    fun openBook(path: String, bookId: Long, usertoken: String) {
        // Every send is guarded the same way, so an event raised before anything subscribes is
        // lost rather than delivered late; callers that need the event must make sure a subscriber
        // is attached first.
        if (bus.hasObservers()) bus.send(BookOpenRequest(path, bookId, usertoken))
    }

    /**
     * Uses the two-argument BookOpenRequest constructor with no user token, unlike openBook; the
     * tracking methods below use a third constructor that takes the book object.
     */
    fun openBookPath(path: String, bookId: Long) {
        if (bus.hasObservers()) bus.send(BookOpenRequest(path, bookId))
    }

    fun closeBook() {
        if (bus.hasObservers()) bus.send(CloseBookEvent())
    }

    fun pauseReader() {
        if (bus.hasObservers()) bus.send(PauseReaderEvent())
    }

    fun resumeReader() {
        if (bus.hasObservers()) bus.send(ResumeReaderEvent())
    }

    fun showToolbar() {
        if (bus.hasObservers()) bus.send(ShowToolbarEvent())
    }

    fun hideToolbar() {
        if (bus.hasObservers()) bus.send(HideToolbarEvent())
    }

    fun refreshView() {
        if (bus.hasObservers()) bus.send(RefreshViewEvent())
    }

    fun resetLayout() {
        if (bus.hasObservers()) bus.send(ResetLayoutEvent())
    }

    fun resetPage() {
        if (bus.hasObservers()) bus.send(ResetPageEvent())
    }

    fun setTimeLeft(mTimeLeftShowing: String) {
        // The text is forwarded as given, so any formatting of the remaining time must be done by
        // the caller.
        if (bus.hasObservers()) bus.send(TimeLeftState(mTimeLeftShowing))
    }

    // ── Navigation ────────────────────────────────────────────────────────────
    fun goToPage(currentItem: Int) {
        // Carries an Int item index just as scrollToItem does; the two differ only in the wrapper
        // class, CurrentItemIndex here and CurrentItemHolder there.
        if (bus.hasObservers()) bus.send(CurrentItemIndex(currentItem))
    }

    fun openPage(pageVo: IPage) {
        if (bus.hasObservers()) bus.send(OpenPageEvent(pageVo))
    }

    fun scrollToItem(currentItem: Int) {
        if (bus.hasObservers()) bus.send(CurrentItemHolder(currentItem))
    }

    fun setCurrentPosition(position: Int) {
        // Sends a PositionHolder, a different class from the two index events above, so changing
        // one of them does not affect this one.
        if (bus.hasObservers()) bus.send(PositionHolder(position))
    }

    fun selectFolio(folioid: String) {
        if (bus.hasObservers()) bus.send(SelectFolioEvent(folioid))
    }

    fun navigateFolio(mFolioId: String) {
        // Sends a FolioIdHolder, while setFolioId further down sends the same kind of string in a
        // FolioIdWrapper.
        if (bus.hasObservers()) bus.send(FolioIdHolder(mFolioId))
    }

    // ── Page link navigation ───────────────────────────────────────────────────
    fun openPageLink(pageid: Int, baseUrl: String, anchor: String, ismobile: Boolean, pagehistory: Boolean) {
        // Takes exactly the same five arguments as loadPageLink, in the same order, and differs
        // from it only in wrapping them in PageNavigationParams instead of PageLoadParams.
        if (bus.hasObservers()) bus.send(PageNavigationParams(pageid, baseUrl, anchor, ismobile, pagehistory))
    }

    fun loadPageLink(pageid: Int, baseUrl: String, anchor: String, ismobile: Boolean, pagehistory: Boolean) {
        if (bus.hasObservers()) bus.send(PageLoadParams(pageid, baseUrl, anchor, ismobile, pagehistory))
    }

    fun dismissPopup() {
        if (bus.hasObservers()) bus.send(NavigationEvent())
    }

    // ── Appearance / settings ──────────────────────────────────────────────────
    fun setFontFamily(fontFamilyName: String) {
        if (bus.hasObservers()) bus.send(FontNameHolder(fontFamilyName))
    }

    fun setFontSize(fontSize: Int) {
        if (bus.hasObservers()) bus.send(FontSizeState(fontSize))
    }

    fun setColorMode(mode: String) {
        if (bus.hasObservers()) bus.send(PageModeHolder(mode))
    }

    fun setSepiaMode(on: Boolean, sepiaModeColor: String) {
        // The on flag and the colour string always travel together, so a caller that only turns
        // the mode off still has to supply a colour.
        if (bus.hasObservers()) bus.send(ThemeBackground(on, sepiaModeColor))
    }

    fun setNightTheme(on: Boolean, nightModeColor: String) {
        // Mirrors setSepiaMode with a different wrapper class; the receiver sees the flag and
        // colour exactly as passed.
        if (bus.hasObservers()) bus.send(NightModeBackground(on, nightModeColor))
    }

    fun setViewMode(mode: String) {
        if (bus.hasObservers()) bus.send(ReaderModeHolder(mode))
    }

    fun setLayoutMode(v: String) {
        if (bus.hasObservers()) bus.send(TextAlignValue(v))
    }

    fun setSpacing(space: String) {
        if (bus.hasObservers()) bus.send(SpaceHolder(space))
    }

    fun setMargin(margin: String) {
        if (bus.hasObservers()) bus.send(MarginHolder(margin))
    }

    fun setZoom(zoomType: Int, zoomLevel: Int) {
        if (bus.hasObservers()) bus.send(ZoomState(zoomType, zoomLevel))
    }

    fun setDisplayMode(currentPageMode: Int) {
        // The page mode Int is sent inside CurrentItemPosition, so changing that class also
        // changes this method's event.
        if (bus.hasObservers()) bus.send(CurrentItemPosition(currentPageMode))
    }

    fun setColorScheme(textColor: String, backgroundColor: String) {
        // HighlightEvent is built here from two colour strings, in updateHighlight from a
        // HighlightVO and in setBackgroundColor from one string, so any change to its constructors
        // affects all three methods.
        if (bus.hasObservers()) bus.send(HighlightEvent(textColor, backgroundColor))
    }

    fun setAutoScroll(on: Boolean) {
        // The boolean methods from here to setAutoHide each use their own wrapper class and pass
        // the flag through as it is, without comparing it with any earlier value.
        if (bus.hasObservers()) bus.send(EnabledFlag(on))
    }

    fun setSwipeEnabled(on: Boolean) {
        if (bus.hasObservers()) bus.send(SwipeFlag(on))
    }

    fun setTwoPageMode(on: Boolean) {
        if (bus.hasObservers()) bus.send(AnnotationFlag(on))
    }

    fun setBookmarkVisible(on: Boolean) {
        if (bus.hasObservers()) bus.send(OnOffFlag(on))
    }

    fun setNoteMode(on: Boolean) {
        if (bus.hasObservers()) bus.send(SelectionFlag(on))
    }

    fun setSearchMode(value: Boolean) {
        if (bus.hasObservers()) bus.send(FlagValueHolder(value))
    }

    fun setReadingMode(value: Boolean) {
        if (bus.hasObservers()) bus.send(ReadingModeFlag(value))
    }

    fun setPageVisible(visibility: Boolean) {
        if (bus.hasObservers()) bus.send(VisibleFlag(visibility))
    }

    fun setFullscreen(value: Boolean) {
        if (bus.hasObservers()) bus.send(VisibilityFlag(value))
    }

    fun setPageFlag(value: Boolean) {
        if (bus.hasObservers()) bus.send(PageFlag(value))
    }

    fun setAutoHide(value: Boolean) {
        if (bus.hasObservers()) bus.send(ReadingFlag(value))
    }

    // ── Search ────────────────────────────────────────────────────────────────
    fun runSearch(
        searchQuery: String,
        searchItemVO: SearchItemVO?,
        isFromElasticSearch: Boolean,
        isPrevButtonClicked: Boolean,
        isIndexHighlightRequired: Boolean
    ) {
        // The search item may be null and is forwarded as null; the three flags are passed in the
        // same order as the parameters.
        if (bus.hasObservers()) bus.send(SearchEvent(searchQuery, searchItemVO, isFromElasticSearch, isPrevButtonClicked, isIndexHighlightRequired))
    }

    fun highlightSearchWord(
        searchWord: String,
        tmpBackgroundColor: String,
        searchHighlightedColor: String,
        searchHighlightPosition: Int
    ) {
        // The position Int is passed on as received, with no range check against the number of
        // matches.
        if (bus.hasObservers()) bus.send(SearchHighlightState(searchWord, tmpBackgroundColor, searchHighlightedColor, searchHighlightPosition))
    }

    fun hideSearch() {
        if (bus.hasObservers()) bus.send(HideSearchEvent())
    }

    fun clearHighlights() {
        if (bus.hasObservers()) bus.send(ClearHighlightsEvent())
    }

    // ── Highlights / annotations ───────────────────────────────────────────────
    fun addHighlight(vo: HighlightVO) {
        // Adding, removing, updating and showing the menu for a highlight each wrap the same
        // HighlightVO in a different event class, so the class, not the object, tells the receiver
        // which action was meant.
        if (bus.hasObservers()) bus.send(HighlightReference(vo))
    }

    fun removeHighlight(highlightObj: HighlightVO) {
        if (bus.hasObservers()) bus.send(PageChangeEvent(highlightObj))
    }

    fun updateHighlight(highlightObj: HighlightVO) {
        if (bus.hasObservers()) bus.send(HighlightEvent(highlightObj))
    }

    fun showHighlightMenu(highlightObj: HighlightVO) {
        if (bus.hasObservers()) bus.send(HighlightHolder(highlightObj))
    }

    fun showHighlightActions(highlightActionView: HighlightActionView) {
        if (bus.hasObservers()) bus.send(HighlightActionsEvent(highlightActionView))
    }

    fun setHighlightColor(color: Int) {
        // The colour arrives as an Int, while the other colour setters in this bridge take
        // strings.
        if (bus.hasObservers()) bus.send(PageLoadEvent(color))
    }

    fun setBackgroundColor(backgroundColor: String) {
        if (bus.hasObservers()) bus.send(HighlightEvent(backgroundColor))
    }

    // ── Pen ───────────────────────────────────────────────────────────────────
    fun setPenColor(selectedPenColor: String) {
        if (bus.hasObservers()) bus.send(PenColorState(selectedPenColor))
    }

    fun setPenSize(selectedPenSize: Int) {
        if (bus.hasObservers()) bus.send(PenSizeState(selectedPenSize))
    }

    fun undoAnnotation() {
        if (bus.hasObservers()) bus.send(UndoAnnotationEvent())
    }

    fun redoAnnotation() {
        if (bus.hasObservers()) bus.send(RedoAnnotationEvent())
    }

    fun saveAnnotations() {
        if (bus.hasObservers()) bus.send(SaveAnnotationsEvent())
    }

    // ── Annotations / bookmarks ────────────────────────────────────────────────
    fun showBookmarks(bookmarkVos: ArrayList<BookMarkVO>) {
        // showBookmarks and setBookmarks take the same list but send it in different wrapper
        // classes; the list object itself is passed, so later changes the caller makes to it are
        // visible to any receiver that keeps it.
        if (bus.hasObservers()) bus.send(AnnotationEvent(bookmarkVos))
    }

    fun setBookmarks(bookmarkVos: ArrayList<BookMarkVO>) {
        if (bus.hasObservers()) bus.send(BookmarkListEvent(bookmarkVos))
    }

    fun showBookmark(bookmarkview: View, folioid: String) {
        // The View is passed by reference, so a subscriber that keeps this event also keeps the
        // view and its context alive; the same holds for every event below that carries a View or
        // widget.
        if (bus.hasObservers()) bus.send(DocumentUpdateEvent(bookmarkview, folioid))
    }

    fun removeBookmark(vo: BookMarkVO) {
        if (bus.hasObservers()) bus.send(BookmarkEvent(vo))
    }

    fun editAnnotation(annotationText: ScalableEditText) {
        if (bus.hasObservers()) bus.send(EditAnnotationEvent(annotationText))
    }

    fun saveCustomAnnotation(folioID: String, customAnnotationsVO: CustomAnnotationsVO) {
        if (bus.hasObservers()) bus.send(FolioAnnotations(folioID, customAnnotationsVO))
    }

    fun finishAnnotation(vo: ScalableEditText, isFromDoneButton: Boolean) {
        // The isFromDoneButton flag travels with the edit field so the receiver can treat the done
        // button apart from other ways of finishing.
        if (bus.hasObservers()) bus.send(FinishAnnotationEvent(vo, isFromDoneButton))
    }

    // ── Assets ────────────────────────────────────────────────────────────────
    fun showAsset(type: AssetType, folioId: String) {
        // The four asset methods below take the same type and folio id and differ only in the
        // wrapper class they send.
        if (bus.hasObservers()) bus.send(AssetEvent(type, folioId))
    }

    fun openAsset(type: AssetType, folioId: String) {
        if (bus.hasObservers()) bus.send(AssetDownloadRequest(type, folioId))
    }

    fun previewAsset(type: AssetType, folioId: String) {
        if (bus.hasObservers()) bus.send(AssetRequest(type, folioId))
    }

    fun showReviewAsset(type: AssetTypeForReview, folioId: String) {
        // Takes the review variant of the asset type and sends it in its own event class, separate
        // from the other asset events.
        if (bus.hasObservers()) bus.send(ReviewAssetEvent(type, folioId))
    }

    fun showLinks(type: AssetType, folioId: String, linkCollection: ArrayList<LinkVO>) {
        // The link list is forwarded as the same ArrayList object, not a copy made here.
        if (bus.hasObservers()) bus.send(LinkCollectionAsset(type, folioId, linkCollection))
    }

    fun dismissAll() {
        // Takes no arguments, so the bare AudioWordEvent instance is the whole message.
        if (bus.hasObservers()) bus.send(AudioWordEvent())
    }

    // ── Print pages ───────────────────────────────────────────────────────────
    fun sendPrintPage(printPageView: View, folioid: String) {
        if (bus.hasObservers()) bus.send(PrintPageViewHolder(printPageView, folioid))
    }

    fun setWatermark(printview: PrintPageIconView?, watermarktext: String) {
        // The print view may be null and is forwarded as null along with the watermark text.
        if (bus.hasObservers()) bus.send(WatermarkPrintView(printview, watermarktext))
    }

    // ── Seekbar / FAB ─────────────────────────────────────────────────────────
    fun bindSeekbar(pageScrollSeekbar: View, iSliderChangeListner: ISliderChangeListner) {
        // The listener object is sent on the bus together with the seekbar view.
        if (bus.hasObservers()) bus.send(SeekbarEvent(pageScrollSeekbar, iSliderChangeListner))
    }

    fun bindIconButton(button: IconButton) {
        if (bus.hasObservers()) bus.send(IconButtonHolder(button))
    }

    fun attachFab(textView: CustomFloatingActionButton, folioId: String) {
        // The floating button and folio id are sent together in FabAttachEvent.
        if (bus.hasObservers()) bus.send(FabAttachEvent(textView, folioId))
    }

    // ── View ──────────────────────────────────────────────────────────────────
    fun showView(view: View) {
        // showView and showContextMenu take the same View and differ only in the wrapper class.
        if (bus.hasObservers()) bus.send(ViewWrapper(view))
    }

    fun showContextMenu(view: View) {
        if (bus.hasObservers()) bus.send(ViewHolder(view))
    }

    fun setFolioId(mFolioId: String) {
        if (bus.hasObservers()) bus.send(FolioIdWrapper(mFolioId))
    }

    // ── Analytics ─────────────────────────────────────────────────────────────
    fun trackBookOpen(book: ClientBookInfoInterface) {
        // A fresh JSON payload is built for each call, so one book open never reuses the timestamp
        // of another.
        val bookOpenData = JSONObject()
        try {
            // Both puts are inside the try, but put with a string value is not expected to throw
            // here; if it ever did, the trace would be printed and the event would still be
            // tracked with whatever fields were set.
            bookOpenData.put("bookOpenTimestamp", Utils.getDateTime())
            bookOpenData.put("SuspendData", "0")
        } catch (e: JSONException) { e.printStackTrace() }
        // The analytics event is recorded before and regardless of the bus check, so a book open
        // is counted even when nothing is listening; the label argument is always an empty string.
        AnalyticsManager.getInstance(context).TrackEvent(
            EventName.BOOKOPEN.toString(), book.getBookID().toString(), "", bookOpenData.toString())
        // Always passes false for the jump flag, so this path never asks for the native jump that
        // trackBookOpenJump can request.
        if (bus.hasObservers()) bus.send(BookOpenRequest(book, false))
    }

    fun trackBookOpenJump(book: ClientBookInfoInterface, isJumpToBookInNative: Boolean, userID: Long) {
        val bookOpenData = JSONObject()
        try {
            bookOpenData.put("bookOpenTimestamp", Utils.getDateTime())
            bookOpenData.put("SuspendData", "0")
            // The session id joins four values with hyphens; for example, device id d1, date-time
            // T, user 42 and book 7 give "d1-T-42-7". Utils.getDateTime is called again here, so
            // it can differ from the timestamp stored above if the clock moves between the two
            // calls.
            bookOpenData.put("sessionId", DeviceUtils.getDeviceId(context) + "-" + Utils.getDateTime() + "-" + userID + "-" + book.getBookID())
        } catch (e: JSONException) { e.printStackTrace() }
        AnalyticsManager.getInstance(context).TrackEvent(
            EventName.BOOKOPEN.toString(), book.getBookID().toString(), "", bookOpenData.toString())
        // The caller's jump flag is forwarded unchanged, while userID goes only into the analytics
        // session id and not into the bus event.
        if (bus.hasObservers()) bus.send(BookOpenRequest(book, isJumpToBookInNative))
    }
}
