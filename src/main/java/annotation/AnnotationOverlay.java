/*
 * Draws reading overlays on a page (highlights, pen strokes, the current read-aloud rectangle and
 * per-sentence highlights), places child views such as assets, links, notes and text boxes by
 * scaling their stored page coordinates with the current zoom, and routes touches by the global
 * player mode. Shared state lives in the GlobalDataManager and SDKManager singletons. The overlay
 * registers for refreshes when constructed and unregisters in destroy. setPenToolManager and
 * setHighlightManager must run before the first draw, layout or touch, because those paths use the
 * pen drawer, and in places the controller, without a null check. The zoom from setScale feeds
 * child placement and drawing, and is pushed to both helpers.
 */
package annotation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.util.Pair;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.GestureDetectorCompat;

import com.rentalio.bookreader.views.link.DraggableWebViewPlayer;
import com.rentalio.bookreader.views.link.GlossaryView;
import com.rentalio.bookreader.views.link.InlineAudioView;
import com.rentalio.bookreader.views.link.InlineVideoPlayer;
import com.rentalio.bookreader.views.link.InlineWebViewDialog;
import com.rentalio.bookreader.views.link.LinkDropDownViewer;
import com.rentalio.bookreader.views.link.LinkEditFIBView;
import com.rentalio.bookreader.views.link.LinkVideoView;
import com.rentalio.bookreader.views.link.LinkView;
import com.rentalio.commons.Constants.Constants;
import com.rentalio.commons.Constants.PlayerUIConstants;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.interfaces.IDestroyable;
import com.rentalio.commons.listener.RefreshListener;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.utils.Utils;
import com.rentalio.customui.popup.HighlightActionView;
import com.rentalio.customui.textAnnotation.CustomFloatingActionButton;
import com.rentalio.customui.views.CustomAnnotationsVO;
import com.rentalio.customui.views.CustomAnnotationsView;
import com.rentalio.customui.views.ScalableEditText;
import com.rentalio.epubreader.R;

import app.highlight.CustomAssetView;
import app.highlight.HighlightController;
import app.highlight.StickView;
import app.hotspot.HotspotLink;
import pen.draw.PenDrawer;
import app.reader.PageView;

public class AnnotationOverlay extends RelativeLayout implements IDestroyable, RefreshListener {

    /**
     * One paint is shared by the read-aloud and sentence drawing; each of those sets its own
     * colour and alpha before drawing.
     */
    private Paint paint;
    /**
     * Fed only on the default path of onTouchEvent, after every special mode has had its chance to
     * consume the event.
     */
    private GestureDetectorCompat gestureDetector;
    private HighlightController highlightManager;
    /**
     * Scale factor applied to stored page coordinates and sizes; 1.0 means unscaled.
     */
    private float zoom = 1.0f;
    /**
     * Used without a null check in onDraw, onTouchEvent and setScale.
     */
    private PenDrawer penToolManager;


    public AnnotationOverlay(Context context) {
        super(context);
        setup();
    }

    // region Initialization
    private void setup() {
        // The listener is an inner class, so its callbacks reach this overlay's highlight
        // controller.
        this.gestureDetector = new GestureDetectorCompat(getContext(),
                new GestureListener());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Only an initial colour; every draw path sets its own colour before painting.
        paint.setColor(getContext().getResources().getColor(R.color.audio_sync_background_color));
        // Needed so that refresh() is called when global data changes; destroy() removes this
        // registration.
        GlobalDataManager.getInstance().addRefreshListeners(this);
        // With splitting off, the later pointers of a multi-touch gesture go to the child that got
        // the first pointer instead of being split among children.
        setMotionEventSplittingEnabled(false);
        // The overlay draws the highlights and pen strokes itself, which a layout skips unless
        // told otherwise.
        setWillNotDraw(false);
    }

    // endregion

