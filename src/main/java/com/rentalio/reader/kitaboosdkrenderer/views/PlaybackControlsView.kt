/*
 * A custom view that draws video playback controls, two time bars and caption and sound buttons,
 * and drives the KalturaPlayer handed to it through setPlayer. A self-rescheduling progress loop
 * reads duration, position and buffered position about once a second and pushes them into both
 * time bars and the time labels. The loop stops when setPlayerState reports IDLE or when release
 * is called. All button clicks go through one onClick that seeks, plays, pauses, mutes or opens
 * the caption list. The caption list is built from PKTracks in setCCList, and the chosen index
 * lives in GlobalDataManager. setStatusUpdateListener must run before any full-screen or caption
 * click, because those paths call the listener without a check.
 */
package com.rentalio.reader.kitaboosdkrenderer.views

import android.content.Context
import android.graphics.Typeface
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rentalio.bookreader.views.audiobook.CustomMarkupBookPlayer
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.commons.iconify.Typefaces
import com.rentalio.commons.utils.Utils
import com.rentalio.reader.kitaboosdkrenderer.KalturaVideoCCAdapter
import com.rentalio.reader.kitaboosdkrenderer.R
import com.rentalio.reader.kitaboosdkrenderer.TrackItem
import com.rentalio.reader.kitaboosdkrenderer.interfaces.KalturaCCCallback
import com.rentalio.reader.kitaboosdkrenderer.interfaces.KalturaCCStatusCallback
import com.rentalio.commons.notifier.GlobalDataManager
import com.kaltura.android.exoplayer2.C
import com.kaltura.android.exoplayer2.Player
import com.kaltura.android.exoplayer2.Timeline
import com.kaltura.android.exoplayer2.ui.DefaultTimeBar
import com.kaltura.android.exoplayer2.ui.TimeBar
import com.kaltura.playkit.PlayerState
import com.kaltura.playkit.player.PKTracks
import com.kaltura.playkit.player.TextTrack
import com.kaltura.tvplayer.KalturaPlayer
import java.util.Formatter
import java.util.Locale

class PlaybackControlsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener, KalturaCCCallback {

    /**
     * Scale shared by progressBarValue and positionValue, so a progress value runs from 0 to 100.
     */
    private val PROGRESS_BAR_MAX: Int = 100

    private lateinit var btnPlay: ImageButton
    private lateinit var btnPause: ImageButton

    /**
     * Player
     */
    private var player: KalturaPlayer? = null

    private lateinit var typeFace: Typeface
    private lateinit var seekBar: DefaultTimeBar
    private lateinit var _inlineSeekBar: DefaultTimeBar
    private lateinit var tvTime: TextView
    private lateinit var tvCurTime: TextView
    private var playerState: PlayerState? = null

    private lateinit var _inlineControllerParent: RelativeLayout
    private lateinit var _controllerParent: RelativeLayout
    private lateinit var _ccAdapterList: RecyclerView

    /**
     * Read without a check by the full-screen click, the caption click and the delayed close in
     * onCCItemSelected, so any of those before setStatusUpdateListener throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _listener: KalturaCCStatusCallback
    // Audio Manager
    var mAudioManager: AudioManager? = null

    /**
     * Kept as one instance so removeCallbacks in updateProgress and release cancels exactly the
     * pending tick.
     */
    private val updateProgressAction: Runnable = Runnable { this.updateProgress() }
    private val formatBuilder: StringBuilder = StringBuilder()
    /**
     * Writes into formatBuilder, which stringForTime empties before each call so results do not
     * pile up.
     */
    private val formatter: Formatter = Formatter(formatBuilder, Locale.getDefault())
    private val componentListener: ComponentListener = ComponentListener()
    /**
     * True between onScrubStart and onScrubStop, and while it is set updateProgress leaves the
     * thumb and current-time label alone so the loop does not pull them back under the user's
     * finger.
     */
    private var dragging: Boolean = false

    /**
     * Assigned only in setCCList when at least one text track exists, and read by setCCAdapter and
     * setCCPosition.
     */
    private lateinit var textTrackItems: Array<TrackItem?>

