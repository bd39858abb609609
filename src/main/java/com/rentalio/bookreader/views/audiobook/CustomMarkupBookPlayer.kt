package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.media.AudioManager
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.controllers.IHDNarrationSpeedCallBack
import com.rentalio.bookreader.views.audiobook.model.AudioSleepTimerModel
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.utils.Utils
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import com.rentalio.exoplayer3.trackselection.DefaultTrackSelector
import com.rentalio.exoplayer3.trackselection.MappingTrackSelector
import com.rentalio.exoplayer3.ui.SimpleExoPlayerView
import com.rentalio.exoplayer3.upstream.DataSource
import com.rentalio.exoplayer3.util.Assertions
import java.util.ArrayList

class CustomMarkupBookPlayer(var mContext: Context, var audioVideoBookTheme: AudioVideoBookThemeVo,
                             var typeFace: Typeface, var url: String, var srtUrl: String, var isbn: String,
                             var bookID: Long, var isInLine: Boolean, var slideShowPosition: Boolean,
                             var isExternal: Boolean, var linkType: String, var parentPath: String, var isFullscreenClicked: Boolean): RelativeLayout(mContext), View.OnClickListener, Player.EventListener,
    IHDNarrationSpeedCallBack {

    var bookId: Long = 0
    private lateinit var audioSeekBar: AudioBookSeekBar
    var trackSelector: DefaultTrackSelector? = null

    private var mIsFullScreenClicked: Boolean = false
    var videoView: SimpleExoPlayerView? = null
    var simpleExoPlayer: SimpleExoPlayer? = null

    var videoPlayArea: RelativeLayout? = null
    private var parentContainerMarkUp: RelativeLayout? = null
    private var isManualPause: Boolean? = false
    private var progressBar: ProgressBar? = null
    private var videoCCTextView: TextView? = null
    private var videoForwardTextView: TextView? = null
    private var videoNextTextView: TextView? = null
    private var videoMoreTextView: TextView? = null
    var topExpand: TextView? = null
    var shiftButton: TextView? = null
    var rewindVideoTextView: TextView? = null
    var videoPlayPauseTextView: TextView? = null
    private var videoSpeedTextView: TextView? = null
    var topCollapse: TextView? = null
    var videoEndTime: TextView? = null
    private var videoStartTime: TextView? = null

    var maxTime: Int = 0

    var prevVideoTextView: TextView? = null

    var fullScreen = false
    var videoBottomRelativeLayout: RelativeLayout? = null
    private var videoBookMarkImageView: TextView? = null
    var llCcLayout: LinearLayout? = null

    private var _audioList: ArrayList<String>? = null

    private var currentAudioPos: Int = 0
    private var currentSubtitlePos: Int = 0

    private var played = false
    private var countDownTimer: CountDownTimer? = null
    private var isFullScreen = false
    private var isSrtFile: Boolean = false
    var speedPosition: Int = 2
    var selectedMode: Int = 0
    var player_controller_layout: RelativeLayout? = null
    private var _ccList: ArrayList<String>? = null
    private var _videoFrameList: ArrayList<String>? = null

    private var isMediaLoadingCompleted = false

    private var fullscreen: TextView? = null

    private var btn_sound: TextView? = null
    private var closeButton: TextView? = null
    var isMediaAudio = false;
    private var preMode : Int =0
    private var isCollapseClicked: Boolean = false

    companion object {
        /**
         * Shared by every instance, so muting applies across all players.
         */
        var isSoundMute: Boolean = false
    }

    var sleepTimeModel: AudioSleepTimerModel? = null
    private var sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener? = null
    private var fileName: String? = null
    private var handlers: Handler? = null
    private var playingChapterPosition = 0
    var isBackpressed: Boolean = false

    var isPlaying: Boolean = false
    var lastPlayedPosition = 0
    var isPlayingSong = 0
    private var hasNullCC = false
    private var intent: Intent? = null

    var isSubsTitleOn = true;
    var mediaDataSourceFactory: DataSource.Factory? = null;
    private var mAudioManager: AudioManager? = null
    var trackSelectorParameters: DefaultTrackSelector.Parameters? = null;
    var currentQualityPos: Int = 0;
    private var mMediaUrl: String = ""

    init {
        Log.e("JORDAN_SRT_PATH", srtUrl)
        // Views are created before initVideo so it can bind to them.
        initVideoLayoutView()

        initVideo(bookId, lastPlayedPosition, 1, 2, isFullScreen, this.url, this.srtUrl)
    }

    private fun addExoplayerControlListener() {
        // The player must exist before this is called.
        simpleExoPlayer!!.addListener(this);
    }

    private fun changeAudioTrack(track : Int) {
        try {
            currentAudioPos = track;
            // Throws if no track info has been mapped yet. The catch below then swallows it, so
            // nothing changes and no preference is written.
            val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo = Assertions.checkNotNull(trackSelector!!.currentMappedTrackInfo)
            val parametersBuilder: DefaultTrackSelector.ParametersBuilder = trackSelector!!.getParameters().buildUpon()
            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                // renderer type 1 is the audio renderer
                if (mappedTrackInfo.getRendererType(rendererIndex) == 1) {
                    // Clears earlier overrides and re-enables the renderer so only the new choice
                    // applies, even if audio had been switched off.
                    parametersBuilder.clearSelectionOverrides(rendererIndex)
                        .setRendererDisabled(rendererIndex, false)
                    // Picks track 0 of the group at index track. That index must be within this
                    // renderer's track groups.
                    val override: DefaultTrackSelector.SelectionOverride =
                        DefaultTrackSelector.SelectionOverride(currentAudioPos, 0)
                    parametersBuilder.setSelectionOverride(
                        rendererIndex,
                        mappedTrackInfo.getTrackGroups(rendererIndex),
                        override
                    )
                }
            }
            trackSelector!!.setParameters(parametersBuilder)
            // Stored per book under "AUDIO_TRACK_" + bookId, and only after the new parameters
            // were applied without an exception.
            Utils.insertSharedPrefernceIntValues(mContext, "currentAudioTrack", ("AUDIO_TRACK_" + bookId), track)
        } catch (ex: Exception) {
        }
    }

    /**
     * Stops the running countdown first, then zeroes every stored sleep-timer field so no timer is
     * restored later.
     */
    private fun dissolvedTimer() {
        stopCountDownTimer()
        Log.d("tick", "cancelled")
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "position", "position", 0)
    }

    // Skips 15 seconds ahead, or jumps to the end when close to it.
    private fun forwardVideo() {
        // Only skips 15 s when more than 16 s remain. With a 120000 ms duration, 100000 ms seeks
        // to 115000, while 105000 ms seeks straight to 120000.
        if (simpleExoPlayer!!.currentPosition < simpleExoPlayer!!.duration.toInt() - 16000) {
            simpleExoPlayer!!.seekTo(simpleExoPlayer!!.currentPosition + 15000)
            if (!isPlaying) {
                // Position is in milliseconds but the bar counts whole seconds, so 115000 ms sets
                // progress 115. When paused, the bar is moved here.
                audioSeekBar.setProgress(simpleExoPlayer!!.currentPosition.toInt() / 1000)
            }
        } else {
            simpleExoPlayer!!.seekTo((simpleExoPlayer!!.duration))
            if (!isPlaying) {
                audioSeekBar.setProgress(simpleExoPlayer!!.currentPosition.toInt() / 1000)
            }
        }
    }

    /**
     * Returns the index of the first entry containing the language text, or -1 when none does.
     * _audioList must already be set.
     */
    private fun getCurrentAudioLang(currentAudioLang: String): Int {
        for ((i, s) in _audioList!!.withIndex()) {
            if (s.contains(currentAudioLang)) {
                return i
            }
        }
        return -1
    }

    /**
     * Returns the index of the first entry containing the bit-rate text, or -1 when none does.
     * _videoFrameList must already be set.
     */
    private fun getCurrentQuality(currentBitRate: String): Int{
        for ((i, s) in _videoFrameList!!.withIndex()) {
            if (s.contains(currentBitRate)) {
                return i
            }
        }
        return -1
    }

    /**
     * Builds the player only once; repeated calls keep the existing instance.
     */
    private fun initPlayer() {
        if (simpleExoPlayer == null) {
            Log.e("TAG", "Service simpleExoPlayer")
            prepareBookPlayer()
        }
    }

    /**
     * Needs simpleExoPlayer to exist already, since duration is read from it.
     */
    private fun initSeekBar() {
        audioSeekBar.requestFocus()
        audioSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Forwards fromUser so user drags can be told apart from progress set in code.
                doProgressChange(progress, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        audioSeekBar.setProgress(0)
        // Integer division drops the millisecond remainder, so 95500 ms gives a max of 95.
        audioSeekBar.setMax((simpleExoPlayer!!.getDuration().toInt()) / 1000)
        maxTime = simpleExoPlayer!!.getDuration().toInt()/1000;
    }

}
