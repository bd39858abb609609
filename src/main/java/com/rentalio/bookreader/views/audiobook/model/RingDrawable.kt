/*
 * Draws a circular stroke, either whole or as an arc that follows the drawable's level. The Paint
 * holds the colour, alpha and colour filter, and each setter calls invalidateSelf so the host
 * redraws. draw works out the oval again from the current bounds on every call.
 */
package com.rentalio.bookreader.views.audiobook.model

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * A ring of the given stroke width and radius (pixels), centred in the bounds and kept inside
 * them. With setUseLevel(true) only the part of the ring for the drawable's level (0 to 10000) is
 * drawn, clockwise from the top; otherwise the whole ring is.
 */
class RingDrawable(private val stroke: Float, private val radius: Float) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
    }
    private val oval = RectF()
    private var useLevel = false

    fun setUseLevel(useLevel: Boolean) {
        this.useLevel = useLevel
        invalidateSelf()
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        // Caps the radius so the whole stroke fits inside the bounds. With bounds 40x60, stroke 4
        // and radius 30, r = min(30, 20 - 2) = 18; an r of 0 or less draws nothing.
        val r = minOf(radius, minOf(bounds.width(), bounds.height()) / 2f - stroke / 2f)
        if (r <= 0f) {
            return
        }
        oval.set(bounds.exactCenterX() - r, bounds.exactCenterY() - r, bounds.exactCenterX() + r, bounds.exactCenterY() + r)
        // Level 2500 gives a 90 degree arc; the start angle of -90 puts the arc's start at twelve
        // o'clock.
        val sweep = if (useLevel) 360f * level / 10000f else 360f
        canvas.drawArc(oval, -90f, sweep, false, paint)
    }

    override fun onLevelChange(level: Int): Boolean {
        invalidateSelf()
        // Returning useLevel tells the framework that a level change alters the look only while
        // the arc follows the level.
        return useLevel
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
