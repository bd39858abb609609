/*
 * Keeps the state of the single open book: player, host Activity, listener, book ids, the parsed
 * sample, the folio index and the video list. openBook must run before any other call. It resets
 * HDAudioTOCController, fills its chapter rows or video chapters, registers with
 * HDNarrationSpeedController and starts playback. The control methods only forward to the player
 * or the host, and they do nothing before openBook and after onDestroy, when player, activity and
 * eventListener are null. Chapter lookups and media addresses read HDAudioTOCController's rows and
 * the player's basePath, so they follow whichever book was opened last.
 */
package com.rentalio.bookreader.views.audiobook.controllers

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import com.rentalio.bookreader.views.audiobook.CustomAudioBookPlayers
import com.rentalio.bookreader.views.audiobook.MultiAudio.Item
import com.rentalio.bookreader.views.audiobook.model.Content
import com.rentalio.bookreader.views.audiobook.model.FolioTimeIndex
import com.rentalio.bookreader.views.audiobook.model.HDAudioBookModel
import com.rentalio.bookreader.views.audiobook.model.HDVideoBookModel
import com.rentalio.bookreader.views.audiobook.model.TocItem
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeController
import com.rentalio.commons.KitabooSDKModel
import com.rentalio.commons.iconify.Typefaces
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.commons.utils.Utils
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.epubreader.R
import com.rentalio.reader.kitaboosdkrenderer.Activities.PurchaseAudioBookActivity
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Formatter
import java.util.Locale

/**
 * The open audio or video book. openBook reads the book folder's mediabook.json, builds the
 * CustomAudioBookPlayers for it and starts playing; the player's control taps come back here and go
 * to the player, and what only the host can do (closing the book, its own bars) goes to the host's
 * AudioBookEventListener.
 *
 * mediabook.json, in the book folder (the one openBook names, SDKManager's book path; without one,
 * Utils.getBookFolderPathCompat(bookId, ISBN)), the folder the player resolves its media against:
 * - "type": "audio" or "video";
 * - audio: "title", "thumbnail" (cover image) and "toc": [{"name", "url": "<media file>#t=<start
 *   second>", "children": [...]}];
 * - video: "videos": [{"url": "<media file>", "thumbnail", "content": [{"title", "seek_time"
 *   (second), "chapterImageURL"}]}];
 * - optional "folioTimeIndex": [{"chapterTitle", "title", "content": [{"folio", "time": "start-end"
 *   (seconds)}]}], the printed pages read in each chapter;
 * - optional "sample": {"percentage", "acceptURL", "continueText", "closeText"} for a sample book:
 *   playing stops at that percentage of each media file and the purchase prompt opens.
 * Media and image paths are relative to the book folder, or to the content server when one is given.
 */
object HDKitabooAudioBookController : IHDNarrationSpeedCallBack {

    /**
     * isMediaBook and openBook look for this file directly inside the book folder.
     */
    const val MEDIA_BOOK_FILE = "mediabook.json"

    /**
     * The host of the player: PlayerActivity.
     */
    interface AudioBookEventListener {

        /** The player's back button, or the purchase prompt's close: the host closes the book. */
        fun onBackButtonPressed()

        /** The video went full screen (true) or left it (false): the host hides or shows its own bars. */
        fun onZoomInOutStatusChanged(isZoomIn: Boolean)

        /** The video view's size (pixels) once a video is ready. */
        fun onMediaAspectRatioChanged(height: Int, width: Int)
    }

    /**
     * Told when the sleep timer is set or ends (isTimeSet) and when it cannot be set because
     * playback is at its end (onSleepTimeSetError).
     */
    interface OnSleepTimerSetListener {

        fun isTimeSet(isSet: Boolean)

        fun onSleepTimeSetError()
    }

    /**
     * Null before openBook and after onDestroy. Every use goes through ?., so calls made then do
     * nothing.
     */
    internal var player: CustomAudioBookPlayers? = null
    /**
     * Held only between openBook and onDestroy, for orientation changes and the purchase prompt.
     */
    private var activity: Activity? = null
    private var eventListener: AudioBookEventListener? = null