    private void drawPageHighlights(Canvas canvas, String color) {
        // Without a sentence list there is nothing to draw.
        if(GlobalDataManager.getInstance().getSentenceAsRectList() == null){
            return;
        }

        // Each entry pairs a page id with an unscaled rectangle. The following entry is passed
        // along so a sentence can stop where the next one begins, even if that entry belongs to
        // another page.
        for(int i = 0; i <= GlobalDataManager.getInstance().getSentenceAsRectList().size()-1; i++) {
            final Pair<Long, RectF> sentenceRect= GlobalDataManager.getInstance().getSentenceAsRectList().get(i);
            Pair<Long, RectF> nextSentenceRect= null;
            if ( i < GlobalDataManager.getInstance().getSentenceAsRectList().size()-1){
                nextSentenceRect = GlobalDataManager.getInstance().getSentenceAsRectList().get(i+1);
            }
            // Only sentences on the page this overlay's controller shows are drawn; the controller
            // must be set by now.
            if(sentenceRect.first.longValue() == highlightManager.getPage().getPageID()) {
                // setColor resets alpha, so alpha 100 of 255 is applied afterwards to keep the
                // fill translucent.
                paint.setColor(Color.parseColor(color));
                paint.setAlpha(100);
                drawSentenceRect(canvas, sentenceRect,nextSentenceRect);
            }

        }
    }

