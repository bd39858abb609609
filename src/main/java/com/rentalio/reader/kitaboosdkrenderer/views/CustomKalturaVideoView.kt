/*
 * Hosts a Kaltura OVP player for one entry id, with a custom control bar whose buttons are trimmed
 * when inline. The constructor inflates the layout, initializes the SDK, binds child views,
 * creates the player, starts loading and then plays. Player events and touches show the controls
 * and schedule their hiding through one main-thread handler. The position crosses views through
 * SDKManager: a full-screen tap stores it, and the load callback seeks to it unless it is -1.
 */
package com.rentalio.reader.kitaboosdkrenderer.views

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.rentalio.commons.sdkDatamodel.SDKManager
import com.rentalio.reader.kitaboosdkrenderer.R
import com.rentalio.reader.kitaboosdkrenderer.interfaces.KalturaCCStatusCallback
import com.rentalio.reader.kitaboosdkrenderer.interfaces.KalturaInlineEventCallback
import com.kaltura.netkit.utils.ErrorElement
import com.kaltura.playkit.PKMediaEntry
import com.kaltura.playkit.PlayerEvent
import com.kaltura.playkit.PlayerState
import com.kaltura.playkit.player.PKSubtitlePosition
import com.kaltura.playkit.player.SubtitleStyleSettings
import com.kaltura.playkit.player.TextTrack
import com.kaltura.playkit.player.VideoTrack
import com.kaltura.playkit.player.AudioTrack
import com.kaltura.playkit.plugins.ads.AdEvent
import com.kaltura.playkit.providers.ovp.OVPMediaAsset
import com.kaltura.tvplayer.KalturaOvpPlayer
import com.kaltura.tvplayer.KalturaPlayer
import com.kaltura.tvplayer.MediaOptions
import com.kaltura.tvplayer.OVPMediaOptions
import com.kaltura.tvplayer.PlayerInitOptions
import com.kaltura.tvplayer.playlist.CountDownOptions

class CustomKalturaVideoView : LinearLayout, KalturaCCStatusCallback {

	val entryID: String
	/**
	 * Stays 0 in this class, so media starts at the beginning; a saved position is applied later
	 * by seeking.
	 */
	private var START_POSITION : Long = 0
	/**
	 * Main-thread handler that posts and cancels hideControlsRunnable; each show of the controls
	 * schedules a hide through it.
	 */
	private val hideControlsHandler = Handler(Looper.getMainLooper())

	private lateinit var ovpPlaylistOptions: OVPMediaOptions
	private lateinit var playerControls : PlaybackControlsView
	private lateinit var _textTrackList :ArrayList<TextTrack>
	/**
	 * Must be set with setKalturaInlineEventCallback before onFullScreenClicked runs, because it
	 * is lateinit.
	 */
	private lateinit var _inlineListener : KalturaInlineEventCallback
	private lateinit var _progressLoader : ProgressBar

	val isInline: Boolean

	private var player: KalturaPlayer? = null
	private lateinit var player_root : FrameLayout

	/**
	 * Order matters: initViews must bind player_root, playerControls and _progressLoader before
	 * loadKalturaPlaylist adds the player view and hands the player to the controls.
	 */
	constructor(context: Context, entryID : String, isInline : Boolean) : super(context) {
		View.inflate(context, R.layout.kaltura_video_player_view, this)
		this.entryID = entryID
		this.isInline = isInline
		initilizeKalturaSDK(context)
		initViews()
		loadKalturaPlaylist(context)
		startPlay()
		if (isInline){
			playerControls.hideButtonsForInline()
		}
	}

	/**
	 * Plays only when the player already holds a media entry; the control bar is resumed either
	 * way.
	 */
	fun startPlay(){
		val player = this.player
		if (player != null && player.mediaEntry != null) {
			player.onApplicationResumed()
			player.play()
		}
		playerControls.resume()
	}



