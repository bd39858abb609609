/*
 * Provides an inline audio player for a page link: it resolves an audio path, prepares a
 * MediaPlayer, and drives the play, pause, seek, volume, mute and speed controls inflated from
 * custom_audio_dialog. StartPlayContent resolves the source through setData and prepares the
 * player. setSeekBar then wires the seek bar and the completion callback, and playAudio starts
 * playback and the 100 ms progress loop in scheduleProgressUpdate. The player is held in a static
 * field, so every instance of this view shares it, and close() from any instance releases it.
 * Speed choices are stored through SDKManager and reported to GlobalDataManager, and the global
 * audio-playing flag is cleared on close.
 */
package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentalio.bookreader.utils.encryptionFixed.ConversionUtils;
import com.rentalio.commons.Constants.PlayerUIConstants;
import com.rentalio.commons.datamodel.KitabooFixedBook;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.utils.Utils;
import com.rentalio.customui.interfaces.AudioAutoPlayControlListener;
import com.rentalio.customui.interfaces.OnMarkupIconClicked;
import com.rentalio.epubreader.R;

import app.hotspot.HotspotLink;
import app.reader.PageView;

import java.io.File;
import java.util.ArrayList;

public class InlineAudioView extends RelativeLayout implements PageView, View.OnClickListener,
		android.media.MediaPlayer.OnCompletionListener {
	/**
	 * Playback speed choices whose toString gives the same labels the speed spinner lists, from
	 * 0.5x to 4.0x.
	 */
	public enum AudioSpeed {

		SLOW("0.5x"),NORMAL("1.0x"),MEDIUM("1.5x"),MEDIUM_FAST("2.0x"),FAST("4.0x");
		private String strValue;

		private AudioSpeed(String strValue){
			this.strValue = strValue;
		}

		public String toString() {
			return strValue;
		}
	}

	private String audioPath;
	private TextView soundIcon, playIcon, totalTimeView, currentTimeView, closeIcon;
	private Button dragHandle;
	private SeekBar seekBar, volumeBar;
	private Handler progressHandler = new Handler();
	private Runnable progressRunnable;
	private LinkVO linkData;
	/**
	 * Boxed and null until setZoomable runs, so isZoomable must not be called before that.
	 */
	private Boolean zoomable;
	/**
	 * Static, so one player is shared by every InlineAudioView; creating or closing it in one
	 * instance affects all the others.
	 */
	private static android.media.MediaPlayer mediaPlayer;
	View linkView;
	private Handler messageHandler = new Handler();
	private Context context;
	private Handler timerHandler = new Handler();
	private Boolean auxFlag = false;
	private View dialogView;
	private OnMarkupIconClicked markupListener;
	private Typeface iconTypeface;
	private AudioAutoPlayControlListener audioControlListener;
	private AudioManager audioManager;
	private Boolean streamMode;
	private Spinner speedSpinner;
	/**
	 * Set by a play-icon tap or by the first speed selection; after that, a speed selection while
	 * idle also starts playback.
	 */
	private boolean playRequested = false;

	public InlineAudioView(Context context) {
		super(context);
		this.context = context;
		// The hosting Context must implement OnMarkupIconClicked, otherwise this cast throws
		// ClassCastException.
		this.markupListener = (OnMarkupIconClicked) context;
		initViews();
		setupAudioFocus();
	}

	/**
	 * Prepares the audio without starting it; playback begins only through playAudio. When the
	 * shared player is already playing, only the path and stream mode are updated and the current
	 * playback continues.
	 */
	public void StartPlayContent(String audioPath, boolean streamMode, String assetIdPrefix) {
		this.streamMode = streamMode;
		setData(audioPath,assetIdPrefix);
		if(mediaPlayer == null || !mediaPlayer.isPlaying()){
			// Releases a paused or stopped player left from earlier content before a new one is
			// built.
			close();
			if (streamMode) {
				mediaPlayer = new android.media.MediaPlayer();
				try {
					mediaPlayer.setDataSource(this.audioPath);
					// prepare() is synchronous and blocks until the stream is ready. Any failure
					// is printed and the player released, so the seek bar is not set up.
					mediaPlayer.prepare();
					setSeekBar();
				} catch (Exception e) {
					e.printStackTrace();
					mediaPlayer.release();
					mediaPlayer = null;
				}
			} else {
				// A local file must exist. It is made readable by all users before
				// MediaPlayer.create opens it by URI, and create returns null when it cannot
				// prepare the file.
				if(new File(this.audioPath).exists()){
					new File(this.audioPath).setReadable(true, false);
					mediaPlayer = android.media.MediaPlayer.create(context, Uri.parse(this.audioPath));
					if (mediaPlayer == null) {
						close();
					}else {
						setSeekBar();
					}
				}else
					close();
			}
		}
	}

	/**
	 * Stops and releases the shared player, cancels the pending progress tick and clears the
	 * global audio-playing flag; with no player it does nothing, so repeated calls are harmless.
	 */
	public void close(){
		if (mediaPlayer != null) {
			GlobalDataManager.getInstance().getLocalBookData().setAudioIsPlaying(false);
			mediaPlayer.stop();
			progressHandler.removeCallbacks(progressRunnable);
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public HotspotLink getData() {
		return linkData;
	}

	public android.media.MediaPlayer getMediaPlayer()
	{
		return mediaPlayer;
	}

	/**
	 * Formats milliseconds as mm:ss, or hh:mm:ss from one hour up, dropping leftover milliseconds.
	 * For example, 3,725,000 ms gives hours 1 with 125,000 left, minutes 2 with 5,000 left, and
	 * seconds 5, so "01:02:05"; 65,000 ms gives "01:05".
	 */
	public String getUpdatedTime(long timeInMilliseconds)
	{
		StringBuffer buffer = new StringBuffer();
		int hours = (int) (timeInMilliseconds / (1000 * 60 * 60));
		timeInMilliseconds %= (1000 * 60 * 60);

		int minutes = (int) (timeInMilliseconds / (1000 * 60));
		timeInMilliseconds %= (1000 * 60);

		int seconds = (int) (timeInMilliseconds / 1000);

		if(hours > 0)
		{
			buffer = buffer.append(String.format("%02d", hours)).append(":");
		}

		buffer.append(String.format("%02d", minutes)).append(":").append(String.format("%02d", seconds));

		return buffer.toString();
	}

	@Override
	public boolean isZoomable() {
		return zoomable;
	}

	@Override
	public void onClick(View v) {
		if (v == soundIcon) {
			AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			// The first branch mutes the music stream and zeroes the volume bar, whose listener
			// then also sets the stream volume to 0. The other branch unmutes, sets the volume to
			// 2 and copies the resulting stream volume back into the bar.
			if (soundIcon.getText() == "i") {
				audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC);
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
				soundIcon.setText("\u1eac");
				volumeBar.setProgress(0);
			}else{
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 1);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
				soundIcon.setText(PlayerUIConstants.SOUND_ON);
				volumeBar.setProgress(this.audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
			}
		}else if (v == playIcon) {
			// Records that the user asked to play, so later speed selections can start playback
			// while idle.
			playRequested = true;
			playAudio();
		}else if(v == closeIcon)
			close();

	}

	@Override
	public void onCompletion(android.media.MediaPlayer mp) {
		if (progressHandler != null)
			progressHandler.removeCallbacks(progressRunnable);
		if (seekBar != null)
			seekBar.setProgress(0);
		if (currentTimeView != null)
			currentTimeView.setText("00:00 /  00:00");
		if (playIcon != null)
			playIcon.setText(PlayerUIConstants.VIDEO_PLAY_TEXT);
		GlobalDataManager.getInstance().setCurrAudioSyncRect(null);
		close();
	}

	/**
	 * Same as pauseAudioSync, but first switches the global player mode to AUDIOMODE.
	 */
	public void pauseAudio() {
		GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.AUDIOMODE);
		synchronized (this)
		{
			if(mediaPlayer != null && mediaPlayer.isPlaying())
			{
				if (playIcon != null)
					playIcon.setText(context.getResources().getString(R.string.online_audio_play_icon));
				mediaPlayer.pause();
			}
		}
	}

	public void pauseAudioSync() {
		synchronized (this)
		{
			if(mediaPlayer != null && mediaPlayer.isPlaying())
			{
				if (playIcon != null)
					playIcon.setText(context.getResources().getString(R.string.online_audio_play_icon));
				mediaPlayer.pause();
			}
		}
	}

	/**
	 * Toggles the shared player: it pauses if playing, otherwise it starts playback and the
	 * progress loop. With no player but a known audioPath, it creates one, wires the seek bar and
	 * calls itself once, which then takes the start branch; that nested call can re-enter this
	 * synchronized block because Java monitors are reentrant.
	 */
	public void playAudio() {
		synchronized (this)
		{
			if (mediaPlayer != null)
			{
				if (mediaPlayer.isPlaying())
				{
					if (playIcon != null)
						playIcon.setText(context.getResources().getString(R.string.online_audio_play_icon));
					mediaPlayer.pause();
				}
				else
				{
					if (playIcon != null)
						playIcon.setText("K");
					mediaPlayer.start();
					scheduleProgressUpdate();
				}
			}
			else if (audioPath != null) {
				mediaPlayer = android.media.MediaPlayer.create(context, Uri.parse(audioPath));
				if (mediaPlayer != null) {
					setSeekBar();
					playAudio();
				}
			}
		}
	}

	public void setAudioControlListener(AudioAutoPlayControlListener listener) {
		this.audioControlListener = listener;
	}

	/**
	 * Only acts when a player exists. Only the exact values 0.5, 1, 1.5, 2 and 4 are reported to
	 * GlobalDataManager, but any speed is stored as the last speed and applied to the player.
	 */
	public void setAudioSpeed(float audioSpeed) {
		if(mediaPlayer != null) {

			if(audioSpeed == 0.5f)
				GlobalDataManager.getInstance().audioSpeedChanged(LinkAudioView.AudioSpeed.SLOW);
			else if(audioSpeed == 1f)
				GlobalDataManager.getInstance().audioSpeedChanged(LinkAudioView.AudioSpeed.NORMAL);
			else if(audioSpeed == 1.5f)
				GlobalDataManager.getInstance().audioSpeedChanged(LinkAudioView.AudioSpeed.MEDIUM);
			else if(audioSpeed == 2.0f)
				GlobalDataManager.getInstance().audioSpeedChanged(LinkAudioView.AudioSpeed.MEDIUM_FAST);
			else if(audioSpeed == 4.0f)
				GlobalDataManager.getInstance().audioSpeedChanged(LinkAudioView.AudioSpeed.FAST);

			SDKManager.getInstance().setLastAudioSpeed(audioSpeed);

			if (mediaPlayer != null) {
				// Reuses the player's current params, so settings other than speed are kept.
				if (mediaPlayer.getPlaybackParams() != null) {
					mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(audioSpeed));
				} else {
					mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(audioSpeed));
				}
			}
		}
	}
	@Override
	public void setData(HotspotLink data, boolean playIfPossible) {
		// The link data must be a LinkVO. With playIfPossible set, the host listener is handed
		// this view so it can start the link.
		this.linkData = (LinkVO) data;
		if (playIfPossible && markupListener != null) {
			markupListener.OnMarkupClick((LinkVO) data, this);
		}
	}

	/**
	 * Reapplies the speed last stored through SDKManager, using the same params-reuse rule as
	 * setAudioSpeed.
	 */
	public void setLastAudioPlaySpeed() {
		if(mediaPlayer != null) {
			if (mediaPlayer.getPlaybackParams() != null) {
				mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(SDKManager.getInstance().getLastAudioSpeed()));
			} else {
				mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(SDKManager.getInstance().getLastAudioSpeed()));
			}
		}
	}

	public void setLinkView(View view) {
		linkView = view;
	}

	/**
	 * Seek bar values are milliseconds, since the maximum is the player's duration; this needs a
	 * non-null player. It also registers this view for completion callbacks.
	 */
	public void setSeekBar(){
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		seekBar.setMax(mediaPlayer.getDuration());
		mediaPlayer.setOnCompletionListener(this);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser && mediaPlayer != null)
				{
					mediaPlayer.seekTo(progress);

					if (InlineAudioView.this.seekBar != null)
					{
						InlineAudioView.this.seekBar.setProgress(progress);
					}
				}
			}

			// Pauses during a drag so the progress ticks stop moving the thumb; releasing the
			// thumb starts playback and the progress loop again.
			public void onStartTrackingTouch(SeekBar arg0) {
				if (mediaPlayer != null) {
					mediaPlayer.pause();
				}
			}

			public void onStopTrackingTouch(SeekBar arg0) {
				if (mediaPlayer == null)
					return;
				playIcon.setText("K");
				mediaPlayer.start();
				scheduleProgressUpdate();
			}
		});
	}

	@Override
	public void setZoomable(boolean zoomable) {
		this.zoomable = zoomable;
	}

	@Override
	public void setZoomScale(float zoomScale) {

	}

	@Override
	public void setBookInfo(KitabooFixedBook book) {

	}

	/**
	 * Runs on each progress tick while audio plays, clearing SDKManager's tap and last-swipe-audio
	 * flags.
	 */
	private void clearTapAndSwipeFlags() {
		if(SDKManager.getInstance().isTapInProgress()){
			SDKManager.getInstance().setTapInProgress(false);
		}
		if(SDKManager.getInstance().isLastSwipeAudioInProgress()){
			SDKManager.getInstance().setLastSwipeAudioInProgress(false);
		}
	}

	private void initViews() {
		// Uses the configured icon font path, falling back to the bundled kitabooread.ttf.
		String fontPath = Utils.getFontFilePath();
		if(fontPath != null && !fontPath.isEmpty()){
			iconTypeface = Typefaces.get(context, fontPath);
		}else{
			iconTypeface = Typefaces.get(context, "kitabooread.ttf" );
		}
		// Inflates the control layout directly into this RelativeLayout, so the views looked up
		// below are children of this view.
		dialogView = LayoutInflater.from(getContext()).inflate(R.layout.custom_audio_dialog, this);
		playIcon = dialogView.findViewById(R.id.play);
		closeIcon = dialogView.findViewById(R.id.close);
		dragHandle = dialogView.findViewById(R.id.draghandle);
		currentTimeView = dialogView.findViewById(R.id.currentTime);
		totalTimeView = dialogView.findViewById(R.id.totaltime);
		speedSpinner = dialogView.findViewById(R.id.audioSpeedSpinner);
		volumeBar = dialogView.findViewById(R.id.volumeControlBar);
		soundIcon = dialogView.findViewById(R.id.audioIcon);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		soundIcon.setTypeface(iconTypeface);
		soundIcon.setAllCaps(false);
		soundIcon.setText("i");
		soundIcon.setOnClickListener(this);
		playIcon.setTypeface(iconTypeface);
		playIcon.setAllCaps(false);
		playIcon.setOnClickListener(this);
		playIcon.setText(context.getResources().getString(R.string.online_audio_play_icon));
		closeIcon.setTypeface(iconTypeface);
		closeIcon.setAllCaps(false);
		closeIcon.setOnClickListener(this);
		dragHandle.setTypeface(iconTypeface);
		dragHandle.setAllCaps(false);
		try {
			// The volume bar spans 0 to the music stream's maximum. Moving it sets the stream
			// volume directly and switches the sound icon between its zero and non-zero text.
			volumeBar.setMax(audioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC));
			volumeBar.setProgress(audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
			volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
					audioManager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, progress, 0);
					if(progress == 0){
						soundIcon.setTypeface(iconTypeface);
						soundIcon.setAllCaps(false);
						soundIcon.setText("\u1eac");
					}else{
						soundIcon.setTypeface(iconTypeface);
						soundIcon.setAllCaps(false);
						soundIcon.setText("i");
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}
			});
		}catch (Exception ex){
			ex.printStackTrace();
		}
		ArrayList<String> values = new ArrayList<>();
		values.add("0.5x");
		values.add("1.0x");
		values.add("1.5x");
		values.add("2.0x");
		values.add("4.0x");
		ArrayAdapter<String> dataAdapter = null;
		if(com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(context)) {
			dataAdapter = new ArrayAdapter<String>(context,R.layout.spinner_item_list, values);
		}else{
			dataAdapter = new ArrayAdapter<String>(context,R.layout.spinner_item_list_tab, values);
		}
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		speedSpinner.setAdapter(dataAdapter);
		// Index 1 is "1.0x", the default speed.
		speedSpinner.setSelection(1);
		speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String selectedItem = parent.getSelectedItem().toString();
				// Maps the label to a float, keeping 1.0 when no case matches.
				Float speed = 1.0f;
				switch (selectedItem) {
					case "0.5x":
						speed = 0.5f;
						break;
					case "0.75x":
						speed = 0.75f;
						break;
					case "1.0x":
						speed = 1.0f;
						break;
					case "1.25x":
						speed = 1.25f;
						break;
					case "1.5x":
						speed = 1.5f;
						break;
					case "1.75x":
						speed = 1.75f;
						break;
					case "2.0x":
						speed = 2.0f;
						break;
					case "4.0x":
						speed = 4.0f;
						break;
				}
				// While playing, only the speed changes. While idle, the first selection just sets
				// playRequested without playing; later ones start playback and then apply the
				// speed.
				if(getMediaPlayer() != null && getMediaPlayer().isPlaying()){
					setAudioSpeed(speed);
				}else{
					if(playRequested){
						playAudio();
						setAudioSpeed(speed);
					}
					playRequested = true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Drops the pending tick, so only the loop started now keeps running.
	 */
	private void onPlaybackStarted() {
		progressHandler.removeCallbacks(progressRunnable);
	}

	/**
	 * Acts only in silent ringer mode. It restores the last saved music volume, or half the
	 * maximum when none is saved (a maximum of 15 gives 7 by integer division), then requests
	 * audio focus for media playback.
	 */
	private void setupAudioFocus() {
		// if silent mode, set default value
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			int defValue = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
			am.setStreamVolume(AudioManager.STREAM_MUSIC,
					SDKManager.getInstance().getLastAudioSound() != 0 ? SDKManager.getInstance().getLastAudioSound() : defValue,
					AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			AudioAttributes playbackAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.build();
			AudioFocusRequest focusRequest= new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
					.setAudioAttributes(playbackAttributes)
					.setWillPauseWhenDucked(false)
					.build();

			am.requestAudioFocus(focusRequest);
		}
	}

	/**
	 * Updates the seek bar and time label unless read-aloud auto-play, read-to-me or let-me-read
	 * is on, then posts the next tick 100 ms later. The tick reschedules only while the player is
	 * playing, so a pause or completion ends the loop. Needs a non-null player.
	 */
	private void scheduleProgressUpdate() {
		if(!GlobalDataManager.getInstance().getLocalBookData().isIsReadAloudAutoPlay()&&!GlobalDataManager.getInstance().getLocalBookData().isReadToMe()
				&&!GlobalDataManager.getInstance().getLocalBookData().isLetMeRead()) {
			if (seekBar != null) {
				seekBar.setProgress(mediaPlayer.getCurrentPosition());
			}

			currentTimeView.setText(getUpdatedTime(mediaPlayer.getCurrentPosition()) + " /  " + getUpdatedTime(mediaPlayer.getDuration()));
		}
		onPlaybackStarted();

		progressRunnable = new Runnable() {
			@Override
			public void run() {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					clearTapAndSwipeFlags();
					scheduleProgressUpdate();
				}
			}
		};

		progressHandler.postDelayed(progressRunnable, 100);
	}

	/**
	 * Applies a speed without storing or reporting it; unlike setAudioSpeed, it needs a non-null
	 * player.
	 */
	public void setSpeed(Float speed) {
		if (mediaPlayer.getPlaybackParams() != null) {
			mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
		} else {
			mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
		}
	}

	/**
	 * Resolves the playable path and relies on streamMode already being set, as StartPlayContent
	 * does just before calling it. Stream paths are used as given. An existing local file is
	 * looked up through ConversionUtils with the key mcId plus the file name, so "p1" and
	 * "track.mp3" give "p1track.mp3", and the raw path is used when that lookup returns null.
	 */
	public void setData(String path,String mcId){
		if (streamMode) {
			audioPath = path;
		} else {
			try {
				File imgFile = new File(path);
				if(imgFile.exists()){
					audioPath = (String) ConversionUtils.getAssetFromPath(this.context, path, 0, mcId+imgFile.getName());
				} else {
					audioPath = path;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if(audioPath == null)
				audioPath = path;
		}
	}
}
