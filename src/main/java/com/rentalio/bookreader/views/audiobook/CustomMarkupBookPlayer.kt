/*
 * A video player view for book content, built on a repackaged ExoPlayer-style player. The view
 * inflates its own controls and builds a player and track selector. It plays a local or remote
 * media file, with an optional SRT or WebVTT subtitle file merged in as a text track. It moves the
 * seek bar and time labels from a polling handler, and it opens popups for speed, audio language,
 * quality, subtitles and a sleep timer. Per-book choices (audio track, quality, subtitle index and
 * on/off) and the sleep-timer values are kept in shared preferences and read back in initVideo.
 * Construction runs initVideoLayoutView before initVideo because initVideo writes to the lateinit
 * views created there; player state callbacks then drive onMediaReady, setProgress and the
 * end-of-media cleanup.
 */
package com.rentalio.bookreader.views.audiobook

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.media.AudioManager
import android.net.Uri
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.PopupMenu
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rentalio.bookreader.utils.encryptionFixed.ConversionUtils
import com.rentalio.bookreader.views.audiobook.adapter.MarkUpVideoCCAndFrameAdapter
import com.rentalio.bookreader.views.audiobook.adapter.NarrationSpeedAdapter
import com.rentalio.bookreader.views.audiobook.adapter.SleepTimerAdapter
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.controllers.HDNarrationSpeedController
import com.rentalio.bookreader.views.audiobook.controllers.IHDNarrationSpeedCallBack
import com.rentalio.bookreader.views.audiobook.model.AudioNarrationSpeedModel
import com.rentalio.bookreader.views.audiobook.model.AudioSleepTimerModel
import com.rentalio.bookreader.views.audiobook.model.Content
import com.rentalio.bookreader.views.audiobook.model.TocItem
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.commons.ViewUtils
import com.rentalio.commons.notifier.GlobalDataManager
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.commons.utils.Utils
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.C
import com.rentalio.exoplayer3.DefaultLoadControl
import com.rentalio.exoplayer3.DefaultRenderersFactory
import com.rentalio.exoplayer3.ExoPlaybackException
import com.rentalio.exoplayer3.ExoPlayerFactory
import com.rentalio.exoplayer3.Format
import com.rentalio.exoplayer3.PlaybackParameters
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.RenderersFactory
import com.rentalio.exoplayer3.SimpleExoPlayer
import com.rentalio.exoplayer3.source.ExtractorMediaSource
import com.rentalio.exoplayer3.source.MergingMediaSource
import com.rentalio.exoplayer3.source.SingleSampleMediaSource
import com.rentalio.exoplayer3.source.TrackGroupArray
import com.rentalio.exoplayer3.trackselection.AdaptiveTrackSelection
import com.rentalio.exoplayer3.trackselection.DefaultTrackSelector
import com.rentalio.exoplayer3.trackselection.MappingTrackSelector
import com.rentalio.exoplayer3.trackselection.TrackSelectionArray
import com.rentalio.exoplayer3.ui.SimpleExoPlayerView
import com.rentalio.exoplayer3.upstream.DataSource
import com.rentalio.exoplayer3.upstream.DefaultAllocator
import com.rentalio.exoplayer3.upstream.DefaultBandwidthMeter
import com.rentalio.exoplayer3.upstream.DefaultDataSourceFactory
import com.rentalio.exoplayer3.util.Assertions
import com.rentalio.exoplayer3.util.Util
import org.apache.commons.io.FilenameUtils
import util.DeviceUtils
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Formatter
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * The constructor takes the media url, the subtitle path srtUrl and parentPath, which both paths
 * are resolved against. isInLine, slideShowPosition and isFullscreenClicked pick the layout:
 * whether fullscreen is offered and which side a half-width tablet player docks to. The context
 * must be a CustomMarkupBookPlayerActivity, because the close and shift buttons cast it to that
 * type.
 */
