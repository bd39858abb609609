package com.rentalio.bookreader.views.audiobook

import android.content.Context
import android.graphics.Typeface
import android.media.AudioManager
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.rentalio.bookreader.views.audiobook.controllers.HDNarrationSpeedController
import com.rentalio.bookreader.views.audiobook.controllers.IHDNarrationSpeedCallBack
import com.rentalio.bookreader.views.audiobook.model.AudioNarrationSpeedModel
import com.rentalio.commons.a_2
import com.rentalio.commons.utils.Utils
import com.rentalio.exoplayer3.DefaultLoadControl
import com.rentalio.exoplayer3.ExoPlayerFactory
import com.rentalio.exoplayer3.Player
import com.rentalio.exoplayer3.RenderersFactory
import com.rentalio.exoplayer3.SimpleExoPlayer
import com.rentalio.exoplayer3.trackselection.AdaptiveTrackSelection
import com.rentalio.exoplayer3.trackselection.DefaultTrackSelector
import com.rentalio.exoplayer3.upstream.DefaultBandwidthMeter
import java.util.ArrayList

/**
 * Relative layout that drives video-style narration playback for markup books:
 * player setup, track selection and the initial video state.
 */
class CustomMarkupBookPlayer : RelativeLayout, View.OnClickListener, Player.EventListener,
    IHDNarrationSpeedCallBack {
    private var mAudioManager: AudioManager? = null

    private lateinit var videoNextTextView: TextView
    private lateinit var prevVideoTextView: TextView
    private lateinit var videoSpeedTextView: TextView
    private lateinit var videoBookMarkImageView: TextView
    private lateinit var mContext: Context
    private lateinit var parentContainerMarkUp: RelativeLayout
    private var isMediaLoadingCompleted: Boolean = false

    private var _audioList: ArrayList<String>? = null
    private var _ccList: ArrayList<String>? = null
    private var _videoFrameList: ArrayList<String>? = null

    private var typeFace: Typeface? = null
    private var preMode: Int = 0
    private var isSubsTitleOn: Boolean = false

    private var lastPlayedPosition = 0
    private var isPlayingSong: Int = 0
    private var currentSubtitlePos = 0
    private var currentQualityPos = 0
    private var currentAudioPos = 0
    private var bookId: Long = 0
    private var speedPosition = 0
    private var fullScreen: Boolean = false
    private var isMediaAudio: Boolean = false

    private var mMediaUrl: String = ""
    private var trackSelectorParameters: DefaultTrackSelector.Parameters? = null
    private var trackSelector: DefaultTrackSelector? = null
    private lateinit var progressBar: ProgressBar
    private var played: Boolean = false
    private var simpleExoPlayer: SimpleExoPlayer? = null

    private lateinit var fileName:String


    fun getSimpleExoPlayer(): SimpleExoPlayer? {
        return simpleExoPlayer;
    }

    /**
     * trackSelector is dereferenced with !!, so getTrackSelector must run first or this throws a
     * NullPointerException.
     */
    fun getExoPlayerInstance(renderersFactory: RenderersFactory,loadControl: DefaultLoadControl){
        simpleExoPlayer = ExoPlayerFactory.newSimpleInstance(
            mContext,
            renderersFactory,
            trackSelector!!,
            loadControl, null
        );

    }

    fun getParentContainerMarkUp(): RelativeLayout {
        return parentContainerMarkUp
    }

    fun getMAudioManager():AudioManager?{
        return mAudioManager
    }

    fun getMContext():Context{
        return mContext
    }

    fun getPlayed():Boolean{
        return played
    }


    fun getTypeFace():Typeface?{
        return typeFace
    }

    fun getSpeed():Int{
       return speedPosition
    }


    /**
     * Builds a new selector every call. The subtitle flag comes from the current bookId, so call
     * this after bookId is set; the flag defaults to on when nothing is stored.
     */
    fun getTrackSelector(showSubtitles:Boolean) {
        val videoTrackSelectionFactory: DefaultBandwidthMeter =
            DefaultBandwidthMeter()
        val videoTrackSelectionFactory1 =
            AdaptiveTrackSelection.Factory(videoTrackSelectionFactory)
        trackSelector = DefaultTrackSelector(
            videoTrackSelectionFactory1
        )
        val subtitlesOn =
            Utils.getSharedPreferenceBooleanValue(
                mContext,
                "SUBTITLE_STATUS_" + bookId, true
            )
        // Renderer index 2 is the text (subtitle) renderer
        trackSelectorParameters = trackSelector!!
            .buildUponParameters()
            .setRendererDisabled(
                2, !subtitlesOn!!
            )
            .build()
        trackSelector!!.setParameters(trackSelectorParameters)
    }

    fun initVideo(
        bookId: Long,
        lastPlayedPosition: Int,
        isPlayingSong: Int,
        speed: Int,
        fullScreen: Boolean,
        url: String,
        srtUrl: String
    ) {
        progressBar.setVisibility(View.VISIBLE)
        isMediaAudio = false;
        this.bookId = bookId
        this.mMediaUrl = url
        this.isPlayingSong = isPlayingSong
        this.fullScreen = fullScreen
        isMediaLoadingCompleted = false
        this.lastPlayedPosition = lastPlayedPosition
        // The track lists start empty on every call, so nothing carries over from the previous
        // media.
        _audioList = ArrayList()
        _ccList = ArrayList()
        _videoFrameList = ArrayList()
        // Track, quality and subtitle choices are stored per book under keys suffixed with bookId,
        // and default to index 0 when absent.
        currentSubtitlePos = Utils.getSharedPreferenceIntValue(
            mContext, "currentSubTitle",
            "AUDIO_SUBTITLE_" + bookId,
            0
        )
        currentQualityPos = Utils.getSharedPreferenceIntValue(
            mContext, "currentVideoFrame",
            "VIDEO_FRAME_" + bookId,
            0
        )
        currentAudioPos = Utils.getSharedPreferenceIntValue(
            mContext, "currentAudioTrack",
            "AUDIO_TRACK_" + bookId, 0
        )

        isSubsTitleOn = Utils.getSharedPreferenceBooleanValue(
            mContext,
            "SUBTITLE_STATUS_" + bookId, true
        )
        videoNextTextView.setVisibility(View.GONE)
        prevVideoTextView.setVisibility(View.GONE)
        videoBookMarkImageView.setVisibility(View.GONE)


        if (isSubsTitleOn) {
            srtUrl.length
        }
        // -1 is the "keep current" value: the previous speedPosition, or 0 on first use, stays in
        // effect.
        if (speed != -1) {
            speedPosition = speed;
        }
        if (isPlayingSong != -1) {
            this.isPlayingSong = isPlayingSong;
        }
        // preMode is only ever raised to 1 here. A non-fullscreen call leaves whatever value it
        // already had.
        if (fullScreen) {
            preMode = 1
        }

        // speedPosition indexes the narration speed list directly. A stored or passed value
        // outside the list's range throws here.
        videoSpeedTextView.setText(
            convertString((HDNarrationSpeedController.getAudioNarrationSpeedList(mContext)
                .get(speedPosition) as AudioNarrationSpeedModel).speed))
        videoSpeedTextView.setText(
            (HDNarrationSpeedController.getAudioNarrationSpeedList(mContext)
                .get(speedPosition) as AudioNarrationSpeedModel).speed)
        a_2.a(videoSpeedTextView)
        // Takes the text after the last '/', so "media/ch1.mp4" gives "ch1.mp4". With no '/',
        // lastIndexOf returns -1, the start becomes 0, and the whole URL is kept.
        fileName=mMediaUrl.substring(mMediaUrl.lastIndexOf("/")+1,mMediaUrl.length)

        // The speed callback is registered before the player is built, so speed changes reach this
        // view once playback starts.
        HDNarrationSpeedController.addCallBack(this);

        // Runs last because the player setup reads the state assigned above.
        initPlayer()

    }





}
