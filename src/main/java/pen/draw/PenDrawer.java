/*
 * Turns touch gestures into pen and eraser strokes on a PDF page, and paints the page's strokes
 * and protractors onto a canvas at the current zoom. Touches reach handleTouch through
 * dispatchTouch only while drawing is enabled. Points are divided by zoom so strokes are stored in
 * page units, and drawPens multiplies them back. A stroke is added to the page's pen collection on
 * ACTION_DOWN (in review mode only under the checks there), so later MOVE points show on the next
 * redraw, and it is broadcast through GlobalDataManager on ACTION_UP. setPage and setView2 must be
 * called before touches or drawing, since handleTouch and drawPens read page and view.
 */
package pen.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.rentalio.commons.datamodel.PDFPage;
import com.rentalio.commons.interfaces.IDestroyable;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.utils.Utils;
import com.rentalio.customui.datamodel.PentoolVO;
import com.rentalio.epubreader.R;

import java.util.ArrayList;

import com.rentalio.commons.utils.DialogUtils;

public class PenDrawer implements IDestroyable {

    private Context context;
    private PDFPage pdfPage;
    /**
     * Scale between page units and view pixels: at 1.5, a page point (200,100) is drawn at
     * (300,150).
     */
    private float zoom = 1.0f;

    public void disableDrawing() {
        drawing = false;
    }

    @Override
    public void destroy() {
        drawing = false;
        if (currentStroke != null)
            currentStroke = null;
        if (pdfPage != null)
            pdfPage = null;
        if (view != null)
            view.invalidate();
        if (page != null)
            page = null;
    }

    public void enableDrawing() {
        drawing = true;
    }

    private boolean drawing;
    private float dashPhase = 0;
    private float radius = 2.02f;
    private float baseOffset = 0;
    private Paint eraserPaint;
    private PentoolVO currentStroke;
    private View view;

    public PenDrawer(Context context) {
        this.context = context;
    }

    public void setView2(View view) {
        this.view = view;
    }

    public boolean dispatchTouch(MotionEvent event) {
        // Returns false while drawing is off, so the event goes on to other handlers; otherwise
        // every event is consumed.
        if (!drawing) {
            return false;
        }

        handleTouch(event);
        return true;
    }


    public void setPage(PDFPage page) {
        this.pdfPage = page;
        // Both references point to the same page here; the review-mode check in handleTouch
        // compares their folio ids.
        this.page = page;
    }

