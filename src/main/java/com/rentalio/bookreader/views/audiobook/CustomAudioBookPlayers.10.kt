package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioTOCController
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.model.FolioTimeIndex
import com.rentalio.bookreader.views.audiobook.model.HDAudioBookModel
import com.rentalio.bookreader.views.audiobook.model.HDVideoBookModel
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.bookreader.views.audiobook.views.AudioChaptersFragment
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.commons.utils.Utils
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import event.ChapterChangedEvent
import bus.RxBus
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

class CustomAudioBookPlayers(private val mContext: Context, private val audioVideoBookTheme: AudioVideoBookThemeVo) : RelativeLayout(mContext),
        View.OnClickListener, Player.EventListener {

    private var rxBus: RxBus? = null

    private lateinit var audioTitleTextView: TextView
    private lateinit var videoTitleTextView: TextView
    private lateinit var chapterOfTextView: TextView
    private lateinit var chapterOfVideoTextView: TextView
    private lateinit var audioSeekBar: AudioBookSeekBar
    private var simpleExoPlayer: SimpleExoPlayer? = null
    private lateinit var playingChapterTimeIndex: FolioTimeIndex
    private var isMediaAudio: Boolean = false
    private lateinit var previousAudioTextView: TextView
    private lateinit var nextAudioTextView: TextView

    private lateinit var prevPosVideoTextView: TextView
    private lateinit var nextChapVideoTextView: TextView
    private var bookMarkVOs: ArrayList<BookMarkVO>
    private var bookId: Long = 0
    private var isOnlineVideoPlaying: Boolean = false
    lateinit var folioTimeIndexList: List<FolioTimeIndex>
    lateinit var hdAudioBookModel: HDAudioBookModel
    lateinit var hdVideoBookModel: HDVideoBookModel
    private var currentFragment: Fragment? = null
    private var isPlaying: Boolean = false
    private var currentChapterPosition: Int = 0


    init {
        bookMarkVOs = ArrayList()
    }


    fun changeMediaQuality(quality: Int) {
        setVideoFrame(quality)
    }

    fun changeAudio(lang: Int) {
        changeAudioTrack(lang)
    }

    fun changeSubTitle(lang: Int) {
        this.setSubtitles(lang)
    }

    fun forwardChapter() {
        // Skip ahead 15 seconds unless within 16 seconds of the end
        if (this.simpleExoPlayer!!.currentPosition < this.simpleExoPlayer!!.duration.toInt() - 16000) {
            this.simpleExoPlayer!!.seekTo(this.simpleExoPlayer!!.currentPosition + 15000)
            if (!isPlaying)
                // The seek bar counts whole seconds, so 47500 ms shows as 47. When not playing,
                // the bar is set here after the seek.
                audioSeekBar.progress = this.simpleExoPlayer!!.currentPosition.toInt() / 1000
        }
    }

    fun doProgressChange(progress: Int, fromUser: Boolean) {

        if (fromUser) {
            // Progress is in whole seconds and the player seeks in milliseconds, so 90 becomes
            // 90000.
            this.simpleExoPlayer!!.seekTo((progress * 1000).toLong())
            audioSeekBar.progress = progress
        }

        val position = progress.toLong()

        if (isMediaAudio) {
            // When progress reaches the duration in whole seconds, the next chapter starts and the
            // bookmark icon and arrow colours are not updated on this call.
            if (::hdAudioBookModel.isInitialized && simpleExoPlayer != null && position == simpleExoPlayer!!.duration / 1000) {
                nextChapter()
                return
            }
            if (::playingChapterTimeIndex.isInitialized) {
                Log.e("TAG", "Service doProgressChange:  " + position + " &startTime!!: " + playingChapterTimeIndex.startTime!!
                        + " &endTime!!: " + playingChapterTimeIndex.endTime!!
                        + " &playingChapterPosition : " + currentChapterPosition)

                // Reaching the chapter's end time moves to the next chapter.
                if (position >= playingChapterTimeIndex.endTime!!) {
                    nextChapter()
                }
            }

            setIconForBookMark(position)

            // Chapter positions are 1-based: position 1 dims the previous arrow, and a position
            // equal to the chapter count dims the next arrow.
            if (currentChapterPosition == 1) {
                previousAudioTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.disabledNavigationArrowColor))
            } else {
                previousAudioTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.navigationArrowColor))
            }
            if (currentChapterPosition == HDAudioTOCController.chapterDataList.size) {
                nextAudioTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.disabledNavigationArrowColor))
            } else {
                nextAudioTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.navigationArrowColor))
            }
        } else {
            if (::hdVideoBookModel.isInitialized) {
                // At or before the first chapter's seek time, -1 clears the highlighted row.
                // parseLong throws on a seek time that is not a number.
                if (position <= java.lang.Long.parseLong(hdVideoBookModel.content.get(0).seek_time)) {
                    if (currentFragment != null && currentFragment is AudioChaptersFragment) {
                        (currentFragment as AudioChaptersFragment).updateList(-1, isPlaying)
                    }
                }
                // Find the chapter whose seek time range contains the current position
                for (i in hdVideoBookModel.content.indices) {
                    // Subtracting 1 lets a position equal to a seek time fall in that chapter.
                    // With seek times 0, 120 and 300, position 120 gives chapter 2, since 120 >
                    // 119 and 120 < 300.
                    val startTime = java.lang.Long.parseLong(hdVideoBookModel.content.get(i).seek_time) - 1
                    // An end of 0 marks the last chapter, which runs to the end of the media.
                    val endTime = if (i != hdVideoBookModel.content.size - 1)
                        java.lang.Long.parseLong(hdVideoBookModel.content.get(i + 1).seek_time)
                    else
                        0L

                    // This matches on every call inside a chapter, not only when the chapter
                    // changes, so the event and list refresh repeat with each progress update.
                    if (position > startTime && (endTime == 0L || position < endTime)) {
                        currentChapterPosition = i + 1
                        videoTitleTextView.text = hdVideoBookModel.content.get(i).title
                        chapterOfVideoTextView.text = mContext.getString(R.string.chapter_of, currentChapterPosition, hdVideoBookModel.content.size)
                        if(rxBus != null && rxBus!!.hasSubscribers()){
                            rxBus!!.post(ChapterChangedEvent())
                        }
                        updateChaptersInFragment()
                        // The bookmark icon is not updated during the first two seconds.
                        if (position > 2)
                            setIconForBookMark(position)
                    }
                }

                if (currentChapterPosition == 1) {
                    prevPosVideoTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.disabledNavigationArrowColor))
                } else {
                    prevPosVideoTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.navigationArrowColor))
                }
                if (currentChapterPosition == hdVideoBookModel.content.size) {
                    nextChapVideoTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.disabledNavigationArrowColor))
                } else {
                    nextChapVideoTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.navigationArrowColor))
                }
            }
        }
    }

    val dateTime: String
        get() {
            val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))

            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
            // The formatter keeps its own time zone, so it is set to UTC as well as the calendar.
            sdf.timeZone = TimeZone.getTimeZone("UTC")


            return sdf.format(c.time)
        }

    val currentPosition: Long
        get() = if (simpleExoPlayer != null) simpleExoPlayer!!.currentPosition else 0

    val basePath: String
        get() {
            var path: String
            if (isOnlineVideoPlaying) {
                // Both paths end with "/" so that file names can be appended directly.
                path = HDKitabooAudioBookController.contentServerUrls!!.toString() + "/"
            } else {
                path = File(Utils.getBookFolderPathCompat(bookId.toString() + "", SDKManager.getInstance().currentBookISBN)).absolutePath + "/"

            }
            return path
        }

    val bookMarkList: ArrayList<BookMarkVO>
        get() = if (!bookMarkVOs.isEmpty()) bookMarkVOs else ArrayList<BookMarkVO>()


    private fun updateChaptersInFragment() {
        // The bounds check keeps a position of 0, or one past the list, from reading outside the
        // chapter list.
        if (currentChapterPosition > 0 && currentChapterPosition - 1 < HDAudioTOCController.chapterDataList.size) {
            audioTitleTextView.text = HDAudioTOCController.chapterDataList.get(currentChapterPosition - 1).name

            chapterOfTextView.text = mContext.getString(R.string.chapter_of, currentChapterPosition, HDAudioTOCController.chapterDataList.size)
        }
        Log.e("TAG", "currentChapterPosition: $currentChapterPosition")
        if (currentFragment != null && currentFragment is AudioChaptersFragment) {
            (currentFragment as AudioChaptersFragment).updateList(if (currentChapterPosition != 0) currentChapterPosition - 1 else 0, isPlaying)
        }
    }

    fun deleteBookMark(bookMark: BookMarkVO) {
        // The bookmark is removed first, so the icon, the controller's list and the tick marks are
        // all rebuilt without it.
        bookMarkVOs.remove(bookMark)
        Log.e("after delete", "" + bookMarkVOs.size)
        setIconForBookMark(bookMark.currentTime)

        HDKitabooAudioBookController.initAllBookMarks(bookMarkVOs)
        setTickMarkCount()

    }

    private fun updatePosition(nextOrPrev: Boolean) {
        if (nextOrPrev) {
            currentChapterPosition++
        } else {
            currentChapterPosition--
        }
        // The map is keyed by 0-based index. The cast throws when there is no entry for that
        // index.
        playingChapterTimeIndex = (HDAudioTOCController.chapterLengthMap.get(currentChapterPosition - 1) as FolioTimeIndex)
    }
}
