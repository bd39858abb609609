/*
 * Lays out one page in its slot and keeps its drawing and overlay in step with the fitted size.
 * onMeasure works out the fit scale from the PDF page size and the slot, sizes the image and
 * overlay to it, and publishes the scale and content size globally. onLayout then starts a
 * RenderTask whenever the fitted size differs from the last one drawn. The first render also reads
 * the page's words and links on the pool, and once its bitmap is shown it starts the asset loader.
 * The public setters route links, search rects and bookmarks to the loader, the page or the
 * overlay.
 */
package com.rentalio.bookreader.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rentalio.bookreader.helper.PageAssetLoader;
import com.rentalio.commons.datamodel.KitabooFixedBook;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.datamodel.PDFPage;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.renderClient.OnPlayerEventsListener;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.threadpool.GlobalThreadPool;
import com.rentalio.commons.utils.Utils;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.WordRectVO;

import java.util.ArrayList;

import annotation.AnnotationOverlay;
import app.highlight.HighlightController;
import db.LinkDatabase;
import pen.draw.PenDrawer;
import tools.PageEventListener;

/**
 * One page of a fixed-layout book or PDF in the pager. It fills its slot of the page container
 * (the whole width, or one half of a two-page spread) and shows the page fitted into it: the
 * page's PDF page drawn into a bitmap, and over it the AnnotationOverlay with the page's
 * highlights, pen strokes, notes, text annotations and link views. Page units (PDF points, the
 * units of the book's word and link positions) are multiplied by the fit scale to give pixels.
 * A blank page (the empty half beside the first page of a spread) has no PDF page and shows
 * nothing.
 */
public class PageView extends RelativeLayout {

    /** The page fills the container alone, centred. */
    public static final int SLOT_SINGLE = 0;
    /** The left page of a spread: it ends at the middle of the container. */
    public static final int SLOT_LEFT = 1;
    /** The right page of a spread: it starts at the middle of the container. */
    public static final int SLOT_RIGHT = 2;

    private final PDFPage page;
    private final KitabooFixedBook book;
    private final PdfPageRenderer renderer;
    private final int pdfPageNo;
    private final int slot;
    private final PageEventListener listener;
    /**
     * Page size in PDF units from the renderer. It is 0 for a blank page, which makes onMeasure
     * leave the content size at 0.
     */
    private final int pageWidth;
    private final int pageHeight;

    private final ImageView pageImage;
    private final AnnotationOverlay assetsViewGroup;
    private final PenDrawer penDrawer;
    private final PageAssetLoader assetLoader;

    /**
     * Fit scale from the last measure, in pixels per page unit; the overlay is told only when it
     * changes.
     */
    private float scale;
    /**
     * Fitted size in pixels that both the image and the overlay take.
     */
    private int contentWidth, contentHeight;
    /**
     * Size of the last render started. It is compared with the content size to know when to draw
     * again, and reset to 0 after a failed render so the next layout retries.
     */
    private int renderedWidth, renderedHeight;
    private RenderTask renderTask;
    /**
     * Set only after the first successful render; it guards the one-time word and link read and
     * the first asset load.
     */
    private boolean assetsLoaded;
    private BookMarkVO bookmark;
    private final Paint bookmarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * @param renderer  the renderer of the book's PDF; null for a blank page
     * @param pdfPageNo the page's index in that PDF
     * @param slot      SLOT_SINGLE, SLOT_LEFT or SLOT_RIGHT
     * @param listener  told when the page has been drawn
     */
    public PageView(Context context, PDFPage page, KitabooFixedBook book, PdfPageRenderer renderer,
                    int pdfPageNo, int slot, PageEventListener listener) {
        super(context);
        this.page = page;
        this.book = book;
        this.renderer = renderer;
        this.pdfPageNo = pdfPageNo;
        this.slot = slot;
        this.listener = listener;
        if (renderer != null) {
            pageWidth = renderer.getPageWidth(pdfPageNo);
            pageHeight = renderer.getPageHeight(pdfPageNo);
            // Each page built writes its size here, so the value is that of the most recently
            // built page.
            SDKManager.getInstance().setPdfPageWidth(pageWidth);
            SDKManager.getInstance().setPdfPageHeight(pageHeight);
        } else {
            pageWidth = 0;
            pageHeight = 0;
        }

        pageImage = new ImageView(context);
        // FIT_XY stretches a bitmap of an earlier size to the current fitted size until the new
        // render arrives.
        pageImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // A real page gets white paper behind it; a blank half shows nothing.
        pageImage.setBackgroundColor(renderer != null ? Color.WHITE : Color.TRANSPARENT);
        addView(pageImage, slotParams());

        assetsViewGroup = new AnnotationOverlay(context);
        // The overlay takes the whole touch sequence, so its gestures (long press to select
        // text) see the finger lift; the pager still takes horizontal swipes from it.
        assetsViewGroup.setClickable(true);
        HighlightController highlightController = new HighlightController(context);
        highlightController.setPage(page);
        assetsViewGroup.setHighlightManager(highlightController);
        penDrawer = new PenDrawer(context);
        penDrawer.setPage(page);
        assetsViewGroup.setPenToolManager(penDrawer);
        addView(assetsViewGroup, slotParams());

        // Blank pages get no loader, which is why the refresh and link methods check it for null.
        assetLoader = renderer != null ? new PageAssetLoader(this, book) : null;
        setWillNotDraw(false);
    }

