package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Typeface
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import device.DeviceUtils
import com.rentalio.bookreader.views.audiobook.controllers.IHDNarrationSpeedCallBack
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar
import com.rentalio.commons.Constants.PlayerUIConstants
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.commons.utils.Utils
import com.rentalio.epubreader.R
import com.rentalio.exoplayer3.DefaultLoadControl
import com.rentalio.exoplayer3.DefaultRenderersFactory
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.SimpleExoPlayer
import com.rentalio.exoplayer3.trackselection.DefaultTrackSelector
import com.rentalio.exoplayer3.util.Assertions
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class CustomMarkupBookPlayer : RelativeLayout, View.OnClickListener, Player.EventListener, IHDNarrationSpeedCallBack {
    private lateinit var mContext: Context
    private var isSubsTitleOn = false
    private var mIsFullScreenClicked = false
    private var isMediaLoadingCompleted = false
    private var isCollapseClicked = false
    private lateinit var url: String
    private lateinit var srtUrl: String
    private lateinit var parentPath: String
    private var audioVideoBookTheme: AudioVideoBookThemeVo? = null
    private var simpleExoPlayer: SimpleExoPlayer? = null
    private var bookId: Long = 0

    private var slideShowPosition = false
    private lateinit var topCollapse: TextView
    private lateinit var fullscreen: TextView
    private var _audioList: ArrayList<String>? = null

    private var currentAudioPos = 0
    private var _ccList: ArrayList<String>? = null
    private var _videoFrameList: ArrayList<String>? = null
    private var currentQualityPos = 0
    private lateinit var videoPlayArea: RelativeLayout
    private var trackSelector: DefaultTrackSelector? = null
    private var typeFace: Typeface? = null
    private var parentContainerMarkUp: RelativeLayout? = null


    /**
     * Sets quality index pos on every video renderer (type 2) and saves it per book under
     * "VIDEO_FRAME_<bookId>". Any exception before the setParameters call means nothing is applied
     * or saved, though currentQualityPos has already changed.
     */
    private fun setVideoFrame(pos: Int) {
        try {
            currentQualityPos = pos
            val mappedTrackInfo = trackSelector!!.currentMappedTrackInfo
            Assertions.checkNotNull(mappedTrackInfo)

            val parameters = trackSelector!!.parameters.buildUpon()
            var i = 0
            val rendererCount = mappedTrackInfo!!.rendererCount
            while (i < rendererCount) {
                // only video renderers (track type 2) get the quality override
                if (mappedTrackInfo.getRendererType(i) != 2) {
                    i++
                    continue
                }
                // Clears earlier overrides and re-enables the renderer first, so only the new
                // override applies.
                parameters.clearSelectionOverrides(i).setRendererDisabled(i, false)

                // The renderer index is used as the group index, and pos as the track index within
                // that group.
                val override = DefaultTrackSelector.SelectionOverride(i, currentQualityPos)
                parameters.setSelectionOverride(i, mappedTrackInfo.getTrackGroups(i), override)
                i++
            }
            // Built parameters take effect only once they are handed back to the selector.
            trackSelector!!.setParameters(parameters)
            Utils.insertSharedPrefernceIntValues(mContext, "currentVideoFrame", "VIDEO_FRAME_" + bookId, currentQualityPos)
        } catch (e: Exception) {

        }
    }


    private fun showMoreVideoOptionPopupMenu(view: View) {
        val popup = PopupMenu(view.context, view)
        if (isMediaLoadingCompleted) {
            // Once loading is complete, all three lists must be non-null. If all three are empty,
            // no menu is shown.
            if (isMediaLoadingCompleted && _audioList!!.isEmpty() && _ccList!!.isEmpty() && _videoFrameList!!.isEmpty()) {
                return
            }
            val inflater = LayoutInflater.from(mContext)
            val subView = inflater.inflate(R.layout.custom_video_more_option, null)
            // Fixed width of 500 px; -2 is WRAP_CONTENT height.
            val params_pref = RelativeLayout.LayoutParams(500, -2)
            params_pref.setMargins(16, 16, 16, 0)
            subView.layoutParams = params_pref
            val window = PopupWindow(subView, 500, -2)

            val llLangLayout = subView.findViewById<LinearLayout>(R.id.llLangLayout)
            val llQualityLayout = subView.findViewById<LinearLayout>(R.id.llQualityLayout)
            val llSubtitleLayout = subView.findViewById<LinearLayout>(R.id.llSubtitleLayout)

            // A row is shown only when its list has entries. Type 0 is passed with the audio list
            // and current audio position.
            if (_audioList!!.isNotEmpty()) {
                llLangLayout.visibility = View.VISIBLE
                val tvLang = subView.findViewById<TextView>(R.id.iconlang)
                tvLang.typeface = typeFace
                tvLang.text = PlayerUIConstants.LANGUAGE_IC_TEXT
                llLangLayout.setOnClickListener {
                    window.dismiss()
                    navigateVideoCcFrameUpPopUp(
                        0,
                        _audioList!!,
                        currentAudioPos
                    )
                }
            }

            if (_videoFrameList!!.isNotEmpty()) {
                llQualityLayout.visibility = View.VISIBLE
                val tvQualityText = subView.findViewById<TextView>(R.id.iconQuality)
                tvQualityText.typeface = typeFace
                tvQualityText.text = PlayerUIConstants.QUALITY_VIDEO_IC_TEXT
                llQualityLayout.setOnClickListener {
                    window.dismiss()
                    // Type 1 is passed with the quality list and current quality position.
                    navigateVideoCcFrameUpPopUp(
                        1,
                        _videoFrameList!!,
                        currentQualityPos
                    )
                }
            }

            llSubtitleLayout.setOnClickListener {
                window.dismiss()

                // Turns subtitles on or off first, then flips the flag and rebuilds the track
                // selector so the new state is applied.
                if (isSubsTitleOn) {
                    setSubtitleOff()
                } else {
                    setSubtitleOn()
                }
                isSubsTitleOn = !isSubsTitleOn
                getTrackSelector(true)
                llSubtitleLayout.visibility = if (isSubsTitleOn) View.VISIBLE else View.GONE

                val tvSubtitleCC = subView.findViewById<TextView>(R.id.iconSubtitle)
                tvSubtitleCC.typeface = typeFace
                tvSubtitleCC.text = PlayerUIConstants.CC_SUBTITLE__1_VIDEO_IC_TEXT
            }

            try {
                window.isOutsideTouchable = true
                window.isFocusable = true
                window.showAsDropDown(view, 0, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    private lateinit var audioSeekBar: AudioBookSeekBar

    private var fullScreen = false

    /**
     * Clears the stored sleep hours, minutes, seconds and position to 0, then pauses playback.
     */
    internal fun sleepTimeFinished() {
        com.rentalio.exoplayer3.util.Log.d("tick", "gone")
        stopCountDownTimer()
        Log.d("tick", "cancelled")
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_hours", "sleep_hours", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_mins", "sleep_mins", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "sleep_secs", "sleep_secs", 0)
        Utils.insertSharedPrefernceIntValues(mContext, "position", "position", 0)
        setPlayPause(false)

    }

    private fun startAndInflateExoPlayer() {
        val loadControl = DefaultLoadControl()

        val renderersFactory = DefaultRenderersFactory(mContext)
        // The track selector is prepared before the player is created, and playback starts only
        // once both exist.
        getTrackSelector(true)
        getExoPlayerInstance(renderersFactory, loadControl)
        startVideo()
    }

    fun getAudioVideoBookTheme(): AudioVideoBookThemeVo? {
        return audioVideoBookTheme
    }

    /**
     * Media and subtitle paths are resolved against parentPath. The seek bar is reset to progress,
     * which defaults to 0.
     */
    private fun startVideo(progress: Int = 0) {

        val file = File(url)

        Log.e("JORDAN_Kaltura", file.toString())


        var uri = Uri.parse(parentPath + File.separator + file.absolutePath)

        // srtUrl is rewritten in place with the parentPath prefix. An empty srtUrl stays empty.
        if (srtUrl.length > 0) {
            srtUrl = parentPath + File.separator + srtUrl
        }
        Log.e("JORDAN_SRT_PATH", srtUrl)
        var srtUri = Uri.parse(srtUrl)
        // With no player instance, nothing is played.
        if (simpleExoPlayer != null) {
            simpleExoPlayer!!.stop()
            audioSeekBar.progress = progress
            playMedia(uri, srtUri)
        }
    }

    // Arabic locale shows Arabic-Indic digits
    fun convertString(stringVar: String): String {
        // The language code is compared without regard to case. Only digits change, e.g. "12:05"
        // becomes "١٢:٠٥".
        if (SDKManager.getInstance().selectedLanguage.equals("ar", ignoreCase = true)) {
            val x = stringVar.replace("1", "١").replace("2", "٢")
                .replace("3", "٣").replace("4", "٤").replace("5", "٥")
                .replace("6", "٦").replace("7", "٧").replace("8", "٨")
                .replace("9", "٩").replace("0", "٠")
            return x
        } else {
            return stringVar
        }
    }

    override fun didTapOnApply(speedPosition: Int) {
        setAudioSpeed(speedPosition)
    }

    override fun didTapOnCancelSpeed() {
        Log.e("used in future", "")
    }

    /**
     * progress is in seconds and seekTo takes milliseconds, e.g. 90 becomes 90000. Changes not
     * made by the user are ignored.
     */
    fun doProgressChange(progress: Int, fromUser: Boolean) {
        if (fromUser) {
            simpleExoPlayer!!.seekTo((progress * 1000).toLong())
            audioSeekBar.progress = progress
        }
    }




    fun fullScreen() {

        // Entering this state centres the video area at a fixed dp height: 300 on compact devices,
        // otherwise 400 in landscape and 350 in portrait. For example, 400 dp at density 2.0 is
        // 800 px.
        if (!mIsFullScreenClicked) {
            val landscape = resources.configuration.orientation
            val displaydimention = (mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
            val layoutParamsPlayer = videoPlayArea.layoutParams as RelativeLayout.LayoutParams
            layoutParamsPlayer.width = LayoutParams.MATCH_PARENT
            if (landscape == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the width is set to the display height.
                layoutParamsPlayer.width = (mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.height
            }

            if (DeviceUtils.isCompactDevice(mContext)) {
                if (landscape == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutParamsPlayer.height = (300 * mContext.resources.displayMetrics.density).toInt()
                } else {
                    layoutParamsPlayer.height = (300 * mContext.resources.displayMetrics.density).toInt()
                }
            } else {
                if (landscape == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutParamsPlayer.height = (400 * mContext.resources.displayMetrics.density).toInt()
                } else {
                    layoutParamsPlayer.height = (350 * mContext.resources.displayMetrics.density).toInt()
                }
            }

            layoutParamsPlayer.addRule(CENTER_IN_PARENT)
            layoutParamsPlayer.removeRule(RelativeLayout.BELOW)

            videoPlayArea.layoutParams = layoutParamsPlayer


            // On a non-mobile device in landscape, the markup container takes half the screen
            // width and the fullscreen button stays visible. Otherwise the container takes the
            // full width.
            if (!com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(mContext) && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                topCollapse.visibility = View.VISIBLE
                val params = RelativeLayout.LayoutParams(
                    Resources.getSystem().displayMetrics.widthPixels / 2, LayoutParams.MATCH_PARENT
                )
                if (slideShowPosition) {
                    params.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                } else {
                    // A value of 0 leaves the rule unset, so the container keeps its default
                    // position.
                    params.addRule(ALIGN_PARENT_LEFT, 0)
                }
                parentContainerMarkUp!!.layoutParams = params
                fullscreen.visibility = View.VISIBLE
            } else {
                val params = RelativeLayout.LayoutParams(
                    Resources.getSystem().displayMetrics.widthPixels, LayoutParams.MATCH_PARENT
                )
                if (slideShowPosition) {
                    params.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                } else {
                    params.addRule(ALIGN_PARENT_LEFT, 0)
                }
                parentContainerMarkUp!!.layoutParams = params
                fullscreen.visibility = View.GONE
            }

            // If collapse was already active, its click is replayed so the collapsed layout is
            // applied again.
            if (isCollapseClicked) {
                topCollapse.callOnClick()
            } else {
                topCollapse.text = PlayerUIConstants.PORTRAIT_COLLAPSE_TEXT
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (slideShowPosition) {
                        topCollapse.text = PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT
                    }
                }
            }

        } else {
            // Restores the video area to full size, placed below the fullscreen control.
            val layoutParamsPlayer = videoPlayArea.layoutParams as RelativeLayout.LayoutParams
            layoutParamsPlayer.width = LayoutParams.MATCH_PARENT
            val orientation = resources.configuration.orientation
            layoutParamsPlayer.height = LayoutParams.MATCH_PARENT
            layoutParamsPlayer.addRule(BELOW, R.id.fullscreen)
            layoutParamsPlayer.addRule(RelativeLayout.END_OF)
            layoutParamsPlayer.addRule(RelativeLayout.CENTER_IN_PARENT)
            videoPlayArea.layoutParams = layoutParamsPlayer
            topCollapse.visibility = View.GONE

        }
    }


    fun getCurrentPosition(): Long {
        // Returns 0 when there is no player.
        return if (simpleExoPlayer != null) simpleExoPlayer?.currentPosition ?: 0 else 0
    }

    fun getDateTime(): String {
        // UTC timestamp with millisecond precision, formatted as "yyyy-MM-dd HH:mm:ss.SSS".
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC")).time
        val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
        df.timeZone = TimeZone.getTimeZone("UTC")

        val formattedDate = df.format(c)

        return formattedDate
    }

}
