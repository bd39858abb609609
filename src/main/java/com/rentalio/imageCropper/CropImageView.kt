/*
 * Keeps the crop window in image pixels and maps it to the screen with one scale and offset worked
 * out in updateMatrix. Drawing and hit-testing turn image coordinates into view coordinates with
 * windowInView, and drags turn finger movement back into image pixels by dividing by the scale. A
 * rectangle given before the bitmap waits in pendingCropRect until setImageBitmap applies it.
 * applyWindow and moveHandle both keep the window inside the image and at least the minimum size.
 * croppedImageAsync reads its inputs on the calling thread, does the bitmap and file work on a new
 * thread, and posts the result back.
 */
package com.rentalio.imageCropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import java.io.File
import java.io.FileOutputStream

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Shows a bitmap scaled to fit the view with a crop window over it. Dragging inside the window
 * moves it; dragging a corner or an edge resizes it. croppedImageAsync cuts the window out of the
 * bitmap on a worker thread, writes it to a file in the cache directory and reports the result on
 * the main thread.
 */
class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /** Told when an image given as a Uri has loaded. This view is only given bitmaps. */
    interface OnSetImageUriCompleteListener {
        fun onSetImageUriComplete(view: CropImageView, uri: Uri, error: Exception?)
    }

    /** Told when croppedImageAsync has finished, with the cropped image or the error. */
    interface OnCropImageCompleteListener {
        fun onCropImageComplete(view: CropImageView, result: CropResult)
    }

    /**
     * Outcome of a crop: the cropped bitmap and the file it was written to, or the error that
     * stopped it. cropRect is the cropped area in pixels of the original image.
     */
    class CropResult(
        val bitmap: Bitmap?,
        val uriContent: Uri?,
        val error: Exception?,
        val cropRect: Rect?
    ) {
        /** Path of the written file; null when the crop failed. The file lies in the cache directory. */
        fun getUriFilePath(context: Context): String? = uriContent?.path
    }

    /**
     * MOVE shifts the whole window, the side names move one edge, and the corner names move two
     * edges at once.
     */
    private enum class Handle { MOVE, LEFT, TOP, RIGHT, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

    /**
     * null until setImageBitmap. While it is null nothing is drawn, cropRect returns the pending
     * rectangle, and touches are declined.
     */
    private var bitmap: Bitmap? = null
    /**
     * Replaced as a whole by setImageCropOptions; the paints copy its values, so they are
     * refreshed each time it changes.
     */
    private var options = CropImageOptions()
    private var onSetImageUriCompleteListener: OnSetImageUriCompleteListener? = null
    private var onCropImageCompleteListener: OnCropImageCompleteListener? = null

    /** The crop window in pixels of the image; empty while there is no image. */
    private val window = RectF()
    /** A crop window set before the image; applied when the image arrives. */
    private var pendingCropRect: Rect? = null

    /** Image to view: view = image * scale + offset. */
    private var scale = 1f
    /**
     * Left edge of the image in view pixels: the left padding plus half the unused width when the
     * image is narrower than the space.
     */
    private var offsetX = 0f
    private var offsetY = 0f
    /**
     * Scale followed by offset, the same mapping as scale, offsetX and offsetY, used only to draw
     * the bitmap.
     */
    private val imageMatrix = Matrix()

    /**
     * The part grabbed at ACTION_DOWN; null when the touch began outside every handle, in which
     * case each later move is declined.
     */
    private var activeHandle: Handle? = null
    /**
     * Position of the previous event in view pixels. Each move applies only the change since then,
     * so clamping at an image edge does not leave a lag when the finger turns back.
     */
    private var lastX = 0f
    private var lastY = 0f

    /**
     * Filtering smooths the bitmap when it is scaled down to fit.
     */
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    private val overlayPaint = Paint()
    /**
     * STROKE draws only the outline, so the inside of the window stays clear.
     */
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val cornerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    /**
     * The crop window in pixels of the image. Set before the image, it is kept and applied, cut to
     * the image's bounds, when the image is set.
     */
    var cropRect: Rect?
        get() = if (bitmap == null) pendingCropRect else Rect(
            window.left.roundToInt(), window.top.roundToInt(),
            window.right.roundToInt(), window.bottom.roundToInt()
        )
        set(value) {
            // Kept even after it is applied, so a later setImageBitmap places the same rectangle
            // on the new image.
            pendingCropRect = value
            if (bitmap != null) {
                // applyWindow cuts the value to the image and enforces the minimum size, so
                // cropRect may read back different from what was set.
                applyWindow(value)
                invalidate()
            }
        }

    init {
        // The paints take the default options' colours and widths before the first draw.
        applyPaints()
    }

    fun setImageBitmap(bitmap: Bitmap?) {
        this.bitmap = bitmap
        if (bitmap == null) {
            // An empty window drops the previous image's rectangle.
            window.setEmpty()
        } else {
            // A rectangle set before the image takes effect now.
            applyWindow(pendingCropRect)
        }
        // The scale depends on the image size, so it is worked out again for each bitmap. Before
        // layout updateMatrix returns early and onSizeChanged does the work later.
        updateMatrix()
        invalidate()
    }

    fun setImageCropOptions(options: CropImageOptions) {
        this.options = options
        applyPaints()
        if (bitmap != null) {
            // The current window goes through applyWindow again, so a larger minimum size in the
            // new options takes effect at once.
            applyWindow(cropRect)
        }
        invalidate()
    }

    fun setOnSetImageUriCompleteListener(listener: OnSetImageUriCompleteListener?) {
        onSetImageUriCompleteListener = listener
    }

    fun setOnCropImageCompleteListener(listener: OnCropImageCompleteListener?) {
        onCropImageCompleteListener = listener
    }

    /**
     * Crops the image to the crop window on a worker thread and writes it, in the options' format
     * and quality, to a new file in the cache directory. The listener gets the result on the main
     * thread; without an image the result carries an error.
     */
    fun croppedImageAsync() {
        // Everything the worker needs is read here on the calling thread, so later changes to the
        // view or its options do not affect a crop already started.
        val source = bitmap
        val rect = cropRect
        val format = options.outputCompressFormat
        val quality = options.outputCompressQuality
        val cacheDir = context.cacheDir
        val mainHandler = Handler(Looper.getMainLooper())
        Thread {
            val result = try {
                // A missing or empty rectangle is thrown, so the listener gets it as an ordinary
                // failed result.
                if (source == null || rect == null || rect.isEmpty) {
                    throw IllegalStateException("No image to crop")
                }
                // The rectangle lies inside the image because applyWindow and moveHandle keep the
                // window there. A rectangle that did not would throw into the catch.
                val cropped = Bitmap.createBitmap(source, rect.left, rect.top, rect.width(), rect.height())
                val extension = if (format == Bitmap.CompressFormat.PNG) "png" else "jpg"
                val file = File(cacheDir, "cropped_" + System.currentTimeMillis() + "." + extension)
                // use closes the stream even when compress throws; the failure then becomes the
                // error result.
                FileOutputStream(file).use { out -> cropped.compress(format, quality, out) }
                CropResult(cropped, Uri.fromFile(file), null, rect)
            } catch (e: Exception) {
                CropResult(null, null, e, rect)
            }
            // The listener is read when the posted block runs on the main thread, so the one set
            // at that moment is told. With none set the result is dropped.
            mainHandler.post { onCropImageCompleteListener?.onCropImageComplete(this, result) }
        }.start()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The fitted scale depends on the view size, so it follows every size change.
        updateMatrix()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn before an image is set.
        val image = bitmap ?: return
        canvas.drawBitmap(image, imageMatrix, bitmapPaint)

        val imageLeft = offsetX
        val imageTop = offsetY
        val imageRight = offsetX + image.width * scale
        val imageBottom = offsetY + image.height * scale
        // The window in view pixels. The four tinted bands cover only the fitted image, not the
        // empty space around it.
        val crop = windowInView()
        // Tint the image around the window: above, below, then left and right of it.
        canvas.drawRect(imageLeft, imageTop, imageRight, crop.top, overlayPaint)
        canvas.drawRect(imageLeft, crop.bottom, imageRight, imageBottom, overlayPaint)
        canvas.drawRect(imageLeft, crop.top, crop.left, crop.bottom, overlayPaint)
        canvas.drawRect(crop.right, crop.top, imageRight, crop.bottom, overlayPaint)
        canvas.drawRect(crop, borderPaint)

        // Corner marks are at most half the shorter side, so on a small window the marks of two
        // corners meet instead of crossing; e.g. a 20 px window with length 14 draws 10 px marks.
        val length = min(options.borderCornerLength, min(crop.width(), crop.height()) / 2)
        canvas.drawLine(crop.left, crop.top, crop.left + length, crop.top, cornerPaint)
        canvas.drawLine(crop.left, crop.top, crop.left, crop.top + length, cornerPaint)
        canvas.drawLine(crop.right, crop.top, crop.right - length, crop.top, cornerPaint)
        canvas.drawLine(crop.right, crop.top, crop.right, crop.top + length, cornerPaint)
        canvas.drawLine(crop.left, crop.bottom, crop.left + length, crop.bottom, cornerPaint)
        canvas.drawLine(crop.left, crop.bottom, crop.left, crop.bottom - length, cornerPaint)
        canvas.drawLine(crop.right, crop.bottom, crop.right - length, crop.bottom, cornerPaint)
        canvas.drawLine(crop.right, crop.bottom, crop.right, crop.bottom - length, cornerPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false passes the touch on while there is no image or the view is disabled.
        if (bitmap == null || !isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A down outside the window and its handles is declined, so the parent keeps
                // handling that touch.
                activeHandle = findHandle(event.x, event.y) ?: return false
                lastX = event.x
                lastY = event.y
                // Stops a scrolling parent from taking over once a drag has begun on a handle;
                // released again at up or cancel.
                parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val handle = activeHandle ?: return false
                // Dividing by the scale turns view pixels into image pixels; e.g. at scale 0.5 a
                // 10 px finger move shifts the window 20 image pixels.
                moveHandle(handle, (event.x - lastX) / scale, (event.y - lastY) / scale)
                lastX = event.x
                lastY = event.y
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val wasActive = activeHandle != null
                activeHandle = null
                parent?.requestDisallowInterceptTouchEvent(false)
                // Only a gesture this view took reports its up as handled.
                return wasActive
            }
        }
        // Other actions, such as a second finger, are taken only while a drag is under way.
        return activeHandle != null
    }

    private fun applyPaints() {
        overlayPaint.color = options.backgroundColor
        borderPaint.color = options.borderLineColor
        borderPaint.strokeWidth = options.borderLineThickness
        cornerPaint.color = options.borderCornerColor
        cornerPaint.strokeWidth = options.borderCornerThickness
    }

    /**
     * Sets the window from a rectangle in image pixels, cut to the image and grown to the minimum
     * size. Without a rectangle, or with one outside the image, the window is the image less the
     * padding ratio on each side.
     */
    private fun applyWindow(rect: Rect?) {
        val image = bitmap ?: return
        val bounds = RectF(0f, 0f, image.width.toFloat(), image.height.toFloat())
        val requested = rect?.let { RectF(it) }
        // intersect shrinks the request to its overlap with the image and returns false when they
        // do not meet; an overlap with no area counts as empty and also falls back to the default.
        if (requested != null && requested.intersect(bounds) && !requested.isEmpty) {
            window.set(requested)
        } else {
            // e.g. a 1000x800 image with ratio 0.1 gets a window from 100,80 to 900,720.
            val padX = image.width * options.initialCropWindowPaddingRatio
            val padY = image.height * options.initialCropWindowPaddingRatio
            window.set(padX, padY, image.width - padX, image.height - padY)
        }
        // The minimum is cut to the image size, so a small image still gets a valid window; e.g. a
        // 30 px wide image with a minimum of 40 uses 30.
        val minWidth = min(options.minCropResultWidth.toFloat(), bounds.width())
        val minHeight = min(options.minCropResultHeight.toFloat(), bounds.height())
        if (window.width() < minWidth) {
            // Grows to the right, stopping at the image edge, and then left is set so the width is
            // exact; e.g. on a 100 px image with a minimum of 40, 0..10 becomes 0..40 and 90..95
            // becomes 60..100.
            window.right = min(window.left + minWidth, bounds.right)
            window.left = window.right - minWidth
        }
        if (window.height() < minHeight) {
            window.bottom = min(window.top + minHeight, bounds.bottom)
            window.top = window.bottom - minHeight
        }
    }

    private fun updateMatrix() {
        val image = bitmap ?: return
        val availableWidth = (width - paddingLeft - paddingRight).toFloat()
        val availableHeight = (height - paddingTop - paddingBottom).toFloat()
        // Before layout, or when padding takes all the space, the previous mapping is kept.
        if (availableWidth <= 0 || availableHeight <= 0) return
        // Fit and centre; e.g. a 2000x1000 image in 1000x1000 of space gets scale 0.5, offsetX 0
        // and offsetY 250, plus the padding.
        scale = min(availableWidth / image.width, availableHeight / image.height)
        offsetX = paddingLeft + (availableWidth - image.width * scale) / 2
        offsetY = paddingTop + (availableHeight - image.height * scale) / 2
        imageMatrix.setScale(scale, scale)
        imageMatrix.postTranslate(offsetX, offsetY)
    }

    private fun windowInView(): RectF = RectF(
        offsetX + window.left * scale, offsetY + window.top * scale,
        offsetX + window.right * scale, offsetY + window.bottom * scale
    )

    /** The corner, edge or inside of the window under a touch, corners first; null elsewhere. */
    private fun findHandle(x: Float, y: Float): Handle? {
        val crop = windowInView()
        val r = options.touchRadius
        // An edge is near when the touch lies within touchRadius of it along that edge's axis.
        val nearLeft = abs(x - crop.left) <= r
        val nearRight = abs(x - crop.right) <= r
        val nearTop = abs(y - crop.top) <= r
        val nearBottom = abs(y - crop.bottom) <= r
        // The window is widened by the radius, so a touch just past the end of an edge still grabs
        // it.
        val withinX = x >= crop.left - r && x <= crop.right + r
        val withinY = y >= crop.top - r && y <= crop.bottom + r
        return when {
            // Corners are tested first because a touch near a corner is also near two edges. Order
            // also settles ties: on a window narrower than twice the radius, left wins over right
            // and top over bottom.
            nearLeft && nearTop -> Handle.TOP_LEFT
            nearRight && nearTop -> Handle.TOP_RIGHT
            nearLeft && nearBottom -> Handle.BOTTOM_LEFT
            nearRight && nearBottom -> Handle.BOTTOM_RIGHT
            nearLeft && withinY -> Handle.LEFT
            nearRight && withinY -> Handle.RIGHT
            nearTop && withinX -> Handle.TOP
            nearBottom && withinX -> Handle.BOTTOM
            // A touch inside the window but away from every edge moves the whole window.
            crop.contains(x, y) -> Handle.MOVE
            else -> null
        }
    }

    /** Moves the grabbed part by (dx, dy) image pixels, keeping the window inside the image. */
    private fun moveHandle(handle: Handle, dx: Float, dy: Float) {
        val image = bitmap ?: return
        val maxX = image.width.toFloat()
        val maxY = image.height.toFloat()
        val minWidth = min(options.minCropResultWidth.toFloat(), maxX)
        val minHeight = min(options.minCropResultHeight.toFloat(), maxY)
        if (handle == Handle.MOVE) {
            // A whole-window move is clamped so no edge leaves the image, and the size never
            // changes; e.g. with left at 5, a shift of -20 becomes -5.
            val shiftX = dx.coerceIn(-window.left, maxX - window.right)
            val shiftY = dy.coerceIn(-window.top, maxY - window.bottom)
            window.offset(shiftX, shiftY)
            return
        }
        if (handle == Handle.LEFT || handle == Handle.TOP_LEFT || handle == Handle.BOTTOM_LEFT) {
            // The left edge stays between 0 and minWidth short of the right edge. coerceIn throws
            // if its lower bound passes the upper one, which the max with 0 rules out.
            window.left = (window.left + dx).coerceIn(0f, max(window.right - minWidth, 0f))
        }
        if (handle == Handle.RIGHT || handle == Handle.TOP_RIGHT || handle == Handle.BOTTOM_RIGHT) {
            // The right edge stays at least minWidth past the left edge and no further than the
            // image width. A corner handle passes both an x and a y branch, so one drag resizes
            // two edges.
            window.right = (window.right + dx).coerceIn(min(window.left + minWidth, maxX), maxX)
        }
        if (handle == Handle.TOP || handle == Handle.TOP_LEFT || handle == Handle.TOP_RIGHT) {
            window.top = (window.top + dy).coerceIn(0f, max(window.bottom - minHeight, 0f))
        }
        if (handle == Handle.BOTTOM || handle == Handle.BOTTOM_LEFT || handle == Handle.BOTTOM_RIGHT) {
            window.bottom = (window.bottom + dy).coerceIn(min(window.top + minHeight, maxY), maxY)
        }
    }
}
