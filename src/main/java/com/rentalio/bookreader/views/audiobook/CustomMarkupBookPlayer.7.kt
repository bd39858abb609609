package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.media.AudioManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

import b1.DeviceUtils
import com.rentalio.bookreader.views.audiobook.controllers.HDNarrationSpeedController
import com.rentalio.bookreader.views.audiobook.controllers.IHDNarrationSpeedCallBack
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.commons.IconViewUtils
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import com.rentalio.exoplayer3.ui.SimpleExoPlayerView

/**
 * Player view for markup books. It inflates its controller layout into itself and handles clicks,
 * player events and narration-speed callbacks.
 */
class CustomMarkupBookPlayer : RelativeLayout, View.OnClickListener,
    Player.EventListener,IHDNarrationSpeedCallBack {
    private lateinit var mContext: Context

    private var speedPosition: Int = 0

    private lateinit var audioVideoBookTheme: AudioVideoBookThemeVo
    private lateinit var typeFace: Typeface
    private var isInLine = false
    private var slideShowPosition: Boolean = false
    private var simpleExoPlayer: SimpleExoPlayer? = null

    private var isFullscreenClicked: Boolean = false
    private lateinit var audioSeekBar: AudioBookSeekBar

    private lateinit var llCcLayout: LinearLayout

    private lateinit var videoMoreTextView: TextView
    private lateinit var videoNextTextView: TextView
    private lateinit var videoForwardTextView: TextView
    private lateinit var videoCCTextView: TextView
    private lateinit var fullscreen: TextView
    private lateinit var rewindVideoTextView: TextView
    private lateinit var prevVideoTextView: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var btn_sound: TextView
    private lateinit var mAudioManager: AudioManager
    private lateinit var topExpand: TextView
    private lateinit var topCollapse: TextView
    private lateinit var closeButton: TextView
    private lateinit var shiftButton: TextView
    private var parentContainerMarkUp: RelativeLayout? = null

    private lateinit var videoStartTime: TextView
    private lateinit var videoEndTime: TextView
    private lateinit var videoSpeedTextView: TextView

    private lateinit var videoPlayPauseTextView: TextView
    private lateinit var videoBookMarkImageView: TextView
    private lateinit var videoBottomRelativeLayout : RelativeLayout

    private lateinit var videoView: SimpleExoPlayerView
    private lateinit var player_controller_layout: RelativeLayout
    private lateinit var videoPlayArea: RelativeLayout

    /**
     * Builds and styles the controls, then starts playback. mContext, typeFace and
     * audioVideoBookTheme must be assigned first; reading an unset lateinit throws
     * UninitializedPropertyAccessException.
     */
    fun initVideoLayoutView() {
        val inflater =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With a non-null root, inflate attaches to this view and returns it, so view.findViewById
        // and findViewById search the same tree.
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
        // Heights are in dp scaled by density. At density 2.0, 300 dp is 600 px. Small screens get
        // 300 dp in both orientations; other screens get 400 dp in landscape and 350 dp in
        // portrait.
        var orientation = resources.configuration.orientation
        var defaultInLineViewLayoutParams =
            videoPlayArea.layoutParams as RelativeLayout.LayoutParams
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
        // Labels start with the portrait text; the right-page landscape case below replaces the
        // collapse label.
        topCollapse.setText(PlayerUIConstants.PORTRAIT_COLLAPSE_TEXT)
        topExpand.setTypeface(typeFace)
        topExpand.setTextColor(resources.getColor(R.color.black))
        topExpand.setAllCaps(false)
        topExpand.setText(PlayerUIConstants.PORTRAIT_EXPAND_TEXT)
        parentContainerMarkUp = view.findViewById<View>(R.id.parentContainerMarkUp) as RelativeLayout?


        // On a tablet in landscape, the popup player takes half of the screen width
        if (!isInLine && !com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(mContext) && (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            // Resources.getSystem() reports the whole display, not this window. A 2560 px wide
            // display gives a 1280 px wide container.
            val params = RelativeLayout.LayoutParams(
                Resources.getSystem().displayMetrics.widthPixels / 2,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            if (slideShowPosition) {
                topCollapse.setText(
                    PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT
                )
                // A subject of -1 (RelativeLayout.TRUE) turns the rule on.
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1)
            } else {
                // A subject of 0 counts as false, so left-page placement depends on
                // RelativeLayout's default start-aligned position.
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0)

            }
            // Throws NullPointerException if the inflated layout has no parentContainerMarkUp
            // view.
            parentContainerMarkUp!!.layoutParams = params
        }

        updatePlayerButtonVisibility(true)

        audioSeekBar = findViewById(R.id.audioSeekBar)
        mAudioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Needs mAudioManager, which is assigned on the line above.
        onVolumeDown(mAudioManager)

        videoForwardTextView.setTypeface(typeFace)
        videoCCTextView.setTypeface(typeFace)

        videoForwardTextView.text = "\u04b8"
        videoCCTextView.text = PlayerUIConstants.VIDEO_SUB_TITLES_ON
        IconViewUtils.configureIcon(videoForwardTextView)
        rewindVideoTextView.setTypeface(typeFace)
        rewindVideoTextView.text = "\u04b4"
        IconViewUtils.configureIcon(rewindVideoTextView)
        btn_sound.setTypeface(typeFace)
        fullscreen.setTypeface(typeFace)
        IconViewUtils.configureIcon(fullscreen)
        videoMoreTextView.setTypeface(typeFace)
        videoMoreTextView.setVisibility(GONE)
        IconViewUtils.configureIcon(videoMoreTextView)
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
        IconViewUtils.configureIcon(closeButton)
        IconViewUtils.configureIcon(shiftButton)
        // speedPosition must be a valid index into the narration speed list, or the lookup throws
        // IndexOutOfBoundsException.
        videoSpeedTextView.setText(
            convertString(
                HDNarrationSpeedController.getAudioNarrationSpeedList(
                    mContext
                )[speedPosition].speed
            )
        )

        // Color.parseColor throws IllegalArgumentException if a theme color string cannot be
        // parsed.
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
        // Phones never show the collapse and expand labels.
        if (com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(mContext)) {
            topCollapse.setVisibility(GONE)
            topExpand.setVisibility(GONE)
        }

        // In fullscreen the shift button is hidden.
        if (isFullscreenClicked) {
            shiftButton.setVisibility(GONE)
        }
        // The speed control has a click listener but starts hidden, so it does nothing until made
        // visible elsewhere.
        videoSpeedTextView.setVisibility(GONE)
        fullscreen.setOnClickListener(this)

        // The fullscreen toggle stays hidden while inline or in portrait. Its listener is set
        // either way, so it works once shown.
        if (isInLine || resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            fullscreen.setVisibility(GONE)
        videoCCTextView.setOnClickListener(this)
        prevVideoTextView.setOnClickListener(this)
        // Previous and rewind are wired to listeners but start hidden.
        prevVideoTextView.setVisibility(GONE)
        rewindVideoTextView.setVisibility(GONE)
        videoMoreTextView.setOnClickListener(this)

        // If this layout is built again while a player already exists, that player is reused
        // through startVideo instead of creating a second one.
        if (simpleExoPlayer == null) {
            startAndInflateExoPlayer()
        } else {
            startVideo()
        }

    }

}