	/**
	 * Property initializers run before the secondary constructor body, so this exists before any
	 * listener posts it.
	 */
	private val hideControlsRunnable = Runnable {
		playerControls.visibility = View.GONE
		playerControls.hideCCList()
	}

	private fun addPlayerListeners() {


		// Each state change updates the controls and posts a hide 8000 ms later; earlier posts are
		// not removed here, unlike in the touch handler.
		player?.addListener(this, PlayerEvent.stateChanged) { event: PlayerEvent.StateChanged ->


			playerControls.setPlayerState(event.newState);
			hideControlsHandler.postDelayed(
					hideControlsRunnable,
					8000
			)
		}

		// After an ad, content resumes with the controls set to READY and the same 8000 ms hide
		// posted.
		player?.addListener(this, AdEvent.contentResumeRequested) {

			playerControls.setPlayerState(PlayerState.READY);
			hideControlsHandler.postDelayed(
					hideControlsRunnable,
					8000
			)
		}

		player?.addListener(this, PlayerEvent.tracksAvailable) { event: PlayerEvent.TracksAvailable ->

			val tracksInfo = event.tracksInfo
			val defaultAudioTrack = tracksInfo.defaultAudioTrackIndex
			val defaultTextTrack = tracksInfo.defaultTextTrackIndex

			if (tracksInfo.audioTracks.size > 0) {
				Log.d(
					"TAG", "Default Audio langae = " + (tracksInfo
						.audioTracks[defaultAudioTrack] as AudioTrack)
						.label
				)
			}

			if (tracksInfo.textTracks.size > 0) {
				Log.d(
					"TAG", "Default Text langae = " + (tracksInfo
						.textTracks[defaultTextTrack] as TextTrack)
						.label
				)
				// Keeps the caption tracks and, when more than one exists, switches to index 1;
				// with three tracks, the second becomes active.
				_textTrackList = tracksInfo.textTracks as ArrayList<TextTrack>;
				if (tracksInfo.textTracks.size > 1) {
					player?.changeTrack((tracksInfo.textTracks[1] as TextTrack).getUniqueId());
				}
			}

			if (tracksInfo.videoTracks.size > 0) {
				Log.d(
					"TAG", "Default video isAdaptive = " + (tracksInfo
						.videoTracks[tracksInfo.defaultVideoTrackIndex] as VideoTrack)
						.isAdaptive.toString() + " " + "bitrate = " + (tracksInfo
						.videoTracks[tracksInfo.defaultVideoTrackIndex] as VideoTrack)
						.bitrate
				)
			}

			playerControls.setCCList(tracksInfo)
		}

		player?.addListener(this, PlayerEvent.textTrackChanged){ event: PlayerEvent.TextTrackChanged ->
			Log.d("TAG", "Event TextTrackChanged " + event.newTrack.getLanguage());
		}

		player?.addListener(this, PlayerEvent.subtitlesStyleChanged) { event: PlayerEvent.SubtitlesStyleChanged ->
			Log.d("TAG", "Event SubtitlesStyleChanged " + event.styleName);
		}

		// A touch-down shows the controls and restarts a 3000 ms hide timer; returning true
		// consumes the whole gesture here.
		player_root.setOnTouchListener { view, event ->
			if (event.action == MotionEvent.ACTION_DOWN) {
				playerControls.visibility = View.VISIBLE;
				hideControlsHandler.removeCallbacks(hideControlsRunnable);
				hideControlsHandler.postDelayed(hideControlsRunnable, 3000);
			}
			true
		}
	}

	fun onDestroy() {
		player?.destroy()
	}

	/**
	 * Tells the player the app was paused and releases the control bar, unlike onOnlyPause.
	 */
	fun onPause(){
		player?.onApplicationPaused()
		playerControls.release()
	}

	/**
	 * Pauses through the control bar only, leaving the player's application state alone.
	 */
	fun onOnlyPause(){
	 	playerControls.onPause()
	}



