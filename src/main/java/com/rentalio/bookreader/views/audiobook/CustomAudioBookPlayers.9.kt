package com.rentalio.bookreader.views.audiobook

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Typeface
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.rentalio.bookreader.views.audiobook.services.AudioBookService
import com.rentalio.bookreader.views.audiobook.views.AudioBookMarkFragment
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.commons.utils.Utils
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import com.rentalio.exoplayer3.trackselection.DefaultTrackSelector
import com.rentalio.exoplayer3.trackselection.MappingTrackSelector
import com.rentalio.exoplayer3.util.Assertions
import rxbus.RxBus
import java.util.ArrayList

class CustomAudioBookPlayers : RelativeLayout, View.OnClickListener, Player.EventListener {

    private val mContext: Context
    private var mMediaUrl = ""
    private var bookId: Long = 0
    private var bookMarkVOs: ArrayList<BookMarkVO> = ArrayList()
    private var trackSelector: DefaultTrackSelector? = null
    private lateinit var videoCCTextView: TextView
    private var simpleExoPlayer: SimpleExoPlayer? = null
    private var isOnlineVideoPlaying = false
    private var currentQualityPos: Int = 0
    private var _audioList: ArrayList<String>? = null
    private var currentAudioPos: Int = 0
    private var _videoFrameList: ArrayList<String>? = null
    private var _ccList: ArrayList<String>? = null
    private var currentSubtitlePos: Int = 0
    private var hasNullCC: Boolean = false
    private var mAudioBookService: AudioBookService? = null
    private var intent: Intent? = null
    private lateinit var connection: ServiceConnection
    private var audioImageUrl: String = ""
    private lateinit var audioSeekBar: AudioBookSeekBar
    private val typeFace: Typeface
    private var isMediaLoadingCompleted: Boolean = false
    private var isMediaAudio=false
    private var rxBus: RxBus? = null
    private lateinit var tvSleepTime:TextView
    private var currentFragment: Fragment? = null
    private lateinit var currentChapterBookmarks: ArrayList<BookMarkVO>
    private var fileName: String = ""

    /**
     * Any failure inside is swallowed, so nothing is persisted when the player or track info is
     * not ready.
     */
    private fun setSubtitles(position: Int) {
        try {

            currentSubtitlePos = position
            videoCCTextView.text=PlayerUIConstants.CC_SUBTITLE_VIDEO_IC_TEXT_FILL
            findViewById<TextView>(R.id.videoCCLineTextView).visibility=View.VISIBLE
            // The position and the CC label change before this check, so they stay changed even
            // when no tracks are mapped yet and the exception below ends the call.
            val mappedTrackInfo = Assertions.checkNotNull(trackSelector!!.currentMappedTrackInfo)
            val parameters = trackSelector!!.parameters
            val parametersBuilder = parameters.buildUpon()

            for (i in 0 until mappedTrackInfo.rendererCount) {
                when (mappedTrackInfo.getRendererType(i)) {

                    // text renderer
                    3 -> {

                        // Clearing first leaves exactly one override on this renderer, and the
                        // renderer is re-enabled in case an earlier selection turned it off.
                        parametersBuilder.clearSelectionOverrides(i)
                                .setRendererDisabled(i, false)
                        val groups = mappedTrackInfo.getTrackGroups(i)
                        // With hasNullCC, list entry n maps to track group n+1; for example,
                        // position 2 selects group 3. A single-entry list, or no hasNullCC, always
                        // picks group 0.
                        val index = if (_ccList!!.size == 1) 0 else if (hasNullCC) currentSubtitlePos+1 else 0
                        val override = DefaultTrackSelector.SelectionOverride(index, *intArrayOf(0))
                        parametersBuilder.setSelectionOverride(i, groups, override)
                    }
                }
            }
            // Edits on the builder take effect only once they are set back on the selector.
            trackSelector!!.setParameters(parametersBuilder)
            // Stored per book, under a key ending in bookId.
            Utils.insertSharedPrefernceIntValues(mContext, "currentSubTitle",
                    "AUDIO_SUBTITLE_" + bookId, currentSubtitlePos)
        } catch (e: Exception) {
        }
    }

