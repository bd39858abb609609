package com.rentalio.bookreader.views.audiobook

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import device.DeviceUtils
import com.rentalio.bookreader.views.audiobook.adapter.MarkUpVideoCCAndFrameAdapter
import com.rentalio.bookreader.views.audiobook.adapter.NarrationSpeedAdapter
import com.rentalio.bookreader.views.audiobook.controllers.HDNarrationSpeedController
import com.rentalio.bookreader.views.audiobook.controllers.IHDNarrationSpeedCallBack
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.commons.utils.Utils
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import com.rentalio.exoplayer3.ui.SimpleExoPlayerView
import java.util.concurrent.TimeUnit

/**
 * Inline video player view for markup books. It also opens bottom-anchored popups for playback
 * speed, audio track, quality and subtitles, and stores the sleep-timer countdown.
 */
class CustomMarkupBookPlayer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener, Player.EventListener, IHDNarrationSpeedCallBack {

    private var mContext: Context = context

    private var simpleExoPlayer: SimpleExoPlayer? = null

    private lateinit var videoView: SimpleExoPlayerView

    private var speedPosition: Int = 0
    /**
     * Must be assigned before any popup opens. The popups read colours from it with !!, so a
     * missing theme section throws NullPointerException.
     */
    private lateinit var audioVideoBookTheme: AudioVideoBookThemeVo
    private var isPlaying: Boolean = false

    /**
     * Seek target in milliseconds, used when SDKManager holds no video position. Being an Int, it
     * caps at about 24.8 days.
     */
    private var lastPlayedPosition: Int = 0

    private var isSubsTitleOn: Boolean = false

    private var currentAudioPos: Int = 0
    private var currentQualityPos: Int = 0
    private var currentSubtitlePos: Int = 0


    /**
     * Read in onMediaReady: -1 or 1 starts playback once media is ready, and any other value
     * leaves it paused.
     */
    private var isPlayingSong = 0

    /**
     * Open Pop up of Speed Up
     */