    @JvmField
    var userId: Long = 0
    private var bookId: Long = 0
    private var bookVersion: String? = null

    /** The content server the media stream from; null when the book plays from its folder. */
    var contentServerUrls: String? = null

    /** The book folder, where the chapter thumbnails are read when not streaming. */
    var thumbnail: String = ""

    /**
     * Set by openBook from "type". It picks the audio or video branch of
     * getCurrentChapterPosition.
     */
    var isAudio: Boolean = true

    /** Whether the player is in full screen, as it last reported. */
    var isZoomIn: Boolean = false
        /**
         * setZoomInOutStatus changes it and also tells the host; openBook resets it without
         * telling the host.
         */
        private set

    /**
     * Set in openBook before the player is built. startVideo reads it and is reached only from
     * openBook or later.
     */
    private lateinit var typeFace: Typeface
    /**
     * The book's "folioTimeIndex", passed to the player and to HDAudioTOCController for each
     * video.
     */
    private var folioTimeIndexList: List<FolioTimeIndex> = ArrayList()
    private var videos: ArrayList<HDVideoBookModel> = ArrayList()
    /**
     * Index into videos; playNextVideo and playPreviousVideo keep it between 0 and the last index.
     */
    private var currentVideo = 0
    /**
     * Null for a book without "sample", which makes showSamplePopup return at once.
     */
    private var sample: JSONObject? = null

    /**
     * Checks only that the file exists, not what it contains; openBook then parses it with no
     * further check.
     */
    fun isMediaBook(bookId: Long): Boolean = File(bookFolder(bookId), MEDIA_BOOK_FILE).exists()

    /**
     * Builds the player for the book, starts it and returns it for the host to show. The user
     * comes from KitabooSDKModel, the ISBN from SDKManager, the themes from
     * AudioVideoBookThemeController; contentServerUrl streams the media instead of reading them
     * from the book folder.
     */
    fun openBook(activity: Activity, bookId: Long, bookVersion: String?, contentServerUrl: String?,
                 eventListener: AudioBookEventListener): CustomAudioBookPlayers {
        this.activity = activity
        this.eventListener = eventListener
        this.bookId = bookId
        this.bookVersion = bookVersion
        userId = KitabooSDKModel.getInstance().userID
        // An empty server string counts as none, so from here on contentServerUrls != null alone
        // means streaming.
        contentServerUrls = if (contentServerUrl.isNullOrEmpty()) null else contentServerUrl
        val folder = bookFolder(bookId)
        // When not streaming, imageUrl resolves the book's image paths against this folder.
        thumbnail = folder
        isZoomIn = false

        // Read in full; a missing file, or text that is not JSON, throws here before the player is
        // built.
        val json = JSONObject(File(folder, MEDIA_BOOK_FILE).readText())
        // Any other value, and a missing "type", means audio.
        isAudio = json.optString("type") != "video"
        sample = json.optJSONObject("sample")
        folioTimeIndexList = readFolioTimeIndex(json.optJSONArray("folioTimeIndex"))

        val themeVo = AudioVideoBookThemeController.getInstance(activity).audioVideoBookPlayerTheme
        // Must run before the lists are filled below, because init empties them; in the other
        // order the new chapters would be wiped.
        HDAudioTOCController.init(activity, themeVo)
        typeFace = Typefaces.get(activity, activity.getString(R.string.kitaboo_font_file_name))
        val player = CustomAudioBookPlayers(activity, themeVo, isAudio, typeFace)
        this.player = player
        // Registers so that the speed popup's Apply and Cancel reach this player through
        // didTapOnApply and didTapOnCancelSpeed.
        HDNarrationSpeedController.addCallBack(this)

        if (isAudio) {
            val model = HDAudioBookModel(json.optString("title"), json.optString("thumbnail"), readToc(json.optJSONArray("toc")))
            // Top-level toc entries become level-0 rows, and deeper entries hang under them as
            // children with levels 1, 2 and so on.
            HDAudioTOCController.chapterDataList = model.toc.mapTo(ArrayList()) { toItem(it, 0) }
            player.initAudio(bookId, contentServerUrls != null, 0, "", imageUrl(model.thumbnail), 1, -1,
                true, ArrayList(), model, folioTimeIndexList, typeFace)
        } else {
            // A video book needs at least one entry in "videos", because startVideo reads
            // videos[0] at once.
            videos = readVideos(json.optJSONArray("videos"))
            currentVideo = 0
            startVideo(0)
        }
        return player
    }

