package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.content.res.Configuration
import android.media.AudioManager
import android.os.CountDownTimer
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.rentalio.bookreader.views.audiobook.MultiAudio.Item
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioTOCController
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.controllers.HDNarrationSpeedController
import com.rentalio.bookreader.views.audiobook.model.AudioNarrationSpeedModel
import com.rentalio.bookreader.views.audiobook.model.Content
import com.rentalio.bookreader.views.audiobook.model.FolioTimeIndex
import com.rentalio.bookreader.views.audiobook.model.HDAudioBookModel
import com.rentalio.bookreader.views.audiobook.model.HDVideoBookModel
import com.rentalio.bookreader.views.audiobook.views.AudioBookMarkFragment
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.utils.Utils
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.PlaybackParameters
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import com.rentalio.exoplayer3.source.TrackGroupArray
import com.rentalio.exoplayer3.trackselection.TrackSelectionArray
import com.rentalio.exoplayer3.ui.SimpleExoPlayerView

class CustomAudioBookPlayers : RelativeLayout, View.OnClickListener, Player.EventListener {
    private val mContext: Context
    lateinit var hdAudioBookModel: HDAudioBookModel
    lateinit var hdVideoBookModel: HDVideoBookModel
    private var mIsFullScreenClicked = false
    private var mAudioManager: AudioManager? = null
    lateinit var folioTimeIndexList: List<FolioTimeIndex>
    private var currentFragment: Fragment? = null
    private lateinit var sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener
    private lateinit var countDownTimer: CountDownTimer
    private var isPlaying = false
    private lateinit var audioSeekBar: AudioBookSeekBar
    private var lastSeekPosition = 0

    private var isManualPause: Boolean? = null
    private var speedPosition = 0
    private var currentChapterPosition = 0
    private var playingChapterTimeIndex: FolioTimeIndex? = null
    private var mMediaUrl: String = ""
    private var isMediaLoadingCompleted = false
    private var isMediaAudio = false
    private var bookMarkVOs = ArrayList<BookMarkVO>()

    private lateinit var videoView: SimpleExoPlayerView
    private lateinit var progreesbar: ProgressBar
    private lateinit var videoTitleTextView: TextView
    private lateinit var fullscreen: TextView
    private lateinit var chapterOfVideoTextView: TextView
    private lateinit var videoMoreTextView: TextView
    private lateinit var audioSpeedTextView: TextView
    private lateinit var videoBookMarkImageView: TextView
    private lateinit var videoSpeedTextView: TextView
    private lateinit var tvSleepTime: TextView

    private var simpleExoPlayer: SimpleExoPlayer? = null

    constructor(context: Context) : super(context) {
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        mContext = context
    }

    fun setAudioSpeed(position: Int) {
        // -1 keeps the previously chosen speed. The same index drives both the player speed and
        // the label.
        if (position != -1) {
            speedPosition = position
        }
        simpleExoPlayer?.playbackParameters = PlaybackParameters((HDNarrationSpeedController.getAudioNarrationSpeedList(mContext).get(speedPosition) as AudioNarrationSpeedModel).speedInfo)
        if (isMediaAudio) {
            audioSpeedTextView.text = (HDNarrationSpeedController.getAudioNarrationSpeedList(mContext).get(speedPosition) as AudioNarrationSpeedModel).speed

        } else {
            videoSpeedTextView.text = (HDNarrationSpeedController.getAudioNarrationSpeedList(mContext).get(speedPosition) as AudioNarrationSpeedModel).speed
        }
    }

