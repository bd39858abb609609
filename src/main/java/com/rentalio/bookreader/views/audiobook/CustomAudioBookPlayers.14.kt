package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.media.AudioManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import events.ChapterChangeEvent
import com.rentalio.bookreader.views.audiobook.MultiAudio.Item
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioTOCController
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.model.FolioTimeIndex
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.epubreader.R
import com.rentalio.epubreader.database.DatabaseManager
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import rxbus.RxBus

// Audio and video player view.
class CustomAudioBookPlayers : RelativeLayout, View.OnClickListener, Player.EventListener {
    private lateinit var audioPlayPauseButtonTextView: TextView
    private lateinit var btnSound: TextView
    private lateinit var chapterOfTextView: TextView
    private lateinit var chapterOfVideoTextView: TextView
    private var isPlaying = false
    private lateinit var audioTitleTextView: TextView
    private lateinit var videoTitleTextView: TextView
    private lateinit var audioSeekBar: AudioBookSeekBar
    private val mContext: Context
    private var fileName: String = ""
    private var mMediaUrl: String = ""
    private var bookId: Long = 0
    private var currentChapterPosition = 0
    private var lastSeekPosition = 0
    private lateinit var playingChapterTimeIndex: FolioTimeIndex
    private var bookMarkVOs: ArrayList<BookMarkVO> = ArrayList()
    private var sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener? = null

    private var simpleExoPlayer: SimpleExoPlayer? = null
    private var isMediaLoadingCompleted = false
    private var rxBus: RxBus? = null

    var isMediaAudio = true


    fun onStopCalled() {
        if (!isMediaAudio) {
            // Only video is paused here, so audio keeps playing when stopped.
            simpleExoPlayer?.playWhenReady = false
        }
        lastPagePosition
    }

    fun onSleepTimerClicked(sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener) {
        openSleepTimer(sleepTimerSetListener)
        this.sleepTimerSetListener = sleepTimerSetListener
    }

    fun onVolumeDown(audioManager: AudioManager?) {
        val volume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val volumeProgress = volume.toFloat() / maxVolume.toFloat()
        // The ratio is zero only when the music stream volume itself is zero.
        if (volumeProgress == 0f) {
            setSoundOff()
            btnSound.text = PlayerUIConstants.SOUND_OFF
        }
    }

    fun onVolumeUp() {
        // Sound is switched back on only if the label shows it as off, so repeated volume-up
        // presses do nothing more.
        if (btnSound.text == PlayerUIConstants.SOUND_OFF) {
            setSoundOn()
            btnSound.text = PlayerUIConstants.SOUND_ON
        }
    }

    fun playPause() {
        if (isMediaAudio)
            audioPlayPauseButtonTextView.requestFocus()
        setPlayPause(!isPlaying)
    }

    fun playAudio() {
        if (isMediaAudio)
            audioPlayPauseButtonTextView.requestFocus()
        setPlayPause(false)
    }

    fun pauseAudio() {
        if (isMediaAudio)
            audioPlayPauseButtonTextView.requestFocus()
        setPlayPause(true)
    }

    fun retryPlaying() {
        if (isMediaAudio)
            audioPlayPauseButtonTextView.requestFocus()
        playMedia()
    }

