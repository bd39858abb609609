/*
 * Turns taps, drags and flings on one page overlay into text highlights, note icons, annotations,
 * text notes and protractor deletions, and paints them. handleTouchEvent records the touch point,
 * and onProtractorTap uses it to find the word and any highlight under it, to start or edit a
 * selection, and to show the popup with a start and an end stick. Dragging a stick runs
 * extendSelection, which grows the range between the highlight's start and end word IDs.
 * commitSelection or dismissSelection then ends the selection according to the HighlightState.
 * drawHighlights paints everything by multiplying page coordinates by zoom, while touches are
 * divided by zoom before any lookup. setPage, setPageLayout and initFactory must run before
 * touches arrive, because most methods dereference page, pageLayout and factory without checks.
 */
package app.highlight;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.rentalio.commons.Constants.Constants;
import com.rentalio.commons.Constants.PlayerUIConstants;
import com.rentalio.commons.datamodel.PDFPage;
import com.rentalio.commons.listener.OnDialogYesNoActionListner;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.utils.DialogUtils;
import com.rentalio.commons.utils.Utils;
import com.rentalio.customui.bookreaderview.QuickAction;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.PentoolVO;
import com.rentalio.customui.datamodel.WordRectVO;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.commons.interfaces.IDestroyable;
import com.rentalio.customui.popup.HighlightActionView;
import com.rentalio.customui.views.CustomAnnotationsVO;
import com.rentalio.customui.views.CustomAnnotationsView;
import com.rentalio.customui.views.ScalableEditText;
import com.rentalio.epubreader.R;

import annotation.AnnotationOverlay;
import clicks.HighlightListener;

import java.util.ArrayList;
import java.util.Collections;

public class HighlightController implements IDestroyable, PageEventListener, HighlightListener, SelectionListener {

    /**
     * The note view of the most recent startNoteDrag; handleNoteDrop, dropNote and
     * dropNoteIfSamePage read its data when the drop arrives.
     */
    private CustomAssetView dragNoteView;
    /**
     * Set by startAnnotationDrag or selectAnnotationAt; handleDragEnded only handles a drop when
     * it is non-null.
     */
    private CustomAnnotationsView annotationView;
    /**
     * Overlay that hosts the sticks, note icons and annotation views; its width and height bound
     * every placement computation below.
     */
    private AnnotationOverlay pageLayout;

    private Context context;
    private PDFPage page;

    /**
     * Created lazily by createSticks, added to pageLayout and positioned by updateSticks; several
     * methods (refreshSticks, hideSticks, extendSelection) dereference both without checks.
     */
    private StickView startStick, endStick;
    private HighlightFactory factory;
    /**
     * The selection being worked on, shared by nearly every method; it is replaced by taps, drops,
     * note taps and addWordToHighlight, and cleared by commitSelection for DELETE and UNKNOWN.
     */
    private HighlightVO highlight;
    /**
     * When set, showStickPopup passes it the highlighted data together with nearBottom.
     */
    private HighlightCallback callback;

    /**
     * Set when a tap falls inside a protractor's hit square; it decides whether onProtractorTap
     * offers the delete choice popup, and each click listener resets it.
     */
    private boolean protractorSelected = false;
    /**
     * True while the selection popup belongs to an active selection; handleTouchEvent only reopens
     * the popup at a released stick while it is set.
     */
    private boolean popupActive;
    private HighlightState state = HighlightState.NEW;
    private QuickAction popup;
    private CustomAnnotationsVO annotation;
    /**
     * Scratch result shared by createHighlight, createTextNote, createAnnotation and
     * computePopupPosition. All but createHighlight reset it to false first; createHighlight only
     * assigns it when the point passes its guard.
     */
    private boolean inBounds;
    /**
     * Last touch position in view pixels, written by handleTouchEvent for every action and read by
     * onProtractorTap, showHighlightPopup and handleProtractorDrag.
     */
    private PointF touchPoint;
    private QuickAction deletePopup, protractorPopup;
    private WordRectVO selectedWord;
    /**
     * Only search rects carrying this page ID are painted by drawHighlights.
     */
    private int pageId;
    private Typeface typeface;
    /**
     * Intrinsic height of the end stick image, refreshed on each tap; extendSelection offsets a
     * dragged stick's lookup by two thirds of it.
     */
    int stickHeight = 0;
    /**
     * Scale from page units to view pixels: drawing multiplies by it, and touch points are divided
     * by it before word lookups and before values are stored.
     */
    private float zoom = 1.0f;
    private View.DragShadowBuilder shadowBuilder;
    private Handler handler = new Handler();

    PopupWindow popupWindow;
    private Canvas canvas;
    /**
     * Set after a drop has been handled so the ACTION_DRAG_ENDED that follows skips the page
     * refresh; every ACTION_DRAG_ENDED clears it again.
     */
    boolean ignoreDrop = false;
    private NoteGroupPopup noteGroupPopup;
    /**
     * True when the last tap lay within 260 of the bottom of the pages container; it is passed to
     * the callback with the highlight data.
     */
    public boolean nearBottom = false;


    public HighlightController(Context context) {
        this.context = context;
        // Registers this controller with the SDK singleton as its configuration callback, so the
        // SDK can reach it (for example through dismissPopups).
        SDKManager.getInstance().setConfigCallback(this);
    }


    /**
     * Stamps the current highlight with this page's ID and chapter, the current user, mode "N",
     * action status "Y" and the present time, then broadcasts it to be drawn and saved. Both
     * highlight and page must be non-null; commitSelection calls it for the NEW and EDIT states.
     */
    private void prepareAndBroadcastHighlight() {
        highlight.setPageID(page.getPageID());
        highlight.setChapterName(page.getChapterName());
        highlight.setCreatedByUserVO(GlobalDataManager.getInstance().getUserVO());
        highlight.setMode("N");
        highlight.setActionTakenStatus("Y");
        highlight.setDateTime(Utils.getDateTime());
        GlobalDataManager.getInstance().broadcastHighlightDrawListner(highlight);
    }

    @Override
    public void destroy() {
        if (pageLayout != null) {
            pageLayout = null;
        }
        if (page != null) {
            page = null;
        }
        if (factory != null) {
            factory = null;
        }
        if (popup != null) {
            popup = null;
        }

        if (startStick != null && endStick != null) {
            startStick = null;
            endStick = null;
        }

        if (touchPoint != null) {
            if (touchPoint != null) {
                touchPoint = null;
            }
        }
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

    }

    public HighlightState getState() {
        return state;
    }

    public HighlightActionView getHighlightPopup() {
        return SDKManager.getInstance().getHighlightView();
    }