    /**
     * The layout must be inflated and the typeface loaded before initPlaybackControls, because it
     * looks up views and applies the typeface right away.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.exo_playback_control_view_old, this)
        typeFace = Typefaces.get(context, resources.getString(R.string.kitaboo_font_file_name))
        initPlaybackControls()
    }

    private fun initPlaybackControls() {
        // initialize buttons
        btnPlay = findViewById<View>(R.id.play) as ImageButton
        btnPause = findViewById<View>(R.id.pause) as ImageButton
        _ccAdapterList = findViewById<View>(R.id.cc_adapter) as RecyclerView
        _controllerParent = findViewById(R.id.controller_parent_kaltura)
        _inlineControllerParent = findViewById(R.id.inline_controller_parent)
        // set font
        findViewById<TextView>(R.id.btn_sound).setTypeface(typeFace)

        findViewById<TextView>(R.id.btn_sound).setOnClickListener(this)
        btnPlay.setOnClickListener(this)
        btnPause.setOnClickListener(this)
        findViewById<TextView>(R.id.text_cc).setOnClickListener(this)
        findViewById<TextView>(R.id.inline_text_cc).setOnClickListener(this)

        // initialize and configure SeekBar
        seekBar = findViewById<View>(R.id.progress) as DefaultTimeBar
        // The inline bar gets the same colours as the main bar and the same componentListener, so
        // scrubbing either bar sets dragging and seeks the player.
        val inlineSeekbar = findViewById<View>(R.id.inline_progress) as DefaultTimeBar
        inlineSeekbar.setPlayedColor(inlineSeekbar.resources.getColor(R.color.kitaboo_main_color))
        inlineSeekbar.setBufferedColor(inlineSeekbar.resources.getColor(R.color.grey))
        inlineSeekbar.setUnplayedColor(inlineSeekbar.resources.getColor(R.color.grey))
        inlineSeekbar.setScrubberColor(inlineSeekbar.resources.getColor(R.color.kitaboo_main_color))
        inlineSeekbar.addListener(componentListener)
        _inlineSeekBar = inlineSeekbar

        seekBar.setPlayedColor(resources.getColor(R.color.kitaboo_main_color))
        seekBar.setBufferedColor(resources.getColor(R.color.grey))
        seekBar.setUnplayedColor(resources.getColor(R.color.grey))
        seekBar.setScrubberColor(resources.getColor(R.color.kitaboo_main_color))
        seekBar.addListener(componentListener)

        //Get TextViews
        tvCurTime = findViewById(R.id.position)
        tvTime = findViewById(R.id.duration)

        //Audio Manager
        mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Run once at creation so that a music stream already at zero volume starts with the sound
        // button in its off state.
        onVolumeDown(mAudioManager!!)
        findViewById<TextView>(R.id.videoForwardTextView).typeface = typeFace
        findViewById<TextView>(R.id.rewindVideoTextView).typeface = typeFace
        findViewById<TextView>(R.id.text_full_screen).typeface = typeFace
        findViewById<TextView>(R.id.inline_text_cc).typeface = typeFace
        findViewById<TextView>(R.id.text_cc).typeface = typeFace

        findViewById<TextView>(R.id.rewindVideoTextView).setOnClickListener(this)
        findViewById<TextView>(R.id.videoForwardTextView).setOnClickListener(this)
        // Full Screen
        findViewById<TextView>(R.id.text_full_screen).setOnClickListener(this)
    }

    //****************************************************************//
    //  Updates progressbar using setPosition()                       //
    //****************************************************************//
    private fun updateProgress() {
        // These defaults mean unknown, so without a player the duration label and bar positions
        // keep their old values and only the buffered position resets to 0.
        var duration: Long = C.TIME_UNSET
        var position: Long = C.POSITION_UNSET.toLong()
        var bufferedPosition: Long = 0
        if (player != null) {
            duration = player?.duration ?: C.TIME_UNSET
            position = player?.currentPosition ?: C.POSITION_UNSET.toLong()
            bufferedPosition = player?.bufferedPosition ?: 0
        }
        if (duration != C.TIME_UNSET) {
            tvTime.text = stringForTime(duration)
        }
        // Position, duration and the label are written only together, so a bar never gets a
        // position without a known duration.
        if (!dragging && position != C.POSITION_UNSET.toLong() && duration != C.TIME_UNSET) {
            tvCurTime.text = stringForTime(position)
            seekBar.setPosition(position)
            seekBar.setDuration(duration)
            _inlineSeekBar.setPosition(position)
            _inlineSeekBar.setDuration(duration)
        }
        seekBar.setBufferedPosition(bufferedPosition)
        _inlineSeekBar.setBufferedPosition(bufferedPosition)
        // Cancelling first keeps a single loop running even though setPlayerState, resume and
        // three player callbacks all call this method.
        removeCallbacks(updateProgressAction)
        // A null playerState counts as not IDLE, so the loop keeps ticking before any state is
        // reported.
        if (playerState != PlayerState.IDLE) {
            val delayMs: Long = 1000
            postDelayed(updateProgressAction, delayMs)
        }
    }