    @Override
    public void destroy() {
        // Unregistered first so a late refresh cannot redraw a view that is being torn down.
        GlobalDataManager.getInstance().removeRefreshListeners(this);
        if (highlightManager != null) {
            highlightManager.destroy();
            // Cleared so later draws and touches skip the highlight work guarded by null checks.
            highlightManager = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Records the raw touch point, relative to this overlay, before any child sees the event.
        SDKManager.getInstance().setParentTouchEventX(ev.getX());
        SDKManager.getInstance().setParentTouchEventY(ev.getY());
        return super.dispatchTouchEvent(ev);
    }

    public float getCurrZoom() {
        return zoom;
    }

    public HighlightController getHighlightManager() {
        return highlightManager;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        // In text-annotation mode a drop ends dragging an annotation; in any other mode it is
        // handled as a note drop.
        if (GlobalDataManager.getInstance().getCurrMode() == GlobalDataManager.PlayerState.TEXT_ANNOTATIONS) {
            highlightManager.handleDragEnded(event);
        } else {
            highlightManager.handleNoteDrop(event);
        }

        // Returning true for every event, including the start of a drag, keeps this view receiving
        // the rest of that drag.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.d("Draw", "canvas");
        // Paint order decides what ends up on top: highlights, then pen strokes, then the
        // read-aloud rectangle, then sentence highlights.
        super.onDraw(canvas);
        if (getHighlightManager() != null) {
            Log.d("Draw", "drawHighlight");
            getHighlightManager().drawHighlights(canvas);
        }
        penToolManager.drawPens(canvas);

        drawAudioSync(canvas, GlobalDataManager.getInstance().getCurrentASMenucolor());
        drawPageHighlights(canvas,GlobalDataManager.getInstance().getCurrentAScolor());

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // The overlay's current height is recorded on each layout pass.
        SDKManager.getInstance().setPageHeightDiff(getHeight());
        for (int v = 0; v < getChildCount(); v++) {
            // The layout pass uses each child's measured size (isMeasure false) and lays it out at
            // the rectangle's edges.
            final Rect child = computeChildRect(getChildAt(v), false);
            getChildAt(v).layout(child.left, child.top, child.right, child.bottom);
            PageView pageViewTmpRemove = null;
            // The cast throws for children that are not page views; those are caught, laid out,
            // and skipped for zoom.
            try {
                pageViewTmpRemove = ((PageView) getChildAt(v));
            }catch (Exception e){
                e.printStackTrace();
            }

            if(pageViewTmpRemove != null) {
                // Page views receive the zoom only after they are positioned.
                pageViewTmpRemove.setZoomScale(zoom);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The overlay always takes the full size it is offered, whatever the spec mode.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        for (int v = 0; v < getChildCount(); v++) {
            // The measure pass sizes from layout params (isMeasure true), writes the scaled size
            // back into those params, and then measures the child.
            final Rect child = computeChildRect(getChildAt(v), true);
            getChildAt(v).getLayoutParams().width = child.width();
            getChildAt(v).getLayoutParams().height = child.height();
            measureChild(getChildAt(v), w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("Annotations","onTouchEvent");
        // Any focused field loses focus on every touch, before the mode is checked.
        Utils.clearFocusIfAny(getContext());

        if (GlobalDataManager.getInstance().getCurrMode() == GlobalDataManager.PlayerState.TEXT_ANNOTATIONS) {
            // Text-annotation mode hands the event to the global manager and then to the default
            // view handling.
            GlobalDataManager.getInstance().annotationCreated(event);
            return super.onTouchEvent(event);
        }
        //Drawer view
        if (GlobalDataManager.getInstance().getCurrMode() == GlobalDataManager.PlayerState.PEN_ENABLE) {
            // Colour and thickness are reread on every event, so a change in the global pen
            // settings applies to the next stroke.
            penToolManager.setPenColor(GlobalDataManager.getInstance().getPenColor());
            penToolManager.setStrokeThickness(GlobalDataManager.getInstance().getPenSize());
            penToolManager.enableDrawing();

            penToolManager.dispatchTouch(event);

            // The event is consumed, so the gesture detector and highlight controller never see
            // pen strokes.
            return true;
        }
        if (GlobalDataManager.getInstance().getCurrMode() == GlobalDataManager.PlayerState.PEN_DISABLE) {
            penToolManager.disableDrawing();
            // Consumed without any gesture or highlight handling.
            return true;
        }

        // Default path: drawing is switched off, then both the gesture detector and the highlight
        // controller see the event.
        penToolManager.disableDrawing();
        this.gestureDetector.onTouchEvent(event);
        if (getHighlightManager() != null) {
            getHighlightManager().handleTouchEvent(event);
        }
        // Any non-default mode other than MODE_TEXT_ANNOTATION consumes the event. In HIGHLIGHT
        // mode with markup add/remove enabled, the current folio is recorded as the audio-playing
        // one and the global manager adds views.
        if (!GlobalDataManager.getInstance().isInDefaultMode() && GlobalDataManager.getInstance().getCurrMode() !=GlobalDataManager.PlayerState.MODE_TEXT_ANNOTATION ) {
            if (SDKManager.getInstance().isAddRemoveMarkups() && GlobalDataManager.getInstance().getCurrMode() == GlobalDataManager.PlayerState.HIGHLIGHT ){
                SDKManager.getInstance().setCurrentAudioPlayingFolioID(SDKManager.getInstance().getCurrentFolioId());
                GlobalDataManager.getInstance().addViews(true);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void refresh() {
        // postInvalidate schedules onDraw and may be called from a thread other than the UI
        // thread.
        postInvalidate();
    }

    // region Setters
    public void setCustomHighlighView(HighlightActionView highlighView){

    }

    public void setHighlightManager(HighlightController highlightManager) {
        // The controller gets a back-reference to this layout before its factory is built; a null
        // argument throws here.
        this.highlightManager = highlightManager;
        this.highlightManager.setPageLayout(this);
        this.highlightManager.initFactory();
    }

    public void setPenToolManager(PenDrawer pen) {
        this.penToolManager = pen;
        // Drawing is enabled right away; onTouchEvent then turns it on or off to match the mode.
        this.penToolManager.setView2(this);
        this.penToolManager.enableDrawing();
    }

    public void setScale(float scale) {
        // Only stores and forwards the scale; nothing here requests a new layout or redraw.
        this.zoom = scale;
        this.penToolManager.setZoom(scale);
        if (getHighlightManager() != null)
            getHighlightManager().setZoom(scale);
    }
    // endregion

    private Rect computeChildRect(View child, boolean isMeasure) {
        // padding is the factor for sizes, while zoom is the factor for positions; both start
        // equal.
        float padding = zoom;
        SDKManager.getInstance().setTopLeftScale(zoom);
        SDKManager.getInstance().setRightBottomScale(padding);

        PageView pageView = null;
        HotspotLink data = null;

        // Children that are not page views leave pageView and data null and are placed from their
        // layout margins.
        try{
            pageView = (PageView) child;
            Log.d("AssetLayout",pageView+"");
        }catch (Exception e){
            Log.d("AssetLayout",e+"");
            e.printStackTrace();
        }

        if(pageView != null) {
            data = pageView.getData();
            Log.d("AssetLayout",data+"");
            // Zoomable or flexible children scale their size with the zoom; all others keep their
            // stored size (factor 1).
            if(pageView.isZoomable() || data.isFlexible()){
                padding = zoom;
            } else {
                padding = 1.0f;
            }
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
        int width, height;
        // E.g. zoom 2, layout params 40x20, data at (100, 50) in the default branch: the size is
        // 80x40, the origin (200, 100), and the result Rect(200, 100, 280, 140).
        if (isMeasure) {
            width = (int) ((lp.width) * padding);
            height = (int) ((lp.height) * padding);
        } else {
            width = (int) (child.getMeasuredWidth() * padding);
            height = (int) (child.getMeasuredHeight() * padding);
        }
        int left = 0;
        int top = 0;
        if (data != null)  {
            // Both branches place the child at the scaled data point. For fill-in-the-blank views
            // the scaled top is also stored in the global link-margin map under the link id.
            if (child.getClass().equals(LinkEditFIBView.class) || child.getClass().equals(LinkDropDownViewer.class)) {

                left = (int) (data.getX() * zoom);
                top = (int) (data.getY() * zoom);
                if(child.getClass().equals(LinkEditFIBView.class)){
                    int mMargin = top;
                    String linkID = String.valueOf(((LinkEditFIBView) child).getData().getLinkID());
                    GlobalDataManager.getInstance().getLinkMargin().put(linkID,mMargin);
                }
            }else {
                left = (int) (data.getX() * zoom);
                top = (int) (data.getY() * zoom);
            }
        }
        else {
            // Children without data are placed at their layout margins scaled by zoom.
            left = (int) (lp.leftMargin * zoom);
            top = (int) (lp.topMargin * zoom);
        }
        // The asset is centred on its scaled point, e.g. x 100, zoom 2, width 60 gives left 170.
        // It snaps to the left edge when its highlighted data is non-empty, and is clamped at 0 on
        // both axes.
        if (child.getClass().equals(CustomAssetView.class)) {
            int left2 = (int) (data.getX() * zoom) - width / 2;
            if(!((CustomAssetView)child).getData().getHighlightedData().equalsIgnoreCase("")){
                left2 = 0;
            }
            int top2 = (int) (data.getY() * zoom) - height / 2;

            if (left2 < 0)
                left2 = 0;
            if (top2 < 0)
                top2 = 0;

            left = left2;
            top = top2;
            width = left + width;
            height = top + height;

        }else if (child.getClass().equals(CustomAnnotationsView.class)) {
            try{
                // A frame size of 0 falls back to 250 dp by 120 dp. The frame is in pixels, as
                // the box saves it, and the box is not zoomable, so its size is not scaled. The
                // view is then centred on the scaled frame point, and kept on the page.
                if(((CustomAnnotationsVO)data).getFrameWidth() == 0){
                    width = Utils.dpToPx(250);
                }else{
                    width = ((CustomAnnotationsVO) data).getFrameWidth();
                }
                if(((CustomAnnotationsVO)data).getFrameHeight() == 0){
                    height = Utils.dpToPx(120);
                }else{
                    height = ((CustomAnnotationsVO) data).getFrameHeight();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            left = (int) (((CustomAnnotationsVO) data).getFrameX() * zoom) - width / 2;
            top = (int) (((CustomAnnotationsVO) data).getFrameY() * zoom) - height / 2;
            // Keeps the box inside the overlay. E.g. measured width 1000, width 300, frame x 480
            // at zoom 2: 960-150 is 810, capped to 700. A box wider than the overlay pins to 0.
            left = Math.max(0, Math.min(left, getMeasuredWidth() - width));
            top = Math.max(0, Math.min(top, getMeasuredHeight() - height));
            width = left + width;
            height = top + height;
        }else if (child.getClass().equals(InlineVideoPlayer.class) || child.getClass().equals(InlineWebViewDialog.class)) {
            left = (int) (data.getX() * zoom);
            top = (int) (data.getY() * zoom);
            SDKManager.getInstance().setTopLeftScale(zoom);

            // The box string is split on ';', and its third and fourth fields give width and
            // height. Fewer than four fields, or a non-numeric field, throws here.
            String box = (((LinkVO) data).getBox());
            String[] splitString = box.split(";");
            width = (int) Float.parseFloat(splitString[2]);
            height = (int) Float.parseFloat(splitString[3]);
            width = (int) (left + width * padding);
            height = (int) (top + height * padding);
            SDKManager.getInstance().setRightBottomScale(padding);

        }
        else if (child.getClass().equals(DraggableWebViewPlayer.class)) {
            left = (int) (data.getX() * zoom);
            top = (int) (data.getY() * zoom);

            String box = (((LinkVO) data).getBox());
            String[] splitString = box.split(";");
            // The box size is truncated, multiplied by the current zoom and then by padding, so a
            // zoomable player grows with both factors.
            float widthFactor = (int) Float.parseFloat(splitString[2]) * getCurrZoom();
            float heightFactor = (int) Float.parseFloat(splitString[3]) * getCurrZoom();
            width = (int) (left + widthFactor * padding);
            height = (int) (top + heightFactor * padding);
        }
        else if (child.getClass().equals(InlineAudioView.class)) {
            left = (int) (data.getX() * zoom);
            top = (int) (data.getY() * zoom);
            SDKManager.getInstance().setTopLeftScale(zoom);

            String box = (((LinkVO) data).getBox());
            String[] splitString = box.split(";");
            // Same box handling as the inline video player, with the parsed size truncated to
            // whole pixels before scaling.
            int widthFactor = (int) Float.parseFloat(splitString[2]);
            int heightFactor = (int) Float.parseFloat(splitString[3]);
            width = (int) ((left + widthFactor * padding));
            height = (int) ((top + heightFactor * padding));
            SDKManager.getInstance().setRightBottomScale(padding);
        } else if (child.getClass().equals(LinkVideoView.class)) {
            left = (int) (data.getX() * zoom);
            top = (int) (data.getY() * zoom);
            String box = (((LinkVO) data).getBox());
            String[] splitString = box.split(";");
            // As for the draggable player, the box size is multiplied by the zoom and then by
            // padding to find the right and bottom edges.
            float widthFactor = (int) Float.parseFloat(splitString[2]) * getCurrZoom();
            float heightFactor = (int) Float.parseFloat(splitString[3]) * getCurrZoom();
            float val = Math.min(widthFactor, heightFactor);
            int den = getContext().getResources().getDisplayMetrics().densityDpi;

            float w = ((getContext().getResources().getInteger(R.integer.link_ic_size)) * den / PlayerUIConstants.BASE_DPI);
            float h = ((getContext().getResources().getInteger(R.integer.link_ic_size)) * den / PlayerUIConstants.BASE_DPI);

            width = (int) (left + widthFactor * padding);

            height = (int) (top + heightFactor * padding);
        }
        else if (child.getClass().equals(StickView.class)) {
            // Sticky views carry their own position and size, used here as they are, without the
            // zoom.
            StickView stickView = (StickView) child;
            left = stickView.getStickX();
            top = stickView.getStickY();
            width = left + stickView.getStickWidth();
            height = top + stickView.getStickHeight();
        }
        else if (child.getClass().equals(LinkDropDownViewer.class)) {
            // The position was already set from the scaled data point above; only the box size,
            // scaled by padding, is added here.
            String box = (((LinkVO) data).getBox());
            String[] splitString = box.split(";");
            int widthFactor = (int) Float.parseFloat(splitString[2]);
            int heightFactor = (int) Float.parseFloat(splitString[3]);
            width = (int) (left + widthFactor * padding);
            height = (int) (top + heightFactor * padding);
        }
        else if (child.getClass().equals(LinkEditFIBView.class)) {
            // Same as the drop-down viewer: the position was set earlier, and the right and bottom
            // come from the box size times padding.
            String box = (((LinkVO) data).getBox());
            String[] splitString = box.split(";");
            int widthFactor = (int) Float.parseFloat(splitString[2]);
            int heightFactor = (int) Float.parseFloat(splitString[3]);
            width = (int) (left + widthFactor * padding);
            height = (int) (top + heightFactor * padding);
        }
        else if (child.getClass().equals(ScalableEditText.class)) {
          ScalableEditText scalableEditText = (ScalableEditText) child;
          // The stored centre and size are scaled by zoom, then the box is centred. E.g. centre
          // (50, 50), size 40x20, zoom 2 gives Rect(60, 80, 140, 120). An updated rectangle, if
          // any, replaces this with its own edges, unscaled.
          left = (int) (scalableEditText.getX1() * zoom);
          top = (int) (scalableEditText.getY1() * zoom);
          width = (int) (scalableEditText.getCustomWidth() * zoom);
          height = (int) (scalableEditText.getCustomHeight() * zoom);
          left = left - width / 2;
          top = top - height / 2;
          width = left + width;
          height = top + height;
          if(scalableEditText.getUpdatedRect() != null){
              left = (int) scalableEditText.getUpdatedRect().left;
              top = (int) scalableEditText.getUpdatedRect().top;
              width = (int) scalableEditText.getUpdatedRect().right;
              height = (int) scalableEditText.getUpdatedRect().bottom;
          }
        }
        else if (child.getClass().equals(CustomFloatingActionButton.class)) {
            CustomFloatingActionButton customFloatingActionButton = (CustomFloatingActionButton) child;
            // Centred on the scaled point with a zoom-scaled size, the same way as the scalable
            // text box.
            left = (int) (customFloatingActionButton.getX1() * zoom);
            top = (int) (customFloatingActionButton.getmY1() * zoom);
            width = (int) (customFloatingActionButton.getCustomWidth() * zoom);
            height = (int) (customFloatingActionButton.getCustomHeight() * zoom);
            left = left - width / 2;
            top = top - height / 2;
            width = left + width;
            height = top + height;

        }
        else if (child.getClass().equals(GlossaryView.class)) {
            String box = (((LinkVO) data).getBox());
            String[] splitString = box.split(";");
            int widthFactor = (int) Float.parseFloat(splitString[2]);
            int heightFactor = (int) Float.parseFloat(splitString[3]);
            // The top is nudged down 2 pixels after scaling, and the size follows the zoom rather
            // than padding.
            left = (int) (data.getX() * zoom);
            top =  (int) (data.getY() * zoom + 2);
            width = (int) (left + widthFactor * zoom);
            height = (int) (top + heightFactor * zoom);

        }
        else {
            // The fallback only turns the size into right and bottom edges.
            width = left + width;
            height = top + height;
        }

        if (child.getClass().equals(LinkView.class)) {
            // width and height hold the right and bottom edges here; recover the view's size
            int viewWidth = width - left;
            int viewHeight = height - top;
            String box = (((LinkVO) data).getBox());
            String[] splitString = box.split(";");
            int widthFactor = (int) Float.parseFloat(splitString[2]);
            int heightFactor = (int) Float.parseFloat(splitString[3]);

            // A box at or below (1, 1) with a 1x1 size falls through to a fixed 46-pixel square
            // scaled by padding.
            if (!(data.getX() <= 1 && data.getY() <= 1 && widthFactor == 1 && heightFactor == 1)){
                // "mpo" links, compared case-insensitively, take their box size scaled by zoom.
                if (data.getType().toString().equalsIgnoreCase("mpo")) {
                    left = (int) (data.getX() * zoom);
                    top = (int) (data.getY() * zoom);
                    width = (int) (left + widthFactor * zoom);
                    Log.d("scale", padding + "");
                    height = (int) (top + heightFactor * zoom);
                } else if (widthFactor <= 45 || heightFactor <= 45) {
                    if (!data.isFlexible() && !((LinkVO) data).getAlpha().equalsIgnoreCase("0")) {
                        left = (int) (data.getX() * zoom);
                        top = (int) (data.getY() * zoom);
                        width = left + viewWidth;
                        height = top + viewHeight;
                    }else {

                        left = (int) (data.getX() * zoom);
                        top = (int) (data.getY() * zoom);
                        width = left + viewWidth;
                        height = top + viewHeight;
                    }

                } else if(data.isFlexible()){
                    left = (int) (data.getX()* zoom);
                    top = (int) (data.getY() * zoom);
                    width = (int) (left + widthFactor * padding);
                    height = (int) (top + heightFactor * padding);
                }
                else {
                    // All other links are shifted right and down by half their own size from the
                    // scaled point.
                    left = (int) (data.getX() * zoom) + viewWidth / 2;
                    top = (int) (data.getY() * zoom) + viewHeight / 2;
                    width = left + viewWidth;
                    height = top + viewHeight;
                }
            }else {
                left = (int) (data.getX() * zoom);
                top = (int) (data.getY() * zoom);
                width = (int) (left + 46 * padding);
                height = (int) (top + 46 * padding);
            }


        }

        // Rect takes right and bottom, which width and height hold by this point.
        return new Rect(left, top, width, height);
    }

    private void drawAudioSync(Canvas canvas, String currentASMenucolor) {
        if (GlobalDataManager.getInstance().getCurrAudioSyncRect() == null) {
            return;
        }
        // The read-aloud rectangle is a page id paired with an unscaled rectangle.
        long pageId = GlobalDataManager.getInstance().getCurrAudioSyncRect().first;

        RectF tempRect = GlobalDataManager.getInstance().getCurrAudioSyncRect().second;
        // An empty menu colour falls back to the resource colour with a '#' prefix at alpha 100; a
        // given colour is drawn at alpha 150.
        if (currentASMenucolor.isEmpty()) {
            paint.setColor(Color.parseColor("#" +
                    getContext().getResources().getString(R.string.highlight_read_aloud_color)));
            paint.setAlpha(100);
        }else {
            paint.setColor(Color.parseColor(currentASMenucolor));
            paint.setAlpha(150);
        }
        // Nothing is drawn for a missing rectangle or one with no width.
        if (tempRect == null || tempRect.width()<=0) {
            return;
        }
        // Drawn only on the page this overlay's controller shows.
        if (highlightManager == null || pageId != highlightManager.getPage().getPageID())
            return;

        // The rectangle style fills the scaled box. The underline style draws a line along the
        // scaled bottom edge at a stroke width from resources. Any other type draws nothing.
        if (GlobalDataManager.getInstance().getHighlightType() == Constants.HIGHLIGHT_RECT) {
            tempRect = new RectF(tempRect.left * zoom, tempRect.top * zoom, tempRect.right * zoom, tempRect.bottom * zoom);
            canvas.drawRect(tempRect, paint);
        }
        else if (GlobalDataManager.getInstance().getHighlightType() == Constants.HIGHLIGHT_UNDERLINE){
            paint.setStrokeWidth(getResources().getInteger(R.integer.highlight_underline_size));
            canvas.drawLine(tempRect.left * zoom, tempRect.bottom * zoom, tempRect.right * zoom, tempRect.bottom * zoom, paint);
        }
    }

    private void drawSentenceRect(Canvas canvas, Pair<Long, RectF> sentenceRect, Pair<Long, RectF> nextSentenceRect) {

        RectF tempRect = null;
        if(sentenceRect!=null){
            tempRect = sentenceRect.second;
        }
        RectF nextRect = null;
        if(nextSentenceRect!=null){
            nextRect= nextSentenceRect.second;
        }
        // When the next sentence shares the same top, this one runs from its own left to the next
        // one's left. E.g. lefts 10 and 80 at zoom 2 span 20 to 160. Otherwise its own rectangle
        // is scaled.
        if (nextSentenceRect != null && tempRect != null) {
            if(tempRect.top == nextRect.top) {
                tempRect = new RectF(tempRect.left * zoom, nextRect.top * zoom, nextRect.left * zoom, tempRect.bottom * zoom);
            } else {
                tempRect = new RectF(tempRect.left * zoom, tempRect.top * zoom, tempRect.right * zoom, tempRect.bottom * zoom);
            }
        } else{
            tempRect = new RectF(tempRect.left * zoom, tempRect.top * zoom, tempRect.right * zoom, tempRect.bottom * zoom);
        }
        canvas.drawRect(tempRect, paint);

    }

    /**
     * Acts only when the SDK allows highlighting and the mode is not dictionary, pen or sticky
     * note; it then hands the press to the controller.
     */
    public void handleLongPress(MotionEvent e) {
        Log.d("IMMERSIVE", "onLongPressAsset1");
        if (SDKManager.getInstance().isHighlightEnable()) {
            if ((GlobalDataManager.getInstance().getCurrMode() != GlobalDataManager.PlayerState.DICTIONARY) && (GlobalDataManager.getInstance().getCurrMode() != GlobalDataManager.PlayerState.PEN_ENABLE)) {
                if ((GlobalDataManager.getInstance().getCurrMode() == GlobalDataManager.PlayerState.STICKYNOTE)){
                    return;
                }
                if (getHighlightManager() != null) {
                    Log.d("IMMERSIVE", "onLongPressAsset");
                    getHighlightManager().onProtractorTap(e);
                }
            }
        }

    }


    // region Gesture Listener
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("Gestures", "onDown: " + e.toString());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The first event can be null, in which case the scroll is ignored. Otherwise the
            // scroll distances go to the controller's onFling.
            if (e1!=null) {
                Log.d("Gestures", "onScroll: " + e1.toString() + "-------" + e2.toString());
                if (getHighlightManager()!=null) {
                    getHighlightManager().onFling(e1, e2, distanceX, distanceY);
                }
            }
            return true;
        }
        @Override
        public void onLongPress(MotionEvent e) {
            // A long press on the page starts a text selection (highlight).
            handleLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (e!=null) {
                Log.d("Gestures", "onSingleTapConfirmed: " + e.toString());
            }
            if ((getHighlightManager() != null) && (GlobalDataManager.getInstance().getCurrMode() != GlobalDataManager.PlayerState.DICTIONARY)) {
            getHighlightManager().setNavigationMode(e);
        }

            return true;
        }
    }
    // endregion
}
