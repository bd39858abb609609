/*
 * Extends an editable text field so it can hold text plus an inline image, and converts that mix
 * to and from JSON shaped as {"content":[...]} with "text" and "image" entries. An image enters
 * through insertImage, which decodes a file, scales it to the field's inner width and puts a span
 * over a one-space placeholder, or through deserializeContentWithGlide, which places markers at
 * once and attaches spans when Glide delivers the bitmaps. Shared state is imageSpan, the tracked
 * span, and imageBase64, a JPEG Base64 copy of the latest image; the text watcher clears both when
 * the span's character is deleted and keeps the span on its own line. A size change rescales the
 * tracked span, and serializeContent walks the spans to write text parts and image entries.
 */
package com.rentalio.imageCropper

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.DynamicDrawableSpan
import android.util.AttributeSet
import android.util.Base64
import android.util.DisplayMetrics
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.rentalio.commons.KitabooSDKModel
import com.rentalio.customui.iconify.Utils
import com.rentalio.epubreader.R

import java.io.ByteArrayOutputStream
import java.util.UUID

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

import org.json.JSONArray
import org.json.JSONObject

import pt.pelbelix.ebooks.reader.GpeServicesClient

class EditTextImage @JvmOverloads constructor(

    context: Context, attrs: AttributeSet? = null

) : AppCompatEditText(context, attrs) {

    /**
     * The one span this view tracks; setting a new image drops the previous one, and the watcher
     * nulls it once the span leaves the text.
     */
    private var imageSpan: CenterAlignedImageSpan? = null
    /**
     * JPEG of the latest image at quality 80, Base64 without line breaks; reset to empty when its
     * span is deleted from the text.
     */
    var imageBase64: String = ""
        private set

    /**
     * Holds the url of the last non-empty image entry read by deserializeContentWithGlide; reset
     * to empty at the start of each such read.
     */
    var serverImageID: String = ""

    /**
     * Receives imageBase64 after an image from insertImage has been placed.
     */
    private var cropImageCallback: OnCropImageCallback? = null

    init {
        addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {

                // delete image

                if (imageSpan != null) {
                    // getSpanStart returns -1 for a span no longer attached to the text; if the
                    // text is not Spannable the comparison is null == -1, so nothing is cleared.
                    val spanned = text as? Spannable
                    val isSpanDeleted = spanned?.getSpanStart(imageSpan) == -1
                    if (isSpanDeleted) {
                        imageBase64 = ""
                        imageSpan = null
                    }
                }

                // keep the image on its own line

                if (imageSpan != null && s is Spannable) {
                    val start = s.getSpanStart(imageSpan)

                    // Inserting here notifies this watcher again; the nested pass finds the
                    // newline already present and stops, so the recursion ends after one extra
                    // call.
                    if (start > 0 && s[start - 1] != '\n') {
                        s.insert(start, "\n")
                    }

                    // The end is read after the first insert because that insert shifts the span
                    // one place right.
                    val end = s.getSpanEnd(imageSpan)
                    if (end >= 0 && end < s.length && s[end] != '\n') {
                        s.insert(end, "\n")
                    }

                    // Keeps the cursor off the image's leading edge: with the image at 6, a cursor
                    // at 6 moves to 5, just before the newline.
                    if (selectionStart == start) setSelection(start - 1)
                }

            }
        })
        serverImageID = ""
    }

    /**
     * Draws a drawable vertically centred in its line instead of on the baseline; all spans made
     * in the shown code wrap a BitmapDrawable, which resizeImageSpan relies on when it casts.
     */
    inner class CenterAlignedImageSpan(

            context: Context,

            private val drawable: Drawable

    ) : DynamicDrawableSpan(DynamicDrawableSpan.ALIGN_BASELINE) {
        init {
            // DynamicDrawableSpan sizes the line space it reserves from the drawable's bounds, so
            // they are set to the natural size here.
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        }

        override fun getDrawable(): Drawable = drawable

        override fun draw(
                canvas: Canvas, text: CharSequence?, start: Int, end: Int,

                x: Float, top: Int, y: Int, bottom: Int, paint: Paint
        ) {
            val drawable = drawable
            canvas.save()
            // Centres the image in the line using at least 50 px of height: with top 0 and bottom
            // 100, a 60 px image is shifted 20 down, while a 30 px image counts as 50 and is
            // shifted 25.
            val transY = top + (bottom - top - max(drawable.bounds.bottom - drawable.bounds.top, 50)) / 2.0f
            canvas.translate(x, transY)
            drawable.draw(canvas)
            canvas.restore()
        }
    }

    private fun setImageToEditTextAsSpan(bitmap: Bitmap) {
        // Deferred with post so the edit and the width read by scaleToViewWidth happen on the UI
        // thread after pending layout work.
        post {
            try {
                val editable = text ?: SpannableStringBuilder()

                // Only one image is kept: the previous span and its placeholder character are
                // removed before the new one goes in.
                removeImageSpan()

                val scaledBitmap = scaleToViewWidth(bitmap)
                imageBase64 = compressBitmap((context as Activity), scaledBitmap, 80) ?: ""

                if (scaledBitmap == null) return@post

                val cursorPos = selectionStart

                // With the cursor at 5: newline at 5, placeholder space at 6, span on 6..7, a
                // trailing space at 7, cursor to 7. The trailing insert runs the watcher, which
                // puts a newline right after the span.
                editable.insert(cursorPos, "\n")
                val placeholderStart = cursorPos + 1
                editable.insert(placeholderStart, " ")
                val placeholderEnd = placeholderStart + 1

                val drawable = BitmapDrawable(context.resources, scaledBitmap)

                // Assigned only after the first two inserts, so those inserts do not trigger the
                // own-line logic while imageSpan is still null.
                imageSpan = CenterAlignedImageSpan(context, drawable)


                editable.setSpan(
                        imageSpan,
                        placeholderStart,
                        placeholderEnd,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )


                editable.insert(placeholderEnd, " ")

                setSelection(placeholderEnd)
                // The callback gets the Base64 of the scaled image, not the original file.
                cropImageCallback?.onImageCropped(imageBase64)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Removes the span together with the one character it covers; the surrounding newlines stay.
     */
    private fun removeImageSpan() {
        val editable = text ?: return
        imageSpan?.let { span ->
            val start = editable.getSpanStart(span)
            val end = editable.getSpanEnd(span)

            // A span that is no longer in the text reports -1, so only an attached span causes a
            // deletion.
            if (start >= 0 && end > start) {
                editable.removeSpan(span)
                editable.delete(start, end)
            }
        }
        imageSpan = null
    }

    /**
     * Only shrinks, keeping the aspect ratio: inner width 1000 and a 2000x1500 bitmap give
     * 1000x750. Before layout, when width is 0, the limit falls back to 100 px.
     */
    private fun scaleToViewWidth(bitmap: Bitmap): Bitmap {
        val maxWidth = max(width - paddingLeft - paddingRight, 100)
        if (bitmap.width <= maxWidth) return bitmap
        val ratio = bitmap.height.toFloat() / bitmap.width.toFloat()
        val height = (maxWidth * ratio).toInt()
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true)
    }

    /**
     * Rebuilds the tracked span from its own bitmap at the current inner width, on the same text
     * range, and redraws.
     */
    private fun resizeImageSpan() {

        val editable = text ?: return
        val span = imageSpan ?: return

        val start = editable.getSpanStart(span)
        val end = editable.getSpanEnd(span)
        if (start < 0 || end <= start) return

        // Because scaleToViewWidth never enlarges, a view that grows leaves the image at its
        // earlier, smaller size.
        val drawable = span.drawable as BitmapDrawable
        val originalBitmap = drawable.bitmap

        val resizedBitmap = scaleToViewWidth(originalBitmap)
        val drawableNow = BitmapDrawable(resources, resizedBitmap)

        drawableNow.setBounds(0, 0, drawableNow.intrinsicWidth, drawableNow.intrinsicHeight)

        imageSpan = CenterAlignedImageSpan(context, drawableNow)

        editable.setSpan(
                imageSpan,
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        invalidate()
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (imageSpan != null) {
            // Posted so the resize reads the new width after this layout pass.
            this.post { resizeImageSpan() }
        }
    }

    /**
     * Accepts input that parses as either a JSON object or a JSON array; plain text such as
     * "hello" fails both and returns false.
     */
    private fun isJson(input: String): Boolean {
        return try {
            JSONObject(input)
            true
        } catch (e: Exception) {
            try {
                JSONArray(input)
                true
            } catch (e2: Exception) {
                false
            }
        }
    }

    /**
     * Plain text is shown as is; anything that parses as JSON goes to the image-aware reader,
     * whose errors are swallowed there.
     */
    public fun deserializeContent(json: String) {
        if (isJson(json)) {
            deserializeContentWithGlide(json)
        } else {
            setText(json)
        }
    }

    /**
     * Example: "Hi\n" then the image gives
     * {"content":[{"type":"text","value":"Hi\n"},{"type":"image","url":"<imageID>"}]}. Every image
     * entry gets the same imageID, and blank text parts are dropped.
     */
    public fun serializeContent(imageID: String): String {

        val editable = text ?: return ""
        val elements = mutableListOf<Map<String, String>>()

        var index = 0

        while (index < editable.length) {
            // Takes the first image span that overlaps the rest of the text and continues scanning
            // after its end.
            val span =
                    editable.getSpans(index, editable.length, CenterAlignedImageSpan::class.java)
            if (span.isNotEmpty()) {
                val image = span[0]
                val start = editable.getSpanStart(image)
                val end = editable.getSpanEnd(image)

                if (start > index) {
                    val textPart = editable.subSequence(index, start).toString()
                    if (textPart.isNotBlank()) {
                        elements.add(
                            mapOf(
                                "type" to "text",
                                "value" to textPart
                            )
                        )
                    }
                }

                elements.add(
                    mapOf(
                        "type" to "image",
                        "url" to imageID
                    )
                )

                index = end
            } else {
                val textPart = editable.subSequence(index, editable.length).toString()
                if (textPart.isNotBlank()) {
                    elements.add(
                        mapOf(
                            "type" to "text",
                            "value" to textPart
                        )
                    )
                }
                break
            }
        }

        val jsonMap = mapOf("content" to elements)
        // JSONObject turns the list into a JSON array and each map into an object.
        return JSONObject(jsonMap).toString()
    }

    fun deserializeContentWithGlide(json: String) {
        try {
            // A fresh tag marks this load; callbacks from an earlier load find a different tag and
            // do nothing.
            val unique = UUID.randomUUID().toString()
            this.tag = unique
            val jsonObject = JSONObject(json)
            val contentArray = jsonObject.getJSONArray("content")
            val editable = SpannableStringBuilder()
            serverImageID = ""
            for (i in 0 until contentArray.length()) {
                val item = contentArray.getJSONObject(i)
                val type = item.getString("type")

                if (type == "text") {
                    editable.append(item.getString("value"))
                }


                else if (type == "image") {
                    val url = item.getString("url")
                    if (url.isNotEmpty()) {
                        serverImageID = url
                        // Positional arguments reorder the values: the proxy base URL goes first,
                        // then the acid, the book ID and finally the image url as the query value.
                        val imageUrl = String.format(
                                "%3\$s/reading/acid/%4\$s/sid/4/kitabooId/%1\$s/fetchnoteimage?img=%2\$s",
                                KitabooSDKModel.getInstance().bookID,
                                url,
                                GpeServicesClient.getGpeProxyBaseUrl(), GpeServicesClient.getGpeAcid()
                        )

                        val imageStart = editable.length
                        editable.append(" ")
                        // A plain object span tracks the placeholder's position, so a late bitmap
                        // still finds its place after text before it has shifted.
                        val placeholderMarker = Any()
                        editable.setSpan(
                                placeholderMarker,
                                imageStart,
                                imageStart + 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        if (Utils.isOnline(context)) {
                            // Glide loads through CustomGlideUrl into a target that only acts in
                            // onResourceReady.
                            Glide.with(context).asBitmap().load(CustomGlideUrl(imageUrl)).into(
                                            object : CustomTarget<Bitmap>() {
                                                override fun onResourceReady(
                                                        resource: Bitmap,
                                                        transition: Transition<in Bitmap>?
                                                ) {
                                                    // Posted so the span is attached after setText at
                                                    // the end of this method has installed the text,
                                                    // even if Glide answers at once from its memory
                                                    // cache.
                                                    post {
                                                        try {
                                                            if (this@EditTextImage.tag != unique) return@post
                                                            // The marker is looked up in the view's current
                                                            // text, not in the builder, since that is what is on
                                                            // screen.
                                                            val current = this@EditTextImage.text ?: return@post
                                                            val spanStart = current.getSpanStart(placeholderMarker)
                                                            if (spanStart < 0) return@post
                                                            val scaledBitmap =
                                                                    scaleToViewWidth(resource)
                                                            // context must be an Activity; otherwise the cast
                                                            // throws and the exception is caught below, leaving
                                                            // the placeholder bare.
                                                            imageBase64 = compressBitmap(
                                                                    (context as Activity),
                                                                    scaledBitmap,
                                                                    80
                                                            )
                                                                    ?: ""
                                                            val drawable =
                                                                    BitmapDrawable(
                                                                            context.resources,
                                                                            scaledBitmap
                                                                    )
                                                            drawable.setBounds(
                                                                    0,
                                                                    0,
                                                                    drawable.intrinsicWidth,
                                                                    drawable.intrinsicHeight
                                                            )


                                                            imageSpan =
                                                                    CenterAlignedImageSpan(
                                                                            context,
                                                                            drawable
                                                                    )
                                                            current.setSpan(
                                                                    imageSpan,
                                                                    spanStart,
                                                                    spanStart + 1,
                                                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                                            )
                                                        } catch (e: Exception) {
                                                            e.printStackTrace()
                                                        }
                                                    }
                                                }

                                                override fun onLoadCleared(placeholder: Drawable?) {}
                                            }
                                    )
                        } else {
                            // When offline, a bundled no-connection graphic takes the image's
                            // place; it is converted to a bitmap because
                            // Utils.vectorDrawableToBitmap is given the drawable.
                            val noConnectionDrawable =
                                    ContextCompat.getDrawable(context, R.drawable.img_noconection)
                            post {
                                try {
                                    if (this@EditTextImage.tag != unique) return@post
                                    val noConnectionBitmap =
                                            Utils.vectorDrawableToBitmap(noConnectionDrawable)

                                    imageBase64 = compressBitmap(
                                            (context as Activity),
                                            noConnectionBitmap,
                                            80
                                    )
                                            ?: ""

                                    val fallbackDrawable =
                                            BitmapDrawable(context.resources, noConnectionBitmap)
                                    fallbackDrawable.setBounds(
                                            0,
                                            0,
                                            fallbackDrawable.intrinsicWidth,
                                            fallbackDrawable.intrinsicHeight
                                    )




                                    imageSpan = CenterAlignedImageSpan(context, fallbackDrawable)
                                    // This branch puts the span on the builder and re-sets the
                                    // whole text from it, unlike the online branch that edits the
                                    // current text.
                                    editable.setSpan(
                                            imageSpan,
                                            imageStart,
                                            imageStart + 1,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                    this@EditTextImage.setText(editable)
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }
                }
            }
            // The text, with bare placeholders, is shown at once. Each image callback later
            // attaches its span to its placeholder.
            this@EditTextImage.setText(editable)
        } catch (ex: Exception) {
            // malformed content is ignored
        }
    }

    /**
     * Scales the bitmap to fit the screen of the given Activity, then encodes it; the Activity is
     * needed only for the display size.
     */
    fun compressBitmap(activity: Activity, bitmap: Bitmap, quality: Int): String? {
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels
        val scaledBitmap = scaleToFit(bitmap, screenWidth, screenHeight)
        return encodeBitmapBase64(scaledBitmap, quality)
    }

    private fun encodeBitmapBase64(bitmap: Bitmap, quality: Int): String {
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
        val imageBytes = outputStream.toByteArray()
        // NO_WRAP leaves the Base64 output as a single line with no line breaks.
        return Base64.encodeToString(imageBytes, Base64.NO_WRAP)
    }

    /**
     * Keeps the aspect ratio and uses the tighter limit: 4000x3000 into 1080x2340 gives ratios
     * 0.27 and 0.78, so 0.27 and 1080x810. Bitmaps that already fit are returned unchanged.
     */
    private fun scaleToFit(bitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        if (width <= maxWidth && height <= maxHeight) return bitmap
        val widthRatio = maxWidth.toFloat() / width.toFloat()
        val heightRatio = maxHeight.toFloat() / height.toFloat()
        val ratio = min(widthRatio, heightRatio)
        val scaledWidth = (width * ratio).roundToInt()
        val scaledHeight = (height * ratio).roundToInt()
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)
    }

    fun getBitmapFromFilePath(filePath: String?): Bitmap? {
        return BitmapFactory.decodeFile(filePath)
    }

    /**
     * Only a file that decodes to a bitmap is inserted; a decode that yields null leaves the text
     * untouched.
     */
    fun insertImage(imagePath: String) {
        val imageFile: Bitmap? = getBitmapFromFilePath(imagePath)

        if (imageFile != null) {



            setImageToEditTextAsSpan(imageFile)
        }
    }

    fun setCropImageCallback(listener: OnCropImageCallback) {
        cropImageCallback = listener
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP) {
            // Each finger lift clears focus before the event is passed on to the normal handling.
            clearFocus()
        }
        return super.onTouchEvent(event)
    }
}
