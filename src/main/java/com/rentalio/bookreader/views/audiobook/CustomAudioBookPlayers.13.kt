package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import bus.RxBus
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioTOCController
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.model.FolioTimeIndex
import com.rentalio.bookreader.views.audiobook.services.AudioBookService
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.ExoPlaybackException
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import events.AudioStopEvent
import java.io.File
import java.util.ArrayList
import org.apache.commons.io.FilenameUtils

class CustomAudioBookPlayers : RelativeLayout, View.OnClickListener, Player.EventListener {
    private lateinit var audioTitleTextView: TextView
    private lateinit var chapterOfTextView: TextView
    private lateinit var audioSeekBar: AudioBookSeekBar
    private var currentChapterPosition: Int = 0

    private var lastSeekPosition: Int = 0
    private var isMediaAudio: Boolean = false
    private var playingChapterTimeIndex: FolioTimeIndex? = null
    private var simpleExoPlayer: SimpleExoPlayer? = null
    private var isPlaying: Boolean = false
    private var isMediaLoadingCompleted: Boolean = false
    private var mMediaUrl: String? = null
    private var intent: Intent? = null

    private val mContext: Context

    private var mAudioBookService: AudioBookService? = null
    private var currentChapterBookmarks: ArrayList<BookMarkVO>? = null

    private lateinit var chapterOfVideoTextView: TextView
    private lateinit var videoTitleTextView: TextView
    private lateinit var videoMoreTextView: TextView
    private lateinit var btnSound: TextView
    private lateinit var progreesbar: ProgressBar
    private var isSubsTitleOn = false

    private var isManualPause: Boolean? = false
    private var sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener? = null

    private var rxBus: RxBus? = null

    fun isManualPause(): Boolean? {
        return isManualPause
    }

    /**
     * Does nothing until a player exists. Audio and video keep separate chapter lists, chosen by
     * isMediaAudio.
     */
    fun nextChapter() {
        if (simpleExoPlayer == null) return
        if (isMediaAudio) {
            if (currentChapterPosition >= 0) {
                if (currentChapterPosition < HDAudioTOCController.getChapterDataList().size) {
                    val url = HDKitabooAudioBookController.getMediaUrl(
                        HDAudioTOCController.getChapterDataList()[currentChapterPosition].url
                    )
                    // The chapter url carries its start offset in seconds after "="; for example
                    // "...=90" yields "90". A url without "=" has no index 1 here.
                    val seekPosition =
                        HDAudioTOCController.getChapterDataList()[currentChapterPosition].url.split("=")[1]
                    if (!isPlaying) {
                        // If the chapter lives in the already loaded file, a seek is enough.
                        // Otherwise the new url is loaded through playMedia().
                        if (mMediaUrl!!.contentEquals(url)) {
                            playingChapterTimeIndex =
                                HDAudioTOCController.getChapterLengthMap()[currentChapterPosition]
                            // Seconds times 1000 gives milliseconds, so "=90" seeks to 90000.
                            simpleExoPlayer!!.seekTo(HDAudioTOCController.getChapterDataList()[currentChapterPosition].url.split(
                                "="
                            )[1].toLong() * 1000)

                            // The title is read at currentChapterPosition - 1, while the label
                            // shows currentChapterPosition itself, so the label counts chapters
                            // from 1.
                            audioTitleTextView.text =
                                HDAudioTOCController.getChapterDataList()[currentChapterPosition - 1].name
                            chapterOfTextView.text = mContext.getString(
                                R.string.chapter_of,
                                currentChapterPosition,
                                HDAudioTOCController.getChapterDataList().size
                            )

                            // The seek bar works in whole seconds, so the millisecond position is
                            // divided by 1000.
                            audioSeekBar.progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
                            updateChaptersInFragment()
                        } else {
                            // Clearing this flag makes the next STATE_READY run onMediaReady() for
                            // the new file. lastSeekPosition holds the chapter start in
                            // milliseconds for that load.
                            isMediaLoadingCompleted = false
                            mMediaUrl = url
                            lastSeekPosition = (seekPosition.toLong() * 1000).toInt()
                            playMedia()
                        }
                    } else {
                        if (mMediaUrl!!.contentEquals(url)) {

                            Log.e(
                                "TAG",
                                "postion: UI" + HDAudioTOCController.getChapterDataList()[currentChapterPosition].url.split(
                                    "="
                                )[1].toLong()
                            )
                            simpleExoPlayer!!.seekTo(HDAudioTOCController.getChapterDataList()[currentChapterPosition].url.split(
                                "="
                            )[1].toLong() * 1000)

                        } else {
                            isMediaLoadingCompleted = false
                            lastSeekPosition = (seekPosition.toLong() * 1000).toInt()
                            mMediaUrl = url
                            playMedia()
                        }
                    }

                    if (HDAudioTOCController.getChapterDataList().size > currentChapterPosition) {
                        updatePosition(true)
                        updateChaptersInFragment()
                    }

                }
            }
            // The stop event is only sent when something listens on the bus.
            if (rxBus != null && rxBus!!.hasObservers()) rxBus!!.send(AudioStopEvent())
        } else {
            // Video chapters need a position above 0 and inside the content list.
            if (currentChapterPosition > 0 && currentChapterPosition < hdVideoBookModel.content.size) {
                if (!isPlaying) {

                    simpleExoPlayer!!.seekTo(hdVideoBookModel.content[currentChapterPosition].seek_time.toLong() * 1000)

                    // The position moves on after the seek, so the title at currentChapterPosition
                    // - 1 belongs to the entry just sought.
                    if (currentChapterPosition < hdVideoBookModel.content.size) currentChapterPosition =
                        currentChapterPosition.plus(1)
                    videoTitleTextView.text = hdVideoBookModel.content[currentChapterPosition - 1].title
                    chapterOfVideoTextView.text = mContext.getString(
                        R.string.chapter_of,
                        currentChapterPosition,
                        hdVideoBookModel.content.size
                    )

                    audioSeekBar.progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
                    updateChaptersInFragment()
                } else {
                    simpleExoPlayer!!.seekTo(hdVideoBookModel.content[currentChapterPosition].seek_time.toLong() * 1000)
                }
            }
        }
    }

