package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.media.AudioManager
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import device.DeviceUtils
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.controllers.IHDNarrationSpeedCallBack
import com.rentalio.bookreader.views.audiobook.model.Content
import com.rentalio.bookreader.views.audiobook.model.TocItem
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.commons.ViewUtils
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.commons.utils.Utils
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import com.rentalio.exoplayer3.source.TrackGroupArray
import com.rentalio.exoplayer3.trackselection.TrackSelectionArray
import com.rentalio.exoplayer3.ui.SimpleExoPlayerView
import java.util.Formatter
import java.util.Locale

class CustomMarkupBookPlayer(context: Context?) : RelativeLayout(context), View.OnClickListener,
    Player.EventListener, IHDNarrationSpeedCallBack {
    private lateinit var videoView: SimpleExoPlayerView
    var simpleExoPlayer: SimpleExoPlayer? = null
    private lateinit var videoBottomRelativeLayout: RelativeLayout
    lateinit var audioSeekBar: AudioBookSeekBar
    lateinit var mContext: Context
    lateinit var audioVideoBookTheme: AudioVideoBookThemeVo
    lateinit var typeFace: Typeface
    var mAudioManager: AudioManager? = null
    var isManualPause: Boolean? = null
    private var isPlaying = false
    private var isMediaLoadingCompleted = false
    private var mIsFullScreenClicked = false
    private var playingChapterPosition = 0
    private lateinit var countDownTimer: CountDownTimer
    private lateinit var videoSpeedTextView: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var videoPlayPauseTextView: TextView
    private lateinit var fullscreen: TextView
    private lateinit var videoPlayArea: RelativeLayout
    private lateinit var player_controller_layout: RelativeLayout
    private lateinit var llCcLayout: LinearLayout
    var isBackpressed = false
    private lateinit var sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener
    var parentContainerMarkUp : RelativeLayout?=null
    var played = false


    fun setCountDownTimer(
        hours: Int,
        minutes: Int,
        seconds: Int,
        isUserStarted: Boolean,
        sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener
    ){
        this.sleepTimerSetListener = sleepTimerSetListener
        // Computed in Long milliseconds so long durations do not overflow Int. For example, 1 h 30
        // min 15 s gives (3600 + 1800 + 15) * 1000 = 5,415,000 ms.
        val timeRemainingInMilliSeconds: Long =
            ((hours * 60L * 60L) + (minutes * 60L) + seconds) * 1000

        Log.d("tick", "new")

        // Any earlier timer is cancelled first, so only one timer can reach onFinish and pause
        // playback.
        if (this::countDownTimer.isInitialized){
            countDownTimer.cancel()
        }
        countDownTimer = object : CountDownTimer(timeRemainingInMilliSeconds, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            // When the timer runs out, playback pauses and the listener is told no sleep timer is
            // active any more.
            override fun onFinish() {
                setPlayPause(false)
                sleepTimerSetListener.isTimeSet(false)
            }
        }
        countDownTimer.start()

        // Playback resumes only when the user started the timer.
        if (isUserStarted) {
            setPlayPause(true)
        }
    }

    fun setFullScreenIcon() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreenIconToZoomOut()
        }
    }

    fun setFullScreenIconToZoomOut() {
        fullscreen.text = "\u1eab"
    }

    fun setFullScreenValue(`val`: Boolean) {
        mIsFullScreenClicked = `val`
    }

    fun setPlayPause(play: Boolean) {
        isPlaying = play
        // Throws if the player has not been created yet.
        simpleExoPlayer!!.playWhenReady = play

        if (!isPlaying) {
            videoPlayPauseTextView.text = PlayerUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT
            videoPlayPauseTextView?.let {
                ViewUtils.updateIconView(it)
            }
            // The seek bar works in whole seconds, so 65,400 ms becomes progress 65.
            val mediaProgress: Int =
                (simpleExoPlayer!!.currentPosition.toInt() / 1000)
            audioSeekBar.progress = mediaProgress
        } else {
            setProgress()
            val accessibilityImportance = importantForAccessibility
            videoPlayPauseTextView.text = PlayerUIConstants.DOWNLOAD_PAUSE_IC_TEXT
            videoPlayPauseTextView?.let {
                ViewUtils.updateIconView(it)
            }
        }
    }

    fun setRTLDirection(view: View) {
        val currentContentLanguage: String? = SDKManager.getInstance().selectedLanguage
        // Only "ar" switches to right-to-left. A null language does not match, so it falls back to
        // left-to-right.
        if (currentContentLanguage.equals("ar", ignoreCase = true)) {
            view.layoutDirection = View.LAYOUT_DIRECTION_RTL
        } else {
            view.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
    }

    fun setTextDirection(textView: TextView) {
        val currentContentLanguage: String? = SDKManager.getInstance().selectedLanguage
        if (currentContentLanguage.equals("ar", ignoreCase = true)) {
            textView.textDirection = View.TEXT_DIRECTION_ANY_RTL
            textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            textView.gravity = Gravity.END
        } else {
            textView.textDirection = View.TEXT_DIRECTION_LTR
            textView.gravity = Gravity.START
        }
    }


     fun speedSetCancel() {
        Log.e("used in future", "")
    }

    fun stopCountDownTimer(){
        if (this::countDownTimer.isInitialized) {
            countDownTimer.cancel()

            Log.d("tick", "cancelled")
        }
    }

    fun stopTimeOnExoStateEnd(){
        if (this::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }

        Log.d("tick", "cancelled")

        // Resets the stored sleep-timer values to zero. The listener is notified only if a timer
        // was ever set up, so this is harmless to call before any timer exists.
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "position", "position", 0)

        if (this::sleepTimerSetListener.isInitialized) {
            sleepTimerSetListener.isTimeSet(false)
        }

    }

    /**
     * Hours appear only when nonzero. For example, 3,725,000 ms gives "1:02:05" and 65,000 ms
     * gives "01:05". The formatter uses the default locale.
     */
    fun stringForTime(timeMs: Int): String? {
        val formatBuilder = StringBuilder()
        val formatter =
            Formatter(formatBuilder, Locale.getDefault())
        val totalSeconds = timeMs / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        formatBuilder.setLength(0)
        return if (hours > 0) convertString(formatter.format("%d:%02d:%02d", hours, minutes, seconds)
            .toString()) else convertString(formatter.format("%02d:%02d", minutes, seconds).toString())
    }

    /**
     * Tapping the selected item toggles play and pause. Any other item starts playing and seeks to
     * the number after the first "=" in its url, in seconds, so "...=90" seeks to 90,000 ms. A url
     * without "=" or with a non-numeric value there throws.
     */
    fun tapOnPlayPause(content: TocItem, position: Int, selected: Boolean) {
        if (selected && isPlaying) {
            setPlayPause(false)
        } else if (selected && !isPlaying) {
            setPlayPause(true)
        } else {
            setPlayPause(true)
            val sec = content.url.split("=")
            val secondsFormatted = sec[1].toLong()
            val seekTime = secondsFormatted * 1000
            simpleExoPlayer!!.seekTo(seekTime)
            playingChapterPosition = position
        }
    }

    fun tapOnVideoPlayPause(content: Content, position: Int, selected: Boolean) {
        if (selected && isPlaying) {
            setPlayPause(false)
        } else if (selected && !isPlaying) {
            setPlayPause(true)
        } else {
            setPlayPause(true)
            // seek_time is in seconds and is converted to milliseconds for seekTo.
            val sec: Long = content.seek_time.toLong()
            val seekTime = sec * 1000
            simpleExoPlayer!!.seekTo(seekTime)
            playingChapterPosition = position
        }

    }

    fun updateMediaAspectRatio(height: Int, mediaWidth: Int) {
        val isTablet = DeviceUtils.isTablet(
            mContext
        )
        // The play area is resized only on a tablet in portrait orientation. In every other case
        // the layout is left unchanged.
        if (isTablet && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        ) {
            val params = videoPlayArea.layoutParams as LayoutParams
            params.height = height
            params.width = mediaWidth
            videoPlayArea.minimumWidth = 300
            videoPlayArea.setLayoutParams(params)
        }
    }

    fun updatePlayerButtonVisibility(disable: Boolean) {
        llCcLayout.visibility = if (disable) View.GONE else View.VISIBLE
        // The speed label stays hidden whatever the flag is.
        videoSpeedTextView.visibility = View.GONE
        player_controller_layout.visibility = if (disable) View.GONE else View.VISIBLE
        videoBottomRelativeLayout.visibility = if (disable) View.GONE else View.VISIBLE
        // Checked because the seek bar may not have been initialised yet.
        if (this::audioSeekBar.isInitialized) {
            audioSeekBar.visibility = if (disable) View.GONE else View.VISIBLE
        }
    }

    fun onPlayerError(fromPlayer: Boolean) {
        // When the error did not come from the player, the layout and player are rebuilt. After 5
        // s the player is reattached with controls disabled and the progress bar visible.
        if (!fromPlayer) {
            initVideoLayoutView()
            startAndInflateExoPlayer()

            Handler(Looper.myLooper()!!).postDelayed({
                if (simpleExoPlayer != null) {
                    videoView.player = simpleExoPlayer
                    updatePlayerButtonVisibility(true)
                    player_controller_layout.visibility = View.VISIBLE
                    progressBar.visibility = View.VISIBLE
                }
            }, 5000)

        } else {
            if (simpleExoPlayer != null) {
                videoView.player = simpleExoPlayer
                updatePlayerButtonVisibility(true)
                player_controller_layout.visibility = View.VISIBLE
            }
            // Runs after the call with true, so the controls always end up visible on this path.
            updatePlayerButtonVisibility(false)
            player_controller_layout.visibility = View.VISIBLE

            progressBar.visibility = View.GONE
        }
        // Both paths mark media loading as incomplete.
        isMediaLoadingCompleted = false
    }

    /**
     * The chosen time is saved before the countdown starts, and isUserStarted is true, so playback
     * resumes.
     */
    private fun setSleepTimer(hr: Int, mins: Int, seconds: Int, sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener){
        stopCountDownTimer()
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", hr)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", mins)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", seconds)
        setCountDownTimer(hr, mins, seconds, true, sleepTimerSetListener)
    }

    override fun onLoadingChanged(isLoading: Boolean) {}
    override fun onTracksChanged(
        trackGroups: TrackGroupArray,
        trackSelections: TrackSelectionArray
    ) {
    }

    companion object {
        /**
         * Shared by every player instance.
         */
        var isSoundMute = false
    }

}
