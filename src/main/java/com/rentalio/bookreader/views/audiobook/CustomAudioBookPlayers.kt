/*
 * Builds either an audio-book or a video-book control panel inside a RelativeLayout and drives a
 * player obtained from a bound AudioBookService. initAudio or initVideo stores the book state and
 * binds the service. onServiceConnected hands over the player and track selector, and the first
 * STATE_READY of each load runs onMediaReady, which seeks to lastSeekPosition and starts the 300
 * ms progress loop. Chapter moves, bookmark jumps and new loads all work through
 * currentChapterPosition, mMediaUrl, lastSeekPosition and isMediaLoadingCompleted, and playMedia
 * posts each new source on RxBus. The speed, bookmark, track and sleep-timer dialogs write their
 * choices back into these fields and into shared preferences, keyed per book where a setting
 * belongs to one book.
 */
package com.rentalio.bookreader.views.audiobook

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.media.AudioManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.PopupMenu
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.CustomVideoControllerTabBinding
import app.databinding.VideoControllerBinding
import app.reader.state.AudioBookData
import bus.RxBus
import com.rentalio.bookreader.views.audiobook.MultiAudio.Item
import com.rentalio.bookreader.views.audiobook.adapter.NarrationSpeedAdapter
import com.rentalio.bookreader.views.audiobook.adapter.SleepTimerAdapter
import com.rentalio.bookreader.views.audiobook.adapter.VideoCCAndFrameAdapter
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioBookMarkController
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioTOCController
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.controllers.HDNarrationSpeedController
import com.rentalio.bookreader.views.audiobook.model.AudioNarrationSpeedModel
import com.rentalio.bookreader.views.audiobook.model.AudioSleepTimerModel
import com.rentalio.bookreader.views.audiobook.model.Content
import com.rentalio.bookreader.views.audiobook.model.FolioTimeIndex
import com.rentalio.bookreader.views.audiobook.model.HDAudioBookModel
import com.rentalio.bookreader.views.audiobook.model.HDVideoBookModel
import com.rentalio.bookreader.views.audiobook.services.AudioBookService
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.bookreader.views.audiobook.views.AudioBookMarkFragment
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.bookreader.views.audiobook.views.AudioChaptersFragment
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.commons.notifier.GlobalDataManager
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.commons.utils.Utils
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.epubreader.R
import com.rentalio.epubreader.database.DatabaseManager
import com.rentalio.exoplayer3.C
import com.rentalio.exoplayer3.ExoPlaybackException
import com.rentalio.exoplayer3.Format
import com.rentalio.exoplayer3.PlaybackParameters
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import com.rentalio.exoplayer3.source.TrackGroup
import com.rentalio.exoplayer3.source.TrackGroupArray
import com.rentalio.exoplayer3.trackselection.DefaultTrackSelector
import com.rentalio.exoplayer3.trackselection.MappingTrackSelector
import com.rentalio.exoplayer3.trackselection.TrackSelectionArray
import com.rentalio.exoplayer3.ui.SimpleExoPlayerView
import com.rentalio.exoplayer3.util.Assertions
import com.squareup.picasso.Picasso
import events.AudioStopEvent
import events.ChapterChangeEvent
import org.apache.commons.io.FilenameUtils
import org.json.JSONObject
import util.DeviceUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