    fun setCountDownTimer(hours: Int, minutes: Int, seconds: Int, isUserStarted: Boolean, sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener) {
        this.sleepTimerSetListener = sleepTimerSetListener
        // Multiplying by Long literals keeps the sum in Long arithmetic. For example, 1 h 30 min 5
        // s gives (3600 + 1800 + 5) * 1000 = 5,405,000 ms.
        val time = (hours * 60L * 60L + minutes * 60L + seconds) * 1000
        Log.d("tick", "new")
        // Any earlier timer is cancelled first, so only one countdown ticks and only one onFinish
        // pauses playback.
        if (::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }
        countDownTimer = object : CountDownTimer(time, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // With 5,405,000 ms left, this gives hours = 1 and minutes = 30.
                val hours = (millisUntilFinished / (1000 * 60 * 60)).toInt()
                val minutes = (millisUntilFinished / (1000 * 60) % 60).toInt()
                val seconds: Int
                val hours1: String
                val mins: String
                val secs: String
                // At 100 hours or more the label reads hours:minutes. Below that it reads mm:ss,
                // so 5,405,000 ms shows as "30:05".
                if (hours >= 100) {
                    hours1 = hours.toString() + ""
                    mins =
                        if (minutes < 10) "0$minutes" else "$minutes"
                    tvSleepTime.text = "$hours1:$mins"
                    tvSleepTime.visibility = View.VISIBLE
                } else {
                    seconds = (millisUntilFinished / 1000 % 60).toInt()
                    mins =
                        if (minutes < 10) "0$minutes" else "$minutes"
                    secs =
                        if (seconds < 10) "0$seconds" else "$seconds"
                    val text = "$mins:$secs"
                    tvSleepTime.text = text
                    tvSleepTime.visibility = View.VISIBLE
                }

            }

            // Pauses whichever player is active: the video view's player for video,
            // simpleExoPlayer for audio. It then clears the stored sleep time.
            override fun onFinish() {
                setPlayPause(false)
                if (!isMediaAudio) {
                    videoView.player!!.playWhenReady = false
                } else {
                    simpleExoPlayer!!.playWhenReady = false
                }
                stopTimeOnExoStateEnd()
                sleepTimerSetListener.isTimeSet(false)
            }
        }.start()
        // A timer the user starts also resumes playback, while a timer set with false leaves the
        // play state alone.
        if (isUserStarted) {
            setPlayPause(true)
        }
    }

    override fun onLoadingChanged(isLoading: Boolean) {}

    override fun onTracksChanged(
        trackGroups: TrackGroupArray,
        trackSelections: TrackSelectionArray
    ) {
    }

    fun updateChapterIndex(difference: Int) {}

    fun setCurrentFragmentData(fragment: Fragment) {
        this.currentFragment = fragment
        // The bookmark fragment is refreshed with the current bookmarks before the chapter list is
        // updated.
        if (this.currentFragment is AudioBookMarkFragment) {
            HDKitabooAudioBookController.initAllBookMarks(bookMarkVOs)
            (this.currentFragment as AudioBookMarkFragment).updateBookMarks()
        }
        updateChaptersInFragment()
    }

    fun onPause() {}

    fun setManualPause(manualPause: Boolean?) {
        isManualPause = manualPause
    }

    fun setMAudioManager(mAudioManager: AudioManager?) {
        this.mAudioManager = mAudioManager
    }

    fun setFullScreenIcon() {
        // In portrait the icon is left as it is.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreenIconToZoomOut()
        }
    }

    fun setFullScreenValue(fullScreenValue: Boolean) {
        mIsFullScreenClicked = fullScreenValue
    }

    fun setFullScreenIconToZoomOut() {
        fullscreen.text = "("
    }

    fun updateBookmark(afterResponse: Boolean) {
        // Bookmarks are read from the database before being handed to the controller, so the
        // controller gets the fresh list.
        fetchAndSetBookMarkFromDB(afterResponse)
        HDKitabooAudioBookController.initAllBookMarks(bookMarkVOs)
    }

    /**
     * nextPreviousIndex -1 does nothing, and -2 steps back unless already on chapter 1. Any other
     * value either applies playPause or re-syncs the button to the player's playWhenReady.
     */
    fun updatePlayAndProgress(playPauseAction: Boolean, playPause: Boolean, seekTime: Long, nextPreviousIndex: Int) {
        when (nextPreviousIndex) {
            -1 -> {
            }
            -2 ->
                if (currentChapterPosition != 1) {
                    previousChapter()
                }
            else -> if (playPauseAction) {
                setPlayPause(playPause)
            } else {
                // simpleExoPlayer must be set here, or this throws.
                if (simpleExoPlayer!!.playWhenReady) {
                    setPlayPause(true)
                } else {
                    setPlayPause(false)
                }
            }
        }
    }

    fun updatePlayerButtonVisibility(disable: Boolean) {
        (findViewById<View>(R.id.llCcLayout) as RelativeLayout).visibility = if (disable) View.GONE else View.VISIBLE
        videoBookMarkImageView.visibility = if (disable) View.GONE else View.VISIBLE
        videoSpeedTextView.visibility = if (disable) View.GONE else View.VISIBLE
        videoMoreTextView.visibility = if (disable) View.GONE else View.VISIBLE
        (findViewById<View>(R.id.player_controller_layout) as RelativeLayout).visibility = if (disable) View.GONE else View.VISIBLE
        (findViewById<View>(R.id.videoBottomRelativeLayout) as RelativeLayout).visibility = if (disable) View.GONE else View.VISIBLE
        // The audio seek bar is only set up for some media, so it is checked before use.
        if (::audioSeekBar.isInitialized) audioSeekBar.visibility = if (disable) View.GONE else View.VISIBLE
    }

    /**
     * For video, the player is reattached and all controls are hidden except the controller
     * layout. Clearing isMediaLoadingCompleted marks the media as not ready.
     */
    fun onPlayerError(fromPlayer: Boolean) {
        if (fromPlayer) {
            if (!isMediaAudio && simpleExoPlayer != null) {
                videoView.setPlayer(simpleExoPlayer)
                updatePlayerButtonVisibility(true)
                (findViewById<View>(R.id.player_controller_layout) as RelativeLayout).visibility = View.VISIBLE
            }
            progreesbar.visibility = View.VISIBLE
        }
        isMediaLoadingCompleted = false
    }

    fun speedSetCancel() {
        Log.e("used in future", "")
    }

    fun stopCountDownTimer() {
        if (::countDownTimer.isInitialized) {
            countDownTimer.cancel()
            Log.d("tick", "cancelled")
        }
    }

    /**
     * Cancels the timer, hides its label and zeroes the stored sleep hours, minutes, seconds and
     * position.
     */
    fun stopTimeOnExoStateEnd() {
        if (::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }
        Log.d("tick", "cancelled")
        tvSleepTime.visibility = View.GONE
        Utils.insertSharedPrefernceIntValues(mContext,
            "sleep_hours", "sleep_hours", 0)
        Utils.insertSharedPrefernceIntValues(mContext,
            "sleep_mins", "sleep_mins", 0)
        Utils.insertSharedPrefernceIntValues(mContext,
            "sleep_secs", "sleep_secs", 0)
        Utils.insertSharedPrefernceIntValues(mContext,
            "position", "position", 0)
        // The listener is only set once setCountDownTimer has run, hence the guard.
        if (::sleepTimerSetListener.isInitialized) sleepTimerSetListener.isTimeSet(false)
    }

    /**
     * The running timer is stopped before the new values are stored and a fresh countdown starts
     * with playback resumed.
     */
    private fun setSleepTimer(hr: Int, mins: Int, seconds: Int, sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener) {
        stopCountDownTimer()
        Utils.insertSharedPrefernceIntValues(mContext,
            "sleep_hours", "sleep_hours", hr)
        Utils.insertSharedPrefernceIntValues(mContext,
            "sleep_mins", "sleep_mins", mins)
        Utils.insertSharedPrefernceIntValues(mContext,
            "sleep_secs", "sleep_secs", seconds)
        setCountDownTimer(hr, mins, seconds, true, sleepTimerSetListener)
    }

    /**
     * A tap on the selected item toggles play/pause. A tap on another item starts playback at the
     * start time encoded in its url.
     */
    fun tapOnPlayPause(content: Item, position: Int, selected: Boolean) {
        if (selected && isPlaying) {
            setPlayPause(false)
        } else if (selected && !isPlaying) {
            setPlayPause(true)
        } else {
            setPlayPause(true)
            // the part after "=" is the start time in seconds
            val tempStr = content.url.split("=")
            val mediaUrl = HDKitabooAudioBookController.getMediaUrl(content.url)
            // If the media is already loaded, a seek is enough. Otherwise the start offset is kept
            // in lastSeekPosition and the new media is loaded.
            if (mMediaUrl.contentEquals(mediaUrl)) {
                simpleExoPlayer!!.seekTo(tempStr[1].toLong() * 1000)
            } else {
                isMediaLoadingCompleted = false
                mMediaUrl = mediaUrl
                lastSeekPosition = (tempStr[1].toLong() * 1000).toInt()
                playMedia()
            }
            currentChapterPosition = position
            // Chapter positions are 1-based, while chapterLengthMap is keyed from 0.
            playingChapterTimeIndex = HDAudioTOCController.chapterLengthMap[currentChapterPosition - 1]
            updateChaptersInFragment()
        }
    }

    /**
     * Same toggle rule as for audio, but the seek always stays within the current video. seek_time
     * is in seconds.
     */
    fun tapOnVideoPlayPause(content: Content, position: Int, selected: Boolean) {
        if (selected && isPlaying) {
            setPlayPause(false)
        } else if (selected && !isPlaying) {
            setPlayPause(true)
        } else {
            setPlayPause(true)
            simpleExoPlayer!!.seekTo(content.seek_time.toLong() * 1000)
            currentChapterPosition = position
            videoTitleTextView.text = content.title
            chapterOfVideoTextView.text = resources.getString(R.string.chapter_of, currentChapterPosition, hdVideoBookModel.content.size)
        }
    }

    companion object {
        /**
         * Shared by every player instance, because it lives in the companion object.
         */
        var isSoundMute = false
    }
}
