/*
 * Shows one markup player full screen. onCreate copies the launch extras into fields, applies the
 * locale and the font, and then shows either a web-view player (when isAnimation is set) or a
 * video player built from those fields. closeVideo and playDraggableVideo both clear the
 * video-markup flag in SDKManager, set a result for the calling activity, finish, and choose the
 * exit animation from the device type, the orientation and slideShowPosition. Shared SDKManager
 * state is used throughout: the saved volume is read when the ringer is silent, and the video
 * position and the list of open markup IDs are reset in onDestroy.
 */
package com.rentalio.bookreader.views.audiobook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Bundle
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeController
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo
import com.rentalio.bookreader.views.audiobook.views.InlinePlayerClick
import com.rentalio.bookreader.views.audiobook.views.InlineVideoAnimationClick
import com.rentalio.commons.iconify.Typefaces
import com.rentalio.commons.notifier.GlobalDataManager
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.epubreader.R
import com.rentalio.epubreader.Utility.Utils
import java.util.Locale

class CustomMarkupBookPlayerActivity : Activity(), InlineVideoAnimationClick {
    
    var customMarkupVideoBookPlayer: CustomMarkupBookPlayer? = null
    var customWebViewBookPlayer: CustomWebViewBookPlayer? = null
    var srtUrl: String = ""
    var url: String = ""
    var webUrl: String = ""
    var isbn: String = ""
    var bookID: Long = 0
    private var mLinkID: Long = 0
    private var localname: String? = null
    private lateinit var mLocale: Locale
    private var isInline: Boolean = false
    private var isExternal: Boolean = false
    private var slideShowPosition: Boolean = false
    lateinit var typeFace: Typeface
    var isFullscreenClicked: Boolean = false
    var inlinePlayerClick: InlinePlayerClick? = null
    var isAnimation: Boolean = false
    private var linkType: String = ""
    private var parentPath: String = ""
    lateinit var mContext: Context
    lateinit var audioVideoBookTheme: AudioVideoBookThemeVo

    
    /**
     * The back press does nothing, so the activity ends only when code calls finish, such as
     * closeVideo, playDraggableVideo or an inline configuration change.
     */
    override fun onBackPressed() {
    }
    
