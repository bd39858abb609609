package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.media.AudioManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.databinding.CustomVideoControllerTabBinding
import app.databinding.VideoControllerBinding
import utils.DeviceUtils
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.ui.SimpleExoPlayerView

/**
 * Player control bar that inflates its own layout, handles clicks on every control in one onClick,
 * and listens for player events.
 */
class CustomAudioBookPlayers(private val mContext: Context) : RelativeLayout(mContext), View.OnClickListener,
    Player.EventListener
{

    // Every lateinit view below is assigned in initVideoLayoutView, so it must run before any of
    // them is read. typeFace and audioVideoBookTheme are never assigned here and must be set
    // before that call, or it throws UninitializedPropertyAccessException.
    private lateinit var progreesbar: ProgressBar
    private lateinit var audioSeekBar: AudioBookSeekBar
    private lateinit var videoStartTime: TextView
    private lateinit var videoEndTime: TextView
    private lateinit var videoTitleTextView: TextView
    private lateinit var chapterOfVideoTextView: TextView
    private lateinit var videoChapterTitlesRelativeLayout: RelativeLayout
    private lateinit var videoBookMarkImageView: TextView
    private lateinit var videoForwardTextView: TextView
    private lateinit var rewindVideoTextView: TextView
    private lateinit var btnSound: TextView
    private lateinit var fullscreen: TextView
    private lateinit var backButtonTextView: TextView
    private lateinit var videoCCTextView: TextView
    private lateinit var videoMoreTextView: TextView
    private lateinit var prevVideoTextView: TextView
    private lateinit var videoNextTextView: TextView
    private lateinit var videoSpeedTextView: TextView
    private lateinit var prevPosVideoTextView: TextView
    private lateinit var nextChapVideoTextView: TextView
    private lateinit var videoPlayPauseTextView: TextView
    private lateinit var videoPlayArea: RelativeLayout
    private lateinit var audioVideoBookTheme: AudioVideoBookThemeVo
    private lateinit var videoView: SimpleExoPlayerView
    private lateinit var mAudioManager: AudioManager
    private lateinit var typeFace: Typeface

    // Inflates the controller layout, finds its views, then sets font, glyph text, theme colors
    // and click listeners.
    fun initVideoLayoutView() {
        val infService = Context.LAYOUT_INFLATER_SERVICE
        val li = mContext.getSystemService(infService) as LayoutInflater
        val view: View
        // The controller layout depends on the device
        if (DeviceUtils.isPhone(mContext)) {
            // attachToParent is true, so the layout is added as a child of this view. The phone
            // and tablet layouts must both define every id looked up below, since the lookups are
            // shared.
            val binding = VideoControllerBinding.inflate(li, this, true)
            view = binding.root
        } else {
            val binding = CustomVideoControllerTabBinding.inflate(li, this, true)
            view = binding.root
        }

        updatePlayerButtonVisibility(true)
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
        // mAudioManager must be assigned before onVolumeDown receives it.
        mAudioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        onVolumeDown(mAudioManager)
        // These labels show as icons only when drawn in typeFace. Each control gets the font
        // before or next to its glyph text.
        videoBookMarkImageView.typeface = typeFace
        videoBookMarkImageView.text = "\u04BC"
        // Color.parseColor throws IllegalArgumentException if a theme value is not a color string
        // such as "#RRGGBB", which would stop the rest of this setup.
        videoBookMarkImageView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.onVideoPlayer.iconsColor))


        videoForwardTextView.typeface = typeFace
        videoForwardTextView.text = "\u04B8"
        rewindVideoTextView.typeface = typeFace
        rewindVideoTextView.text = "\u04B4"
        backButtonTextView.typeface = typeFace
        backButtonTextView.text = "\u02C2"
        btnSound.typeface = typeFace
        // btnSound and fullscreen get the font here but no text, so their glyphs come from the
        // layout or are set elsewhere.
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
        // ContextCompat.getDrawable resolves the drawable for the current theme on all API levels.
        audioSeekBar.progressDrawable= ContextCompat.getDrawable(mContext, R.drawable.audio_progress_drawable)

        // Time labels use the player text color, while chapter title, count and arrows use the
        // slider colors.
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

        // All controls share this listener, so onClick must tell them apart by view or id. A
        // control added here needs a matching branch there.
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

}