    fun previousChapter() {
        if (isMediaAudio) {
            // Chapter positions start at 1, so list entries are read at currentChapterPosition -
            // 1. The first chapter has no previous one.
            if ((currentChapterPosition > 1)
                    && currentChapterPosition <= HDAudioTOCController.chapterDataList.size) {
                updatePosition(false)
                updateChaptersInFragment()
                val currentChapterUrl = (HDAudioTOCController.chapterDataList
                        .get(currentChapterPosition - 1) as Item).url

                // The chapter URL carries its start time in seconds after the "=", so a URL ending
                // in "=120" gives a previousSeekTime of "120".
                var previousSeekTime = currentChapterUrl.split("=").get(1)
                val previousChapterUrl = (HDAudioTOCController.chapterDataList
                        .get(currentChapterPosition - 1) as Item).url
                val mUrl = HDKitabooAudioBookController.getMediaUrl(previousChapterUrl)

                if (!isPlaying) {
                    // If the chapter lives in the media that is already loaded, a seek is enough.
                    // Otherwise the media has to be loaded again.
                    if (mMediaUrl.contentEquals(mUrl)) {
                        // Check for previous media playlist mMediaUrl is same.
                        simpleExoPlayer!!.seekTo(
                                (HDAudioTOCController.chapterDataList
                                        .get(currentChapterPosition - 1) as Item).url.split("=")
                                        .get(1).toLong() * 1000)
                        audioTitleTextView.text = (HDAudioTOCController
                                .chapterDataList.get(currentChapterPosition - 1) as Item).name
                        (this.chapterOfTextView as TextView).text = mContext.getString(R.string.chapter_of, currentChapterPosition,
                                HDAudioTOCController.chapterDataList.size)

                        // The player reports milliseconds and the seek bar counts seconds, so a
                        // position of 125400 shows as 125.
                        audioSeekBar.progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
                    } else {
                        // A new media file is about to load, so the loaded flag is cleared first
                        // and the start offset is kept in milliseconds, e.g. 120 becomes 120000.
                        isMediaLoadingCompleted = false
                        lastSeekPosition = (previousSeekTime.toLong() * 1000).toInt()
                        mMediaUrl = mUrl
                        playMedia()
                    }

                } else {
                    if (mMediaUrl.contentEquals(mUrl)) {
                        // Check for previous media playlist mMediaUrl is same.
                        simpleExoPlayer!!.seekTo(
                                (HDAudioTOCController.chapterDataList
                                        .get(currentChapterPosition - 1) as Item).url.split("=")
                                        .get(1).toLong() * 1000)
                    } else {
                        isMediaLoadingCompleted = false
                        lastSeekPosition = (previousSeekTime.toLong() * 1000).toInt()
                        mMediaUrl = mUrl
                        playMedia()
                    }

                }
            }

            val rxBus = this.rxBus
            // The event is only posted when something is subscribed to the bus.
            if (rxBus != null && rxBus.hasObservers()) {
                rxBus.post(ChapterChangeEvent())
            }
        } else {
            if ((currentChapterPosition > 1)
                    && currentChapterPosition <= hdVideoBookModel.content.size) {
                // Here the position is stepped back directly before it is used as a 1-based index.
                --currentChapterPosition
                if (!isPlaying) {

                    simpleExoPlayer!!.seekTo(
                            hdVideoBookModel.content.get(currentChapterPosition - 1).seek_time.toLong() * 1000)
                    videoTitleTextView.text = hdVideoBookModel.content.get(currentChapterPosition - 1).title
                    (this.chapterOfVideoTextView as TextView).text = mContext.getString(R.string.chapter_of, currentChapterPosition,
                            hdVideoBookModel.content.size)

                    audioSeekBar.progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
                    updateChaptersInFragment()
                } else {
                    simpleExoPlayer!!.seekTo(
                            hdVideoBookModel.content.get(currentChapterPosition - 1).seek_time.toLong() * 1000)

                }

            }
        }
    }

