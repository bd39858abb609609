package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import util.DeviceUtils
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Format
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import com.rentalio.exoplayer3.source.TrackGroup
import com.rentalio.exoplayer3.trackselection.DefaultTrackSelector
import com.rentalio.exoplayer3.trackselection.MappingTrackSelector
import com.rentalio.exoplayer3.util.Assertions

/**
 * A layout view that is its own click listener and player event listener. bookMarkVOs is var, so
 * the list it holds can be replaced.
 */
class CustomAudioBookPlayers constructor(
    private val mContext: Context,
    private val audioVideoBookTheme: AudioVideoBookThemeVo,
    private var bookMarkVOs: ArrayList<BookMarkVO>
) : RelativeLayout(mContext),
    View.OnClickListener, Player.EventListener {

    private lateinit var  audioBookMarkTextViewView: TextView

    private var preMode = 0
    private var _videoFrameList: ArrayList<String>? = null
    private var _audioList: ArrayList<String>? = null
    private var _ccList: ArrayList<String>? = null
    private var hasNullCC = false
    private var currentQualityPos = 0
    private var currentAudioPos = 0
    private var isSubsTitleOn = false
    private var isMediaAudio = false
    private var mIsFullScreenClicked = false
    private var simpleExoPlayer: SimpleExoPlayer? = null
    private lateinit var currentChapterBookmarks: ArrayList<BookMarkVO>
    private lateinit var videoMoreTextView: TextView
    private lateinit var videoPlayArea: RelativeLayout
    private lateinit var videoChapterTitlesRelativeLayout: RelativeLayout
    private lateinit var videoBookMarkImageView: TextView
    private var trackSelector: DefaultTrackSelector? = null

    private fun prepareVideoData() {
        // Any exception, including a null list or missing track info, is logged here, and the
        // remaining visibility and track steps are skipped.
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
                                // Each track is listed by its height, e.g. height 720 gives
                                // "720p".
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
                            // label, toString() gives the text "null", which is why that text is
                            // rejected alongside the empty string.
                            val label = group.getFormat(0).label.toString()
                            if (!TextUtils.isEmpty(label) && !label.contentEquals("null")) {
                                _audioList!!.add(group.getFormat(0).label.toString())
                            }
                        }
                    }
                    // 3: text (subtitle) renderer
                    if (rendererType == 3) {
                        _ccList = ArrayList()
                        // Reset so the flag reflects only this scan.
                        hasNullCC = false
                        for (groupIndex in 0 until mappedTrackInfo.getTrackGroups(rendererIndex).length) {
                            val group: TrackGroup = mappedTrackInfo.getTrackGroups(rendererIndex).get(groupIndex)
                            val label = group.getFormat(0).label.toString()
                            if (!TextUtils.isEmpty(label) && !label.contentEquals("null")) {
                                _ccList!!.add(group.getFormat(0).label.toString())
                            } else {
                                // Set when any subtitle group lacks a usable label; such groups
                                // are left out of _ccList.
                                hasNullCC = true
                            }
                        }
                    }
                }
            }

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
                // The stored selection is re-applied only when the player's current quality is
                // found (not -1) and differs from currentQualityPos.
                val currentQuality = getCurrentQuality(videoFormat!!.width.toString())
                if (currentQuality != -1 && currentQuality != currentQualityPos) {
                    setVideoFrame(currentQualityPos)
                }
            }

            if (_audioList!!.isNotEmpty()) {
                val audioFormat: Format? = simpleExoPlayer!!.audioFormat
                // A null track label makes currentAudio null, which passes both checks below, so
                // changeAudioTrack runs in that case too.
                val currentAudio: Int? = audioFormat!!.label?.let { getCurrentAudioLang(it) }
                if (currentAudio != -1 && currentAudio != currentAudioPos) {
                    changeAudioTrack(currentAudioPos)
                }
            }

            // The More control is hidden only when all three lists are empty.
            if (_audioList!!.isEmpty() && _ccList!!.isEmpty() && _videoFrameList!!.isEmpty()) {
                videoMoreTextView.visibility = GONE
            }
        } catch (e: Exception) {
            Log.e("TAG", "prepareVideoData Exception: " + e.message)
        }
    }

    private fun setFullScreenforVideo() {
        val configInfo: Configuration = resources.configuration
        val orientation = configInfo.orientation
        // A value of 1 means the system auto-rotate setting is on. If the setting is missing, the
        // default of 0 is used.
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
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    HDKitabooAudioBookController.setLandScapeMode()
                    // preMode records the orientation on entering full screen: 0 for landscape, 1
                    // otherwise.
                    preMode = 0
                } else {
                    HDKitabooAudioBookController.setLandReqMode()
                    preMode = 1
                }
            } else {
                mIsFullScreenClicked = false
                setPreviousMode()
                val orientation = resources.configuration.orientation

                val params1 = videoPlayArea.layoutParams as LayoutParams
                params1.width = LayoutParams.MATCH_PARENT
                if (DeviceUtils.isPhone(mContext)) {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // Density turns dp into pixels, e.g. 220 dp at density 2.0 gives 440 px.
                        // Phones use 220 dp in landscape and 300 dp in portrait. Other devices use
                        // 400 dp and 350 dp.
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
            // The sensor is re-enabled 1500 ms later, so the orientation forced above holds until
            // then. This happens only when auto-rotate is on.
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
            // Leaving full screen restores the stored mode before the height is recalculated for
            // the current orientation.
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

    private fun setIconForBookMark(currentTime: Long) {

        // Does nothing until the chapter bookmarks have been assigned.
        if (!::currentChapterBookmarks.isInitialized) {
            return
        }

        Log.e("currentprogress",
         "currentChapterBookmarks: ${currentChapterBookmarks.size} &bookMarkVOs: ${bookMarkVOs.size}")

        val leftTorance: Long = currentTime - 1
        val rightTorance: Long = currentTime + 1

        // With no bookmarks at all, the icon is left in its last state.
        if (bookMarkVOs.isEmpty()) {
            return
        }

        // A bookmark counts as current when it lies within one unit of the current time
        var hasBookmark = false
        for (i in 0 until currentChapterBookmarks.size) {
            val bookmarkTime = currentChapterBookmarks[i].currentTime
            // Both bounds are inclusive, e.g. at time 10, bookmarks at 9, 10 and 11 match.
            if (leftTorance <= bookmarkTime && bookmarkTime <= rightTorance) {
                hasBookmark = true
                break
            }
        }

        // Audio and video use different views, so only the one for the current media type is
        // updated.
        if (isMediaAudio) {
            if (hasBookmark) {
                audioBookMarkTextViewView.text = "Ə"
                // Color.parseColor throws on an unparseable theme value, and nothing in this
                // method catches it.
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
                // The video icon uses the same color in both states, so only its text marks a
                // bookmark.
                videoBookMarkImageView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.iconsColor))
                Log.e("set", "kitaboo_main_color")
            }
        }
    }
}