    private fun setTickMarkCount() {
        if (!bookMarkVOs.isEmpty()) {
            // Rebuilt on every call so bookmarks from a previously playing file never carry over.
            currentChapterBookmarks = ArrayList()
            if (isMediaAudio) {
                fileName = playingUrl
                for (bookMarkVO in bookMarkVOs) {
                    var bookMarkFileName: String? = bookMarkVO.fileName
                    if (!TextUtils.isEmpty(bookMarkFileName)) {
                        // Drops the fragment after '#', so "ch1.mp3#t=30" compares as "ch1.mp3".
                        if (bookMarkFileName!!.contains("#")) {
                            bookMarkFileName = bookMarkFileName.substring(0, bookMarkFileName.indexOf("#"))
                        }
                        bookMarkFileName.replace(".mp3", ".m3u8")
                        // Equality or a suffix match in either direction, so a relative bookmark
                        // path still matches a full URL and the reverse.
                        if (bookMarkFileName!!.contentEquals(fileName)
                                || bookMarkFileName.endsWith(fileName)
                                || fileName.endsWith(bookMarkFileName)
                                || bookMarkFileName.endsWith(fileName)) {
                            currentChapterBookmarks.add(bookMarkVO)
                        }
                    }
                }

            } else {
                // For non-audio media every bookmark gets a tick, copied so the seek bar does not
                // share bookMarkVOs.
                currentChapterBookmarks = ArrayList(bookMarkVOs)
            }

            Log.e("TAG", "currentChapterBookmarks: " + currentChapterBookmarks.size)
            // An empty list is still passed, so ticks left from an earlier file are cleared.
            if (!currentChapterBookmarks.isEmpty()) {
                audioSeekBar.setTickMarkCount(currentChapterBookmarks)
            } else {
                audioSeekBar.setTickMarkCount(arrayListOf())
            }
        } else
            audioSeekBar.setTickMarkCount(arrayListOf())
    }

    /**
     * As with subtitles, errors are swallowed, and the position is saved per book only when the
     * override was applied.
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
            Utils.insertSharedPrefernceIntValues(mContext, "currentVideoFrame",
                    "VIDEO_FRAME_" + bookId, currentQualityPos)
        } catch (e: Exception) {
        }

    }


    private fun showMoreVideoOptionPopupMenu(moreView: View) {
        val popup = PopupMenu(moreView.context, moreView)

        if (isMediaLoadingCompleted) {
            // The popup appears only when at least one list has entries. All three lists must be
            // non-null by now, or the !! throws.
            if (isMediaLoadingCompleted && (!_audioList!!.isEmpty() || !_ccList!!.isEmpty()
                            || !_videoFrameList!!.isEmpty())) {
                val layout = LayoutInflater.from(mContext).inflate(R.layout.custom_video_more_option,
                        null)

                // Fixed 500 px width, used for both the layout params and the window.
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
                        // The first argument tells the lists apart: 0 is audio, 1 is quality and 2
                        // is subtitles. The current position for that list is passed alongside.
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

                try {
                    // Focusable plus outside-touchable lets a tap outside or the back key dismiss
                    // the popup.
                    popUpMoreOption.isOutsideTouchable = true
                    popUpMoreOption.isFocusable = true
                    popUpMoreOption.showAsDropDown(moreView, 0, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    internal fun sleepTimeFinished() {
        com.rentalio.exoplayer3.util.Log.d("tick", "gone")
        stopCountDownTimer()
        Log.d("tick", "cancelled")
        tvSleepTime.visibility = View.GONE
        // Every stored sleep-timer value is zeroed when the timer ends.
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "position", "position", 0)
        setPlayPause(false)
    }

    private fun startAndInflateService() {
        // Assigned before binding; unbindService relies on isInitialized to know whether a bind
        // was ever attempted.
        connection = object : ServiceConnection {
            override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
                // Any other binder type is ignored, leaving the player references null.
                if (iBinder is AudioBookService.AudioBookServiceBinder) {
                    mAudioBookService = iBinder.getServiceInstance()
                    simpleExoPlayer = iBinder.exoPlayerInstance
                    trackSelector = iBinder.trackSelector
                    rxBus = RxBus.getInstance()
                    // Runs last, after the player and track selector from the binder are assigned.
                    addExoplayerControlListener();
                }
            }

            override fun onServiceDisconnected(componentName: ComponentName) {
                Log.e("TAg", "onServiceDisconnected")

            }
        }
        startBoundService()
    }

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
            // Chapter data is sent only for audio media.
            mBundle.putParcelable("chapters",hdAudioBookModel)
        }
        intent?.putExtras(mBundle)
        // The service is both bound and started, so it keeps running after this view unbinds until
        // it is stopped.
        mContext.bindService(intent!!, connection, Context.BIND_AUTO_CREATE)
        mContext.startService(intent)
    }

    private fun unbindService() {
        Log.e("TAG", "Service unbindService: " + mMediaUrl)
        // Unbinding a connection that was never bound throws IllegalArgumentException, which this
        // guard avoids.
        if (this::connection.isInitialized) {
            mContext.unbindService(connection)
        }
    }

   private fun updateBookMarksInFragment() {
        // Only a bookmark fragment is refreshed; any other current fragment is left as it is.
        if (currentFragment is AudioBookMarkFragment)
            (currentFragment as AudioBookMarkFragment).updateBookMarks()

    }


}
