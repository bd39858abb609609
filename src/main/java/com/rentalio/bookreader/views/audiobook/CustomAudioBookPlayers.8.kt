package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.content.res.Configuration
import android.media.AudioManager
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import device.DeviceUtils
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.model.AudioSleepTimerModel
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.commons.utils.Utils
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.C
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import com.rentalio.exoplayer3.trackselection.DefaultTrackSelector
import com.rentalio.exoplayer3.util.Assertions

/**
 * One view drives both audio and video playback; isMediaAudio decides which set of play, time and
 * chapter views gets updated.
 */
class CustomAudioBookPlayers : RelativeLayout, View.OnClickListener, Player.EventListener {

    private val mContext: Context
    private var isMediaAudio = false
    private var isPlaying = false
    private var isSubsTitleOn = false
    private var preMode : Int = 0
    private var bookId = 0L
    private var currentSubtitlePos = 0
    private var mAudioManager: AudioManager? = null

   private lateinit var videoPlayPauseTextView: TextView
    private lateinit var videoChapterTitlesRelativeLayout:RelativeLayout
    private lateinit var audioPlayPauseButtonTextView: TextView
    private lateinit var videoStartTime: TextView
    private lateinit var audioSeekBar: AudioBookSeekBar
    private lateinit var videoEndTime: TextView
    private lateinit var currentTimeTextView: TextView
    private lateinit var endTimeTextView: TextView
    private lateinit var videoCCTextView:TextView
    private lateinit var tvSleepTime:TextView

    private var simpleExoPlayer: SimpleExoPlayer? = null
    private var trackSelector: DefaultTrackSelector? = null

    private var handlers: Handler? = null
    private var countDownTimer: CountDownTimer? = null



    private fun setPlayPause(play: Boolean) {
        // isPlaying is set before setProgress runs because the refresh loop stops on its first
        // pass if the flag is still false.
        isPlaying = play
        simpleExoPlayer!!.setPlayWhenReady(isPlaying)
        if (!isPlaying) {
            if (isMediaAudio)
                audioPlayPauseButtonTextView.setText(PlayerUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT)
            else
                videoPlayPauseTextView.setText(PlayerUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT)
            // The refresh loop stops rescheduling once paused, so the seek bar is synced once here
            // to the paused position.
            audioSeekBar.progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
        } else {
            setProgress()
            if (isMediaAudio) {
                audioPlayPauseButtonTextView.setText(PlayerUIConstants.DOWNLOAD_PAUSE_IC_TEXT)
            } else videoPlayPauseTextView.setText(PlayerUIConstants.DOWNLOAD_PAUSE_IC_TEXT)
        }
        updateChaptersInFragment()
    }

    private fun setPreviousMode() {
        // Tablets always return to portrait mode. Phones go back to landscape half mode, with the
        // chapter titles shown, unless the stored mode was portrait.
        if (DeviceUtils.isTablet(mContext) || preMode == Configuration.ORIENTATION_PORTRAIT) HDKitabooAudioBookController.setPortMode() else {
            HDKitabooAudioBookController.setLandHalfMode()
            videoChapterTitlesRelativeLayout.visibility = VISIBLE
        }
    }

    private fun setProgress() {
        // The seek bar counts whole seconds, so milliseconds are divided by 1000. For example,
        // 125400 ms gives a max or progress of 125.
        audioSeekBar.max = simpleExoPlayer!!.duration.toInt() / 1000
        if (isMediaAudio) {
            currentTimeTextView.text = HDKitabooAudioBookController.stringForTime(
                simpleExoPlayer!!.currentPosition.toInt() / 1000
            )
            endTimeTextView.text = HDKitabooAudioBookController.stringForTime(
                simpleExoPlayer!!.duration.toInt() / 1000
            )
        } else {
            videoStartTime.text = HDKitabooAudioBookController.stringForTime(
                simpleExoPlayer!!.currentPosition.toInt() / 1000
            )
            videoEndTime.text = HDKitabooAudioBookController.stringForTime(
                simpleExoPlayer!!.duration.toInt() / 1000
            )
        }
        // The handler is created on the first call and reused after that, so later posts go to the
        // same handler.
        if (handlers == null) handlers =
            Handler()
        // Refreshes the seek bar and time labels every 300 ms while playing
        handlers!!.post(object : Runnable {
            override fun run() {
                // Once isPlaying is false, this run posts nothing more and the loop ends. A later
                // play call starts a new loop.
                if (isPlaying) {
                    val currentPosition = simpleExoPlayer!!.currentPosition.toInt() / 1000
                    audioSeekBar.progress = currentPosition
                    if (isMediaAudio) {
                        currentTimeTextView.text = HDKitabooAudioBookController.stringForTime(
                            simpleExoPlayer!!.currentPosition.toInt() / 1000
                        )
                        endTimeTextView.text = HDKitabooAudioBookController.stringForTime(
                            simpleExoPlayer!!.duration.toInt() / 1000
                        )
                    } else {
                        videoStartTime.text = HDKitabooAudioBookController.stringForTime(
                            simpleExoPlayer!!.currentPosition.toInt() / 1000
                        )
                        videoEndTime.text = HDKitabooAudioBookController.stringForTime(
                            simpleExoPlayer!!.duration.toInt() / 1000
                        )
                    }
                    handlers!!.postDelayed(this, 300)
                }
            }
        })
    }


