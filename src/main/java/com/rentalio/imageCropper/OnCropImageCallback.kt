/*
 * Callback contract that hands a cropped image over as a Base64 string.
 */
package com.rentalio.imageCropper

interface OnCropImageCallback {
    fun onImageCropped(imageBase64:String)
}
