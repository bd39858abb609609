/*
 * Sends the bookmark popup's Add to the player that HDKitabooAudioBookController holds; before a
 * book opens or after it closes that player is null and the call does nothing.
 */
package com.rentalio.bookreader.views.audiobook.controllers

/**
 * The Add and Cancel buttons of the media players' bookmark popup.
 */
object HDAudioBookMarkController {

    /**
     * Saves a bookmark at timeInMs of the playing media, on folio folioId, through the open player.
     */
    fun addBookMark(title: String, folioId: String, timeInMs: Int) {
        HDKitabooAudioBookController.player?.saveBookMarkData(title, folioId, timeInMs)
    }

    /**
     * Nothing is stored before Add, so cancelling leaves nothing to undo.
     */
    fun cancelBookMark() {
    }
}
