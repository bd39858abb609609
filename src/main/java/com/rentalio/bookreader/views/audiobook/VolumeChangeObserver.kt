/*
 * Keeps the last audio sound in SDKManager equal to the music stream volume. startObserving
 * registers an observer on the system settings URI, including descendant URIs, and saves the
 * current volume at once. After that, each change notification reads the volume again and saves
 * it. stopObserving unregisters the same observer.
 */
package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import android.provider.Settings
import com.rentalio.commons.sdkDatamodel.SDKManager

class VolumeChangeObserver(private val context: Context, handler: Handler?) {
    private val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val contentObserver: ContentObserver


    /**
     * Passes the handler through to ContentObserver, which uses it to decide where onChange runs.
     */
    private inner class VolumeContentObserver constructor(handler: Handler?) : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            onVolumeChanged()
        }
    }

    private fun onVolumeChanged() {
        val streamType = AudioManager.STREAM_MUSIC
        val currentVolume = audioManager.getStreamVolume(streamType)
        val maxVolume = audioManager.getStreamMaxVolume(streamType)
        SDKManager.getInstance().setLastAudioSound(currentVolume)
    }

    fun startObserving() {
        // Saves the volume at once, so the stored value is current even before any settings change
        // is reported.
        context.contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, contentObserver)
        val streamType = AudioManager.STREAM_MUSIC
        val currentVolume = audioManager.getStreamVolume(streamType)
        SDKManager.getInstance().setLastAudioSound(currentVolume)
    }

    fun stopObserving() {
        context.contentResolver.unregisterContentObserver(contentObserver)
    }

    init {
        // The observer is created once here, so start and stop always register and unregister the
        // same instance.
        contentObserver = VolumeContentObserver(handler)
    }
}