class CustomMarkupBookPlayer(var mContext: Context, var audioVideoBookTheme: AudioVideoBookThemeVo,
                             var typeFace: Typeface, var url: String, var srtUrl: String, var isbn: String,
                             var bookID: Long, var isInLine: Boolean, var slideShowPosition: Boolean,
                             var isExternal: Boolean, var linkType: String, var parentPath: String, var isFullscreenClicked: Boolean): RelativeLayout(mContext), View.OnClickListener, Player.EventListener,
    IHDNarrationSpeedCallBack {

    /**
     * Mutable copy of bookID. initVideo overwrites it, and it keys every per-book preference. The
     * fallback file path in playMedia uses the constructor's bookID instead.
     */
    var bookId: Long = bookID
    lateinit var audioSeekBar: AudioBookSeekBar
    /**
     * Replaced each time getTrackSelector or prepareBookPlayer runs. The track, quality and
     * subtitle methods read mapped track info and parameters from whichever instance is current.
     */
    var trackSelector: DefaultTrackSelector? = null

    /**
     * Toggled by the fullscreen button and set from outside by setFullScreenValue. fullScreen
     * reads it: false applies the fixed-height layout and true fills the parent.
     */
    private var mIsFullScreenClicked: Boolean = false
    lateinit var videoView: SimpleExoPlayerView
    var simpleExoPlayer: SimpleExoPlayer? = null

    lateinit var videoPlayArea: RelativeLayout
    lateinit var parentContainerMarkUp: RelativeLayout
    var isManualPause: Boolean? = false
    private lateinit var progressBar: ProgressBar
    private lateinit var videoCCTextView: TextView
    private lateinit var videoForwardTextView: TextView
    private lateinit var videoNextTextView: TextView
    private lateinit var videoMoreTextView: TextView
    lateinit var topExpand: TextView
    lateinit var shiftButton: TextView
    lateinit var rewindVideoTextView: TextView
    lateinit var videoPlayPauseTextView: TextView
    private lateinit var videoSpeedTextView: TextView
    lateinit var topCollapse: TextView
    lateinit var videoEndTime: TextView
    private lateinit var videoStartTime: TextView

    /**
     * Media duration in whole seconds, matching the seek bar's unit.
     */
    var maxTime: Int = 0

    lateinit var prevVideoTextView: TextView

    var fullScreen = false
    lateinit var videoBottomRelativeLayout: RelativeLayout
    private lateinit var videoBookMarkImageView: TextView
    lateinit var llCcLayout: LinearLayout

    /**
     * initVideo resets this and the CC and quality lists to empty. The more-options menu shows a
     * row only for a non-empty list and shows nothing when all three are empty.
     */
    private var _audioList: ArrayList<String>? = null

    /**
     * Restored per book from the "AUDIO_TRACK_<bookId>" preference and passed to the language
     * popup as its initial highlight.
     */
    private var currentAudioPos: Int = 0
    private var currentSubtitlePos: Int = 0

    /**
     * Holds the play state that the next tap on an ended video applies after its 500 ms delay.
     * STATE_ENDED sets it to true, so the first replay tap starts playback.
     */
    var played = false
    private lateinit var countDownTimer: CountDownTimer
    private var isFullScreen = false
    private var isSrtFile: Boolean = false
    /**
     * Index into the controller's speed lists. It starts at 2 and is replaced by any speed other
     * than -1 passed to initVideo or setAudioSpeed.
     */
    var speedPosition: Int = 2
    var selectedMode: Int = 0
    lateinit var player_controller_layout: RelativeLayout
    private var _ccList: ArrayList<String>? = null
    private var _videoFrameList: ArrayList<String>? = null

    /**
     * Makes onMediaReady run once per load, on the first STATE_READY. initVideo and onPlayerError
     * reset it so the next ready state sets up the seek bar again.
     */
    private var isMediaLoadingCompleted = false

    private lateinit var fullscreen: TextView

    private lateinit var btn_sound: TextView
    private lateinit var closeButton: TextView
    var isMediaAudio = false;
    private var preMode : Int =0
    /**
     * Set by the collapse button and cleared by expand. fullScreen replays the collapse click
     * while it is true, so a layout change keeps the collapsed state.
     */
    private var isCollapseClicked: Boolean = false

    lateinit var sleepTimeModel: AudioSleepTimerModel
    private lateinit var sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener
    private var fileName: String? = null
    /**
     * Created lazily by setProgress. It carries the 300 ms position-polling runnable.
     */
    private var handlers: Handler? = null
    private var playingChapterPosition = 0
    var isBackpressed: Boolean = false

    /**
     * Last value given to setPlayPause. The polling runnable stops rescheduling itself once this
     * becomes false.
     */
    var isPlaying: Boolean = false
    var lastPlayedPosition = 0
    /**
     * onMediaReady starts playback when this is -1 or 1 and leaves the player paused for any other
     * value.
     */
    var isPlayingSong = 0
    /**
     * When true and more than one CC entry exists, setSubtitles selects group currentSubtitlePos +
     * 1 instead of group 0.
     */
    private var hasNullCC = false
    private var intent: Intent? = null

    /**
     * Restored per book from "SUBTITLE_STATUS_<bookId>", which defaults to true. The CC button,
     * the subtitle switch and the more-menu row all flip it.
     */
    var isSubsTitleOn = true;
    var mediaDataSourceFactory: DataSource.Factory? = null;
    var mAudioManager: AudioManager? = null
    var trackSelectorParameters: DefaultTrackSelector.Parameters? = null;
    var currentQualityPos: Int = 0;
    private var mMediaUrl: String = ""

    /**
     * initVideoLayoutView must run first: it assigns the lateinit views and already starts the
     * player through startAndInflateExoPlayer. initVideo then reads the stored per-book state, and
     * its initPlayer call skips creating a player because one now exists.
     */
    init {
        Log.e("JORDAN_SRT_PATH", srtUrl)
        initVideoLayoutView()

        initVideo(bookId, lastPlayedPosition, 1, 2, isFullScreen, this.url, this.srtUrl)
    }

    /**
     * playMedia calls this on every start, so each startVideo call on the same player adds the
     * view as a listener again.
     */
    private fun addExoplayerControlListener() {
        simpleExoPlayer!!.addListener(this);
    }

    /**
     * Clears the audio renderer's overrides and selects track 0 of the group at index track, then
     * stores the index under "AUDIO_TRACK_<bookId>". An exception anywhere in the block is caught
     * and dropped. This includes checkNotNull failing before tracks are mapped.
     */
    private fun changeAudioTrack(track : Int) {
        try {
            currentAudioPos = track;
            val mappedTrackInfo: MappingTrackSelector.MappedTrackInfo = Assertions.checkNotNull(trackSelector!!.currentMappedTrackInfo)
            val parametersBuilder: DefaultTrackSelector.ParametersBuilder = trackSelector!!.getParameters().buildUpon()
            for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                // renderer type 1 is the audio renderer
                if (mappedTrackInfo.getRendererType(rendererIndex) == 1) {
                    parametersBuilder.clearSelectionOverrides(rendererIndex)
                        .setRendererDisabled(rendererIndex, false)
                    val override: DefaultTrackSelector.SelectionOverride =
                        DefaultTrackSelector.SelectionOverride(currentAudioPos, 0)
                    parametersBuilder.setSelectionOverride(
                        rendererIndex,
                        mappedTrackInfo.getTrackGroups(rendererIndex),
                        override
                    )
                }
            }
            trackSelector!!.setParameters(parametersBuilder)
            // initVideo reads this key back into currentAudioPos for the same book.
            Utils.insertSharedPrefernceIntValues(mContext, "currentAudioTrack", ("AUDIO_TRACK_" + bookId), track)
        } catch (ex: Exception) {
        }
    }

    /**
     * Cancels any running sleep timer and zeroes the stored remaining time and the chosen timer
     * mode. onDestroyCalled uses it when the view goes away for a reason other than a
     * configuration change.
     */
    private fun dissolvedTimer() {
        stopCountDownTimer()
        Log.d("tick", "cancelled")
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "position", "position", 0)
    }

    // Skips 15 seconds ahead, or jumps to the end when close to it.
    private fun forwardVideo() {
        // With a 60,000 ms duration the threshold is 44,000: a position of 40,000 seeks to 55,000,
        // and a position of 45,000 seeks straight to 60,000.
        if (simpleExoPlayer!!.currentPosition < simpleExoPlayer!!.duration.toInt() - 16000) {
            simpleExoPlayer!!.seekTo(simpleExoPlayer!!.currentPosition + 15000)
            // While playing, the polling runnable moves the seek bar, so the bar is set by hand
            // only when paused.
            if (!isPlaying) {
                audioSeekBar.setProgress(simpleExoPlayer!!.currentPosition.toInt() / 1000)
            }
        } else {
            simpleExoPlayer!!.seekTo((simpleExoPlayer!!.duration))
            if (!isPlaying) {
                audioSeekBar.setProgress(simpleExoPlayer!!.currentPosition.toInt() / 1000)
            }
        }
    }

    /**
     * Returns the index of the first audio entry that contains the given text as a substring, or
     * -1. It throws if the list was never set.
     */
    private fun getCurrentAudioLang(currentAudioLang: String): Int {
        for ((i, s) in _audioList!!.withIndex()) {
            if (s.contains(currentAudioLang)) {
                return i
            }
        }
        return -1
    }

    /**
     * Same substring match over the quality list, returning -1 when nothing matches.
     */
    private fun getCurrentQuality(currentBitRate: String): Int{
        for ((i, s) in _videoFrameList!!.withIndex()) {
            if (s.contains(currentBitRate)) {
                return i
            }
        }
        return -1
    }

    /**
     * Builds a player through prepareBookPlayer only when none exists. After initVideoLayoutView
     * has run, a player normally exists already.
     */
    private fun initPlayer() {
        if (simpleExoPlayer == null) {
            Log.e("TAG", "Service simpleExoPlayer")
            prepareBookPlayer()
        }
    }

    /**
     * The seek bar works in whole seconds. Only changes made by the user seek the player, through
     * doProgressChange.
     */
    private fun initSeekBar() {
        audioSeekBar.requestFocus()
        audioSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                doProgressChange(progress, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        audioSeekBar.setProgress(0)
        // A duration of 125,400 ms gives a maximum of 125. The Long-to-Int conversion bounds this
        // to durations that fit in an Int of milliseconds.
        audioSeekBar.setMax((simpleExoPlayer!!.getDuration().toInt()) / 1000)
        maxTime = simpleExoPlayer!!.getDuration().toInt()/1000;
    }

    /**
     * Open Pop up of Speed Up
     */

    private fun navigateToSpeedUpPopUp() {
        // A new dialog is built on each call. Both device branches inflate the same layout.
        var d = Dialog(mContext, R.style.Theme_Dialog)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view =
            if (DeviceUtils.isTablet(mContext)) View.inflate(
                mContext,
                R.layout.audio_speed_pop_up_layout,
                null
            ) else View.inflate(mContext, R.layout.audio_speed_pop_up_layout, null)

        val back = ColorDrawable(Color.TRANSPARENT)
        val inset = InsetDrawable(back, 20)
        d.window?.setBackgroundDrawable(inset)
        d.setContentView(view)
        d.setCanceledOnTouchOutside(true)


        val speedTitleTextView = view.findViewById<TextView>(R.id.speedTitleTextView)
        setTextDirection(speedTitleTextView)
        // Every theme colour goes through Color.parseColor, which throws on a malformed string,
        // and every theme level is force-unwrapped.
        speedTitleTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer!!.allPopups!!.popup.titleTextColor))
        val speedRecyclerView = view.findViewById<RecyclerView>(R.id.speedRecyclerView)
        // The list is laid out right to left only when the selected language is "ar".
        speedRecyclerView.layoutDirection =
            if (SDKManager.getInstance().selectedLanguage.equals("ar", true))
                View.LAYOUT_DIRECTION_RTL
            else
                View.LAYOUT_DIRECTION_LTR

        val cancelButton = view.findViewById<Button>(R.id.cancelSpeedButton)
        cancelButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer!!.allPopups!!.popup.actionButton!!.cancel!!.textColor))
        cancelButton.setBackgroundResource(R.drawable.roundedwhitebuttons)
        val cancelBGDrawable = cancelButton.background as GradientDrawable
        cancelBGDrawable.setStroke(
            3,
            Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer!!.allPopups!!.popup.actionButton!!.cancel!!.borderColor)
        )

        val applyButton = view.findViewById<Button>(R.id.applySpeedButton)
        applyButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer!!.allPopups!!.popup.actionButton!!.main!!.textColor))
        applyButton.setBackgroundColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer!!.allPopups!!.popup.actionButton!!.main!!.background))
        applyButton.setBackgroundResource(R.drawable.blue_rounded_square)
        val applyBGDrawable = applyButton.background as GradientDrawable
        applyBGDrawable.setColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer!!.allPopups!!.popup.actionButton!!.main!!.background))

        speedRecyclerView.layoutManager = LinearLayoutManager(mContext)
        // The adapter starts on the current speedPosition. A tap only moves the adapter's
        // highlight; nothing changes until Apply.
        val speeds = HDNarrationSpeedController.getVideoSpeedList(mContext)
        val audioNarrationSpeedAdapter =
            NarrationSpeedAdapter(
                mContext,
                speeds,
                speedPosition,
                audioVideoBookTheme.audioVideoBookPlayer!!.allPopups!!.popup
            )
        speedRecyclerView.adapter = audioNarrationSpeedAdapter
        audioNarrationSpeedAdapter.setOnSpeedClick(object :
            NarrationSpeedAdapter.NarrationSpeedsClick {
            override fun onSpeedClick(position: Int, audioNarrationSpeedModel: AudioNarrationSpeedModel) {
                audioNarrationSpeedAdapter.speedPosition = position
                audioNarrationSpeedAdapter.notifyDataSetChanged()
            }
        })
        cancelButton.setOnClickListener { d.dismiss() }
        // Apply copies the adapter's selection into speedPosition and hands it to the speed
        // controller. initVideo registers this view with that controller as a callback.
        applyButton.setOnClickListener {
            speedPosition = audioNarrationSpeedAdapter.speedPosition
            HDNarrationSpeedController.applySpeed(speedPosition)
            d.dismiss()
        }
        d.setCanceledOnTouchOutside(true)
        val window: Window? = d.window
        val wlp: WindowManager.LayoutParams? = window?.attributes
        // Changing the attributes object in place anchors the dialog to the bottom of the screen.
        // show() comes after this.
        wlp!!.gravity = Gravity.BOTTOM
        //for ltr to rtl
        if (SDKManager.getInstance().selectedLanguage.equals("ar", true)) {
            d.window?.decorView?.layoutDirection = View.LAYOUT_DIRECTION_RTL
        } else {
            d.window?.decorView?.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
        d.show()
    }

    /** Video Quality, CC and Frames Pop up */
    private fun navigateVideoCcFrameUpPopUp(
        viewType: Int,
        dataList: ArrayList<String>,
        currentPos: Int
    ) {

        // viewType picks the popup: 0 is audio language, 1 is quality, and any other value is
        // subtitles. currentPos is the row highlighted first.
        var d = Dialog(mContext, R.style.Theme_Dialog)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = View.inflate(mContext, R.layout.cc_videoframe_pop_up_layout, null)

        val back = ColorDrawable(Color.TRANSPARENT)
        val inset = InsetDrawable(back, 20)
        d.window?.setBackgroundDrawable(inset)
        d.setContentView(view)
        d.setCanceledOnTouchOutside(true)

        val speedTitleTextView = view.findViewById<TextView>(R.id.speedTitleTextView)
        speedTitleTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer!!.allPopups!!.popup.titleTextColor))
        // Type 1 is titled "Quality". Both the language and subtitle popups are titled "Select
        // Language".
        speedTitleTextView.setText(if (viewType == 1) "Quality" else "Select Language")

        // Only the subtitle popup shows the on/off switch row.
        if (viewType == 2) {
            val switchButton = view.findViewById<SwitchCompat>(R.id.switch_cc)
            val ccStatus = view.findViewById<TextView>(R.id.ccStatus)

            view.findViewById<LinearLayout>(R.id.llSubtitleLayout).visibility = View.VISIBLE

            // The unchecked state (negative attribute) comes first and the checked state second;
            // the thumb and track colour arrays follow that order.
            val states = arrayOf(
                intArrayOf(-android.R.attr.state_checked),
                intArrayOf(android.R.attr.state_checked)
            )
            val thumbColors =
                intArrayOf(Color.WHITE, ContextCompat.getColor(mContext, R.color.kitaboo_main_color))
            val trackColors = intArrayOf(
                Color.GRAY,
                resources.getColor(R.color.transparent_kitaboo_main_color)
            )
            DrawableCompat.setTintList(
                DrawableCompat.wrap(switchButton.thumbDrawable),
                ColorStateList(states, thumbColors)
            )
            DrawableCompat.setTintList(
                DrawableCompat.wrap(switchButton.trackDrawable),
                ColorStateList(states, trackColors)
            )
            // The switch starts from the stored subtitle flag.
            switchButton.isChecked = isSubsTitleOn

            ccStatus.text = if (isSubsTitleOn) "ON" else "OFF"
            // The switch writes isSubsTitleOn as soon as it is flipped, so the flag keeps its new
            // value even if the popup is then cancelled. Apply then only picks between
            // setSubtitles and setSubtitleOff.
            switchButton.setOnCheckedChangeListener { compoundButton, b ->
                if (compoundButton.isChecked) {
                    isSubsTitleOn = true
                    switchButton.isChecked = true
                } else {
                    isSubsTitleOn = false
                    switchButton.isChecked = false
                }
                ccStatus.text = if (isSubsTitleOn) "ON" else "OFF"
            }

        }

        val speedRecyclerView = view.findViewById<RecyclerView>(R.id.speedRecyclerView)

        val cancelButton = view.findViewById<Button>(R.id.cancelSpeedButton)
        cancelButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer!!.allPopups!!.popup.actionButton!!.cancel!!.textColor))
        cancelButton.setBackgroundResource(R.drawable.roundedwhitebuttons)
        val cancelBGDrawable = cancelButton.background as GradientDrawable
        cancelBGDrawable.setStroke(
            3,
            Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer!!.allPopups!!.popup.actionButton!!.cancel!!.borderColor)
        )

        val applyButton = view.findViewById<Button>(R.id.applySpeedButton)
        applyButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer!!.allPopups!!.popup.actionButton!!.main!!.textColor))
        applyButton.setBackgroundColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer!!.allPopups!!.popup.actionButton!!.main!!.background))
        applyButton.setBackgroundResource(R.drawable.blue_rounded_square)
        val applyBGDrawable = applyButton.background as GradientDrawable
        applyBGDrawable.setColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer!!.allPopups!!.popup.actionButton!!.main!!.background))

        speedRecyclerView.layoutManager = LinearLayoutManager(mContext)

        // The adapter tracks its own selectedPosition. A tap only refreshes the list and Apply
        // reads the final selection.
        val audioNarrationSpeedAdapter =
            MarkUpVideoCCAndFrameAdapter(
                context,
                dataList,
                currentPos,
                audioVideoBookTheme.audioVideoBookPlayer!!.allPopups!!.popup
            )
        speedRecyclerView.adapter = audioNarrationSpeedAdapter
        audioNarrationSpeedAdapter.setOnClick(object :
            MarkUpVideoCCAndFrameAdapter.ItemClickListener {
            override fun onSpeedClick(position: Int) {
                audioNarrationSpeedAdapter.notifyDataSetChanged()
            }
        })
        cancelButton.setOnClickListener { d.dismiss() }
        // Apply dispatches on viewType. For subtitles, an enabled flag applies the selected track
        // and a disabled flag turns the renderer off.
        applyButton.setOnClickListener {
            when (viewType) {
                0 -> changeAudioTrack(audioNarrationSpeedAdapter.selectedPosition)
                1 -> setVideoFrame(audioNarrationSpeedAdapter.selectedPosition)
                else -> {
                    if (isSubsTitleOn) {
                        setSubtitles(audioNarrationSpeedAdapter.selectedPosition)
                    } else {
                        setSubtitleOff()
                    }
                }
            }
            d.dismiss()
        }
        d.setCanceledOnTouchOutside(true)

        val window: Window? = d.window
        val wlp: WindowManager.LayoutParams? = window?.attributes
        wlp!!.gravity = Gravity.BOTTOM

        d.show()
    }

    /**
     * Runs once per load on the first ready state. It attaches the player to the view, sizes the
     * play area, shows the controls, and then does the seek-bar and position setup in a posted
     * block.
     */
    private fun onMediaReady() {
        Log.e("TAG", "Service onMediaReady ")
        videoView.player = simpleExoPlayer
        updateMediaAspectRatio(videoView.height, videoView.width)
        updatePlayerButtonVisibility(false)
        // Posting defers the setup to a later pass of the current looper, after the layout work
        // above has been queued.
        Handler(Looper.myLooper()!!)
            .post {
                initSeekBar()
                setProgress()
                // A saved position at or past the end is reset to 0, so playback does not start on
                // the final frame.
                if (lastPlayedPosition >= simpleExoPlayer!!.duration)
                    lastPlayedPosition = 0
                // A position stored in SDKManager wins over lastPlayedPosition. The close button
                // writes -1 there, which sends the next start back to lastPlayedPosition.
                if (simpleExoPlayer != null && SDKManager.getInstance().currentVideoPosition != -1L) {
                    simpleExoPlayer!!.seekTo(SDKManager.getInstance().currentVideoPosition)
                } else {
                    simpleExoPlayer!!.seekTo(lastPlayedPosition.toLong())
                }
                // The constructor passes 1, so a new player starts playing. Any value other than
                // -1 or 1 leaves it paused.
                isPlaying = isPlayingSong == -1 || isPlayingSong == 1
                setAudioSpeed(speedPosition)
                setPlayPause(isPlaying)
            }
    }

    /**
     * Turns the remaining milliseconds into hours, minutes and seconds and stores them in the
     * sleep preferences. For example, 3,725,000 ms formats as "01:02:05" and stores 1, 2 and 5.
     */
    internal fun onTimeElapsed(millisUntilFinished: Long) {

        val time: String = String.format(
            "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                TimeUnit.MILLISECONDS
                    .toHours(millisUntilFinished)
            ),
            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS
                    .toMinutes(millisUntilFinished)
            )
        )
        com.rentalio.exoplayer3.util.Log.d("tick", "visible")
        var hours = 0
        var mins = 0
        var sec = 0
        // A "00" field is skipped and keeps its default of 0. Any other field is parsed back from
        // the formatted text.
        if (time.split(":").get(0) != "00") {
            hours = time.split(":").get(0).toInt()
        }
        if (time.split(":").get(1) != "00") {
            mins = time.split(":").get(1).toInt()
        }
        if (time.split(":").get(2) != "00") {
            sec = time.split(":").get(2).toInt()
        }
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", hours)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", mins)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", sec)
    }

    /**
     * Builds the sleep-timer dialog. The list starts on the stored mode, the last mode uses the
     * hour and minute pickers, and Apply starts the timer through one of the setSleepTimer
     * overloads.
     */
    private fun openSleepTimer(sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener) {

        var dialog = Dialog(mContext, R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view: View
        var layout: RecyclerView
        var layoutManager: LinearLayoutManager?

        if (DeviceUtils.isMobileDevice(mContext)) {
            view = View.inflate(mContext, R.layout.audio_timer_pop_up_layout_mobile, null)
        } else {
            // On non-mobile devices the first dialog is replaced with one in the tablet style
            // before any content is set on it.
            dialog = android.app.Dialog(mContext, R.style.Theme_timer_Dialog_tab)
            view = View.inflate(mContext, R.layout.audio_timer_pop_up_layout_tab, null)
        }
        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
        val insetDrawable = InsetDrawable(colorDrawable, 20)
        dialog.window?.setBackgroundDrawable(insetDrawable)
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true)
        var tvTimer = view.findViewById<TextView>(R.id.tvTimer)
        setTextDirection(tvTimer)
        tvTimer.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.titleTextColor))
        val customTimerLayout = view.findViewById<ConstraintLayout>(R.id.clCustomTimer)
        if (SDKManager.getInstance().getSelectedLanguage().equals("ar", true)) {
            customTimerLayout.layoutDirection = View.LAYOUT_DIRECTION_RTL
        } else {
            customTimerLayout.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
        val npHours = view.findViewById<NumberPicker>(R.id.npHours)
        val npMinutes = view.findViewById<NumberPicker>(R.id.npMinutes)
        // The custom timer ranges from 0 to 24 hours and 0 to 60 minutes.
        npHours.maxValue = 24
        npHours.minValue = 0
        npMinutes.maxValue = 60
        npMinutes.minValue = 0
        layout = view.findViewById(R.id.rvTimer)
        if (SDKManager.getInstance().getSelectedLanguage().equals("ar", true)) {
            layout.layoutDirection = View.LAYOUT_DIRECTION_RTL
        } else {
            layout.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
        val cancelTimerButton = view.findViewById<Button>(R.id.cancelTimerButton)
        cancelTimerButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.textColor))
        cancelTimerButton.setBackgroundResource(R.drawable.roundedwhitebuttons)
        val sd1 = cancelTimerButton.background as GradientDrawable
        sd1.setStroke(3, Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.borderColor))
        val applyTimerButton = view.findViewById<Button>(R.id.applyTimerButton)
        applyTimerButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.textColor))
        applyTimerButton.setBackgroundColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))
        applyTimerButton.setBackgroundResource(R.drawable.blue_rounded_square)
        val sd = applyTimerButton.background as GradientDrawable
        sd.setColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))
        layoutManager = LinearLayoutManager(mContext)
        layout.layoutManager = layoutManager
        // The list starts at the stored mode; a tap only selects, Apply sets the timer.
        val timerModes = HDNarrationSpeedController.getSleepTimerModeList(mContext)
        // The "position" preference holds the last applied mode. Every timer reset in this view
        // writes it back to 0.
        selectedMode = Utils.getSharedPreferenceIntValue(mContext, "position", "position", 0)
        val timerAdapter = SleepTimerAdapter(this, timerModes, selectedMode, audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup)
        timerAdapter.setListener(object : SleepTimerAdapter.OnTimerModeClickListener {
            override fun onTimerSelected(position: Int, audioSleepTimerModel: AudioSleepTimerModel) {
                selectedMode = position
                timerAdapter.setSelected(position)
            }
        })
        layout.adapter = timerAdapter
        // Set on the touch-down of Apply. It decides whether an Apply pressed at the end of the
        // media reports an error.
        var isApplyClicked = false
        cancelTimerButton.setOnClickListener {
            if (Utils.getSharedPreferenceIntValue(mContext, "position", "position", 0) == 0) {
                Utils.insertSharedPrefernceIntValues(mContext, "position", "position", 0)
            }
            dialog.dismiss()
        }


        // Returning false lets the touch continue, so the click listener below still fires.
        applyTimerButton.setOnTouchListener(View.OnTouchListener { v, event ->
            if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                isApplyClicked = true
            }
            false
        })

        applyTimerButton.setOnClickListener {
            // Both times are formatted to whole seconds. Apply is refused only when the current
            // position shows the same text as the duration, for example "00:10:00" and "00:10:00"
            // at the very end.
            val totalTime = String.format(
                "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(simpleExoPlayer!!.duration), TimeUnit.MILLISECONDS.toMinutes(simpleExoPlayer!!.duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(simpleExoPlayer!!.duration)), TimeUnit.MILLISECONDS.toSeconds(simpleExoPlayer!!.duration) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(simpleExoPlayer!!.duration)))
            val currentTime = String.format(
                "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(simpleExoPlayer!!.currentPosition), TimeUnit.MILLISECONDS.toMinutes(simpleExoPlayer!!.currentPosition) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(simpleExoPlayer!!.currentPosition)), TimeUnit.MILLISECONDS.toSeconds(simpleExoPlayer!!.currentPosition) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(simpleExoPlayer!!.currentPosition)))
            if (!totalTime.equals(currentTime)) {
                Utils.insertSharedPrefernceIntValues(mContext, "position", "position", selectedMode)
                // The mode is read back from the preference just written, so it is the model at
                // selectedMode.
                sleepTimeModel = HDNarrationSpeedController.getSleepTimerModeList(mContext).get(Utils.getSharedPreferenceIntValue(mContext, "position", "position", 0))
                // The listener is told the timer is set before the timer is created.
                sleepTimerSetListener.isTimeSet(true)
                // The last mode is the custom timer: the dialog's hour and minute pickers.
                if (selectedMode == timerModes.size - 1) {
                    setSleepTimer(npHours.value, npMinutes.value, 0, sleepTimerSetListener)
                } else {
                    setSleepTimer(sleepTimeModel, sleepTimerSetListener)
                }
                dialog.dismiss()
            } else {
                // When playback is at the end, nothing is set and the error callback runs only if
                // a touch on Apply was seen.
                if(isApplyClicked){
                    sleepTimerSetListener.onSleepTimeSetError()
                }
                dialog.dismiss()
            }
        }
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window

        val wlp = window!!.attributes

        wlp.gravity = Gravity.BOTTOM
        if (SDKManager.getInstance().getSelectedLanguage().equals("ar", true)) {
            dialog.window?.decorView?.layoutDirection = View.LAYOUT_DIRECTION_RTL
        } else {
            dialog.window?.decorView?.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
        dialog.show()
    }

    /**
     * The media source is built from the url, isExternal, parentPath and srtUrl fields. The player
     * is then prepared with it and set to play as soon as it is ready.
     */
    private fun playMedia(uri: Uri, sourceVtt: Uri) {

        Log.e("ALEX_Kaltura", uri.toString())
        addExoplayerControlListener()

        // One data source factory serves both the media and the subtitle sample.
        val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(mContext, resources.getString(R.string.app_name)))
        val audioSource: ExtractorMediaSource
        var file: File
        // The first line of the subtitle file picks the format. A line without "WEBVTT" is treated
        // as SubRip, so a file beginning "WEBVTT" becomes text/vtt. With no subtitle path, the CC
        // button is hidden.
        if (srtUrl.length > 0) {
            val fileReader = BufferedReader(FileReader(srtUrl))
            val firstLine = fileReader.readLine()

            isSrtFile = !firstLine.contains("WEBVTT")
        } else {
            videoCCTextView.visibility = View.GONE
        }

        // A local path is tried under parentPath first and then under the app's external files
        // package folder for this book. Any url containing "http" is passed to the player
        // unchanged.
        if (!isExternal && !url.contains("https") && !url.contains("http")) {
            val urlFile: File = File(url)
            file = File(parentPath + File.separator + urlFile.absolutePath)
            if (file.exists() == false) {
                // Fallback location: <external
                // storage>/Android/data/<package>/files/.app/pkgs/<bookID><absolute url path>.
                file = File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getContext().getPackageName() + "/files/.app/pkgs/" + bookID + urlFile.absolutePath)
            }
            Log.e("ALEX_Kaltura", file.toString())
            if (file.exists()) {
                // The string returned for an existing file is parsed as the URI the player reads
                // from.
                val assetFromPath1 = ConversionUtils.getAssetFromPath(context, file.absolutePath, 1, isbn + urlFile.name) as String
                var assetUri1 = Uri.parse(assetFromPath1)
                audioSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(assetUri1)
            } else {
                // When neither location exists, the raw path is still handed to the player, but
                // playback is paused and the spinner is hidden.
                var assetUri1 = Uri.parse(file.absolutePath)
                audioSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(assetUri1)
                setPlayPause(false)
                progressBar.visibility = View.GONE
            }
        } else {
            audioSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url))
        }
        // The sample format has no MIME type when there is no subtitle path. That source is then
        // left out of the merge below.
        val textFormat: Format = Format.createTextSampleFormat(null, if (srtUrl.length > 0) (if (isSrtFile) "application/x-subrip" else "text/vtt") else null, null, Format.NO_VALUE, Format.NO_VALUE, "en", null, Format.OFFSET_SAMPLE_RELATIVE)
        // The subtitle track is merged in only when a subtitle path is set, with an unset duration
        val subtitleSource = SingleSampleMediaSource(sourceVtt, dataSourceFactory, textFormat, -9223372036854775807L)
        // Merging plays the subtitle sample alongside the media, so the text renderer has a track
        // to select.
        val mergedSource = if (srtUrl.length > 0) MergingMediaSource(audioSource, subtitleSource) else audioSource
        simpleExoPlayer?.prepare(mergedSource)
        videoView.setPlayer(simpleExoPlayer)
        // Playback starts as soon as the player is ready. onMediaReady then applies the saved
        // position, speed and play state.
        simpleExoPlayer?.playWhenReady = true
        player_controller_layout!!.visibility = VISIBLE
    }

    /**
     * Builds a player with a custom buffer policy and an adaptive track selector, then starts the
     * media. initPlayer calls this only when no player exists.
     */
    private fun prepareBookPlayer() {
        // The buffer durations come from the companion constants: 1 s minimum, 5 s maximum, 0.5 s
        // to start playback and 1 s after a rebuffer. Time thresholds take priority over any byte
        // target.
        val loadControl = DefaultLoadControl.Builder()
            .setAllocator(DefaultAllocator(true, 16))
            .setBufferDurationsMs(
                BUFFER_SEGMENT_SIZE,
                BUFFER_SEGMENTS_ATLEAST,
                INITIAL_BUFFER_SEGMENT_SIZE,
                REBUFFER_SEGMENT_SIZE
            )
            .setTargetBufferBytes(-1)
            .setPrioritizeTimeOverSizeThresholds(true).createDefaultLoadControl()
        // This selector is created with default parameters only. It does not read the stored
        // subtitle switch the way getTrackSelector does.
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        val trackSelectorParameters = trackSelector!!.buildUponParameters().build()
        trackSelector!!.setParameters(trackSelectorParameters)
        mediaDataSourceFactory = DefaultDataSourceFactory(
            mContext,
            Util.getUserAgent(mContext, resources.getString(R.string.app_name))
        )

        val renderersFactory = DefaultRenderersFactory(mContext)
        if (simpleExoPlayer == null) {
            simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(
                mContext,
                renderersFactory,
                trackSelector!!,
                loadControl,
                null
            )
        }
        // Starting the video resets the seek bar to 0 and re-prepares the player.
        startVideo()
    }

    /**
     * Steps back 15 seconds when the position is more than 16 seconds. Otherwise it jumps to 0: at
     * 20,000 ms it seeks to 5,000, and at 16,000 ms it seeks to 0.
     */
    private fun rewindVideo() {

        if (simpleExoPlayer!!.currentPosition > 16000) {
            simpleExoPlayer!!.seekTo(
                simpleExoPlayer!!.currentPosition - 15000
            )
            if (!isPlaying)
                audioSeekBar.progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
        } else {
            simpleExoPlayer!!.seekTo(0)
            if (!isPlaying)
                audioSeekBar.progress = simpleExoPlayer!!.currentPosition.toInt() / 1000
        }
    }

    /**
     * Method to track video play progress
     */
    private fun setProgress() {
        // Sets the seek bar range and both time labels once, then starts a 300 ms polling loop.
        // Both the ready state and setPlayPause(true) call this.
        audioSeekBar.max = simpleExoPlayer!!.duration.toInt() / 1000

        maxTime = simpleExoPlayer!!.duration.toInt() / 1000

        videoStartTime.text = stringForTime(simpleExoPlayer!!.currentPosition.toInt())
        videoEndTime.text = stringForTime(simpleExoPlayer!!.duration.toInt())


        // The forward button comes back at full opacity unless the media has ended. STATE_ENDED
        // dims and disables it.
        if (simpleExoPlayer!!.playbackState != Player.STATE_ENDED) {
            videoForwardTextView.isEnabled = true
            videoForwardTextView.alpha = 1f
        }

        // The handler is created on the calling thread's looper on first use and reused after
        // that.
        if (handlers == null) handlers = Handler()
        handlers!!.post(object : Runnable {
            override fun run() {
                // The runnable posts itself again only while isPlaying is true. Pausing ends the
                // loop, and the next play starts a new one.
                if (isPlaying) {
                    val curretPosition = simpleExoPlayer!!.currentPosition.toInt() / 1000
                    audioSeekBar.progress = curretPosition


                    // Saving the position here lets onMediaReady resume from it after the player
                    // is rebuilt.
                    SDKManager.getInstance()
                        .setCurrentVideoPosition(simpleExoPlayer!!.currentPosition)
                    // The elapsed label is not updated while the position reads past the duration.
                    if (simpleExoPlayer!!.duration.toInt() >= simpleExoPlayer!!.currentPosition.toInt()) {
                        videoStartTime.text = stringForTime(simpleExoPlayer!!.currentPosition.toInt())
                    }
                    videoEndTime.text = stringForTime((simpleExoPlayer!!.duration.toInt()))
                    handlers!!.postDelayed(this, 300)
                }
            }
        })
    }

    /**
     * A preset value of 0 cancels the timer, clears the stored time and mode, and reports that no
     * timer is set. Any other value is minutes, stored in the sleep_mins preference and counted
     * down.
     */
    private fun setSleepTimer(
        audioSleepTimerModel: AudioSleepTimerModel,
        sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener
    ) {
        if (audioSleepTimerModel.value == 0) {
            if (::countDownTimer.isInitialized) countDownTimer.cancel()
            Log.d("tick", "cancelled")

            Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", 0)
            Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", 0)
            Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", 0)
            Utils.insertSharedPrefernceIntValues(mContext, "position", "position", 0)

            sleepTimerSetListener.isTimeSet(false)
        } else if (audioSleepTimerModel.value != 0) {
            this.stopCountDownTimer()
            Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", 0)
            Utils.insertSharedPrefernceIntValues(
                mContext,
                "sleep_mins",
                "sleep_mins",
                audioSleepTimerModel.value!!
            )
            Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", 0)


            // A preset of 15 starts a 900,000 ms countdown and resumes playback, because the user
            // started the timer.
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
     * method to mute audio/video
     */
    private fun setSoundOff() {
        // isSoundMute lives in the companion object, so every player instance sees the same flag.
        // The volume saved here is what setSoundOn restores.
        isSoundMute = true
        val currentVolume = mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        Utils.insertSharedPrefernceIntValues(
            mContext, "kitabooSDKPreference", "last_audio_volume",
            currentVolume
        )
        mAudioManager!!.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0)

    }

    /**
     * method to unmute audio/video
     */
    private fun setSoundOn() {
        // Unmutes with the system volume UI shown, then restores the volume setSoundOff saved. If
        // nothing was saved, the default is the current volume.
        isSoundMute = false
        mAudioManager!!.adjustStreamVolume(
            AudioManager.STREAM_MUSIC,
            AudioManager.ADJUST_UNMUTE,
            AudioManager.FLAG_SHOW_UI
        )
        // Back to the volume setSoundOff saved.
        mAudioManager!!.setStreamVolume(
            AudioManager.STREAM_MUSIC,
            Utils.getSharedPreferenceIntValue(mContext, "kitabooSDKPreference", "last_audio_volume",
                mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)),
            0
        )

    }

    /**
     * method to disable subtitle
     */
    private fun setSubtitleOff() {
        // Disables renderer index 2 and stores the off state under "SUBTITLE_STATUS_<bookId>",
        // which getTrackSelector and initVideo read later. Exceptions are caught and dropped.
        try {
            audioSeekBar.getProgress()

            videoCCTextView.setText(PlayerUIConstants.VIDEO_SUB_TITLES_OFF)
            trackSelectorParameters =
                trackSelector!!.buildUponParameters()
                    .setRendererDisabled(RENDERER_INDEX_SUBTITLE, true).build()
            trackSelector!!.setParameters(trackSelectorParameters)

            Utils.insertSharedPreferenceBooleanValue(
                mContext,
                "SUBTITLE_STATUS_$bookId",
                false
            )
        } catch (e: Exception) {
        }
    }

    /**
     * method to enable subtitle
     */
    private fun setSubtitleOn() {
        // Mirror of setSubtitleOff. It enables renderer index 2 and stores true for this book.
        try {
            audioSeekBar.getProgress()
            videoCCTextView.setText(PlayerUIConstants.VIDEO_SUB_TITLES_ON)
            trackSelectorParameters =
                trackSelector!!.buildUponParameters()
                    .setRendererDisabled(RENDERER_INDEX_SUBTITLE, false).build()
            trackSelector!!.setParameters(trackSelectorParameters)

            Utils.insertSharedPreferenceBooleanValue(
                mContext,
                "SUBTITLE_STATUS_$bookId",
                true
            )
        } catch (e: Exception) {
        }
    }

    /**
     * method to set subtitle
     */
    private fun setSubtitles(track: Int) {
        // Overrides every text renderer with one group and stores the requested position under
        // "AUDIO_SUBTITLE_<bookId>". The CC button is hidden once a specific subtitle is applied.
        try {
            currentSubtitlePos = track
            videoCCTextView.setText(PlayerUIConstants.CC_SUBTITLE_VIDEO_IC_TEXT_FILL)

            videoCCTextView.visibility = View.GONE
            val mappedTrackInfo =
                Assertions.checkNotNull<MappingTrackSelector.MappedTrackInfo>(trackSelector!!.currentMappedTrackInfo)
            val selectorParameters = trackSelector!!.parameters
            val parametersBuilder = selectorParameters.buildUpon()
            // Look up the subtitles renderer.
            val rendererCount = mappedTrackInfo.rendererCount
            for (i in 0 until rendererCount) {
                when (mappedTrackInfo.getRendererType(i)) {
                    C.TRACK_TYPE_TEXT -> {
                        // Clear the existing overrides for the subtitles renderer.
                        parametersBuilder.clearSelectionOverrides(i).setRendererDisabled(i, false)
                        // With a single CC entry, group 0 is used. With several entries and
                        // hasNullCC set, position 2 selects group 3. With several entries and no
                        // null entry, group 0 is used.
                        val index = if (_ccList!!.size == 1) {
                            0
                        } else {
                            if (hasNullCC) currentSubtitlePos + 1 else 0
                        }
                        val newSelectionOverride = DefaultTrackSelector.SelectionOverride(index, 0)
                        parametersBuilder.setSelectionOverride(
                            i,
                            mappedTrackInfo.getTrackGroups(i),
                            newSelectionOverride
                        )
                    }
                }
            }
            trackSelector!!.setParameters(parametersBuilder)

            Utils.insertSharedPrefernceIntValues(
                mContext, "currentSubTitle",
                "AUDIO_SUBTITLE_" + bookId,
                currentSubtitlePos
            )

        } catch (e: Exception) {
        }
    }

    /**
     * For each video renderer it clears the overrides and sets one override from the renderer's
     * index and the chosen position. The position is stored under "VIDEO_FRAME_<bookId>".
     */
    private fun setVideoFrame(pos: Int) {
        try {
            currentQualityPos = pos
            val mappedTrackInfo = trackSelector!!.currentMappedTrackInfo
            Assertions.checkNotNull(mappedTrackInfo)

            val parameters = trackSelector!!.parameters.buildUpon()
            var i = 0
            val rendererCount = mappedTrackInfo!!.rendererCount
            while (i < rendererCount) {
                // only video renderers (track type 2) get the quality override
                if (mappedTrackInfo.getRendererType(i) != 2) {
                    i++
                    continue
                }
                parameters.clearSelectionOverrides(i).setRendererDisabled(i, false)

                val override = DefaultTrackSelector.SelectionOverride(i, currentQualityPos)
                parameters.setSelectionOverride(i, mappedTrackInfo.getTrackGroups(i), override)
                i++
            }
            trackSelector!!.setParameters(parameters)
            Utils.insertSharedPrefernceIntValues(mContext, "currentVideoFrame", "VIDEO_FRAME_" + bookId, currentQualityPos)
        } catch (e: Exception) {

        }
    }

    /**
     * Shows nothing until the first ready state has completed loading. Each list that has entries
     * gets a row that opens the matching popup, and the subtitle row toggles directly.
     */
    private fun showMoreVideoOptionPopupMenu(view: View) {
        val popup = PopupMenu(view.context, view)
        if (isMediaLoadingCompleted) {
            // The loading check here repeats the outer one. This early return covers the case
            // where all three option lists are empty.
            if (isMediaLoadingCompleted && _audioList!!.isEmpty() && _ccList!!.isEmpty() && _videoFrameList!!.isEmpty()) {
                return
            }
            val inflater = LayoutInflater.from(mContext)
            val subView = inflater.inflate(R.layout.custom_video_more_option, null)
            // The popup is 500 px wide, with -2 as the layout constant for wrap-content height.
            val params_pref = RelativeLayout.LayoutParams(500, -2)
            params_pref.setMargins(16, 16, 16, 0)
            subView.layoutParams = params_pref
            val window = PopupWindow(subView, 500, -2)

            val llLangLayout = subView.findViewById<LinearLayout>(R.id.llLangLayout)
            val llQualityLayout = subView.findViewById<LinearLayout>(R.id.llQualityLayout)
            val llSubtitleLayout = subView.findViewById<LinearLayout>(R.id.llSubtitleLayout)

            if (_audioList!!.isNotEmpty()) {
                llLangLayout.visibility = View.VISIBLE
                val tvLang = subView.findViewById<TextView>(R.id.iconlang)
                tvLang.typeface = typeFace
                tvLang.text = PlayerUIConstants.LANGUAGE_IC_TEXT
                llLangLayout.setOnClickListener {
                    window.dismiss()
                    navigateVideoCcFrameUpPopUp(
                        0,
                        _audioList!!,
                        currentAudioPos
                    )
                }
            }

            if (_videoFrameList!!.isNotEmpty()) {
                llQualityLayout.visibility = View.VISIBLE
                val tvQualityText = subView.findViewById<TextView>(R.id.iconQuality)
                tvQualityText.typeface = typeFace
                tvQualityText.text = PlayerUIConstants.QUALITY_VIDEO_IC_TEXT
                llQualityLayout.setOnClickListener {
                    window.dismiss()
                    navigateVideoCcFrameUpPopUp(
                        1,
                        _videoFrameList!!,
                        currentQualityPos
                    )
                }
            }

            // Toggles subtitles in place without a dialog, then builds a fresh track selector from
            // the stored state. The row is hidden while subtitles are off.
            llSubtitleLayout.setOnClickListener {
                window.dismiss()

                if (isSubsTitleOn) {
                    setSubtitleOff()
                } else {
                    setSubtitleOn()
                }
                isSubsTitleOn = !isSubsTitleOn
                getTrackSelector(true)
                llSubtitleLayout.visibility = if (isSubsTitleOn) View.VISIBLE else View.GONE

                val tvSubtitleCC = subView.findViewById<TextView>(R.id.iconSubtitle)
                tvSubtitleCC.typeface = typeFace
                tvSubtitleCC.text = PlayerUIConstants.CC_SUBTITLE__1_VIDEO_IC_TEXT
            }

            try {
                window.isOutsideTouchable = true
                window.isFocusable = true
                window.showAsDropDown(view, 0, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Called on STATE_ENDED. It cancels the timer, clears the stored time and mode, and pauses
     * playback.
     */
    internal fun sleepTimeFinished() {
        com.rentalio.exoplayer3.util.Log.d("tick", "gone")
        stopCountDownTimer()
        Log.d("tick", "cancelled")
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "position", "position", 0)
        setPlayPause(false)

    }

    /**
     * getTrackSelector must run before getExoPlayerInstance, because the player is built with the
     * trackSelector field and force-unwraps it. The default load control is used here instead of
     * the tuned one in prepareBookPlayer.
     */
    private fun startAndInflateExoPlayer() {
        val loadControl = DefaultLoadControl()

        val renderersFactory = DefaultRenderersFactory(mContext)
        getTrackSelector(true)
        getExoPlayerInstance(renderersFactory, loadControl)
        startVideo()
    }

    /**
     * Stops the player, moves the seek bar to the given progress and restarts playback through
     * playMedia. With no player it only rewrites the paths.
     */
    private fun startVideo(progress: Int = 0) {

        val file = File(url)

        Log.e("JORDAN_Kaltura", file.toString())


        var uri = Uri.parse(parentPath + File.separator + file.absolutePath)

        // srtUrl is rewritten in place with the parentPath prefix, once. An empty srtUrl stays empty.
        if (srtUrl.length > 0 && !srtUrl.startsWith(parentPath + File.separator)) {
            srtUrl = parentPath + File.separator + srtUrl
        }
        Log.e("JORDAN_SRT_PATH", srtUrl)
        var srtUri = Uri.parse(srtUrl)
        // Without a player the seek bar is left untouched, so this is safe before the player
        // exists. After release, though, the reference is still non-null.
        if (simpleExoPlayer != null) {
            simpleExoPlayer!!.stop()
            audioSeekBar.progress = progress
            playMedia(uri, srtUri)
        }
    }

    // Arabic locale shows Arabic-Indic digits
    fun convertString(stringVar: String): String {
        if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true)) {
            // With "ar" selected, "01:05" becomes "٠١:٠٥". Only the digits 0–9 are swapped;
            // separators are kept.
            val x = stringVar.replace("1", "١").replace("2", "٢")
                .replace("3", "٣").replace("4", "٤").replace("5", "٥")
                .replace("6", "٦").replace("7", "٧").replace("8", "٨")
                .replace("9", "٩").replace("0", "٠")
            return x
        } else {
            return stringVar
        }
    }

    /**
     * Speed-controller callback. It applies the chosen index to the player and the speed label.
     */
    override fun didTapOnApply(speedPosition: Int) {
        setAudioSpeed(speedPosition)
    }

    override fun didTapOnCancelSpeed() {
        Log.e("used in future", "")
    }

    /**
     * Only changes made by the user seek the player. Seek-bar progress 42 seeks to 42,000 ms.
     */
    fun doProgressChange(progress: Int, fromUser: Boolean) {
        if (fromUser) {
            simpleExoPlayer!!.seekTo((progress * 1000).toLong())
            audioSeekBar.progress = progress
        }
    }

    /**
     * false gives the fixed-height, centred layout; true fills the parent below the fullscreen
     * button. On tablets in landscape the container is half the screen width, otherwise the full
     * width.
     */
    fun fullScreen() {

        if (!mIsFullScreenClicked) {
            val landscape = resources.configuration.orientation
            val displaydimention = (mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val layoutParamsPlayer = videoPlayArea.layoutParams as RelativeLayout.LayoutParams
            layoutParamsPlayer.width = LayoutParams.MATCH_PARENT
            if (landscape == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the player width is set from the display's reported height.
                layoutParamsPlayer.width = (mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.height
            }

            // Compact devices get 300 dp in both orientations. Other devices get 400 dp in
            // landscape and 350 dp in portrait; at density 2.0, 400 dp is 800 px.
            if (DeviceUtils.isCompactDevice(mContext)) {
                if (landscape == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutParamsPlayer.height = (300 * mContext.resources.displayMetrics.density).toInt()
                } else {
                    layoutParamsPlayer.height = (300 * mContext.resources.displayMetrics.density).toInt()
                }
            } else {
                if (landscape == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutParamsPlayer.height = (400 * mContext.resources.displayMetrics.density).toInt()
                } else {
                    layoutParamsPlayer.height = (350 * mContext.resources.displayMetrics.density).toInt()
                }
            }

            layoutParamsPlayer.addRule(CENTER_IN_PARENT)
            layoutParamsPlayer.removeRule(RelativeLayout.BELOW)

            videoPlayArea.layoutParams = layoutParamsPlayer


            // The fullscreen button is offered only on non-mobile devices in landscape.
            if (!com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(mContext) && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                topCollapse.visibility = View.VISIBLE
                val params = RelativeLayout.LayoutParams(
                    Resources.getSystem().displayMetrics.widthPixels / 2, LayoutParams.MATCH_PARENT
                )
                if (slideShowPosition) {
                    params.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                } else {
                    params.addRule(ALIGN_PARENT_LEFT, 0)
                }
                parentContainerMarkUp!!.layoutParams = params
                fullscreen.visibility = View.VISIBLE
            } else {
                val params = RelativeLayout.LayoutParams(
                    Resources.getSystem().displayMetrics.widthPixels, LayoutParams.MATCH_PARENT
                )
                if (slideShowPosition) {
                    params.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                } else {
                    params.addRule(ALIGN_PARENT_LEFT, 0)
                }
                parentContainerMarkUp!!.layoutParams = params
                fullscreen.visibility = View.GONE
            }

            // A collapsed player is collapsed again by replaying the collapse click, which also
            // pauses playback.
            if (isCollapseClicked) {
                topCollapse.callOnClick()
            } else {
                topCollapse.text = PlayerUIConstants.PORTRAIT_COLLAPSE_TEXT
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (slideShowPosition) {
                        topCollapse.text = PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT
                    }
                }
            }

        } else {
            // This branch fills the parent and hides the collapse button, so collapse is not
            // offered in this state.
            val layoutParamsPlayer = videoPlayArea.layoutParams as RelativeLayout.LayoutParams
            layoutParamsPlayer.width = LayoutParams.MATCH_PARENT
            val orientation = resources.configuration.orientation
            layoutParamsPlayer.height = LayoutParams.MATCH_PARENT
            layoutParamsPlayer.addRule(BELOW, R.id.fullscreen)
            layoutParamsPlayer.addRule(RelativeLayout.END_OF)
            layoutParamsPlayer.addRule(RelativeLayout.CENTER_IN_PARENT)
            videoPlayArea.layoutParams = layoutParamsPlayer
            topCollapse.visibility = View.GONE

        }
    }

    /**
     * Returns 0 when there is no player.
     */
    fun getCurrentPosition(): Long {
        return if (simpleExoPlayer != null) simpleExoPlayer?.currentPosition ?: 0 else 0
    }

    /**
     * Returns the current moment in UTC, formatted as year-month-day
     * hours:minutes:seconds.milliseconds.
     */
    fun getDateTime(): String {
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC")).time
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        df.timeZone = TimeZone.getTimeZone("UTC")

        val formattedDate = df.format(c)

        return formattedDate
    }

    /**
     * Always creates a new player instance, replacing any existing reference without releasing it.
     */
    fun getExoPlayerInstance(renderersFactory: RenderersFactory,loadControl: DefaultLoadControl){
        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(
            mContext,
            renderersFactory,
            trackSelector!!,
            loadControl, null
        );

    }

    fun getSpeed():Int{
       return speedPosition
    }

    /**
     * Builds a new adaptive selector with a bandwidth meter and disables renderer 2 when this
     * book's stored subtitle switch is off. The showSubtitles argument is not read.
     */
    fun getTrackSelector(showSubtitles:Boolean) {
        val videoTrackSelectionFactory: DefaultBandwidthMeter =
            DefaultBandwidthMeter()
        val videoTrackSelectionFactory1 =
            AdaptiveTrackSelection.Factory(videoTrackSelectionFactory)
        trackSelector = DefaultTrackSelector(
            videoTrackSelectionFactory1
        )
        // The stored value defaults to true, so subtitles start enabled for a book with no saved
        // choice.
        val subtitlesOn =
            Utils.getSharedPreferenceBooleanValue(
                mContext,
                "SUBTITLE_STATUS_" + bookId, true
            )
        // Renderer index 2 is the text (subtitle) renderer
        trackSelectorParameters = trackSelector!!
            .buildUponParameters()
            .setRendererDisabled(
                2, !subtitlesOn!!
            )
            .build()
        trackSelector!!.setParameters(trackSelectorParameters)
    }

    /**
     * Resets the loading state and option lists, restores this book's track, quality, audio and
     * subtitle choices, and applies the speed and play flags. It then ensures a player exists.
     */
    fun initVideo(
        bookId: Long,
        lastPlayedPosition: Int,
        isPlayingSong: Int,
        speed: Int,
        fullScreen: Boolean,
        url: String,
        srtUrl: String
    ) {
        progressBar.setVisibility(View.VISIBLE)
        isMediaAudio = false;
        this.bookId = bookId
        this.mMediaUrl = url
        this.isPlayingSong = isPlayingSong
        this.fullScreen = fullScreen
        isMediaLoadingCompleted = false
        this.lastPlayedPosition = lastPlayedPosition
        _audioList = ArrayList()
        _ccList = ArrayList()
        _videoFrameList = ArrayList()
        // Each saved choice is keyed by book, so different books keep their own selections.
        currentSubtitlePos = Utils.getSharedPreferenceIntValue(
            mContext, "currentSubTitle",
            "AUDIO_SUBTITLE_" + bookId,
            0
        )
        currentQualityPos = Utils.getSharedPreferenceIntValue(
            mContext, "currentVideoFrame",
            "VIDEO_FRAME_" + bookId,
            0
        )
        currentAudioPos = Utils.getSharedPreferenceIntValue(
            mContext, "currentAudioTrack",
            "AUDIO_TRACK_" + bookId, 0
        )

        isSubsTitleOn = Utils.getSharedPreferenceBooleanValue(
            mContext,
            "SUBTITLE_STATUS_" + bookId, true
        )
        videoNextTextView.setVisibility(View.GONE)
        prevVideoTextView.setVisibility(View.GONE)
        videoBookMarkImageView.setVisibility(View.GONE)


        if (isSubsTitleOn) {
            srtUrl.length
        }
        // -1 leaves the current speed index in place.
        if (speed != -1) {
            speedPosition = speed;
        }
        if (isPlayingSong != -1) {
            this.isPlayingSong = isPlayingSong;
        }
        if (fullScreen) {
            preMode = 1
        }

        // The second assignment replaces the first, so the label shows the speed text without
        // digit conversion.
        videoSpeedTextView.setText(
            convertString((HDNarrationSpeedController.getAudioNarrationSpeedList(mContext)
                .get(speedPosition) as AudioNarrationSpeedModel).speed))
        videoSpeedTextView.setText(
            (HDNarrationSpeedController.getAudioNarrationSpeedList(mContext)
                .get(speedPosition) as AudioNarrationSpeedModel).speed)
        ViewUtils.a(videoSpeedTextView)
        // Keeps the text after the last "/": "a/b/c.mp4" gives "c.mp4". A url with no "/" is kept
        // whole, because lastIndexOf returns -1.
        fileName=mMediaUrl.substring(mMediaUrl.lastIndexOf("/")+1,mMediaUrl.length)

        // Registers this view to receive the speed controller's apply and cancel callbacks.
        HDNarrationSpeedController.addCallBack(this);

        initPlayer()

    }

    fun initVideoLayoutView() {
        val inflater =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating with this view as root attaches the controls directly into the player view.
        val view = inflater.inflate(R.layout.custom_markup_video_book_controller_view, this)

        videoPlayArea = view.findViewById<View>(R.id.videoPlayArea) as RelativeLayout
        videoForwardTextView = findViewById<View>(R.id.videoForwardTextView) as TextView
        videoCCTextView = findViewById<View>(R.id.videoCCTextView) as TextView
        rewindVideoTextView = findViewById<View>(R.id.rewindVideoTextView) as TextView
        btn_sound = findViewById<View>(R.id.btn_sound) as TextView
        fullscreen = view.findViewById<View>(R.id.fullscreen) as TextView
        videoMoreTextView = findViewById<View>(R.id.videoMoreTextView) as TextView
        videoPlayPauseTextView = findViewById<View>(R.id.videoPlayPauseTextView) as TextView
        videoSpeedTextView = findViewById<View>(R.id.videoSpeedTextView) as TextView
        videoEndTime = findViewById<View>(R.id.videoEndTime) as TextView
        videoStartTime = findViewById<View>(R.id.videoStartTime) as TextView
        prevVideoTextView = findViewById<View>(R.id.prevVideoTextView) as TextView
        videoView = view.findViewById<View>(R.id.videoView) as SimpleExoPlayerView
        videoNextTextView = findViewById<View>(R.id.videoNextTextView) as TextView
        videoBookMarkImageView = findViewById<View>(R.id.videoBookMarkImageView) as TextView
        llCcLayout = findViewById<View>(R.id.llCcLayout) as LinearLayout
        player_controller_layout = findViewById<View>(R.id.player_controller_layout) as RelativeLayout
        videoBottomRelativeLayout = findViewById<View>(R.id.videoBottomRelativeLayout) as RelativeLayout
        var orientation = resources.configuration.orientation
        var defaultInLineViewLayoutParams =
            videoPlayArea.layoutParams as RelativeLayout.LayoutParams
        // The inline player height follows the same scale as fullScreen: 300 dp on small screens,
        // else 400 dp in landscape and 350 dp in portrait.
        if (DeviceUtils.isSmallScreen(mContext)) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                defaultInLineViewLayoutParams.height =
                    (mContext.resources.displayMetrics.density * 300).toInt()
            } else {
                defaultInLineViewLayoutParams.height =
                    (mContext.resources.displayMetrics.density * 300).toInt()
            }
        } else {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                defaultInLineViewLayoutParams.height =
                    (mContext.resources.displayMetrics.density * 400).toInt()
            } else {
                defaultInLineViewLayoutParams.height =
                    (mContext.resources.displayMetrics.density * 350).toInt()
            }
        }
        defaultInLineViewLayoutParams.addRule(RelativeLayout.END_OF)
        defaultInLineViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        videoPlayArea.layoutParams = defaultInLineViewLayoutParams

        topCollapse = view.findViewById<View>(R.id.text_collapse) as TextView
        topExpand = view.findViewById<View>(R.id.text_expand) as TextView
        topCollapse.setTypeface(typeFace)
        topCollapse.setTextColor(resources.getColor(R.color.black))
        topCollapse.setAllCaps(false)
        topCollapse.setText(PlayerUIConstants.PORTRAIT_COLLAPSE_TEXT)
        topExpand.setTypeface(typeFace)
        topExpand.setTextColor(resources.getColor(R.color.black))
        topExpand.setAllCaps(false)
        topExpand.setText(PlayerUIConstants.PORTRAIT_EXPAND_TEXT)
        parentContainerMarkUp = view.findViewById<View>(R.id.parentContainerMarkUp) as RelativeLayout


        // On a tablet in landscape, the popup player takes half of the screen width
        if (!isInLine && !com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(mContext) && (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            val params = RelativeLayout.LayoutParams(
                Resources.getSystem().displayMetrics.widthPixels / 2,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            if (slideShowPosition) {
                topCollapse.setText(
                    PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT
                )
                // -1 is the value of RelativeLayout.TRUE, so the container docks to the right
                // edge.
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1)
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0)

            }
            parentContainerMarkUp!!.layoutParams = params
        }

        // Called before audioSeekBar is assigned; updatePlayerButtonVisibility checks for that
        // before touching the seek bar.
        updatePlayerButtonVisibility(true)

        audioSeekBar = findViewById(R.id.audioSeekBar)
        mAudioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // With the stream at volume 0, the view starts muted and the sound button shows the off
        // icon.
        onVolumeDown(mAudioManager)

        videoForwardTextView.setTypeface(typeFace)
        videoCCTextView.setTypeface(typeFace)

        videoForwardTextView.text = "\u04b8"
        videoCCTextView.text = PlayerUIConstants.VIDEO_SUB_TITLES_ON
        ViewUtils.configureIcon(videoForwardTextView)
        rewindVideoTextView.setTypeface(typeFace)
        rewindVideoTextView.text = "\u04b4"
        ViewUtils.configureIcon(rewindVideoTextView)
        btn_sound.setTypeface(typeFace)
        fullscreen.setTypeface(typeFace)
        ViewUtils.configureIcon(fullscreen)
        videoMoreTextView.setTypeface(typeFace)
        videoMoreTextView.setVisibility(GONE)
        ViewUtils.configureIcon(videoMoreTextView)
        videoMoreTextView.text = PlayerUIConstants.TB_MENU_ICON
        mirrorText(btn_sound)
        videoPlayPauseTextView.setTypeface(typeFace)
        progressBar = view.findViewById(R.id.videoProgressbar)
        audioSeekBar = findViewById(R.id.audioSeekBar)
        audioSeekBar.setProgressDrawable(
            ContextCompat.getDrawable(
                mContext,
                R.drawable.audio_progress_drawable
            )
        )
        closeButton = view.findViewById(R.id.close_btn)
        shiftButton = view.findViewById(R.id.shiftIcon)
        closeButton.setTypeface(typeFace)
        shiftButton.setTypeface(typeFace)
        ViewUtils.configureIcon(closeButton)
        ViewUtils.configureIcon(shiftButton)
        videoSpeedTextView.setText(
            convertString(
                HDNarrationSpeedController.getAudioNarrationSpeedList(
                    mContext
                )[speedPosition].speed
            )
        )

        videoEndTime.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.textColor))
        videoStartTime.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.textColor))
        videoPlayPauseTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.iconsColor))
        videoForwardTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.iconsColor))
        rewindVideoTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.iconsColor))
        videoSpeedTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.iconsColor))
        videoMoreTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.iconsColor))
        videoCCTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.iconsColor))

        closeButton.setText("2")
        shiftButton.setText("\u0278")
        fullscreen.setText("\u1eab")
        videoSpeedTextView.setOnClickListener(this)
        btn_sound.setOnClickListener(this)
        videoPlayPauseTextView.setOnClickListener(this)
        rewindVideoTextView.setOnClickListener(this)
        videoForwardTextView.setOnClickListener(this)
        closeButton.setOnClickListener(this)
        topCollapse.setOnClickListener(this)
        topExpand.setOnClickListener(this)
        shiftButton.setOnClickListener(this)
        // On mobile devices the collapse and expand buttons are always hidden.
        if (com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(mContext)) {
            topCollapse.setVisibility(GONE)
            topExpand.setVisibility(GONE)
        }

        if (isFullscreenClicked) {
            shiftButton.setVisibility(GONE)
        }
        videoSpeedTextView.setVisibility(GONE)
        fullscreen.setOnClickListener(this)

        // Fullscreen is hidden for inline players and in portrait.
        if (isInLine || resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            fullscreen.setVisibility(GONE)
        videoCCTextView.setOnClickListener(this)
        prevVideoTextView.setOnClickListener(this)
        prevVideoTextView.setVisibility(GONE)
        rewindVideoTextView.setVisibility(GONE)
        videoMoreTextView.setOnClickListener(this)

        // On first construction the player does not exist yet, so it is built and started here,
        // before initVideo runs.
        if (simpleExoPlayer == null) {
            startAndInflateExoPlayer()
        } else {
            startVideo()
        }

    }

    /**
     * Mirrors the given text view horizontally when the selected language is Arabic.
     */
    fun mirrorText(textView: TextView) {
        val language = SDKManager.getInstance().selectedLanguage
        if (language.equals("ar", ignoreCase = true)) {
            // A negative horizontal scale draws the view mirrored.
            textView.scaleX = -1f
            textView.scaleY = 1f
            textView.translationX = 1f
        }
    }

    /**
     * All control taps arrive here. The forward and rewind buttons swap roles when the language is
     * "ar".
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.audioPlayPauseButtonTextView, R.id.videoPlayPauseTextView -> {
                val exoPlayerState = simpleExoPlayer!!.playbackState
                // At the end of the media, a tap toggles playback and seeks to 0, then applies
                // played after 500 ms. Since STATE_ENDED left played true and isPlaying false,
                // playback restarts from the beginning and played becomes false.
                if (exoPlayerState == Player.STATE_ENDED) {
                    playPause()
                    simpleExoPlayer!!.seekTo(0)
                    audioSeekBar.progress = 0
                    val handler = Handler(Looper.myLooper()!!)
                    handler.postDelayed({
                        if (simpleExoPlayer != null) {
                            setPlayPause(played)
                            played = !played
                            Log.e("setPlayPause", played.toString())
                        }
                    }, 500)
                } else {
                    // The tap applies the opposite of the current play state, and played keeps the
                    // state for the next tap.
                    setPlayPause(!isPlaying)
                    // played records the state the tap just applied.
                    played = !isPlaying
                    Log.e("setPlayPause", played.toString())
                }
            }
            R.id.audioForwardTextViewView, R.id.videoForwardTextView -> {
                val language = SDKManager.getInstance().selectedLanguage
                if (language.equals("ar", ignoreCase = true)) {
                    rewindVideo()
                } else {
                    forwardVideo()
                }
            }
            R.id.audioRewindTextView, R.id.rewindVideoTextView -> {
                val language = SDKManager.getInstance().selectedLanguage
                if (language.equals("ar", ignoreCase = true)) {
                    forwardVideo()
                } else {
                    rewindVideo()
                }
            }
            R.id.audioSpeedTextView, R.id.videoSpeedTextView -> navigateToSpeedUpPopUp()
            R.id.videoMoreTextView -> showMoreVideoOptionPopupMenu(videoMoreTextView)
            R.id.btn_sound -> {
                // The current icon text decides the action, so the label must be exactly SOUND_ON
                // or SOUND_OFF for the toggle to work.
                if (btn_sound.text == PlayerUIConstants.SOUND_ON) {
                    setSoundOff()
                    btn_sound.text = PlayerUIConstants.SOUND_OFF

                } else {
                    setSoundOn()
                    btn_sound.text = PlayerUIConstants.SOUND_ON

                }
            }
            R.id.close_btn -> {
                // Clearing the stored position makes the next player start from
                // lastPlayedPosition. The player is released before the activity closes the video.
                SDKManager.getInstance().setCurrentVideoPosition(-1L)
                isPlaying = false
                simpleExoPlayer?.release()
                isBackpressed = true
                SDKManager.getInstance().setmIsVideoMarkupClicked(false)
                GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION)
                (mContext as CustomMarkupBookPlayerActivity).closeVideo()
            }
            R.id.shiftIcon -> {
                // Releases the player and switches the navigation mode before the activity shows
                // the draggable player. The stored position is kept, unlike with close.
                simpleExoPlayer?.release()

                isBackpressed = true
                SDKManager.getInstance().setmIsVideoMarkupClicked(false)
                GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION)
                (mContext as CustomMarkupBookPlayerActivity).playDraggableVideo()
            }
            R.id.videoCCTextView -> {
                // Flips the renderer and the flag together. The choice is also saved per book
                // inside setSubtitleOff and setSubtitleOn.
                if (isSubsTitleOn) {
                    setSubtitleOff()
                } else {
                    setSubtitleOn()
                }
                isSubsTitleOn = !isSubsTitleOn
            }
            R.id.fullscreen -> {
                // Ignored for inline players. On tablets in landscape the container first widens
                // to the full screen width, then the flag flips and fullScreen applies it.
                if (!isInLine) {
                    if (!com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(mContext) && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        val metrics = Resources.getSystem().displayMetrics
                        val width = metrics.widthPixels
                        val params = LayoutParams(width, LayoutParams.MATCH_PARENT)
                        if (slideShowPosition) {
                            params.addRule(ALIGN_PARENT_RIGHT, -1)
                        } else {
                            params.addRule(ALIGN_PARENT_LEFT, 0)
                        }
                        parentContainerMarkUp!!.layoutParams = params
                    }
                    mIsFullScreenClicked = !mIsFullScreenClicked
                    fullScreen()
                }
            }
            R.id.text_collapse -> {
                // Shrinks the container to a 100 px strip, hides the close, shift and collapse
                // buttons, shows expand and pauses playback. isCollapseClicked lets fullScreen
                // repeat this.
                if (!DeviceUtils.isCollapseDisabled(mContext)) {
                    isCollapseClicked = true
                    val params = LayoutParams(100, LayoutParams.MATCH_PARENT)
                    topExpand.text = PlayerUIConstants.PORTRAIT_EXPAND_TEXT
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        fullscreen.visibility = View.GONE
                        if (slideShowPosition) {
                            topExpand.text = PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_EXPAND_TEXT
                            params.addRule(ALIGN_PARENT_RIGHT, -1)
                        } else {
                            params.addRule(ALIGN_PARENT_LEFT, 0)
                        }
                    }
                    parentContainerMarkUp!!.layoutParams = params
                    topCollapse.visibility = View.GONE
                    closeButton.visibility = View.GONE
                    shiftButton.visibility = View.GONE
                    topExpand.visibility = View.VISIBLE
                    setPlayPause(false)
                }
            }
            // Restores a full-size container (half width in landscape), brings the buttons back
            // and resumes playback.
            R.id.text_expand -> {
                if (!DeviceUtils.isCollapseDisabled(mContext)) {
                    isCollapseClicked = false
                    var params = LayoutParams(-1, -1)
                    topCollapse.text = PlayerUIConstants.PORTRAIT_COLLAPSE_TEXT
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        fullscreen.visibility = View.VISIBLE
                        val widthPixels = Resources.getSystem().displayMetrics.widthPixels
                        params = LayoutParams(widthPixels / 2, LayoutParams.MATCH_PARENT)
                        if (slideShowPosition) {
                            topCollapse.text = PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT
                            params.addRule(ALIGN_PARENT_RIGHT, -1)
                        } else {
                            params.addRule(ALIGN_PARENT_LEFT, 0)
                        }
                    }
                    parentContainerMarkUp!!.layoutParams = params
                    topCollapse.visibility = View.VISIBLE
                    closeButton.visibility = View.VISIBLE
                    shiftButton.visibility = View.VISIBLE
                    topExpand.visibility = View.GONE
                    setPlayPause(true)
                }
            }
        }
    }

    /**
     * A configuration change only stops the countdown and keeps the stored time. A real destroy
     * also deletes the encrypted copy, stops any service and clears the timer preferences.
     */
    fun onDestroyCalled(configChange: Boolean) {
        if (!configChange) {
            // For a url "book/v.mp4" the file removed is "book/v_encrypt.mp4".
            val encryptedMediaFile =
                File(FilenameUtils.removeExtension(mMediaUrl) + "_" + "encrypt" + "." + FilenameUtils.getExtension(mMediaUrl))
            if (encryptedMediaFile.exists()) {
                encryptedMediaFile.delete()
            }
        }
        if (!configChange && intent != null) {
            mContext!!.stopService(intent)
        }
        if (configChange) {
            stopCountDownTimer()
        } else {
            dissolvedTimer()
        }
    }

    /**
     * Player errors are routed to the in-place recovery branch of onPlayerError.
     */
    override fun onPlayerError(error: ExoPlaybackException) {
        onPlayerError(true)
    }

    /**
     * Buffering shows the spinner. The first ready state runs onMediaReady, and every ready state
     * hides the spinner and restarts polling. The end of the media pauses playback and clears any
     * sleep timer.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        Log.e("playerState", "Service onPlayerStateChanged $playbackState")
        when (playbackState) {
            Player.STATE_BUFFERING -> progressBar.visibility = View.VISIBLE
            Player.STATE_READY -> {
                // The flag is set after onMediaReady, whose main work is posted and so runs later.
                if (!isMediaLoadingCompleted) {
                    onMediaReady()
                    isMediaLoadingCompleted = true
                }
                progressBar.visibility = View.GONE
                setProgress()
            }
            // At the end, forward is dimmed and the timer is cleared twice. played is set true so
            // the next tap on an ended video starts from the start.
            Player.STATE_ENDED -> {
                videoForwardTextView.isEnabled = false
                videoForwardTextView.alpha = 0.5f
                progressBar.visibility = View.GONE
                setPlayPause(false)
                if (::sleepTimerSetListener.isInitialized) sleepTimerSetListener.isTimeSet(
                    false
                )
                sleepTimeFinished()
                stopTimeOnExoStateEnd()
                played = true
            }
        }
    }

    /**
     * Reapplies the play state and speed only when a player exists. The position argument is not
     * applied here.
     */
    fun onRestoreInstanceState(
        isPlaying: Boolean,
        speedPos: Int,
        pLastPlayedPosition: Int
    ) {
        if (simpleExoPlayer != null) {
            setPlayPause(isPlaying)
            setAudioSpeed(speedPos)
        }
    }

    /**
     * The dialog is opened before the listener field is assigned. The Apply handler uses the
     * parameter, so it does not depend on this order.
     */
    fun onSleepTimerClicked(sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener) {
        openSleepTimer(sleepTimerSetListener)
        this.sleepTimerSetListener = sleepTimerSetListener
    }

    /**
     * Pauses playback unless the media is audio. initVideo sets isMediaAudio to false.
     */
    fun onStopCalled() {
        if (!isMediaAudio) {
            if (simpleExoPlayer != null) {
                simpleExoPlayer!!.playWhenReady = false
            }
        }
    }

    /**
     * Volume is current / max for the music stream: 0 of 15 gives 0.0, which mutes (if not already
     * muted) and shows the off icon. Any non-zero level only refreshes the icon.
     */
    fun onVolumeDown(audioManager: AudioManager?) {
        val volume = (audioManager!!
            .getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
        if (volume == 0f) {
            if (!isSoundMute) setSoundOff()
            btn_sound.text = PlayerUIConstants.SOUND_OFF

        }
        ViewUtils.update(btn_sound)
    }

    fun onVolumeUp() {
        if (btn_sound.text == PlayerUIConstants.SOUND_OFF) {
            setSoundOn()
            btn_sound.text = PlayerUIConstants.SOUND_ON

        }
    }

    fun playPause() {
        setPlayPause(!isPlaying)
    }

    fun retryPlaying() {
        startVideo()
    }

    /**
     * -1 keeps the current index. The player speed is set only when a player exists, but the label
     * is always updated.
     */
    fun setAudioSpeed(position: Int) {
        if (position != -1) {
            speedPosition = position
        }
        if (simpleExoPlayer != null) {
            val playbackParameters = PlaybackParameters(
                (HDNarrationSpeedController.getVideoSpeedList(mContext)[speedPosition] as AudioNarrationSpeedModel).speedInfo
            )
            simpleExoPlayer!!.playbackParameters = playbackParameters
        }
        videoSpeedTextView.text =
            convertString((HDNarrationSpeedController.getVideoSpeedList(
                mContext
            )[speedPosition] as AudioNarrationSpeedModel).speed)
    }

    /**
     * Converts the parts to milliseconds: 1 hour 30 minutes gives (3,600 + 1,800) × 1,000 =
     * 5,400,000. Any earlier countdown is cancelled before the new one starts.
     */
    fun setCountDownTimer(
        hours: Int,
        minutes: Int,
        seconds: Int,
        isUserStarted: Boolean,
        sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener
    ){
        this.sleepTimerSetListener = sleepTimerSetListener
        val timeRemainingInMilliSeconds: Long =
            ((hours * 60L * 60L) + (minutes * 60L) + seconds) * 1000

        Log.d("tick", "new")

        if (this::countDownTimer.isInitialized){
            countDownTimer.cancel()
        }
        // Ticks every second with no work per tick. When the timer finishes, it pauses playback
        // and reports that no timer is set.
        countDownTimer = object : CountDownTimer(timeRemainingInMilliSeconds, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                setPlayPause(false)
                sleepTimerSetListener.isTimeSet(false)
            }
        }
        countDownTimer.start()

        // A user-started timer also resumes playback.
        if (isUserStarted) {
            setPlayPause(true)
        }
    }

    fun setFullScreenIcon() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreenIconToZoomOut()
        }
    }

    fun setFullScreenIconToZoomOut() {
        fullscreen.text = "\u1eab"
    }

    fun setFullScreenValue(`val`: Boolean) {
        mIsFullScreenClicked = `val`
    }

    /**
     * Requires a player: it force-unwraps simpleExoPlayer. Pausing snaps the seek bar to the
     * current second, and playing restarts the polling loop.
     */
    fun setPlayPause(play: Boolean) {
        isPlaying = play
        simpleExoPlayer!!.playWhenReady = play

        if (!isPlaying) {
            videoPlayPauseTextView.text = PlayerUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT
            videoPlayPauseTextView?.let {
                ViewUtils.updateIconView(it)
            }
            val mediaProgress: Int =
                (simpleExoPlayer!!.currentPosition.toInt() / 1000)
            audioSeekBar.progress = mediaProgress
        } else {
            setProgress()
            val accessibilityImportance = importantForAccessibility
            videoPlayPauseTextView.text = PlayerUIConstants.DOWNLOAD_PAUSE_IC_TEXT
            videoPlayPauseTextView?.let {
                ViewUtils.updateIconView(it)
            }
        }
    }

    /**
     * Sets right-to-left layout only for "ar" and left-to-right otherwise.
     */
    fun setRTLDirection(view: View) {
        val currentContentLanguage: String? = SDKManager.getInstance().selectedLanguage
        if (currentContentLanguage.equals("ar", ignoreCase = true)) {
            view.layoutDirection = View.LAYOUT_DIRECTION_RTL
        } else {
            view.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
    }

    /**
     * For "ar", text is end-aligned and resolves right to left; otherwise it is forced left to
     * right and start-aligned.
     */
    fun setTextDirection(textView: TextView) {
        val currentContentLanguage: String? = SDKManager.getInstance().selectedLanguage
        if (currentContentLanguage.equals("ar", ignoreCase = true)) {
            textView.textDirection = View.TEXT_DIRECTION_ANY_RTL
            textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            textView.gravity = Gravity.END
        } else {
            textView.textDirection = View.TEXT_DIRECTION_LTR
            textView.gravity = Gravity.START
        }
    }

     fun speedSetCancel() {
        Log.e("used in future", "")
    }

    /**
     * Does nothing if no timer was ever created.
     */
    fun stopCountDownTimer(){
        if (this::countDownTimer.isInitialized) {
            countDownTimer.cancel()

            Log.d("tick", "cancelled")
        }
    }

    /**
     * Cancels the timer if one exists, clears the stored time and mode, and tells any registered
     * listener that no timer is set.
     */
    fun stopTimeOnExoStateEnd(){
        if (this::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }

        Log.d("tick", "cancelled")

        Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "position", "position", 0)

        if (this::sleepTimerSetListener.isInitialized) {
            sleepTimerSetListener.isTimeSet(false)
        }

    }

    /**
     * Integer division splits the time: 3,725,000 ms gives "1:02:05", and 65,000 ms gives "01:05"
     * because the hour field is dropped at 0. Digits are then converted for "ar".
     */
    fun stringForTime(timeMs: Int): String? {
        val formatBuilder = StringBuilder()
        val formatter =
            Formatter(formatBuilder, Locale.getDefault())
        val totalSeconds = timeMs / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        formatBuilder.setLength(0)
        return if (hours > 0) convertString(formatter.format("%d:%02d:%02d", hours, minutes, seconds)
            .toString()) else convertString(formatter.format("%02d:%02d", minutes, seconds).toString())
    }

    /**
     * Tapping the selected chapter toggles play and pause. Tapping another chapter plays it and
     * seeks to its start.
     */
    fun tapOnPlayPause(content: TocItem, position: Int, selected: Boolean) {
        if (selected && isPlaying) {
            setPlayPause(false)
        } else if (selected && !isPlaying) {
            setPlayPause(true)
        } else {
            setPlayPause(true)
            // The text after the first "=" is whole seconds: a url ending "t=90" seeks to 90,000
            // ms. A url with no "=" throws.
            val sec = content.url.split("=")
            val secondsFormatted = sec[1].toLong()
            val seekTime = secondsFormatted * 1000
            simpleExoPlayer!!.seekTo(seekTime)
            playingChapterPosition = position
        }
    }

    /**
     * Same as tapOnPlayPause, but the start comes from the content's seek_time in seconds.
     */
    fun tapOnVideoPlayPause(content: Content, position: Int, selected: Boolean) {
        if (selected && isPlaying) {
            setPlayPause(false)
        } else if (selected && !isPlaying) {
            setPlayPause(true)
        } else {
            setPlayPause(true)
            val sec: Long = content.seek_time.toLong()
            val seekTime = sec * 1000
            simpleExoPlayer!!.seekTo(seekTime)
            playingChapterPosition = position
        }

    }

    /**
     * Only tablets in portrait take the given size. Other devices keep their layout.
     */
    fun updateMediaAspectRatio(height: Int, mediaWidth: Int) {
        val isTablet = DeviceUtils.isTablet(
            mContext
        )
        if (isTablet && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        ) {
            val params = videoPlayArea.layoutParams as LayoutParams
            params.height = height
            params.width = mediaWidth
            videoPlayArea.minimumWidth = 300
            videoPlayArea.setLayoutParams(params)
        }
    }

    /**
     * true hides the controls, seek bar and CC row. The speed label stays hidden either way.
     */
    fun updatePlayerButtonVisibility(disable: Boolean) {
        llCcLayout.visibility = if (disable) View.GONE else View.VISIBLE
        videoSpeedTextView.visibility = View.GONE
        player_controller_layout.visibility = if (disable) View.GONE else View.VISIBLE
        videoBottomRelativeLayout.visibility = if (disable) View.GONE else View.VISIBLE
        if (this::audioSeekBar.isInitialized) {
            audioSeekBar.visibility = if (disable) View.GONE else View.VISIBLE
        }
    }

    /**
     * false rebuilds the layout and a new player and shows the controls after 5 seconds. true
     * keeps the current player and leaves the controls visible with the spinner hidden.
     */
    fun onPlayerError(fromPlayer: Boolean) {
        if (!fromPlayer) {
            initVideoLayoutView()
            startAndInflateExoPlayer()

            // The 5,000 ms delay runs on the calling looper and checks again that a player exists.
            Handler(Looper.myLooper()!!).postDelayed({
                if (simpleExoPlayer != null) {
                    videoView.player = simpleExoPlayer
                    updatePlayerButtonVisibility(true)
                    player_controller_layout.visibility = View.VISIBLE
                    progressBar.visibility = View.VISIBLE
                }
            }, 5000)

        } else {
            // The hide call is followed at once by a show, so this path ends with the controls
            // visible.
            if (simpleExoPlayer != null) {
                videoView.player = simpleExoPlayer
                updatePlayerButtonVisibility(true)
                player_controller_layout.visibility = View.VISIBLE
            }
            updatePlayerButtonVisibility(false)
            player_controller_layout.visibility = View.VISIBLE

            progressBar.visibility = View.GONE
        }
        // Resetting the flag makes the next ready state run onMediaReady again.
        isMediaLoadingCompleted = false
    }

    /**
     * Stores the custom hours, minutes and seconds, replaces any running countdown, and resumes
     * playback.
     */
    private fun setSleepTimer(hr: Int, mins: Int, seconds: Int, sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener){
        stopCountDownTimer()
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", hr)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", mins)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", seconds)
        setCountDownTimer(hr, mins, seconds, true, sleepTimerSetListener)
    }

    override fun onLoadingChanged(isLoading: Boolean) {}

    override fun onTracksChanged(
        trackGroups: TrackGroupArray,
        trackSelections: TrackSelectionArray
    ) {
    }

    /**
     * Tuning constants and one flag shared by all players.
     */
    companion object {
        /**
         * The buffer values are milliseconds, passed to the load control in the order min, max,
         * start playback and after rebuffer.
         */
        private const val BUFFER_SEGMENT_SIZE = 1000
        private const val BUFFER_SEGMENTS_ATLEAST = 5 * 1000
        private const val INITIAL_BUFFER_SEGMENT_SIZE = 500
        private const val REBUFFER_SEGMENT_SIZE = 1000

        /**
         * Shared mute state. onVolumeDown skips a second mute while it is true.
         */
        var isSoundMute: Boolean = false

        private const val RENDERER_INDEX_SUBTITLE = 2
    }
}
