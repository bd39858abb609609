package com.rentalio.bookreader.interfaces

/**
 * Receives events from a linked slide or audio player: shift, close, switch and media completion.
 * Every event carries the Boolean slideShowPosition, and all but completion also carry isAudio.
 */
interface LinkSlideAudioCallback {
    /**
     * Method which is called if shift icon is clicked.
     * @param isShiftClicked
     * @param isEncrypted
     * @param isAudio
     * @param slideShowPosition
     */
    fun onButtonShiftCalled(
        isShiftClicked: Boolean,
        isEncrypted: Boolean,
        isAudio: Boolean,
        slideShowPosition: Boolean
    )
    
    /**
     * Method which is called if close icon is clicked.
     * @param isAudioClosed
     * @param isAudio
     * @param slideShowPosition
     */
    fun onTopCloseIconClicked(
        isAudioClosed: Boolean,
        isAudio: Boolean,
        slideShowPosition: Boolean
    )
    
    /**
     * Method which is called if audio is completed
     * @param slideShowPosition
     */
    fun onMediaPlayerCompleted(slideShowPosition: Boolean)
    
    /**
     * Method which is called when a switch is triggered
     * @param isShiftClicked
     * @param isEncrypted
     * @param isAudio
     * @param slideShowPosition
     */
    fun isFromSwitchCalled(
        isShiftClicked: Boolean,
        isEncrypted: Boolean,
        isAudio: Boolean,
        slideShowPosition: Boolean
    )
}