    /**
     * The offscreen layer confines the CLEAR eraser strokes to pen pixels already drawn in it, so
     * the page beneath shows through instead of being punched out. Strokes are drawn in list
     * order, so an eraser only removes strokes added before it. Mode "D" strokes are skipped, and
     * no stroke is drawn while a zoom is in progress. The page's protractors are drawn over them.
     */
    public void drawPens(Canvas canvas) {
        synchronized (canvas) {
            // Layer bounds are the SDK page size scaled by zoom: a 600×800 page at zoom 1.5 gives
            // a 900×1200 layer, and drawing outside it is clipped.
            Point canvasDim = new Point((int) (SDKManager.getInstance().getPdfPageWidth() * zoom), (int) (SDKManager.getInstance().getPdfPageHeight() * zoom));
            int canvasSaveCount = canvas.saveLayer(new RectF(0, 0, canvasDim.x, canvasDim.y), null);
            // A null collection or an active zoom skips all strokes, but the layer is still
            // restored and the protractors are still drawn.
            if (page.getPenColl() != null)
                if (!GlobalDataManager.getInstance().isZoomInProgress()) {
                    if (page.getPenColl().size() > 0) {
                        for (int j = 0; j < page.getPenColl().size(); j++) {
                            final PentoolVO pen = page.getPenColl().get(j);

                            if (!"D".equals(pen.getMode())) {
                                if (pen.isDeletePath()) {
                                    // Each stroke's point list is rebuilt as a path in page units
                                    // and scaled by zoom; the width is scaled the same way, so
                                    // thickness 4 at zoom 2 draws 8 pixels wide.
                                    Path path = pen.arrayToPath(pen.getPointarray());
                                    Path scaledPath = new Path();
                                    Matrix matrix = new Matrix();
                                    matrix.setScale(zoom, zoom);
                                    scaledPath.addPath(path, matrix);
                                    RectF bounds = new RectF();
                                    scaledPath.computeBounds(bounds, true);

                                    Paint paint = new Paint();
                                    paint.setStyle(Paint.Style.STROKE);
                                    paint.setAntiAlias(true);
                                    paint.setDither(true);
                                    paint.setStrokeWidth(pen.getThickness() * zoom);
                                    paint.setColor(context.getResources().getColor(R.color.transparent));
                                    paint.setStrokeJoin(Paint.Join.ROUND);
                                    paint.setStrokeCap(Paint.Cap.ROUND);
                                    // CLEAR makes the covered layer pixels transparent, removing
                                    // earlier strokes under the eraser path; the paint color has
                                    // no effect in this mode.
                                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                                    canvas.drawPath(scaledPath, paint);
                                    eraserPaint = new Paint();
                                    eraserPaint.setColor(Color.GRAY);
                                    eraserPaint.setStyle(Paint.Style.FILL);
                                    // Eraser cursor at the last touch position
                                    if (eraseX != -1 && eraseY != -1) {
                                        Paint whitePaint = new Paint();
                                        whitePaint.setColor(Color.WHITE);
                                        whitePaint.setStyle(Paint.Style.FILL);
                                        whitePaint.setAntiAlias(true);
                                        Paint redPaint = new Paint();
                                        redPaint.setColor(Color.RED);
                                        redPaint.setStyle(Paint.Style.STROKE);
                                        redPaint.setAntiAlias(true);
                                        // The cursor radius comes from the pen size: sizes 1 to 5
                                        // map to 10, 18, 22, 26 and 30 with a matching ring width,
                                        // and any other size uses ten times the size (10 gives
                                        // 100) with the Paint's default ring width.
                                        float radiusss = strokeThickness * 10;
                                        if (strokeThickness == 1) {
                                            redPaint.setStrokeWidth(1f);
                                            radiusss = 10;
                                        } else if (strokeThickness == 2) {
                                            redPaint.setStrokeWidth(2f);
                                            radiusss = 18;
                                        } else if (strokeThickness == 3) {
                                            redPaint.setStrokeWidth(3f);
                                            radiusss = 22;
                                        } else if (strokeThickness == 4) {
                                            redPaint.setStrokeWidth(4f);
                                            radiusss = 26;
                                        } else if (strokeThickness == 5) {
                                            redPaint.setStrokeWidth(5f);
                                            radiusss = 30;
                                        }

                                        // A white fill, then a red outline on the same circle,
                                        // gives a ring over a white disc.
                                        canvas.drawCircle(eraseX, eraseY, radiusss, whitePaint);
                                        canvas.drawCircle(eraseX, eraseY, radiusss, redPaint);
                                    }

                                } else {
                                    Path path = pen.arrayToPath(pen.getPointarray());
                                    Path scaledPath = new Path();
                                    Matrix matrix = new Matrix();
                                    matrix.setScale(zoom, zoom);
                                    scaledPath.addPath(path, matrix);
                                    RectF bounds = new RectF();
                                    scaledPath.computeBounds(bounds, true);

                                    Paint paint = new Paint();
                                    paint.setStyle(Paint.Style.STROKE);
                                    paint.setAntiAlias(true);
                                    paint.setDither(true);
                                    paint.setStrokeWidth(pen.getThickness() * zoom);
                                    try {
                                        // Colors are stored with or without a leading #; one
                                        // without it is prefixed, so 1A2B3C becomes #1A2B3C.
                                        if (pen.getColor().contains("#")) {
                                            paint.setColor(Color.parseColor(pen.getColor()));
                                        } else {
                                            paint.setColor(Color.parseColor("#" + pen.getColor()));
                                        }
                                    } catch (Exception e) {
                                        paint.setColor(Color.parseColor("#010002"));
                                    }
                                    paint.setStrokeJoin(Paint.Join.ROUND);
                                    paint.setStrokeCap(Paint.Cap.ROUND);

                                    canvas.drawPath(scaledPath, paint);
                                }
                            }
                        }
                    }
                }
            // Restoring composites the layer onto the canvas; protractors are drawn afterwards on
            // the canvas itself.
            canvas.restoreToCount(canvasSaveCount);
            drawProtractors(canvas);
        }
    }

