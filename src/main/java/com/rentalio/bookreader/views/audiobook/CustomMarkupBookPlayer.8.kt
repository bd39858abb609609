package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import device.DeviceUtils
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.controllers.HDNarrationSpeedController
import com.rentalio.bookreader.views.audiobook.controllers.IHDNarrationSpeedCallBack
import com.rentalio.bookreader.views.audiobook.model.AudioNarrationSpeedModel
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.commons.SoundButtonHelper
import com.rentalio.commons.notifier.GlobalDataManager
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.ExoPlaybackException
import com.rentalio.exoplayer3.PlaybackParameters
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import java.io.File
import org.apache.commons.io.FilenameUtils
import org.json.JSONObject

/**
 * Player view for a video or audio markup; it handles its own control clicks, ExoPlayer state
 * events and narration speed callbacks.
 */
class CustomMarkupBookPlayer : RelativeLayout, View.OnClickListener, Player.EventListener, IHDNarrationSpeedCallBack {
    private var mContext: Context? = null
    private var isPlaying = false
    private var simpleExoPlayer: SimpleExoPlayer? = null
    private lateinit var audioSeekBar: AudioBookSeekBar
    private lateinit var videoSpeedTextView: TextView
    private lateinit var videoForwardTextView: TextView
    private lateinit var rewindVideoTextView: TextView
    private lateinit var videoMoreTextView: TextView
    private lateinit var videoCCTextView: TextView
    private lateinit var videoPlayPauseTextView: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var shiftButton: TextView
    private var parentContainerMarkUp: RelativeLayout? = null
    private lateinit var topExpand: TextView
    private lateinit var topCollapse: TextView
    private lateinit var closeButton: TextView
    private var played = false
    private lateinit var btn_sound: TextView
    private lateinit var fullscreen: TextView
    private var fullScreen = false
    private var mIsFullScreenClicked = false
    private var intent: Intent? = null
    private var isCollapseClicked = false
    private var slideShowPosition = false
    var isBackpressed = false
        private set
    private var isSubsTitleOn = false
    private var sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener? = null
    private var isInLine = false
    private var isMediaAudio = false
    private var isMediaLoadingCompleted = false
    private var speedPosition = 0

    var isManualPause: Boolean? = null
        private set
    private var mMediaUrl: String? = null

    /**
     * The JSON argument is not read here; every constructor only records the context.
     */
    constructor(context: Context, jsonObject: JSONObject?) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    private fun init(context: Context) {
        this.mContext = context
    }

