/*
 * Extends the platform SeekBar and draws bookmark ticks after the normal bar. setTickMarkCount
 * copies the bookmarks and invalidates, and onDraw maps each bookmark's second to an x position
 * across the padded track.
 */
package com.rentalio.bookreader.views.audiobook.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.epubreader.R

/**
 * Seek bar of the media players. Its progress counts whole seconds, and each bookmark given to
 * setTickMarkCount is drawn as a tick at its second (BookMarkVO.currentTime).
 */
class AudioBookSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.seekBarStyle
) : SeekBar(context, attrs, defStyleAttr) {

    private val tickMarks = ArrayList<BookMarkVO>()
    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.Thumb)
    }
    /**
     * Tick size in dp turned into pixels: 2 by 8 dp becomes 4 by 16 px at density 2.
     */
    private val tickWidth = 2 * resources.displayMetrics.density
    private val tickHeight = 8 * resources.displayMetrics.density

    /**
     * Replaces the ticks with one per bookmark; an empty list clears them.
     */
    fun setTickMarkCount(bookMarks: ArrayList<BookMarkVO>) {
        tickMarks.clear()
        tickMarks.addAll(bookMarks)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Skips the ticks while max is 0 or less, since the position below divides by max.
        if (max <= 0) {
            return
        }
        val trackWidth = (width - paddingLeft - paddingRight).toFloat()
        val centerY = height / 2f
        for (bookMark in tickMarks) {
            // Example: a 600 px track, left padding 20, max 300 and a bookmark at 75 give x = 20 +
            // 600 * 75 / 300 = 170.
            val x = paddingLeft + trackWidth * bookMark.currentTime / max
            canvas.drawRect(x - tickWidth / 2, centerY - tickHeight / 2, x + tickWidth / 2, centerY + tickHeight / 2, tickPaint)
        }
    }
}