    fun onOffSubtitle(isOn: Boolean) {
        if (isOn) setSubtitleOn()
        else setSubtitleOff()
    }

    override fun onClick(v: View) {
        when {
            v.id == R.id.audioBookMarkTextViewView || v.id == R.id.videoBookMarkImageView -> {
                val tickToAdd = simpleExoPlayer!!.currentPosition
                Log.e("tickToAdd", "" + tickToAdd)
                // A bookmark is never offered at position 0.
                if (tickToAdd == 0L) return
                // A bookmark within one second of the current position counts as existing
                val isContains = if (currentChapterBookmarks != null) {
                    (0 until currentChapterBookmarks!!.size).any {
                        (tickToAdd.toInt() / 1000).toLong() == currentChapterBookmarks!![it].currentTime.toLong() ||
                                (tickToAdd.toInt() / 1000).toLong() == (currentChapterBookmarks!![it].currentTime - 1).toLong() ||
                                (tickToAdd.toInt() / 1000).toLong() == (currentChapterBookmarks!![it].currentTime + 1).toLong()
                    }
                } else {
                    false
                }
                // Bookmark times are compared in seconds, but the popup gets the raw millisecond
                // position as well as its formatted time.
                if (isContains) Toast.makeText(
                    mContext,
                    mContext.getString(R.string.audio_book_bookmark_already_exist),
                    Toast.LENGTH_SHORT
                ).show()
                else
                    navigateToBookMarkPopUp(
                        HDKitabooAudioBookController.stringForTime(simpleExoPlayer!!.currentPosition.toInt() / 1000),
                        simpleExoPlayer!!.currentPosition.toInt()
                    )

            }
            v.id == R.id.audioPlayPauseButtonTextView || v.id == R.id.videoPlayPauseTextView -> {
                // Only a pause of playing video is marked as manual.
                if (!isMediaAudio && isPlaying)
                    isManualPause = true
                HDKitabooAudioBookController.playAndPause()
            }
            v.id == R.id.audioForwardTextViewView || v.id == R.id.videoForwardTextView -> HDKitabooAudioBookController.forward()
            v.id == R.id.audioRewindTextView || v.id == R.id.rewindVideoTextView -> HDKitabooAudioBookController.rewind()
            v.id == R.id.audioSpeedTextView || v.id == R.id.videoSpeedTextView -> navigateToSpeedUpPopUp()
            v.id == R.id.nextChapVideoTextView || v.id == R.id.nextAudioTextView -> HDKitabooAudioBookController.playNextChapter()
            v.id == R.id.prevPosVideoTextView || v.id == R.id.previousAudioTextView -> HDKitabooAudioBookController.playPreviousChapter()
            v.id == R.id.videoNextTextView -> HDKitabooAudioBookController.playNextVideo()
            v.id == R.id.prevVideoTextView -> HDKitabooAudioBookController.playPreviousVideo()
            v.id == R.id.videoMoreTextView -> showMoreVideoOptionPopupMenu(videoMoreTextView)
            v.id == R.id.videoCCTextView -> {
                if (isSubsTitleOn) {
                    isSubsTitleOn = false
                    HDKitabooAudioBookController.onOffSubtitle(false)
                } else {
                    isSubsTitleOn = true
                    HDKitabooAudioBookController.onOffSubtitle(true)

                }
            }
            v.id == R.id.btn_sound -> {
                // The button's own text is the sound state, so it must be one of the
                // PlayerUIConstants values.
                if (btnSound.text == PlayerUIConstants.SOUND_ON) {
                    setSoundOff()
                    btnSound.text = PlayerUIConstants.SOUND_OFF

                } else {
                    setSoundOn()
                    btnSound.text = PlayerUIConstants.SOUND_ON

                }
            }
            v.id == R.id.backButtonTextView -> HDKitabooAudioBookController.backButtonPressed()
            v.id == R.id.fullscreen -> setFullScreenforVideo()
        }
    }