    fun rewindChapter() {
        // Rewinds only when more than 16 s in, so the 15 s jump never goes below zero. For
        // example, 16001 ms lands at 1001 ms.
        if (simpleExoPlayer!!.currentPosition > 16000) {
            simpleExoPlayer!!.seekTo(simpleExoPlayer!!.currentPosition - 15 * 1000)

            if (!isPlaying) {
                audioSeekBar.progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
            }

            // startTime is in seconds. If the new position falls before the playing chapter's
            // start, the previous chapter becomes current.
            if (playingChapterTimeIndex.startTime!!.toLong() > simpleExoPlayer!!.currentPosition / 1000) {
                --currentChapterPosition
                playingChapterTimeIndex = HDAudioTOCController
                        .chapterLengthMap.get(currentChapterPosition - 1)
                updateChaptersInFragment()

            }


        }


    }
    fun playBookMark(bookMark: BookMarkVO) {
        if (simpleExoPlayer != null) {
            if (!isPlaying) {
                // A paused player is started before jumping to the bookmark.
                simpleExoPlayer!!.playWhenReady = true
                isPlaying = true
            }
            setPlayPause(isPlaying)

            // A bookmark with no file name leaves playback running at its current spot.
            if (TextUtils.isEmpty(bookMark.fileName)) {
                return
            }

            if (isMediaAudio) {
                // basePath is removed before comparing, because mMediaUrl may hold either the
                // short or the full path. That is why both an exact match and an ending match
                // count as the same media.
                val previousMediaID = HDKitabooAudioBookController.getMediaUrl(bookMark.fileName)
                        .replace(basePath, "")

                if (!mMediaUrl.contentEquals(previousMediaID) && !mMediaUrl.endsWith(previousMediaID)) {

                    mMediaUrl = HDKitabooAudioBookController.getMediaUrl(bookMark.fileName)

                    isMediaLoadingCompleted = false
                    // Bookmark times are stored in seconds, so 42 becomes 42000 ms.
                    lastSeekPosition = (bookMark.currentTime.toLong() * 1000).toInt()
                    playMedia()


                } else {
                    simpleExoPlayer!!.seekTo(bookMark.currentTime.toLong() * 1000)
                }

            } else {
                simpleExoPlayer!!.seekTo(bookMark.currentTime.toLong() * 1000)
            }

            // The chapter index and its time range are taken from the bookmark so that the chapter
            // display follows the jump.
            currentChapterPosition = getPlayedPositionFromBookMark(bookMark)
            playingChapterTimeIndex = HDAudioTOCController
                    .chapterLengthMap.get(currentChapterPosition - 1)
            updateChaptersInFragment()

        }
    }

    fun saveBookMarkData(title: String, folioId: String,
                         timeInInt: Int) {
        val bookMarkDatabase = BookMarkVO()
        bookMarkDatabase.bookmarkTitle = title
        if (isMediaAudio) {
            // A position of 0 means no chapter has been chosen yet, so the first chapter's name is
            // used.
            bookMarkDatabase.chaptername = HDAudioTOCController
                    .chapterDataList.get(if (currentChapterPosition == 0) 0 else currentChapterPosition - 1)
                    .name

        } else {
            bookMarkDatabase.chaptername = hdVideoBookModel.content
                    .get(if (currentChapterPosition == 0) 0 else currentChapterPosition - 1).title
        }
        var mBookName: String
        mBookName = if (isMediaAudio) {
            // The stored key uses the .m3u8 name without basePath, and only the part before the
            // first "#" is kept. For example, "ch1.mp3#t=30" becomes "ch1.m3u8".
            val chapterUrl = HDAudioTOCController
                    .chapterDataList.get(if (currentChapterPosition == 0) 0 else currentChapterPosition - 1)
                    .url
                    .replace(".mp3", ".m3u8").replace(basePath, "")
            chapterUrl.substring(0, chapterUrl.indexOf("#"))
        } else {
            fileName
        }

        Log.e("TAG", "FileName: $mBookName")
        bookMarkDatabase.fileName = mBookName
        // timeInInt is in milliseconds and bookmarks store whole seconds, so 95500 becomes 95.
        bookMarkDatabase.currentTime = timeInInt / 1000
        bookMarkDatabase.dateTime = dateTime
        bookMarkDatabase.mode = "N"
        bookMarkDatabase.folioID = folioId
        // folioId must be a plain integer string, or toInt throws before anything is saved.
        bookMarkDatabase.bookmarkPageID = folioId.toInt()
        bookMarkDatabase.syncStatus = false
        val db = DatabaseManager.getInstance(mContext).insertBookMark(bookMarkDatabase,
                HDKitabooAudioBookController.userId, bookId)
        // A row id of -1 means the insert failed. In that case there is no toast, and the
        // in-memory list and markers stay unchanged.
        if (db.toInt() != -1) {
            bookMarkDatabase.localID = db
            Toast.makeText(mContext, mContext
                    .getString(R.string.audio_book_bookmark_saved), Toast.LENGTH_SHORT).show()
            bookMarkVOs.add(bookMarkDatabase)
            setTickMarkCount()
            HDKitabooAudioBookController
                    .initAllBookMarks(bookMarkVOs)
            setIconForBookMark(bookMarkDatabase.currentTime.toLong())
            updateBookMarksInFragment()
        }
    }
}
