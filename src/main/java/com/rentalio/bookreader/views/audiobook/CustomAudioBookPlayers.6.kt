package com.rentalio.bookreader.views.audiobook

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import device.DeviceUtils
import com.rentalio.bookreader.views.audiobook.adapter.SleepTimerAdapter
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioTOCController
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.controllers.HDNarrationSpeedController
import com.rentalio.bookreader.views.audiobook.model.AudioSleepTimerModel
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.commons.utils.Utils
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import app.reader.state.AudioBookData
import rxbus.RxBus
import java.util.concurrent.TimeUnit

/**
 * Custom layout for the audiobook player. It handles its own clicks and listens to player events.
 * It shows the sleep-timer dialog and posts media to the bus.
 */
class CustomAudioBookPlayers(
    private val mContext: Context,
    private val audioVideoBookTheme: AudioVideoBookThemeVo
) : RelativeLayout(mContext), View.OnClickListener, Player.EventListener {
    /**
     * Accessing this before it is assigned throws. Both choosing a mode and applying a timer
     * assign it.
     */
    private lateinit var sleepTimeModel: AudioSleepTimerModel
    private var rxBus: RxBus? = null
    private var isOnlineVideoPlaying = false
    private var speedPosition = 0
    private var defaultTimerSelectedPosition = 0
    private var selectedMode = 0
    private var simpleExoPlayer: SimpleExoPlayer? = null
    private var isMediaAudio = false
    private var audioImageUrl: String? = null
    private var mMediaUrl: String? = null
    private var bookId: Long = 0

    /**
     * Builds the sleep-timer dialog. The chosen mode index is stored in the "position" preference,
     * and the dialog reads it back on the next open.
     */
    private fun openSleepTimer(sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener) {
        val timerDialog =
            Dialog(mContext, R.style.Theme_Dialog)
        timerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val alertDialogView: View = if (DeviceUtils.isTablet(mContext)) {
            View.inflate(mContext, R.layout.audio_timer_pop_up_layout_mobile, null)
        } else {
            View.inflate(mContext, R.layout.audio_timer_pop_up_layout_mobile, null)
        }

        // ARGB white with alpha 0x65 (101 of 255), so the popup behind stays partly visible.
        val transparentBackground = Color.parseColor("#65FFFFFF")
        val colorDrawable =
            ColorDrawable(transparentBackground)
        // The 20 px inset on every side keeps the translucent background from reaching the window
        // edges.
        val inset =
            InsetDrawable(colorDrawable, 20)
        timerDialog.window?.setBackgroundDrawable(inset)
        timerDialog.setContentView(alertDialogView)
        timerDialog.setCanceledOnTouchOutside(true)
        val title = alertDialogView.findViewById<TextView>(R.id.tvTimer)
        title.text = resources.getString(R.string.audio_book_timer_title)
        title.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.titleTextColor))
        title.typeface =
            if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.mediumTypeface else Typeface.DEFAULT
        val customTimer: ConstraintLayout = alertDialogView.findViewById(R.id.clCustomTimer)
        val hoursNP: NumberPicker = alertDialogView.findViewById(R.id.npHours)
        val minutesNP: NumberPicker = alertDialogView.findViewById(R.id.npMinutes)
        // Both ranges are inclusive, so the pickers can show 24 hours and 60 minutes.
        hoursNP.maxValue = 24
        hoursNP.minValue = 0
        minutesNP.maxValue = 60
        minutesNP.minValue = 0
        val timerRV: RecyclerView = alertDialogView.findViewById(R.id.rvTimer)
        val cancelSpeedButton = alertDialogView.findViewById<Button>(R.id.cancelTimerButton)
        cancelSpeedButton.text = resources.getString(R.string.audio_book_cancel)
        cancelSpeedButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.textColor))
        // The cast below only holds while this resource inflates to a shape drawable. Any other
        // type throws ClassCastException.
        cancelSpeedButton.setBackgroundResource(R.drawable.roundedwhitebuttons)
        (cancelSpeedButton.background as GradientDrawable).setStroke(
            3,
            Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.borderColor)
        )
        val saveSpeedButton = alertDialogView.findViewById<Button>(R.id.applyTimerButton)
        saveSpeedButton.text = resources.getString(R.string.audio_book_narration_speed_apply)
        saveSpeedButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.textColor))
        saveSpeedButton.setBackgroundColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))
        // The shape is set first so the cast below holds. The theme's main colour is then applied
        // to that shape.
        saveSpeedButton.setBackgroundResource(R.drawable.blue_rounded_square)
        (saveSpeedButton.background as GradientDrawable).setColor(
            Color.parseColor(
                audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background
            )
        )
        timerRV.layoutManager = LinearLayoutManager(mContext)
        if (HDAudioTOCController.hasCustomFont()) {
            saveSpeedButton.typeface = HDAudioTOCController.boldTypeface
            cancelSpeedButton.typeface = HDAudioTOCController.boldTypeface
        }
        val timerModelArrayList =
            HDNarrationSpeedController.getSleepTimerModeList(mContext)
        val timerAdapter =
            SleepTimerAdapter(this, timerModelArrayList, defaultTimerSelectedPosition,audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup)
        timerRV.adapter = timerAdapter
        val selectedPosition =
            Utils.getSharedPreferenceIntValue(mContext, "position", "position", 0)
        timerAdapter.setSelected(selectedPosition)
        timerAdapter.setListener(object : SleepTimerAdapter.OnTimerModeClickListener {
            // The selection is only held in memory until Apply. Picking the last mode in the list
            // closes this dialog and opens the custom picker instead.
            override fun onTimerSelected(position: Int, audioSleepTimerModel: AudioSleepTimerModel) {
                sleepTimeModel = audioSleepTimerModel
                timerAdapter.setTimePosition(position)
                selectedMode = position
                timerAdapter.notifyDataSetChanged()

                // The last mode in the list opens the custom timer picker
                if (audioSleepTimerModel.mode == HDNarrationSpeedController.getSleepTimerModeList(
                        getMContext()
                    )[HDNarrationSpeedController.getSleepTimerModeList(
                        getMContext()
                    ).size - 1].mode
                ) {
                    openCustomTimerPopUp(sleepTimerSetListener)
                    timerDialog.dismiss()
                }
            }
        })
        cancelSpeedButton.setTypeface(if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.mediumTypeface else Typeface.DEFAULT)
        cancelSpeedButton.setOnClickListener {
            if (Utils.getSharedPreferenceIntValue(mContext, "position", "position", 0) == 0) {
                Utils.insertSharedPrefernceIntValues(mContext, "position", "position", 0)
            }
            HDNarrationSpeedController.cancelSpeed()
            timerDialog.dismiss()
        }
        var isApplyClicked = false
        saveSpeedButton.setTypeface(if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.mediumTypeface else Typeface.DEFAULT)
        // Returning false lets the click still fire. The flag is true only when the click ends a
        // real touch, not one triggered some other way.
        saveSpeedButton.setOnTouchListener { v, event ->
            val action = event.action
            when (action) {
                MotionEvent.ACTION_DOWN -> isApplyClicked = false
                MotionEvent.ACTION_UP -> isApplyClicked = true
            }
            false
        }
        saveSpeedButton.setOnClickListener {
            // Throws if no player is set. Example: 3,725,000 ms gives 1 h, 62 − 60 = 2 min and
            // 3,725 − 3,720 = 5 s, which formats as "01:02:05". Hours are not capped at 24.
            val durationTimeInHour =
                TimeUnit.MILLISECONDS.toHours(simpleExoPlayer!!.duration)
            val durationTimeInMinute =
                (TimeUnit.MILLISECONDS.toMinutes(simpleExoPlayer!!.duration)
                        - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(simpleExoPlayer!!.duration)
                ))
            val durationTimeInSecond =
                (TimeUnit.MILLISECONDS.toSeconds(simpleExoPlayer!!.duration)
                        - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(simpleExoPlayer!!.duration)
                ))
            val durationTimeStr =
                String.format(
                    "%02d:%02d:%02d",
                    durationTimeInHour,
                    durationTimeInMinute,
                    durationTimeInSecond
                )
            val timeInHour =
                TimeUnit.MILLISECONDS.toHours(simpleExoPlayer!!.currentPosition)
            val timeInMinute = (TimeUnit.MILLISECONDS.toMinutes(simpleExoPlayer!!.currentPosition)
                    - TimeUnit.HOURS.toMinutes(
                TimeUnit.MILLISECONDS.toHours(simpleExoPlayer!!.currentPosition)
            ))
            val timeInSecond = (TimeUnit.MILLISECONDS.toSeconds(simpleExoPlayer!!.currentPosition)
                    - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(
                    simpleExoPlayer!!.currentPosition
                )
            ))
            val currentDurationString = String.format(
                "%02d:%02d:%02d",
                timeInHour,
                timeInMinute,
                timeInSecond
            )
            // The position and the duration are compared at whole-second resolution. Equal strings
            // mean playback is at the end, so no timer is set.
            if (durationTimeStr != currentDurationString) {
                Utils.insertSharedPrefernceIntValues(
                    mContext,
                    "position",
                    "position",
                    selectedMode
                )
                // This reads back the value just written, so it equals selectedMode. It must be a
                // valid index into a freshly fetched mode list.
                val selectedPos = Utils.getSharedPreferenceIntValue(mContext, "position", "position", 0)
                sleepTimeModel = HDNarrationSpeedController.getSleepTimerModeList(mContext)[selectedPos]
                sleepTimerSetListener.isTimeSet(true)
                setSleepTimer(sleepTimeModel, sleepTimerSetListener)
                // The timer's list position is kept in speedPosition for later use.
                speedPosition = timerAdapter.timePosition
                timerDialog.dismiss()
            } else {
                // The error is reported only for a touch-driven Apply. Other clicks just close the
                // dialog.
                if (isApplyClicked) {
                    sleepTimerSetListener.onSleepTimeSetError()
                }
                timerDialog.dismiss()
            }
        }
        timerDialog.setCanceledOnTouchOutside(true)
        val wlp = timerDialog.window!!.attributes
        wlp.gravity = Gravity.CENTER
        timerDialog.show()
    }


    /**
     * Nothing is posted while rxBus is null. Audio first updates the bookmark and tick marks and
     * sends the audiobook model. Other media send null in its place.
     */
    private fun playMedia() {
        if (isMediaAudio) {
            updateBookmark(false)
           setTickMarkCount()
            rxBus?.post(
                AudioBookData(
                    mMediaUrl,
                    isOnlineVideoPlaying,
                    audioImageUrl,
                    bookId,
                    isMediaAudio,
                    hdAudioBookModel
                )
            )
        } else
        rxBus?.post(AudioBookData(mMediaUrl, isOnlineVideoPlaying, audioImageUrl, bookId,isMediaAudio, null))
    }
}