    private RelativeLayout.LayoutParams slotParams() {
        // Created at 0x0; onMeasure sets the real width and height. A left page aligns to its
        // slot's right edge and a right page to its left edge, so the two pages of a spread meet
        // in the middle; a single page is centred.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        if (slot == SLOT_LEFT) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (slot == SLOT_RIGHT) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        return params;
    }

    public PDFPage getData() {
        return page;
    }

    public AnnotationOverlay getAssetsViewGroup() {
        return assetsViewGroup;
    }

    /**
     * Fits the page into the slot: the page picture and the overlay take the fitted size, and the
     * overlay's scale becomes the fit scale.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (pageWidth > 0 && pageHeight > 0 && width > 0 && height > 0) {
            // The fit keeps the whole page visible. Example: a 600x800 page in a 1080x1600 slot
            // gives min(1.8, 2.0) = 1.8, so the content is 1080x1440, centred vertically.
            float fit = Math.min((float) width / pageWidth, (float) height / pageHeight);
            contentWidth = Math.round(pageWidth * fit);
            contentHeight = Math.round(pageHeight * fit);
            if (fit != scale) {
                scale = fit;
                assetsViewGroup.setScale(fit);
            }
            // Written on every measure, so these global values follow the page measured last.
            GlobalDataManager.getInstance().setSourceScale(fit);
            GlobalDataManager.getInstance().setPagesContainerWidth(contentWidth);
            GlobalDataManager.getInstance().setPagesContainerHeight(contentHeight);
        }
        // Runs even when the fit was skipped, so a blank page keeps its image and overlay at 0x0.
        pageImage.getLayoutParams().width = contentWidth;
        pageImage.getLayoutParams().height = contentHeight;
        assetsViewGroup.getLayoutParams().width = contentWidth;
        assetsViewGroup.getLayoutParams().height = contentHeight;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Draws the page again whenever its fitted size has changed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Right pages skip this, so in a spread the value stays that of the left page.
        if (slot != SLOT_RIGHT) {
            // Distance from the left of the container to the first page, which a drop on that page
            // takes off its x.
            SDKManager.getInstance().setWidthToBeReduced(getLeft() + assetsViewGroup.getLeft());
        }
        // Only a change of fitted size redraws; a relayout at the same size keeps the current
        // bitmap.
        if (renderer != null && contentWidth > 0 && contentHeight > 0
                && (contentWidth != renderedWidth || contentHeight != renderedHeight)) {
            render(contentWidth, contentHeight);
        }
    }

    private void render(int width, int height) {
        // cancel(false) lets the old task's background work finish, but AsyncTask then calls
        // onCancelled instead of onPostExecute, so its bitmap is never shown.
        if (renderTask != null) {
            renderTask.cancel(false);
        }
        // Recorded when the task starts, not when it finishes, so layouts that happen during the
        // render do not start it again.
        renderedWidth = width;
        renderedHeight = height;
        // The scale is fixed at creation, so the task draws at the fit of that moment even if a
        // later measure changes it.
        renderTask = new RenderTask(width, height, scale);
        renderTask.executeOnExecutor(GlobalThreadPool.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reloads the page's highlights, pen strokes, protractors and text annotations and draws them
     * again.
     */
    public void refreshPage() {
        if (assetLoader != null) {
            assetLoader.startPageDataLoad();
        }
        assetsViewGroup.invalidate();
    }

    /**
     * Reloads the page's links with the answers of the review and shows them again.
     */
    public void refreshReview() {
        if (assetLoader != null) {
            assetLoader.reloadPage();
        }
    }

    /**
     * Shows these links on the page.
     */
    public void setLinks(ArrayList<LinkVO> links) {
        if (assetLoader != null) {
            assetLoader.loadLinkCollection(links);
        }
    }

    /**
     * Puts the view over the page as it is, not placed by page position; a view shown elsewhere
     * is moved here.
     */
    public void attachView(View view, String folioID) {
        // Added to the PageView itself, so this RelativeLayout's default rules place it, and it
        // lies over the image and overlay because it is added last.
        detach(view);
        addView(view);
    }

    /**
     * Puts the view among the page's assets, where it is placed by its page position and zoom; a
     * view shown elsewhere is moved here.
     */
    public void addAssetView(View view) {
        detach(view);
        assetsViewGroup.addView(view);
    }