    /**
     * Maps a position to 0..100: for example 30000 ms of a 120000 ms video gives 30000 * 100 /
     * 120000 = 25, and a zero or negative duration gives 0.
     */
    private fun progressBarValue(position: Long): Int {
        return if (player != null && player!!.duration > 0) {
            (position * PROGRESS_BAR_MAX / player!!.duration).toInt()
        } else {
            0
        }
    }

    /**
     * Inverse of progressBarValue: progress 25 of a 120000 ms video gives 120000 * 25 / 100 =
     * 30000 ms.
     */
    private fun positionValue(progress: Int): Long {
        return if (player != null) {
            player!!.duration * progress / PROGRESS_BAR_MAX
        } else {
            0
        }
    }

    //****************************************************************//
    //  Returns a human readable time string (h:mm:ss or mm:ss)       //
    //****************************************************************//
    private fun stringForTime(timeMs: Long): String {
        // Rounds to the nearest second, so 59600 ms becomes 60 s and prints as 01:00, and 3725400
        // ms becomes 3725 s and prints as 1:02:05.
        val totalSeconds = (timeMs + 500) / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600
        formatBuilder.setLength(0)
        return if (hours > 0) {
            formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        } else {
            formatter.format("%02d:%02d", minutes, seconds).toString()
        }
    }

    //****************************************************************//
    //  Sets Player                                                   //
    //****************************************************************//
    fun setPlayer(player: KalturaPlayer?) {
        this.player = player
    }

    /**
     * Also restarts the progress loop, or stops it after the current tick when the new state is
     * IDLE.
     */
    fun setPlayerState(playerState: PlayerState) {
        this.playerState = playerState
        updateProgress()
    }

