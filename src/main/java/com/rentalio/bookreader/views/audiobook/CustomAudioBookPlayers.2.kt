package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import util.DeviceUtils
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioTOCController
import com.rentalio.bookreader.views.audiobook.controllers.HDNarrationSpeedController
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player

/**
 * Audiobook control bar that inflates its own layout, routes all seven control buttons to one
 * click handler, and also listens for player events.
 */
class CustomAudioBookPlayers : RelativeLayout, View.OnClickListener, Player.EventListener {
    private val mContext: Context
    private val audioVideoBookTheme: AudioVideoBookThemeVo
    /**
     * These lateinit views are assigned only in initAudioLayoutView; reading one before that call
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var endTimeTextView: TextView
    private lateinit var currentTimeTextView: TextView
    private lateinit var audioSeekBar: AudioBookSeekBar
    private lateinit var tvSleepTime: TextView
    private lateinit var chapterThumbnailImageView: ImageView
    private lateinit var audioTitleTextView: TextView
    private lateinit var chapterOfTextView: TextView
    private lateinit var audioBookMarkTextViewView: TextView
    private lateinit var audioPlayPauseButtonTextView: TextView
    private lateinit var audioForwardTextViewView: TextView
    private lateinit var audioRewindTextView: TextView
    private lateinit var audioSpeedTextView: TextView
    private lateinit var nextAudioTextView: TextView
    private lateinit var previousAudioTextView: TextView
    private lateinit var progreesbar: ProgressBar
    private val typeFace: Typeface

    /**
     * Builds the controls, then binds the views, click listeners, fonts and theme colors. Every
     * view lookup below depends on the inflation step running first.
     */
    private fun initAudioLayoutView() {
        val inflater: LayoutInflater =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val audioView: View
        // Orientation is read once, at inflation time. The chosen layout does not change on
        // rotation unless this method runs again.
        var orientation =
            this@CustomAudioBookPlayers!!.resources.configuration.orientation
        if (DeviceUtils.isTablet(mContext)) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Inflating with this view as the root attaches the layout to it and returns the
                // root. So audioView is this view, and findViewById searches the new children.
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
        // All seven controls share this view's single onClick, so each click has to be told apart
        // by the clicked view.
        audioBookMarkTextViewView.setOnClickListener(this)
        audioPlayPauseButtonTextView.setOnClickListener(this)
        audioForwardTextViewView.setOnClickListener(this)
        audioRewindTextView.setOnClickListener(this)
        audioSpeedTextView.setOnClickListener(this)
        nextAudioTextView.setOnClickListener(this)
        previousAudioTextView.setOnClickListener(this)
        // The glyph strings set below only draw as icons in this typeface. Keep these calls paired
        // with the text assignments.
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
        // Shows the entry at index 2 of the speed list as the starting speed. This throws
        // IndexOutOfBoundsException if the list has fewer than three entries.
        audioSpeedTextView.setText(
            HDNarrationSpeedController
                .getAudioNarrationSpeedList(mContext).get(2).getSpeed()
        )
        previousAudioTextView.setText(PlayerUIConstants.AUDIO_BOOK_PREV_CHAPTER)
        nextAudioTextView.setText(PlayerUIConstants.AUDIO_BOOK_NEXT_CHAPTER)
        // Color.parseColor throws IllegalArgumentException on a bad string. Every theme color must
        // be "#RRGGBB" or "#AARRGGBB"; for example, "#FF0000" gives 0xFFFF0000.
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

        // Without a custom font, these four views keep the typeface from the layout.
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

        // Both navigation arrows share one theme color.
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

        // Play/pause uses the selected-icon color, while bookmark, forward, rewind and speed use
        // the plain icon color.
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

        // The background must be set before the cast below, because setColor tints the drawable
        // just assigned. The cast throws ClassCastException if audio_play_circle is not a
        // GradientDrawable.
        audioPlayPauseButtonTextView.setBackgroundResource(R.drawable.audio_play_circle)
        (audioPlayPauseButtonTextView.background as GradientDrawable).setColor(
            Color.parseColor(
                audioVideoBookTheme!!.getAudioVideoBookPlayer()
                    .getAudioVideoSlider().getSelectedIconBg()
            )
        )
    }

}