    /**
     * The host's onDestroy: the player lets go of its service and, unless the configuration only
     * changes, stops it and clears its sleep timer.
     */
    fun onDestroy(configChange: Boolean) {
        // The player is told first, while it still exists. The references are then dropped, so
        // this object no longer holds the finished Activity or its listener.
        player?.onDestroyCalled(configChange)
        player = null
        activity = null
        eventListener = null
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    fun stringForTime(timeInSeconds: Int): String {
        // Example: 3725 gives hours 1, minutes 2 and seconds 5, so "1:02:05"; 125 gives "02:05".
        val hours = timeInSeconds / 3600
        val minutes = timeInSeconds / 60 % 60
        val seconds = timeInSeconds % 60
        // Uses the device locale, which decides the digits written.
        val formatter = Formatter(StringBuilder(), Locale.getDefault())
        return if (hours > 0) formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        else formatter.format("%02d:%02d", minutes, seconds).toString()
    }

    /**
     * The playable address of a media file named in the book (a chapter url, whose "#t=" part is
     * dropped, or a bookmark's file): under the player's base path, the book folder or the content
     * server. Streams are HLS (".m3u8"), files in the folder are ".mp3".
     */
    fun getMediaUrl(fileName: String): String {
        // Example: "audio/part1.mp3#t=95" becomes "audio/part1.mp3"; with a content server it then
        // becomes "audio/part1.m3u8".
        var name = HDAudioTOCController.mediaFile(fileName)
        name = if (contentServerUrls != null) name.replace(".mp3", ".m3u8") else name.replace(".m3u8", ".mp3")
        // With no player the base path is empty and only the file name is returned.
        return (player?.basePath ?: "") + name
    }

    /**
     * The chapter (counted from 1) playing at timeInMs of the media file fileName: the last chapter
     * of that file starting at or before the time, else the file's first chapter; 1 when no chapter
     * is in that file. For a video book, the chapter of the playing video at that time.
     */
    fun getCurrentChapterPosition(fileName: String, timeInMs: Int): Int {
        // Example: for rows "a.mp3#t=0", "a.mp3#t=95" and "b.mp3#t=0", file a.mp3 at 100000 ms:
        // row 1 matches as the file's first chapter, row 2 matches since 95000 <= 100000, and row
        // 3 is another file, so the result is 2.
        var position = 0
        if (isAudio) {
            // Both sides go through getMediaUrl, so the "#t=" part and the .mp3 or .m3u8 ending
            // are made alike before comparing.
            val mediaUrl = getMediaUrl(fileName)
            HDAudioTOCController.chapterDataList.forEachIndexed { index, item ->
                if (getMediaUrl(item.url) == mediaUrl &&
                    (position == 0 || HDAudioTOCController.startSecond(item.url) * 1000 <= timeInMs)) {
                    position = index + 1
                }
            }
        } else {
            HDAudioTOCController.videoChapterData.forEachIndexed { index, content ->
                if (position == 0 || content.seek_time.toLong() * 1000 <= timeInMs) {
                    position = index + 1
                }
            }
        }
        // 0 means no row matched, and the first chapter is returned instead.
        return if (position == 0) 1 else position
    }

    /**
     * As getCurrentChapterPosition, in the media file the player is playing.
     */
    fun getCurrentChapterPositionWithoutFile(timeInMs: Int): Int {
        return getCurrentChapterPosition(player?.getPlayingUrl() ?: "", timeInMs)
    }

    /**
     * The seek bar moved to progress (seconds), by the user or by playback: the player follows it
     * (chapter changes, bookmark icon).
     */
    fun audioSeekBarDragged(progress: Int, fromUser: Boolean) {
        player?.doProgressChange(progress, fromUser)
    }

    /**
     * The purchase check of a sample book: playing at or past the sample's percentage of the media
     * pauses the player and opens the purchase prompt. A book without "sample" is not checked.
     */
    fun showSamplePopup(percentage: Double) {
        // The check ends at the first missing piece: no sample, no open player or no host
        // Activity.
        val sample = sample ?: return
        val player = player ?: return
        val activity = activity ?: return
        // A sample without "percentage" uses 100, so the prompt comes only at the end. The
        // getPlaying check keeps the prompt from opening again while the player stays paused after
        // it.
        if (percentage < sample.optDouble("percentage", 100.0) || !player.getPlaying()) {
            return
        }
        player.pauseAudio()
        // The prompt gets the sample's button texts and accept address as extras; "ActionType" is
        // always true here.
        activity.startActivity(Intent(activity, PurchaseAudioBookActivity::class.java)
            .putExtra("ActionType", true)
            .putExtra("actionTextContinue", sample.optString("continueText"))
            .putExtra("actionTextClose", sample.optString("closeText"))
            .putExtra("acceptURL", sample.optString("acceptURL")))
    }

    /**
     * Keeps the book's bookmarks for the bookmark list.
     */
    fun initAllBookMarks(bookMarks: ArrayList<BookMarkVO>) {
        // The list itself is kept, not a copy, so later changes made by the caller show in the
        // bookmark list.
        HDAudioTOCController.bookMArkData = bookMarks
    }

    fun playAndPause() {
        player?.playPause()
    }

    fun forward() {
        player?.forwardChapter()
    }

    fun rewind() {
        player?.rewindChapter()
    }

    fun playNextChapter() {
        player?.nextChapter()
    }

    fun playPreviousChapter() {
        player?.previousChapter()
    }

    /** The next video of a video book; nothing after the last. */
    fun playNextVideo() {
        // Example: with three videos, currentVideo 2 is the last one, so nothing happens.
        if (currentVideo < videos.size - 1) {
            currentVideo++
            startVideo(1)
        }
    }

    /** The previous video of a video book; nothing before the first. */
    fun playPreviousVideo() {
        if (currentVideo > 0) {
            currentVideo--
            startVideo(1)
        }
    }

    fun backButtonPressed() {
        eventListener?.onBackButtonPressed()
    }

    fun onOffSubtitle(isOn: Boolean) {
        player?.onOffSubtitle(isOn)
    }

    fun changeAudioLanguage(position: Int) {
        player?.changeAudio(position)
    }

    fun changeQuality(position: Int) {
        player?.changeMediaQuality(position)
    }

    fun changeSubtitle(position: Int) {
        player?.changeSubTitle(position)
    }

    fun updateMediaAspectRatio(height: Int, width: Int) {
        eventListener?.onMediaAspectRatioChanged(height, width)
    }

    /** Full screen from landscape: stays in landscape. */
    fun setLandScapeMode() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    /** Full screen from portrait: turns to landscape. */
    fun setLandReqMode() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    /** Leaving full screen on a phone that was in landscape. */
    fun setLandHalfMode() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        // Also tells the host, so it shows its bars again.
        setZoomInOutStatus(false)
    }

