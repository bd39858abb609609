package com.rentalio.bookreader.views.audiobook

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.rentalio.bookreader.views.audiobook.MultiAudio.Item
import com.rentalio.bookreader.views.audiobook.adapter.VideoCCAndFrameAdapter
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioTOCController
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.controllers.HDNarrationSpeedController
import com.rentalio.bookreader.views.audiobook.model.HDAudioBookModel
import com.rentalio.bookreader.views.audiobook.model.HDVideoBookModel
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.commons.utils.Utils
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import com.rentalio.exoplayer3.ui.SimpleExoPlayerView
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Player view for audio and video books. It reacts to its own clicks and to player events, and it
 * takes its popup colours from the theme.
 */
class CustomAudioBookPlayers @JvmOverloads constructor(private val mContext: Context, audioVideoBookTheme: AudioVideoBookThemeVo) : RelativeLayout(mContext), View.OnClickListener, Player.EventListener {

    private var isPlaying = false
    private var isMediaAudio = false
    private var currentChapterPosition = 0
    private lateinit var videoTitleTextView: TextView
    private lateinit var audioTitleTextView: TextView
    private lateinit var chapterOfTextView: TextView
    private lateinit var chapterOfVideoTextView: TextView
    lateinit var hdAudioBookModel: HDAudioBookModel
    lateinit var hdVideoBookModel: HDVideoBookModel
    private var currentAudioPos = 8
    private var currentQualityPos = 8
    private var currentSubtitlePos = 0
    private var lastSeekPosition = 0
    private var isPlayingSong = 0
    private var isSubsTitleOn = false
    private lateinit var tvSleepTime: TextView
    private var simpleExoPlayer: SimpleExoPlayer? = null
    private val audioVideoBookTheme = audioVideoBookTheme
    private var speedPosition = 5
    private lateinit var videoView: SimpleExoPlayerView
    private lateinit var videoChapterTitlesRelativeLayout: RelativeLayout

    /**
     * Shows a bottom dialog listing checkList with currentPosition preselected.
     * videoOrSubtitleType decides what Apply changes: 0 is audio language, 1 is quality, and
     * anything else is subtitles. Type 2 also shows the on/off switch.
     */
    private fun navigateVideoCcFrameUpPopUp(videoOrSubtitleType: Int, checkList: ArrayList<String?>, currentPosition: Int) {
        val dialog = Dialog(mContext, R.style.Theme_Dialog)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val view = View.inflate(mContext, R.layout.cc_videoframe_pop_up_layout, null)
        // Translucent backdrop inset by 20 px on every side.
        val insetBackground = InsetDrawable(ColorDrawable(Color.parseColor("#65FFFFFF")), 20)
        dialog.window?.setBackgroundDrawable(insetBackground)

        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true)