    private fun navigateToSpeedUpPopUp() {
        var d = Dialog(mContext, R.style.Theme_Dialog)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view =
            if (DeviceUtils.isTablet(mContext)) View.inflate(
                mContext,
                R.layout.audio_speed_pop_up_layout,
                null
            ) else View.inflate(mContext, R.layout.audio_speed_pop_up_layout, null)

        val back = ColorDrawable(Color.TRANSPARENT)
        // Pads the dialog with a 20 px transparent margin on every side.
        val inset = InsetDrawable(back, 20)
        d.window?.setBackgroundDrawable(inset)
        d.setContentView(view)
        d.setCanceledOnTouchOutside(true)


        val speedTitleTextView = view.findViewById<TextView>(R.id.speedTitleTextView)
        setTextDirection(speedTitleTextView)
        // Color.parseColor throws IllegalArgumentException if the theme string is not a valid
        // colour.
        speedTitleTextView.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer!!.allPopups!!.popup.titleTextColor))
        val speedRecyclerView = view.findViewById<RecyclerView>(R.id.speedRecyclerView)
        speedRecyclerView.layoutDirection =
            if (SDKManager.getInstance().selectedLanguage.equals("ar", true))
                View.LAYOUT_DIRECTION_RTL
            else
                View.LAYOUT_DIRECTION_LTR

        val cancelButton = view.findViewById<Button>(R.id.cancelSpeedButton)
        cancelButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer!!.allPopups!!.popup.actionButton!!.cancel!!.textColor))
        cancelButton.setBackgroundResource(R.drawable.roundedwhitebuttons)
        // The cast requires roundedwhitebuttons to inflate as a GradientDrawable, otherwise it
        // throws ClassCastException. The stroke is 3 px wide.
        val cancelBGDrawable = cancelButton.background as GradientDrawable
        cancelBGDrawable.setStroke(
            3,
            Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer!!.allPopups!!.popup.actionButton!!.cancel!!.borderColor)
        )

        val applyButton = view.findViewById<Button>(R.id.applySpeedButton)
        applyButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer!!.allPopups!!.popup.actionButton!!.main!!.textColor))
        applyButton.setBackgroundColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer!!.allPopups!!.popup.actionButton!!.main!!.background))
        applyButton.setBackgroundResource(R.drawable.blue_rounded_square)
        // setBackgroundResource replaced the colour set two lines up, so the theme fill is applied
        // to the shape drawable here.
        val applyBGDrawable = applyButton.background as GradientDrawable
        applyBGDrawable.setColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer!!.allPopups!!.popup.actionButton!!.main!!.background))

        speedRecyclerView.layoutManager = LinearLayoutManager(mContext)
        val speeds = HDNarrationSpeedController.getVideoSpeedList(mContext)
        val audioNarrationSpeedAdapter =
            NarrationSpeedAdapter(
                mContext,
                speeds,
                speedPosition,
                audioVideoBookTheme.audioVideoBookPlayer!!.allPopups!!.popup
            )
        speedRecyclerView.adapter = audioNarrationSpeedAdapter
        // Redraws every row so only the newly tapped speed shows as selected.
        audioNarrationSpeedAdapter.setOnSpeedClick(object :
            NarrationSpeedAdapter.NarrationSpeedListener {
            override fun onSpeedSelect() {
                audioNarrationSpeedAdapter.notifyDataSetChanged()
            }
        })
        cancelButton.setOnClickListener { d.dismiss() }
        applyButton.setOnClickListener {
            // Kept so the next speed popup opens with this speed preselected. Cancel leaves it
            // unchanged.
            speedPosition = audioNarrationSpeedAdapter.getSpeedPosition()
            HDNarrationSpeedController.applySpeed(speedPosition)
            d.dismiss()
        }
        d.setCanceledOnTouchOutside(true)
        val window: Window? = d.window
        val wlp: WindowManager.LayoutParams? = window?.attributes
        // Throws NullPointerException if the dialog has no window.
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
        speedTitleTextView.setText(if (viewType == 1) "Quality" else "Select Language")

        if (viewType == 2) {
            val switchButton = view.findViewById<SwitchCompat>(R.id.switch_cc)
            val ccStatus = view.findViewById<TextView>(R.id.ccStatus)

            view.findViewById<LinearLayout>(R.id.llSubtitleLayout).visibility = View.VISIBLE

            // The first matching row wins. The unchecked row comes first, so the thumb is white
            // when off and the main colour when on.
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
            switchButton.isChecked = isSubsTitleOn

            ccStatus.text = if (isSubsTitleOn) "ON" else "OFF"
            // Updates isSubsTitleOn at once, so the flag changes even if the popup is then
            // cancelled. Setting isChecked to its current value does not fire this listener again.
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

        val audioNarrationSpeedAdapter =
            MarkUpVideoCCAndFrameAdapter(
                context,
                dataList,
                currentPos,
                audioVideoBookTheme.audioVideoBookPlayer!!.allPopups!!.popup
            )
        speedRecyclerView.adapter = audioNarrationSpeedAdapter
        audioNarrationSpeedAdapter.setOnClick(object :
            MarkUpVideoCCAndFrameAdapter.VideoCcFrameClickListener {
            override fun onSpeedClick() {
                audioNarrationSpeedAdapter.notifyDataSetChanged()
            }
        })
        cancelButton.setOnClickListener { d.dismiss() }
        applyButton.setOnClickListener {
            when (viewType) {
                0 -> currentAudioPos = audioNarrationSpeedAdapter.getSelectedPosition()
                1 -> currentQualityPos = audioNarrationSpeedAdapter.getSelectedPosition()
                else -> {
                    // With subtitles off, the selected row is ignored and currentSubtitlePos keeps
                    // its last value.
                    if (isSubsTitleOn) {
                        currentSubtitlePos = audioNarrationSpeedAdapter.getSelectedPosition()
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

    private fun onMediaReady() {
        Log.e("TAG", "Service onMediaReady ")
        videoView.player = simpleExoPlayer
        updateMediaAspectRatio(videoView.height, videoView.width)
        updatePlayerButtonVisibility(false)
        // The calling thread must have a Looper. Posting defers the seek until after the view has
        // taken the player and resized.
        Handler(Looper.myLooper()!!)
            .post {
                initSeekBar()
                setProgress()
                // A saved position at or past the end would start playback finished, so it falls
                // back to the start.
                if (lastPlayedPosition >= simpleExoPlayer!!.duration)
                    lastPlayedPosition = 0
                // -1 marks that SDKManager holds no stored position. Any other value takes
                // priority over lastPlayedPosition.
                if (simpleExoPlayer != null && SDKManager.getInstance().currentVideoPosition != -1L) {
                    simpleExoPlayer!!.seekTo(SDKManager.getInstance().currentVideoPosition)
                } else {
                    simpleExoPlayer!!.seekTo(lastPlayedPosition.toLong())
                }
                isPlaying = isPlayingSong == -1 || isPlayingSong == 1
                // Speed is applied before play/pause so playback never starts at the old rate.
                setAudioSpeed(speedPosition)
                setPlayPause(isPlaying)
            }
    }

    /**
     * Splits the remaining sleep-timer time into hours, minutes and seconds and saves each to
     * shared preferences.
     */
    internal fun onTimeElapsed(millisUntilFinished: Long) {

        // Example: 3,725,000 ms formats as "01:02:05", giving hours 1, mins 2 and sec 5. Hours do
        // not wrap at 24, and "%02d" pads but never truncates.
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
        // A field of "00" leaves its value at 0, which gives the same result as parsing it.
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

}
