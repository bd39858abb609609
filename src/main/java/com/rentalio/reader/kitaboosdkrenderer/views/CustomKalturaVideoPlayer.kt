/*
 * Plays one Kaltura OVP entry in its own activity and lays out the player area by device type
 * (Utils.isMobile), orientation, and the inline, full-screen and right-page flags read from the
 * launching intent. onCreate runs a fixed sequence: it binds views, reads extras, loads the icon
 * typeface and initializes the SDK, then creates and attaches the player, and only after that
 * adjusts button visibility and layout, because those steps read the flags and the bound button
 * fields. Playback position passes to and from the rest of the app through the SDKManager
 * singleton: it is read after the media loads and written when the close or shift button ends the
 * screen. A PlaybackControlsView overlay receives the player, the track info and state changes,
 * and a main-thread handler hides it after a few seconds without touches.
 */
package com.rentalio.reader.kitaboosdkrenderer.views

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Typeface
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.commons.iconify.Typefaces
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.commons.utils.Utils
import com.rentalio.reader.kitaboosdkrenderer.R
import com.rentalio.reader.kitaboosdkrenderer.interfaces.KalturaCCStatusCallback
import com.rentalio.commons.notifier.GlobalDataManager
import com.kaltura.playkit.player.PKAspectRatioResizeMode
import com.kaltura.playkit.player.PKSubtitlePosition
import com.kaltura.playkit.player.SubtitleStyleSettings
import com.kaltura.playkit.player.TextTrack
import com.kaltura.playkit.providers.ovp.OVPMediaAsset
import com.kaltura.tvplayer.KalturaOvpPlayer
import com.kaltura.tvplayer.KalturaPlayer
import com.kaltura.tvplayer.OVPMediaOptions
import com.kaltura.tvplayer.PlayerInitOptions
import com.kaltura.tvplayer.playlist.CountDownOptions
import java.util.ArrayList

/**
 * Acts as the click listener for its header buttons and as the KalturaCCStatusCallback that the
 * controls view notifies when its caption list opens or closes, registered in initViews.
 */
class CustomKalturaVideoPlayer : AppCompatActivity(), View.OnClickListener, KalturaCCStatusCallback {
    /**
     * Stays empty when the activity starts without extras; when extras exist but lack entry_id,
     * toString on the null result stores the text null.
     */
    private var entryID: String = ""
    private var START_POSITION = 0L
    private lateinit var typeFace: Typeface
    private lateinit var topExpand: TextView
    private lateinit var topCollapse: TextView
    private lateinit var shiftButton: TextView
    private lateinit var closeButton: TextView
    private lateinit var _progressLoader: ProgressBar
    /**
     * Assigned only when a tracksAvailable event reports at least one text track; reading it
     * before that throws because it is lateinit.
     */
    private lateinit var _textTrackList: ArrayList<TextTrack>
    /**
     * Null until loadKalturaPlaylist creates it; the safe calls make listeners and lifecycle hooks
     * do nothing before then.
     */
    private var player: KalturaPlayer? = null
    private lateinit var ovpPlaylistOptions: OVPMediaOptions
    /**
     * Remembers a desktop collapse so that fullScreen can click topCollapse again after it
     * rebuilds the layout, for example on rotation.
     */
    private var isCollapseClicked: Boolean = false
    /**
     * Comes from the launching intent; when true the shift button is hidden and closeVideo skips
     * its exit animation.
     */
    private var isFullscreenClicked: Boolean = false
    private var isBackpressed: Boolean = false
    /**
     * Toggled by the full-screen button; fullScreen reads it to choose between the sized layout
     * and the match-parent layout.
     */
    private var mIsFullScreenClicked = false
    /** To check whether player is open as inline or separately */
    private var isInline: Boolean = false

    /** To get the linkId of video Markup */
    private var mLinkID : Long = 0

    /** True when the player is placed on the right-hand page */
    private var slideShowPosition : Boolean = false