    /**
     * A value of 0 cancels the timer. Any other value is treated as minutes and stored as 0 hours,
     * that many minutes and 0 seconds. For example, 15 becomes 0 h 15 m 0 s.
     */
    private fun setSleepTimer(
        audioSleepTimerModel: AudioSleepTimerModel,
        sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener
    ) {
        if (audioSleepTimerModel.value == 0) {
            if (countDownTimer != null) {
                countDownTimer!!.cancel()
            }
            Log.d("tick", "cancelled")
            tvSleepTime.visibility = GONE
            Utils.insertSharedPrefernceIntValues(
                mContext,
                "sleep_hours",
                "sleep_hours",
                0
            )
            Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", 0)
            Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", 0)
            // The stored position is reset only when the timer is cancelled, not when a new one is
            // set.
            Utils.insertSharedPrefernceIntValues(mContext, "position", "position", 0)

            sleepTimerSetListener.isTimeSet(false)
        } else if (audioSleepTimerModel.value != 0) {
            // Any running timer is stopped before the new values are saved, so only one countdown
            // is active.
            stopCountDownTimer()
            Utils.insertSharedPrefernceIntValues(
                mContext,
                "sleep_hours",
                "sleep_hours",
                0
            )
            Utils.insertSharedPrefernceIntValues(
                mContext,
                "sleep_mins",
                "sleep_mins",
                audioSleepTimerModel.value
            )
            Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", 0)
            setCountDownTimer(
                0,
                Integer.valueOf(audioSleepTimerModel.value.toString()),
                0,
                true,
                sleepTimerSetListener
            )
        }
    }

    private fun setSoundOff() {
        isSoundMute = true
        // The volume is read and saved before it is lowered. Reading it afterwards would save the
        // lowered value.
        val currentVolume = mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        Utils.insertSharedPrefernceIntValues(
            mContext,
            "kitabooSDKPreference",
            "last_audio_volume",
            currentVolume
        )
        mAudioManager!!.adjustStreamVolume(
            AudioManager.STREAM_MUSIC,
            -100,
            0
        )
    }

    private fun setSoundOn() {
        isSoundMute = false
        mAudioManager!!.adjustStreamVolume(AudioManager.STREAM_MUSIC, 100, AudioManager.FLAG_SHOW_UI)
        mAudioManager!!.setStreamVolume(
            AudioManager.STREAM_MUSIC,
            mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC),
            0
        )
    }


    /**
     * The flag, icon and line marker change first. If anything below throws, the exception is
     * swallowed, so those UI changes stay while the track selection and the saved status are left
     * as they were.
     */
    private fun setSubtitleOff() {
        try{
        isSubsTitleOn = false
        videoCCTextView.text = PlayerUIConstants.CC_SUBTITLE_VIDEO_IC_TEXT
            findViewById<TextView>(R.id.videoCCLineTextView).visibility = INVISIBLE
        // checkNotNull throws when the selector has no mapped track info yet, which sends control
        // to the empty catch.
        val mappedTrackInfo = Assertions.checkNotNull(
            trackSelector!!.currentMappedTrackInfo
        )
        val parametersBuilder = trackSelector!!.getParameters().buildUpon()
        for (i in 0 until mappedTrackInfo.rendererCount) {
            if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                // Disable the text renderer
                parametersBuilder.clearSelectionOverrides(i)
                    .setRendererDisabled(i, true)
                val tracks = IntArray(1)
                tracks[0] = 0

                // The override points at group 0, track 0 of the text renderer, which was disabled
                // just above.
                val override =
                    DefaultTrackSelector.SelectionOverride(0, *tracks)
                parametersBuilder.setSelectionOverride(
                    i,
                    mappedTrackInfo.getTrackGroups(i),
                    override
                )
            }
        }
        trackSelector!!.setParameters(parametersBuilder)
            Utils.insertSharedPreferenceBooleanValue(mContext, "SUBTITLE_STATUS_" + bookId, false)
        } catch (e: Exception) { }
    }

    private fun setSubtitleOn() {
        try {
        isSubsTitleOn = true
        videoCCTextView.text = PlayerUIConstants.CC_SUBTITLE_VIDEO_IC_TEXT_FILL
            findViewById<TextView>(R.id.videoCCLineTextView).visibility = VISIBLE
        val mappedTrackInfo = Assertions.checkNotNull(
            trackSelector!!.currentMappedTrackInfo
        )
        val parametersBuilder = trackSelector!!.getParameters().buildUpon()
        for (i in 0 until mappedTrackInfo.rendererCount) {
            if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_TEXT) {

                parametersBuilder.clearSelectionOverrides(i)
                    .setRendererDisabled(i, false)
                val tracks = IntArray(1)
                tracks[0] = 0
                // The group index is offset by one from currentSubtitlePos. For example, position
                // 0 selects group 1, track 0.
                val override =
                    DefaultTrackSelector.SelectionOverride(currentSubtitlePos + 1, *tracks)
                parametersBuilder.setSelectionOverride(i, mappedTrackInfo.getTrackGroups(i), override)
            }
        }
        trackSelector!!.setParameters(parametersBuilder)
            // The status is saved per book under the key "SUBTITLE_STATUS_" followed by bookId.
            Utils.insertSharedPreferenceBooleanValue(mContext, "SUBTITLE_STATUS_" + bookId, true)
        } catch (ex : Exception) {}
    }


    companion object {
        /**
         * This lives in the companion object, so one mute flag is shared by every instance of this
         * view.
         */
        var isSoundMute = false
    }


}