    /**
     * Mirrors the given text view horizontally when the selected language is Arabic.
     */
    fun mirrorText(textView: TextView) {
        val language = SDKManager.getInstance().selectedLanguage
        if (language.equals("ar", ignoreCase = true)) {
            textView.scaleX = -1f
            textView.scaleY = 1f
            textView.translationX = 1f
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.audioPlayPauseButtonTextView, R.id.videoPlayPauseTextView -> {
                val exoPlayerState = simpleExoPlayer!!.playbackState
                // After playback has ended, the player is rewound to the start and the seek bar
                // reset; the play state is applied 500 ms later, once the seek has been issued.
                // STATE_ENDED sets played to true, so the delayed call resumes playback.
                if (exoPlayerState == Player.STATE_ENDED) {
                    playPause()
                    simpleExoPlayer!!.seekTo(0)
                    audioSeekBar.progress = 0
                    val handler = Handler(Looper.myLooper()!!)
                    handler.postDelayed({
                        // The player reference is checked again because this runs after the click
                        // handler has returned.
                        if (simpleExoPlayer != null) {
                            setPlayPause(played)
                            played = !played
                            Log.e("setPlayPause", played.toString())
                        }
                    }, 500)
                } else {
                    // played holds the state to apply on the next tap; it is passed first and then
                    // flipped, so taps alternate.
                    setPlayPause(played)
                    played = !played
                    Log.e("setPlayPause", played.toString())
                }
            }
            R.id.audioForwardTextViewView, R.id.videoForwardTextView -> {
                // For Arabic the controls are mirrored, so the forward button seeks backward and
                // the rewind button seeks forward.
                val language = SDKManager.getInstance().selectedLanguage
                if (language.equals("ar", ignoreCase = true)) {
                    rewindVideo()
                } else {
                    forwardVideo()
                }
            }
            R.id.audioRewindTextView, R.id.rewindVideoTextView -> {
                val language = SDKManager.getInstance().selectedLanguage
                if (language.equals("ar", ignoreCase = true)) {
                    forwardVideo()
                } else {
                    rewindVideo()
                }
            }
            R.id.audioSpeedTextView, R.id.videoSpeedTextView -> navigateToSpeedUpPopUp()
            R.id.videoMoreTextView -> showMoreVideoOptionPopupMenu(videoMoreTextView)
            R.id.btn_sound -> {
                // The button's label is the only record of the mute state, so it must be kept in
                // step with setSoundOn and setSoundOff.
                if (btn_sound.text == PlayerUIConstants.SOUND_ON) {
                    setSoundOff()
                    btn_sound.text = PlayerUIConstants.SOUND_OFF

                } else {
                    setSoundOn()
                    btn_sound.text = PlayerUIConstants.SOUND_ON

                }
            }
            R.id.close_btn -> {
                // -1 clears the stored playback position before the player is closed.
                SDKManager.getInstance().setCurrentVideoPosition(-1L)
                // The player is released and the reader is switched back to navigation mode before
                // the activity is told to close.
                simpleExoPlayer?.release()
                isBackpressed = true
                SDKManager.getInstance().setmIsVideoMarkupClicked(false)
                GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION)
                (mContext as CustomMarkupBookPlayerActivity).closeVideo()
            }
            R.id.shiftIcon -> {
                // Same teardown as close, but the activity continues with the draggable video
                // instead.
                simpleExoPlayer?.release()

                isBackpressed = true
                SDKManager.getInstance().setmIsVideoMarkupClicked(false)
                GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION)
                (mContext as CustomMarkupBookPlayerActivity).playDraggableVideo()
            }
            R.id.videoCCTextView -> {
                if (isSubsTitleOn) {
                    setSubtitleOff()
                } else {
                    setSubtitleOn()
                }
                isSubsTitleOn = !isSubsTitleOn
            }
            R.id.fullscreen -> {
                // An inline player never goes fullscreen.
                if (!isInLine) {
                    // On a tablet in landscape, the container is first widened to the full screen
                    // width. -1 is RelativeLayout.TRUE; an anchor of 0 leaves left alignment off,
                    // and a RelativeLayout child sits at the left by default.
                    if (!com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(mContext) && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        val metrics = Resources.getSystem().displayMetrics
                        val width = metrics.widthPixels
                        val params = LayoutParams(width, LayoutParams.MATCH_PARENT)
                        if (slideShowPosition) {
                            params.addRule(ALIGN_PARENT_RIGHT, -1)
                        } else {
                            params.addRule(ALIGN_PARENT_LEFT, 0)
                        }
                        parentContainerMarkUp!!.layoutParams = params
                    }
                    mIsFullScreenClicked = !mIsFullScreenClicked
                    fullScreen()
                }
            }
            R.id.text_collapse -> {
                if (!DeviceUtils.isCollapseDisabled(mContext)) {
                    isCollapseClicked = true
                    // Collapsing shrinks the player to a 100 px strip, hides the other controls
                    // and pauses playback.
                    val params = LayoutParams(100, LayoutParams.MATCH_PARENT)
                    topExpand.text = PlayerUIConstants.PORTRAIT_EXPAND_TEXT
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        fullscreen.visibility = View.GONE
                        if (slideShowPosition) {
                            topExpand.text = PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_EXPAND_TEXT
                            params.addRule(ALIGN_PARENT_RIGHT, -1)
                        } else {
                            params.addRule(ALIGN_PARENT_LEFT, 0)
                        }
                    }
                    parentContainerMarkUp!!.layoutParams = params
                    topCollapse.visibility = View.GONE
                    closeButton.visibility = View.GONE
                    shiftButton.visibility = View.GONE
                    topExpand.visibility = View.VISIBLE
                    setPlayPause(false)
                }
            }
            R.id.text_expand -> {
                if (!DeviceUtils.isCollapseDisabled(mContext)) {
                    isCollapseClicked = false
                    // -1 is MATCH_PARENT in both dimensions. In landscape, half the screen width
                    // is used instead, e.g. 1280 px on a 2560 px wide screen.
                    var params = LayoutParams(-1, -1)
                    topCollapse.text = PlayerUIConstants.PORTRAIT_COLLAPSE_TEXT
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        fullscreen.visibility = View.VISIBLE
                        val widthPixels = Resources.getSystem().displayMetrics.widthPixels
                        params = LayoutParams(widthPixels / 2, LayoutParams.MATCH_PARENT)
                        if (slideShowPosition) {
                            topCollapse.text = PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT
                            params.addRule(ALIGN_PARENT_RIGHT, -1)
                        } else {
                            params.addRule(ALIGN_PARENT_LEFT, 0)
                        }
                    }
                    parentContainerMarkUp!!.layoutParams = params
                    topCollapse.visibility = View.VISIBLE
                    closeButton.visibility = View.VISIBLE
                    shiftButton.visibility = View.VISIBLE
                    topExpand.visibility = View.GONE
                    // Expanding resumes playback that collapsing paused.
                    setPlayPause(true)
                }
            }
        }
    }

    fun onDestroyCalled(configChange: Boolean) {
        // A configuration change keeps the working file. Otherwise the copy named
        // "<base>_encrypt.<ext>" is deleted; for example, "clip.mp4" gives "clip_encrypt.mp4".
        if (!configChange) {
            val encryptedMediaFile =
                File(FilenameUtils.removeExtension(mMediaUrl) + "_" + "encrypt" + "." + FilenameUtils.getExtension(mMediaUrl))
            if (encryptedMediaFile.exists()) {
                encryptedMediaFile.delete()
            }
        }
        if (!configChange && intent != null) {
            mContext!!.stopService(intent)
        }
        // A configuration change only stops the countdown, so the sleep timer can carry over; a
        // real destroy dissolves it.
        if (configChange) {
            stopCountDownTimer()
        } else {
            dissolvedTimer()
        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        onPlayerError(true)
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        Log.e("playerState", "Service onPlayerStateChanged $playbackState")
        when (playbackState) {
            Player.STATE_BUFFERING -> progressBar.visibility = View.VISIBLE
            Player.STATE_READY -> {
                // onMediaReady runs once per load. Later READY states after buffering only hide
                // the spinner and refresh progress.
                if (!isMediaLoadingCompleted) {
                    onMediaReady()
                    isMediaLoadingCompleted = true
                }
                progressBar.visibility = View.GONE
                setProgress()
            }
            Player.STATE_ENDED -> {
                // At the end of playback, forward is disabled and dimmed. The sleep timer is
                // reported as unset, and played is set so the next tap restarts from the
                // beginning.
                videoForwardTextView.isEnabled = false
                videoForwardTextView.alpha = 0.5f
                progressBar.visibility = View.GONE
                setPlayPause(false)
                if (sleepTimerSetListener != null) sleepTimerSetListener!!.isTimeSet(
                    false
                )
                sleepTimeFinished()
                stopTimeOnExoStateEnd()
                played = true
            }
        }
    }

    fun onRestoreInstanceState(
        isPlaying: Boolean,
        speedPos: Int,
        pLastPlayedPosition: Int
    ) {
        // The saved play state and speed index are applied only when a player exists; otherwise
        // nothing is restored.
        if (simpleExoPlayer != null) {
            setPlayPause(isPlaying)
            setAudioSpeed(speedPos)
        }
    }

    fun onSleepTimerClicked(sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener) {
        openSleepTimer(sleepTimerSetListener)
        this.sleepTimerSetListener = sleepTimerSetListener
    }

    fun onStopCalled() {
        // Audio keeps playing when the host stops; only video is paused.
        if (!isMediaAudio) {
            if (simpleExoPlayer != null) {
                simpleExoPlayer!!.playWhenReady = false
            }
        }
    }

    fun onVolumeDown(audioManager: AudioManager?) {
        // Volume as a fraction from 0 to 1, e.g. 3 of 15 gives 0.2. Only an exact 0 mutes the
        // player.
        val volume = (audioManager!!
            .getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
        if (volume == 0f) {
            setSoundOff()
            btn_sound.text = PlayerUIConstants.SOUND_OFF

        }
        SoundButtonHelper.update(btn_sound)
    }

    fun onVolumeUp() {
        // Volume up unmutes only when the button currently shows sound off.
        if (btn_sound.text == PlayerUIConstants.SOUND_OFF) {
            setSoundOn()
            btn_sound.text = PlayerUIConstants.SOUND_ON

        }
    }

    fun playPause() {
        setPlayPause(!isPlaying)
    }

    fun retryPlaying() {
        startVideo()
    }

    fun setAudioSpeed(position: Int) {
        // -1 keeps the current speed index. The label is updated even when no player exists yet.
        if (position != -1) {
            speedPosition = position
        }
        if (simpleExoPlayer != null) {
            val playbackParameters = PlaybackParameters(
                (HDNarrationSpeedController.getVideoSpeedList(mContext)[speedPosition] as AudioNarrationSpeedModel).speedInfo
            )
            simpleExoPlayer!!.playbackParameters = playbackParameters
        }
        videoSpeedTextView.text =
            convertString((HDNarrationSpeedController.getVideoSpeedList(
                mContext
            )[speedPosition] as AudioNarrationSpeedModel).speed)
    }
}