    /**
     * Bound to the main looper so the posted runnable may touch views.
     */
    private val hideControlsHandler = Handler(Looper.getMainLooper())
    /**
     * Posted with an 8 s delay after player state changes, 3 s after a touch and 10 s when the
     * caption list opens; hides both the overlay and its caption list.
     */
    private val hideControlsRunnable = Runnable {
        findViewById<PlaybackControlsView>(R.id.playerControls).apply {
            visibility = View.GONE
            hideCCList()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.kaltura_video_player_custom)
        // Runs first because every later step dereferences the lateinit button fields.
        initViews()
        // Must come before loading and layout: buildOvpMediaOptions reads entryID, and the layout
        // steps read isInline, slideShowPosition and isFullscreenClicked.
        getDataFromBundle()
        initializeTypeface()
        // SDK initialization happens before loadKalturaPlaylist calls KalturaOvpPlayer.create.
        initializeKalturaSDK()
        loadKalturaPlaylist()
        // Depends on initializeTypeface having set typeFace, since the buttons show icon-font
        // glyphs.
        setTextProperties()
        hideShiftButtonIfFullScreenModeOn()
        hideFullScreenButtonForPortraitMode()
        hideCollapseExpandButtonForMobile()
        fullScreen()
        // Comes after fullScreen, so for the initial layout its hides of the shift and collapse
        // buttons are applied last.
        hideButtonsForInlineVideo()
        setAudioVolume()
    }