// Audio and video book player view.
@SuppressLint("ViewConstructor")
class CustomAudioBookPlayers(
    val mContext: Context,
    private val audioVideoBookTheme: AudioVideoBookThemeVo,
    isAudio: Boolean,
    val typeFace: Typeface
) : RelativeLayout(mContext), View.OnClickListener, Player.EventListener {

    /**
     * Book whose bookmarks, service extras and preferences this view reads and writes. Per-book
     * preference keys such as AUDIO_TRACK_<bookId>, SUBTITLE_STATUS_<bookId> and
     * Audio_Last_Page_<bookId> are built from it.
     */
    private var bookId: Long = 0
    /**
     * False from the start of each load until onPlayerStateChanged handles its first STATE_READY.
     * Callers that switch media reset it before playMedia, so onMediaReady runs again and seeks to
     * lastSeekPosition. showMoreVideoOptionPopupMenu shows nothing while it is false.
     */
    private var isMediaLoadingCompleted: Boolean = false
    /**
     * All bookmarks of the book. fetchAndSetBookMarkFromDB replaces it from the database,
     * saveBookMarkData appends to it and deleteBookMark removes from it, and each of them is
     * followed by setTickMarkCount.
     */
    private var bookMarkVOs: ArrayList<BookMarkVO> = ArrayList()
    /**
     * Set in onServiceConnected. Until then playMedia, nextChapter, previousChapter and
     * doProgressChange skip every bus post through their safe calls and null checks.
     */
    private var rxBus: RxBus? = null
    /**
     * Fragment last passed to setCurrentFragmentData. Only AudioChaptersFragment and
     * AudioBookMarkFragment instances receive updates from this view.
     */
    private var currentFragment: Fragment? = null
    /**
     * Play state as this view sees it. setPlayPause keeps it in step with the player's
     * playWhenReady, and the progress Runnable stops rescheduling itself once it turns false.
     */
    private var isPlaying: Boolean = false
    /**
     * Time range of the chapter being played, taken from HDAudioTOCController's chapter length map
     * at index currentChapterPosition - 1. doProgressChange compares the position in seconds with
     * its endTime, and rewindChapter compares it with its startTime.
     */
    private lateinit var playingChapterTimeIndex: FolioTimeIndex
    var isMediaAudio: Boolean = false
    /**
     * Nullable flag, exposed through isManualPause and setManualPause. onClick sets it to true
     * when the user pauses a playing video from the play/pause button.
     */
    private var isManualPause: Boolean? = false

    /**
     * Index into HDNarrationSpeedController's speed list. The audio layout's first label also
     * reads index 2. A speed of -1 passed to initAudio, initVideo or setAudioSpeed keeps the
     * current value.
     */
    private var speedPosition = 2
    /**
     * Holds the fullScreen argument of initVideo. A value of 1 there also sets the zoom status and
     * preMode.
     */
    private var fullScreen: Int = 0
    /**
     * Handler created on the first setProgress call and reused for every progress Runnable after
     * that, bound to the looper of the thread that made the first call.
     */
    private var handlers: Handler? = null
    lateinit var hdAudioBookModel: HDAudioBookModel
    lateinit var hdVideoBookModel: HDVideoBookModel
    /**
     * Start-playback hint from initAudio or initVideo. onMediaReady starts playing when it is -1
     * or 1, and stays paused for any other value.
     */
    private var isPlayingSong: Int = 0
    /**
     * Folio ranges per chapter, searched by getFolioObject. It must be assigned by initAudio or
     * initVideo before any bookmark or resume record is built.
     */
    lateinit var folioTimeIndexList: List<FolioTimeIndex>
    private var mAudioBookService: AudioBookService? = null
    /**
     * Index of the sleep-timer mode last tapped in openSleepTimer. Apply saves it under the
     * "position" preference, and the next dialog uses that value as its preselection.
     */
    private var selectedMode: Int = 0
    /**
     * Orientation before entering full screen: 0 when it was landscape and 1 when it was portrait.
     * setPreviousMode compares it with Configuration.ORIENTATION_PORTRAIT, whose value is 1.
     */
    private var preMode: Int = 0
    /**
     * 1-based chapter number. List lookups use currentChapterPosition - 1, and several of them
     * read 0 as the first chapter.
     */
    private var currentChapterPosition = 1
    /**
     * For audio, the playing file name with basePath removed and .mp3 turned into .m3u8;
     * setTickMarkCount sets it. For video, the last path segment of the URL; initVideo sets it,
     * and bookmarks and the resume record store it.
     */
    var fileName: String = ""
    /**
     * Full URL or path of the loaded media. It is compared with a chapter's getMediaUrl result to
     * choose between a plain seek and a new load through playMedia.
     */
    private var mMediaUrl: String = ""
    /**
     * Initial selection handed to SleepTimerAdapter. Nothing in this class assigns it, so the
     * adapter starts from 0 before setSelected applies the saved position.
     */
    private var defaultTimerSelectedPosition: Int = 0
    /**
     * Index into _ccList. initVideo restores it per book from the currentSubTitle preference, and
     * setSubtitles saves it.
     */
    private var currentSubtitlePos: Int = 0
    /**
     * Labels of the video's audio track groups. It stays null until initVideo sets all three track
     * lists to empty, and prepareVideoData fills them once tracks are known. Audio mode leaves
     * them null.
     */
    private var _audioList: ArrayList<String>? = null
    /**
     * Selected audio track group. initVideo restores it per book from the currentAudioTrack
     * preference, and changeAudioTrack saves it.
     */
    private var currentAudioPos: Int = 0
    /**
     * Selected index into _videoFrameList. It is restored per book and saved by setVideoFrame.
     */
    private var currentQualityPos: Int = 0
    /**
     * Bookmarks of the playing file for audio, or all bookmarks for video; setTickMarkCount
     * rebuilds it. It stays unset until the first non-empty bookmark list, so readers check
     * isInitialized.
     */
    private lateinit var currentChapterBookmarks: ArrayList<BookMarkVO>

    /**
     * Thumbnail location sent to the service and to RxBus. initAudio and initVideo require a
     * non-null value for it.
     */
    private var audioImageUrl: String = ""

    /**
     * Subtitle labels, one per labelled text track group.
     */
    private var _ccList: ArrayList<String>? = null
    /**
     * Video heights as text such as "720p", one entry per track of each video group.
     */
    private var _videoFrameList: ArrayList<String>? = null
    /**
     * The lateinit views below are assigned in initAudioLayoutView or initVideoLayoutView;
     * reading one before that call throws UninitializedPropertyAccessException.
     */
    private lateinit var audioBookMarkTextViewView: TextView
    /**
     * In audio mode only the audio views below are bound, and in video mode only the video views,
     * so mode-specific code must match the layout that was inflated.
     */
    private lateinit var audioForwardTextViewView: TextView
    private lateinit var audioPlayPauseButtonTextView: TextView
    private lateinit var audioRewindTextView: TextView
    private lateinit var audioSeekBar: AudioBookSeekBar
    private lateinit var audioSpeedTextView: TextView
    private lateinit var audioTitleTextView: TextView
    private lateinit var backButtonTextView: TextView
    private lateinit var btnSound: TextView
    private lateinit var chapterOfTextView: TextView
    private lateinit var chapterOfVideoTextView: TextView
    private lateinit var chapterThumbnailImageView: ImageView
    /**
     * Created by startAndInflateService. unbindService checks isInitialized, because binding may
     * never have happened.
     */
    private lateinit var connection: ServiceConnection
    /**
     * Only one countdown runs at a time, because every starter cancels the previous one first.
     */
    private lateinit var countDownTimer: CountDownTimer
    private lateinit var currentTimeTextView: TextView
    private lateinit var endTimeTextView: TextView
    private lateinit var fullscreen: TextView
    /**
     * True when prepareVideoData found a text group without a usable label. Subtitle overrides
     * then add 1 to the list index.
     */
    private var hasNullCC: Boolean = false
    /**
     * Service Intent kept so that onDestroyCalled can stop the service it started.
     */
    private var intent: Intent? = null
    /**
     * Chooses between the content server URL and the local book folder in basePath. It is also
     * passed to the service and to RxBus.
     */
    private var isOnlineVideoPlaying: Boolean = false
    /**
     * Desired subtitle state, restored per book from SUBTITLE_STATUS_<bookId>. setSubtitleOn and
     * setSubtitleOff write it together with that preference.
     */
    private var isSubsTitleOn: Boolean = false
    /**
     * Position in milliseconds that onMediaReady seeks to after the next load. It comes from the
     * initAudio or initVideo argument, the resume record, a chapter's start time or a bookmark.
     */
    private var lastSeekPosition: Int = 0
    /**
     * Used by the sound button. setSoundOff and setSoundOn dereference it, so it must first be set
     * through initVideoLayoutView or setMAudioManager.
     */
    var mAudioManager: AudioManager? = null
        private set
    /**
     * True while the video area fills the view. setFullScreenforVideo flips it, and
     * setFullScreenValue sets it from outside.
     */
    private var mIsFullScreenClicked: Boolean = false
    private lateinit var nextAudioTextView: TextView
    private lateinit var nextChapVideoTextView: TextView
    private lateinit var prevPosVideoTextView: TextView
    private lateinit var prevVideoTextView: TextView
    private lateinit var previousAudioTextView: TextView
    /**
     * Loading spinner. It shows while buffering or loading, and READY hides it.
     */
    private lateinit var progreesbar: ProgressBar
    private lateinit var rewindVideoTextView: TextView
    /**
     * Player from the bound service. It is null until onServiceConnected, and most methods
     * dereference it with !!.
     */
    private var simpleExoPlayer: SimpleExoPlayer? = null
    /**
     * Sleep-timer mode chosen in openSleepTimer. Before setSleepTimer runs, it is replaced by the
     * entry at the saved position.
     */
    private lateinit var sleepTimeModel: AudioSleepTimerModel
    /**
     * Listener kept by onSleepTimerClicked and setCountDownTimer. Readers check isInitialized
     * because a timer may never have been set.
     */
    private lateinit var sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener
    /**
     * Track selector from the same service binder. Every track, quality and subtitle change
     * rebuilds its parameters.
     */
    private var trackSelector: DefaultTrackSelector? = null
    /**
     * Exists only in the audio layout, so code reachable in video mode checks isInitialized before
     * touching it.
     */
    private lateinit var tvSleepTime: TextView
    private lateinit var videoBookMarkImageView: TextView
    private lateinit var videoCCTextView: TextView
    /**
     * Hidden in full screen and shown again on exit.
     */
    private lateinit var videoChapterTitlesRelativeLayout: RelativeLayout
    private lateinit var videoEndTime: TextView
    private lateinit var videoForwardTextView: TextView
    private lateinit var videoMoreTextView: TextView
    private lateinit var videoNextTextView: TextView
    /**
     * setFullScreenforVideo resizes its layout params.
     */
    private lateinit var videoPlayArea: RelativeLayout
    private lateinit var videoPlayPauseTextView: TextView
    private lateinit var videoSpeedTextView: TextView
    private lateinit var videoStartTime: TextView
    private lateinit var videoTitleTextView: TextView
    /**
     * Receives the player in onMediaReady and onPlayerError.
     */
    private lateinit var videoView: SimpleExoPlayerView

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this block stands
     * after the property declarations: the layout is built once they hold their initial values.
     */
    init {
        // Only one of the two layouts is inflated, so only that mode's lateinit views exist.
        if (isAudio) {
            initAudioLayoutView()
        } else {
            initVideoLayoutView()
        }
    }

    /**
     * Registers this view for player events. onServiceConnected calls it right after receiving the
     * player, so state changes reach onPlayerStateChanged.
     */
    private fun addExoplayerControlListener() {
        simpleExoPlayer!!.addListener(this@CustomAudioBookPlayers)
    }

    /**
     * Points the audio renderer at track group `track`, first track, and saves the choice per
     * book. Any failure is swallowed, for example mapped track info that is still null before
     * tracks are known, and the preference is then not written either.
     */
    private fun changeAudioTrack(track: Int) {
        try {
            currentAudioPos = track;
            val mappedTrackInfo =
                Assertions.checkNotNull<MappingTrackSelector.MappedTrackInfo>(trackSelector!!.currentMappedTrackInfo)
            // The builder starts from the current parameters, so other renderers keep their
            // settings and only the audio renderer's overrides are replaced.
            val parameters = trackSelector!!.parameters.buildUpon()
            val rendererCount = mappedTrackInfo.rendererCount
            for (i in 0 until rendererCount) {
                // Renderer type 1 is the audio renderer
                if (mappedTrackInfo.getRendererType(i) == 1) {

                    // Old overrides are cleared and the renderer is re-enabled before the new
                    // override is set, so only one audio group is forced.
                    parameters.clearSelectionOverrides(i)
                        .setRendererDisabled(
                            i, false
                        )
                    // Override of group currentAudioPos, track 0. For example, track 2 selects the
                    // third language group.
                    val selectionOverride =
                        DefaultTrackSelector.SelectionOverride(currentAudioPos, 0)
                    parameters.setSelectionOverride(
                        i,
                        mappedTrackInfo.getTrackGroups(i), selectionOverride
                    )
                }

            }
            // Nothing changes on the player until the builder is handed back here.
            trackSelector!!.setParameters(parameters)
            // initVideo reads this back from currentAudioTrack / AUDIO_TRACK_<bookId>.
            Utils.insertSharedPrefernceIntValues(
                mContext,
                "currentAudioTrack",
                "AUDIO_TRACK_$bookId",
                track
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Clears the sleep timer completely. It cancels the countdown, hides the label and zeroes the
     * saved hours, minutes, seconds and mode position, so the timer dialogs open fresh.
     * onDestroyCalled uses it when the view goes away for good.
     */
    private fun dissolvedTimer() {
        stopCountDownTimer()
        Log.d("tick", "cancelled")
        // Only the audio book's view has the sleep time label.
        if (::tvSleepTime.isInitialized) tvSleepTime.visibility = View.GONE
        if (mContext != null) {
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

    /**
     * Reloads from the database when the list is empty or afterResponse is true, and otherwise
     * keeps the current list.
     */
    private fun fetchAndSetBookMarkFromDB(afterResponse: Boolean) {
        bookMarkVOs =
            if (bookMarkVOs.isNullOrEmpty() || afterResponse) DatabaseManager.getInstance(mContext)
                .getBookMarks(
                    HDKitabooAudioBookController.getUserId(), bookId
                )
            else bookMarkVOs
    }

    /**
     * Maps a playback time in seconds to the folio of the playing chapter. The chapter title comes
     * from the audio TOC or the video content, getFolioObject finds its index entry, and the first
     * content range containing the time wins, with both ends inclusive. For example, with ranges
     * "0-59" and "60-120", time 60 gives the second folio. The result is "0" when nothing matches,
     * or when the first entry lacks a folio or a dashed time.
     */
    private fun fetchFolioFromTime(currentTime: Int): String {
        val chapterName = if (isMediaAudio) {
            // currentChapterPosition 0 reads the first chapter, as in the other lookups here.
            HDAudioTOCController.chapterDataList[if (currentChapterPosition == 0) 0 else currentChapterPosition - 1].name
        } else {
            hdVideoBookModel.content[if (currentChapterPosition == 0) 0 else currentChapterPosition - 1].title
        }
        val currentChapterFolioObject = getFolioObject(chapterName)

        // The format test looks only at the first entry. Every entry is then split on the dash and
        // read as start and end in seconds.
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
                if (currentTime >= Integer.parseInt(tempTime[0]) &&
                    currentTime <= Integer.parseInt(tempTime[1])
                )
                    // lastPagePosition and saveBookMarkData turn this result into an Int, so folio
                    // values must be numeric text.
                    return it.folio!!
            }
        }
        return "0"
    }

    /**
     * Index of the first label that contains the text, or -1 when none does. An exact match is not
     * required.
     */
    private fun getCurrentAudioLang(currentAudioLang: String): Int {
        return _audioList!!.indexOfFirst {
            it.contains(currentAudioLang)
        }
    }

    /**
     * Index of the first frame entry that contains the height text. For example, with ["360p",
     * "720p"], "720" gives 1. Returns -1 when nothing matches.
     */
    private fun getCurrentQuality(currentBitRate: String): Int {
        return _videoFrameList!!.indexOfFirst {
            it.contains(currentBitRate)
        }
    }

    /**
     * Returns the first index entry whose chapterTitle equals the name or whose title ends with
     * it, or null when none does. When several match, list order decides.
     */
    private fun getFolioObject(chapterName: String): FolioTimeIndex? {
        folioTimeIndexList.forEach {
            if ((it.chapterTitle?.contentEquals(chapterName) == true || (it.title?.endsWith(
                    chapterName
                ) == true))
            ) {
                return it
            }
        }
        return null
    }

    /**
     * Finds the 1-based chapter a bookmark belongs to. The chapter name must equal the bookmark's
     * chaptername, and the chapter's normalized URL must equal the bookmark's media URL with
     * basePath removed and .mp3 replaced. Without a match, the current chapter number is returned
     * unchanged.
     */
    private fun getPlayedPositionFromBookMark(bookMark: BookMarkVO): Int {
        HDAudioTOCController.chapterDataList.forEachIndexed { index, item ->
            val localUrl =
                HDKitabooAudioBookController.getMediaUrl(bookMark.fileName).replace(basePath, "").replace(".mp3", ".m3u8")
            // Both URLs are compared in the form bookmarks store: the ".mp3" extension becomes
            // ".m3u8", basePath is removed, and everything from "#" on is cut off.
            val onlineUrl = item.url.replace(".mp3", ".m3u8").replace(basePath, "")
            // indexOf gives -1 when there is no "#", and substring then throws, so chapter URLs
            // are expected to contain one.
            val playingUrl = onlineUrl.substring(0, onlineUrl.indexOf("#"))
            if (item.name == bookMark.chaptername && (localUrl.contentEquals(playingUrl))) {
                // Converts the 0-based index to the 1-based number that currentChapterPosition
                // uses.
                return index + 1
            }
        }
        return currentChapterPosition
    }

    /**
     * Inflates the audio controller, binds its views, routes their clicks to onClick and colors
     * everything from the theme. Inflating with this view as root attaches the layout and returns
     * this view, so findViewById searches the whole player.
     */
    private fun initAudioLayoutView() {
        val inflater: LayoutInflater =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val audioView: View
        var orientation =
            this@CustomAudioBookPlayers!!.resources.configuration.orientation
        // The layout depends on DeviceUtils.isTablet and, on tablets, on the orientation. Every
        // layout must contain the same view ids, or the lookups below fail.
        if (DeviceUtils.isTablet(mContext)) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                audioView = inflater.inflate(
                    R.layout.custom_audio_book_controller_view_mob_land,
                    this@CustomAudioBookPlayers
                )
            } else {
                audioView = inflater.inflate(
                    R.layout.custom_audio_book_controller_view,
                    this@CustomAudioBookPlayers
                )
            }
        } else {
            audioView = inflater.inflate(
                R.layout.custom_audio_book_controller_view_tab,
                this@CustomAudioBookPlayers
            )
        }
        /**
         * Initialize layout variables
         */
        tvSleepTime = audioView.findViewById(R.id.tvSleepTime)
        chapterThumbnailImageView = audioView.findViewById(R.id.chapterThumbnailImageView)
        audioSeekBar = audioView.findViewById(R.id.audioSeekBar)
        progreesbar = audioView.findViewById(R.id.videoProgressbar)
        audioBookMarkTextViewView = audioView.findViewById(R.id.audioBookMarkTextViewView)
        audioPlayPauseButtonTextView =
            audioView.findViewById(R.id.audioPlayPauseButtonTextView)
        audioForwardTextViewView =
            audioView.findViewById(R.id.audioForwardTextViewView)
        audioRewindTextView = audioView.findViewById(R.id.audioRewindTextView)
        audioSpeedTextView = audioView.findViewById(R.id.audioSpeedTextView)
        nextAudioTextView = audioView.findViewById(R.id.nextAudioTextView)
        previousAudioTextView = audioView.findViewById(R.id.previousAudioTextView)
        endTimeTextView = audioView.findViewById(R.id.endTimeTextView)
        currentTimeTextView = audioView.findViewById(R.id.currentTimeTextView)
        audioTitleTextView = audioView.findViewById(R.id.audioTitleTextView)
        chapterOfTextView = audioView.findViewById(R.id.chapterOfTextView)
        audioSeekBar = audioView.findViewById(R.id.audioSeekBar)
        progreesbar = audioView.findViewById(R.id.videoProgressbar)
        // All these buttons share this view's onClick, which tells them apart by id.
        audioBookMarkTextViewView.setOnClickListener(this)
        audioPlayPauseButtonTextView.setOnClickListener(this)
        audioForwardTextViewView.setOnClickListener(this)
        audioRewindTextView.setOnClickListener(this)
        audioSpeedTextView.setOnClickListener(this)
        nextAudioTextView.setOnClickListener(this)
        previousAudioTextView.setOnClickListener(this)
        // The glyph texts set below depend on this icon typeface.
        audioPlayPauseButtonTextView.setTypeface(typeFace)
        audioForwardTextViewView.setTypeface(typeFace)
        audioRewindTextView.setTypeface(typeFace)
        audioBookMarkTextViewView.setTypeface(typeFace)
        nextAudioTextView.setTypeface(typeFace)
        previousAudioTextView.setTypeface(typeFace)
        // Icon-font glyphs for forward, rewind and bookmark
        audioForwardTextViewView.setText(
            "\u04b8"
        )
        audioRewindTextView.setText("\u04b4")
        audioBookMarkTextViewView.setText("\u04bc")
        // Index 2 of the speed list is the same entry speedPosition starts at. initAudio later
        // replaces this text with the chosen speed.
        audioSpeedTextView.setText(
            HDNarrationSpeedController
                .getAudioNarrationSpeedList(mContext).get(2).getSpeed()
        )
        previousAudioTextView.setText(PlayerUIConstants.AUDIO_BOOK_PREV_CHAPTER)
        nextAudioTextView.setText(PlayerUIConstants.AUDIO_BOOK_NEXT_CHAPTER)
        // Each theme color string goes through Color.parseColor, which throws
        // IllegalArgumentException on a malformed value, so the theme must carry valid color
        // strings.
        endTimeTextView.setTextColor(
            Color.parseColor(
                audioVideoBookTheme!!.getAudioVideoBookPlayer()
                    .getAudioVideoSlider().getDefaultTimetextColor()
            )
        )
        currentTimeTextView.setTextColor(
            Color.parseColor(
                audioVideoBookTheme!!.getAudioVideoBookPlayer()
                    .getAudioVideoSlider().getCurrentTimetextColor()
            )
        )
        audioTitleTextView.setTextColor(
            Color.parseColor(
                audioVideoBookTheme!!.getAudioVideoBookPlayer()
                    .getAudioVideoSlider().getChapterTitleColor()
            )
        )

        // Custom fonts replace the layout's typefaces only when the TOC controller has one.
        if (HDAudioTOCController.hasCustomFont()) {
            currentTimeTextView.setTypeface(
                HDAudioTOCController.getBoldTypeface()
            )
            endTimeTextView.setTypeface(HDAudioTOCController.getBoldTypeface())
            audioTitleTextView.setTypeface(
                HDAudioTOCController.getBoldTypeface()
            )
            chapterOfTextView.setTypeface(
                HDAudioTOCController.getMediumTypeface()
            )
        }
        chapterOfTextView.setTextColor(
            Color.parseColor(
                audioVideoBookTheme!!.getAudioVideoBookPlayer()
                    .getAudioVideoSlider().getChapterCountTextColor()
            )

        )

        nextAudioTextView.setTextColor(
            Color.parseColor(
                audioVideoBookTheme!!.getAudioVideoBookPlayer()
                    .getAudioVideoSlider().getNavigationArrowColor()
            )
        )
        previousAudioTextView.setTextColor(
            Color.parseColor(
                audioVideoBookTheme!!.getAudioVideoBookPlayer()
                    .getAudioVideoSlider().getNavigationArrowColor()
            )

        )

        audioPlayPauseButtonTextView.setTextColor(
            Color.parseColor(
                audioVideoBookTheme!!.getAudioVideoBookPlayer()
                    .getAudioVideoSlider().getSelectedIconColor()
            )
        )

        audioBookMarkTextViewView.setTextColor(
            Color.parseColor(
                audioVideoBookTheme!!.getAudioVideoBookPlayer()
                    .getAudioVideoSlider().getIconColor()
            )
        )
        audioForwardTextViewView.setTextColor(
            Color.parseColor(
                audioVideoBookTheme!!.getAudioVideoBookPlayer()
                    .getAudioVideoSlider().getIconColor()
            )
        )
        audioRewindTextView.setTextColor(
            Color.parseColor(
                audioVideoBookTheme!!.getAudioVideoBookPlayer()
                    .getAudioVideoSlider().getIconColor()
            )
        )
        audioSpeedTextView.setTextColor(
            Color.parseColor(
                audioVideoBookTheme!!.getAudioVideoBookPlayer()
                    .getAudioVideoSlider().getIconColor()
            )
        )

        // The background resource is set first so that the cast below gets a GradientDrawable
        // whose fill can take the theme color. The dialogs use the same pattern for their buttons.
        audioPlayPauseButtonTextView.setBackgroundResource(R.drawable.audio_play_circle)
        (audioPlayPauseButtonTextView.background as GradientDrawable).setColor(
            Color.parseColor(
                audioVideoBookTheme!!.getAudioVideoBookPlayer()
                    .getAudioVideoSlider().getSelectedIconBg()
            )
        )
    }

    /**
     * Wires the seek bar to the player. Its unit is whole seconds, with max = duration / 1000. It
     * must run after the player knows its duration, which is why onMediaReady calls it from the
     * ready state.
     */
    private fun initSeekBar() {
        audioSeekBar.requestFocus()
        audioSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Every change, dragged or programmatic, goes to the controller, together with the
                // position as a percentage of the bar. For example, progress 30 with max 120 gives
                // 25.0 for the sample popup.
                HDKitabooAudioBookController.audioSeekBarDragged(progress, fromUser)
                val percentage = progress.toDouble() / seekBar.max.toDouble() * 100
                HDKitabooAudioBookController.showSamplePopup(percentage)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // Only the release seeks. The chapter is recomputed from the position in milliseconds,
            // its time range and TOC position are updated, and then the player jumps to progress ×
            // 1000 ms.
            override fun onStopTrackingTouch(seekBar: SeekBar) {

                currentChapterPosition =
                    HDKitabooAudioBookController.getCurrentChapterPositionWithoutFile(seekBar.progress * 1000)
                playingChapterTimeIndex =
                    HDAudioTOCController.getChapterLengthMap()[currentChapterPosition - 1]
                HDAudioTOCController.setCurrentPlayingPosition(currentChapterPosition)
                simpleExoPlayer!!.seekTo((seekBar.progress * 1000).toLong())
                audioSeekBar.progress = seekBar.progress
                updateChaptersInFragment()
            }
        })
        audioSeekBar.progress = 0
        audioSeekBar.max = simpleExoPlayer!!.duration.toInt() / 1000
        // Ticks are recomputed for the bookmarks of the newly loaded file.
        setTickMarkCount()
    }

    /**
     * Shows the add-bookmark dialog for the current position. progress is the formatted time shown
     * in the dialog, and timeInInt is the position in milliseconds. Nothing happens while no
     * player is bound.
     */
    private fun navigateToBookMarkPopUp(progress: String, timeInInt: Int) {
        if (simpleExoPlayer != null) {
            val dialog: Dialog?
            val pView: View
            dialog = Dialog(mContext, R.style.Theme_Dialog)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            pView = inflate(mContext, R.layout.audio_bookmark_dialog_layout, null)
            // The color is wrapped in an InsetDrawable 20 px in from each edge, and every dialog
            // here uses the same background.
            val colorDrawable = ColorDrawable(Color.parseColor("#65FFFFFF"))
            val insetDrawable = InsetDrawable(colorDrawable, 20)
            dialog.window?.setBackgroundDrawable(insetDrawable)
            dialog.setContentView(pView)
            dialog.setCanceledOnTouchOutside(true)

            val bookMarkTextView = pView.findViewById<TextView>(R.id.bookMarkTextView)
            bookMarkTextView.text = resources.getString(R.string.audio_book_add_bookmark_title)
            bookMarkTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.titleTextColor))
            bookMarkTextView.typeface =
                if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.getMediumTypeface() else Typeface.DEFAULT


            val audioBookMarkEditText = pView.findViewById<EditText>(R.id.audioBookMarkEditText)
            audioBookMarkEditText.setHintTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.hintTextColor))
            audioBookMarkEditText.typeface =
                if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.getRegularTypeface() else Typeface.DEFAULT
            audioBookMarkEditText.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.inputTextColor))


            val cancelBookMarkButton = pView.findViewById<Button>(R.id.cancelBookMarkButton)
            cancelBookMarkButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.textColor))
            cancelBookMarkButton.setBackgroundResource(R.drawable.roundedwhitebuttons)
            val drawable = cancelBookMarkButton.background as GradientDrawable
            drawable.setStroke(3, Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.borderColor))


            val addBookMarkButton = pView.findViewById<Button>(R.id.addBookMarkButton)
            addBookMarkButton.text = resources.getString(R.string.audio_book_add_bookmark)
            addBookMarkButton.setBackgroundColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))
            addBookMarkButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.textColor))
            addBookMarkButton.setBackgroundResource(R.drawable.blue_rounded_square)
            val drawable1 = addBookMarkButton.background as GradientDrawable
            drawable1.setColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))

            val audioBookMarkDurationTextView =
                pView.findViewById<TextView>(R.id.audioBookMarkDurationTextView)
            audioBookMarkDurationTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.timeTextColor))
            audioBookMarkDurationTextView.typeface =
                if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.getRegularTypeface() else Typeface.DEFAULT


            // The audio and video dialogs differ only in their hint text.
            if (isMediaAudio) {
                audioBookMarkEditText.hint =
                    resources.getString(R.string.audio_book_add_bookmark_title_hint)
            } else {
                audioBookMarkEditText.hint =
                    resources.getString(R.string.audio_book_add_bookmark_title)
            }
            audioBookMarkEditText.requestFocus()
            audioBookMarkDurationTextView.text = progress
            cancelBookMarkButton.text = resources.getString(R.string.audio_book_cancel)
            cancelBookMarkButton.typeface =
                if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.getMediumTypeface() else Typeface.DEFAULT
            // Cancel tells the bookmark controller and closes the dialog; nothing is saved.
            cancelBookMarkButton.setOnClickListener { v: View? ->
                HDAudioBookMarkController.cancelBookMark()
                dialog.dismiss()
            }
            addBookMarkButton.typeface =
                if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.getMediumTypeface() else Typeface.DEFAULT
            // A blank or whitespace-only title leaves the dialog open. Otherwise addBookMark
            // receives the typed title, the folio for the position in seconds and the raw
            // millisecond time; for example, 65,400 ms looks up the folio for 65. saveBookMarkData
            // takes the same three values.
            addBookMarkButton.setOnClickListener { v: View? ->
                if (audioBookMarkEditText.text.toString().trim().isNotEmpty()) {
                    HDAudioBookMarkController.addBookMark(
                        audioBookMarkEditText.text.toString(),
                        fetchFolioFromTime(timeInInt / 1000),
                        timeInInt
                    )
                    dialog.dismiss()
                }
            }
            val lp: WindowManager.LayoutParams?
            lp = dialog.window?.attributes
            // Bookmark, speed and timer dialogs are centered; the track dialog sits at the bottom.
            lp!!.gravity = Gravity.CENTER

            dialog.show()
        }
    }

    /**
     * Speed dialog. The list marks speedPosition, taps move only the adapter's selection, and
     * Apply copies that selection into speedPosition and calls
     * HDNarrationSpeedController.applySpeed. Cancel leaves speedPosition as it was.
     */
    private fun navigateToSpeedUpPopUp() {
        val dialog: Dialog?
        val pView: View
        dialog = Dialog(mContext, R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        pView = if (DeviceUtils.isTablet(mContext)) {
            inflate(mContext, R.layout.audio_speed_pop_up_layout, null)
        } else {
            inflate(mContext, R.layout.audio_speed_pop_up_layout, null)
        }
        val colorDrawable = ColorDrawable(Color.parseColor("#65FFFFFF"))
        val insetDrawable = InsetDrawable(colorDrawable, 20)
        dialog.window?.setBackgroundDrawable(insetDrawable)
        dialog.setContentView(pView)
        dialog.setCanceledOnTouchOutside(true)

        val speedTitleTextView = pView.findViewById<TextView>(R.id.speedTitleTextView)
        speedTitleTextView.text = resources.getString(R.string.audio_book_narration_speed_title)
        speedTitleTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.titleTextColor))
        speedTitleTextView.typeface =
            if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.getMediumTypeface() else Typeface.DEFAULT

        val speedRecyclerView = pView.findViewById<RecyclerView>(R.id.speedRecyclerView)
        val cancelSpeedButton = pView.findViewById<Button>(R.id.cancelSpeedButton)
        cancelSpeedButton.text = resources.getString(R.string.audio_book_cancel)
        cancelSpeedButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.textColor))
        cancelSpeedButton.setBackgroundResource(R.drawable.roundedwhitebuttons)
        val drawable = cancelSpeedButton.background as GradientDrawable
        drawable.setStroke(3, Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.borderColor))

        val applySpeedButton = pView.findViewById<Button>(R.id.applySpeedButton)
        applySpeedButton.text = resources.getString(R.string.audio_book_narration_speed_apply)
        applySpeedButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.textColor))
        applySpeedButton.setBackgroundColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))
        applySpeedButton.setBackgroundResource(R.drawable.blue_rounded_square)
        val drawable1 = applySpeedButton.background as GradientDrawable
        drawable1.setColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))


        speedRecyclerView.layoutManager = LinearLayoutManager(mContext)
        val narrationSpeedArrayList =
            HDNarrationSpeedController.getAudioNarrationSpeedList(mContext)
        val ddiAdapter = NarrationSpeedAdapter(
            mContext, narrationSpeedArrayList, speedPosition, audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup
        )
        speedRecyclerView.adapter = ddiAdapter
        ddiAdapter.setOnSpeedClick(object : NarrationSpeedAdapter.NarrationSpeedsClick {
            // A tap only moves the highlight, and notifyDataSetChanged redraws every row so the
            // old mark disappears.
            override fun onSpeedClick(position: Int, audioNarrationSpeedModel: AudioNarrationSpeedModel) {
                ddiAdapter.speedPosition = position
                ddiAdapter.notifyDataSetChanged()
            }
        })
        cancelSpeedButton.typeface =
            if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.getMediumTypeface() else Typeface.DEFAULT
        cancelSpeedButton.setOnClickListener {
            HDNarrationSpeedController.cancelSpeed()
            dialog.dismiss()
        }
        applySpeedButton.typeface =
            if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.getMediumTypeface() else Typeface.DEFAULT
        applySpeedButton.setOnClickListener {
            speedPosition = ddiAdapter.speedPosition
            HDNarrationSpeedController.applySpeed(speedPosition)
            dialog.dismiss()
        }
        val lp: WindowManager.LayoutParams?
        dialog.setCanceledOnTouchOutside(true)
        lp = dialog.window?.attributes
        lp!!.gravity = Gravity.CENTER

        dialog.show()
    }

    /**
     * One dialog serves three track lists. videoOrSubtitleType 0 lists audio languages, 1 lists
     * video qualities and 2 lists subtitles. checkList is the list to show and currentPosition its
     * preselected row. The adapter keeps the tapped row in selectedPosition until Apply.
     */
    private fun navigateVideoCcFrameUpPopUp(videoOrSubtitleType: Int, checkList: ArrayList<String>, currentPosition: Int) {
        val dialog = Dialog(mContext, R.style.Theme_Dialog)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val view = View.inflate(mContext, R.layout.cc_videoframe_pop_up_layout, null)
        val insetBackground = InsetDrawable(ColorDrawable(Color.parseColor("#65FFFFFF")), 20)
        dialog.window?.setBackgroundDrawable(insetBackground)

        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true)

        val speedTitleTextView = view.findViewById<TextView>(R.id.speedTitleTextView)
        speedTitleTextView.typeface = if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.mediumTypeface else Typeface.DEFAULT
        speedTitleTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.titleTextColor))
        // Types 0 and 2 share the language title.
        speedTitleTextView.text = if (videoOrSubtitleType == 1) "Quality" else "Select Language"
        //Subtitle Dialog
        if (videoOrSubtitleType == 2) {
            val switchButton = view.findViewById<SwitchCompat>(R.id.switch_cc)
            val ccStatus = view.findViewById<TextView>(R.id.ccStatus)
            view.findViewById<LinearLayout>(R.id.llSubtitleLayout).visibility = View.VISIBLE
            // Tint the switch thumb and track for the unchecked and checked states
            val colorStates = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))
            val thumbColors = intArrayOf(Color.WHITE, ContextCompat.getColor(mContext, R.color.kitaboo_main_color))
            val trackColors = intArrayOf(Color.GRAY, resources.getColor(R.color.transparent_kitaboo_main_color))
            DrawableCompat.setTintList(DrawableCompat.wrap(switchButton.thumbDrawable), ColorStateList(colorStates, thumbColors))
            DrawableCompat.setTintList(DrawableCompat.wrap(switchButton.trackDrawable), ColorStateList(colorStates, trackColors))

            // The switch starts from the current flag, so it shows the live subtitle state.
            switchButton.isChecked = isSubsTitleOn
            ccStatus.text = if (isSubsTitleOn) "ON" else "OFF"

            // The switch writes isSubsTitleOn as soon as it flips, before Apply. Setting isChecked
            // to the value it already has does not call the listener again.
            switchButton.setOnCheckedChangeListener { buttonView, _ ->
                if (buttonView.isChecked) {
                    isSubsTitleOn = true
                    switchButton.isChecked = true
                } else {
                    isSubsTitleOn = false
                    switchButton.isChecked = false
                }

                ccStatus.text = if (isSubsTitleOn) "ON" else "OFF"
            }
        }

        val generalSpeedRecyclerView: RecyclerView = view.findViewById(R.id.speedRecyclerView)
        val cancelSpeedButton: Button = view.findViewById(R.id.cancelSpeedButton)
        val setSpeedButton: Button = view.findViewById(R.id.applySpeedButton)

        cancelSpeedButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.textColor))
        cancelSpeedButton.setBackgroundResource(R.drawable.roundedwhitebuttons)
        val shape = cancelSpeedButton.background as GradientDrawable
        shape.setStroke(3, Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.borderColor))

        setSpeedButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.textColor))
        setSpeedButton.setBackgroundColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))
        setSpeedButton.setBackgroundResource(R.drawable.blue_rounded_square)
        val shape1 = setSpeedButton.background as GradientDrawable
        shape1.setColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))

        generalSpeedRecyclerView.layoutManager = LinearLayoutManager(mContext)
        // The adapter receives this view as its context.
        val speedAdapter = VideoCCAndFrameAdapter(this@CustomAudioBookPlayers, checkList, currentPosition, audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup)
        generalSpeedRecyclerView.adapter = speedAdapter

        // Adapter taps only redraw the list. Apply reads the chosen row from selectedPosition.
        speedAdapter.setOnClick(object : VideoCCAndFrameAdapter.ItemClickListener {
            override fun onSpeedClick(position: Int) {
                speedAdapter.notifyDataSetChanged()
            }
        })

        // Cancel calls the same speed-controller cancel hook as the speed dialog and changes no
        // track.
        cancelSpeedButton.setOnClickListener {
            HDNarrationSpeedController.cancelSpeed()
            dialog.dismiss()
        }
        // 0: audio language, 1: quality, otherwise subtitles
        setSpeedButton.setOnClickListener {
            if (videoOrSubtitleType == 0) {
                currentAudioPos = speedAdapter.selectedPosition
                HDKitabooAudioBookController.changeAudioLanguage(speedAdapter.selectedPosition)
            } else if (videoOrSubtitleType == 1) {
                currentQualityPos = speedAdapter.selectedPosition
                HDKitabooAudioBookController.changeQuality(speedAdapter.selectedPosition)
            } else {
                // With subtitles switched off in this dialog, Apply turns the text renderer off
                // whatever row is chosen. With them on, the row goes to the controller's
                // changeSubtitle.
                if (isSubsTitleOn) {
                    currentSubtitlePos = speedAdapter.selectedPosition
                    HDKitabooAudioBookController.changeSubtitle(speedAdapter.selectedPosition)
                } else {
                    setSubtitleOff()
                }
            }
            dialog.dismiss()
        }

        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        val wlp = window?.attributes

        // Unlike the other dialogs, this one sits at the bottom of the window.
        wlp!!.gravity = Gravity.BOTTOM
        dialog.show()
    }

    /**
     * Runs once per load, on the first STATE_READY. For video it attaches the player to the view,
     * shows the chapter titles, reports the view size for the aspect ratio and reveals the
     * controls. The remaining steps are posted to the looper, so they run after the current player
     * callback returns.
     */
    private fun onMediaReady() {
        Log.e("TAG", "updateList  onMediaReady ")

        if (!isMediaAudio) {
            videoView.setPlayer(simpleExoPlayer)
            videoChapterTitlesRelativeLayout.visibility = View.VISIBLE
            HDKitabooAudioBookController.updateMediaAspectRatio(videoView.getHeight(), videoView.getWidth())
            updatePlayerButtonVisibility(false)
        }

        Handler(Looper.myLooper()!!).post {
            initSeekBar()
            setProgress()
            // The seek happens only after the seek bar and progress loop exist. The bar and the
            // controller are then told the same second, so the UI and the player agree; for
            // example, lastSeekPosition 95,000 ms gives second 95.
            simpleExoPlayer!!.seekTo(lastSeekPosition.toLong())
            isPlaying = isPlayingSong == -1 || isPlayingSong == 1
            setAudioSpeed(speedPosition)
            setPlayPause(isPlaying)
            doProgressChange((lastSeekPosition / 1000), false)
            HDKitabooAudioBookController.audioSeekBarDragged((lastSeekPosition / 1000), false)
            updateChaptersInFragment()

            if (isMediaAudio) {
                // Titles refresh only when the model is set and the chapter number lies inside the
                // list.
                if (this::hdAudioBookModel.isInitialized && currentChapterPosition > 0 && currentChapterPosition < HDAudioTOCController.chapterDataList.size) {

                    val chapterModel = HDAudioTOCController.chapterDataList[currentChapterPosition - 1] as Item
                    audioTitleTextView.text = chapterModel.name
                    val chapterOf = mContext.getString(R.string.chapter_of, currentChapterPosition, HDAudioTOCController.chapterDataList.size)
                    chapterOfTextView.text = chapterOf
                }
            } else {
                if (this::hdVideoBookModel.isInitialized && currentChapterPosition > 0 && currentChapterPosition < hdVideoBookModel.content.size) {
                    videoTitleTextView.text = hdVideoBookModel.content[currentChapterPosition - 1].title
                    chapterOfVideoTextView.text = mContext.getString(R.string.chapter_of, currentChapterPosition, hdVideoBookModel.content.size)

                }
            }
        }
    }

    // Shows the remaining sleep time and stores it as hours, minutes and seconds
    fun onTimeElapsed(progress: Long) {

        // progress is the time left in milliseconds, split into hours, minutes within the hour and
        // seconds within the minute. For example, 3,725,000 ms gives "01:02:05".
        val sleepTime = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(progress), TimeUnit.MILLISECONDS.toMinutes(progress) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(progress)), TimeUnit.MILLISECONDS.toSeconds(progress) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(progress)))
        tvSleepTime.visibility = View.VISIBLE
        tvSleepTime.text = sleepTime
        com.rentalio.exoplayer3.util.Log.d("tick", "visible")
        // The parts are parsed back from the formatted text, so the stored values match the label.
        // openCustomTimerPopUp reads sleep_hours and sleep_mins as its starting values.
        val hours = if (sleepTime.split(":")[0] == "00") 0 else sleepTime.split(":")[0].toInt()
        val mins = if (sleepTime.split(":")[1] == "00") 0 else sleepTime.split(":")[1].toInt()
        val secs = if (sleepTime.split(":")[2] == "00") 0 else sleepTime.split(":")[2].toInt()

        Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", hours)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", mins)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", secs)

    }

    /**
     * Custom sleep-timer dialog with hour and minute pickers, opened from the last entry of the
     * mode list. Both pickers start from the saved sleep_hours and sleep_mins.
     */
    private fun openCustomTimerPopUp(sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener) {
        val dialog = Dialog(mContext, R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val audio_custom_timer_pop_up_layout: View =
            if (DeviceUtils.isMobile(mContext)) View.inflate(
                mContext,
                R.layout.audio_custom_timer_pop_up_layout_mobile,
                null
            ) else View.inflate(
                mContext,
                R.layout.audio_custom_timer_pop_up_layout_tab,
                null
            )
        val backgroundDrawable = ColorDrawable(Color.parseColor("#65FFFFFF"))
        val inset = InsetDrawable(backgroundDrawable, 20)
        dialog.window?.setBackgroundDrawable(inset)
        dialog.setContentView(audio_custom_timer_pop_up_layout)
        dialog.setCanceledOnTouchOutside(true)
        val tvTimer = audio_custom_timer_pop_up_layout.findViewById<TextView>(R.id.tvTimer)
        tvTimer.text = resources.getString(R.string.custom_title)
        tvTimer.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.titleTextColor))
        tvTimer.typeface =
            if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.mediumTypeface else Typeface.DEFAULT
        val clCustomTimer =
            audio_custom_timer_pop_up_layout.findViewById<ConstraintLayout>(R.id.clCustomTimer)
        val npHours = audio_custom_timer_pop_up_layout.findViewById<NumberPicker>(R.id.npHours)
        val npMinutes = audio_custom_timer_pop_up_layout.findViewById<NumberPicker>(R.id.npMinutes)
        npHours.value =
            Utils.getSharedPreferenceIntValue(mContext, "sleep_hours", "sleep_hours", 0)
        npMinutes.value =
            Utils.getSharedPreferenceIntValue(mContext, "sleep_mins", "sleep_mins", 0)
        val ivHrUp = audio_custom_timer_pop_up_layout.findViewById<ImageView>(R.id.ivHrUp)
        val ivHrDown = audio_custom_timer_pop_up_layout.findViewById<ImageView>(R.id.ivHrDown)
        val ivMinDown = audio_custom_timer_pop_up_layout.findViewById<ImageView>(R.id.ivMinDown)
        val ivMinUp = audio_custom_timer_pop_up_layout.findViewById<ImageView>(R.id.ivMinUp)
        // The arrow images step the pickers by one in either direction.
        ivHrDown.setOnClickListener { npHours.value = npHours.value - 1 }
        ivHrUp.setOnClickListener { npHours.value = npHours.value + 1 }
        ivMinDown.setOnClickListener { npMinutes.value = npMinutes.value - 1 }
        ivMinUp.setOnClickListener { npMinutes.value = npMinutes.value + 1 }
        npHours.maxValue = 24
        npHours.minValue = 0
        npMinutes.maxValue = 60
        npMinutes.minValue = 0
        val cancelBtn = audio_custom_timer_pop_up_layout.findViewById<Button>(R.id.cancelTimerButton)
        cancelBtn.text = resources.getString(R.string.audio_book_cancel)
        cancelBtn.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.textColor))
        cancelBtn.setBackgroundResource(R.drawable.roundedwhitebuttons)
        (cancelBtn.background as GradientDrawable).setStroke(
            3,
            Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.borderColor)
        )
        val applyBtn = audio_custom_timer_pop_up_layout.findViewById<Button>(R.id.applyTimerButton)
        applyBtn.text = resources.getString(R.string.audio_book_narration_speed_apply)
        applyBtn.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.textColor))
        applyBtn.setBackgroundColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))
        applyBtn.setBackgroundResource(R.drawable.blue_rounded_square)
        (applyBtn.background as GradientDrawable).setColor(
            Color.parseColor(
                audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background
            )
        )
        cancelBtn.typeface =
            if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.mediumTypeface else Typeface.DEFAULT
        cancelBtn.setOnClickListener {
            HDNarrationSpeedController.cancelSpeed()
            dialog.dismiss()
        }
        // Set on ACTION_DOWN and cleared on ACTION_UP. The listener returns false, so the click
        // still fires, and the error callback below runs only while the flag is true.
        var isApplyClicked = false
        applyBtn.typeface =
            if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.mediumTypeface else Typeface.DEFAULT
        applyBtn.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) isApplyClicked =
                    true else if (event.action == MotionEvent.ACTION_UP) isApplyClicked =
                    false
                return false
            }
        })
        applyBtn.setOnClickListener {
            // Duration and position are both formatted as hh:mm:ss, so they compare equal whenever
            // they fall in the same second. For example, 3,600,400 ms and 3,600,900 ms both give
            // "01:00:00".
            val sleepTimer = java.lang.String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(simpleExoPlayer!!.duration),
                TimeUnit.MILLISECONDS.toMinutes(simpleExoPlayer!!.duration) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(
                        simpleExoPlayer!!.duration
                    )
                ),
                TimeUnit.MILLISECONDS.toSeconds(simpleExoPlayer!!.duration) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(
                        simpleExoPlayer!!.duration
                    )
                )
            )
            val currentPosition = java.lang.String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(simpleExoPlayer!!.currentPosition),
                TimeUnit.MILLISECONDS.toMinutes(simpleExoPlayer!!.currentPosition) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(
                        simpleExoPlayer!!.currentPosition
                    )
                ),
                TimeUnit.MILLISECONDS.toSeconds(simpleExoPlayer!!.currentPosition) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(
                        simpleExoPlayer!!.currentPosition
                    )
                )
            )
            // Playback already at the end: no timer can be set
            if (sleepTimer == currentPosition) {
                // The error goes to the listener only while isApplyClicked is true; the dialog
                // closes either way.
                if (isApplyClicked) sleepTimerSetListener.onSleepTimeSetError()
                dialog.dismiss()
            } else {
                // The selected mode is saved so the mode list can preselect it next time. The
                // picked hours and minutes then start the countdown with zero seconds.
                Utils.insertSharedPrefernceIntValues(
                    mContext,
                    "position",
                    "position",
                    selectedMode
                )
                // The listener hears that a timer is set before the countdown starts.
                sleepTimerSetListener.isTimeSet(true)
                setSleepTimer(
                    npHours.value, npMinutes.value,
                    0, sleepTimerSetListener
                )
                dialog.dismiss()
            }
        }
        dialog.setCanceledOnTouchOutside(true)
        val lp = dialog.window!!.attributes
        lp.gravity = Gravity.CENTER
        dialog.show()
    }

    /**
     * Sleep-timer dialog listing the modes from HDNarrationSpeedController.getSleepTimerModeList.
     * The saved "position" preference preselects a row, and tapping the last mode hands over to
     * openCustomTimerPopUp. Apply starts the countdown for the selected mode unless playback is
     * already at its end.
     */
    private fun openSleepTimer(sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener) {
        val timerDialog =
            Dialog(mContext, R.style.Theme_Dialog)
        timerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val alertDialogView: View = if (DeviceUtils.isTablet(mContext)) {
            View.inflate(mContext, R.layout.audio_timer_pop_up_layout_mobile, null)
        } else {
            View.inflate(mContext, R.layout.audio_timer_pop_up_layout_mobile, null)
        }

        val transparentBackground = Color.parseColor("#65FFFFFF")
        val colorDrawable =
            ColorDrawable(transparentBackground)
        val inset =
            InsetDrawable(colorDrawable, 20)
        timerDialog.window?.setBackgroundDrawable(inset)
        timerDialog.setContentView(alertDialogView)
        timerDialog.setCanceledOnTouchOutside(true)
        val title = alertDialogView.findViewById<TextView>(R.id.tvTimer)
        title.text = resources.getString(R.string.audio_book_timer_title)
        title.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.titleTextColor))
        title.typeface =
            if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.mediumTypeface else Typeface.DEFAULT
        val customTimer: ConstraintLayout = alertDialogView.findViewById(R.id.clCustomTimer)
        val hoursNP: NumberPicker = alertDialogView.findViewById(R.id.npHours)
        val minutesNP: NumberPicker = alertDialogView.findViewById(R.id.npMinutes)
        hoursNP.maxValue = 24
        hoursNP.minValue = 0
        minutesNP.maxValue = 60
        minutesNP.minValue = 0
        val timerRV: RecyclerView = alertDialogView.findViewById(R.id.rvTimer)
        val cancelSpeedButton = alertDialogView.findViewById<Button>(R.id.cancelTimerButton)
        cancelSpeedButton.text = resources.getString(R.string.audio_book_cancel)
        cancelSpeedButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.textColor))
        cancelSpeedButton.setBackgroundResource(R.drawable.roundedwhitebuttons)
        (cancelSpeedButton.background as GradientDrawable).setStroke(
            3,
            Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.borderColor)
        )
        val saveSpeedButton = alertDialogView.findViewById<Button>(R.id.applyTimerButton)
        saveSpeedButton.text = resources.getString(R.string.audio_book_narration_speed_apply)
        saveSpeedButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.textColor))
        saveSpeedButton.setBackgroundColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))
        saveSpeedButton.setBackgroundResource(R.drawable.blue_rounded_square)
        (saveSpeedButton.background as GradientDrawable).setColor(
            Color.parseColor(
                audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background
            )
        )
        timerRV.layoutManager = LinearLayoutManager(mContext)
        if (HDAudioTOCController.hasCustomFont()) {
            saveSpeedButton.typeface = HDAudioTOCController.boldTypeface
            cancelSpeedButton.typeface = HDAudioTOCController.boldTypeface
        }
        val timerModelArrayList =
            HDNarrationSpeedController.getSleepTimerModeList(mContext)
        // SleepTimerAdapter receives this view and the popup theme, and its timePosition is
        // updated on each tap.
        val timerAdapter =
            SleepTimerAdapter(this, timerModelArrayList, defaultTimerSelectedPosition,audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup)
        timerRV.adapter = timerAdapter
        val selectedPosition =
            Utils.getSharedPreferenceIntValue(mContext, "position", "position", 0)
        // Replaces the adapter's initial position with the mode saved by the last Apply.
        timerAdapter.setSelected(selectedPosition)
        timerAdapter.setListener(object : SleepTimerAdapter.OnTimerModeClickListener {
            // Each tap records the model, the adapter highlight and selectedMode. Apply reads
            // selectedMode, not the model.
            override fun onTimerSelected(position: Int, audioSleepTimerModel: AudioSleepTimerModel) {
                sleepTimeModel = audioSleepTimerModel
                timerAdapter.timePosition = position
                selectedMode = position
                timerAdapter.notifyDataSetChanged()

                // The last mode in the list opens the custom timer picker
                if (audioSleepTimerModel.mode == HDNarrationSpeedController.getSleepTimerModeList(
                        mContext
                    )[HDNarrationSpeedController.getSleepTimerModeList(
                        mContext
                    ).size - 1].mode
                ) {
                    // The mode dialog closes once the custom picker is open, so only one timer
                    // dialog is showing.
                    openCustomTimerPopUp(sleepTimerSetListener)
                    timerDialog.dismiss()
                }
            }
        })
        cancelSpeedButton.setTypeface(if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.mediumTypeface else Typeface.DEFAULT)
        cancelSpeedButton.setOnClickListener {
            if (Utils.getSharedPreferenceIntValue(mContext, "position", "position", 0) == 0) {
                Utils.insertSharedPrefernceIntValues(mContext, "position", "position", 0)
            }
            HDNarrationSpeedController.cancelSpeed()
            timerDialog.dismiss()
        }
        // Set on ACTION_UP and cleared on ACTION_DOWN. Returning false lets the click through.
        var isApplyClicked = false
        saveSpeedButton.setTypeface(if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.mediumTypeface else Typeface.DEFAULT)
        saveSpeedButton.setOnTouchListener { v, event ->
            val action = event.action
            when (action) {
                MotionEvent.ACTION_DOWN -> isApplyClicked = false
                MotionEvent.ACTION_UP -> isApplyClicked = true
            }
            false
        }
        // Builds hh:mm:ss strings for the duration and the position. Equal strings mean playback
        // is at its end, and then at most an error is reported.
        saveSpeedButton.setOnClickListener {
            val durationTimeInHour =
                TimeUnit.MILLISECONDS.toHours(simpleExoPlayer!!.duration)
            val durationTimeInMinute =
                (TimeUnit.MILLISECONDS.toMinutes(simpleExoPlayer!!.duration)
                        - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(simpleExoPlayer!!.duration)
                ))
            val durationTimeInSecond =
                (TimeUnit.MILLISECONDS.toSeconds(simpleExoPlayer!!.duration)
                        - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(simpleExoPlayer!!.duration)
                ))
            val durationTimeStr =
                String.format(
                    "%02d:%02d:%02d",
                    durationTimeInHour,
                    durationTimeInMinute,
                    durationTimeInSecond
                )
            val timeInHour =
                TimeUnit.MILLISECONDS.toHours(simpleExoPlayer!!.currentPosition)
            val timeInMinute = (TimeUnit.MILLISECONDS.toMinutes(simpleExoPlayer!!.currentPosition)
                    - TimeUnit.HOURS.toMinutes(
                TimeUnit.MILLISECONDS.toHours(simpleExoPlayer!!.currentPosition)
            ))
            val timeInSecond = (TimeUnit.MILLISECONDS.toSeconds(simpleExoPlayer!!.currentPosition)
                    - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(
                    simpleExoPlayer!!.currentPosition
                )
            ))
            val currentDurationString = String.format(
                "%02d:%02d:%02d",
                timeInHour,
                timeInMinute,
                timeInSecond
            )
            if (durationTimeStr != currentDurationString) {
                // The value is saved first and read straight back, so sleepTimeModel becomes the
                // list entry at selectedMode; for example, selectedMode 2 picks the third mode.
                Utils.insertSharedPrefernceIntValues(
                    mContext,
                    "position",
                    "position",
                    selectedMode
                )
                val selectedPos = Utils.getSharedPreferenceIntValue(mContext, "position", "position", 0)
                sleepTimeModel = HDNarrationSpeedController.getSleepTimerModeList(mContext)[selectedPos]
                sleepTimerSetListener.isTimeSet(true)
                // A mode whose value is 0 cancels the timer instead of starting one; see
                // setSleepTimer.
                setSleepTimer(sleepTimeModel, sleepTimerSetListener)
                timerDialog.dismiss()
            } else {
                if (isApplyClicked) {
                    sleepTimerSetListener.onSleepTimeSetError()
                }
                timerDialog.dismiss()
            }
        }
        timerDialog.setCanceledOnTouchOutside(true)
        val wlp = timerDialog.window!!.attributes
        wlp.gravity = Gravity.CENTER
        timerDialog.show()
    }

    /**
     * Hands a load request to RxBus subscribers: the media URL, online flag, thumbnail, book id,
     * mode flag and, for audio, the book model. Callers set mMediaUrl, lastSeekPosition and
     * isMediaLoadingCompleted = false first, so the next STATE_READY reruns onMediaReady and
     * seeks. For audio it also refreshes bookmarks and recomputes the ticks for the new file.
     * Nothing is posted before the service has connected and set rxBus.
     */
    private fun playMedia() {
        if (isMediaAudio) {
            updateBookmark(false)
           setTickMarkCount()
            rxBus?.post(
                AudioBookData(
                    mMediaUrl,
                    isOnlineVideoPlaying,
                    audioImageUrl,
                    bookId,
                    isMediaAudio,
                    hdAudioBookModel
                )
            )
        } else
        rxBus?.post(AudioBookData(mMediaUrl, isOnlineVideoPlaying, audioImageUrl, bookId,isMediaAudio, null))
    }

    /**
     * Reads the video, audio and text tracks from the mapped track info, then applies the saved
     * per-book subtitle, quality and audio choices. It runs only for video, right after
     * onMediaReady. Any exception, such as mapped track info that is still null, is logged and the
     * remaining steps are skipped.
     */
    private fun prepareVideoData() {
        try {
            // Track lists are read from the player only once, while all of them are still empty
            if (_videoFrameList!!.isEmpty() && _audioList!!.isEmpty() && _ccList!!.isEmpty()) {
                val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo =
                    Assertions.checkNotNull(trackSelector!!.currentMappedTrackInfo)
                trackSelector!!.parameters.buildUpon()
                for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                    val rendererType = mappedTrackInfo.getRendererType(rendererIndex)
                    // 2: video renderer
                    if (rendererType == 2) {
                        _videoFrameList = ArrayList()
                        for (groupIndex in 0 until mappedTrackInfo.getTrackGroups(rendererIndex).length) {
                            val group: TrackGroup = mappedTrackInfo.getTrackGroups(rendererIndex).get(groupIndex)
                            for (trackIndex in 0 until group.length) {
                                // One entry per track. For example, a group with 360, 720 and 1080
                                // tracks gives "360p", "720p" and "1080p", in the group's track
                                // order.
                                _videoFrameList!!.add("${group.getFormat(trackIndex).height}p")
                            }
                        }
                    }
                    // 1: audio renderer
                    if (rendererType == 1) {
                        _audioList = ArrayList()
                        for (groupIndex in 0 until mappedTrackInfo.getTrackGroups(rendererIndex).length) {
                            val group: TrackGroup = mappedTrackInfo.getTrackGroups(rendererIndex).get(groupIndex)
                            // Only the first format of each group supplies the label. On a null
                            // label, the template gives the text "null", which is why that text is
                            // rejected alongside the empty string.
                            val label = "${group.getFormat(0).label}"
                            if (!TextUtils.isEmpty(label) && !label.contentEquals("null")) {
                                _audioList!!.add(group.getFormat(0).label.toString())
                            }
                        }
                    }
                    // 3: text (subtitle) renderer
                    if (rendererType == 3) {
                        _ccList = ArrayList()
                        hasNullCC = false
                        for (groupIndex in 0 until mappedTrackInfo.getTrackGroups(rendererIndex).length) {
                            val group: TrackGroup = mappedTrackInfo.getTrackGroups(rendererIndex).get(groupIndex)
                            val label = "${group.getFormat(0).label}"
                            if (!TextUtils.isEmpty(label) && !label.contentEquals("null")) {
                                _ccList!!.add(group.getFormat(0).label.toString())
                            } else {
                                // An unlabelled group is left out of _ccList, and hasNullCC
                                // records this so the override code can shift indexes.
                                hasNullCC = true
                            }
                        }
                    }
                }
            }

            // The CC box shows only when subtitles exist, and the saved on/off state is applied at
            // once.
            if (_ccList!!.isNotEmpty()) {
                findViewById<RelativeLayout>(R.id.llCcLayout).visibility = VISIBLE
                if (isSubsTitleOn) {
                    setSubtitleOn()
                } else {
                    setSubtitleOff()
                }
            } else {
                findViewById<RelativeLayout>(R.id.llCcLayout).visibility = GONE
            }

            if (_videoFrameList!!.isNotEmpty()) {
                val videoFormat: Format? = simpleExoPlayer!!.videoFormat
                // The current format's height is looked up in the list. When it differs from the
                // saved index, the saved quality is forced. No match (-1) leaves the player's
                // choice.
                val currentQuality = getCurrentQuality(videoFormat!!.height.toString())
                if (currentQuality != -1 && currentQuality != currentQualityPos) {
                    setVideoFrame(currentQualityPos)
                }
            }

            if (_audioList!!.isNotEmpty()) {
                val audioFormat: Format? = simpleExoPlayer!!.audioFormat
                // currentAudio is null when the format has no label. null differs from both -1 and
                // currentAudioPos, so the saved track is applied in that case too.
                val currentAudio: Int? = audioFormat!!.label?.let { getCurrentAudioLang(it) }
                if (currentAudio != -1 && currentAudio != currentAudioPos) {
                    changeAudioTrack(currentAudioPos)
                }
            }

            // With no track choices at all, the More button is hidden.
            if (_audioList!!.isEmpty() && _ccList!!.isEmpty() && _videoFrameList!!.isEmpty()) {
                videoMoreTextView.visibility = GONE
            }
        } catch (e: Exception) {
            Log.e("TAG", "prepareVideoData Exception: " + e.message)
        }
    }

    /**
     * Toggles full screen for the video area. With auto-rotate on (ACCELEROMETER_ROTATION 1), a
     * phone already in landscape counts as full screen, so the first tap leaves it, and the
     * controller's setSensor runs 1.5 s after either switch. With auto-rotate off, the controller
     * is asked for the orientation. Leaving full screen restores the orientation through
     * setPreviousMode and sets a fixed height.
     */
    private fun setFullScreenforVideo() {
        val configInfo: Configuration = resources.configuration
        val orientation = configInfo.orientation
        val rotationMode: Int = Settings.System.getInt(mContext.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)

        if (rotationMode == 1) {
            // rotation is on
            if (DeviceUtils.isPhone(mContext) && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mIsFullScreenClicked = true
            }
            if (!mIsFullScreenClicked) {
                mIsFullScreenClicked = true
                //Full Screen
                val params1 = videoPlayArea.layoutParams as LayoutParams
                params1.width = LayoutParams.MATCH_PARENT
                params1.height = LayoutParams.MATCH_PARENT
                videoPlayArea.layoutParams = params1
                videoChapterTitlesRelativeLayout.visibility = GONE
                // preMode records the orientation the screen was in: 0 for landscape and 1 for
                // portrait.
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    HDKitabooAudioBookController.setLandScapeMode()
                    preMode = 0
                } else {
                    HDKitabooAudioBookController.setLandReqMode()
                    preMode = 1
                }
            } else {
                mIsFullScreenClicked = false
                // setPreviousMode restores the orientation, and the height below is then picked
                // from the orientation read at this point.
                setPreviousMode()
                val orientation = resources.configuration.orientation

                val params1 = videoPlayArea.layoutParams as LayoutParams
                params1.width = LayoutParams.MATCH_PARENT
                if (DeviceUtils.isPhone(mContext)) {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Heights are in dp multiplied by the density. Phones get 220 dp in
                        // landscape and 300 dp in portrait, and tablets get 400 and 350. At
                        // density 2.0, for example, 220 dp is 440 px.
                        params1.height = (220 * mContext.resources.displayMetrics.density).toInt()
                    } else {
                        params1.height = (300 * mContext.resources.displayMetrics.density).toInt()
                    }
                } else {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        params1.height = (400 * mContext.resources.displayMetrics.density).toInt()
                    } else {
                        params1.height = (350 * mContext.resources.displayMetrics.density).toInt()
                    }
                }
                videoPlayArea.layoutParams = params1
                videoChapterTitlesRelativeLayout.visibility = VISIBLE
            }
            Handler(Looper.getMainLooper()).postDelayed({ HDKitabooAudioBookController.setSensor() }, 1500L)
        } else if (!mIsFullScreenClicked) {
            mIsFullScreenClicked = true

            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                HDKitabooAudioBookController.setLandScapeMode()
                preMode = 0
            } else {
                HDKitabooAudioBookController.setLandReqMode()
                preMode = 1
            }
            // Full Screen
            HDKitabooAudioBookController.setZoomInOutStatus(true)
            val params = videoPlayArea.layoutParams as LayoutParams
            params.width = LayoutParams.MATCH_PARENT
            params.height = LayoutParams.MATCH_PARENT
            videoPlayArea.layoutParams = params
            videoChapterTitlesRelativeLayout.visibility = GONE
        } else {
            mIsFullScreenClicked = false
            setPreviousMode()
            val orientation = resources.configuration.orientation

            val params = videoPlayArea.getLayoutParams() as LayoutParams
            params.width = LayoutParams.MATCH_PARENT
            if (DeviceUtils.isPhone(mContext)) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    params.height = (220 * mContext.resources.displayMetrics.density).toInt()
                } else {
                    params.height = (300 * mContext.resources.displayMetrics.density).toInt()
                }
            } else {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    params.height = (400 * mContext.resources.displayMetrics.density).toInt()
                } else {
                    params.height = (350 * mContext.resources.displayMetrics.density).toInt()
                }
            }
            videoPlayArea.layoutParams = params
            videoChapterTitlesRelativeLayout.visibility = VISIBLE
        }
    }

    /**
     * Shows the filled or the outline bookmark glyph, depending on whether a bookmark of the
     * current file lies within one second of currentTime, given in seconds. It returns early and
     * leaves the icon unchanged when setTickMarkCount has not yet built currentChapterBookmarks,
     * or when the book has no bookmarks.
     */
    private fun setIconForBookMark(currentTime: Long) {

        if (!::currentChapterBookmarks.isInitialized) {
            return
        }

        Log.e("currentprogress",
         "currentChapterBookmarks: ${currentChapterBookmarks.size} &bookMarkVOs: ${bookMarkVOs.size}")

        // For example, at time 65, bookmarks at 64, 65 and 66 all count.
        val leftTorance: Long = currentTime - 1
        val rightTorance: Long = currentTime + 1

        if (bookMarkVOs.isEmpty()) {
            return
        }

        // A bookmark counts as current when it lies within one unit of the current time
        var hasBookmark = false
        for (i in 0 until currentChapterBookmarks.size) {
            val bookmarkTime = currentChapterBookmarks[i].currentTime
            if (leftTorance <= bookmarkTime && bookmarkTime <= rightTorance) {
                hasBookmark = true
                break
            }
        }

        // Audio marks the state with two theme colors. Video changes only the glyph and keeps the
        // on-video icon color.
        if (isMediaAudio) {
            if (hasBookmark) {
                audioBookMarkTextViewView.text = "Ə"
                audioBookMarkTextViewView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.selectedIconBg))
                Log.e("set", "blue")
            } else {
                audioBookMarkTextViewView.text = "Ҽ"
                audioBookMarkTextViewView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.iconColor))
                Log.e("set", "kitaboo_main_color")
            }

        } else {
            if (hasBookmark) {
                videoBookMarkImageView.text = "Ə"
                videoBookMarkImageView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.iconsColor))
                Log.e("set", "blue")
            } else {
                videoBookMarkImageView.text = "Ҽ"
                videoBookMarkImageView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.iconsColor))
                Log.e("set", "kitaboo_main_color")
            }
        }
    }

    /**
     * The single place that changes play state. It sets isPlaying, passes it to the player, swaps
     * the play/pause glyph for the active mode and refreshes the chapter list. Pausing freezes the
     * seek bar at the current second, and playing restarts the progress loop through setProgress.
     */
    private fun setPlayPause(play: Boolean) {
        isPlaying = play
        simpleExoPlayer!!.setPlayWhenReady(isPlaying)
        if (!isPlaying) {
            if (isMediaAudio)
                audioPlayPauseButtonTextView.setText(PlayerUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT)
            else
                videoPlayPauseTextView.setText(PlayerUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT)
            audioSeekBar.progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
        } else {
            setProgress()
            if (isMediaAudio) {
                audioPlayPauseButtonTextView.setText(PlayerUIConstants.DOWNLOAD_PAUSE_IC_TEXT)
            } else videoPlayPauseTextView.setText(PlayerUIConstants.DOWNLOAD_PAUSE_IC_TEXT)
        }
        updateChaptersInFragment()
    }

    /**
     * Tablets always return to portrait. Phones return to portrait when preMode is 1
     * (Configuration.ORIENTATION_PORTRAIT), and otherwise to the half landscape mode with the
     * chapter titles shown.
     */
    private fun setPreviousMode() {
        if (DeviceUtils.isTablet(mContext) || preMode == Configuration.ORIENTATION_PORTRAIT) HDKitabooAudioBookController.setPortMode() else {
            HDKitabooAudioBookController.setLandHalfMode()
            videoChapterTitlesRelativeLayout.visibility = VISIBLE
        }
    }

    /**
     * Sets the time labels once, then starts the progress Runnable. The Runnable reschedules
     * itself only while isPlaying is true, so setPlayPause(false) ends the loop and the next
     * setProgress starts a new one. Times are whole seconds, formatted by the controller's
     * stringForTime.
     */
    private fun setProgress() {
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
        // The Handler is created once and reused.
        if (handlers == null) handlers =
            Handler()
        // Refreshes the seek bar and time labels every 300 ms while playing
        handlers!!.post(object : Runnable {
            override fun run() {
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
     * Applies a mode from the sleep-timer list. A mode value of 0 means off: any countdown is
     * cancelled, the saved time and mode are reset and the listener is told that no timer is set.
     * Any other value is a number of minutes, saved as 0 h, value min, 0 s; a countdown of that
     * length then starts and playback starts with it. For example, value 30 gives 1,800,000 ms.
     */
    private fun setSleepTimer(
        audioSleepTimerModel: AudioSleepTimerModel,
        sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener
    ) {
        if (audioSleepTimerModel.value == 0) {
            if (::countDownTimer.isInitialized) {
                countDownTimer.cancel()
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
            Utils.insertSharedPrefernceIntValues(mContext, "position", "position", 0)

            sleepTimerSetListener.isTimeSet(false)
        } else if (audioSleepTimerModel.value != 0) {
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

    /**
     * Mutes the music stream after saving its current volume under last_audio_volume, and records
     * the state in the shared isSoundMute flag.
     */
    private fun setSoundOff() {
        isSoundMute = true
        val currentVolume = mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        Utils.insertSharedPrefernceIntValues(
            mContext,
            "kitabooSDKPreference",
            "last_audio_volume",
            currentVolume
        )
        mAudioManager!!.adjustStreamVolume(
            AudioManager.STREAM_MUSIC,
            AudioManager.ADJUST_MUTE,
            0
        )
    }

    /**
     * Unmutes with the system volume UI shown. The restore below falls back to the current volume
     * when nothing was saved.
     */
    private fun setSoundOn() {
        isSoundMute = false
        mAudioManager!!.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_SHOW_UI)
        // Back to the volume setSoundOff saved.
        mAudioManager!!.setStreamVolume(
            AudioManager.STREAM_MUSIC,
            Utils.getSharedPreferenceIntValue(mContext, "kitabooSDKPreference", "last_audio_volume",
                mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)),
            0
        )
    }

    /**
     * Turns subtitles off: it clears the flag, shows the outline CC glyph, hides the underline
     * view, disables the text renderer and saves SUBTITLE_STATUS_<bookId> as false. An exception,
     * such as missing mapped track info, is swallowed after the earlier steps have already run.
     */
    private fun setSubtitleOff() {
        try{
        isSubsTitleOn = false
        videoCCTextView.text = PlayerUIConstants.CC_SUBTITLE_VIDEO_IC_TEXT
            findViewById<TextView>(R.id.videoCCLineTextView).visibility = INVISIBLE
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

    /**
     * Counterpart of setSubtitleOff. It re-enables the text renderer with an override for the
     * selected group, shows the filled CC glyph and the underline, and saves
     * SUBTITLE_STATUS_<bookId> as true.
     */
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
                // With hasNullCC the group index is offset by one from currentSubtitlePos (the
                // unlabelled group comes first): position 0 then selects group 1, track 0.
                val override =
                    DefaultTrackSelector.SelectionOverride(if (hasNullCC) currentSubtitlePos + 1 else currentSubtitlePos, *tracks)
                parametersBuilder.setSelectionOverride(i, mappedTrackInfo.getTrackGroups(i), override)
            }
        }
        trackSelector!!.setParameters(parametersBuilder)
            Utils.insertSharedPreferenceBooleanValue(mContext, "SUBTITLE_STATUS_" + bookId, true)
        } catch (ex : Exception) {}
    }

    /**
     * Selects subtitle list entry `position`, shows subtitles as on, and saves the index under
     * AUDIO_SUBTITLE_<bookId>. Unlike setSubtitleOn, it leaves isSubsTitleOn and the on/off
     * preference unchanged.
     */
    private fun setSubtitles(position: Int) {
        try {

            currentSubtitlePos = position
            videoCCTextView.text=PlayerUIConstants.CC_SUBTITLE_VIDEO_IC_TEXT_FILL
            findViewById<TextView>(R.id.videoCCLineTextView).visibility=View.VISIBLE
            val mappedTrackInfo = Assertions.checkNotNull(trackSelector!!.currentMappedTrackInfo)
            val parameters = trackSelector!!.parameters
            val parametersBuilder = parameters.buildUpon()

            for (i in 0 until mappedTrackInfo.rendererCount) {
                when (mappedTrackInfo.getRendererType(i)) {

                    // text renderer
                    3 -> {

                        parametersBuilder.clearSelectionOverrides(i)
                                .setRendererDisabled(i, false)
                        val groups = mappedTrackInfo.getTrackGroups(i)
                        // With hasNullCC, list entry n maps to track group n+1; for example,
                        // position 2 selects group 3. Without it, entry n is group n.
                        val index = if (hasNullCC) currentSubtitlePos+1 else currentSubtitlePos
                        val override = DefaultTrackSelector.SelectionOverride(index, *intArrayOf(0))
                        parametersBuilder.setSelectionOverride(i, groups, override)
                    }
                }
            }
            trackSelector!!.setParameters(parametersBuilder)
            // initVideo reads this back from currentSubTitle / AUDIO_SUBTITLE_<bookId>.
            Utils.insertSharedPrefernceIntValues(mContext, "currentSubTitle",
                    "AUDIO_SUBTITLE_" + bookId, currentSubtitlePos)
        } catch (e: Exception) {
        }
    }

    /**
     * Recomputes currentChapterBookmarks and hands them to the seek bar as tick marks. For audio,
     * a bookmark belongs to the playing file when its name, cut at "#" and with .mp3 turned into
     * .m3u8, equals the playing name or either one ends with the other; for example, playing
     * "ch1.m3u8" keeps "audio/ch1.mp3#t=0". Video keeps every bookmark. With no bookmarks at all,
     * the ticks get an empty list and currentChapterBookmarks keeps its previous content.
     */
    private fun setTickMarkCount() {
        if (!bookMarkVOs.isEmpty()) {
            currentChapterBookmarks = ArrayList()
            if (isMediaAudio) {
                // Also refreshes the public fileName field in the audio case.
                fileName = getPlayingUrl().replace(".mp3", ".m3u8")
                for (bookMarkVO in bookMarkVOs) {
                    var bookMarkFileName: String? = bookMarkVO.fileName
                    if (!TextUtils.isEmpty(bookMarkFileName)) {
                        if (bookMarkFileName!!.contains("#")) {
                            bookMarkFileName = bookMarkFileName.substring(0, bookMarkFileName.indexOf("#"))
                        }
                        bookMarkFileName = bookMarkFileName.replace(".mp3", ".m3u8")
                        if (bookMarkFileName!!.contentEquals(fileName)
                                || bookMarkFileName.endsWith(fileName)
                                || fileName.endsWith(bookMarkFileName)
                                || bookMarkFileName.endsWith(fileName)) {
                            currentChapterBookmarks.add(bookMarkVO)
                        }
                    }
                }

            } else {
                // A copy, so later edits to bookMarkVOs do not reach it until the next recompute.
                currentChapterBookmarks = ArrayList(bookMarkVOs)
            }

            Log.e("TAG", "currentChapterBookmarks: " + currentChapterBookmarks.size)
            if (!currentChapterBookmarks.isEmpty()) {
                audioSeekBar.setTickMarkCount(currentChapterBookmarks)
            } else {
                audioSeekBar.setTickMarkCount(arrayListOf())
            }
        } else
            audioSeekBar.setTickMarkCount(arrayListOf())
    }

    /**
     * Sets a quality override on the video renderer and saves the index under
     * VIDEO_FRAME_<bookId>. Failures are swallowed, and then nothing is saved.
     */
    private fun setVideoFrame(position: Int) {
        try {
            currentQualityPos = position
            val mappedTrackInfo = Assertions.checkNotNull(trackSelector!!.currentMappedTrackInfo)
            val parameters = trackSelector!!.getParameters()
            val parametersBuilder = parameters.buildUpon()

            for (i in 0 until mappedTrackInfo.rendererCount) {
                when (mappedTrackInfo.getRendererType(i)) {
                    // video renderer
                    2 -> {
                        parametersBuilder.clearSelectionOverrides(i)
                                .setRendererDisabled(i, false)
                        val groups = mappedTrackInfo.getTrackGroups(i)
                        val override = DefaultTrackSelector.SelectionOverride(i, currentQualityPos)
                        parametersBuilder.setSelectionOverride(i, groups, override)
                    }
                }
            }
            trackSelector!!.setParameters(parametersBuilder)
            // initVideo reads this back from currentVideoFrame / VIDEO_FRAME_<bookId>.
            Utils.insertSharedPrefernceIntValues(mContext, "currentVideoFrame",
                    "VIDEO_FRAME_" + bookId, currentQualityPos)
        } catch (e: Exception) {
        }

    }

    /**
     * Opens the More popup with one row per non-empty track list: languages, qualities and
     * subtitles. Nothing appears before loading completes, or when all three lists are empty. Each
     * row closes the popup and opens navigateVideoCcFrameUpPopUp with its list and current index.
     */
    private fun showMoreVideoOptionPopupMenu(moreView: View) {
        val popup = PopupMenu(moreView.context, moreView)

        if (isMediaLoadingCompleted) {
            if (isMediaLoadingCompleted && (!_audioList!!.isEmpty() || !_ccList!!.isEmpty()
                            || !_videoFrameList!!.isEmpty())) {
                val layout = LayoutInflater.from(mContext).inflate(R.layout.custom_video_more_option,
                        null)

                // 500 px wide, with the height wrapping the content.
                val params = RelativeLayout.LayoutParams(500,
                        RelativeLayout.LayoutParams.WRAP_CONTENT)
                params.setMargins(16, 16, 16, 0)
                layout.layoutParams = params

                val popUpMoreOption = PopupWindow(layout, 500, RelativeLayout.LayoutParams.WRAP_CONTENT)
                val llLangLayout = layout.findViewById<LinearLayout>(R.id.llLangLayout)
                val llQualityLayout = layout.findViewById<LinearLayout>(R.id.llQualityLayout)
                val llSubLayout = layout.findViewById<LinearLayout>(R.id.llSubtitleLayout)
                if (!_audioList!!.isEmpty()) {
                    llLangLayout.visibility = View.VISIBLE

                    val languageTextView = layout.findViewById<TextView>(R.id.iconlang)
                    languageTextView.typeface = typeFace
                    languageTextView.text = PlayerUIConstants.LANGUAGE_IC_TEXT
                    llLangLayout.setOnClickListener {
                        popUpMoreOption.dismiss()
                        // Each row passes its list and its current index, so the dialog preselects
                        // the active choice.
                        navigateVideoCcFrameUpPopUp(0, _audioList!!, currentAudioPos)
                    }
                }

                if (!_videoFrameList!!.isEmpty()) {

                    llQualityLayout.visibility = View.VISIBLE
                    val qualityTextView = layout.findViewById<TextView>(R.id.iconQuality)
                    qualityTextView.typeface = typeFace
                    qualityTextView.text = PlayerUIConstants.QUALITY_VIDEO_IC_TEXT

                    llQualityLayout.setOnClickListener {
                        popUpMoreOption.dismiss()
                        navigateVideoCcFrameUpPopUp(1, _videoFrameList!!, currentQualityPos)
                    }
                }

                if (!_ccList!!.isEmpty()) {

                    llSubLayout.visibility = View.VISIBLE
                    val subtitleTextView = layout.findViewById<TextView>(R.id.iconSubtitle)
                    subtitleTextView.typeface = typeFace
                    subtitleTextView.text = PlayerUIConstants.CC_SUBTITLE__1_VIDEO_IC_TEXT

                    llSubLayout.setOnClickListener {
                        popUpMoreOption.dismiss()
                        navigateVideoCcFrameUpPopUp(2, _ccList!!, currentSubtitlePos)
                    }
                }

                // Focusable and outside-touchable, so a tap outside dismisses it. A failure to
                // show is only printed.
                try {
                    popUpMoreOption.isOutsideTouchable = true
                    popUpMoreOption.isFocusable = true
                    popUpMoreOption.showAsDropDown(moreView, 0, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Clears the countdown, the label and the saved timer values like dissolvedTimer, then pauses.
     * onPlayerStateChanged calls it when playback ends.
     */
    internal fun sleepTimeFinished() {
        com.rentalio.exoplayer3.util.Log.d("tick", "gone")
        stopCountDownTimer()
        Log.d("tick", "cancelled")
        if (::tvSleepTime.isInitialized) tvSleepTime.visibility = View.GONE
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "position", "position", 0)
        setPlayPause(false)
    }

    /**
     * Creates the ServiceConnection and binds. On connection, the binder's service, player and
     * track selector fill the fields, this view registers as listener and the current player state
     * is replayed through onPlayerStateChanged. Disconnection only logs and leaves the old
     * references in place.
     */
    private fun startAndInflateService() {
        connection = object : ServiceConnection {
            override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
                // Other binder types are ignored, and player and track selector stay null.
                if (iBinder is AudioBookService.AudioBookServiceBinder) {
                    mAudioBookService = iBinder.getServiceInstance()
                    simpleExoPlayer = iBinder.exoPlayerInstance
                    trackSelector = iBinder.trackSelector
                    rxBus = RxBus.getInstance()
                    addExoplayerControlListener();
                    // The player may have loaded the file before this view listened to it.
                    onPlayerStateChanged(simpleExoPlayer!!.playWhenReady, simpleExoPlayer!!.playbackState)
                }
            }

            override fun onServiceDisconnected(componentName: ComponentName) {
                Log.e("TAg", "onServiceDisconnected")

            }
        }
        startBoundService()
    }

    /**
     * Builds the Intent with the media URL, online flag, thumbnail, book id, mode and, for audio,
     * the chapters model. It binds with BIND_AUTO_CREATE and also starts the service, so the
     * service keeps running after unbinding until onDestroyCalled stops it.
     */
    private fun startBoundService() {
        Log.e("TAG", "Service startBoundService: " + mMediaUrl + " bookId: " + bookId)
        intent = Intent(mContext, AudioBookService::class.java)
                .putExtra("audioUrl", mMediaUrl)
        intent?.putExtra("isOnline", isOnlineVideoPlaying)
        intent?.putExtra("imageThumbnail", audioImageUrl)
        intent?.putExtra("bookId", bookId)
        intent?.putExtra("isAudio", isMediaAudio)
        val mBundle=Bundle()
        if (isMediaAudio){
            mBundle.putParcelable("chapters",hdAudioBookModel)
        }
        intent?.putExtras(mBundle)
        mContext.bindService(intent!!, connection, Context.BIND_AUTO_CREATE)
        mContext.startService(intent)
    }

    /**
     * Unbinds only when the connection exists, because unbindService throws
     * IllegalArgumentException for a connection that was never bound.
     */
    private fun unbindService() {
        Log.e("TAG", "Service unbindService: " + mMediaUrl)
        if (this::connection.isInitialized) {
            mContext.unbindService(connection)
        }
    }

   /**
    * Refreshes the bookmarks tab only when it is the fragment on screen.
    */
   private fun updateBookMarksInFragment() {
        if (currentFragment is AudioBookMarkFragment)
            (currentFragment as AudioBookMarkFragment).updateBookMarks()

    }

    /**
     * These three public wrappers apply a quality, audio track or subtitle index chosen elsewhere,
     * through the private track methods.
     */
    fun changeMediaQuality(quality: Int) {
        setVideoFrame(quality)
    }

    fun changeAudio(lang: Int) {
        changeAudioTrack(lang)
    }

    fun changeSubTitle(lang: Int) {
        this.setSubtitles(lang)
    }

    /**
     * Moves 15 s ahead, and does nothing near the end so that the skip cannot pass the duration.
     * For example, at duration 600,000 ms the skip works only below 584,000 ms. While paused, the
     * bar is updated here because the progress loop is not running.
     */
    fun forwardChapter() {
        // Skip ahead 15 seconds unless within 16 seconds of the end
        if (this.simpleExoPlayer!!.currentPosition < this.simpleExoPlayer!!.duration.toInt() - 16000) {
            this.simpleExoPlayer!!.seekTo(this.simpleExoPlayer!!.currentPosition + 15000)
            if (!isPlaying)
                audioSeekBar.progress = this.simpleExoPlayer!!.currentPosition.toInt() / 1000
        }
    }

    /**
     * Takes the position in seconds. A user change seeks first. For audio, reaching the file's
     * duration or the chapter's endTime advances with nextChapter, and the bookmark icon and arrow
     * colors are refreshed. For video, the chapter is derived from the seek_time table.
     */
    fun doProgressChange(progress: Int, fromUser: Boolean) {

        if (fromUser) {
            this.simpleExoPlayer!!.seekTo((progress * 1000).toLong())
            audioSeekBar.progress = progress
        }

        val position = progress.toLong()

        if (isMediaAudio) {
            // Only an exact match with duration / 1000 counts as the end of the file; for example,
            // a duration of 600,400 ms ends at second 600.
            if (::hdAudioBookModel.isInitialized && simpleExoPlayer != null && position == simpleExoPlayer!!.duration / 1000) {
                nextChapter()
                return
            }
            if (::playingChapterTimeIndex.isInitialized) {
                Log.e("TAG", "Service doProgressChange:  " + position + " &startTime!!: " + playingChapterTimeIndex.startTime!!
                        + " &endTime!!: " + playingChapterTimeIndex.endTime!!
                        + " &playingChapterPosition : " + currentChapterPosition)

                // endTime is in seconds, like position. nextChapter both seeks and advances
                // currentChapterPosition.
                if (position >= playingChapterTimeIndex.endTime!!) {
                    nextChapter()
                }
            }

            setIconForBookMark(position)

            // The previous arrow is dimmed on the first chapter, and the next arrow on the last.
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
                // Before the first chapter's start, the chapters list receives index -1.
                if (position <= java.lang.Long.parseLong(hdVideoBookModel.content.get(0).seek_time)) {
                    if (currentFragment != null && currentFragment is AudioChaptersFragment) {
                        (currentFragment as AudioChaptersFragment).updateList(-1, isPlaying)
                    }
                }
                // Find the chapter whose seek time range contains the current position
                for (i in hdVideoBookModel.content.indices) {
                    // Each chapter covers the open range (seek_time - 1, next seek_time), and the
                    // last one is open-ended (endTime 0). For example, with seek times 0, 120 and
                    // 300, position 119 matches chapter 1 and position 120 matches chapter 2.
                    val startTime = java.lang.Long.parseLong(hdVideoBookModel.content.get(i).seek_time) - 1
                    val endTime = if (i != hdVideoBookModel.content.size - 1)
                        java.lang.Long.parseLong(hdVideoBookModel.content.get(i + 1).seek_time)
                    else
                        0L

                    if (position > startTime && (endTime == 0L || position < endTime)) {
                        currentChapterPosition = i + 1
                        videoTitleTextView.text = hdVideoBookModel.content.get(i).title
                        chapterOfVideoTextView.text = mContext.getString(R.string.chapter_of, currentChapterPosition, hdVideoBookModel.content.size)
                        // Other views hear about the chapter change only when the bus has
                        // subscribers.
                        if(rxBus != null && rxBus!!.hasSubscribers()){
                            rxBus!!.post(ChapterChangeEvent())
                        }
                        updateChaptersInFragment()
                        // The bookmark icon is left alone during the first two seconds.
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

    /**
     * UTC timestamp in "yyyy-MM-dd HH:mm:ss.SSS" form, built fresh on each read. saveBookMarkData
     * stores it as the bookmark's dateTime.
     */
    val dateTime: String
        get() {
            val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))

            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
            sdf.timeZone = TimeZone.getTimeZone("UTC")


            return sdf.format(c.time)
        }

    /**
     * Position in milliseconds, or 0 when no player is bound.
     */
    val currentPosition: Long
        get() = if (simpleExoPlayer != null) simpleExoPlayer!!.currentPosition else 0

    /**
     * Prefix stripped from media URLs to get the names stored in bookmarks and the resume record.
     * Online it is the content server URL, offline the book folder's absolute path, both with a
     * trailing "/" so the remainder has no leading slash.
     */
    val basePath: String
        get() {
            var path: String
            if (isOnlineVideoPlaying) {
                path = HDKitabooAudioBookController.contentServerUrls!!.toString() + "/"
            } else {
                path = File(HDKitabooAudioBookController.bookFolder(bookId)).absolutePath + "/"

            }
            return path
        }

    /**
     * Returns the live list when it has entries and a new empty list otherwise, so additions to an
     * empty result never reach this view.
     */
    val bookMarkList: ArrayList<BookMarkVO>
        get() = if (!bookMarkVOs.isEmpty()) bookMarkVOs else ArrayList<BookMarkVO>()

    /**
     * Updates the audio title and "chapter x of y" labels when the chapter number lies inside the
     * TOC. It then passes the 0-based index and the play state to the chapters fragment if that
     * fragment is showing; chapter 0 is sent as index 0.
     */
    private fun updateChaptersInFragment() {
        if (currentChapterPosition > 0 && currentChapterPosition - 1 < HDAudioTOCController.chapterDataList.size) {
            audioTitleTextView.text = HDAudioTOCController.chapterDataList.get(currentChapterPosition - 1).name

            chapterOfTextView.text = mContext.getString(R.string.chapter_of, currentChapterPosition, HDAudioTOCController.chapterDataList.size)
        }
        Log.e("TAG", "currentChapterPosition: $currentChapterPosition")
        if (currentFragment != null && currentFragment is AudioChaptersFragment) {
            (currentFragment as AudioChaptersFragment).updateList(if (currentChapterPosition != 0) currentChapterPosition - 1 else 0, isPlaying)
        }
    }

    /**
     * Removes the bookmark by equality from the in-memory list, then refreshes the icon at the
     * deleted time, the controller's copy, the ticks and the bookmarks tab. Nothing here touches
     * the database.
     */
    fun deleteBookMark(bookMark: BookMarkVO) {
        bookMarkVOs.remove(bookMark)
        Log.e("after delete", "" + bookMarkVOs.size)
        setIconForBookMark(bookMark.currentTime.toLong())

        HDKitabooAudioBookController.initAllBookMarks(bookMarkVOs)
        setTickMarkCount()
        updateBookMarksInFragment()
    }

    /**
     * Steps the chapter number by one and loads that chapter's time range. Callers must keep the
     * result inside 1..chapter count, or the lookup throws.
     */
    private fun updatePosition(nextOrPrev: Boolean) {
        if (nextOrPrev) {
            currentChapterPosition++
        } else {
            currentChapterPosition--
        }
        playingChapterTimeIndex = (HDAudioTOCController.chapterLengthMap.get(currentChapterPosition - 1) as FolioTimeIndex)
    }

    /**
     * Builds the resume record and saves it as a side effect of every read. The preference
     * Audio_Last_Page_<bookId> holds the inner object {folioID, fileName, chapterName,
     * currentTime}, with currentTime in seconds. The returned text wraps it as {"lastPageFolio":
     * …}, while initAudio and initVideo read the inner form back.
     */
    val lastPagePosition: String
        get() {

            var chapterName = ""
            if (isMediaAudio) {
                chapterName = HDAudioTOCController.getChapterDataList()[if (currentChapterPosition == 0) 0 else currentChapterPosition - 1].name
            } else {
                val content = hdVideoBookModel.content
                val contentTitle = content[currentChapterPosition - 1] as Content
                chapterName = contentTitle.title
            }
            var fileName: String?
            if (isMediaAudio) {
                val url = HDAudioTOCController.getChapterDataList()[if (currentChapterPosition == 0) 0 else currentChapterPosition - 1].url
                // Audio stores the chapter URL in bookmark form; for example, basePath +
                // "audio/ch1.mp3#t=30" becomes "audio/ch1.m3u8". Video uses the fileName set by
                // initVideo.
                fileName = url.replace(".mp3", ".m3u8")
                        .replace(basePath, "")
                fileName = fileName.substring(0, fileName.indexOf("#"))
            } else {
                fileName = this.fileName
            }

            Log.e("TAG", "FileName: $fileName")
            val jsonObject = JSONObject()
            // The player must be bound, because both position reads dereference it with !!.
            jsonObject.put("folioID", Integer.parseInt(fetchFolioFromTime(simpleExoPlayer?.currentPosition!!.toInt() / 1000)))
            jsonObject.put("fileName", fileName)
            jsonObject.put("chapterName", chapterName)
            jsonObject.put("currentTime", simpleExoPlayer?.currentPosition!!.toInt() / 1000)

            val jsonData = JSONObject()
            jsonData.put("lastPageFolio", jsonObject)
            Log.e("TAG", "lastpageData save: $jsonObject")
            Utils.insertSharedPrefernceStringValues(mContext, "kitabooSDKPreference", "Audio_Last_Page_${bookId}", jsonObject.toString())
            return jsonData.toString()
        }

    /**
     * Sets up audio mode. It stores the book state, computes chapter lengths, restores the resume
     * point, refreshes bookmarks, shows the speed and the thumbnail, and finally binds the
     * service. The resume record comes from GlobalDataManager's last visited folio, or from the
     * saved preference when that is empty. An empty or digits-only value leaves playback at the
     * first chapter and at lastPlayedPosition.
     */
    fun initAudio(bookId: Long, isOnlinePlaying: Boolean, lastPlayedPosition: Int, mediaUrl: String,
                  audioImageUrl: String?, isPlayingSong: Int, speed: Int, isAudio: Boolean,
                  lastBookMarkVOs: ArrayList<BookMarkVO>, hdAutoBookModel: HDAudioBookModel,
                  folioTimeIndexList: List<FolioTimeIndex>,  typeFace: Typeface) {

        this.isMediaAudio = isAudio
        this.bookId = bookId
        isOnlineVideoPlaying = isOnlinePlaying
        // audioImageUrl must be non-null here, or the !! throws.
        this.audioImageUrl = audioImageUrl!!
        this.isPlayingSong = isPlayingSong
        lastSeekPosition = lastPlayedPosition
        this.bookMarkVOs = lastBookMarkVOs
        hdAudioBookModel = hdAutoBookModel
        this.folioTimeIndexList = folioTimeIndexList
        isMediaLoadingCompleted = false
        // Default source is the first chapter's media URL, so the TOC needs at least one chapter.
        mMediaUrl = HDKitabooAudioBookController.getMediaUrl(HDAudioTOCController.getChapterDataList()[0].url)
        currentChapterPosition = 1
        // Chapter lengths must exist before the chapter length map is indexed below.
        HDAudioTOCController.fetchAndSetChapterLength(folioTimeIndexList)

        // Resume from the last saved chapter and position, if any
        var lastPage = GlobalDataManager.getInstance().lastVisitedFolioID
        val lastPageSP = Utils.getSharedPreferenceStringValue(mContext, "kitabooSDKPreference", "Audio_Last_Page_${bookId}", "")

        if (TextUtils.isEmpty(lastPage)) {
            lastPage = lastPageSP
        }
        val digitsOnly = TextUtils.isDigitsOnly(lastPage)
        if (!TextUtils.isEmpty(lastPage) && !digitsOnly){
            val jsonObject = JSONObject(lastPage)
            // Only a record with a non-empty fileName is used, and it then sets the file, the
            // position and the chapter together.
            if (jsonObject.has("fileName") && !TextUtils.isEmpty(jsonObject.getString("fileName"))) {
                val fileName = jsonObject.getString("fileName")
                mMediaUrl = HDKitabooAudioBookController.getMediaUrl(com.rentalio.epubreader.Utility.Utils.unescapeString(fileName))
                // currentTime is in seconds, so 95 resumes at 95,000 ms. The controller finds the
                // chapter from the file name and that position.
                lastSeekPosition = jsonObject.getInt("currentTime") * 1000
                currentChapterPosition = HDKitabooAudioBookController.getCurrentChapterPosition(
                        com.rentalio.epubreader.Utility.Utils.unescapeString((jsonObject.getString("fileName"))), lastSeekPosition)
                HDAudioTOCController.setCurrentPlayingPosition(currentChapterPosition)
            }
        }
                // Runs for both the default and a restored chapter, so currentChapterPosition must
                // be at least 1 here.
                playingChapterTimeIndex = (HDAudioTOCController.getChapterLengthMap()[currentChapterPosition - 1] as FolioTimeIndex)
        updateChaptersInFragment()
        updateBookmark(false)

        if (speed != -1) {
            speedPosition = speed
        }
        if (isPlayingSong != -1) {
            this.isPlayingSong = isPlayingSong
        }
        // The label follows speedPosition after any override from speed.
        audioSpeedTextView.text = HDNarrationSpeedController.getAudioNarrationSpeedList(mContext)[speedPosition].speed
        // Picasso loads the thumbnail asynchronously and shows the placeholder until then.
        Picasso.with(mContext).load(audioImageUrl).placeholder(R.drawable.placeholder).into(chapterThumbnailImageView)

        // Binding comes last, so the service and the later onMediaReady see the final URL, seek
        // position and chapter.
        startAndInflateService()

    }

    fun getSpeed(): Int {
        return speedPosition
    }

    /**
     * Sets up video mode. The track lists are reset to empty so that prepareVideoData reads the
     * new media's tracks. The subtitle index, quality, audio track and subtitle state come from
     * per-book preferences. playNextPrev 0 binds the service; any other value goes through
     * playMedia, which needs rxBus from an earlier connection.
     */
    fun initVideo(disablePrevious: Boolean, disableNext: Boolean, playNextPrev: Int, bookId: Long,
                  isOnlinePlaying: Boolean, lastPlayedPosition: Int, mAudioUrl: String, audioImageUrl: String?,
                  isPlayingSong: Int, speed: Int, fullScreen: Int, isAudio: Boolean,
                  lastBookMarkVOs: ArrayList<BookMarkVO>, hdVideoBookModel: HDVideoBookModel, videoTimeIndexItem: List<FolioTimeIndex>, typeFace: Typeface) {

            // The spinner shows until the first READY hides it.
            progreesbar.visibility = View.VISIBLE
            this.isMediaAudio = isAudio
            this.bookId = bookId
            isOnlineVideoPlaying = isOnlinePlaying
            mMediaUrl = mAudioUrl
            this.audioImageUrl = audioImageUrl!!
            this.isPlayingSong = isPlayingSong
            this.bookMarkVOs = lastBookMarkVOs
            this.hdVideoBookModel = hdVideoBookModel
            folioTimeIndexList = videoTimeIndexItem
            this.fullScreen = fullScreen
            isMediaLoadingCompleted = false
            lastSeekPosition = lastPlayedPosition
            _audioList = ArrayList()
            _ccList = ArrayList()
            _videoFrameList = ArrayList()

            // Each book keeps its own subtitle index, quality index, audio track and subtitle
            // on/off state, which default to 0, 0, 0 and off.
            currentSubtitlePos = Utils.getSharedPreferenceIntValue(mContext, "currentSubTitle", "AUDIO_SUBTITLE_${bookId}", 0)
            currentQualityPos = Utils.getSharedPreferenceIntValue(mContext, "currentVideoFrame", "VIDEO_FRAME_${bookId}", 0)
            currentAudioPos = Utils.getSharedPreferenceIntValue(mContext, "currentAudioTrack", "AUDIO_TRACK_${bookId}", 0)
            isSubsTitleOn = Utils.getSharedPreferenceBooleanValue(mContext, "SUBTITLE_STATUS_${bookId}", false)

            // lastVisitedFolioID takes priority, and the saved preference is used only when it is
            // empty.
            var lastPage = GlobalDataManager.getInstance().lastVisitedFolioID
            val lastPageSP = Utils.getSharedPreferenceStringValue(mContext, "kitabooSDKPreference", "Audio_Last_Page_${bookId}", "")

            if (TextUtils.isEmpty(lastPage)){
                lastPage = lastPageSP
            }
            // Only the saved time is taken from the record; it overrides lastPlayedPosition. A
            // digits-only value is a bare folio ID, not a record.
            if (!TextUtils.isEmpty(lastPage) && !TextUtils.isDigitsOnly(lastPage)){
                val jsonObject = JSONObject(lastPage)
                lastSeekPosition = jsonObject.getInt("currentTime") * 1000
            }

            if (speed != -1) {
                speedPosition = speed
            }
            if (isPlayingSong != -1) {
                this.isPlayingSong = isPlayingSong
            }

            // fullScreen 1 sets the controller's zoom status and preMode 1, so setPreviousMode
            // later returns to portrait.
            if (fullScreen == 1) {
                HDKitabooAudioBookController.setZoomInOutStatus(true)
                preMode = 1
            }
            // Disabled buttons are dimmed to half opacity and lose their click listener. Enabled
            // ones get this view's onClick back.
            if (disablePrevious) {
                prevVideoTextView.alpha = 0.5f
                prevVideoTextView.isEnabled = false
                prevVideoTextView.setOnClickListener(null)
            } else {
                prevVideoTextView.alpha = 1.0f
                prevVideoTextView.isEnabled = true
                prevVideoTextView.setOnClickListener(this)
            }
            if (disableNext) {
                videoNextTextView.alpha = 0.5f
                videoNextTextView.isEnabled = false
                videoNextTextView.setOnClickListener(null)
            } else {
                videoNextTextView.alpha = 1.0f
                videoNextTextView.isEnabled = true
                videoNextTextView.setOnClickListener(this)
            }

            // The speed label reflects any speed override that was passed in.
            videoSpeedTextView.text = HDNarrationSpeedController.getAudioNarrationSpeedList(mContext)[speedPosition].speed

            updateBookmark(false)

            // Last path segment; for example, "videos/intro.m3u8" gives "intro.m3u8". This name
            // goes into bookmarks and the resume record.
            fileName = mMediaUrl.substring(mMediaUrl.lastIndexOf("/") + 1, mMediaUrl.length)
            if (playNextPrev == 0) {
                startAndInflateService()
            } else {
                playMedia()
            }
    }

    /**
     * Prefers the service's play status. Without a service it uses the player's playWhenReady, and
     * it returns false when neither exists.
     */
    fun getPlaying(): Boolean {
        return if (mAudioBookService != null) {
            mAudioBookService?.getPlayStatus() ?: false
        } else {
            simpleExoPlayer?.playWhenReady ?: false
        }

    }

    /**
     * mMediaUrl relative to basePath, which is the form bookmarks store.
     */
    fun getPlayingUrl() : String {
        return mMediaUrl.replace(basePath, "")
    }

    /**
     * Inflates the phone or tablet video controller through view binding, binds its views and
     * theme colors, and sets this view as click handler. The controls start hidden until
     * onMediaReady calls updatePlayerButtonVisibility(false).
     */
    fun initVideoLayoutView() {
        val infService = Context.LAYOUT_INFLATER_SERVICE
        val li = mContext.getSystemService(infService) as LayoutInflater
        val view: View
        // The controller layout depends on the device
        if (DeviceUtils.isPhone(mContext)) {
            // Inflating with attachToRoot true adds the controller to this view.
            val binding = VideoControllerBinding.inflate(li, this, true)
            view = binding.root
        } else {
            val binding = CustomVideoControllerTabBinding.inflate(li, this, true)
            view = binding.root
        }

        audioSeekBar = view.findViewById(R.id.audioSeekBar)
        videoChapterTitlesRelativeLayout = view.findViewById(R.id.videoChapterTitlesRelativeLayout)

        videoView = view.findViewById(R.id.videoView)
        videoBookMarkImageView = view.findViewById(R.id.videoBookMarkImageView)
        videoForwardTextView = view.findViewById(R.id.videoForwardTextView)
        rewindVideoTextView = view.findViewById(R.id.rewindVideoTextView)
        btnSound = view.findViewById(R.id.btn_sound)
        fullscreen = view.findViewById(R.id.fullscreen)
        backButtonTextView = view.findViewById(R.id.backButtonTextView)

        videoCCTextView = view.findViewById(R.id.videoCCTextView)
        videoMoreTextView = view.findViewById(R.id.videoMoreTextView)

        prevVideoTextView = view.findViewById(R.id.prevVideoTextView)
        videoNextTextView = view.findViewById(R.id.videoNextTextView)
        videoSpeedTextView = view.findViewById(R.id.videoSpeedTextView)
        prevPosVideoTextView = view.findViewById(R.id.prevPosVideoTextView)
        nextChapVideoTextView = view.findViewById(R.id.nextChapVideoTextView)
        videoPlayPauseTextView = view.findViewById(R.id.videoPlayPauseTextView)
        videoStartTime = view.findViewById(R.id.videoStartTime)
        videoEndTime = view.findViewById(R.id.videoEndTime)
        videoTitleTextView = view.findViewById(R.id.videoTitleTextView)
        chapterOfVideoTextView = view.findViewById(R.id.chapterOfVideoTextView)
        videoPlayArea = view.findViewById(R.id.videoPlayArea)
        updatePlayerButtonVisibility(true)
        // The audio manager is fetched here, so a stream that is already silent starts with the
        // mute label.
        mAudioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        onVolumeDown(mAudioManager)
        videoBookMarkImageView.typeface = typeFace
        videoBookMarkImageView.text = "\u04BC"
        videoBookMarkImageView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.iconsColor))


        videoForwardTextView.typeface = typeFace
        videoForwardTextView.text = "\u04B8"
        rewindVideoTextView.typeface = typeFace
        rewindVideoTextView.text = "\u04B4"
        backButtonTextView.typeface = typeFace
        backButtonTextView.text = "\u02C2"
        btnSound.typeface = typeFace
        fullscreen.typeface = typeFace
        videoCCTextView.typeface = typeFace
        videoCCTextView.text = PlayerUIConstants.CC_SUBTITLE_VIDEO_IC_TEXT
        videoMoreTextView.typeface = typeFace
        videoMoreTextView.text = PlayerUIConstants.TB_MENU_ICON
        prevPosVideoTextView.typeface = typeFace
        nextChapVideoTextView.typeface = typeFace
        videoPlayPauseTextView.typeface = typeFace
        prevVideoTextView.typeface = typeFace
        videoNextTextView.typeface = typeFace
        prevVideoTextView.text = PlayerUIConstants.PREV_VIDEO_PLAY_IC_TEXT
        videoNextTextView.text = PlayerUIConstants.NEXT_VIDEO_PLAY_IC_TEXT


        prevPosVideoTextView.text = PlayerUIConstants.AUDIO_BOOK_PREV_CHAPTER
        nextChapVideoTextView.text = PlayerUIConstants.AUDIO_BOOK_NEXT_CHAPTER
        progreesbar = view.findViewById(R.id.videoProgressbar)
        audioSeekBar = view.findViewById(R.id.audioSeekBar)
        audioSeekBar.progressDrawable= ContextCompat.getDrawable(mContext, R.drawable.audio_progress_drawable)

        videoEndTime.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.textColor))
        videoStartTime.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.textColor))
        videoTitleTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.chapterTitleColor))
        chapterOfVideoTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.chapterCountTextColor))
        nextChapVideoTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.navigationArrowColor))
        prevPosVideoTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.audioVideoSlider.navigationArrowColor))
        videoPlayPauseTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.iconsColor))
        videoForwardTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.iconsColor))
        rewindVideoTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.iconsColor))
        videoSpeedTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.iconsColor))

        videoBookMarkImageView.setOnClickListener(this)
        videoSpeedTextView.setOnClickListener(this)
        btnSound.setOnClickListener(this)
        prevPosVideoTextView.setOnClickListener(this)
        nextChapVideoTextView.setOnClickListener(this)
        videoPlayPauseTextView.setOnClickListener(this)

        rewindVideoTextView.setOnClickListener(this)
        videoForwardTextView.setOnClickListener(this)
        backButtonTextView.setOnClickListener(this)
        fullscreen.setOnClickListener(this)
        videoCCTextView.setOnClickListener(this)
        prevVideoTextView.setOnClickListener(this)
        videoMoreTextView.setOnClickListener(this)

    }

    fun isManualPause(): Boolean? {
        return isManualPause
    }

    /**
     * Moves audio to the next TOC entry; chapterDataList[currentChapterPosition] is the next
     * chapter because the number is 1-based. The part of its URL after "=" is its start in
     * seconds. The same file only seeks, another file loads through playMedia, and updatePosition
     * then advances the number. For video, the next content entry's seek_time is used. While
     * playing, only the seek happens, and doProgressChange moves the number once the position
     * enters the new range.
     */
    fun nextChapter() {
        // Without a player there is nothing to move.
        if (simpleExoPlayer == null) return
        if (isMediaAudio) {
            if (currentChapterPosition >= 0) {
                if (currentChapterPosition < HDAudioTOCController.getChapterDataList().size) {
                    val url = HDKitabooAudioBookController.getMediaUrl(
                        HDAudioTOCController.getChapterDataList()[currentChapterPosition].url
                    )
                    // For example, "ch2.mp3#t=125" gives 125, which is a start at 125,000 ms.
                    val seekPosition =
                        HDAudioTOCController.getChapterDataList()[currentChapterPosition].url.split("=")[1]
                    if (!isPlaying) {
                        if (mMediaUrl!!.contentEquals(url)) {
                            playingChapterTimeIndex =
                                HDAudioTOCController.getChapterLengthMap()[currentChapterPosition]
                            simpleExoPlayer!!.seekTo(HDAudioTOCController.getChapterDataList()[currentChapterPosition].url.split(
                                "="
                            )[1].toLong() * 1000)

                            audioTitleTextView.text =
                                HDAudioTOCController.getChapterDataList()[currentChapterPosition - 1].name
                            chapterOfTextView.text = mContext.getString(
                                R.string.chapter_of,
                                currentChapterPosition,
                                HDAudioTOCController.getChapterDataList().size
                            )

                            audioSeekBar.progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
                            updateChaptersInFragment()
                        } else {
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
            // Every audio call ends by sending an AudioStopEvent to bus observers, whether or not
            // the chapter changed.
            if (rxBus != null && rxBus!!.hasObservers()) rxBus!!.send(AudioStopEvent())
        } else {
            // Video advances only from chapters 1 to size - 1; on the last chapter nothing
            // happens.
            if (currentChapterPosition > 0 && currentChapterPosition < hdVideoBookModel.content.size) {
                if (!isPlaying) {

                    simpleExoPlayer!!.seekTo(hdVideoBookModel.content[currentChapterPosition].seek_time.toLong() * 1000)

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

    /**
     * Public switch; the private subtitle methods do the track work.
     */
    fun onOffSubtitle(isOn: Boolean) {
        if (isOn) setSubtitleOn()
        else setSubtitleOff()
    }

    /**
     * Routes every button by view id. Audio and video buttons with the same role share a branch,
     * and most actions are delegated to HDKitabooAudioBookController.
     */
    override fun onClick(v: View) {
        when {
            v.id == R.id.audioBookMarkTextViewView || v.id == R.id.videoBookMarkImageView -> {
                val tickToAdd = simpleExoPlayer!!.currentPosition
                Log.e("tickToAdd", "" + tickToAdd)
                // No bookmark is offered at position 0.
                if (tickToAdd == 0L) return
                // A bookmark within one second of the current position counts as existing
                val isContains = if (::currentChapterBookmarks.isInitialized) {
                    (0 until currentChapterBookmarks!!.size).any {
                        (tickToAdd.toInt() / 1000).toLong() == currentChapterBookmarks!![it].currentTime.toLong() ||
                                (tickToAdd.toInt() / 1000).toLong() == (currentChapterBookmarks!![it].currentTime - 1).toLong() ||
                                (tickToAdd.toInt() / 1000).toLong() == (currentChapterBookmarks!![it].currentTime + 1).toLong()
                    }
                } else {
                    false
                }
                // A duplicate only shows a toast. Otherwise the dialog opens with the formatted
                // time and the millisecond position.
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
                // Only pausing a playing video is marked as manual.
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
                // The flag is flipped here before the controller handles the switch.
                if (isSubsTitleOn) {
                    isSubsTitleOn = false
                    HDKitabooAudioBookController.onOffSubtitle(false)
                } else {
                    isSubsTitleOn = true
                    HDKitabooAudioBookController.onOffSubtitle(true)

                }
            }
            v.id == R.id.btn_sound -> {
                // The label's current text holds the state. SOUND_ON means sound is on, so the tap
                // mutes.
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

    /**
     * Cleanup when the host goes away. Unless the host is only recreating for a configuration
     * change, the sibling file with an "_encrypt" suffix is deleted ("/books/ch1.m3u8" gives
     * "/books/ch1_encrypt.m3u8"), the service is stopped and the sleep timer is fully cleared. A
     * configuration change only cancels the countdown and keeps the saved timer values. In both
     * cases the listener is removed and the service unbound.
     */
    fun onDestroyCalled(configChange: Boolean) {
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
        // Removing the listener first means no further player events reach this view.
        simpleExoPlayer?.removeListener(this@CustomAudioBookPlayers)
        unbindService()
        if (!configChange && intent != null) {
            mContext.stopService(intent)
        }
        if (configChange) {
            stopCountDownTimer()
        } else {
            dissolvedTimer()
        }

    }

    /**
     * Player errors take the same path as onPlayerError(true).
     */
    override fun onPlayerError(error: ExoPlaybackException) = onPlayerError(true)

    /**
     * STATE_READY after a load runs onMediaReady once and, for video, prepareVideoData. Every
     * READY also hides the spinner and restarts progress updates. BUFFERING shows the spinner.
     * ENDED pauses, refreshes the chapter list and clears the sleep timer together with its
     * listener.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        Log.e("playerState", "Service onPlayerStateChanged $playbackState")
        when (playbackState) {
            Player.STATE_READY -> {
                if (!isMediaLoadingCompleted) {
                    onMediaReady()
                    // Set after onMediaReady, so later READY events during the same load skip it.
                    isMediaLoadingCompleted = true
                    if (!isMediaAudio) {
                        prepareVideoData()
                    }
                }
                progreesbar.visibility = View.GONE
                setProgress()
            }
            Player.STATE_BUFFERING -> {
                progreesbar.visibility = View.VISIBLE
            }
            Player.STATE_ENDED -> {
                setPlayPause(false)
                updateChaptersInFragment()
                if (::sleepTimerSetListener.isInitialized) sleepTimerSetListener.isTimeSet(false)
                sleepTimeFinished()
                stopTimeOnExoStateEnd()
            }
        }
    }

    /**
     * Restores the play state and speed after recreation. It is ignored until the player is bound.
     */
    fun onRestoreInstanceState(isPlaying: Boolean, speedPos: Int) {
        if (simpleExoPlayer != null) {
            setPlayPause(isPlaying)
            setAudioSpeed(speedPos)
        }
    }

    /**
     * After returning to the foreground, reads the play state from the service and recomputes the
     * chapter from the position in milliseconds. It does nothing before the service connects.
     */
    fun onResume() {
        mAudioBookService?.let {
            setPlayPause(it.playStatus)
            currentChapterPosition =
                HDKitabooAudioBookController.getCurrentChapterPositionWithoutFile(
                    simpleExoPlayer!!.currentPosition.toInt()
                )
            // The chapter length map is indexed with the 1-based number minus one, as everywhere
            // else here.
            playingChapterTimeIndex =
                HDAudioTOCController.getChapterLengthMap()[currentChapterPosition - 1]
            HDAudioTOCController.currentPlayingPosition = currentChapterPosition
            updateChaptersInFragment()
        }
    }

    /**
     * Pauses video only, since audio keeps playing. lastPagePosition is read only for its side
     * effect of saving the resume record.
     */
    fun onStopCalled() {
        if (!isMediaAudio) {
            simpleExoPlayer?.playWhenReady = false
        }
        lastPagePosition
    }

    /**
     * Opens the mode dialog and keeps the listener for later end-of-playback and timer
     * notifications.
     */
    fun onSleepTimerClicked(sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener) {
        openSleepTimer(sleepTimerSetListener)
        this.sleepTimerSetListener = sleepTimerSetListener
    }

    /**
     * When the stream is at zero volume, the button switches to the mute label, after muting and
     * saving the volume unless already muted. For example, volume 0 of max 15 gives 0f.
     */
    fun onVolumeDown(audioManager: AudioManager?) {
        val volume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val volumeProgress = volume.toFloat() / maxVolume.toFloat()
        if (volumeProgress == 0f) {
            if (!isSoundMute) setSoundOff()
            btnSound.text = PlayerUIConstants.SOUND_OFF
        }
    }

    /**
     * Unmutes only while the label shows the mute state.
     */
    fun onVolumeUp() {
        if (btnSound.text == PlayerUIConstants.SOUND_OFF) {
            setSoundOn()
            btnSound.text = PlayerUIConstants.SOUND_ON
        }
    }

    /**
     * playPause, playAudio, pauseAudio and retryPlaying give focus to the audio play button in
     * audio mode, then act. retryPlaying posts the current media again.
     */
    fun playPause() {
        if (isMediaAudio)
            audioPlayPauseButtonTextView.requestFocus()
        setPlayPause(!isPlaying)
    }

    fun playAudio() {
        if (isMediaAudio)
            audioPlayPauseButtonTextView.requestFocus()
        setPlayPause(true)
    }

    fun pauseAudio() {
        if (isMediaAudio)
            audioPlayPauseButtonTextView.requestFocus()
        setPlayPause(false)
    }

    fun retryPlaying() {
        if (isMediaAudio)
            audioPlayPauseButtonTextView.requestFocus()
        playMedia()
    }

    /**
     * Moves to the previous chapter, never below the first. updatePosition(false) runs first, so
     * afterwards currentChapterPosition - 1 is the previous chapter's index; from chapter 3 the
     * number becomes 2 and chapterDataList[1] is used. The same file seeks to the chapter's start,
     * and another file loads at that start through playMedia. Video decrements the number and
     * seeks to that content entry's seek_time.
     */
    fun previousChapter() {
        if (isMediaAudio) {
            if ((currentChapterPosition > 1)
                    && currentChapterPosition <= HDAudioTOCController.chapterDataList.size) {
                updatePosition(false)
                updateChaptersInFragment()
                val currentChapterUrl = (HDAudioTOCController.chapterDataList
                        .get(currentChapterPosition - 1) as Item).url

                // The seconds after "=" are the chapter's start, used as lastSeekPosition when a
                // new file must load.
                var previousSeekTime = currentChapterUrl.split("=").get(1)
                val previousChapterUrl = (HDAudioTOCController.chapterDataList
                        .get(currentChapterPosition - 1) as Item).url
                val mUrl = HDKitabooAudioBookController.getMediaUrl(previousChapterUrl)

                if (!isPlaying) {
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

                        audioSeekBar.progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
                    } else {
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

            // A ChapterChangeEvent is posted after every audio call while the bus has observers.
            val rxBus = this.rxBus
            if (rxBus != null && rxBus.hasObservers()) {
                rxBus.post(ChapterChangeEvent())
            }
        } else {
            if ((currentChapterPosition > 1)
                    && currentChapterPosition <= hdVideoBookModel.content.size) {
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

    /**
     * Jumps back 15 s when the position is past 16 s. If the new second lies before the current
     * chapter's startTime, the chapter number steps back once. For example, startTime 300 and
     * position 310,000 ms give 295 and the previous chapter.
     */
    fun rewindChapter() {
        if (simpleExoPlayer!!.currentPosition > 16000) {
            simpleExoPlayer!!.seekTo(simpleExoPlayer!!.currentPosition - 15 * 1000)

            if (!isPlaying) {
                audioSeekBar.progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
            }

            if (::playingChapterTimeIndex.isInitialized && playingChapterTimeIndex.startTime!!.toLong() > simpleExoPlayer!!.currentPosition / 1000) {
                --currentChapterPosition
                playingChapterTimeIndex = HDAudioTOCController
                        .chapterLengthMap.get(currentChapterPosition - 1)
                updateChaptersInFragment()

            }


        }


    }

    /**
     * Plays from a bookmark. Playback is switched on first, and a bookmark without a file name
     * stops there. For audio, another file is loaded when mMediaUrl neither equals nor ends with
     * the bookmark's relative URL; otherwise the player seeks to the saved second. The chapter
     * then comes from getPlayedPositionFromBookMark.
     */
    fun playBookMark(bookMark: BookMarkVO) {
        if (simpleExoPlayer != null) {
            if (!isPlaying) {
                // Playback starts even when the bookmark turns out to have no file.
                simpleExoPlayer!!.playWhenReady = true
                isPlaying = true
            }
            setPlayPause(isPlaying)

            if (TextUtils.isEmpty(bookMark.fileName)) {
                return
            }

            if (isMediaAudio) {
                val previousMediaID = HDKitabooAudioBookController.getMediaUrl(bookMark.fileName)
                        .replace(basePath, "")

                // The suffix match lets a full mMediaUrl match the relative name; for example,
                // "/books/ch2.m3u8" ends with "ch2.m3u8".
                if (!mMediaUrl.contentEquals(previousMediaID) && !mMediaUrl.endsWith(previousMediaID)) {

                    mMediaUrl = HDKitabooAudioBookController.getMediaUrl(bookMark.fileName)

                    isMediaLoadingCompleted = false
                    // The bookmark stores seconds, so 65 becomes lastSeekPosition 65,000 for the
                    // new load.
                    lastSeekPosition = (bookMark.currentTime.toLong() * 1000).toInt()
                    playMedia()


                } else {
                    simpleExoPlayer!!.seekTo(bookMark.currentTime.toLong() * 1000)
                }

            } else {
                simpleExoPlayer!!.seekTo(bookMark.currentTime.toLong() * 1000)
            }

            currentChapterPosition = getPlayedPositionFromBookMark(bookMark)
            playingChapterTimeIndex = HDAudioTOCController
                    .chapterLengthMap.get(currentChapterPosition - 1)
            updateChaptersInFragment()

        }
    }

    /**
     * Stores a new bookmark. The chapter name and file name come from the current chapter: for
     * audio, the URL cut at "#", with .mp3 turned into .m3u8 and basePath removed; for video,
     * fileName. The time is stored in seconds from timeInInt, with a UTC timestamp, as unsynced.
     * folioId must be numeric text, because it is also parsed into bookmarkPageID.
     */
    fun saveBookMarkData(title: String, folioId: String,
                         timeInInt: Int) {
        val bookMarkDatabase = BookMarkVO()
        bookMarkDatabase.bookmarkTitle = title
        if (isMediaAudio) {
            bookMarkDatabase.chaptername = HDAudioTOCController
                    .chapterDataList.get(if (currentChapterPosition == 0) 0 else currentChapterPosition - 1)
                    .name

        } else {
            bookMarkDatabase.chaptername = hdVideoBookModel.content
                    .get(if (currentChapterPosition == 0) 0 else currentChapterPosition - 1).title
        }
        var mBookName: String
        mBookName = if (isMediaAudio) {
            val chapterUrl = HDAudioTOCController
                    .chapterDataList.get(if (currentChapterPosition == 0) 0 else currentChapterPosition - 1)
                    .url
                    .replace(".mp3", ".m3u8").replace(basePath, "")
            // Cut at "#"; for example, "audio/ch1.m3u8#t=30" becomes "audio/ch1.m3u8".
            chapterUrl.substring(0, chapterUrl.indexOf("#"))
        } else {
            fileName
        }

        Log.e("TAG", "FileName: $mBookName")
        bookMarkDatabase.fileName = mBookName
        // Stored in whole seconds, so 65,400 ms becomes 65.
        bookMarkDatabase.currentTime = timeInInt / 1000
        bookMarkDatabase.dateTime = dateTime
        bookMarkDatabase.mode = "N"
        bookMarkDatabase.folioID = folioId
        bookMarkDatabase.bookmarkPageID = folioId.toInt()
        // New bookmarks start unsynced.
        bookMarkDatabase.syncStatus = false
        // The insert returns a row id, where -1 means failure. Only a stored bookmark enters the
        // list and updates the ticks, the controller, the icon and the bookmarks tab, and only
        // then is the toast shown.
        val db = DatabaseManager.getInstance(mContext).insertBookMark(bookMarkDatabase,
                HDKitabooAudioBookController.userId, bookId)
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

    /**
     * Applies the speed list entry at `position` as the player's PlaybackParameters, or keeps
     * speedPosition for -1, and shows its label in the active mode. With no player bound, only the
     * label changes.
     */
    fun setAudioSpeed(position: Int) {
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

    /**
     * Starts the sleep countdown, replacing any running one, and stores the listener. The total is
     * in milliseconds and ticks every second; for example, 0 h, 15 min, 0 s gives 900,000 ms.
     * isUserStarted also starts playback.
     */
    fun setCountDownTimer(hours: Int, minutes: Int, seconds: Int, isUserStarted: Boolean, sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener) {
        this.sleepTimerSetListener = sleepTimerSetListener
        val time = (hours * 60L * 60L + minutes * 60L + seconds) * 1000
        Log.d("tick", "new")
        if (::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }
        countDownTimer = object : CountDownTimer(time, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val hours = (millisUntilFinished / (1000 * 60 * 60)).toInt()
                val minutes = (millisUntilFinished / (1000 * 60) % 60).toInt()
                val seconds: Int
                val hours1: String
                val mins: String
                val secs: String
                // At 100 hours or more, the label shows hours:minutes. Below that it shows minutes
                // within the hour and seconds; for example, 125,000 ms gives "02:05".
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

            // On expiry, playback is paused through setPlayPause and again on the player directly
            // (the video view's player for video). The saved timer is then cleared, and the
            // listener is told that no timer is set.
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

    /**
     * Remembers the fragment on screen. The bookmarks tab gets the current list pushed through the
     * controller and a refresh, and the chapters list is resynced in every case.
     */
    fun setCurrentFragmentData(fragment: Fragment) {
        this.currentFragment = fragment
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

    /**
     * Only landscape switches the full-screen glyph; portrait leaves it as it is.
     */
    fun setFullScreenIcon() {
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

    /**
     * Reloads bookmarks, from the database when needed (see fetchAndSetBookMarkFromDB), and pushes
     * the list to the controller.
     */
    fun updateBookmark(afterResponse: Boolean) {
        fetchAndSetBookMarkFromDB(afterResponse)
        HDKitabooAudioBookController.initAllBookMarks(bookMarkVOs)
    }

    /**
     * nextPreviousIndex -1 does nothing, and -2 goes to the previous chapter unless already on the
     * first. Any other value syncs the play state: to playPause when playPauseAction is true,
     * otherwise to the player's own playWhenReady.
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
                if (simpleExoPlayer!!.playWhenReady) {
                    setPlayPause(true)
                } else {
                    setPlayPause(false)
                }
            }
        }
    }

    /**
     * Shows or hides the CC box, bookmark, speed and More buttons, the controller bar, the bottom
     * bar and the seek bar together. The video views it touches exist only in video mode, so only
     * video-mode code calls it.
     */
    fun updatePlayerButtonVisibility(disable: Boolean) {
        (findViewById<View>(R.id.llCcLayout) as RelativeLayout).visibility = if (disable) View.GONE else View.VISIBLE
        videoBookMarkImageView.visibility = if (disable) View.GONE else View.VISIBLE
        videoSpeedTextView.visibility = if (disable) View.GONE else View.VISIBLE
        videoMoreTextView.visibility = if (disable) View.GONE else View.VISIBLE
        (findViewById<View>(R.id.player_controller_layout) as RelativeLayout).visibility = if (disable) View.GONE else View.VISIBLE
        (findViewById<View>(R.id.videoBottomRelativeLayout) as RelativeLayout).visibility = if (disable) View.GONE else View.VISIBLE
        if (::audioSeekBar.isInitialized) audioSeekBar.visibility = if (disable) View.GONE else View.VISIBLE
    }

    /**
     * Resets isMediaLoadingCompleted, so the next READY reruns onMediaReady. For player errors the
     * spinner is shown, and for video the player is reattached with only the controller bar
     * visible.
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

    /**
     * Cancels only the countdown, leaving the label and the saved values. onDestroyCalled uses it
     * for a configuration change.
     */
    fun stopCountDownTimer() {
        if (::countDownTimer.isInitialized) {
            countDownTimer.cancel()
            Log.d("tick", "cancelled")
        }
    }

    /**
     * Full reset after playback ends or the countdown finishes. It cancels the countdown, hides
     * the label, zeroes the saved timer values and mode, and tells the listener that no timer is
     * set.
     */
    fun stopTimeOnExoStateEnd() {
        if (::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }
        Log.d("tick", "cancelled")
        if (::tvSleepTime.isInitialized) tvSleepTime.visibility = View.GONE
        Utils.insertSharedPrefernceIntValues(mContext,
            "sleep_hours", "sleep_hours", 0)
        Utils.insertSharedPrefernceIntValues(mContext,
            "sleep_mins", "sleep_mins", 0)
        Utils.insertSharedPrefernceIntValues(mContext,
            "sleep_secs", "sleep_secs", 0)
        Utils.insertSharedPrefernceIntValues(mContext,
            "position", "position", 0)
        if (::sleepTimerSetListener.isInitialized) sleepTimerSetListener.isTimeSet(false)
    }

    /**
     * Custom timer. It saves the picked hours, minutes and seconds, then starts a user countdown
     * of that length; for example, 1 h 30 min gives 5,400,000 ms.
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
     * Handles a tap on a TOC row, where position is the 1-based chapter. Tapping the current row
     * (selected) toggles play. Another row starts playing at that chapter's start, taken from the
     * seconds after "=" in its URL, either seeking in the same file or loading another through
     * playMedia.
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
            if (mMediaUrl.contentEquals(mediaUrl)) {
                // For example, "#t=42" seeks to 42,000 ms in the same file.
                simpleExoPlayer!!.seekTo(tempStr[1].toLong() * 1000)
            } else {
                isMediaLoadingCompleted = false
                mMediaUrl = mediaUrl
                lastSeekPosition = (tempStr[1].toLong() * 1000).toInt()
                playMedia()
            }
            currentChapterPosition = position
            // The time range follows the tapped chapter, so doProgressChange compares against it.
            playingChapterTimeIndex = HDAudioTOCController.chapterLengthMap[currentChapterPosition - 1]
            updateChaptersInFragment()
        }
    }

    /**
     * Video variant of tapOnPlayPause. A selected row toggles play, and another row plays from its
     * seek_time in seconds and updates the chapter number and labels.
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

    /**
     * A companion member is shared by every instance of this class, so the mute state carries over
     * to a new player view.
     */
    companion object {
        var isSoundMute: Boolean = false
    }
}
