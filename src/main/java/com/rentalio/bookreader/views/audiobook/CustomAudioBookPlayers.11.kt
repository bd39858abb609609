package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.graphics.Typeface
import android.media.AudioManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioTOCController
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.controllers.HDNarrationSpeedController
import com.rentalio.bookreader.views.audiobook.model.Content
import com.rentalio.bookreader.views.audiobook.model.FolioTimeIndex
import com.rentalio.bookreader.views.audiobook.model.HDAudioBookModel
import com.rentalio.bookreader.views.audiobook.model.HDVideoBookModel
import com.rentalio.bookreader.views.audiobook.services.AudioBookService
import com.rentalio.commons.notifier.GlobalDataManager
import com.rentalio.commons.utils.Utils
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import com.squareup.picasso.Picasso
import org.json.JSONObject

class CustomAudioBookPlayers : RelativeLayout, View.OnClickListener, Player.EventListener {
    val mContext: Context
    private var bookId: Long = 0
    private var lastSeekPosition = 0
    private var fullScreen: Int = 0
    private var isOnlineVideoPlaying: Boolean = false
    private var isMediaLoadingCompleted: Boolean = false
    private var isPlayingSong: Int = 0
    private var isSubsTitleOn: Boolean = false
    private var isMediaAudio: Boolean = false

    private var _videoFrameList: ArrayList<String>? = null
    private var _audioList: ArrayList<String>? = null
    private var _ccList: ArrayList<String>? = null
    private var currentSubtitlePos: Int = 0
    private var currentQualityPos: Int = 0
    lateinit var folioTimeIndexList: List<FolioTimeIndex>
    private var playingChapterTimeIndex: FolioTimeIndex? = null

    private var currentAudioPos: Int = 0
    private var preMode: Int = 0
    val typeFace: Typeface
    private var bookMarkVOs: ArrayList<BookMarkVO>? = null

    private var speedPosition: Int = 0
    private var currentChapterPosition: Int = 0

    private var fileName: String? = null
    private var mMediaUrl: String = ""

    private var mAudioBookService: AudioBookService? = null
    var mAudioManager: AudioManager? = null
        private set

    private lateinit var progreesbar: ProgressBar
    private lateinit var audioSpeedTextView: TextView
    private lateinit var videoNextTextView: TextView
    private lateinit var prevVideoTextView: TextView
    private lateinit var videoSpeedTextView: TextView
    private lateinit var chapterThumbnailImageView: ImageView

    private var simpleExoPlayer: SimpleExoPlayer? = null
    private var audioImageUrl: String? = null

