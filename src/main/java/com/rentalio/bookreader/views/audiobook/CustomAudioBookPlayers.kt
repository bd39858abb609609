package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Typeface
import android.media.AudioManager
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioTOCController
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.model.AudioSleepTimerModel
import com.rentalio.bookreader.views.audiobook.model.FolioTimeIndex
import com.rentalio.bookreader.views.audiobook.model.HDAudioBookModel
import com.rentalio.bookreader.views.audiobook.model.HDVideoBookModel
import com.rentalio.bookreader.views.audiobook.services.AudioBookService
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.utils.Utils
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.epubreader.database.DatabaseManager
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import com.rentalio.exoplayer3.trackselection.DefaultTrackSelector
import com.rentalio.exoplayer3.trackselection.MappingTrackSelector
import com.rentalio.exoplayer3.ui.SimpleExoPlayerView
import com.rentalio.exoplayer3.util.Assertions
import bus.RxBus

// Audio and video book player view.
class CustomAudioBookPlayers(
    private val mContext: Context,
    private val audioVideoBookTheme: AudioVideoBookThemeVo,
    isAudio: Boolean,
    private val typeFace: Typeface
) : RelativeLayout(mContext), View.OnClickListener, Player.EventListener {

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this runs before
     * the properties declared below are assigned their initial values.
     */
    init {
        if (isAudio) {
            initAudioLayoutView()
        } else {
            initVideoLayoutView()
        }
    }

    private var bookId: Long = 0
    private var isMediaLoadingCompleted: Boolean = false
    private var bookMarkVOs: ArrayList<BookMarkVO> = ArrayList()
    private var rxBus: RxBus? = null
    private var currentFragment: Fragment? = null
    private var isPlaying: Boolean = false
    private lateinit var playingChapterTimeIndex: FolioTimeIndex
    private var isMediaAudio: Boolean = false
    private var isManualPause: Boolean? = false

    private var speedPosition = 2
    private var fullScreen: Int = 0
    private var handlers: Handler? = null
    lateinit var hdAudioBookModel: HDAudioBookModel
    lateinit var hdVideoBookModel: HDVideoBookModel
    private var isPlayingSong: Int = 0
    lateinit var folioTimeIndexList: List<FolioTimeIndex>
    private var mAudioBookService: AudioBookService? = null
    private var selectedMode: Int = 0
    private var preMode: Int = 0
    /**
     * Chapter positions start at 1.
     */
    private var currentChapterPosition = 1
    var fileName: String = ""
    private var mMediaUrl: String = ""
    private var defaultTimerSelectedPosition: Int = 0
    private var currentSubtitlePos: Int = 0
    private var _audioList: ArrayList<String>? = null
    private var currentAudioPos: Int = 0
    private var currentQualityPos: Int = 0
    private var currentChapterBookmarks: ArrayList<BookMarkVO>? = null

    private var audioImageUrl: String = ""

    private var _ccList: ArrayList<String>? = null
    private var _videoFrameList: ArrayList<String>? = null
    private var audioBookMarkTextViewView: TextView? = null
    private var audioForwardTextViewView: TextView? = null
    private var audioPlayPauseButtonTextView: TextView? = null
    private var audioRewindTextView: TextView? = null
    private var audioSeekBar: AudioBookSeekBar? = null
    private var audioSpeedTextView: TextView? = null
    private var audioTitleTextView: TextView? = null
    private var backButtonTextView: TextView? = null
    private var btnSound: TextView? = null
    private var chapterOfTextView: TextView? = null
    private var chapterOfVideoTextView: TextView? = null
    private var chapterThumbnailImageView: ImageView? = null
    private var connection: ServiceConnection? = null
    private var countDownTimer: CountDownTimer? = null
    private var currentTimeTextView: TextView? = null
    private var endTimeTextView: TextView? = null
    private var fullscreen: TextView? = null
    private var hasNullCC: Boolean = false
    private var intent: Intent? = null
    private var isOnlineVideoPlaying: Boolean = false
    private var isSubsTitleOn: Boolean = false
    private var lastSeekPosition: Int = 0
    private var mAudioManager: AudioManager? = null
    private var mIsFullScreenClicked: Boolean = false
    private var nextAudioTextView: TextView? = null
    private var nextChapVideoTextView: TextView? = null
    private var prevPosVideoTextView: TextView? = null
    private var prevVideoTextView: TextView? = null
    private var previousAudioTextView: TextView? = null
    private var progreesbar: ProgressBar? = null
    private var rewindVideoTextView: TextView? = null
    private var simpleExoPlayer: SimpleExoPlayer? = null
    private var sleepTimeModel: AudioSleepTimerModel? = null
    private var sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener? = null
    private var trackSelector: DefaultTrackSelector? = null
    private lateinit var tvSleepTime: TextView
    private var videoBookMarkImageView: TextView? = null
    private var videoCCTextView: TextView? = null
    private var videoChapterTitlesRelativeLayout: RelativeLayout? = null
    private var videoEndTime: TextView? = null
    private var videoForwardTextView: TextView? = null
    private var videoMoreTextView: TextView? = null
    private var videoNextTextView: TextView? = null
    private var videoPlayArea: RelativeLayout? = null
    private var videoPlayPauseTextView: TextView? = null
    private var videoSpeedTextView: TextView? = null
    private var videoStartTime: TextView? = null
    private var videoTitleTextView: TextView? = null
    private var videoView: SimpleExoPlayerView? = null

    private fun addExoplayerControlListener() {
        // simpleExoPlayer must be created before this is called.
        simpleExoPlayer!!.addListener(this@CustomAudioBookPlayers)
    }

    private fun changeAudioTrack(track: Int) {
        try {
            currentAudioPos = track;
            // Throws when no mapped track info exists yet. The catch below then skips the change,
            // and the preference is not written.
            val mappedTrackInfo =
                Assertions.checkNotNull<MappingTrackSelector.MappedTrackInfo>(trackSelector!!.currentMappedTrackInfo)
            val parameters = trackSelector!!.parameters.buildUpon()
            val rendererCount = mappedTrackInfo.rendererCount
            for (i in 0 until rendererCount) {
                // Renderer type 1 is the audio renderer
                if (mappedTrackInfo.getRendererType(i) == 1) {

                    // Earlier overrides are cleared and the renderer is re-enabled before the new
                    // override is set, so only the chosen group stays selected.
                    parameters.clearSelectionOverrides(i)
                        .setRendererDisabled(
                            i, false
                        )
                    val selectionOverride =
                        DefaultTrackSelector.SelectionOverride(currentAudioPos, 0)
                    parameters.setSelectionOverride(
                        i,
                        mappedTrackInfo.getTrackGroups(i), selectionOverride
                    )
                }

            }
            trackSelector!!.setParameters(parameters)
            // The chosen track is stored per book under the key "AUDIO_TRACK_<bookId>".
            Utils.insertSharedPrefernceIntValues(
                mContext,
                "currentAudioTrack",
                "AUDIO_TRACK_$bookId",
                track
            )
        } catch (e: Exception) {
        }
    }

    private fun dissolvedTimer() {
        // The timer is stopped before its stored state is reset, so a late tick cannot show a time
        // after the label is hidden.
        stopCountDownTimer()
        Log.d("tick", "cancelled")
        tvSleepTime.visibility = View.GONE
        if (mContext != null) {
            // Hours, minutes, seconds and position are all reset to 0, which marks no sleep timer
            // as set.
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
                0
            )
            Utils.insertSharedPrefernceIntValues(
                mContext,
                "sleep_secs",
                "sleep_secs",
                0
            )
            Utils.insertSharedPrefernceIntValues(
                mContext,
                "position",
                "position",
                0
            )
        }
    }

    private fun fetchAndSetBookMarkFromDB(afterResponse: Boolean) {
        bookMarkVOs =
            if (bookMarkVOs.isNullOrEmpty() || afterResponse) DatabaseManager.getInstance(mContext)
                .getBookMarks(
                    HDKitabooAudioBookController.getUserId(), bookId
                )
            else bookMarkVOs
    }

    private fun fetchFolioFromTime(currentTime: Int): String {
        val chapterName = if (isMediaAudio) {
            // currentChapterPosition is 1-based, so it is shifted down by one here, and 0 is
            // clamped to the first chapter rather than reaching index -1.
            HDAudioTOCController.chapterDataList[if (currentChapterPosition == 0) 0 else currentChapterPosition - 1].name
        } else {
            hdVideoBookModel.content[if (currentChapterPosition == 0) 0 else currentChapterPosition - 1].title
        }
        val currentChapterFolioObject = getFolioObject(chapterName)

        // Only the first entry is checked for the "start-end" time format. When it fails the
        // check, no range is scanned and "0" is returned.
        if (currentChapterFolioObject != null && !TextUtils.isEmpty(currentChapterFolioObject.content?.get(
                0
            )?.folio) && !TextUtils.isEmpty(currentChapterFolioObject.content?.get(0)?.time) &&
            currentChapterFolioObject.content?.get(0)?.time?.contains("-")!!
        ) {
            currentChapterFolioObject.content.forEach {
                val tempTime = it.time?.split("-")!!
                Log.e(
                    "TAG",
                    "tempTime-0: " + tempTime[0] + " &tempTime-1: " + tempTime[1] + " &currentTime: " + currentTime
                )
                // Both range ends are inclusive. For example, "120-300" matches currentTime 120
                // through 300, so 150 returns that entry's folio.
                if (currentTime >= Integer.parseInt(tempTime[0]) &&
                    currentTime <= Integer.parseInt(tempTime[1])
                )
                    return it.folio!!
            }
        }
        // This is returned when no folio object matches the chapter or no range contains
        // currentTime.
        return "0"
    }

    private fun getCurrentAudioLang(currentAudioLang: String): Int {
        // Returns the first entry containing the given text, or -1 when none does.
        return _audioList!!.indexOfFirst {
            it.contains(currentAudioLang)
        }
    }

    private fun getCurrentQuality(currentBitRate: String): Int {
        // Returns the first entry containing the given bitrate text, or -1 when none does.
        return _videoFrameList!!.indexOfFirst {
            it.contains(currentBitRate)
        }
    }

    private fun getFolioObject(chapterName: String): FolioTimeIndex? {
        folioTimeIndexList.forEach {
            // Accepts an exact chapterTitle match, or a title that ends with the chapter name. The
            // first match in list order wins, and null is returned when nothing matches.
            if ((it.chapterTitle?.contentEquals(chapterName) == true || (it.title?.endsWith(
                    chapterName
                ) == true))
            ) {
                return it
            }
        }
        return null
    }

    private fun getPlayedPositionFromBookMark(bookMark: BookMarkVO): Int {
        HDAudioTOCController.chapterDataList.forEachIndexed { index, item ->
            val localUrl =
                HDKitabooAudioBookController.getMediaUrl(bookMark.fileName).replace(basePath, "")
            // The chapter URL is brought into the same form as the bookmark's local URL: the
            // ".mp3" extension becomes ".m3u8", basePath is removed, and everything from "#" on is
            // cut off.
            val onlineUrl = item.url.replace(".mp3", ".m3u8").replace(basePath, "")
            val playingUrl = onlineUrl.substring(0, onlineUrl.indexOf("#"))
            if (item.name == bookMark.chaptername && (localUrl.contentEquals(playingUrl))) {
                // Returns a 1-based chapter position, matching currentChapterPosition.
                return index + 1
            }
        }
        // Falls back to the chapter already playing when no chapter matches both name and URL.
        return currentChapterPosition
    }

    companion object {
        /**
         * Held in the companion object, so the mute state is shared by every player instance.
         */
        var isSoundMute: Boolean = false
    }
}