    private void detach(View view) {
        // Taking the view from its old parent first avoids the exception addView throws for a view
        // that already has a parent.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * The page's bookmark; one with a title is marked by a ribbon at the top corner of the page.
     */
    public void setBookmark(BookMarkVO bookmark) {
        this.bookmark = bookmark;
        invalidate();
    }

    public void setSearchHighlightRects(ArrayList<WordRectVO> rects) {
        // A null list is stored as an empty one.
        page.setSearchRects(rects != null ? rects : new ArrayList<WordRectVO>());
        assetsViewGroup.invalidate();
    }

    public void clearSearchHighlightRects() {
        page.getSearchRects().clear();
        assetsViewGroup.invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The ribbon is drawn after the children, so it lies over the page image and the overlay.
        super.dispatchDraw(canvas);
        if (bookmark != null && !TextUtils.isEmpty(bookmark.getBookmarkTitle()) && contentWidth > 0) {
            try {
                // A missing or unparsable colour falls back to the fixed default.
                bookmarkPaint.setColor(Color.parseColor(bookmark.getBookmarkColor()));
            } catch (Exception e) {
                bookmarkPaint.setColor(Color.parseColor("#E94E87"));
            }
            // The ribbon is 12 dp wide and 24 dp tall and sits one ribbon width in from the page's
            // right edge. Its notch is at the centre, 6 dp up from the lower end.
            int size = Utils.dpToPx(12);
            float right = assetsViewGroup.getLeft() + contentWidth - size;
            float top = assetsViewGroup.getTop();
            Path ribbon = new Path();
            ribbon.moveTo(right - size, top);
            ribbon.lineTo(right, top);
            ribbon.lineTo(right, top + size * 2);
            ribbon.lineTo(right - size / 2f, top + size * 1.5f);
            ribbon.lineTo(right - size, top + size * 2);
            ribbon.close();
            canvas.drawPath(ribbon, bookmarkPaint);
        }
    }

    /**
     * Stops the page's work and lets go of its drawing, its overlay and its tools.
     */
    public void release() {
        // The render is cancelled first, so a late result never sets a bitmap on a released page.
        if (renderTask != null) {
            renderTask.cancel(false);
            renderTask = null;
        }
        if (assetLoader != null) {
            assetLoader.cancelRunningTasks();
        }
        pageImage.setImageDrawable(null);
        assetsViewGroup.destroy();
        penDrawer.destroy();
    }

    /**
     * Draws the PDF page into a bitmap of the fitted size on the pool; the first time, the page's
     * words and links are read with it and, once it is shown, the page's highlights, pen strokes
     * and annotations are loaded.
     */
    private class RenderTask extends PageTask<Void, Void, Bitmap> {

        private final int width;
        private final int height;
        private final float renderScale;

        RenderTask(int width, int height, float renderScale) {
            this.width = width;
            this.height = height;
            this.renderScale = renderScale;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before every render, not only the first, so each resize
            // reports a loading start.
            OnPlayerEventsListener eventListener = GlobalDataManager.getInstance().getEventListner();
            if (eventListener != null) {
                eventListener.onPageLoadingStart(page);
            }
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // assetsLoaded is set only on the UI thread after a non-null bitmap, so a failed first
            // render reads the words and links again next time.
            if (!assetsLoaded) {
                assetLoader.loadWordCollection();
                // The link database is opened and closed around this one query.
                LinkDatabase linkDatabase = LinkDatabase.open(getContext(), book.getBookDbPath());
                page.setLinkCollection(linkDatabase.getLinks(page.getFolioID(),
                        SDKManager.getInstance().isTeacherExclusive(), SDKManager.getInstance().getRoleName(),
                        book.getBookID()));
                linkDatabase.close();
            }
            // One page of the document is drawn at a time.
            synchronized (renderer) {
                return renderer.renderPage(pdfPageNo, width, height, 0, 0, width, height, renderScale, false);
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap leaves the old image in place, resets the rendered size so the next
            // layout tries again, and reports the failure.
            if (bitmap == null) {
                renderedWidth = 0;
                renderedHeight = 0;
                OnPlayerEventsListener eventListener = GlobalDataManager.getInstance().getEventListner();
                if (eventListener != null) {
                    eventListener.onPageLoadingFailed(new IllegalStateException("Page " + page.getFolioID() + " could not be drawn"));
                }
                return;
            }
            pageImage.setImageBitmap(bitmap);
            // The asset load starts only after the first page image is shown, so highlights and
            // notes appear over a drawn page.
            if (!assetsLoaded) {
                assetsLoaded = true;
                assetLoader.startPageDataLoad();
            }
            if (listener != null) {
                listener.onPageLoaded(page);
            }
        }

        @Override
        public int getPriority() {
            return 4;
        }
    }
}
