package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.media.AudioManager
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.controllers.IHDNarrationSpeedCallBack
import com.rentalio.bookreader.views.audiobook.model.AudioSleepTimerModel
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.commons.utils.Utils
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.C
import com.rentalio.exoplayer3.DefaultLoadControl
import com.rentalio.exoplayer3.DefaultRenderersFactory
import com.rentalio.exoplayer3.ExoPlayerFactory
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import com.rentalio.exoplayer3.trackselection.AdaptiveTrackSelection
import com.rentalio.exoplayer3.trackselection.DefaultTrackSelector
import com.rentalio.exoplayer3.trackselection.MappingTrackSelector
import com.rentalio.exoplayer3.upstream.DataSource
import com.rentalio.exoplayer3.upstream.DefaultAllocator
import com.rentalio.exoplayer3.upstream.DefaultDataSourceFactory
import com.rentalio.exoplayer3.util.Assertions
import com.rentalio.exoplayer3.util.Util
import java.util.ArrayList

class CustomMarkupBookPlayer : RelativeLayout, View.OnClickListener,
    Player.EventListener,
    IHDNarrationSpeedCallBack {

    private var mContext: Context? = null
    var simpleExoPlayer: SimpleExoPlayer? = null
    private var mediaDataSourceFactory: DataSource.Factory? = null
    private var isPlaying: Boolean = false
    private var trackSelector: DefaultTrackSelector? = null
    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    private var hasNullCC: Boolean = false
    private var maxTime: Int = 0
    private var countDownTimer: CountDownTimer? = null
    private var handlers: Handler? = null
    private lateinit var audioSeekBar: AudioBookSeekBar
    private lateinit var videoStartTime: TextView
    private lateinit var videoEndTime: TextView
    private lateinit var videoForwardTextView: TextView
    private lateinit var videoCCTextView: TextView
    private var currentSubtitlePos: Int = 0
    private var bookId: Long = 0
    private var _ccList: ArrayList<String>? = null
    private var mAudioManager: AudioManager? = null

    private fun prepareBookPlayer() {
        // Buffer durations are in milliseconds. The player keeps between 1 s and 5 s buffered,
        // starts playback once 0.5 s is buffered, and resumes after a stall once 1 s is buffered.
        // A target of -1 lets the byte limit be derived from the selected tracks, and time
        // thresholds win over size.
        val loadControl = DefaultLoadControl.Builder()
            .setAllocator(DefaultAllocator(true, 16))
            .setBufferDurationsMs(
                BUFFER_SEGMENT_SIZE,
                BUFFER_SEGMENTS_ATLEAST,
                INITIAL_BUFFER_SEGMENT_SIZE,
                REBUFFER_SEGMENT_SIZE
            )
            .setTargetBufferBytes(-1)
            .setPrioritizeTimeOverSizeThresholds(true).createDefaultLoadControl()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        val trackSelectorParameters = trackSelector!!.buildUponParameters().build()
        trackSelector!!.setParameters(trackSelectorParameters)
        mediaDataSourceFactory = DefaultDataSourceFactory(
            mContext,
            Util.getUserAgent(mContext, resources.getString(R.string.app_name))
        )

        val renderersFactory = DefaultRenderersFactory(mContext)
        // An existing player is kept, so repeated calls do not create a second instance.
        if (simpleExoPlayer == null) {
            simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(
                mContext,
                renderersFactory,
                trackSelector!!,
                loadControl,
                null
            )
        }
        startVideo()
    }

    private fun rewindVideo() {

        // Rewinds 15 s only when more than 16 s have played, so at least 1 s of playback remains
        // before the new position. At 20000 ms it seeks to 5000 ms, and at 16000 ms it seeks to 0.
        // While paused the polling loop is idle, so the seek bar is set here by hand.
        if (simpleExoPlayer!!.currentPosition > 16000) {
            simpleExoPlayer!!.seekTo(
                simpleExoPlayer!!.currentPosition - 15000
            )
            if (!isPlaying)
                audioSeekBar.progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
        } else {
            simpleExoPlayer!!.seekTo(0)
            if (!isPlaying)
                audioSeekBar.progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
        }
    }

    /**
     * Method to track video play progress
     */
    private fun setProgress() {
        // The seek bar works in whole seconds, so a duration of 125400 ms gives a maximum of 125.
        audioSeekBar.max = simpleExoPlayer!!.duration.toInt() / 1000

        maxTime = simpleExoPlayer!!.duration.toInt() / 1000

        videoStartTime.text = stringForTime(simpleExoPlayer!!.currentPosition.toInt())
        videoEndTime.text = stringForTime(simpleExoPlayer!!.duration.toInt())


        if (simpleExoPlayer!!.playbackState != Player.STATE_ENDED) {
            videoForwardTextView.isEnabled = true
            videoForwardTextView.alpha = 1f
        }

        // Handler() binds to the looper of the calling thread, so setProgress must run on a thread
        // with a looper.
        if (handlers == null) handlers = Handler()
        // The runnable reposts itself every 300 ms only while isPlaying is true. Once playback
        // stops the loop ends, and it needs another setProgress call to start again.
        handlers!!.post(object : Runnable {
            override fun run() {
                if (isPlaying) {
                    val curretPosition = simpleExoPlayer!!.currentPosition.toInt() / 1000
                    audioSeekBar.progress = curretPosition


                    SDKManager.getInstance()
                        .setCurrentVideoPosition(simpleExoPlayer!!.currentPosition)
                    // The elapsed label is updated only while the position does not exceed the
                    // duration.
                    if (simpleExoPlayer!!.duration.toInt() >= simpleExoPlayer!!.currentPosition.toInt()) {
                        videoStartTime.text = stringForTime(simpleExoPlayer!!.currentPosition.toInt())
                    }
                    videoEndTime.text = stringForTime((simpleExoPlayer!!.duration.toInt()))
                    handlers!!.postDelayed(this, 300)
                }
            }
        })
    }

    private fun setSleepTimer(
        audioSleepTimerModel: AudioSleepTimerModel,
        sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener
    ) {
        // A value of 0 cancels the timer and clears the stored hours, minutes, seconds and
        // position. Any other value is taken as minutes, with hours and seconds stored as 0.
        if (audioSleepTimerModel.value == 0) {
            countDownTimer?.cancel()
            Log.d("tick", "cancelled")

            Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", 0)
            Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", 0)
            Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", 0)
            Utils.insertSharedPrefernceIntValues(mContext, "position", "position", 0)

            sleepTimerSetListener.isTimeSet(false)
        } else if (audioSleepTimerModel.value != 0) {
            // Stops any running countdown before a new one is started.
            this.stopCountDownTimer()
            Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", 0)
            Utils.insertSharedPrefernceIntValues(
                mContext,
                "sleep_mins",
                "sleep_mins",
                audioSleepTimerModel.value!!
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

    /**
     * method to mute audio/video
     */
    private fun setSoundOff() {
        isSoundMute = true
        // The pre-mute volume is stored before muting.
        val currentVolume = mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        Utils.insertSharedPrefernceIntValues(
            mContext, "kitabooSDKPreference", "last_audio_volume",
            currentVolume
        )
        mAudioManager!!.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0)

    }

    /**
     * method to unmute audio/video
     */
    private fun setSoundOn() {
        isSoundMute = false
        mAudioManager!!.adjustStreamVolume(
            AudioManager.STREAM_MUSIC,
            AudioManager.ADJUST_UNMUTE,
            AudioManager.FLAG_SHOW_UI
        )
        mAudioManager!!.setStreamVolume(
            AudioManager.STREAM_MUSIC,
            mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC),
            0
        )

    }

    /**
     * method to disable subtitle
     */
    private fun setSubtitleOff() {
        // Failures are swallowed. The label is changed before the parameters are applied, and the
        // preference is written only after they are applied.
        try {
            audioSeekBar.getProgress()

            videoCCTextView.setText(PlayerUIConstants.VIDEO_SUB_TITLES_OFF)
            // This uses the fixed renderer index RENDERER_INDEX_SUBTITLE, whereas setSubtitles
            // finds the text renderer by its type.
            trackSelectorParameters =
                trackSelector!!.buildUponParameters()
                    .setRendererDisabled(RENDERER_INDEX_SUBTITLE, true).build()
            trackSelector!!.setParameters(trackSelectorParameters)

            Utils.insertSharedPreferenceBooleanValue(
                mContext,
                "SUBTITLE_STATUS_$bookId",
                false
            )
        } catch (e: Exception) {
        }
    }

    /**
     * method to enable subtitle
     */
    private fun setSubtitleOn() {
        try {
            audioSeekBar.getProgress()
            videoCCTextView.setText(PlayerUIConstants.VIDEO_SUB_TITLES_ON)
            trackSelectorParameters =
                trackSelector!!.buildUponParameters()
                    .setRendererDisabled(RENDERER_INDEX_SUBTITLE, false).build()
            trackSelector!!.setParameters(trackSelectorParameters)

            Utils.insertSharedPreferenceBooleanValue(
                mContext,
                "SUBTITLE_STATUS_$bookId",
                true
            )
        } catch (e: Exception) {
        }
    }

    /**
     * method to set subtitle
     */
    private fun setSubtitles(track: Int) {
        try {
            currentSubtitlePos = track
            videoCCTextView.setText(PlayerUIConstants.CC_SUBTITLE_VIDEO_IC_TEXT_FILL)

            videoCCTextView.visibility = View.GONE
            // Throws until tracks have been mapped. The exception is swallowed, so nothing is
            // applied or persisted in that case.
            val mappedTrackInfo =
                Assertions.checkNotNull<MappingTrackSelector.MappedTrackInfo>(trackSelector!!.currentMappedTrackInfo)
            val selectorParameters = trackSelector!!.parameters
            val parametersBuilder = selectorParameters.buildUpon()
            // Look up the subtitles renderer.
            val rendererCount = mappedTrackInfo.rendererCount
            for (i in 0 until rendererCount) {
                when (mappedTrackInfo.getRendererType(i)) {
                    C.TRACK_TYPE_TEXT -> {
                        // Clear the existing overrides for the subtitles renderer.
                        parametersBuilder.clearSelectionOverrides(i).setRendererDisabled(i, false)
                        // With one caption entry the override always targets group 0. Otherwise it
                        // targets currentSubtitlePos + 1 when hasNullCC is set and group 0 when it
                        // is not, so track 1 with hasNullCC selects group 2. Track 0 within that
                        // group is always chosen.
                        val index = if (_ccList!!.size == 1) {
                            0
                        } else {
                            if (hasNullCC) currentSubtitlePos + 1 else 0
                        }
                        val newSelectionOverride = DefaultTrackSelector.SelectionOverride(index, 0)
                        parametersBuilder.setSelectionOverride(
                            i,
                            mappedTrackInfo.getTrackGroups(i),
                            newSelectionOverride
                        )
                    }
                }
            }
            trackSelector!!.setParameters(parametersBuilder)

            // The caption position is stored per book under the key "AUDIO_SUBTITLE_" followed by
            // bookId.
            Utils.insertSharedPrefernceIntValues(
                mContext, "currentSubTitle",
                "AUDIO_SUBTITLE_" + bookId,
                currentSubtitlePos
            )

        } catch (e: Exception) {
        }
    }

    companion object {
        private const val BUFFER_SEGMENT_SIZE = 1000
        private const val BUFFER_SEGMENTS_ATLEAST = 5 * 1000
        private const val INITIAL_BUFFER_SEGMENT_SIZE = 500
        private const val REBUFFER_SEGMENT_SIZE = 1000

        /**
         * This lives in the companion, so the mute state is shared by every player instance.
         */
        private var isSoundMute: Boolean = false

        private const val RENDERER_INDEX_SUBTITLE = 2
    }
}