    /** Leaving full screen back to portrait. */
    fun setPortMode() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setZoomInOutStatus(false)
    }

    /** The orientation follows the device again. */
    fun setSensor() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }

    /**
     * Every full-screen change the host is told of goes through here.
     */
    fun setZoomInOutStatus(isZoomIn: Boolean) {
        this.isZoomIn = isZoomIn
        eventListener?.onZoomInOutStatusChanged(isZoomIn)
    }

    fun getUserId(): Long = userId

    fun getBookID(): Long = bookId

    fun getBookVersions(): String? = bookVersion

    /**
     * Read from KitabooSDKModel at each call, not stored with the book.
     */
    fun getUserToken(): String? = KitabooSDKModel.getInstance().userToken

    /** The speed popup's Apply reaches the audio or video book player here. */
    override fun didTapOnApply(speedPosition: Int) {
        // speedPosition indexes HDNarrationSpeedController's speed lists; with no open player
        // nothing happens.
        player?.setAudioSpeed(speedPosition)
    }

    override fun didTapOnCancelSpeed() {
        player?.speedSetCancel()
    }

    /**
     * Plays the current video of the video book: 0 when the book opens (the player starts its
     * service), 1 for the next or previous video.
     */
    private fun startVideo(playNextPrev: Int) {
        // The chapters are switched first, so the chapter list follows the video even when no
        // player is open.
        val video = videos[currentVideo]
        HDAudioTOCController.setVideoChapters(video.content, folioTimeIndexList)
        val player = player ?: return
        // The first and last flags come from currentVideo. On open, -1 is passed as the speed; on
        // a switch, the player's own speed is passed, so a chosen speed carries over to the next
        // video.
        player.initVideo(currentVideo == 0, currentVideo == videos.size - 1, playNextPrev, bookId,
            contentServerUrls != null, 0, getMediaUrl(video.url), imageUrl(video.thumbnail), 1,
            if (playNextPrev == 0) -1 else player.getSpeed(), 0, false, ArrayList(), video,
            folioTimeIndexList, typeFace)
    }

    /**
     * Uses SDKManager's current book path when it has one; bookId counts only in the fallback,
     * together with the current ISBN.
     */
    internal fun bookFolder(bookId: Long): String = SDKManager.getInstance().bookPath
        ?: Utils.getBookFolderPathCompat(bookId.toString(), SDKManager.getInstance().currentBookISBN)

    private fun imageUrl(image: String): String {
        return if (contentServerUrls != null) "$contentServerUrls/$image"
        else "file://" + File(thumbnail, image).absolutePath
    }

    /**
     * Recurses through the toc, and each depth adds one to level.
     */
    private fun toItem(tocItem: TocItem, level: Int): Item {
        val item = Item(level, tocItem.name, tocItem.url)
        item.addChildren(tocItem.children.map { toItem(it, level + 1) })
        return item
    }

    private fun readToc(array: JSONArray?): ArrayList<TocItem> {
        val toc = ArrayList<TocItem>()
        // A missing array gives zero rounds, so array!! only runs on a non-null array.
        for (i in 0 until (array?.length() ?: 0)) {
            val entry = array!!.getJSONObject(i)
            // "name" and "url" are required, since getString throws JSONException without them;
            // "children" may be left out.
            toc.add(TocItem(entry.getString("name"), entry.getString("url"), readToc(entry.optJSONArray("children"))))
        }
        return toc
    }

    private fun readVideos(array: JSONArray?): ArrayList<HDVideoBookModel> {
        val videos = ArrayList<HDVideoBookModel>()
        for (i in 0 until (array?.length() ?: 0)) {
            val entry = array!!.getJSONObject(i)
            val chapters = entry.optJSONArray("content")
            val content = ArrayList<Content>()
            for (j in 0 until (chapters?.length() ?: 0)) {
                val chapter = chapters!!.getJSONObject(j)
                // "title" and "seek_time" are required for each chapter and "url" for each video;
                // the chapter image and the video thumbnail are optional.
                content.add(Content(chapter.getString("title"), chapter.getString("seek_time"), chapter.optString("chapterImageURL")))
            }
            videos.add(HDVideoBookModel(entry.getString("url"), entry.optString("thumbnail"), content))
        }
        return videos
    }

    private fun readFolioTimeIndex(array: JSONArray?): List<FolioTimeIndex> {
        val list = ArrayList<FolioTimeIndex>()
        for (i in 0 until (array?.length() ?: 0)) {
            val entry = array!!.getJSONObject(i)
            val folios = entry.optJSONArray("content")
            val content = ArrayList<FolioTimeIndex.FolioTime>()
            for (j in 0 until (folios?.length() ?: 0)) {
                val folio = folios!!.getJSONObject(j)
                // Every field here is read with optString, so a missing field does not throw.
                content.add(FolioTimeIndex.FolioTime(folio.optString("folio"), folio.optString("time")))
            }
            list.add(FolioTimeIndex(entry.optString("chapterTitle"), entry.optString("title"), content))
        }
        return list
    }
}