	private fun loadKalturaPlaylist(ctxt: Context?) {
		ovpPlaylistOptions = buildOvpMediaOptions(entryID)
		// Uses the same numeric id passed to KalturaOvpPlayer.initialize, with autoplay on and the
		// default subtitle style.
		val initOptions =  PlayerInitOptions(5871292).apply {
			this.setAutoPlay(true)
			setSubtitleStyle(getDefaultPositionDefault());
		}

		player = KalturaOvpPlayer.create(ctxt, initOptions)

		player?.setPlayerView(-1, -1);
		player_root.addView(player?.playerView)
		playerControls.setPlayer(player)


		// 2000 ms after loading completes, the loader hides, the controls show, and playback seeks
		// to the SDKManager position unless it is -1.
		player?.loadMedia(ovpPlaylistOptions) { mediaOptions: MediaOptions?, mediaEntry: PKMediaEntry?, error: ErrorElement? ->
			// At this point media is ready.
			// Please note that the media may not contain any sources, if an error occurred (error != null)

			val handler = Handler(Looper.getMainLooper())
			handler.postDelayed({

				_progressLoader.visibility = View.GONE
				playerControls.visibility = View.VISIBLE
				if (SDKManager.getInstance().currentVideoPosition !=-1L) {
					player?.seekTo(SDKManager.getInstance().currentVideoPosition);
				}
			}, 2000)

		}


		addPlayerListeners()

	}


	private fun buildOvpMediaOptions(entryID: String?): OVPMediaOptions {

		val ovpMediaAsset = OVPMediaAsset()

		ovpMediaAsset.apply {
			setEntryId(entryID)
			setKs(null)
		}

		val mediaOption = OVPMediaOptions(ovpMediaAsset)
		mediaOption.playlistCountDownOptions = CountDownOptions()
		mediaOption.startPosition = START_POSITION
		return mediaOption
	}

	fun getCurrentPosition() : Long{
		// Returns -1 without a player, the value the load callback treats as no saved position.
		return player?.currentPosition ?: -1
	}


	private fun initilizeKalturaSDK(context: Context) {  // Hosted KAltura details
		KalturaOvpPlayer.initialize(
			context,
			5871292,
			"https://cdnapisec.kaltura.com"
		);
	}

	private fun initViews() {
		player_root = findViewById(R.id.player_root_view);
		playerControls = findViewById(R.id.playerControls_view)
		_progressLoader = findViewById(R.id.progress_kaltura)
		playerControls.setStatusUpdateListener(this as KalturaCCStatusCallback);
	}

	private fun getDefaultPositionDefault(): SubtitleStyleSettings {
		return SubtitleStyleSettings("DefaultStyle")
				.setSubtitlePosition(PKSubtitlePosition(true));
	}

	/**
	 * Keeps the controls visible for 10000 ms while the caption list is open, replacing any
	 * pending hide.
	 */
	override fun onCCListOpened() {
		playerControls.visibility = View.VISIBLE
		hideControlsHandler.removeCallbacks(hideControlsRunnable)
		hideControlsHandler.postDelayed(
				hideControlsRunnable,
				10000
		)
	}

	override fun onCCListClosed() {
		playerControls.visibility = View.GONE
	}

	override fun onFullScreenClicked() {
		// Saves the position before notifying the listener, so the next loaded player can seek
		// there in its load callback.
		SDKManager.getInstance().setCurrentVideoPosition(getCurrentPosition());
		_inlineListener.onFullScreenClicked();
	}

	fun setKalturaInlineEventCallback(listener: KalturaInlineEventCallback) {
		_inlineListener = listener;
	}

	fun seekToDuration(currentVideoPosition : Long) {
		playerControls.seekToDuration(currentVideoPosition)
	}

	fun setCCPosition() {
		playerControls.setCCPosition();
	}

}
