package com.rentalio.bookreader.views.audiobook

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.NumberPicker
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import device.DeviceUtils

import com.rentalio.bookreader.utils.encryptionFixed.ConversionUtils
import com.rentalio.bookreader.views.audiobook.controllers.HDKitabooAudioBookController
import com.rentalio.bookreader.views.audiobook.controllers.HDNarrationSpeedController
import com.rentalio.bookreader.views.audiobook.controllers.IHDNarrationSpeedCallBack
import com.rentalio.bookreader.views.audiobook.model.AudioSleepTimerModel
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.commons.utils.Utils
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.Format
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import com.rentalio.exoplayer3.source.ExtractorMediaSource
import com.rentalio.exoplayer3.source.MergingMediaSource
import com.rentalio.exoplayer3.source.SingleSampleMediaSource
import com.rentalio.exoplayer3.ui.SimpleExoPlayerView
import com.rentalio.exoplayer3.upstream.DefaultDataSourceFactory
import com.rentalio.exoplayer3.util.Util

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.concurrent.TimeUnit

/**
 * Plays one media item with an optional SRT or WebVTT subtitle file and offers a sleep timer
 * dialog whose direction follows the selected language.
 */
class CustomMarkupBookPlayer(context: Context) : RelativeLayout(context), View.OnClickListener, IHDNarrationSpeedCallBack,
    Player.EventListener {

    private lateinit var mContext: Context
    private lateinit var videoView:SimpleExoPlayerView
    private lateinit var videoCCTextView: TextView
    private lateinit var progressBar: ProgressBar
    private var bookID: Long=0
    private lateinit var srtUrl:String
    private lateinit var player_controller_layout: RelativeLayout
    private var selectedMode = 0
    private lateinit var sleepTimeModel: AudioSleepTimerModel

    private lateinit var audioVideoBookTheme: AudioVideoBookThemeVo
    private var isSrtFile = false
    private lateinit var parentPath: String
    private var isExternal = false
    private lateinit var isbn: String
    private lateinit var url: String
    private var simpleExoPlayer: SimpleExoPlayer? = null

    private fun openSleepTimer(sleepTimerSetListener: HDKitabooAudioBookController.OnSleepTimerSetListener) {

        var dialog = Dialog(mContext, R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view: View
        var layout: RecyclerView
        var layoutManager: LinearLayoutManager?

        if (DeviceUtils.isMobileDevice(mContext)) {
            view = View.inflate(mContext, R.layout.audio_timer_pop_up_layout_mobile, null)
        } else {
            dialog = android.app.Dialog(mContext, R.style.Theme_timer_Dialog_tab)
            view = View.inflate(mContext, R.layout.audio_timer_pop_up_layout_tab, null)
        }
        val colorDrawable = ColorDrawable(Color.TRANSPARENT)
        // A 20 px transparent inset keeps the dialog content away from the window edges.
        val insetDrawable = InsetDrawable(colorDrawable, 20)
        dialog.window?.setBackgroundDrawable(insetDrawable)
        dialog.setContentView(view)
        dialog.setCanceledOnTouchOutside(true)
        var tvTimer = view.findViewById<TextView>(R.id.tvTimer)
        setTextDirection(tvTimer)
        tvTimer.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.titleTextColor))
        val customTimerLayout = view.findViewById<ConstraintLayout>(R.id.clCustomTimer)
        if (SDKManager.getInstance().getSelectedLanguage().equals("ar", true)) {
            customTimerLayout.layoutDirection = View.LAYOUT_DIRECTION_RTL
        } else {
            customTimerLayout.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
        val npHours = view.findViewById<NumberPicker>(R.id.npHours)
        val npMinutes = view.findViewById<NumberPicker>(R.id.npMinutes)
        // Hours range over 0 to 24 and minutes over 0 to 60, both bounds inclusive.
        npHours.maxValue = 24
        npHours.minValue = 0
        npMinutes.maxValue = 60
        npMinutes.minValue = 0
        layout = view.findViewById(R.id.rvTimer)
        if (SDKManager.getInstance().getSelectedLanguage().equals("ar", true)) {
            layout.layoutDirection = View.LAYOUT_DIRECTION_RTL
        } else {
            layout.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
        val cancelTimerButton = view.findViewById<Button>(R.id.cancelTimerButton)
        cancelTimerButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.textColor))
        cancelTimerButton.setBackgroundResource(R.drawable.roundedwhitebuttons)
        // The cast needs roundedwhitebuttons to inflate as a GradientDrawable; any other drawable
        // type throws here.
        val sd1 = cancelTimerButton.background as GradientDrawable
        sd1.setStroke(3, Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.cancel.borderColor))
        val applyTimerButton = view.findViewById<Button>(R.id.applyTimerButton)
        applyTimerButton.setTextColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.textColor))
        applyTimerButton.setBackgroundColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))
        // This replaces the plain colour set above, so the theme colour is applied again to the
        // shape below.
        applyTimerButton.setBackgroundResource(R.drawable.blue_rounded_square)
        val sd = applyTimerButton.background as GradientDrawable
        sd.setColor(Color.parseColor(audioVideoBookTheme.audioVideoBookPlayer.allPopups.popup.actionButton.main.background))
        layoutManager = LinearLayoutManager(mContext)
        layout.layoutManager = layoutManager
        var isApplyClicked = false
        cancelTimerButton.setOnClickListener {
            // A missing key reads as 0 through the default, so this writes 0 exactly when the
            // stored value is absent or already 0; any other stored mode is kept.
            if (Utils.getSharedPreferenceIntValue(mContext, "position", "position", 0) == 0) {
                Utils.insertSharedPrefernceIntValues(mContext, "position", "position", 0)
            }
            dialog.dismiss()
        }


        // Returning false leaves the event unconsumed, so the click listener still fires; the flag
        // only records that a real press reached the button.
        applyTimerButton.setOnTouchListener(View.OnTouchListener { v, event ->
            if (event != null && event.action == MotionEvent.ACTION_DOWN) {
                isApplyClicked = true
            }
            false
        })

        applyTimerButton.setOnClickListener {
            // Formats milliseconds as HH:MM:SS, e.g. 3,725,000 ms gives 01:02:05; hours are not
            // wrapped at 24.
            val totalTime = String.format(
                "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(simpleExoPlayer!!.duration), TimeUnit.MILLISECONDS.toMinutes(simpleExoPlayer!!.duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(simpleExoPlayer!!.duration)), TimeUnit.MILLISECONDS.toSeconds(simpleExoPlayer!!.duration) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(simpleExoPlayer!!.duration)))
            val currentTime = String.format(
                "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(simpleExoPlayer!!.currentPosition), TimeUnit.MILLISECONDS.toMinutes(simpleExoPlayer!!.currentPosition) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(simpleExoPlayer!!.currentPosition)), TimeUnit.MILLISECONDS.toSeconds(simpleExoPlayer!!.currentPosition) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(simpleExoPlayer!!.currentPosition)))
            // Both values are compared at one-second resolution, so a timer is refused only when
            // playback sits in the same second as the total duration.
            if (!totalTime.equals(currentTime)) {
                // The selected mode is stored first and then read back as an index into the sleep
                // timer list; an index outside that list makes get throw.
                Utils.insertSharedPrefernceIntValues(mContext, "position", "position", selectedMode)
                sleepTimeModel = HDNarrationSpeedController.getSleepTimerModeList(mContext).get(Utils.getSharedPreferenceIntValue(mContext, "position", "position", 0))
                sleepTimerSetListener.isTimeSet(true)
                setSleepTimer(sleepTimeModel,sleepTimerSetListener)
                dialog.dismiss()
            } else {
                // The error callback fires only after a real press, so a programmatic click at the
                // end of playback closes the dialog silently.
                if(isApplyClicked){
                    sleepTimerSetListener.onSleepTimeSetError()
                }
                dialog.dismiss()
            }
        }
        dialog.setCanceledOnTouchOutside(true)
        val window = dialog.window

        // Throws if the dialog has no window.
        val wlp = window!!.attributes

        wlp.gravity = Gravity.BOTTOM
        if (SDKManager.getInstance().getSelectedLanguage().equals("ar", true)) {
            dialog.window?.decorView?.layoutDirection = View.LAYOUT_DIRECTION_RTL
        } else {
            dialog.window?.decorView?.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
        dialog.show()
    }


    private fun playMedia(uri: Uri, sourceVtt: Uri) {

        Log.e("ALEX_Kaltura", uri.toString())
        addExoplayerControlListener()

        val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(mContext, resources.getString(R.string.app_name)))
        val audioSource: ExtractorMediaSource
        var file: File
        if (srtUrl.length > 0) {
            val fileReader = BufferedReader(FileReader(srtUrl))
            val firstLine = fileReader.readLine()

            // Only the first line is checked: a file without WEBVTT there is handled as SRT.
            isSrtFile = !firstLine.contains("WEBVTT")
        } else {
            videoCCTextView.visibility = View.GONE
        }

        // A local url is first resolved under parentPath, then under the app's external files
        // package folder for this bookID.
        if (!isExternal && !url.contains("https") && !url.contains("http")) {
            val urlFile: File = File(url)
            file = File(parentPath + File.separator + urlFile.absolutePath)
            if (file.exists() == false) {
                file = File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getContext().getPackageName() + "/files/.app/pkgs/" + bookID + urlFile.absolutePath)
            }
            Log.e("ALEX_Kaltura", file.toString())
            if (file.exists()) {
                // An existing file is read through getAssetFromPath, keyed by isbn plus the file
                // name, and the returned string is used as the URI.
                val assetFromPath1 = ConversionUtils.getAssetFromPath(context, file.absolutePath, 1, isbn + urlFile.name) as String
                var assetUri1 = Uri.parse(assetFromPath1)
                audioSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(assetUri1)
            } else {
                // A missing file still gets a source built from its path, but playback is paused
                // and the spinner hidden.
                var assetUri1 = Uri.parse(file.absolutePath)
                audioSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(assetUri1)
                setPlayPause(false)
                progressBar.visibility = View.GONE
            }
        } else {
            audioSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url))
        }
        // The MIME type follows the first-line check: application/x-subrip for SRT, text/vtt
        // otherwise, and null when no subtitle path is set.
        val textFormat: Format = Format.createTextSampleFormat(null, if (srtUrl.length > 0) (if (isSrtFile) "application/x-subrip" else "text/vtt") else null, null, Format.NO_VALUE, Format.NO_VALUE, "en", null, Format.OFFSET_SAMPLE_RELATIVE)
        // The subtitle track is always merged in, with an unset duration
        val subtitleSource = SingleSampleMediaSource(sourceVtt, dataSourceFactory, textFormat, -9223372036854775807L)
        // Merging lets the text track play in step with the audio or video source.
        val mergedSource = MergingMediaSource(audioSource, subtitleSource)
        // The source is prepared before it is attached to the view and auto-play is turned on.
        simpleExoPlayer?.prepare(mergedSource)
        videoView.setPlayer(simpleExoPlayer)
        simpleExoPlayer?.playWhenReady = true
        player_controller_layout!!.visibility = VISIBLE
    }

}
