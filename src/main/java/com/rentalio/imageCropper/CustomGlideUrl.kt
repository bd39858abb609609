package com.rentalio.imageCropper

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.rentalio.commons.KitabooSDKModel

/**
 * Address of a note image for Glide. The request carries the reader's auth token in the x-at
 * header, as the other note-image requests do.
 */
class CustomGlideUrl(url: String) : GlideUrl(
    url,
    LazyHeaders.Builder()
        .addHeader("x-at", KitabooSDKModel.getInstance().authUserToken)
        .build()
)
