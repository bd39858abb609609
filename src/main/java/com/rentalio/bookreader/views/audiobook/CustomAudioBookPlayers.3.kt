package com.rentalio.bookreader.views.audiobook

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import utils.DeviceUtils
import com.rentalio.bookreader.views.audiobook.adapter.NarrationSpeedAdapter
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioBookMarkController
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioTOCController
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.controllers.HDNarrationSpeedController
import com.rentalio.bookreader.views.audiobook.model.FolioTimeIndex
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer

/**
 * This view only takes a Context, so it is built in code rather than inflated from layout XML.
 */
@SuppressLint("ViewConstructor")
class CustomAudioBookPlayers(context: Context?) :
    RelativeLayout(context), View.OnClickListener, Player.EventListener {

    private var simpleExoPlayer: SimpleExoPlayer? = null
    private val mContext: Context

    private var isMediaAudio = false

    private val audioVideoBookTheme: AudioVideoBookThemeVo


    private lateinit var audioSeekBar: AudioBookSeekBar
    private lateinit var playingChapterTimeIndex: FolioTimeIndex
    private var speedPosition: Int = 0
    private var currentChapterPosition: Int = 0

    /**
     * Wires the seek bar to the controllers. It requires audioSeekBar and simpleExoPlayer to be
     * assigned first, because both are dereferenced without checks.
     */
    private fun initSeekBar() {
        audioSeekBar.requestFocus()
        audioSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                HDKitabooAudioBookController.audioSeekBarDragged(progress, fromUser)
                // The progress is turned into a percentage of the bar. A progress of 30 on a max
                // of 120 gives 25.0.
                val percentage = progress.toDouble() / seekBar.max.toDouble() * 100
                HDKitabooAudioBookController.showSamplePopup(percentage)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {

                // The chapter is resolved from the released position before seeking, so the
                // table-of-contents state and the chapter list refresh below match where playback
                // lands.
                currentChapterPosition =
                    HDKitabooAudioBookController.getCurrentChapterPositionWithoutFile(seekBar.progress * 1000)
                // Chapter positions are one-based while the chapter length map is indexed from
                // zero. Position 1 reads entry 0.
                playingChapterTimeIndex =
                    HDAudioTOCController.getChapterLengthMap()[currentChapterPosition - 1]
                HDAudioTOCController.setCurrentPlayingPosition(currentChapterPosition)
                // Seek-bar progress is in whole seconds, so it is scaled back to milliseconds for
                // the player. A progress of 75 seeks to 75000 ms.
                simpleExoPlayer!!.seekTo((seekBar.progress * 1000).toLong())
                audioSeekBar.progress = seekBar.progress
                updateChaptersInFragment()
            }
        })
        // The bar is reset before the new max is applied, so it starts at the beginning of the
        // track.
        audioSeekBar.progress = 0
        // The bar counts whole seconds, and integer division drops the remainder. A duration of
        // 90500 ms gives a max of 90. This needs simpleExoPlayer to be set before this method
        // runs.
        audioSeekBar.max = simpleExoPlayer!!.duration.toInt() / 1000
        setTickMarkCount()
    }

    /**
     * progress is the time text shown in the popup, and timeInInt is in milliseconds. With no
     * player, nothing is shown.
     */
    private fun navigateToBookMarkPopUp(progress: String, timeInInt: Int) {
        if (simpleExoPlayer != null) {
            val dialog: Dialog?
            val pView: View
            dialog = Dialog(mContext, R.style.Theme_Dialog)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            pView = inflate(mContext, R.layout.audio_bookmark_dialog_layout, null)
            val colorDrawable = ColorDrawable(Color.parseColor("#65FFFFFF"))
            // A translucent fill is inset by 20 px on each side of the dialog window.
            val insetDrawable = InsetDrawable(colorDrawable, 20)
            dialog.window?.setBackgroundDrawable(insetDrawable)
            dialog.setContentView(pView)
            dialog.setCanceledOnTouchOutside(true)

            val bookMarkTextView = pView.findViewById<TextView>(R.id.bookMarkTextView)
            bookMarkTextView.text = resources.getString(R.string.audio_book_add_bookmark_title)
            bookMarkTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.titleTextColor))
            // The theme's custom font is used when present. Otherwise the system default typeface
            // applies.
            bookMarkTextView.typeface =
                if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.getMediumTypeface() else Typeface.DEFAULT


            val audioBookMarkEditText = pView.findViewById<EditText>(R.id.audioBookMarkEditText)
            audioBookMarkEditText.setHintTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.hintTextColor))
            audioBookMarkEditText.typeface =
                if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.getRegularTypeface() else Typeface.DEFAULT
            audioBookMarkEditText.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.inputTextColor))


            val cancelBookMarkButton = pView.findViewById<Button>(R.id.cancelBookMarkButton)
            cancelBookMarkButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.textColor))
            cancelBookMarkButton.setBackgroundResource(R.drawable.roundedwhitebuttons)
            // The cast only holds while the drawable resource is a shape drawable. Any other
            // background type throws here.
            val drawable = cancelBookMarkButton.background as GradientDrawable
            drawable.setStroke(3, Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.borderColor))


            val addBookMarkButton = pView.findViewById<Button>(R.id.addBookMarkButton)
            addBookMarkButton.text = resources.getString(R.string.audio_book_add_bookmark)
            addBookMarkButton.setBackgroundColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))
            addBookMarkButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.textColor))
            addBookMarkButton.setBackgroundResource(R.drawable.blue_rounded_square)
            // The fill colour is set on the drawable from the resource just applied, because
            // setBackgroundResource replaces the plain background colour set above.
            val drawable1 = addBookMarkButton.background as GradientDrawable
            drawable1.setColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))

            val audioBookMarkDurationTextView =
                pView.findViewById<TextView>(R.id.audioBookMarkDurationTextView)
            audioBookMarkDurationTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.timeTextColor))
            audioBookMarkDurationTextView.typeface =
                if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.getRegularTypeface() else Typeface.DEFAULT


            // Media audio uses a distinct hint string. Other content reuses the dialog title as
            // the hint.
            if (isMediaAudio) {
                audioBookMarkEditText.hint =
                    resources.getString(R.string.audio_book_add_bookmark_title_hint)
            } else {
                audioBookMarkEditText.hint =
                    resources.getString(R.string.audio_book_add_bookmark_title)
            }
            audioBookMarkEditText.requestFocus()
            audioBookMarkDurationTextView.text = progress
            cancelBookMarkButton.text = resources.getString(R.string.audio_book_cancel)
            cancelBookMarkButton.typeface =
                if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.getMediumTypeface() else Typeface.DEFAULT
            cancelBookMarkButton.setOnClickListener { v: View? ->
                HDAudioBookMarkController.cancelBookMark()
                dialog.dismiss()
            }
            addBookMarkButton.typeface =
                if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.getMediumTypeface() else Typeface.DEFAULT
            addBookMarkButton.setOnClickListener { v: View? ->
                if (audioBookMarkEditText.text.toString().trim().isNotEmpty()) {
                    HDAudioBookMarkController.addBookMark(
                        audioBookMarkEditText.text.toString(),
                        fetchFolioFromTime(timeInInt / 1000),
                        timeInInt
                    )
                    dialog.dismiss()
                }
            }
            val lp: WindowManager.LayoutParams?
            lp = dialog.window?.attributes
            // Gravity is set on the window attributes before show(), so the dialog opens centred.
            lp!!.gravity = Gravity.CENTER

            dialog.show()
        }
    }

    /**
     * speedPosition holds the last applied speed and is passed to the adapter as the preselected
     * row.
     */
    private fun navigateToSpeedUpPopUp() {
        val dialog: Dialog?
        val pView: View
        dialog = Dialog(mContext, R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        pView = if (DeviceUtils.isTablet(mContext)) {
            inflate(mContext, R.layout.audio_speed_pop_up_layout, null)
        } else {
            inflate(mContext, R.layout.audio_speed_pop_up_layout, null)
        }
        val colorDrawable = ColorDrawable(Color.parseColor("#65FFFFFF"))
        val insetDrawable = InsetDrawable(colorDrawable, 20)
        dialog.window?.setBackgroundDrawable(insetDrawable)
        dialog.setContentView(pView)
        dialog.setCanceledOnTouchOutside(true)

        val speedTitleTextView = pView.findViewById<TextView>(R.id.speedTitleTextView)
        speedTitleTextView.text = resources.getString(R.string.audio_book_narration_speed_title)
        speedTitleTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.titleTextColor))
        speedTitleTextView.typeface =
            if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.getMediumTypeface() else Typeface.DEFAULT

        val speedRecyclerView = pView.findViewById<RecyclerView>(R.id.speedRecyclerView)
        val cancelSpeedButton = pView.findViewById<Button>(R.id.cancelSpeedButton)
        cancelSpeedButton.text = resources.getString(R.string.audio_book_cancel)
        cancelSpeedButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.textColor))
        cancelSpeedButton.setBackgroundResource(R.drawable.roundedwhitebuttons)
        val drawable = cancelSpeedButton.background as GradientDrawable
        drawable.setStroke(3, Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.borderColor))

        val applySpeedButton = pView.findViewById<Button>(R.id.applySpeedButton)
        applySpeedButton.text = resources.getString(R.string.audio_book_narration_speed_apply)
        applySpeedButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.textColor))
        applySpeedButton.setBackgroundColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))
        applySpeedButton.setBackgroundResource(R.drawable.blue_rounded_square)
        val drawable1 = applySpeedButton.background as GradientDrawable
        drawable1.setColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))


        speedRecyclerView.layoutManager = LinearLayoutManager(mContext)
        val narrationSpeedArrayList =
            HDNarrationSpeedController.getAudioNarrationSpeedList(mContext)
        val ddiAdapter = NarrationSpeedAdapter(
            mContext, narrationSpeedArrayList, speedPosition, audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup
        )
        speedRecyclerView.adapter = ddiAdapter
        ddiAdapter.setOnSpeedClick(object : NarrationSpeedAdapter.OnSpeedClick {
            // Tapping a row only moves the adapter's selection. Nothing is applied until the apply
            // button is pressed.
            override fun onItemClick(position: Int) {
                ddiAdapter.setSpeedPosition(position)
                ddiAdapter.notifyDataSetChanged()
            }
        })
        cancelSpeedButton.typeface =
            if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.getMediumTypeface() else Typeface.DEFAULT
        cancelSpeedButton.setOnClickListener {
            HDNarrationSpeedController.cancelSpeed()
            dialog.dismiss()
        }
        applySpeedButton.typeface =
            if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.getMediumTypeface() else Typeface.DEFAULT
        applySpeedButton.setOnClickListener {
            // The selection is committed to speedPosition only here. Cancel leaves the previous
            // speed in place for the next time the popup opens.
            speedPosition = ddiAdapter.getSpeedPosition()
            HDNarrationSpeedController.applySpeed(speedPosition)
            dialog.dismiss()
        }
        val lp: WindowManager.LayoutParams?
        dialog.setCanceledOnTouchOutside(true)
        lp = dialog.window?.attributes
        lp!!.gravity = Gravity.CENTER

        dialog.show()
    }
}