    /**
     * Builds the resume record as {"lastPageFolio": {...}} and also saves the inner object per
     * book, so reading this property writes to preferences. currentChapterPosition is 1-based; 0
     * falls back to the first chapter.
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
                fileName = url.replace(".mp3", ".m3u8")
                        .replace(basePath, "")
                // The chapter url must contain "#", and everything from it on is dropped. For
                // example, with basePath "base/", "base/ch1.mp3#x" becomes "ch1.m3u8".
                fileName = fileName.substring(0, fileName.indexOf("#"))
            } else {
                fileName = this.fileName
            }

            Log.e("TAG", "FileName: $fileName")
            val jsonObject = JSONObject()
            // Player position is in milliseconds and stored in seconds, so 75400 ms is saved as
            // 75. The folio found for that time must parse as an integer.
            jsonObject.put("folioID", Integer.parseInt(fetchFolioFromTime(simpleExoPlayer?.currentPosition!!.toInt() / 1000)))
            jsonObject.put("fileName", fileName)
            jsonObject.put("chapterName", chapterName)
            jsonObject.put("currentTime", simpleExoPlayer?.currentPosition!!.toInt() / 1000)

            val jsonData = JSONObject()
            jsonData.put("lastPageFolio", jsonObject)
            Log.e("TAG", "lastpageData save: $jsonObject")
            // initAudio and initVideo read this same per-book key to resume playback.
            Utils.insertSharedPrefernceStringValues(mContext, "kitabooSDKPreference", "Audio_Last_Page_${bookId}", jsonObject.toString())
            return jsonData.toString()
        }

    fun initAudio(bookId: Long, isOnlinePlaying: Boolean, lastPlayedPosition: Int, mediaUrl: String,
                  audioImageUrl: String?, isPlayingSong: Int, speed: Int, isAudio: Boolean,
                  lastBookMarkVOs: ArrayList<BookMarkVO>, hdAutoBookModel: HDAudioBookModel,
                  folioTimeIndexList: List<FolioTimeIndex>,  typeFace: Typeface) {

        this.isMediaAudio = isAudio
        this.bookId = bookId
        isOnlineVideoPlaying = isOnlinePlaying
        this.audioImageUrl = audioImageUrl!!
        this.isPlayingSong = isPlayingSong
        lastSeekPosition = lastPlayedPosition
        this.bookMarkVOs = lastBookMarkVOs
        hdAudioBookModel = hdAutoBookModel
        this.folioTimeIndexList = folioTimeIndexList
        isMediaLoadingCompleted = false
        // Defaults to the first chapter. A saved record below may replace this url and chapter.
        mMediaUrl = HDKitabooAudioBookController.getMediaUrl(HDAudioTOCController.getChapterDataList()[0].url)
        currentChapterPosition = 1
        // This must run before the chapter length map is read below.
        HDAudioTOCController.fetchAndSetChapterLength(folioTimeIndexList)

        // Resume from the last saved chapter and position, if any
        var lastPage = GlobalDataManager.getInstance().lastVisitedFolioID
        val lastPageSP = Utils.getSharedPreferenceStringValue(mContext, "kitabooSDKPreference", "Audio_Last_Page_${bookId}", "")

        if (TextUtils.isEmpty(lastPage)) {
            lastPage = lastPageSP
        }
        // A digits-only value is a bare folio ID, not a JSON record, so it leaves the
        // first-chapter defaults in place.
        val digitsOnly = TextUtils.isDigitsOnly(lastPage)
        if (!TextUtils.isEmpty(lastPage) && !digitsOnly){
            val jsonObject = JSONObject(lastPage)
            if (jsonObject.has("fileName") && !TextUtils.isEmpty(jsonObject.getString("fileName"))) {
                val fileName = jsonObject.getString("fileName")
                mMediaUrl = HDKitabooAudioBookController.getMediaUrl(com.rentalio.epubreader.Utility.Utils.unescapeString(fileName))
                // The record holds seconds but seeking uses milliseconds, so 75 becomes 75000.
                lastSeekPosition = jsonObject.getInt("currentTime") * 1000
                // The chapter is resolved from both the file and the seek time, so one file can
                // map to different chapters by position.
                currentChapterPosition = HDKitabooAudioBookController.getCurrentChapterPosition(
                        com.rentalio.epubreader.Utility.Utils.unescapeString((jsonObject.getString("fileName"))), lastSeekPosition)
                HDAudioTOCController.setCurrentPlayingPosition(currentChapterPosition)
            }
        }
                // The map is 0-based, while currentChapterPosition is 1-based.
                playingChapterTimeIndex = (HDAudioTOCController.getChapterLengthMap()[currentChapterPosition - 1] as FolioTimeIndex)
        updateChaptersInFragment()
        updateBookmark(false)

        // -1 means the caller has no value, so the current selection is kept.
        if (speed != -1) {
            speedPosition = speed
        }
        if (isPlayingSong != -1) {
            this.isPlayingSong = isPlayingSong
        }
        // speedPosition is an index into the narration speed list and must be within its bounds.
        audioSpeedTextView.text = HDNarrationSpeedController.getAudioNarrationSpeedList(mContext)[speedPosition].speed
        Picasso.with(mContext).load(audioImageUrl).placeholder(R.drawable.placeholder).into(chapterThumbnailImageView)

        startAndInflateService()

    }
    fun getSpeed(): Int {
        return speedPosition
    }

    fun initVideo(disablePrevious: Boolean, disableNext: Boolean, playNextPrev: Int, bookId: Long,
                  isOnlinePlaying: Boolean, lastPlayedPosition: Int, mAudioUrl: String, audioImageUrl: String?,
                  isPlayingSong: Int, speed: Int, fullScreen: Int, isAudio: Boolean,
                  lastBookMarkVOs: ArrayList<BookMarkVO>, hdVideoBookModel: HDVideoBookModel, videoTimeIndexItem: List<FolioTimeIndex>, typeFace: Typeface) {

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

            // Track, quality and subtitle choices are restored per book and default to the first
            // entry or off.
            currentSubtitlePos = Utils.getSharedPreferenceIntValue(mContext, "currentSubTitle", "AUDIO_SUBTITLE_${bookId}", 0)
            currentQualityPos = Utils.getSharedPreferenceIntValue(mContext, "currentVideoFrame", "VIDEO_FRAME_${bookId}", 0)
            currentAudioPos = Utils.getSharedPreferenceIntValue(mContext, "currentAudioTrack", "AUDIO_TRACK_${bookId}", 0)
            isSubsTitleOn = Utils.getSharedPreferenceBooleanValue(mContext, "SUBTITLE_STATUS_${bookId}", false)

            var lastPage = GlobalDataManager.getInstance().lastVisitedFolioID
            val lastPageSP = Utils.getSharedPreferenceStringValue(mContext, "kitabooSDKPreference", "Audio_Last_Page_${bookId}", "")

            if (TextUtils.isEmpty(lastPage)){
                lastPage = lastPageSP
            }
            // Only the saved time is taken from the record; it overrides lastPlayedPosition.
            if (!TextUtils.isEmpty(lastPage)){
                val jsonObject = JSONObject(lastPage)
                lastSeekPosition = jsonObject.getInt("currentTime") * 1000
            }

            if (speed != -1) {
                speedPosition = speed
            }
            if (isPlayingSong != -1) {
                this.isPlayingSong = isPlayingSong
            }

            // preMode records that the view opened in full screen.
            if (fullScreen == 1) {
                HDKitabooAudioBookController.setZoomInOutStatus(true)
                preMode = 1
            }
            // A disabled button is dimmed and loses its listener, so taps do nothing.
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

            videoSpeedTextView.text = HDNarrationSpeedController.getAudioNarrationSpeedList(mContext)[speedPosition].speed

            updateBookmark(false)

            // Keeps the last path segment, so "a/b/c.m3u8" gives "c.m3u8". A url without "/" is
            // kept whole.
            fileName = mMediaUrl.substring(mMediaUrl.lastIndexOf("/") + 1, mMediaUrl.length)
            // 0 starts the service; any other value plays the new url through the existing setup.
            if (playNextPrev == 0) {
                startAndInflateService()
            } else {
                playMedia()
            }
    }

    fun getPlaying(): Boolean {
        // While a service is attached, its status is used instead of the local player's.
        return if (mAudioBookService != null) {
            mAudioBookService?.getPlayStatus() ?: false
        } else {
            simpleExoPlayer?.playWhenReady ?: false
        }

    }

    fun getPlayingUrl() : String {
        // Returns the url relative to basePath.
        return mMediaUrl.replace(basePath, "")
    }

}