    /**
     * A saved protractor of the page is drawn as its two arms, from the vertex (point 0) to points
     * 1 and 3, at the page's zoom: there a touch on the page finds it. It is drawn after the
     * layer, so an eraser does not clear it.
     */
    private void drawProtractors(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3 * zoom);
        paint.setColor(Color.parseColor("#D0342C"));
        for (PentoolVO protractor : page.getProtractorCollection()) {
            ArrayList<Point> points = protractor.getPointarray();
            // Only four-point shapes that are neither pen strokes nor mode D are drawn, and point
            // 2 is not used.
            if (points.size() == 4 && !protractor.ismPentool() && !"D".equals(protractor.getMode())) {
                Path arms = new Path();
                arms.moveTo(points.get(1).x * zoom, points.get(1).y * zoom);
                arms.lineTo(points.get(0).x * zoom, points.get(0).y * zoom);
                arms.lineTo(points.get(3).x * zoom, points.get(3).y * zoom);
                canvas.drawPath(arms, paint);
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs PenDrawer. Each message steps dashPhase
     * and invalidates the view; because the 0 check falls through to the 4 check, one message
     * takes 0 straight to 8, so the cycle is 0, 8, 12, 0.
     */
    Handler animHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dashPhase == 0) {
                dashPhase = 4;
            }
            if (dashPhase == 4) {
                dashPhase = 8;
            } else if (dashPhase == 8) {
                dashPhase = 12;
            } else if (dashPhase == 12) {
                dashPhase = 0;
            }
            if (view != null) {
                view.invalidate();
            }
        }
    };

    ArrayList<Point> points = new ArrayList<>();
    private String penColorHex = "010002";
    private int penColorInt = Color.RED;
    int penType = 1;
    /**
     * Pen size from GlobalDataManager, refreshed on every ACTION_DOWN; it is 10 only until the
     * first touch.
     */
    private int strokeThickness = 10;
    private PDFPage page = new PDFPage();
    private int selection = 0;
    /**
     * -1 in either coordinate means there is no eraser cursor to draw.
     */
    private float eraseX = -1;
    private float eraseY = -1;
    /**
     * The eraser stroke of the current gesture, broadcast on ACTION_UP.
     */
    private PentoolVO deleteStroke = new PentoolVO();

    private void handleTouch(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Color and size are read again for each new gesture, so changes to the shared
                // settings apply from the next stroke.
                setPenColor(GlobalDataManager.getInstance().getPenColor());
                setStrokeThickness(GlobalDataManager.getInstance().getPenSize());
                currentStroke = new PentoolVO();


                if (!GlobalDataManager.getInstance().isInPenDeleteMode()) {

                    if (GlobalDataManager.getInstance().isReviewMode()) {
                        // In review mode the stroke is marked submitted from the start.
                        currentStroke.setIsSubmitted(true);
                    } else {
                        currentStroke.setIsSubmitted(false);
                    }
                    currentStroke.setCreatedbyME(true);
                    Point point = new Point();
                    // Touch coordinates are divided by zoom and truncated to int: x=301 at zoom
                    // 1.5 is stored as 200.
                    point.set((int) (motionEvent.getX() / zoom), (int) (motionEvent.getY() / zoom));
                    currentStroke.setMode("N");
                    currentStroke.addPointsToPointArray(point);
                    currentStroke.setColor(penColorHex);
                    currentStroke.setThickness(strokeThickness);
                    currentStroke.setPageId(page.getPageID() + "");
                    currentStroke.setFolioID(String.valueOf(page.getFolioID()));
                    if (GlobalDataManager.getInstance().isReviewMode()) {
                        // In review mode the stroke joins the page only when both folio ids are
                        // set and equal and the user review map has an entry for that folio;
                        // otherwise, with both ids set, a message is shown, and with either id
                        // null nothing is added or shown.
                        if (page.getFolioID() != null && pdfPage.getFolioID() != null) {
                            if (page.getFolioID().equals(pdfPage.getFolioID()) && GlobalDataManager.getInstance().getUserReviewFolioId() != null && GlobalDataManager.getInstance().getUserReviewFolioId().get(page.getFolioID()) != null) {
                                page.getPenColl().add(currentStroke);
                            } else {
                                DialogUtils.showMessage(new View(context), 0, context, "", context.getString(R.string.not_submitted_pentool_error), null);
                            }
                        }
                    } else {
                        if (page.getPenColl() != null)
                            page.getPenColl().add(currentStroke);
                    }
                    GlobalDataManager.getInstance().setView(view);
                } else {
                    Point point = new Point();
                    point.set((int) (motionEvent.getX() / zoom), (int) (motionEvent.getY() / zoom));
                    // An eraser gesture creates a fresh stroke, flagged as a delete path and ten
                    // times the pen size wide: size 3 gives 30 page units, which drawPens scales
                    // by zoom.
                    deleteStroke = new PentoolVO();
                    deleteStroke.setColor("#00FFFFFF");
                    deleteStroke.setPageId(page.getPageID() + "");
                    deleteStroke.setThickness(strokeThickness * 10);
                    deleteStroke.setDateTime(Utils.getDateTime());
                    deleteStroke.setMode("N");
                    deleteStroke.setCreatedbyME(true);
                    deleteStroke.setDeletePath(true);
                    deleteStroke.setFolioID(String.valueOf(page.getFolioID()));
                    // The stroke is added to the collection at once, so drawPens clears along it
                    // while the finger moves.
                    page.getPenColl().add(deleteStroke);
                    point.set((int) (motionEvent.getX() / zoom), (int) (motionEvent.getY() / zoom));
                    eraserPoints = new ArrayList<>();
                    eraserPoints.add(point);
                    // MOVE events append to eraserPoints, the list passed here as the stroke's
                    // point array.
                    deleteStroke.setPointarray(eraserPoints);
                }
                view.invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                // The delete-mode flag is read again on every event, not fixed at ACTION_DOWN.
                if (!GlobalDataManager.getInstance().isInPenDeleteMode()) {
                    Point point = new Point();
                    point.set((int) (motionEvent.getX() / zoom), (int) (motionEvent.getY() / zoom));
                    currentStroke.addPointsToPointArray(point);
                    view.invalidate();
                } else {
                    Point point = new Point();
                    point.set((int) (motionEvent.getX() / zoom), (int) (motionEvent.getY() / zoom));
                    eraserPoints.add(point);
                    // Unlike the stored points, the cursor position stays in view pixels, matching
                    // the zoomed canvas that drawPens paints on.
                    eraseX = motionEvent.getX();
                    eraseY = motionEvent.getY();
                    view.invalidate();
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!GlobalDataManager.getInstance().isInPenDeleteMode()) {
                    currentStroke.setDateTime(Utils.getDateTime());
                    currentStroke.setPageId(page.getPageID() + "");
                    currentStroke.setFolioID(page.getFolioID());
                    // The area is the stroke's bounding box in page units: a stroke spanning 40 by
                    // 10 gives 400.
                    Path recPath = currentStroke.arrayToPath(currentStroke.getPointarray());
                    RectF rect = new RectF();
                    recPath.computeBounds(rect, true);
                    currentStroke.setPentoolPathArea(rect.width() * rect.height());
                    savePen();
                    view.invalidate();
                } else {
                    // Eraser strokes are broadcast as they stand; no area is computed, and the
                    // timestamp set on ACTION_DOWN stays.
                    GlobalDataManager.getInstance().broadcastPenDrawListner(deleteStroke);
                }
                eraseX = -1;
                eraseY = -1;
                // A fresh list for the next gesture; the list handed to deleteStroke is not
                // touched again.
                eraserPoints = new ArrayList<>();
                break;
        }
    }

    private ArrayList<Point> eraserPoints = new ArrayList<>();

    private void savePen() {
        // Broadcasts only when a stroke with a point list exists; in review mode this also happens
        // for a stroke that ACTION_DOWN did not add to the page.
        if (currentStroke != null && currentStroke.getPointarray() != null) {
            Log.d("savePenData", "" + currentStroke.getPointarray().size());
            GlobalDataManager.getInstance().broadcastPenDrawListner(currentStroke);
        }
    }

    public void setPenColor(String penColorHex) {
        this.penColorHex = penColorHex;
    }

    public void setZoom(float scaling) {
        // The same factor converts touches to page units and scales drawing, so it must match the
        // scale at which the view is shown.
        this.zoom = scaling;

    }

    public void setStrokeThickness(int strokeThickness) {
        this.strokeThickness = strokeThickness;

    }
}
