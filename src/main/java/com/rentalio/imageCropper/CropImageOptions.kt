/*
 * A plain holder of mutable settings that CropImageView reads. The colours and stroke sizes go
 * into its paints, the touch radius into hit-testing, the minimum size and padding ratio into
 * window placement, and the format and quality into the written file.
 */
package com.rentalio.imageCropper

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.util.TypedValue

/**
 * How a CropImageView draws its crop window, how near a finger must come to grab an edge, and how
 * the cropped image is written. Sizes are in pixels; the defaults are given in dp and converted
 * with the display's density.
 */
class CropImageOptions {

    /** Tint over the part of the image outside the crop window. */
    var backgroundColor: Int = Color.argb(119, 0, 0, 0)
    /**
     * An alpha of 170 out of 255 leaves the border slightly see-through.
     */
    var borderLineColor: Int = Color.argb(170, 255, 255, 255)
    var borderLineThickness: Float = dp(3f)
    var borderCornerColor: Int = Color.WHITE
    var borderCornerThickness: Float = dp(4f)
    var borderCornerLength: Float = dp(14f)
    /** Distance from a corner or an edge within which a touch grabs it. */
    var touchRadius: Float = dp(24f)
    /** Smallest crop window, in pixels of the image. */
    var minCropResultWidth: Int = 40
    var minCropResultHeight: Int = 40
    /** Part of the image left outside the first crop window on each side, when none is set. */
    var initialCropWindowPaddingRatio: Float = 0.1f
    /**
     * The format also picks the file extension: PNG gives .png and anything else .jpg. The
     * quality, from 0 to 100, has no effect for lossless PNG.
     */
    var outputCompressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
    var outputCompressQuality: Int = 90

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, Resources.getSystem().displayMetrics)
}
