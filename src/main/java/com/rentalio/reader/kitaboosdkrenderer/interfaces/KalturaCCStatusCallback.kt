/*
 * Reports caption list open and close events, and full-screen taps.
 */
package com.rentalio.reader.kitaboosdkrenderer.interfaces

interface KalturaCCStatusCallback {
    fun onCCListOpened()
    fun onCCListClosed()
    fun onFullScreenClicked()
}