    /**
     * Inner class so the scrub and player callbacks can read and change player, dragging and the
     * labels of the enclosing view.
     */
    private inner class ComponentListener : Player.Listener, TimeBar.OnScrubListener, View.OnClickListener {
        override fun onScrubStart(timeBar: TimeBar, position: Long) {
            dragging = true
        }

        override fun onScrubMove(timeBar: TimeBar, position: Long) {
            if (player != null) {
                tvCurTime.text = stringForTime(position)
            }
        }

        /**
         * Seeks even when the scrub was cancelled, so the player always ends at the bar's final
         * position.
         */
        override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
            dragging = false
            if (player != null) {
                player!!.seekTo(position)
            }
        }

        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            updateProgress()
        }

        override fun onPositionDiscontinuity(oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, @Player.DiscontinuityReason reason: Int) {
            updateProgress()
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            updateProgress()
        }

        override fun onClick(view: View) {

        }
    }

    /**
     * Handles every view that initPlaybackControls registered with this listener.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.text_full_screen -> _listener.onFullScreenClicked()
            // Steps are fixed at 15000 ms back or forward from the current position.
            R.id.rewindVideoTextView ->
                if (null != player) {
                    player!!.seekTo(player!!.currentPosition - 15000)
                }

            R.id.videoForwardTextView ->
                if (null != player) {
                    player!!.seekTo(player!!.currentPosition + 15000)
                }

            // Both caption buttons open the same list, and a fresh adapter is built on each open.
            R.id.text_cc, R.id.inline_text_cc -> {
                _listener.onCCListOpened()
                setCCAdapter()
            }

            // Only one of play and pause is visible at a time, so the shown button always offers
            // the opposite action.
            R.id.play -> {
                player?.play()
                btnPlay.visibility = View.GONE
                btnPause.visibility = View.VISIBLE
            }

            R.id.pause -> {
                player?.pause()
                btnPlay.visibility = View.VISIBLE
                btnPause.visibility = View.GONE
            }

            // The button's text doubles as the mute state, so the branch is chosen by comparing it
            // with the SOUND_ON constant.
            R.id.btn_sound -> {
                if (findViewById<TextView>(R.id.btn_sound).text ==
                    PlayerUIConstants.SOUND_ON
                ) {
                    setSoundOff()
                    findViewById<TextView>(R.id.btn_sound).text =
                        PlayerUIConstants.SOUND_OFF
                } else {
                    setSoundOn()
                    findViewById<TextView>(R.id.btn_sound).text =
                        PlayerUIConstants.SOUND_ON
                }
            }

            else -> {}
        }
    }

    fun release() {
        removeCallbacks(updateProgressAction)
    }

    fun resume() {
        updateProgress()
    }

    /**
     * The current volume is saved before muting so that setSoundOn can bring it back.
     */
    private fun setSoundOff() {
        CustomMarkupBookPlayer.isSoundMute = true
        val i = mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        Utils.insertSharedPrefernceIntValues(
            context,
            "kitabooSDKPreference",
            "last_audio_volume",
            i
        )
        mAudioManager!!.adjustStreamVolume(
            AudioManager.STREAM_MUSIC,
            AudioManager.ADJUST_MUTE,
            0
        )
    }

    /**
     * If nothing was saved, the fallback is the stream's current volume, so the volume stays as it
     * is.
     */
    private fun setSoundOn() {
        CustomMarkupBookPlayer.isSoundMute = false
        mAudioManager!!.adjustStreamVolume(
            AudioManager.STREAM_MUSIC,
            AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_SHOW_UI
        )
        // Back to the volume setSoundOff saved.
        mAudioManager!!.setStreamVolume(
            AudioManager.STREAM_MUSIC,
            Utils.getSharedPreferenceIntValue(context, "kitabooSDKPreference", "last_audio_volume",
                mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)),
            0
        )
    }

    /**
     * The ratio is 0 only when the stream volume is 0, for example 0/15. The isSoundMute check
     * keeps setSoundOff from running again and saving 0 over the volume stored earlier.
     */
    fun onVolumeDown(audioManager: AudioManager?) {
        val value =
            audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / audioManager.getStreamMaxVolume(
                AudioManager.STREAM_MUSIC
            )
        if (value == 0f) {
            if (!CustomMarkupBookPlayer.isSoundMute) setSoundOff()
            findViewById<TextView>(R.id.btn_sound).text =
                PlayerUIConstants.SOUND_OFF
        }
    }

    /**
     * callOnClick goes through the pause branch of onClick, so the button visibility stays in step
     * with the player.
     */
    fun setVideoPause() {
        btnPause.callOnClick()
    }

    fun setVideoPlay() {
        btnPlay.callOnClick()
    }

    fun setCCList(tracks: PKTracks) {
        // A stored CC index from a video with more tracks starts this one at its first track. With
        // no tracks, both CC buttons are hidden and textTrackItems stays unset.
        if (tracks.textTracks.size > 0) {
            // For example, a stored index of 3 with only 2 tracks is reset to 0, and then track 0
            // is applied and shown on the buttons.
            val textTracksItems = buildTextTrackItems(tracks.textTracks)
            if (GlobalDataManager.getInstance().getCCAdapterItemPos() >= textTracksItems.size) {
                GlobalDataManager.getInstance().setCCAdapterItemPos(0)
            }
            if (player != null) {
                player!!.changeTrack(
                    textTracksItems[GlobalDataManager.getInstance()
                        .getCCAdapterItemPos()]?.uniqueId
                )
            }
            enableDisableCCButton(
                textTracksItems[GlobalDataManager.getInstance().getCCAdapterItemPos()]
            )
            textTrackItems = textTracksItems
        } else {
            findViewById<TextView>(R.id.text_cc).visibility = GONE
            findViewById<TextView>(R.id.inline_text_cc).visibility = GONE
        }
    }

    /**
     * Each name is the track label, or the language when the label is empty, paired with the
     * uniqueId that changeTrack expects.
     */
    private fun buildTextTrackItems(textTracks: List<TextTrack>): Array<TrackItem?> {
        val textTracksItems = arrayOfNulls<TrackItem>(textTracks.size)
        for (i in textTracks.indices) {
            val textTrack = textTracks[i]
            val name =
                if (TextUtils.isEmpty(textTrack.label)) textTrack.language else textTrack.label
            textTracksItems[i] = TrackItem(name, textTrack.uniqueId)
        }
        return textTracksItems
    }

    /**
     * Saves the index, switches the track and updates the caption glyph at once, then closes the
     * list on the main thread after 1500 ms and tells the listener it closed.
     */
    override fun onCCItemSelected(position: Int, item: TrackItem) {
        GlobalDataManager.getInstance().setCCAdapterItemPos(position)
        if (player != null) {
            player!!.changeTrack(item.uniqueId)
        }
        Handler(Looper.getMainLooper()).postDelayed({
            _ccAdapterList.visibility = GONE
            _listener.onCCListClosed()
        }, 1500)
        enableDisableCCButton(item)
    }

    private fun enableDisableCCButton(item: TrackItem?) {
        // Track names equal to "none" or "off", in any case, get the first glyph, and every other
        // name gets the second. A null item matches neither, so it also gets the second.
        if (item?.trackName.equals("none", ignoreCase = true) or item?.trackName.equals("off", ignoreCase = true)) {
            findViewById<TextView>(R.id.text_cc).text = "\u1d26"
            findViewById<TextView>(R.id.inline_text_cc).text = "\u1d26"
        } else {
            findViewById<TextView>(R.id.text_cc).text = "\u1d27"
            findViewById<TextView>(R.id.inline_text_cc).text = "\u1d27"
        }
    }

    /**
     * The adapter marks the stored index as selected and reports clicks back to onCCItemSelected
     * through this view.
     */
    private fun setCCAdapter() {
        _ccAdapterList.visibility = VISIBLE

        val ccAdapter = KalturaVideoCCAdapter(context)
        ccAdapter.setData(
            textTrackItems,
            GlobalDataManager.getInstance().getCCAdapterItemPos()
        )
        ccAdapter.setCCItemClickListener(this)
        _ccAdapterList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        _ccAdapterList.adapter = ccAdapter
    }

    fun hideCCList() {
        _ccAdapterList.visibility = GONE
    }

    fun setStatusUpdateListener(listener: KalturaCCStatusCallback) {
        _listener = listener
    }

    /**
     * Shows the inline control container in place of the full one, and shows the skip buttons.
     */
    fun hideButtonsForInline() {
        _controllerParent.visibility = GONE
        _inlineControllerParent.visibility = VISIBLE
        findViewById<TextView>(R.id.rewindVideoTextView).visibility = VISIBLE
        findViewById<TextView>(R.id.videoForwardTextView).visibility = VISIBLE
    }

    fun onPause() {
        btnPause.callOnClick()
    }

    /**
     * Seek to the passed duration
     */
    fun seekToDuration(currentVideoPosition: Long) {
        if (player != null) player!!.seekTo(currentVideoPosition)
    }

    /**
     * setCCList must first have run with at least one track, since that is the only place
     * textTrackItems is assigned.
     */
    fun setCCPosition() {
        enableDisableCCButton(textTrackItems[GlobalDataManager.getInstance().getCCAdapterItemPos()])
    }
}
