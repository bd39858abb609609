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
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import device.DeviceUtils
import com.rentalio.bookreader.views.audiobook.controllers.HDAudioTOCController
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.controllers.HDNarrationSpeedController
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.commons.utils.Utils
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import java.util.concurrent.TimeUnit

class CustomAudioBookPlayers : RelativeLayout, View.OnClickListener, Player.EventListener {
    private var selectedMode = 0
    private val mContext: Context
    private val audioVideoBookTheme: AudioVideoBookThemeVo
    private var simpleExoPlayer: SimpleExoPlayer? = null
    /**
     * Shows the custom sleep-timer dialog. It is prefilled from the saved hours and minutes, and
     * on apply the chosen timer goes to sleepTimerSetListener.
     */
    private fun openCustomTimerPopUp(sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener) {
        val dialog = Dialog(mContext, R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val audio_custom_timer_pop_up_layout: View =
            if (DeviceUtils.isMobile(mContext)) View.inflate(
                mContext,
                R.layout.audio_custom_timer_pop_up_layout_mobile,
                null
            ) else View.inflate(
                mContext,
                R.layout.audio_custom_timer_pop_up_layout_tab,
                null
            )
        // The translucent white background is inset by 20 px on each side, so the dialog's content
        // sits inside a margin.
        val backgroundDrawable = ColorDrawable(Color.parseColor("#65FFFFFF"))
        val inset = InsetDrawable(backgroundDrawable, 20)
        dialog.window?.setBackgroundDrawable(inset)
        dialog.setContentView(audio_custom_timer_pop_up_layout)
        dialog.setCanceledOnTouchOutside(true)
        val tvTimer = audio_custom_timer_pop_up_layout.findViewById<TextView>(R.id.tvTimer)
        tvTimer.text = resources.getString(R.string.custom_title)
        tvTimer.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.titleTextColor))
        tvTimer.typeface =
            if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.mediumTypeface else Typeface.DEFAULT
        val clCustomTimer =
            audio_custom_timer_pop_up_layout.findViewById<ConstraintLayout>(R.id.clCustomTimer)
        val npHours = audio_custom_timer_pop_up_layout.findViewById<NumberPicker>(R.id.npHours)
        val npMinutes = audio_custom_timer_pop_up_layout.findViewById<NumberPicker>(R.id.npMinutes)
        npHours.value =
            Utils.getSharedPreferenceIntValue(mContext, "sleep_hours", "sleep_hours", 0)
        npMinutes.value =
            Utils.getSharedPreferenceIntValue(mContext, "sleep_mins", "sleep_mins", 0)
        val ivHrUp = audio_custom_timer_pop_up_layout.findViewById<ImageView>(R.id.ivHrUp)
        val ivHrDown = audio_custom_timer_pop_up_layout.findViewById<ImageView>(R.id.ivHrDown)
        val ivMinDown = audio_custom_timer_pop_up_layout.findViewById<ImageView>(R.id.ivMinDown)
        val ivMinUp = audio_custom_timer_pop_up_layout.findViewById<ImageView>(R.id.ivMinUp)
        // The arrow buttons step the pickers by one, and the picker applies its own range to the
        // result.
        ivHrDown.setOnClickListener { npHours.value = npHours.value - 1 }
        ivHrUp.setOnClickListener { npHours.value = npHours.value + 1 }
        ivMinDown.setOnClickListener { npMinutes.value = npMinutes.value - 1 }
        ivMinUp.setOnClickListener { npMinutes.value = npMinutes.value + 1 }
        // Hours run from 0 to 24 and minutes from 0 to 60, both ends included.
        npHours.maxValue = 24
        npHours.minValue = 0
        npMinutes.maxValue = 60
        npMinutes.minValue = 0
        val cancelBtn = audio_custom_timer_pop_up_layout.findViewById<Button>(R.id.cancelTimerButton)
        cancelBtn.text = resources.getString(R.string.audio_book_cancel)
        cancelBtn.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.textColor))
        cancelBtn.setBackgroundResource(R.drawable.roundedwhitebuttons)
        (cancelBtn.background as GradientDrawable).setStroke(
            3,
            Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.borderColor)
        )
        val applyBtn = audio_custom_timer_pop_up_layout.findViewById<Button>(R.id.applyTimerButton)
        applyBtn.text = resources.getString(R.string.audio_book_narration_speed_apply)
        applyBtn.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.textColor))
        applyBtn.setBackgroundColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))
        applyBtn.setBackgroundResource(R.drawable.blue_rounded_square)
        (applyBtn.background as GradientDrawable).setColor(
            Color.parseColor(
                audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background
            )
        )
        cancelBtn.typeface =
            if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.mediumTypeface else Typeface.DEFAULT
        cancelBtn.setOnClickListener {
            HDNarrationSpeedController.cancelSpeed()
            dialog.dismiss()
        }
        var isApplyClicked = false
        applyBtn.typeface =
            if (HDAudioTOCController.hasCustomFont()) HDAudioTOCController.mediumTypeface else Typeface.DEFAULT
        // The flag is true only between ACTION_DOWN and ACTION_UP. The listener returns false so
        // the button's normal touch handling and click still run.
        applyBtn.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) isApplyClicked =
                    true else if (event.action == MotionEvent.ACTION_UP) isApplyClicked =
                    false
                return false
            }
        })
        applyBtn.setOnClickListener {
            // Both times are shown as HH:MM:SS, so they compare to the second. For example,
            // 3,725,000 ms gives 1 h, 62 − 60 = 2 min and 3725 − 3720 = 5 s, which is "01:02:05".
            // simpleExoPlayer must be non-null here, or the !! throws.
            val sleepTimer = java.lang.String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(simpleExoPlayer!!.duration),
                TimeUnit.MILLISECONDS.toMinutes(simpleExoPlayer!!.duration) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(
                        simpleExoPlayer!!.duration
                    )
                ),
                TimeUnit.MILLISECONDS.toSeconds(simpleExoPlayer!!.duration) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(
                        simpleExoPlayer!!.duration
                    )
                )
            )
            val currentPosition = java.lang.String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(simpleExoPlayer!!.currentPosition),
                TimeUnit.MILLISECONDS.toMinutes(simpleExoPlayer!!.currentPosition) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(
                        simpleExoPlayer!!.currentPosition
                    )
                ),
                TimeUnit.MILLISECONDS.toSeconds(simpleExoPlayer!!.currentPosition) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(
                        simpleExoPlayer!!.currentPosition
                    )
                )
            )
            // Playback already at the end: no timer can be set
            if (sleepTimer == currentPosition) {
                // The error is only reported while isApplyClicked is true, but the dialog closes
                // either way.
                if (isApplyClicked) sleepTimerSetListener.onSleepTimeSetError()
                dialog.dismiss()
            } else {
                // selectedMode is saved under the "position" key before the timer is set.
                Utils.insertSharedPrefernceIntValues(
                    mContext,
                    "position",
                    "position",
                    selectedMode
                )
                // The listener hears that a time is set before setSleepTimer runs.
                sleepTimerSetListener.isTimeSet(true)
                // The seconds are always passed as 0, so the picker grain is whole minutes.
                setSleepTimer(
                    npHours.value, npMinutes.value,
                    0, sleepTimerSetListener
                )
                dialog.dismiss()
            }
        }
        dialog.setCanceledOnTouchOutside(true)
        // The window's attributes are changed before show(), so the dialog opens centred. The !!
        // throws if the dialog has no window.
        val lp = dialog.window!!.attributes
        lp.gravity = Gravity.CENTER
        dialog.show()
    }
}