    fun onDestroyCalled(configChange: Boolean) {
        // The "_encrypt" copy beside the media file, for example "book_encrypt.mp3" for
        // "book.mp3", is removed only when the view is really going away. A configuration change
        // keeps it.
        if (!configChange) {
            if (File(
                    FilenameUtils.removeExtension(mMediaUrl) + "_encrypt." + FilenameUtils.getExtension(
                        mMediaUrl
                    )
                ).exists()
            ) {
                File(
                    FilenameUtils.removeExtension(mMediaUrl) + "_encrypt." + FilenameUtils.getExtension(
                        mMediaUrl
                    )
                ).delete()
            }
        }
        unbindService()
        // The service is stopped only on a real destroy. A configuration change just unbinds, so
        // playback can continue.
        if (!configChange && intent != null) {
            mContext.stopService(intent)
        }
        // A configuration change only stops the countdown, while a final destroy dissolves the
        // sleep timer.
        if (configChange) {
            stopCountDownTimer()
        } else {
            dissolvedTimer()
        }

    }


    /**
     * Every playback error goes to the same handler with true.
     */
    override fun onPlayerError(error: ExoPlaybackException) = onPlayerError(true)

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        Log.e("playerState", "Service onPlayerStateChanged $playbackState")
        when (playbackState) {
            Player.STATE_READY -> {
                // onMediaReady() runs once per loaded file. Later READY states, such as those
                // after seeks or buffering, only refresh the progress.
                if (!isMediaLoadingCompleted) {
                    onMediaReady()
                    isMediaLoadingCompleted = true
                    if (!isMediaAudio) {
                        prepareVideoData()
                    }
                }
                // The spinner shows during BUFFERING and hides on each READY.
                progreesbar.visibility = View.GONE
                setProgress()
            }
            Player.STATE_BUFFERING -> {
                progreesbar.visibility = View.VISIBLE
            }
            // At the end of the media, playback is shown as paused and any sleep timer is cleared
            // and reported as unset.
            Player.STATE_ENDED -> {
                setPlayPause(false)
                updateChaptersInFragment()
                if (sleepTimerSetListener != null) sleepTimerSetListener!!.isTimeSet(false)
                sleepTimeFinished()
                stopTimeOnExoStateEnd()
            }
        }
    }

    fun onRestoreInstanceState(isPlaying: Boolean, speedPos: Int) {
        // Without a player there is nothing to restore the play state or speed onto.
        if (simpleExoPlayer != null) {
            setPlayPause(isPlaying)
            setAudioSpeed(speedPos)
        }
    }

    fun onResume() {
        // Runs only while the service is bound. The chapter is worked out from the player's
        // current millisecond position, and the map is read at currentChapterPosition - 1.
        mAudioBookService?.let {
            setPlayPause(it.playStatus)
            currentChapterPosition =
                HDKitabooAudioBookController.getCurrentChapterPositionWithoutFile(
                    simpleExoPlayer!!.currentPosition.toInt()
                )
            playingChapterTimeIndex =
                HDAudioTOCController.getChapterLengthMap()[currentChapterPosition - 1]
            HDAudioTOCController.currentPlayingPosition = currentChapterPosition
            updateChaptersInFragment()
        }
    }

}