    public PDFPage getPage() {
        return page;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Makes sure both sticks exist and are attached to pageLayout. Each stick is built once,
     * taking its image from the highlight popup when it supplies one and the bundled drawable
     * otherwise, and starts invisible; a stick that exists but was detached from its parent is
     * added again. updateSticks makes them visible once they are placed on words.
     */
    void createSticks() {

        if (startStick == null) {
            startStick = new StickView(context, this);
            startStick.setStickId(StickView.StickId.START);
            if (getHighlightPopup().getStartStick() != null) {
                startStick.setImageDrawable(getHighlightPopup().getStartStick());
            } else {
                startStick.setImageResource(R.drawable.start);
            }
            startStick.setVisibility(View.INVISIBLE);
            addStick(startStick);
        } else if (startStick.getParent() == null) {
            addStick(startStick);
            startStick.setVisibility(View.INVISIBLE);
        }

        if (endStick == null) {
            endStick = new StickView(context, this);
            endStick.setStickId(StickView.StickId.END);
            if (getHighlightPopup().getEndStick() != null) {
                endStick.setImageDrawable(getHighlightPopup().getEndStick());
            } else {
                endStick.setImageResource(R.drawable.end);
            }
            endStick.setVisibility(View.INVISIBLE);
            addStick(endStick);
        } else if (endStick.getParent() == null) {
            addStick(endStick);
            endStick.setVisibility(View.INVISIBLE);
        }

        // Both sticks are marked touched whether they were just built or reused.
        startStick.setTouched(true);
        endStick.setTouched(true);
    }

    public void initFactory() {
        factory = new HighlightFactory(context, this);
    }

    public void invalidatePage() {
        pageLayout.invalidate();
    }

    /**
     * Removes the current highlight from the page's collection (by equals) and redraws; a
     * highlight the page does not hold leaves the collection unchanged.
     */
    public void removeHighlight() {
        page.getHighlightColl().remove(getHighlight());
        invalidatePage();
    }

    public void hideSticks() {
        startStick.setTouched(false);
        endStick.setTouched(false);
    }

    /**
     * Acts only while the start stick is visible, which updateSticks ensures during a selection.
     * If the global "highlight item clicked" flag is set, the selection is committed and the flag
     * cleared; otherwise the popup and the sticks are hidden without committing.
     */
    public void dismissSelection() {
        if (startStick != null && startStick.getVisibility() == View.VISIBLE) {
            if (GlobalDataManager.getInstance().isHighlightItemClicked()) {
                commitSelection();
                GlobalDataManager.getInstance().setHighlightItemClicked(false);
            } else {
                if (getHighlightPopup() != null && getHighlightPopup().popupShowing())
                    getHighlightPopup().dismiss();
                setStickVisibility(View.INVISIBLE);
                popupActive = false;
                // UNKNOWN means the selection began from a tapped word and setHighlight never
                // promoted it to NEW, so that one-word placeholder is emptied and taken off the
                // page rather than kept.
                if (getState() == HighlightState.UNKNOWN && highlight != null) {
                    highlight.getWordRectVos().clear();
                    removeHighlight();
                    highlight = null;
                }
            }
        }
    }

    /**
     * Places a dragged note icon where it was dropped. The drop position is in view pixels; it is
     * divided by the overlay's own current zoom before storing, so a drop at (500, 400) at zoom 2
     * stores (250, 200).
     */
    private void dropNote(DragEvent event) {
        HighlightVO vo = dragNoteView.getData();
        RelativeLayout parent = (RelativeLayout) dragNoteView.getParent();

        float zoom = ((AnnotationOverlay) parent).getCurrZoom();

        // Half the icon size bounds the drop area. Example: an 80x40 icon gives noteWidth 40,
        // noteHeight 20 and padding 20; in a 1000x800 parent the accepted rect is (20, 20, 960,
        // 780), and the unscaled drop point must fall inside it.
        int noteWidth = dragNoteView.getWidth() / 2;
        int noteHeight = dragNoteView.getHeight() / 2;

        int maxWidth = parent.getWidth() - noteWidth;
        int maxHeight = parent.getHeight() - noteHeight;
        int minHeight = 0;
        int minWidth = 0;

        int padding = noteWidth / 2;
        int x = (int) (event.getX() / zoom);
        int y = (int) (event.getY() / zoom);
        Point currPos = new Point(x, y);
        Point tapPoint = new Point((int) event.getX(), (int) event.getY());
        Rect pageBounds = new Rect(minWidth + padding, minHeight + noteHeight, maxWidth, maxHeight);

        boolean inPage = containsPoint(tapPoint, pageBounds);

        dragNoteView.getWidth();
        dragNoteView.getHeight();
        // Only a drop inside those bounds moves the note and makes it the current highlight;
        // outside them the note keeps its old position, yet it is still registered and broadcast
        // below.
        if (inPage) {
            vo.setX(currPos.x);
            vo.setY(currPos.y);

            vo.setX(currPos.x);
            vo.setY(currPos.y);
            vo.setNoteInOpenState(false);
            highlight = vo;

            dragNoteView.setVisibility(View.VISIBLE);
        }

        // The note is added to the highlight list of the folio it now carries, unless it is
        // already there.
        if (!SDKManager.getInstance().getAllHighlightVO(vo.getFolioID()).contains(vo)) {
            SDKManager.getInstance().getAllHighlightVO(vo.getFolioID()).add(vo);
        }

        // Broadcast whether or not the position changed, so listeners redraw the note either way.
        GlobalDataManager.getInstance().broadcastHighlightDrawListner(vo);
    }

    /**
     * Handles a tap on the page: first a hit test against the page's protractors, then the word
     * and highlight lookup at the recorded touch point, then the popup that fits the result. The
     * same event object is moved to the touch point and captured by the popup listeners.
     */
    public void onProtractorTap(MotionEvent event) {
        // Ends any previous selection before the new tap is interpreted.
        dismissSelection();

        ArrayList<PentoolVO> allProtractorData = SDKManager.getInstance().getAllProtractorData(page.getFolioID());
        // The protractor test is skipped when zoom truncated to int is 0 (any zoom below 1), and
        // protractorSelected then keeps its previous value.
        if (((int) getZoom()) != 0) {
            // The cast applies to the coordinate before an integer division by the truncated zoom,
            // so a zoom of 1.4 divides by 1 and 2.7 divides by 2. Above 1.5 the raw touch point is
            // used instead and divided by 1.5 in the test below.
            Point touchPoint = new Point((int) this.touchPoint.x / (int) getZoom(), (int) this.touchPoint.y / (int) getZoom());
            Point point = null;
            if (getZoom() > 1.5) {
                point = new Point((int) this.touchPoint.x / 1, (int) this.touchPoint.y / 1);
            } else {
                point = touchPoint;
            }
            if (allProtractorData != null && allProtractorData.size() > 0) {
                for (PentoolVO pentoolVO : allProtractorData) {
                    // Only entries with exactly four points that are not pen strokes count as
                    // protractors; point 0 is the center of the hit square.
                    if (pentoolVO.getPointarray().size() == 4 && !pentoolVO.ismPentool()) {

                        RectF rectF = new RectF();
                        Point fingerCoord = null;
                        if (getZoom() > 1.5) {
                            fingerCoord = new Point((int) (event.getX() / 1.5), (int) (event.getY() / 1.5));
                        } else {
                            fingerCoord = new Point((int) (event.getX() / getZoom()), (int) (event.getY() / getZoom()));
                        }

                        // The hit square is the center plus and minus 40 times the global scale,
                        // built in zoomed pixels and then divided back. Example at zoom 1 and
                        // scale 1: center (100, 200) gives (60, 160, 140, 240), and a tap at (120,
                        // 210) hits it.
                        float radius = GlobalDataManager.getInstance().getScale() * 40;
                        float protractorCordinateX = pentoolVO.getPointarray().get(0).x * getZoom();
                        float protractorCordinateY = pentoolVO.getPointarray().get(0).y * getZoom();
                        float protractorWidthCoordinateX = pentoolVO.getPointarray().get(1).x * getZoom();
                        float protractorWidthCoordinateY = pentoolVO.getPointarray().get(1).y * getZoom();
                        float protractorHeightCoordinateX = pentoolVO.getPointarray().get(3).x * getZoom();
                        float protractorHeightCoordinateY = pentoolVO.getPointarray().get(3).y * getZoom();

                        float left = protractorCordinateX - radius;
                        float top = protractorCordinateY - radius;
                        float right = protractorCordinateX + radius;
                        float bottom = protractorCordinateY + radius;

                        double startAngle = Math.atan2(protractorWidthCoordinateY - protractorCordinateY, protractorWidthCoordinateX - protractorCordinateX);
                        double endAngle = Math.atan2(protractorHeightCoordinateY - protractorCordinateY, protractorHeightCoordinateX - protractorCordinateX);

                        RectF rectF1 = null;
                        if (getZoom() > 1.5) {
                            rectF1 = new RectF(left / 1.5f, top / 1.5f, right / 1.5f, bottom / 1.5f);
                        } else {
                            rectF1 = new RectF(left / getZoom(), top / getZoom(), right / getZoom(), bottom / getZoom());
                        }
                        if (getZoom() > 1.5) {
                            if (rectF1.contains(point.x / 1.5f, point.y / 1.5f)) {

                                protractorSelected = true;
                                GlobalDataManager.getInstance().setmProtractorAreaAvailable(true);
                                // The first hit stops the loop; without a hit, each protractor
                                // tested resets the flag to false, so it ends false.
                                break;
                            } else {
                                protractorSelected = false;
                            }
                        } else {
                            if (rectF1.contains(point.x / getZoom(), point.y / getZoom())) {

                                protractorSelected = true;
                                GlobalDataManager.getInstance().setmProtractorAreaAvailable(true);
                                break;
                            } else {
                                protractorSelected = false;
                            }
                        }

                    }
                }
            }


        }

        // Taps are ignored entirely while read-aloud audio is playing.
        if (GlobalDataManager.getInstance().getLocalBookData().isReadAloudAudioPlaying()) {
            // ignore touch as it should not work when readAloud audio is playing
            return;
        }

        // No touch has been recorded by handleTouchEvent yet.
        if (touchPoint == null)
            return;

        Point point = new Point((int) touchPoint.x, (int) touchPoint.y);
        Point point1 = new Point((int) event.getX(), (int) event.getY());

        // The event is moved to the recorded touch point so findHighlight tests that position;
        // point1 keeps the event's original position for the popup and the bottom check.
        event.setLocation(point.x, point.y);
        // Word lookup runs in page units: the touch point divided by zoom.
        WordRectVO word = factory.findWord((int) (point.x / zoom), (int) (point.y / zoom), zoom, page.getWordColl());
        HighlightVO h = factory.findHighlight(event, word, zoom);

        int max = GlobalDataManager.getInstance().getPagesContainerHeight();
        // Distance of the tap from the bottom of the pages container; under 260 sets nearBottom.
        // Example: container height 1200 and tap y 1000 gives 200, so nearBottom is true.
        int yValue = max - point1.y;

        nearBottom = yValue < 260 ? true : false;
        // The end stick image, or the popup's replacement for it, fixes the stick height used by
        // extendSelection's finger offset.
        Drawable resDraw = context.getResources().getDrawable(R.drawable.end);
        if (getHighlightPopup().getEndStick() != null) {
            resDraw = getHighlightPopup().getEndStick();
        }

        if (resDraw != null) {
            stickHeight = resDraw.getIntrinsicHeight();
        }

        // A tap on an existing highlight edits it and broadcasts the tap. A tap on a plain word
        // starts an UNKNOWN one-word highlight, which is discarded on dismissal unless
        // setHighlight promotes it.
        if (h != null) {
            setState(HighlightState.EDIT);
            highlight = h;
            GlobalDataManager.getInstance().broadcastHighlighttaped(h);

        } else if (word != null) {
            Rect rect = new Rect();
            word.getRect().round(rect);
            setState(HighlightState.UNKNOWN);
            addWordToHighlight(word);
        }
        // With a word under the tap, a protractor hit offers a choice between deleting the
        // protractor (handleProtractorDrag) and the word popup; without one the word popup opens
        // directly. With no word, a protractor hit goes straight to the protractor popup.
        if (word != null) {


            if (protractorSelected) {
                deletePopup = new QuickAction(context);
                SDKManager.getInstance().setActiveProtractPopup1(deletePopup);
                deletePopup.setAlertLayout(R.layout.delete_option);
                deletePopup.getDialog().setCanceledOnTouchOutside(true);
                RadioButton deleteProtractor = (RadioButton) deletePopup.findViewById(R.id.deleteProtractor);
                RadioButton deleteNote = (RadioButton) deletePopup.findViewById(R.id.deleteNote);

                deleteProtractor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleProtractorDrag(event);
                        deletePopup.dismiss();
                        protractorSelected = false;
                    }
                });

                deleteNote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showWordPopup(event, word, point1);
                        deletePopup.dismiss();
                        protractorSelected = false;
                    }
                });
                try {
                    // In landscape, pages with odd IDs have the anchor shifted right by the
                    // container width, so the popup sits over the right-hand page; for example,
                    // page 3 with a 900 wide container moves x 100 to 1000.
                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        deletePopup.setProtractorActive(true);
                        if (page.getPageID() % 2 == 0) {
                            deletePopup.show(new RectF(this.touchPoint.x, this.touchPoint.y, 0, 0));
                        } else {
                            deletePopup.show(new RectF(this.touchPoint.x + GlobalDataManager.getInstance().getPagesContainerWidth(), this.touchPoint.y, 0, 0));
                        }
                    } else {
                        deletePopup.setProtractorActive(true);

                        deletePopup.show(new RectF(this.touchPoint.x, this.touchPoint.y, 0, 0));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showWordPopup(event, word, point1);

            }
        } else {
            if (protractorSelected) {
                handleProtractorDrag(event);
            }
        }
    }

    /**
     * Ends the selection according to its state, then always hides the popup and the sticks and
     * clears popupActive. NEW sets Y to the top of the first word (which throws on an empty word
     * list) before broadcasting; EDIT broadcasts as is; DELETE only drops the reference, because
     * markHighlightDeleted has already flagged it; UNKNOWN removes the one-word placeholder from
     * the page. DICTONARY has no case and only gets the hiding.
     */
    public void commitSelection() {
        switch (getState()) {
            case NEW:
                if (highlight != null) {
                    highlight.setY(getHighlightY(highlight));
                    prepareAndBroadcastHighlight();
                }
                break;
            case EDIT:
                prepareAndBroadcastHighlight();
                break;
            case DELETE:
                highlight = null;
                break;
            case UNKNOWN:
                if (highlight != null) {
                    highlight.getWordRectVos().clear();
                    removeHighlight();
                    highlight = null;
                }
                break;
        }
        if (getHighlightPopup() != null && getHighlightPopup().popupShowing())
            getHighlightPopup().dismiss();
        setStickVisibility(View.INVISIBLE);
        popupActive = false;
    }

    /**
     * Records the touch point for every action before anything else; the tap handlers that run
     * later depend on it.
     */
    public void handleTouchEvent(MotionEvent event) {
        touchPoint = new PointF(event.getX(), event.getY());
        if (event.getAction() == MotionEvent.ACTION_UP) {

            // In dictionary mode a release looks up the word under the touch and broadcasts it,
            // which may be null. drawHighlights paints it while the mode stays DICTIONARY.
            if (GlobalDataManager.getInstance().getCurrMode() == GlobalDataManager.PlayerState.DICTIONARY) {
                invalidatePage();
                Point point = new Point((int) touchPoint.x, (int) touchPoint.y);

                event.setLocation(point.x, point.y);
                selectedWord = factory.findWord((int) (point.x / zoom), (int) (point.y / zoom), zoom, page.getWordColl());
                GlobalDataManager.getInstance().broadcastPagetextselectedListnerDictionary(selectedWord);

            } else if (GlobalDataManager.getInstance().getCurrMode() == GlobalDataManager.PlayerState.HIGHLIGHT) {
                // In highlight mode, releasing a stick that was being dragged reopens the popup at
                // that stick; the start stick is checked first.
                if (startStick != null && startStick.isDragging() && popupActive)
                    showStickPopup(startStick);
                else if (endStick != null && endStick.isDragging() && popupActive) {
                    showStickPopup(endStick);
                }
            } else if (GlobalDataManager.getInstance().getCurrMode() == GlobalDataManager.PlayerState.STICKYNOTE) {
                // sticky notes need no handling on release
            }
        }
         // In sticky note mode a press closes the sticky note overlay, passing the raw event
         // coordinates.
         if(event.getAction() == MotionEvent.ACTION_DOWN && GlobalDataManager.getInstance().getCurrMode() == GlobalDataManager.PlayerState.STICKYNOTE){
             GlobalDataManager.getInstance().closeStickyNoteOverLay(event.getX(),event.getY());
         }

    }


    /**
     * Builds a note-icon highlight at a point given in view pixels. The icon size is the resource
     * size scaled by densityDpi over BASE_DPI, so at a density equal to BASE_DPI it is the
     * resource integer unchanged.
     */
    public HighlightVO createHighlight(Point point) {

        float xdpi = context.getResources().getDisplayMetrics().densityDpi;
        int tutorialImageWidth = (int) (context.getResources().getInteger(R.integer.note_highlight_ic_size) * xdpi / (PlayerUIConstants.BASE_DPI * 1.0f));
        int tutorialImageHeight = (int) (context.getResources().getInteger(R.integer.note_highlight_ic_size) * xdpi / (PlayerUIConstants.BASE_DPI * 1.0f));

        // The fit test runs only when the point lies more than half an icon from the top and left
        // edges; isPointInPageForIcon then requires the point plus a full icon to lie inside the
        // layout.
        if (point.x > tutorialImageWidth / 2 && point.y > tutorialImageHeight / 2)
            inBounds = isPointInPageForIcon(point);

        highlight = factory.createHighlight(page);
        // A point that fits is used as is. Otherwise the branches move it half an icon inward from
        // the corner or edge it is near. Example with a 60 px icon in a 1000x800 layout and
        // inBounds false: (20, 30) matches the top-left branch and becomes (50, 60). A point that
        // matches no branch keeps the factory's position.
        if (inBounds) {
            highlight.setX(point.x);
            highlight.setY(point.y);
        } else if (point.x < tutorialImageWidth && point.y < tutorialImageHeight) {
            highlight.setX((point.x) + tutorialImageWidth / 2);
            highlight.setY((point.y) + tutorialImageHeight / 2);
        } else if (point.x > (pageLayout.getWidth() - tutorialImageWidth)
                && point.y < tutorialImageHeight) {
            highlight.setX(point.x - (tutorialImageWidth / 2));
            highlight.setY(point.y + (tutorialImageHeight / 2));
        } else if (point.x > (pageLayout.getWidth() - tutorialImageWidth)
                && point.y > (pageLayout.getHeight() - tutorialImageHeight)) {
            highlight.setX(point.x - (tutorialImageWidth / 2));
            highlight.setY(point.y - (tutorialImageHeight / 2));
        } else if (point.x < tutorialImageWidth
                && point.y > (pageLayout.getHeight() - tutorialImageHeight)) {
            highlight.setX(point.x + (tutorialImageWidth / 2));
            highlight.setY(point.y - (tutorialImageHeight / 2));
        } else if (point.x < tutorialImageWidth
                && point.y > tutorialImageHeight
                && point.y < (pageLayout.getHeight() - tutorialImageHeight)) {
            highlight.setX(point.x + (tutorialImageWidth / 2));
            highlight.setY(point.y);
        } else if (point.x > (tutorialImageWidth) && point.y < tutorialImageHeight
                && point.x < (pageLayout.getWidth() - tutorialImageWidth)) {
            highlight.setX(point.x);
            highlight.setY(point.y + (tutorialImageHeight / 2));
        } else if (point.x > (pageLayout.getWidth() - tutorialImageWidth)
                && point.y > (tutorialImageHeight)
                && point.y < (pageLayout.getHeight() - tutorialImageHeight)) {
            highlight.setX(point.x - (tutorialImageWidth / 2));
            highlight.setY(point.y);
        } else if (point.x > tutorialImageWidth
                && point.y > (pageLayout.getHeight() - tutorialImageHeight)
                && point.x < (pageLayout.getWidth() - tutorialImageWidth)) {
            highlight.setX(point.x);
            highlight.setY(point.y - (tutorialImageHeight / 2));
        }
        highlight.setChapterName(page.getChapterName());

        highlight.setCreatedByUserVO(GlobalDataManager.getInstance().getUserVO());
        highlight.setMode("N");
        highlight.setActionTakenStatus("Y");
        // The position is stored in page units, so a view point of (300, 200) at zoom 2 is saved
        // as (150, 100).
        highlight.setX(highlight.getX() / zoom);
        highlight.setY(highlight.getY() / zoom);
        highlight.setDateTime(Utils.getDateTime());
        // The default colour comes from a resource string without the leading '#', which is added
        // so Color.parseColor can read it in drawHighlights.
        highlight.setColor("#" + context.getResources().getString(R.string.highlight_color_1));

        return highlight;
    }

    public void setPageLayout(AnnotationOverlay pageLayout) {
        this.pageLayout = pageLayout;
    }

    public void setPage(PDFPage page2) {
        this.page = page2;
    }

    /**
     * Shows the selection popup and then, unless an existing highlight is being edited or the
     * immersive view was clicked, broadcasts the word's rect (page units, rounded) with the
     * highlighted text.
     */
    private void showWordPopup(final MotionEvent event, final WordRectVO word, Point pointE) {
        Log.d("IMMERSIVE", "showPopup");
        showHighlightPopup(event, pointE, false);

        if (!getState().equals(HighlightState.EDIT)) {
            Rect rect = new Rect();
            word.getRect().round(rect);
            if (!SDKManager.getInstance().isImmesiveClicked()) {
                if (highlight != null)
                    GlobalDataManager.getInstance().broadcastPagetextselectedListner(rect, highlight.getHighlightedText());
            }
        }

    }


    /**
     * Opens the selection UI only for the highlight's own creator: both user objects must be
     * present and their IDs equal. The word is looked up again at the recorded touch point rather
     * than taken from the caller.
     */
    private void showHighlightPopup(final MotionEvent event, Point pointE, boolean isLongPressed) {


        Point point = new Point((int) touchPoint.x, (int) touchPoint.y);
        WordRectVO word = factory.findWord((int) (point.x / zoom), (int) (point.y / zoom), zoom, page.getWordColl());
        if (highlight.getCreatedByUserVO() != null && GlobalDataManager.getInstance().getUserVO() != null) {
            if (highlight.getCreatedByUserVO().getUserID() == GlobalDataManager.getInstance().getUserVO().getUserID()) {
                popupActive = true;
                com.rentalio.exoplayer3.util.Log.d("IMMERSIVE", "showHighlightPopup");
                // Switching the global mode to HIGHLIGHT makes handleTouchEvent treat later
                // releases as stick drags.
                GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.HIGHLIGHT);
                createSticks();
                com.rentalio.exoplayer3.util.Log.d("IMMERSIVE", word.getWordText());
                // The tapped word is passed in, so extendSelection uses it rather than an offset
                // lookup, then the sticks are placed on the highlight's words.
                extendSelection(event, word);
                updateSticks(highlight, zoom);
                Rect rect = new Rect();
                word.getRect().round(rect);
                startStick.setTouched(false);
                endStick.setTouched(false);
                // Posted to the start stick, so it runs on the UI thread after this method returns
                // and anchors the popup at the stick's position at that time; exceptions are only
                // printed.
                startStick.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (getHighlightPopup() != null) {
                                getHighlightPopup().setHighlightObj(highlight);
                                getHighlightPopup().show(startStick, highlight.getHighlightedText());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            }
        }
    }

    /**
     * Builds a text note view at a point in view pixels, pushing it inward by half of a fixed
     * 300x150 box when it is near an edge or corner, then storing the position in page units.
     */
    public ScalableEditText createTextNote(Point point) {
        ScalableEditText stickItem = new ScalableEditText(context);
        float xdpi = context.getResources().getDisplayMetrics().densityDpi;
        int tutorialImageWidth = 300;
        int tutorialImageHeight = 150;
        inBounds = false;
        // isNearPageEdge is true when the point plus 300 across and 100 down still lies inside the
        // layout. Example in a 1000x800 layout: (900, 400) fails it and matches the right-edge
        // branch, becoming (750, 400), which is stored as (375, 200) at zoom 2.
        if (point.x > tutorialImageWidth / 2 && point.y > tutorialImageHeight / 2)
            inBounds = isNearPageEdge(point);
        if (inBounds) {
            stickItem.setX1(point.x);
            stickItem.setY1(point.y);
        } else if (point.x < tutorialImageWidth && point.y < tutorialImageHeight) {
            stickItem.setX1((point.x) + tutorialImageWidth / 2);
            stickItem.setY1((point.y) + tutorialImageHeight / 2);
        } else if (point.x > (pageLayout.getWidth() - tutorialImageWidth)
                && point.y < tutorialImageHeight) {
            stickItem.setX1(point.x - (tutorialImageWidth / 2));
            stickItem.setY1(point.y + (tutorialImageHeight / 2));
        } else if (point.x > (pageLayout.getWidth() - tutorialImageWidth)
                && point.y > (pageLayout.getHeight() - tutorialImageHeight)) {
            stickItem.setX1(point.x - (tutorialImageWidth / 2));
            stickItem.setY1(point.y - (tutorialImageHeight / 2));
        } else if (point.x < tutorialImageWidth
                && point.y > (pageLayout.getHeight() - tutorialImageHeight)) {
            stickItem.setX1(point.x + (tutorialImageWidth / 2));
            stickItem.setY1(point.y - (tutorialImageHeight / 2));
        } else if (point.x < tutorialImageWidth
                && point.y > tutorialImageHeight
                && point.y < (pageLayout.getHeight() - tutorialImageHeight)) {
            stickItem.setX1(point.x + (tutorialImageWidth / 2));
            stickItem.setY1(point.y);
        } else if (point.x > (tutorialImageWidth) && point.y < tutorialImageHeight
                && point.x < (pageLayout.getWidth() - tutorialImageWidth)) {
            stickItem.setX1(point.x);
            stickItem.setY1(point.y + (tutorialImageHeight / 2));
        } else if (point.x > (pageLayout.getWidth() - tutorialImageWidth)
                && point.y > (tutorialImageHeight)
                && point.y < (pageLayout.getHeight() - tutorialImageHeight)) {
            stickItem.setX1(point.x - (tutorialImageWidth / 2));
            stickItem.setY1(point.y);
        } else if (point.x > tutorialImageWidth
                && point.y > (pageLayout.getHeight() - tutorialImageHeight)
                && point.x < (pageLayout.getWidth() - tutorialImageWidth)) {
            stickItem.setX1(point.x);
            stickItem.setY1(point.y - (tutorialImageHeight / 2));
        }

        stickItem.setDateTime(Utils.getDateTime());
        stickItem.setIsSynced(false);
        stickItem.setMode("N");
        stickItem.setPageID(page.getPageID());
        // The note's UGC ID is set to its own current value.
        stickItem.setUgcID(stickItem.getUGCID());
        stickItem.setChapterName(page.getChapterName());
        stickItem.setMode("N");
        stickItem.setActionTakenStatus("Y");
        stickItem.setFolioID(page.getFolioID());
        stickItem.setX1(stickItem.getX1() / zoom);
        stickItem.setY1(stickItem.getY1() / zoom);
        stickItem.setDateTime(Utils.getDateTime());
        return stickItem;
    }

    /**
     * Builds an annotation at a point in view pixels. A box of 250x120 dp decides whether the
     * point fits (isPointInPage) or is moved half a box inward from the edge or corner it is near.
     */
    public CustomAnnotationsVO createAnnotation(Point point) {

        annotation = factory.createAnnotation(page);
        float xdpi = context.getResources().getDisplayMetrics().densityDpi;
        int tutorialImageWidth = (int) Utils.dpToPx(250);
        int tutorialImageHeight = (int) Utils.dpToPx(120);
        inBounds = false;
        if ((point.x) > tutorialImageWidth / 2 && point.y > tutorialImageHeight / 2)
            inBounds = isPointInPage(point);
        if (inBounds) {
            annotation.setFrameX(point.x);
            annotation.setFrameY(point.y);
        } else if (point.x < tutorialImageWidth && point.y < tutorialImageHeight) {
            annotation.setFrameX((point.x) + tutorialImageWidth / 2);
            annotation.setFrameY((point.y) + tutorialImageHeight / 2);
        } else if (point.x > (pageLayout.getWidth() - tutorialImageWidth)
                && point.y < tutorialImageHeight) {
            annotation.setFrameX(point.x - (tutorialImageWidth / 2));
            annotation.setFrameY(point.y + (tutorialImageHeight / 2));
        } else if (point.x > (pageLayout.getWidth() - tutorialImageWidth)
                && point.y > (pageLayout.getHeight() - tutorialImageHeight)) {
            annotation.setFrameX(point.x - (tutorialImageWidth / 2));
            annotation.setFrameY(point.y - (tutorialImageHeight / 2));
        } else if (point.x < tutorialImageWidth
                && point.y > (pageLayout.getHeight() - tutorialImageHeight)) {
            annotation.setFrameX(point.x + (tutorialImageWidth / 2));
            annotation.setFrameY(point.y - (tutorialImageHeight / 2));
        } else if (point.x < tutorialImageWidth
                && point.y > tutorialImageHeight
                && point.y < (pageLayout.getHeight() - tutorialImageHeight)) {
            annotation.setFrameX(point.x + (tutorialImageWidth / 2));
            annotation.setFrameY(point.y);
        } else if (point.x > (tutorialImageWidth) && point.y < tutorialImageHeight
                && point.x < (pageLayout.getWidth() - tutorialImageWidth)) {
            annotation.setFrameX(point.x);
            annotation.setFrameY(point.y + (tutorialImageHeight / 2));
        } else if (point.x > (pageLayout.getWidth() - tutorialImageWidth)
                && point.y > (tutorialImageHeight)
                && point.y < (pageLayout.getHeight() - tutorialImageHeight)) {
            annotation.setFrameX(point.x - (tutorialImageWidth / 2));
            annotation.setFrameY(point.y);
        } else if (point.x > tutorialImageWidth
                && point.y > (pageLayout.getHeight() - tutorialImageHeight)
                && point.x < (pageLayout.getWidth() - tutorialImageWidth)) {
            annotation.setFrameX(point.x);
            annotation.setFrameY(point.y - (tutorialImageHeight / 2));
        }
        annotation.setFrameX(annotation.getX() / zoom);
        annotation.setX(annotation.getX() / zoom);
        annotation.setFrameY(annotation.getY() / zoom);
        annotation.setY(annotation.getY() / zoom);
        annotation.setChapterName(page.getChapterName());
        annotation.setMode("N");
        annotation.setDateTime(Utils.getDateTime());
        return annotation;
    }


    /**
     * A fling closes the quick action popup and, while either stick is being dragged, extends the
     * selection to the fling's end point; for that, extendSelection looks the word up with the
     * stick offset. Returns false so the gesture is not consumed.
     */
    public boolean onFling(MotionEvent event1, MotionEvent event2, float vX, float vY) {

        if (popup != null && popup.getDialog().isShowing())
            popup.dismiss();

        if (highlight != null) // force the highlight sticks update.
        {
            if ((startStick != null && endStick != null && (startStick.isDragging() || endStick.isDragging()))) {
                extendSelection(event2, null);
            }
        }

        return false;
    }

    /**
     * True when the point moved by half of a 250x120 dp box lies inside the layout. Example: at a
     * scale of 2 px per dp the half width is 250, so x 800 in a 1000 wide layout tests 1050 and
     * fails.
     */
    public boolean isPointInPage(Point point) {
        int x = point.x;
        int y = point.y;
        float xdpi = context.getResources().getDisplayMetrics().densityDpi;
        int tutorialViewWidth = (int) Utils.dpToPx(250);
        int tutorialViewHeight = (int) Utils.dpToPx(120);
        Rect r2 = new Rect(0, 0, pageLayout.getWidth(), pageLayout.getHeight());
        return r2.contains(x + (tutorialViewWidth / 2), y + (tutorialViewHeight / 2));
    }

    public void setState(HighlightState s) {
        state = s;
    }

    public void addStick(StickView s) {
        pageLayout.addView(s);
    }

    /**
     * Paints, in order, every highlight of the page, the search hits whose page ID equals pageId,
     * and the dictionary word in DICTIONARY mode. Any exception, such as an unparsable colour
     * string, is printed and ends the rest of the pass.
     */
    public void drawHighlights(Canvas canvas) {

        this.canvas = canvas;
        Log.d("Draw", "canvas2");
        Paint paint = new Paint();
        try {
            if (page != null && page.getHighlightColl() != null) {
                for (HighlightVO h : page.getHighlightColl()) {
                    for (int i = 0; i < h.getWordRectVos().size(); i++) {
                        // The creator's own highlights use their stored colour and other users'
                        // use the read-only colour, both at alpha 100. A highlight without a
                        // creator keeps whatever colour the paint last had.
                        if (h.getCreatedByUserVO() != null) {
                            if (h.getCreatedByUserVO().getUserID() == GlobalDataManager.getInstance().getUserVO().getUserID()) {
                                paint.setColor(Color.parseColor(h.getColor()));
                                paint.setAlpha(100);
                            } else {
                                paint.setColor(Color.parseColor("#" + context.getResources().getString(R.string.highlight_read_only_color)));
                                paint.setAlpha(100);
                            }
                        }

                        // Each word is drawn together with its successor so words on one line join
                        // into a continuous band; the last word is drawn alone. The global
                        // highlight type chooses between filled rects and underlines.
                        if (i + 1 >= h.getWordRectVos().size()) {
                            if (GlobalDataManager.getInstance().getHighlightType() == Constants.HIGHLIGHT_RECT)
                                drawHighlightRect(canvas, paint, h.getWordRectVos().get(i), null);
                            else if (GlobalDataManager.getInstance().getHighlightType() == Constants.HIGHLIGHT_UNDERLINE)
                                drawUnderline(canvas, paint, h.getWordRectVos().get(i), null);

                        } else {
                            if (GlobalDataManager.getInstance().getHighlightType() == Constants.HIGHLIGHT_RECT)
                                drawHighlightRect(canvas, paint, h.getWordRectVos().get(i), h.getWordRectVos().get(i + 1));
                            else if (GlobalDataManager.getInstance().getHighlightType() == Constants.HIGHLIGHT_UNDERLINE)
                                drawUnderline(canvas, paint, h.getWordRectVos().get(i), h.getWordRectVos().get(i + 1));
                        }

                    }

                    // Called on every draw; addNoteView's tag check keeps repeated passes from
                    // adding a second icon.
                    addNoteView(h);
                }

                if (factory != null && page.getSearchRects().size() > 0) {
                    for (int i = 0; i < page.getSearchRects().size(); i++) {

                        if (page.getSearchRects().get(i).getPageID() == pageId) {

                            if (SDKManager.getInstance().getCurrentPositionOfPageSearchData() != -1) {

                                if (i == SDKManager.getInstance().getCurrentPositionOfPageSearchData()) {
                                    paint.setColor(Color.parseColor("#BBA3D0"));

                                } else if (i > SDKManager.getInstance().getCurrentPositionOfPageSearchData() && i < SDKManager.getInstance().getCurrentPositionOfPageSearchData() + SDKManager.getInstance().getmSearchQuerylength()) {
                                    paint.setColor(Color.parseColor("#BBA3D0"));
                                } else {
                                    paint.setColor(Color.parseColor("#BBA3D0"));
                                }
                            } else {
                                paint.setColor(Color.parseColor("#BBA3D0"));
                            }
                            // Search hits are painted at alpha 155.
                            paint.setAlpha(155);
                            drawWordRect(canvas, paint, page.getSearchRects().get(i));
                        }
                    }
                }
                // The looked-up word is painted only when it has text and the mode is still
                // DICTIONARY.
                if (selectedWord != null && selectedWord.getWordText() != null && !selectedWord.getWordText().isEmpty() && GlobalDataManager.getInstance().getCurrMode() == GlobalDataManager.PlayerState.DICTIONARY) {
                    paint.setColor(Color.parseColor("#BBA3D0"));
                    paint.setAlpha(155);
                    drawHighlightRect(canvas, paint, selectedWord, null);
                }


            }

        } catch (Exception e){
          e.printStackTrace();
        }
    }

    public HighlightVO getHighlight() {
        return highlight;
    }

    /**
     * Returns the top edge of the first word rect, truncated to int. It throws on an empty list.
     */
    private int getHighlightY(HighlightVO h) {
        return (int) h.getWordRectVos().get(0).getRect().top;
    }

    /**
     * Makes h the current highlight; an UNKNOWN one-word selection is promoted to NEW first, so
     * commitSelection saves it instead of discarding it.
     */
    public void setHighlight(HighlightVO h) {
        if (getState() == HighlightState.UNKNOWN)
            setState(HighlightState.NEW);

        highlight = h;
        invalidatePage();
    }

    public void setNavigationMode(MotionEvent event) {
        GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
    }

    /**
     * True when the point plus 300 across and 100 down still lies inside the layout;
     * createTextNote keeps such a point unchanged.
     */
    public boolean isNearPageEdge(Point point) {
        int x = point.x;
        int y = point.y;
        float xdpi = context.getResources().getDisplayMetrics().densityDpi;
        int tutorialViewWidth = 300;
        int tutorialViewHeight = 100;
        Rect r2 = new Rect(0, 0, pageLayout.getWidth(), pageLayout.getHeight());
        return r2.contains(x + (tutorialViewWidth), y + (tutorialViewHeight));
    }

    /**
     * Moves a dragged annotation to its drop point. computePopupPosition first pulls the point
     * away from the edges of the parent, then the point divided by this controller's zoom becomes
     * both the position and the frame; the item is broadcast to be saved.
     */
    private void moveAnnotation(DragEvent event) {
        CustomAnnotationsVO item = (CustomAnnotationsVO) annotationView.getData();

        RelativeLayout parent = (RelativeLayout) annotationView.getParent();
        AnnotationOverlay overlay = (AnnotationOverlay) parent;
        int maxWidth = parent.getWidth();
        int maxHeight = parent.getHeight();
        int minWidth = 0;
        int minHeight = 0;

        int x = (int) event.getX();
        int y = (int) event.getY();
        Point currPos = new Point(x, y);

        currPos = computePopupPosition(currPos, new Rect(minWidth, minHeight, maxWidth, maxHeight));

        item.setX(currPos.x / zoom);
        item.setY(currPos.y / zoom);
        item.setFrameX(currPos.x / zoom);
        item.setFrameY(currPos.y / zoom);

        annotationView.setVisibility(View.VISIBLE);

        GlobalDataManager.getInstance().updateAnnotations(item);
    }

    /**
     * Either stick may still be missing, so each is checked.
     */
    public void setStickVisibility(int visibility) {
        if (startStick != null) {
            startStick.setVisibility(visibility);
        }

        if (endStick != null) {
            endStick.setVisibility(visibility);
        }
    }

    /**
     * Collects the data of the note icons whose on-screen rect intersects the given view's. Only
     * direct children whose class is exactly CustomAssetView are considered, and icons without
     * note data are skipped. The tapped icon matches itself when it has data, so a result larger
     * than one means at least one other icon overlaps it.
     */
    private ArrayList<HighlightVO> findOverlappingNotes(CustomAssetView assetView) {
        ArrayList<HighlightVO> overlappingNotes = new ArrayList<HighlightVO>();

        int[] location = new int[4];
        assetView.getLocationOnScreen(location);

        int x = location[0];
        int y = location[1];

        Rect r1 = new Rect(x, y, x + assetView.getWidth(), y + assetView.getHeight());
        ArrayList<CustomAssetView> allNotes = new ArrayList<>();
        for (int i = 0; i < pageLayout.getChildCount(); i++) {
            View v = (View) pageLayout.getChildAt(i);
            if (v.getClass().equals(CustomAssetView.class))
                allNotes.add((CustomAssetView) pageLayout.getChildAt(i));
        }

        for (CustomAssetView note : allNotes) {
            if (note.getData().getNoteData() == null || note.getData().getNoteData().equals("")) {
                continue;//not an anchored note
            }
            int[] location2 = new int[4];
            note.getLocationOnScreen(location2);

            int x2 = location2[0];
            int y2 = location2[1];
            Rect r2 = new Rect(x2, y2, x2 + note.getWidth(), y2 + note.getHeight());

            if (Rect.intersects(r2, r1)) {
                overlappingNotes.add(note.getData());
            }
        }

        return overlappingNotes;
    }

    /**
     * Makes h the current highlight, flags it deleted when the state is NEW or EDIT, and returns
     * the reader to navigation mode.
     */
    public void deleteHighlight(HighlightVO highlight) {
        this.highlight = highlight;
        markHighlightDeleted();
        setNavigationMode(null);
    }

    /**
     * A local ID of -1 means the highlight was never stored, so only the state changes. A stored
     * one is also marked mode "D" and unsynced so the deletion can be synced. Exceptions, for
     * example from a null highlight, are only printed.
     */
    public void markHighlightDeleted() {
        try {
            if (getState() == HighlightState.NEW || getState() == HighlightState.EDIT) {
                if (getHighlight().getLocalID() == -1L) {
                    setState(HighlightState.DELETE);
                } else {
                    getHighlight().setSyncStatus(false);
                    getHighlight().setMode("D");
                    setState(HighlightState.DELETE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drag listener for annotations. A drop is handled only when an annotation drag is under way;
     * ignoreDrop then makes the following ACTION_DRAG_ENDED skip the refresh, while a drag that
     * ends without such a drop refreshes the page's highlights. Always returns true, so the
     * overlay keeps receiving drag events.
     */
    public boolean handleDragEnded(DragEvent event) {

        final int action = event.getAction();
        String folioID = page.getFolioID();

        switch (action) {
            case DragEvent.ACTION_DROP:

                if (annotationView != null) {
                    ignoreDrop = false;
                    handleAnnotationDrop(event);
                    ignoreDrop = true;
                }

                break;
            case DragEvent.ACTION_DRAG_ENDED:
                if (!ignoreDrop)
                    GlobalDataManager.getInstance().refreshHighLightOnPage();
                ignoreDrop = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Starts a system drag of a note icon. The clip label and item are the note's local ID as
     * plain text, and the view itself is the local state; failures are only printed.
     */
    public void startNoteDrag(CustomAssetView v) {
        dragNoteView = v;
        try {
            ClipData.Item item = new ClipData.Item("" + dragNoteView.getData().getLocalID());
            String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};

            ClipData data = new ClipData("" + dragNoteView.getData().getLocalID(), mimeTypes, item);
            shadowBuilder = new View.DragShadowBuilder(dragNoteView);
            dragNoteView.startDragAndDrop(data, shadowBuilder, dragNoteView, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws one word's underline in zoomed pixels, with a stroke width taken from a resource. When
     * the next word is on the same line, the line runs from this word's left edge to the next
     * word's left edge, so it spans the gap, and its ends take the next word's and this word's
     * bottoms. Otherwise it runs along this word's bottom edge.
     */
    public void drawUnderline(Canvas canvas, Paint paint, WordRectVO h1, WordRectVO h2) {
        paint.setStrokeWidth(context.getResources().getInteger(R.integer.highlight_underline_size));

        if(h2!=null){
            if(h1.getLineID() == h2.getLineID()){
                canvas.drawLine(h1.getRect().left * zoom,
                        h2.getRect().bottom * zoom,
                        h2.getRect().left * zoom,
                        h1.getRect().bottom * zoom, paint);
            }else{
                canvas.drawLine(h1.getRect().left * zoom,
                        h1.getRect().bottom * zoom,
                        h1.getRect().right * zoom,
                        h1.getRect().bottom * zoom,
                        paint);
            }
        } else {
            canvas.drawLine(h1.getRect().left * zoom,
                    h1.getRect().bottom * zoom,
                    h1.getRect().right * zoom,
                    h1.getRect().bottom * zoom,
                    paint);
        }

    }


    /**
     * Drag listener for note icons on this page. The cross-page branch needs landscape, the SDK's
     * double-page move option, a non-mobile device, a book mode other than one page per screen,
     * and folio IDs on the first two active pages, so the active page list must then hold at least
     * two entries.
     */
    public boolean handleNoteDrop(DragEvent event) {

        final int action = event.getAction();
        String folioID = page.getFolioID();

        switch (action) {
            case DragEvent.ACTION_DROP:

                if (dragNoteView != null) {
                    ignoreDrop = false;
                    if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && SDKManager.getInstance().isStickyNoteDoublePageMoveEnable() && !com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(context) &&
                            !SDKManager.getInstance().getBookMode().equalsIgnoreCase("landscape_one_page") && !SDKManager.getInstance().getCurrentActivatedPageList().get(0).getFolioID().isEmpty()
                            && !SDKManager.getInstance().getCurrentActivatedPageList().get(1).getFolioID().isEmpty()
                            ) {
                        if(!folioID.equals(dragNoteView.getData().getFolioID()) ){
                            // the note was dropped onto the other page of the spread
                            for (PDFPage pdfPage : SDKManager.getInstance().getCurrentActivatedPageList()) {
                                // The note leaves the list of its old folio and takes this page's
                                // folio, chapter, page and chapter IDs; dropNote then adds it to
                                // this folio's list and places it.
                                if (pdfPage.getFolioID().equalsIgnoreCase(folioID)) {
                                    HighlightVO d = dragNoteView.getData();
                                    SDKManager.getInstance().getAllHighlightVO(d.getFolioID()).remove(d);
                                    dragNoteView.getData().setFolioID(pdfPage.getFolioID());
                                    dragNoteView.getData().setChapterName(pdfPage.getChapterName());
                                    dragNoteView.getData().setPageID(pdfPage.getPageID());
                                    dragNoteView.getData().setChapterId(pdfPage.getChapterID());
                                    dropNote(event);
                                }

                            }
                        }else {
                            dropNoteIfSamePage(event);
                        }
                    }else {
                         // Outside the spread case, a drop is placed only when the note already
                         // belongs to this page.
                         dropNoteIfSamePage(event);
                    }
                    // Set after the drop so the following ACTION_DRAG_ENDED skips the reset. It
                    // is cleared again when the drag ends.
                    ignoreDrop = true;
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                // A drag that ended without a handled drop returns to navigation mode and redraws
                // the page's highlights.
                if (!ignoreDrop) {
                    GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
                    GlobalDataManager.getInstance().refreshHighLightOnPage();
                }
                ignoreDrop = false;
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Fills one word rect scaled from page units to view pixels.
     */
    private void drawWordRect(Canvas canvas, Paint paint, WordRectVO h1) {
        RectF r = new RectF(h1.getRect().left * zoom,
                h1.getRect().top * zoom,
                h1.getRect().right * zoom,
                h1.getRect().bottom * zoom);
        Log.d("Draw", r.toString());
        canvas.drawRect(r, paint);
    }


    /**
     * Replaces the current highlight with a new factory highlight holding just this word. The old
     * highlight is not removed from the page, and the list is a mutable copy so later ranges can
     * replace it.
     */
    public void addWordToHighlight(WordRectVO rect) {
        highlight = factory.createHighlight(page);
        highlight.setWordRectVos(new ArrayList<>(Collections.singletonList(rect)));
        // The word is also the range, which is what is saved and what a stick drag grows.
        highlight.setStartWordId(rect.getWordID());
        highlight.setEndWordId(rect.getWordID());
        highlight.setCurrSelectedIndex(rect.getWordID());
    }

    /**
     * Moves the end of the selection that is being dragged to the word under the event, or to the
     * given word. When a stick is dragged its image sits off the word, so the lookup is moved by
     * two thirds of stickHeight: down for the start stick, up for the end stick. Example:
     * stickHeight 90 gives an offset of 59, so an end-stick drag at y 400 with zoom 1 looks up y
     * 341.
     */
    private void extendSelection(MotionEvent event, WordRectVO rectVO1) {
        WordRectVO rect = rectVO1;
        int touchOffset = (int) (stickHeight * .66);
        if (rect == null && startStick != null && startStick.isDragging()) {
            rect = factory.findWord((int) (event.getX() / zoom),
                    (int) ((event.getY() + touchOffset) / zoom),
                    zoom,
                    page.getWordColl());
        } else if (rect == null && endStick != null && endStick.isDragging()) {
            rect = factory.findWord((int) (event.getX() / zoom),
                    (int) ((event.getY() - touchOffset) / zoom),
                    zoom,
                    page.getWordColl());
        } else if (rect == null) {
            rect = factory.findWord((int) (event.getX() / zoom),
                    (int) ((event.getY()) / zoom),
                    zoom,
                    page.getWordColl());
        }

        if (rect != null) {

            // With no current highlight in the UNKNOWN, NEW or EDIT state, the word becomes a new
            // one-word highlight and sticks are created if either is missing.
            if (getHighlight() == null && (getState() == HighlightState.UNKNOWN || getState() == HighlightState.NEW || getState() == HighlightState.EDIT)) {
                addWordToHighlight(rect);

                if (startStick == null || endStick == null) {
                    createSticks();
                }
            }

            HighlightVO h = getHighlight();

            if (h == null) {
                return;
            }

            // The range only changes while a stick is being dragged.
            if (!startStick.isDragging() && !endStick.isDragging()) {
                return;
            }

            // A start word ID of -1 marks a highlight without a range yet; it starts as this
            // single word.
            if (h.getStartWordId() == -1) {
                h.setStartWordId(rect.getWordID());
                h.setEndWordId(rect.getWordID());
                h.setCurrSelectedIndex(rect.getWordID());
            }

            // currSelectedIndex records which end moved last. Example: with start 10, end 20 and
            // current 20, moving to 25 sets end 25; then moving to 5 sets start 5 and current 5,
            // so start now moves. A current index of 0 or below skips the update.
            if (h.getCurrSelectedIndex() > 0) {
                if (h.getCurrSelectedIndex() == h.getStartWordId()) {
                    if (rect.getWordID() <= h.getEndWordId()) {
                        h.setStartWordId(rect.getWordID());
                        h.setCurrSelectedIndex(rect.getWordID());
                    } else if (rect.getWordID() > h.getStartWordId()) {
                        h.setEndWordId(rect.getWordID());
                        h.setCurrSelectedIndex(rect.getWordID());
                    }
                } else {
                    if (rect.getWordID() >= h.getStartWordId()) {
                        h.setEndWordId(rect.getWordID());
                        h.setCurrSelectedIndex(rect.getWordID());
                    } else if (rect.getWordID() <= h.getEndWordId()) {
                        h.setStartWordId(rect.getWordID());
                        h.setCurrSelectedIndex(rect.getWordID());
                    }
                }
            }

            // The word rects are rebuilt from the whole ID range, then the sticks are moved and
            // the overlay is laid out and redrawn.
            ArrayList<WordRectVO> rects = factory.getWordRange(page.getWordColl(), h.getStartWordId(), h.getEndWordId());
            h.setWordRectVos(rects);
            updateSticks(h, zoom);

            pageLayout.requestLayout();
            pageLayout.invalidate();

            com.rentalio.exoplayer3.util.Log.d("IMMERSIVE", rects.toString());
        }

    }

    /**
     * True when the point plus one full icon size still lies inside the layout, using the same
     * density scaling as createHighlight.
     */
    public boolean isPointInPageForIcon(Point point) {
        int x = point.x;
        int y = point.y;
        float xdpi = context.getResources().getDisplayMetrics().densityDpi;
        int tutorialImageWidth = (int) (context.getResources().getInteger(R.integer.note_highlight_ic_size) * xdpi / (PlayerUIConstants.BASE_DPI * 1.0f));
        int tutorialImageHeight = (int) (context.getResources().getInteger(R.integer.note_highlight_ic_size) * xdpi / (PlayerUIConstants.BASE_DPI * 1.0f));
        Rect r2 = new Rect(0, 0, pageLayout.getWidth(), pageLayout.getHeight());
        return r2.contains(x + tutorialImageWidth, y + tutorialImageHeight);
    }

    /**
     * Both sticks must exist. Repositioned sticks need a new layout pass, and the dictionary is
     * closed whenever sticks move.
     */
    public void refreshSticks() {
        endStick.requestLayout();
        startStick.requestLayout();
        pageLayout.requestLayout();

        GlobalDataManager.getInstance().closeDictionary();
    }


    /**
     * commitSelection has no case for DICTONARY, so in that state it only hides the popup and the
     * sticks.
     */
    public enum HighlightState {
        NEW, EDIT, DELETE, UNKNOWN, DICTONARY
    }

    public interface HighlightCallback {
        void onHighlightData(String data, boolean nearBottom);
    }

    /**
     * Sets the page ID that search hits must carry to be painted, and redraws.
     */
    public void setPageId(int pageId) {
        this.pageId = pageId;
        invalidatePage();
    }

    /**
     * Fills one word's highlight in zoomed pixels. With a next word on the same line, the rect
     * runs from this word's left to the next word's left, with the next word's top and this word's
     * bottom. Example at zoom 2: words (10, 100, 40, 120) and (50, 98, 90, 121) give (20, 196,
     * 100, 240).
     */
    public void drawHighlightRect(Canvas canvas, Paint paint, WordRectVO h1, WordRectVO h2) {
        paint.setStyle(Paint.Style.FILL);
        RectF rect;
        if (h2 != null) {
            if (h1.getLineID() == h2.getLineID()) {
                rect = new RectF(h1.getRect().left * zoom,
                        h2.getRect().top * zoom,
                        h2.getRect().left * zoom,
                        h1.getRect().bottom * zoom);
            } else {
                rect = new RectF(h1.getRect().left * zoom,
                        h1.getRect().top * zoom,
                        h1.getRect().right * zoom,
                        h1.getRect().bottom * zoom);
            }
        } else {
            rect = new RectF(h1.getRect().left * zoom,
                    h1.getRect().top * zoom,
                    h1.getRect().right * zoom,
                    h1.getRect().bottom * zoom);
        }
        canvas.drawRect(rect, paint);
    }

    /**
     * Shows the selection popup anchored at the given stick and hands the highlighted data to the
     * callback; exceptions, such as a null highlight, are only printed.
     */
    public void showStickPopup(StickView s) {
        try {
            if (getHighlightPopup() != null) {
                getHighlightPopup().setHighlightObj(highlight);
                getHighlightPopup().show(s, highlight.getHighlightedText());
            }
            if (callback != null) {
                callback.onHighlightData(highlight.getHighlightedData(), nearBottom);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only highlights with note data get an icon. The tag holds the local ID, so an icon already
     * present for that ID is not added twice; the view is still constructed before that check.
     */
    public void addNoteView(HighlightVO h) {
        if (!h.getNoteData().isEmpty()) {
            CustomAssetView view = new CustomAssetView(context);
            view.setData(h, false);
            if (pageLayout != null && pageLayout.findViewWithTag(h.getLocalID()) == null) {
                view.setTag(h.getLocalID());
                view.setListener(this);
                pageLayout.addView(view);
            }
        }
    }

    @Override
    public void onNoteTapped(CustomAssetView tappedView) {
        highlight = tappedView.getData();
        ArrayList<HighlightVO> overlappingNotes = findOverlappingNotes(tappedView);
        if (overlappingNotes.size() > 1) {
            if (noteGroupPopup != null) {
                noteGroupPopup.dismissPopup();
                noteGroupPopup = null;
            }
            noteGroupPopup = new NoteGroupPopup(context);
            noteGroupPopup.setNotes(overlappingNotes);
            noteGroupPopup.setListener(this);
            noteGroupPopup.show(tappedView);
        } else {
            GlobalDataManager.getInstance().broadcastNotetaped(tappedView.getData());
        }
    }

    /**
     * Places both sticks in zoomed pixels, sized from the end stick image. Example: a 40x60 image
     * gives a 39 px offset; a first word at (100, 200, 140, 220) with zoom 1.5 puts the start
     * stick at x 130 and y 261 with height 69. The end stick sits at the last word's right edge
     * and top without the offset. An empty word list leaves them where they were, but
     * refreshSticks still runs.
     */
    public void updateSticks(HighlightVO h, float zoom) {

        Drawable resDraw = context.getResources().getDrawable(R.drawable.end);
        if (getHighlightPopup().getEndStick() != null) {
            resDraw = getHighlightPopup().getEndStick();
        }
        int imageHeight = (int) (resDraw.getIntrinsicHeight() * .66);
        int imageY = imageHeight;
        int imageX = (int) resDraw.getIntrinsicWidth();
        if (h != null && h.getWordRectVos().size() > 0) {
            int startStickHeight = (int) (h.getWordRectVos().get(0).getRect().height() * zoom + imageHeight);
            int startStickX = (int) ((h.getWordRectVos().get(0).getRect().left * zoom) - (imageX / 2));
            int startStickY = (int) ((h.getWordRectVos().get(0).getRect().top * zoom) - imageY);

            startStick.setStickX(startStickX);
            startStick.setStickY(startStickY);
            startStick.setStickHeight(startStickHeight);
            startStick.setStickWidth(imageX);

            startStick.setVisibility(View.VISIBLE);

            int endStickHeight = (int) ((h.getWordRectVos().get(h.getWordRectVos().size() - 1).getRect().height() * zoom) + imageHeight);
            int endStickX = (int) ((h.getWordRectVos().get(h.getWordRectVos().size() - 1).getRect().right * zoom - (imageX / 2)));
            int endStickY = (int) ((h.getWordRectVos().get(h.getWordRectVos().size() - 1).getRect().top) * zoom);

            endStick.setStickX(endStickX);
            endStick.setStickY(endStickY);
            endStick.setStickHeight(endStickHeight);
            endStick.setStickWidth(imageX);

            endStick.setVisibility(View.VISIBLE);

        }
        refreshSticks();
    }

    /**
     * A note dropped onto a page of another folio is ignored.
     */
    private void dropNoteIfSamePage(DragEvent event) {
        if (page.getFolioID().equals(dragNoteView.getData().getFolioID())) {
            dropNote(event);
        }
    }

    @Override
    public void onHighlightTapped(HighlightVO noteVO) {
        GlobalDataManager.getInstance().broadcastNotetaped(noteVO);
    }

    @Override
    public void onNoteLongPressed(CustomAssetView tappedView) {
        GlobalDataManager.getInstance().broadcastLongpressNotetaped(tappedView);
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }


    /**
     * Rect.contains includes the left and top edges and excludes the right and bottom ones.
     */
    private boolean containsPoint(Point point, Rect rect) {
        int x = point.x;
        int y = point.y;
        return rect.contains(x, y);
    }

    /**
     * Finds the first protractor whose hit square contains the event point and opens a popup to
     * delete it. The point is divided by zoom, and the square of plus and minus 40 times the
     * global scale is built in zoomed pixels and then divided back.
     */
    private void handleProtractorDrag(MotionEvent event) {
        ArrayList<PentoolVO> allProtractorData = SDKManager.getInstance().getAllProtractorData(page.getFolioID());


        for (PentoolVO pentoolVO : allProtractorData) {
            if (pentoolVO.getPointarray().size() == 4 && !pentoolVO.ismPentool()) {

                RectF rectF = new RectF();
                Point point1 = new Point((int) (event.getX() / getZoom()), (int) (event.getY() / getZoom()));


                float radius = GlobalDataManager.getInstance().getScale() * 40;
                float protractorCordinateX = pentoolVO.getPointarray().get(0).x * getZoom();
                float protractorCordinateY = pentoolVO.getPointarray().get(0).y * getZoom();
                float protractorWidthCoordinateX = pentoolVO.getPointarray().get(1).x * getZoom();
                float protractorWidthCoordinateY = pentoolVO.getPointarray().get(1).y * getZoom();
                float protractorHeightCoordinateX = pentoolVO.getPointarray().get(3).x * getZoom();
                float protractorHeightCoordinateY = pentoolVO.getPointarray().get(3).y * getZoom();

                float left = protractorCordinateX - radius;
                float top = protractorCordinateY - radius;
                float right = protractorCordinateX + radius;
                float bottom = protractorCordinateY + radius;

                double startAngle = Math.atan2(protractorWidthCoordinateY - protractorCordinateY, protractorWidthCoordinateX - protractorCordinateX);
                double endAngle = Math.atan2(protractorHeightCoordinateY - protractorCordinateY, protractorHeightCoordinateX - protractorCordinateX);


                left = left / getZoom();
                top = top / getZoom();
                right = right / getZoom();
                bottom = bottom / getZoom();


                RectF rectF1 = new RectF(left, top, right, bottom);
                if (rectF1.contains(point1.x, point1.y)) {
                    protractorSelected = true;
                    GlobalDataManager.getInstance().setmProtractorAreaAvailable(true);
                    if (GlobalDataManager.getInstance().ismProtractorAreaAvailable()) {
                        try {
                            protractorPopup = new QuickAction(context);
                            SDKManager.getInstance().setActiveProtractPopup2(protractorPopup);
                            protractorPopup.setAlertLayout(R.layout.protractor_popup_layout);
                            protractorPopup.getDialog().setCanceledOnTouchOutside(true);
                            Button button = (Button) protractorPopup.findViewById(R.id.deleteH);
                            typeface = Typefaces.get(context, context.getResources().getString(R.string.kitaboo_font_file_name));
                            button.setTypeface(typeface);
                            button.setAllCaps(false);
                            button.setText(PlayerUIConstants.HC_DELETE_IC_TEXT);
                            // The popup is anchored at the recorded touch point, with the same
                            // landscape shift for odd page IDs as in onProtractorTap.
                            Point point2 = new Point((int) touchPoint.x, (int) touchPoint.y);

                            protractorPopup.setProtractorActive(true);
                            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                if (page.getPageID() % 2 == 0) {
                                    protractorPopup.show(new RectF(point2.x, point2.y, 0, 0));
                                } else {
                                    protractorPopup.show(new RectF(point2.x + GlobalDataManager.getInstance().getPagesContainerWidth(), point2.y, 0, 0));
                                }
                            } else {
                                protractorPopup.show(new RectF(point2.x, point2.y, 0, 0));
                            }

                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    DialogUtils.showYesNoAlert(new View(context), context, context.getResources().getString(R.string.delete_note_title), context.getResources().getString(R.string.delete_protractor), new OnDialogYesNoActionListner() {
                                        @Override
                                        public void onNegativeClick(Object type) {
                                            protractorPopup.dismiss();
                                            if (protractorPopup != null && protractorPopup.getDialog() != null) {
                                                protractorPopup.getDialog().dismiss();
                                            }
                                        }

                                        @Override
                                        public void onPostiveClick(Object type) {

                                            // Confirming marks the protractor mode "D", unsynced,
                                            // unsubmitted and timestamped. A positive UGC ID sends
                                            // it as an update; otherwise it is deleted through the
                                            // global manager.
                                            pentoolVO.setMode("D");
                                            pentoolVO.setSyncStatus(false);
                                            pentoolVO.setIsSubmitted(false);
                                            pentoolVO.setDateTime(Utils.getDateTime());
                                            if (pentoolVO.getUGCID() > 0) {
                                                GlobalDataManager.getInstance().updateProtractor(pentoolVO);
                                            } else {
                                                GlobalDataManager.getInstance().deleteProtractor(pentoolVO);
                                            }
                                            if (protractorPopup != null && protractorPopup.getDialog() != null) {
                                                protractorPopup.getDialog().dismiss();
                                            }
                                            protractorSelected = false;

                                        }
                                    });

                                }
                            });
                            // After a popup has been shown, no further protractor is examined.
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached only when building the popup failed; the flags stay set and the loop
                    // ends.
                    protractorSelected = true;
                    GlobalDataManager.getInstance().setmProtractorAreaAvailable(true);
                    break;

                } else {
                    protractorSelected = false;
                }
            }
        }


    }

    @Override
    public void dismissPopups() {
        if (deletePopup != null) {
            deletePopup.dismiss();
        }

        if (protractorPopup != null) {
            protractorPopup.dismiss();
        }
    }

    /**
     * Starts a system drag of an annotation view, with its local ID as the plain-text clip and the
     * view as local state; failures are only printed.
     */
    public void startAnnotationDrag(CustomAnnotationsView v) {
        annotationView = v;
        try {
            ClipData.Item item = new ClipData.Item("" + ((CustomAnnotationsVO) annotationView.getData()).getLocalID());
            String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};

            ClipData data = new ClipData("" + ((CustomAnnotationsVO) annotationView.getData()).getLocalID(), mimeTypes, item);
            shadowBuilder = new View.DragShadowBuilder(annotationView);
            annotationView.startDragAndDrop(data, shadowBuilder, annotationView, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An annotation dropped on its own folio's page is moved; on another page it is only broadcast
     * unchanged.
     */
    private void handleAnnotationDrop(DragEvent event) {
        if (page.getFolioID().equals((((CustomAnnotationsVO) annotationView.getData()).getFolioID())))
            moveAnnotation(event);
        else {
            CustomAnnotationsVO item = (CustomAnnotationsVO) annotationView.getData();
            GlobalDataManager.getInstance().updateAnnotations(item);
        }
    }

    /**
     * Returns the point unchanged when a 250x120 dp box fits at it (isPointInPage); otherwise it
     * moves the point half a box inward from the edge or corner it is near. Example at 2 px per dp
     * in a 1000x800 layout: (950, 400) matches the right-edge branch and becomes (700, 400). A
     * point exactly on a box boundary matches no branch and is returned as is.
     */
    private Point computePopupPosition(Point point, Rect rect) {
        inBounds = false;
        int controlItemWidth = (int) Utils.dpToPx(250);
        int controlItemHeight = (int) Utils.dpToPx(120);
        int x = point.x;
        int y = point.y;
        if ((point.x) > controlItemWidth / 2 && point.y > controlItemHeight / 2) {
            inBounds = isPointInPage(point);
        }
        if (inBounds) {

        } else if ((point.x) < controlItemWidth && point.y < controlItemHeight) {
            x += (controlItemWidth / 2);
            y += (controlItemHeight / 2);
        } else if ((point.x) > (pageLayout.getWidth() - controlItemWidth)
                && point.y < controlItemHeight) {
            x = (point.x - (controlItemWidth / 2));
            y += (controlItemHeight / 2);
        } else if ((point.x) > (pageLayout.getWidth() - controlItemWidth)
                && point.y > (pageLayout.getHeight() - controlItemHeight)) {
            x = (point.x - (controlItemWidth / 2));
            y = (point.y - (controlItemHeight / 2));
        } else if ((point.x) < controlItemWidth
                && point.y > (pageLayout.getHeight() - controlItemHeight)) {
            x += (controlItemWidth / 2);
            y = (point.y - (controlItemHeight / 2));
        } else if ((point.x) < controlItemWidth && point.y > controlItemHeight
                && point.y < (pageLayout.getHeight() - controlItemHeight)) {
            x += (controlItemWidth / 2);
        } else if ((point.x) > (controlItemWidth) && point.y < controlItemHeight
                && (point.x) < (pageLayout.getWidth() - controlItemWidth)) {
            y += (controlItemHeight / 2);
        } else if ((point.x) > (pageLayout.getWidth() - controlItemWidth)
                && point.y > (controlItemHeight)
                && point.y < (pageLayout.getHeight() - controlItemHeight)) {
            x = (point.x - (controlItemWidth / 2));
        } else if ((point.x) > (controlItemWidth)
                && point.y > (pageLayout.getHeight() - controlItemHeight)
                && (point.x) < (pageLayout.getWidth() - controlItemWidth)) {
            y = (point.y - (controlItemHeight / 2));
        }
        point = new Point(x, y);
        return point;
    }

    /**
     * Replaces the looked-up word with an empty one, switches to navigation mode and redraws;
     * chapterPosition is not read.
     */
    public void clearSelection(int chapterPosition) {
        selectedWord = new WordRectVO();
        GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
        invalidatePage();
    }

    /**
     * Ends the text selection of the page as dismissSelection does (committing it if a highlight
     * item was clicked) and stops painting the looked-up word; the reader's mode stays. The event
     * is not read.
     */
    public void clearSelection(MotionEvent event) {
        dismissSelection();
        selectedWord = null;
        invalidatePage();
    }

    /**
     * Selects the page's highlight at this index of its collection for editing; an index outside
     * the collection, such as -1, ends the selection instead.
     */
    public void selectHighlight(int index) {
        // dismissSelection runs before the reference is cleared, so an UNKNOWN placeholder is
        // taken off the page first.
        if (page == null || index < 0 || index >= page.getHighlightColl().size()) {
            dismissSelection();
            highlight = null;
            return;
        }
        setState(HighlightState.EDIT);
        highlight = page.getHighlightColl().get(index);
        invalidatePage();
    }

    /**
     * The reader confirmed or changed a highlight. The one being selected (same object or same
     * local ID) takes the new data and is committed, which broadcasts it to be saved; any other
     * highlight of the page is replaced by the new data.
     */
    public void updateHighlight(HighlightVO h) {
        if (highlight != null && (highlight == h || (h.getLocalID() != -1L && highlight.getLocalID() == h.getLocalID()))) {
            // The page's collection then holds the new object, so the commit and later draws use
            // the same instance.
            if (highlight != h) {
                page.getHighlightColl().remove(highlight);
                page.getHighlightColl().add(h);
            }
            setHighlight(h);
            commitSelection();
            return;
        }
        // For a highlight that is not selected, a page without it is left unchanged apart from the
        // redraw.
        int index = indexOfHighlight(h);
        if (index != -1) {
            page.getHighlightColl().set(index, h);
        }
        invalidatePage();
    }

    /**
     * Adds the highlight to the page unless the page holds it already, and redraws.
     */
    public void drawHighlight(HighlightVO h) {
        if (indexOfHighlight(h) == -1) {
            page.getHighlightColl().add(h);
        }
        invalidatePage();
    }

    /**
     * Position of the highlight in the page's collection, matched by object or by local ID once
     * it has one; -1 when the page does not hold it.
     */
    private int indexOfHighlight(HighlightVO h) {
        for (int i = 0; i < page.getHighlightColl().size(); i++) {
            HighlightVO other = page.getHighlightColl().get(i);
            // A local ID of -1 matches only the identical object.
            if (other == h || (h.getLocalID() != -1L && other.getLocalID() == h.getLocalID())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Opens the highlight of a note icon for editing: its sticks are placed on its words and the
     * highlight popup is shown at the start stick.
     */
    public void startHighlightSelection(CustomAssetView noteView) {
        highlight = noteView.getData();
        setState(HighlightState.EDIT);
        popupActive = true;
        createSticks();
        updateSticks(highlight, zoom);
        // Posted to the start stick so the popup opens after this method returns.
        startStick.post(new Runnable() {
            @Override
            public void run() {
                showStickPopup(startStick);
            }
        });
    }

    public boolean hasHighlightAt(Point point) {
        return getHighlightAt(point) != null;
    }

    /**
     * The page's highlight with a word under the point, given in view pixels of the page
     * layout; null when there is none.
     */
    public HighlightVO getHighlightAt(Point point) {
        if (page == null || page.getHighlightColl() == null) {
            return null;
        }
        // The first highlight in collection order with a word under the point wins, and the point
        // is compared in page units.
        for (HighlightVO h : page.getHighlightColl()) {
            for (WordRectVO word : h.getWordRectVos()) {
                if (word.getRect().contains(point.x / zoom, point.y / zoom)) {
                    return h;
                }
            }
        }
        return null;
    }

    /**
     * The child of the page layout of this type under the point (view pixels); null when none.
     */
    private <T extends View> T childAt(Point point, Class<T> type) {
        Rect bounds = new Rect();
        // Children are scanned from last to first, so the topmost view wins; getHitRect gives
        // bounds in the layout's coordinates, the same space as the point.
        for (int i = pageLayout.getChildCount() - 1; i >= 0; i--) {
            View child = pageLayout.getChildAt(i);
            if (type.isInstance(child)) {
                child.getHitRect(bounds);
                if (bounds.contains(point.x, point.y)) {
                    return type.cast(child);
                }
            }
        }
        return null;
    }

    /**
     * Makes the annotation under the point the one this controller moves on a drop.
     */
    public void selectAnnotationAt(Point point) {
        CustomAnnotationsView view = childAt(point, CustomAnnotationsView.class);
        if (view != null) {
            annotationView = view;
            annotation = (CustomAnnotationsVO) view.getData();
        }
    }

    /**
     * The data of the annotation under the point (view pixels), or null when there is none.
     */
    public CustomAnnotationsVO getAnnotationAt(Point point) {
        CustomAnnotationsView view = childAt(point, CustomAnnotationsView.class);
        return view == null ? null : (CustomAnnotationsVO) view.getData();
    }

    /**
     * Makes the text annotation under the point the SDK's active one.
     */
    public void selectTextAnnotationAt(Point point) {
        ScalableEditText view = childAt(point, ScalableEditText.class);
        if (view != null) {
            SDKManager.getInstance().setActivatedAnnotationVO(view);
        }
    }

    /**
     * The text annotation view under the point (view pixels), or null when there is none.
     */
    public ScalableEditText getTextAnnotationAt(Point point) {
        return childAt(point, ScalableEditText.class);
    }

}