    /**
     * Does nothing unless the ringer is silent. In that case it sets STREAM_MUSIC to the last
     * volume saved in SDKManager, or to half the maximum when the saved value is 0 (a maximum of
     * 15 gives 7 by integer division), and then requests media audio focus.
     */
    private fun setAudioVolume() {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT) {
            val maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            val volume = maxVol / 2
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, if (SDKManager.getInstance().lastAudioSound != 0) SDKManager.getInstance().lastAudioSound else volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE)
            val playbackAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
            val focusRequest =
                AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(playbackAttributes)
                    .setWillPauseWhenDucked(false)
                    .build()
            audioManager.requestAudioFocus(focusRequest)
        }
    }
    
    /**
     * An inline player returns close=true to the caller; otherwise no result is set here. The same
     * exit animation is applied both before and after finish(), and both times it is skipped when
     * the fullscreen flag from the launch extras is true.
     */
    fun closeVideo() {
        if (isInline) {
            val intent = Intent()
            intent.putExtra("close", true)
            setResult(RESULT_OK, intent)
        }
        
        SDKManager.getInstance().setmIsVideoMarkupClicked(false)
        if (!isFullscreenClicked) {
            // Phones and portrait screens always slide out to the left. Only a landscape screen
            // that is not a phone uses slideShowPosition to pick the slide to the right.
            if (Utils.isDeviceTypeMobile(this) || resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_left)
            } else {
                if (slideShowPosition) {
                    overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_right)
                } else {
                    overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_left)
                }
            }
        }
        finish()
        if (!isFullscreenClicked) {
            if (Utils.isDeviceTypeMobile(this) || resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_left)
            } else {
                if (slideShowPosition) {
                    overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_right)
                } else {
                    overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_left)
                }
            }
        }
    }
    
    /**
     * The locale is applied again so the chosen language survives the new configuration. An inline
     * player closes itself and puts the reader back in navigation mode. A full player asks its
     * view to run fullScreen; onCreate creates only one of the two players, so only that one
     * responds.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setLocale(localname)
        if (isInline) {
            SDKManager.getInstance().setmIsVideoMarkupClicked(false)
            GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION)
            finish()
        } else {
            customMarkupVideoBookPlayer?.fullScreen()
            customWebViewBookPlayer?.fullScreen()
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        // Takes the theme from the shared controller; only the video player receives it.
        audioVideoBookTheme =
            AudioVideoBookThemeController.getInstance(this).audioVideoBookPlayerTheme
        // A missing string extra becomes the text "null" through the template, not null or an
        // empty string, except srtUrl, which is empty without captions. A missing long is 0, and a
        // missing boolean is false.
        var bundle = getIntent().extras
        // With no extras at all, every field keeps its default and localname stays null.
        if (bundle != null) {
            srtUrl = bundle.getString("srtUrl") ?: ""
            url = "${bundle.getString("videoUrl")}"
            webUrl = "${bundle.getString("url")}"
            isbn = "${bundle.getString("isbn")}"
            bookID = bundle.getLong("bookID")
            localname = "${bundle.getString("localName")}"
            isAnimation = bundle.getBoolean("isAnimation")
            isFullscreenClicked = bundle.getBoolean("isFullScreenClicked")
            isInline = bundle.getBoolean("isInline")
            isExternal = bundle.getBoolean("isExternal")
            linkType = "${bundle.getString("linkType")}"
            parentPath = "${bundle.getString("parentPath")}"
            slideShowPosition = bundle.getBoolean("slideShowPosition")
            mLinkID = bundle.getLong("linkID")
        }
        setLocale(localname)
        // The font name comes from a string resource, so it is read after setLocale.
        typeFace =
            Typefaces.get(this, resources.getString(R.string.kitaboo_font_file_name))
        // isAnimation chooses the player. The web player uses only webUrl and isInline. The video
        // player uses the video URL, captions, book identifiers and flags.
        if (isAnimation) {
            customWebViewBookPlayer =
                CustomWebViewBookPlayer(this, typeFace, isInline, webUrl)
            setContentView(customWebViewBookPlayer)
        } else {
            customMarkupVideoBookPlayer = CustomMarkupBookPlayer(
                this, audioVideoBookTheme,
                typeFace, url, srtUrl, isbn, bookID, isInline,
                slideShowPosition, isExternal, linkType, parentPath, isFullscreenClicked
            )
            setContentView(customMarkupVideoBookPlayer)
        }
        // Runs after the content view is set, so the silent-ringer volume restore happens as the
        // player appears.
        setAudioVolume()
    }
    
    /**
     * Resets the shared video position to -1 and removes this link's ID, taken from the linkID
     * extra, from the list of open markup IDs.
     */
    override fun onDestroy() {
        super.onDestroy()
        SDKManager.getInstance().currentVideoPosition = -1
        SDKManager.getInstance().listOfOpenMarkupIDs.remove(mLinkID)
    }
    
    override fun onPause() {
        // Pauses the video before the activity pauses. The played flag ends up true whether it was
        // true or false.
        customMarkupVideoBookPlayer?.let {
            it.setPlayPause(false)
            if (!it.played) {
                it.played = !it.played
            }
        }
        super.onPause()
    }
    
    
    /**
     * Exits like closeVideo, but it always sets a result with SHIFT_CLICKED and isVideo (adding
     * close when inline). It also applies the exit animation before and after finish() without
     * checking the fullscreen flag.
     */
    fun playDraggableVideo() {
        SDKManager.getInstance().setmIsVideoMarkupClicked(false)
        if (Utils.isDeviceTypeMobile(this) || resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_left)
        } else {
            if (slideShowPosition) {
                overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_right)
            } else {
                overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_left)
            }
        }
        // One result: SHIFT_CLICKED and isVideo, and close as well when the player was inline.
        val intent = Intent()
        if (isInline) {
            intent.putExtra("close", true)
        }
        intent.putExtra("SHIFT_CLICKED", true)
        intent.putExtra("isVideo", true)
        setResult(RESULT_OK, intent)
        finish()
        if (Utils.isDeviceTypeMobile(this) || resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_left)
        } else {
            if (slideShowPosition) {
                overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_right)
            } else {
                overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_left)
            }
        }
    }
    
    /**
     * Required by InlineVideoAnimationClick, but this activity takes no action.
     */
    override fun openInline() {
    }
    
    /**
     * Builds a Locale from the name and writes it into the resources configuration, so later
     * string and resource lookups use that language.
     */
    fun setLocale(localeName: String?) {
        mLocale = Locale(localeName)
        val res = resources
        val dm = res.displayMetrics
        val conf = res.configuration
        conf.locale = mLocale
        res.updateConfiguration(conf, dm)
    }
    
}