        val speedTitleTextView = view.findViewById<TextView>(R.id.speedTitleTextView)
        speedTitleTextView.typeface = if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.mediumTypeface else Typeface.DEFAULT
        speedTitleTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.titleTextColor))
        // Type 1 is titled "Quality". Audio language and subtitles both use "Select Language".
        speedTitleTextView.text = if (videoOrSubtitleType == 1) "Quality" else "Select Language"
        //Subtitle Dialog
        if (videoOrSubtitleType == 2) {
            val switchButton = view.findViewById<SwitchCompat>(R.id.switch_cc)
            val ccStatus = view.findViewById<TextView>(R.id.ccStatus)
            view.findViewById<LinearLayout>(R.id.llSubtitleLayout).visibility = View.VISIBLE
            // Tint the switch thumb and track for the unchecked and checked states
            val colorStates = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked))
            val thumbColors = intArrayOf(Color.WHITE, ContextCompat.getColor(mContext, R.color.kitaboo_main_color))
            val trackColors = intArrayOf(Color.GRAY, resources.getColor(R.color.transparent_kitaboo_main_color))
            DrawableCompat.setTintList(DrawableCompat.wrap(switchButton.thumbDrawable), ColorStateList(colorStates, thumbColors))
            DrawableCompat.setTintList(DrawableCompat.wrap(switchButton.trackDrawable), ColorStateList(colorStates, trackColors))

            switchButton.isChecked = isSubsTitleOn
            ccStatus.text = if (isSubsTitleOn) "ON" else "OFF"

            // isSubsTitleOn changes as soon as the switch moves, not on Apply. Cancel only
            // dismisses, so the new value is kept.
            switchButton.setOnCheckedChangeListener { buttonView, _ ->
                if (buttonView.isChecked) {
                    isSubsTitleOn = true
                    switchButton.isChecked = true
                } else {
                    isSubsTitleOn = false
                    switchButton.isChecked = false
                }

                ccStatus.text = if (isSubsTitleOn) "ON" else "OFF"
            }
        }

        val generalSpeedRecyclerView: RecyclerView = view.findViewById(R.id.speedRecyclerView)
        val cancelSpeedButton: Button = view.findViewById(R.id.cancelSpeedButton)
        val setSpeedButton: Button = view.findViewById(R.id.applySpeedButton)

        cancelSpeedButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.textColor))
        cancelSpeedButton.setBackgroundResource(R.drawable.roundedwhitebuttons)
        // The cast holds only while the drawable resource inflates to a GradientDrawable; any
        // other drawable throws here.
        val shape = cancelSpeedButton.background as GradientDrawable
        shape.setStroke(3, Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.borderColor))

        setSpeedButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.textColor))
        setSpeedButton.setBackgroundColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))
        setSpeedButton.setBackgroundResource(R.drawable.blue_rounded_square)
        val shape1 = setSpeedButton.background as GradientDrawable
        // The main button colour is applied to the shape fill, so the rounded corners stay.
        shape1.setColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))

        generalSpeedRecyclerView.layoutManager = LinearLayoutManager(mContext)
        // The adapter starts at currentPosition. Its selectedPosition is read only when Apply is
        // pressed.
        val speedAdapter = VideoCCAndFrameAdapter(this@CustomAudioBookPlayers, checkList, currentPosition, audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup)
        generalSpeedRecyclerView.adapter = speedAdapter

        speedAdapter.setOnClick(object : VideoCCAndFrameAdapter.Callback {
            override fun durationChange(positions: Int) {
            }
        })

        cancelSpeedButton.setOnClickListener {
            HDNarrationSpeedController.cancelSpeed()
            dialog.dismiss()
        }
        // 0: audio language, 1: quality, otherwise subtitles
        setSpeedButton.setOnClickListener {
            if (videoOrSubtitleType == 0) {
                currentAudioPos = speedAdapter.selectedPosition
                HDKitabooAudioBookController.changeAudioLanguage(speedAdapter.selectedPosition)
            } else if (videoOrSubtitleType == 1) {
                currentQualityPos = speedAdapter.selectedPosition
                HDKitabooAudioBookController.changeQuality(speedAdapter.selectedPosition)
            } else {
                // When subtitles are off, the selected row is not stored and subtitles are turned
                // off instead.
                if (isSubsTitleOn) {
                    currentSubtitlePos = speedAdapter.selectedPosition
                    HDKitabooAudioBookController.changeSubtitle(speedAdapter.selectedPosition)
                } else {
                    setSubtitleOff()
                }
            }
            dialog.dismiss()
        }

        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window
        val wlp = window?.attributes

        // Gravity is set on the live attributes before show(), so the dialog opens at the bottom.
        // The `!!` throws if the dialog has no window.
        wlp!!.gravity = Gravity.BOTTOM
        dialog.show()
    }

    private fun onMediaReady() {
        Log.e("TAG", "updateList  onMediaReady ")

        // Only video binds the player to the view and shows the chapter title bar. Audio skips
        // this and goes straight to the posted setup.
        if (!isMediaAudio) {
            videoView.setPlayer(simpleExoPlayer)
            videoChapterTitlesRelativeLayout.visibility = View.VISIBLE
            // The height is passed before the width.
            HDKitabooAudioBookController.updateMediaAspectRatio(videoView.getHeight(), videoView.getWidth())
            updatePlayerButtonVisibility(false)
        }

        // The post runs this after the current message on the calling thread's looper. The calling
        // thread must have a looper, or the `!!` throws.
        Handler(Looper.myLooper()!!).post {
            initSeekBar()
            setProgress()
            simpleExoPlayer!!.seekTo(lastSeekPosition.toLong())
            // Playback resumes when isPlayingSong is -1 or 1. Any other value leaves it paused.
            isPlaying = isPlayingSong == -1 || isPlayingSong == 1
            setAudioSpeed(speedPosition)
            setPlayPause(isPlaying)
            // lastSeekPosition is in milliseconds but these calls take whole seconds, so 65500
            // becomes 65.
            doProgressChange((lastSeekPosition / 1000), false)
            HDKitabooAudioBookController.audioSeekBarDragged((lastSeekPosition / 1000), false)
            updateChaptersInFragment()

            if (isMediaAudio) {
                // currentChapterPosition counts from 1, so the entry at currentChapterPosition - 1
                // is shown. With 0, the title texts stay unchanged.
                if (this::hdAudioBookModel.isInitialized && currentChapterPosition > 0 && currentChapterPosition < HDAudioTOCController.chapterDataList.size) {

                    // This cast throws if the list entry is not an Item.
                    val chapterModel = HDAudioTOCController.chapterDataList[currentChapterPosition - 1] as Item
                    audioTitleTextView.text = chapterModel.name
                    val chapterOf = mContext.getString(R.string.chapter_of, currentChapterPosition, HDAudioTOCController.chapterDataList.size)
                    chapterOfTextView.text = chapterOf
                }
            } else {
                if (this::hdVideoBookModel.isInitialized && currentChapterPosition > 0 && currentChapterPosition < hdVideoBookModel.content.size) {
                    videoTitleTextView.text = hdVideoBookModel.content[currentChapterPosition - 1].title
                    chapterOfVideoTextView.text = mContext.getString(R.string.chapter_of, currentChapterPosition, hdVideoBookModel.content.size)

                }
            }
        }
    }

    // Shows the remaining sleep time and stores it as hours, minutes and seconds
    fun onTimeElapsed(progress: Long) {

        // Hours are not wrapped at 24; minutes and seconds are the remainders. For example,
        // 3725000 ms gives "01:02:05", and 100 hours gives a three-digit first field.
        val sleepTime = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(progress), TimeUnit.MILLISECONDS.toMinutes(progress) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(progress)), TimeUnit.MILLISECONDS.toSeconds(progress) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(progress)))
        tvSleepTime.visibility = View.VISIBLE
        tvSleepTime.text = sleepTime
        com.rentalio.exoplayer3.util.Log.d("tick", "visible")
        // This reads the formatted text back. An hour field longer than two digits still parses,
        // because the split is on ":" and not on fixed widths.
        val hours = if (sleepTime.split(":")[0] == "00") 0 else sleepTime.split(":")[0].toInt()
        val mins = if (sleepTime.split(":")[1] == "00") 0 else sleepTime.split(":")[1].toInt()
        val secs = if (sleepTime.split(":")[2] == "00") 0 else sleepTime.split(":")[2].toInt()

        Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", hours)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", mins)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", secs)

    }

}
