/*
 * Notifies an inline video's host that full screen was requested.
 */
package com.rentalio.reader.kitaboosdkrenderer.interfaces

interface KalturaInlineEventCallback {
    fun onFullScreenClicked()
}