    /**
     * Called at the end of loadKalturaPlaylist, once the player exists; with a null player the
     * safe calls would register nothing.
     */
    private fun addPlayerListeners() {

        // Every state change is forwarded to the controls and schedules another hide of the
        // overlay 8 s later.
        player?.addListener(this,
            com.kaltura.playkit.PlayerEvent.stateChanged
        ) { stateChanged ->
            findViewById<PlaybackControlsView>(R.id.playerControls).apply {
                setPlayerState(stateChanged.newState)
            }
            hideControlsHandler.postDelayed(hideControlsRunnable, 8000)
        }

        // When the ad plugin asks for content to resume, the controls are put into READY directly,
        // and the 8 s hide is scheduled as for a state change.
        player?.addListener(
            this,
            com.kaltura.playkit.plugins.ads.AdEvent.contentResumeRequested
        ) {
            findViewById<PlaybackControlsView>(R.id.playerControls).apply {
                setPlayerState(com.kaltura.playkit.PlayerState.READY)
            }
            hideControlsHandler.postDelayed(hideControlsRunnable, 8000)
        }

        player?.addListener(
            this,
            com.kaltura.playkit.PlayerEvent.tracksAvailable
        ) { event ->

            val tracksInfo = event.tracksInfo
            // The default indexes are used only for the log lines below, and each read is guarded
            // by a size check on its list.
            val defaultAudioIndex = tracksInfo.defaultAudioTrackIndex
            val defaultTextIndex = tracksInfo.defaultTextTrackIndex

            if (tracksInfo.audioTracks.size > 0) {
                Log.d(
                    "TAG",
                    "Default Audio langae = " + tracksInfo.audioTracks.get(
                        defaultAudioIndex
                    ).label
                )
            }

            if (tracksInfo.textTracks.size > 0) {
                Log.d(
                    "TAG",
                    "Default Text langae = " + tracksInfo.textTracks.get(
                        defaultTextIndex
                    ).label
                )


                // The text track list is cast to ArrayList and kept, so caption code elsewhere in
                // this class can read it.
                _textTrackList = tracksInfo.textTracks as ArrayList<com.kaltura.playkit.player.TextTrack>
                // As soon as text tracks are known, captions switch to the track at index 1, when
                // there is one.
                if (_textTrackList.size > 1) {
                    player?.changeTrack(_textTrackList.get(1).uniqueId)
                }
            }


            if (tracksInfo.videoTracks.size > 0) {
                Log.d(
                    "TAG",
                    "Default video isAdaptive = " + tracksInfo.videoTracks.get(
                        tracksInfo.defaultVideoTrackIndex
                    ).isAdaptive + " bitrate = " + tracksInfo.videoTracks.get(
                        tracksInfo.defaultVideoTrackIndex
                    ).bitrate
                )
            }
            // The controls receive the whole tracksInfo to build their caption list, whether or
            // not any text track exists.
            findViewById<PlaybackControlsView>(R.id.playerControls).apply {
                setCCList(tracksInfo)
            }

        }

        player?.addListener(
            this,
            com.kaltura.playkit.PlayerEvent.textTrackChanged
        ) { event ->
            Log.d("TAG", "Event TextTrackChanged " + event.newTrack.language)
        }

        player?.addListener(
            this,
            com.kaltura.playkit.PlayerEvent.subtitlesStyleChanged
        ) { event ->
            Log.d("TAG", "Event SubtitlesStyleChanged " + event.styleName)
        }

        // Each ACTION_DOWN shows the overlay and restarts the hide timer at 3 s, removing the
        // pending hide first so only the newest delay applies; returning true marks every event as
        // handled.
        findViewById<FrameLayout>(R.id.player_root).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    findViewById<PlaybackControlsView>(R.id.playerControls).apply {
                        visibility = View.VISIBLE
                    }
                    hideControlsHandler.removeCallbacks(hideControlsRunnable)
                    hideControlsHandler.postDelayed(hideControlsRunnable, 3000)
                }
            }
            true
        }
    }

    override fun onResume() {
        super.onResume()
        // Playback restarts only once media has been loaded, that is, when mediaEntry is set; the
        // controls get resume on every call, paired with release in onPause.
        if (player != null && player!!.mediaEntry != null) {
            player?.onApplicationResumed()
            player?.play()
        }
        findViewById<PlaybackControlsView>(R.id.playerControls).apply {
            resume()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys the player whenever the activity is torn down, including after close and shift,
        // which already call stopPlayer.
        stopPlayer()

    }

    override fun onPause() {
        super.onPause()
        // Tells the player the app is in the background; the controls view releases its own
        // resources until the next onResume.
        player?.onApplicationPaused()
        findViewById<PlaybackControlsView>(R.id.playerControls).apply {
            release()
        }
    }

    /**
     * Builds media options from entryID, creates an autoplaying player with the subtitle style,
     * attaches its view to player_root, hands it to the controls, and then loads the media.
     */
    private fun loadKalturaPlaylist() {
        ovpPlaylistOptions = buildOvpMediaOptions(entryID)
        val pOptions = PlayerInitOptions(PARTNER_ID)
        pOptions.setAutoPlay(true)
        pOptions.setSubtitleStyle(getDefaultPositionDefault())
        player = KalturaOvpPlayer.create(this, pOptions)
        player?.setPlayerView(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        findViewById<FrameLayout>(R.id.player_root).addView(player?.playerView)

        findViewById<PlaybackControlsView>(R.id.playerControls).apply {
            this.setPlayer(player)
        }
        // The callback ignores the load result: 3 s after it fires, the loader is hidden, the
        // controls are shown, and a stored position other than -1 is applied by seeking.
        player?.loadMedia(
            ovpPlaylistOptions
        ) { _, _, _ ->
            Handler(Looper.getMainLooper()).postDelayed({
                _progressLoader.visibility = View.GONE
                findViewById<PlaybackControlsView>(R.id.playerControls).apply {
                    visibility = View.VISIBLE
                }
                if (SDKManager.getInstance().currentVideoPosition != -1L) {
                    player?.seekTo(SDKManager.getInstance().currentVideoPosition)
                }
            }, 3000)
        }

        // Listeners are attached straight after loadMedia is issued, before its callback runs.
        addPlayerListeners()
    }

    /**
     * Wraps the given id as the entry id of a single asset with no session token (ks null),
     * default countdown options and START_POSITION, which is always 0 here.
     */
    private fun buildOvpMediaOptions(playlistID: String): OVPMediaOptions {

        val entryMediaAsset = OVPMediaAsset()
        entryMediaAsset.setEntryId(playlistID)
        entryMediaAsset.setKs(null)

        val entryMediaOptions = OVPMediaOptions(entryMediaAsset)
        entryMediaOptions.playlistCountDownOptions = CountDownOptions()
        entryMediaOptions.startPosition = START_POSITION
        return entryMediaOptions
    }

    /**
     * Inline launches return RESULT_OK with is_kaltura_inline set to true; other launches finish
     * without setting a result.
     */
    private fun closeVideo() {
        if(isInline){
            val returningIntent = Intent()
            returningIntent.putExtra("is_kaltura_inline",true)
            setResult(RESULT_OK, returningIntent)
        }
        SDKManager.getInstance().setmIsVideoMarkupClicked(false)
        finish()
        // The exit animation runs only when the screen was not opened full screen: on a tablet in
        // landscape, a right-page player slides out to the right, and every other case slides out
        // to the left.
        if (!isFullscreenClicked) {
            if (!Utils.isMobile(this) && resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
                if (slideShowPosition) {
                    overridePendingTransition(
                        R.anim.activity_left_out,
                        R.anim.out_to_right
                    )
                } else {
                    overridePendingTransition(
                        R.anim.activity_left_out,
                        R.anim.out_to_left
                    )
                }

            } else {
                overridePendingTransition(
                    R.anim.activity_left_out,
                    R.anim.out_to_left
                )
            }
        }
    }

    /**
     * Clears the markup-click flag, returns the shift result described below, and plays the same
     * exit animations as closeVideo, but without checking isFullscreenClicked.
     */
    private fun playDraggableVideo() {
       SDKManager.getInstance().setmIsVideoMarkupClicked(false)
        // The caller gets SHIFT_CLICKED and isVideo with RESULT_OK when the shift icon ends this
        // screen, and close as well when the player was inline.
        val intent = Intent()
        if (isInline) {
            intent.putExtra("close", true)
        }
        intent.putExtra("SHIFT_CLICKED",true)
        intent.putExtra("isVideo",true)
        setResult(RESULT_OK, intent)
        finish()
        if (!Utils.isMobile(this) && resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
            if (slideShowPosition) {
                overridePendingTransition(
                    R.anim.activity_left_out,
                    R.anim.out_to_right
                )
            } else {
                overridePendingTransition(
                    R.anim.activity_left_out,
                    R.anim.out_to_left
                )
            }

        } else {
            overridePendingTransition(
                R.anim.activity_left_out,
                R.anim.out_to_left
            )
        }
    }

    /**
     * Back closes as the close button does: the position and open-markup id are settled and the
     * result is set before the activity finishes.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        onClick(closeButton)
    }

    override fun onClick(view: View?) {
        // A null view throws here; ids not listed fall through to the empty else branch.
        when (view!!.id) {
            R.id.close_btn -> {
                // Inline players keep their current position so the caller can resume there;
                // others store -1 (no position) and reset the caption adapter item to 0.
                if (isInline) {
                    SDKManager.getInstance().currentVideoPosition = player?.currentPosition ?: -1L
                } else {
                    SDKManager.getInstance().currentVideoPosition = -1L
                    GlobalDataManager.getInstance().setCCAdapterItemPos(0)
                }
                // Removes this markup from the set of open markups so it can be opened again.
                SDKManager.getInstance().listOfOpenMarkupIDs.remove(mLinkID)
                // Runs after the position is read on the lines above, because the position has to
                // be taken before the player is destroyed.
                stopPlayer()
                isBackpressed = true
                SDKManager.getInstance().setmIsVideoMarkupClicked(false)
                // Puts the shared player mode back to NAVIGATION before the activity closes.
                com.rentalio.commons.notifier.GlobalDataManager.getInstance()
                    .setCurrMode(com.rentalio.commons.notifier.GlobalDataManager.PlayerState.NAVIGATION)
                closeVideo()
            }

            R.id.shiftIcon -> {
                // Unlike close, shift always keeps the current position, inline or not, so the
                // draggable player can continue from it.
                SDKManager.getInstance().currentVideoPosition = player?.currentPosition ?: -1L
                stopPlayer()
                isBackpressed = true
                SDKManager.getInstance().setmIsVideoMarkupClicked(false)
                com.rentalio.commons.notifier.GlobalDataManager.getInstance()
                    .setCurrMode(com.rentalio.commons.notifier.GlobalDataManager.PlayerState.NAVIGATION)
                playDraggableVideo()
            }
            R.id.fullscreen -> {
                // On a tablet in landscape, the parent is widened to the full display width and
                // pinned to its page side, for example 2000 px wide instead of the 1000 px half
                // used in the sized layout.
                if (!Utils.isMobile(this) && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    val displayWidth: Int = Resources.getSystem().displayMetrics.widthPixels
                    val params: ViewGroup.LayoutParams =
                        FrameLayout.LayoutParams(displayWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                    if (!slideShowPosition) {
                        (params as FrameLayout.LayoutParams).gravity =
                            Gravity.START
                    } else {
                        (params as FrameLayout.LayoutParams?)!!.gravity = Gravity.END
                    }
                    findViewById<RelativeLayout>(R.id.kaltura_parent).layoutParams = params
                }
                // After the flag is toggled, fullScreen rebuilds the player layout for the new
                // mode.
                mIsFullScreenClicked = !mIsFullScreenClicked
                fullScreen()
            }
            R.id.text_collapse -> {
                // Tablet only: the parent shrinks to a 100 px wide strip, and only the expand
                // button stays visible.
                if (!Utils.isMobile(this)) {
                    isCollapseClicked = true
                    val displayWidth = 100
                    val params =
                        FrameLayout.LayoutParams(displayWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                    topExpand.text = PlayerUIConstants.PORTRAIT_EXPAND_TEXT
                    // In landscape the full-screen button is hidden and the strip is pinned to the
                    // page side; a right-page player also replaces the portrait expand label set
                    // just above.
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        findViewById<TextView>(R.id.fullscreen).visibility = View.GONE
                        if (slideShowPosition) {
                            topExpand.text = PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_EXPAND_TEXT
                            params.gravity = Gravity.END
                        } else
                            params.gravity = Gravity.START
                    }
                    findViewById<RelativeLayout>(R.id.kaltura_parent).layoutParams = params
                    hideButton(topCollapse)
                    hideButton(closeButton)
                    hideButton(shiftButton)
                    showButton(topExpand)
                    // The video pauses while collapsed; expanding resumes it.
                    findViewById<PlaybackControlsView>(R.id.playerControls).apply {
                        setVideoPause()
                    }
                }
            }
            R.id.text_expand -> {
                // Tablet only: this undoes the collapse. The parent fills the screen in portrait,
                // and in landscape it takes half the display width, for example 2000 px becomes
                // 1000 px, pinned to the page side.
                if (!Utils.isMobile(this)) {
                    isCollapseClicked = false
                    var params =
                        FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    topCollapse.text = PlayerUIConstants.PORTRAIT_COLLAPSE_TEXT
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        showButton(findViewById<TextView>(R.id.fullscreen))
                        val displayWidth: Int = Resources.getSystem().displayMetrics.widthPixels
                        params = FrameLayout.LayoutParams(
                            displayWidth / 2,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        if (slideShowPosition) {
                            topCollapse.text = PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT
                            params.gravity = Gravity.END
                        } else {
                            params.gravity = Gravity.START
                        }
                    }
                    // The header buttons are restored and the expand button is hidden, the reverse
                    // of the collapse branch.
                    findViewById<RelativeLayout>(R.id.kaltura_parent).layoutParams = params
                    showButton(topCollapse)
                    showButton(closeButton)
                    showButton(shiftButton)
                    hideButton(topExpand)
                    findViewById<PlaybackControlsView>(R.id.playerControls).apply {
                        setVideoPlay()
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Updates the video UI for the current orientation and full screen state
     */
    private fun fullScreen() {
        val orientation = resources.configuration.orientation
        // An inline player in landscape only has its parent widened to the display width;
        // player_root and the buttons are left as they are.
        if (isInline && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val displayWidth: Int = Resources.getSystem().displayMetrics.widthPixels
            val params: ViewGroup.LayoutParams =
                FrameLayout.LayoutParams(displayWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            findViewById<RelativeLayout>(R.id.kaltura_parent).layoutParams = params
        } else {
            val mIsFullscreenClicked = mIsFullScreenClicked

            // In sized (not full-screen) mode, player_root starts at match-parent width and then
            // gets a height by device type and orientation.
            if (!mIsFullscreenClicked) {
                val mWindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
                mWindowManager.defaultDisplay
                val param: ViewGroup.LayoutParams =
                    findViewById<FrameLayout>(R.id.player_root).layoutParams

                (param as RelativeLayout.LayoutParams).width =
                    ViewGroup.LayoutParams.MATCH_PARENT
                // On a tablet in landscape, the player width is set to the display's height, for
                // example 1200 px on a 2000 x 1200 display.
                if (!Utils.isMobile(this) && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    val displayScreenWidth: Int =
                        (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.height
                    param.width = displayScreenWidth
                }
                // Phones fill the parent in landscape with the fill resize mode and use 215 in
                // portrait; tablets use 360 in landscape and 450 in portrait, each passed through
                // Utils.dpToPx.
                if (Utils.isMobile(this)) {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        param.height = ViewGroup.LayoutParams.MATCH_PARENT
                        player?.updateSurfaceAspectRatioResizeMode(
                            PKAspectRatioResizeMode.fill
                        )
                    } else {
                        param.height = Utils.dpToPx(resources, 215)
                    }

                } else {
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        param.height = Utils.dpToPx(resources, 360)
                    } else {
                        param.height = Utils.dpToPx(resources, 450)
                    }
                }

                // Centers the player and removes the BELOW rule that the full-screen branch adds,
                // so toggling back does not leave the player under the button.
                param.addRule(RelativeLayout.CENTER_IN_PARENT)
                param.removeRule(RelativeLayout.BELOW)
                findViewById<FrameLayout>(R.id.player_root).layoutParams = param

                // On a tablet in landscape, the parent takes half the display width on its page
                // side and both collapse and full screen are offered; in every other case it takes
                // the full width and the full-screen button is hidden.
                if (!Utils.isMobile(this) && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    showButton(topCollapse)
                    val displayWidth: Int = Resources.getSystem().displayMetrics.widthPixels
                    val params: ViewGroup.LayoutParams = FrameLayout
                        .LayoutParams(displayWidth / 2, ViewGroup.LayoutParams.MATCH_PARENT)
                    if (!slideShowPosition) {
                        (params as FrameLayout.LayoutParams).gravity = Gravity.START
                    } else {
                        (params as FrameLayout.LayoutParams).gravity = Gravity.END
                    }
                    findViewById<RelativeLayout>(R.id.kaltura_parent).layoutParams = params
                    showButton(findViewById<TextView>(R.id.fullscreen))
                } else {
                    val displayWidth: Int = Resources.getSystem().displayMetrics.widthPixels
                    val params: ViewGroup.LayoutParams = FrameLayout.LayoutParams(
                        displayWidth,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    if (!slideShowPosition) {
                        (params as FrameLayout.LayoutParams).gravity =
                            Gravity.START
                    } else {
                        (params as FrameLayout.LayoutParams?)!!.gravity = Gravity.END
                    }
                    findViewById<RelativeLayout>(R.id.kaltura_parent).layoutParams = params
                    hideFullScreenButton()
                }

                // A collapsed player is collapsed again because the parent was just resized;
                // otherwise the collapse label is reset, using the right-page text in landscape
                // when slideShowPosition is set.
                if (isCollapseClicked) {
                    topCollapse.callOnClick()
                } else {
                    topCollapse.text = PlayerUIConstants.PORTRAIT_COLLAPSE_TEXT
                    if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (slideShowPosition) {
                            topCollapse.text =
                                PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT
                        }
                    }
                }
            } else {
                // In full-screen mode, player_root fills the parent below the full-screen button
                // and the collapse button is hidden.
                val paramsForFullScreen =
                    findViewById<FrameLayout>(R.id.player_root).layoutParams as RelativeLayout.LayoutParams
                paramsForFullScreen.width = ViewGroup.LayoutParams.MATCH_PARENT
                paramsForFullScreen.height = ViewGroup.LayoutParams.MATCH_PARENT
                paramsForFullScreen.addRule(RelativeLayout.BELOW, R.id.fullscreen)
                paramsForFullScreen.addRule(RelativeLayout.END_OF)
                paramsForFullScreen.addRule(RelativeLayout.CENTER_IN_PARENT)
                findViewById<FrameLayout>(R.id.player_root).layoutParams =
                    paramsForFullScreen

                hideCollapseButton()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Whenever this activity gets a configuration change without being recreated, the layout
        // is rebuilt so the sizes for the new orientation apply.
        fullScreen()
    }

    companion object {
        /**
         * Used by both KalturaOvpPlayer.initialize and PlayerInitOptions.
         */
        const val PARTNER_ID = 5871292
        const val SERVER_URL = "https://cdnapisec.kaltura.com"

    }

    private fun stopPlayer() {
        // The field is not cleared afterwards.
        player?.destroy()

    }

    override fun onFullScreenClicked() {
    }

    /**
     * Get the all the required data from IntentExtra as soon as screen is initiated
     */
    private fun getDataFromBundle() {
        val bundle = this.intent.extras
        if (bundle != null) {
            entryID = bundle.getString("entry_id").toString()
            isFullscreenClicked =
                bundle.getBoolean("isFullScreenClicked")
            isInline =
                bundle.getBoolean("isInline")
            slideShowPosition =
                bundle.getBoolean("slideShowPosition")
            mLinkID = bundle.getLong("linkID")

        }
    }

    /**
     * Used to Initialize the fontType for the UI icons
     */
    private fun initializeTypeface() {
        typeFace = Typefaces.get(
            this,
            resources.getString(com.rentalio.reader.kitaboosdkrenderer.R.string.kitaboo_font_file_name)
        )
    }

    /**
     * This function is used to initialize the Kaltura SDK
     */
    private fun initializeKalturaSDK() {
        KalturaOvpPlayer.initialize(this, PARTNER_ID, SERVER_URL)
    }

    /**
     * This function is used to initialize all the required Views
     */
    private fun initViews() {
        _progressLoader = findViewById(R.id.progress_kaltura)
        topExpand = findViewById(R.id.text_expand)
        topCollapse = findViewById(R.id.text_collapse)
        closeButton = findViewById(R.id.close_btn)
        shiftButton = findViewById(R.id.shiftIcon)
        // Registers this activity so the controls view calls onCCListOpened and onCCListClosed.
        findViewById<PlaybackControlsView>(R.id.playerControls).apply {
            setStatusUpdateListener(this@CustomKalturaVideoPlayer)
        }

    }

    /**
     * This function is used to set the text properties for the UI icons
     */
    private fun setTextProperties() {

        // The shift, full-screen and close buttons show glyphs from the icon font loaded into
        // typeFace, and every header button is routed to onClick, which dispatches by view id.
        shiftButton.typeface = typeFace
        shiftButton.text = "\u0278"
        shiftButton.setOnClickListener(this)

        findViewById<TextView>(R.id.fullscreen).typeface = typeFace
        findViewById<TextView>(R.id.fullscreen).text = "\u1eab"
        findViewById<TextView>(R.id.fullscreen).setOnClickListener(this)

        closeButton.typeface = typeFace
        closeButton.text = "2"
        closeButton.setOnClickListener(this)

        topExpand.typeface = typeFace
        topExpand.setTextColor(
            topExpand.resources.getColor(R.color.black)
        )
        topExpand.setAllCaps(false)
        // The portrait labels set here are replaced by fullScreen and by the collapse and expand
        // handlers depending on orientation and page side.
        topExpand.text = PlayerUIConstants.PORTRAIT_EXPAND_TEXT
        topExpand.setOnClickListener(this)

        topCollapse.typeface = typeFace
        topCollapse.setTextColor(
            topCollapse.resources.getColor(R.color.black)
        )
        topCollapse.setAllCaps(false)
        topCollapse.text = PlayerUIConstants.PORTRAIT_COLLAPSE_TEXT
        topCollapse.setOnClickListener(this)
    }

    /**
     * Hides the collapse and expand buttons on mobile devices
     */
    private fun hideCollapseExpandButtonForMobile() {
        // Phones never show collapse or expand; the click handlers for those buttons also do
        // nothing on phones.
        if (Utils.isMobile(this)) {
            hideCollapseButton()
            hideExpandButton()
        }
    }

    /**
     * Used to hide the Collapse button
     */
    private fun hideCollapseButton() {
        topCollapse.visibility = View.GONE
    }

    /**
     * Used to hide the Expand button
     */
    private fun hideExpandButton() {
        topExpand.visibility = View.GONE
    }

    /**
     * hide the fullScreen button if video is open in portrait mode
     */
    private fun hideFullScreenButtonForPortraitMode() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            hideFullScreenButton()
        }
    }

    /**
     * Used to hide the fullScreen button
     */
    private fun hideFullScreenButton() {
        findViewById<TextView>(R.id.fullscreen).visibility = View.GONE
    }

    /**
     * If the video was opened in full screen mode then hide the shift Button
     */
    private fun hideShiftButtonIfFullScreenModeOn() {
        // The flag is read once at creation, so a later toggle of the full-screen button does not
        // bring the shift button back.
        if (isFullscreenClicked) hideButton(shiftButton)
    }

    /**
     * Used to show the button based on the button is passed
     * @param button [TextView] It is button which needs to show
     */
    private fun showButton(button: TextView) {
        button.visibility = View.VISIBLE
    }

    /**
     * Used to hide the button based on the button is passed
     * @param button [TextView] It is button which needs to hide
     */
    private fun hideButton(button: TextView) {
        button.visibility = View.GONE

    }

    /**
     * Used to get the default Position of the subtitle
     */
    private fun getDefaultPositionDefault(): SubtitleStyleSettings {
        // This style is set on PlayerInitOptions before the player is created, so it is in place
        // for the first subtitles shown.
        return SubtitleStyleSettings("DefaultStyle")
            .setSubtitlePosition(PKSubtitlePosition(true))
    }

    override fun onCCListOpened() {
        // While the caption list is open, the overlay stays for 10 s, replacing any shorter
        // pending hide.
        findViewById<PlaybackControlsView>(R.id.playerControls).apply {
            visibility = View.VISIBLE
        }
        hideControlsHandler.removeCallbacks(hideControlsRunnable)
        hideControlsHandler.postDelayed(hideControlsRunnable, 10000)
    }

    override fun onCCListClosed() {
        // Hides the overlay at once when the caption list closes; a hide still pending from
        // earlier also runs when its delay ends.
        findViewById<PlaybackControlsView>(R.id.playerControls).apply {
            visibility = View.GONE
        }
    }

    /**
     * Hide buttons for inline video
     */
    private fun hideButtonsForInlineVideo() {
        // Inline players keep only close and, where shown, the full-screen button.
        if (isInline){
            hideButton(shiftButton)
            hideButton(topCollapse)
        }
    }

    /**
     * Restores the media volume and requests audio focus when the ringer is silent
     */
    private fun setAudioVolume() {
        var maxVolume: Int
        val audioManager: AudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Runs only when the ringer is silent: the media stream is set to
        // SDKManager.lastAudioSound when that is non-zero, otherwise to half the maximum, for
        // example 15 / 2 = 7 by integer division.
        if (audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC ,
                if (SDKManager.getInstance().lastAudioSound != 0)  SDKManager.getInstance().lastAudioSound else maxVolume
                , AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE)
            val playbackAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
            val focusRequest = AudioFocusRequest
                .Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(playbackAttributes)
                .setWillPauseWhenDucked(false)
                .build()
            // Requests full audio focus for media playback with the attributes built above.
            audioManager.requestAudioFocus(focusRequest)
        }
    }
}
