/*
 * Wraps an Android video view in a custom control bar with play/pause, seek bar, elapsed and total
 * time, close and full-screen buttons, and pinch-to-zoom. The constructor inflates and wires the
 * views, and setVideoPath then records the source settings and starts a background thread that
 * resolves the playable path or URL. That thread posts to the handler, which reads the video size,
 * hands the source to the player, starts playback and begins a progress loop that re-posts itself
 * while playing. Close and full-screen actions go either to the hosting LinkVideoPlayer activity
 * or to the IMediaPlayerCallback, depending on the context type.
 */
package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.interfaces.IMediaPlayerCallback;
import com.rentalio.bookreader.listener.VplayerListeners;
import com.rentalio.bookreader.utils.encryptionFixed.ConversionUtils;
import com.rentalio.commons.Constants.PlayerUIConstants;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.commons.interfaces.IDestroyable;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.Utils;

import java.io.File;
import java.io.IOException;

public class MediaPlayer extends RelativeLayout implements
		OnClickListener, OnSeekBarChangeListener,
		OnCompletionListener, IDestroyable, OnErrorListener,
		OnTouchListener, OnInfoListener {
	/**
	 * Stays null until setVideoPath runs, and onError and the prepare thread unbox it, so
	 * setVideoPath must be called before any playback event arrives.
	 */
	private Boolean remoteSource;

	private RelativeLayout parentLayout;

	private RelativeLayout controlLayout = null;

	private ProgressBar progressBar;

	private VideoPlayer videoPlayer;

	private boolean fullScreen = false;

	private Button playPauseButton = null;

	private Button closeButton = null;

	private Button fullScreenButton = null;

	private SeekBar seekBar = null;

	private RelativeLayout videoArea;

	private TextView messageView;

	private TextView currentTimeView;

	private TextView totalTimeView;

	private boolean controlsVisible;

	/**
	 * Set in the constructor and again by setVideoPath; when true the full-screen button hands
	 * control back through the callback instead of toggling in place.
	 */
	private Boolean minimized;

	/**
	 * Elapsed-realtime of the last control interaction; 0 means none yet, and updateProgress then
	 * skips the auto-hide check.
	 */
	private long lastTouchTime = 0;

	/**
	 * Milliseconds without interaction before updateProgress hides the control bar.
	 */
	private int hideDelay = 5000;

	private int startOffset = 0;

	private Runnable progressUpdater;

	private IMediaPlayerCallback callback;

	private Context context;

	float scaleStartSpan = 1f;

	float scaleSpan = 1f;

	private ScaleGestureDetector scaleDetector;
	private Boolean autoStart;
	private int videoWidth = 0, videoHeight = 0;
	/**
	 * Position in milliseconds to resume from, or -1 when none is stored; updateProgress shows it
	 * instead of the live position while the player still reports 0.
	 */
	private int seekPosition = -1;
	private Typeface typeface;
	private String assetPrefix;
	
	/**
	 * Milliseconds between progress refreshes posted to the handler.
	 */
	private final int updateInterval = 500;

	private boolean keepFileName;

	private long bookId;
	private TextView topCloseView;
	private Boolean showTopClose;
	/**
	 * Fallback length in milliseconds used for the seek bar maximum and total time whenever the
	 * player reports a duration of -1.
	 */
	private int maxDuration = -1;

	public MediaPlayer(Context context, boolean minimized, int maxDurationForPlayer,long bookId,String assetPrefix) {
		super(context);
		this.context = context;
		this.minimized = minimized;
		this.maxDuration = maxDurationForPlayer;
		this.assetPrefix = assetPrefix;
		this.bookId = bookId;
		initViews();
	}

	@Override
	public void destroy() {
		seekPosition = -1;
	}

	public RelativeLayout getContainer() {
		return (videoArea);
	}

	public ProgressBar getProgreesbar() {
		return progressBar;
	}

	public TextView getTextView() {
		messageView.setTextColor(Color.WHITE);
		return messageView;
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds by integer division, and shows the hour
	 * field only when it is non-zero. For example 3725000 gives 1 h, 125000 left, then 2 min, 5000
	 * left, then 5 s, which is "01:02:05". 65000 gives "01:05".
	 */
	public String getUpdatedTime(long time) {
		StringBuffer timeBuffer = new StringBuffer();
		int hours = (int) (time / (3600 * 1000));
		int remaining = (int) (time % (3600 * 1000));

		int minutes = (int) (remaining / (60 * 1000));
		remaining = remaining % (60 * 1000);

		int seconds = (int) ((remaining) / (1000));

		if (hours > 0) {
			timeBuffer.append(String.format("%02d", hours));
			timeBuffer.append(":");
		}

		timeBuffer.append(String.format("%02d", minutes));
		timeBuffer.append(":");
		timeBuffer.append(String.format("%02d", seconds));

		return timeBuffer.toString();
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public VideoPlayer getVideoPlayer() {
		return videoPlayer;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public boolean isInfullScreen() {
		return (fullScreen);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The close button and the top close view share this handling. Outside the LinkVideoPlayer
		// activity, the callback decides how the player goes away.
		if ((id == R.id.btnclose || id == R.id.top_close) && !(context instanceof LinkVideoPlayer)) {
			// hosted by SlideShowVideoFragment, which removes itself
			callback.finishWithResults(seekPosition, autoStart);
		} else if (id == R.id.btnclose || id == R.id.top_close) {
			// Returns the book id with result code -1, which is Activity.RESULT_OK, before
			// finishing the activity.
			Bundle b = new Bundle();
			Intent in = new Intent();
			 b.putLong("bookID", bookId); 
			in.putExtras(b);
			((LinkVideoPlayer) context).setResult(-1,in);
			((LinkVideoPlayer) context).finish();
			// The exit animation depends on the left-aligned top-close layout or a mobile device;
			// otherwise the other slide direction is used.
			if ((showTopClose && this.alignLeft) || Utils.isDeviceTypeMobile(this.context)) {
				((LinkVideoPlayer) context).overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_right);
			} else {
				((LinkVideoPlayer) context).overridePendingTransition(R.anim.activity_left_out, R.anim.out_to_left);
			}
		} else if (id == R.id.fullscreen) {
			lastTouchTime = SystemClock.elapsedRealtime();
			if (!fullScreen) {
				// In minimized mode both branches hand the current position and autostart flag
				// back through the callback rather than resizing here.
				if (minimized) {
					callback.finishWithResults(seekPosition, autoStart);
				} else {
					// Without a callback nothing changes, so the button label and the fullScreen
					// flag stay in step.
					if(callback != null){
						fullScreenButton.setText(")");					
						fullScreen = true;
						parentLayout.setBackgroundColor(Color.BLACK);
						callback.clickOnZoomInOut(true);
					}
				}
			} else {
				if (minimized) {
					callback.finishWithResults(seekPosition, autoStart);
				} else {
					if(callback != null){
						fullScreenButton.setText("(");
						fullScreen = false;
						parentLayout.setBackgroundColor(getResources()
								.getColor(R.color.Thumb));
						callback.clickOnZoomInOut(false);
					}
				}
			}
		} else if (id == R.id.playPause) {
			lastTouchTime = SystemClock.elapsedRealtime();
			//video played with Tap on play/pause button, thats why the flag is true
			playAndPause(true);
		}

	}

	@Override
	public void onCompletion(android.media.MediaPlayer mp) {
		// Rewinds and pauses instead of leaving the player at the end, and clears the stored
		// position so the next progress update reads the live position.
		if (getVideoPlayer() != null) {
			getVideoPlayer().seekTo(0);
			getVideoPlayer().pause();
			seekPosition = -1;

		}
		playPauseButton.setText(PlayerUIConstants.VIDEO_PLAY_TEXT);
		seekBar.setProgress(0);
		currentTimeView.setText("" + getUpdatedTime((long) 0));
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
		// In both branches playback is stopped first. A remote source shows the message in the
		// view's own text area, and a local one uses a toast.
		getVideoPlayer().stopPlayback();
		if (remoteSource) {
			getProgreesbar().setVisibility(View.GONE);
			getTextView().setVisibility(View.VISIBLE);
			getTextView().setText(
					getResources().getString(
							R.string.alert_video_player_initialisation_error));
		}
		else{
			Toast.makeText(getContext(),
					getResources().getString(
							R.string.alert_video_player_initialisation_error),
					Toast.LENGTH_LONG).show();
		}
		// Returning true marks the error as handled, so the platform does not go on to call the
		// completion listener.
		return (true);
	}

	@SuppressWarnings("deprecation")	
	@Override
	public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
		switch (what) {
		case 701://MediaPlayer.MEDIA_INFO_BUFFERING_START:
			getProgreesbar().setVisibility(View.VISIBLE);
			break;
		case 702://MediaPlayer.MEDIA_INFO_BUFFERING_END:
			getProgreesbar().setVisibility(View.GONE);
			break;
		}
		return true;
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only drags by the user are acted on; the programmatic setProgress calls in
		// updateProgress also land here and must not seek.
		if (fromUser) {
			// Stored so that a later start from playAndPause resumes at the dragged point.
			seekPosition = progress;
			getVideoPlayer().seekTo(progress);
			this.seekBar.setProgress(progress);
			currentTimeView.setText("" + getUpdatedTime(getVideoPlayer()
					.getCurrentPosition()));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		lastTouchTime = SystemClock.elapsedRealtime();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch is fed to the pinch detector and consumed, so touches on this view do not
		// reach views behind it.
		scaleDetector.onTouchEvent(event);

		return (true);
	}

	public void playAndPause(boolean playPauseButtonPressed) {
		// The pause branch records the current position, which the play branch seeks back to after
		// starting.
		if (getVideoPlayer().isPlaying()) {
			getVideoPlayer().pause();
			seekPosition = getVideoPlayer().getCurrentPosition();
			playPauseButton.setText(PlayerUIConstants.VIDEO_PLAY_TEXT);
			getVideoPlayer().setBackgroundColor(Color.TRANSPARENT);
			getVideoPlayer().setAlpha(1f);
		} else {
			getVideoPlayer().start();
			if (getVideoPlayer().getCurrentPosition() != -1)
				getVideoPlayer().seekTo(seekPosition);

			// Restarts the progress loop, which ends on its own once a tick finds the player not
			// playing.
			handler.postDelayed(progressUpdater, updateInterval);
			playPauseButton.setText("K");
			getVideoPlayer().setBackgroundColor(Color.TRANSPARENT);
			getVideoPlayer().setAlpha(1f);

		}
		// A toggle that did not come from the play/pause button leaves the video dimmed, at dark
		// gray and half opacity, whichever branch ran.
		if(!playPauseButtonPressed){
			getVideoPlayer().setBackgroundColor(Color.DKGRAY);
			getVideoPlayer().setAlpha(.5f);
		}
	}



	public void setCallback(IMediaPlayerCallback callback) {
		this.callback = callback;
	}

	public void setFullScreenIcon(boolean isInfullScreenMode) {
		if (isInfullScreenMode) {
			fullScreenButton.setText(")");
			fullScreen = true;
		} else {
			fullScreenButton.setText("(");
			fullScreen = false;
		}
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Keeps the full-screen button glyph in step with the fullScreen flag whenever the view is
		// resized.
		if (fullScreen)
			fullScreenButton.setText(")");
		else
			fullScreenButton.setText("(");
		super.setLayoutParams(params);
	}

	/**
	 * Runs off the UI thread because resolving a local file goes through ConversionUtils. A Thread
	 * can be started only once, so setVideoPath can start playback only once per instance.
	 */
	private Thread prepareThread = new Thread() {
		public void run() {
			try {
				if (!remoteSource) {
					File vidFile = new File(videoPath);
					// The asset is looked up by the bare file name or by the file name with
					// assetPrefix in front, and videoPath is replaced by the result.
					if(keepFileName){
							videoPath = (String) ConversionUtils.getAssetFromPath(
									getContext(), videoPath, 1,vidFile.getName());
					}
					else{
							videoPath = (String) ConversionUtils.getAssetFromPath(
									getContext(), videoPath, 1,assetPrefix+vidFile.getName());
					}
				} else {
					videoPath = sourceUrl;
				}
			} catch (Exception e) {			
				e.printStackTrace();
			}
			handler.sendEmptyMessage(100);
		};
	};

	/**
	 * Created with no looper argument, so it runs on the thread that constructs this view, and the
	 * view updates in handleMessage happen there.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("deprecation")

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				if (!remoteSource) {
					// Makes the resolved local file readable by every user, not only its owner,
					// before the player opens it.
					File f = new File(videoPath);
					f.setReadable(true, false);
				}


				// Width and height stay at their previous values, 0 at first, if the metadata
				// cannot be read or parsed.
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {

					retriever.setDataSource(videoPath);
					videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
					videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} finally {
					try {
						retriever.release();
					} catch (IOException ex) {
						ex.printStackTrace();
					} catch (RuntimeException ex) {
						// Ignore failures while cleaning up.
					}
				}

				getVideoPlayer().setVisibility(View.VISIBLE);
				getVideoPlayer().requestFocus();

				lastTouchTime = SystemClock.elapsedRealtime();
				if (remoteSource) {
					getVideoPlayer().setVideoURI(Uri.parse(videoPath));
				}

				else
					getVideoPlayer().setVideoPath(videoPath);

				// Minimized: resume at the stored position, start only if autoStart is set, and
				// size the seek bar from maxDuration. Otherwise start from the beginning and size
				// it from the player's duration.
				if (minimized) {
					getVideoPlayer().seekTo(seekPosition);
					if (autoStart) {
						getVideoPlayer().start();
					} else {
						playPauseButton.setText(PlayerUIConstants.VIDEO_PLAY_TEXT);
					}
					seekBar.setMax(maxDuration);
					fullScreenButton.setText(")");
				} else {
					getVideoPlayer().seekTo(0);
					getVideoPlayer().start();

					fullScreenButton.setText("(");

					seekBar.setMax(getVideoPlayer().getDuration());

				}

				// A remote stream must buffer, so progress, hiding the spinner and starting wait
				// for onPrepared. This info listener replaces the one set in setupListeners.
				if (remoteSource) {
					getVideoPlayer().setOnPreparedListener(
							new OnPreparedListener() {

								@Override
								public void onPrepared(android.media.MediaPlayer mp) {
									updateProgress();
									getVideoPlayer().setBackgroundColor(
											Color.TRANSPARENT);
									getProgreesbar().setVisibility(View.GONE);

									getVideoPlayer().start();
								}

							});

					getVideoPlayer()
							.setOnInfoListener(new OnInfoListener() {

								@SuppressWarnings("deprecation")
								@Override
								public boolean onInfo(android.media.MediaPlayer mp,
										int what, int extra) {

									if (701 == what) {
										getProgreesbar().setVisibility(
												View.VISIBLE);

									}
									if (702 == what) {
										getVideoPlayer().setBackgroundColor(
												Color.TRANSPARENT);
										getProgreesbar().setVisibility(View.GONE);
									}

									// Returning false leaves this info event marked as unhandled.
									return false;
								}
							});
				} else {

					// A local file updates progress at once and clears the spinner and black
					// backdrop after a fixed 500 ms.
					updateProgress();
					postDelayed(new Runnable() {

						@Override
						public void run() {
							getProgreesbar().setVisibility(View.GONE);
							getVideoPlayer().setBackgroundColor(
									Color.TRANSPARENT);
						}
					}, 500);

				}
				// Touch and full-screen handling are attached only here, after a source is set.
				setOnTouchListener(MediaPlayer.this);
				fullScreenButton.setOnClickListener(MediaPlayer.this);
			}
		}
	};
	private String videoPath;

	private String sourceUrl;
	private Boolean alignLeft;

	public void setVideoPath(String videoPath, Boolean remoteSource,Boolean minimized,
			int startSeekPosition, Boolean autoStart, Boolean keepFileName, boolean whiteCloseIcon, boolean alignLeft) {
		// Every field is assigned before prepareThread starts, because that thread and the handler
		// read them.
		this.remoteSource = remoteSource;
		this.minimized = minimized;
		this.autoStart = autoStart;
		seekPosition = startSeekPosition;
		this.showTopClose = whiteCloseIcon;
		this.alignLeft = alignLeft;
		// The top close view replaces both the full-screen and close buttons when requested.
		if(showTopClose){
			fullScreenButton.setVisibility(GONE);;
			closeButton.setVisibility(GONE);;
			topCloseView.setVisibility(VISIBLE);
			topCloseView.setOnClickListener(this);
			topCloseView.setTypeface(typeface);
			topCloseView.setAllCaps(false);
			topCloseView.setText(PlayerUIConstants.HC_CLOSE_IC_TEXT);
		}
		this.keepFileName = keepFileName;
		// Black backdrop and spinner show until the handler or onPrepared clears them.
		getVideoPlayer().setBackgroundColor(Color.BLACK);
		getProgreesbar().setVisibility(View.VISIBLE);
		if (remoteSource)
			sourceUrl = videoPath;
		else
			this.videoPath = videoPath;
		if(!Utils.isDeviceTypeMobile(context))
		{
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {


				// On a non-mobile device in landscape, the player takes half the screen width, for
				// example 1280 px on a 2560 px display, docked left only for the left-aligned
				// top-close case.
				int width = (Resources.getSystem().getDisplayMetrics().widthPixels)/2;
				android.widget.RelativeLayout.LayoutParams rParam = new android.widget.RelativeLayout.LayoutParams(
						width, LayoutParams.MATCH_PARENT);
				if(showTopClose && alignLeft)
					rParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				else
					rParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				parentLayout.setLayoutParams(rParam);

			} 
		}
		prepareThread.start();

	}

	private void setupListeners() {
		controlsVisible = false;
		// A minimized player starts flagged as full screen, matching the glyph the handler sets in
		// minimized mode.
		fullScreen = minimized;
		closeButton.setOnClickListener(this);

		playPauseButton.setOnClickListener(this);

		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(this);

		getVideoPlayer().setOnCompletionListener(this);

		getVideoPlayer().setOnErrorListener(this);

		getVideoPlayer().setOnInfoListener(this);

		// The pinch detector receives its events from onTouch.
		this.scaleDetector = new ScaleGestureDetector(getContext(),
				new ScaleListener());

	}

	private class ScaleListener extends
	ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			scaleSpan = detector.getCurrentSpan();

			return (true);
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {

			scaleStartSpan = detector.getCurrentSpan();
			scaleSpan = detector.getCurrentSpan();

			return (true);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			scaleSpan = detector.getCurrentSpan();

			if (scaleStartSpan > scaleSpan) {
				// we shrank
				toggleFullScreen(false);
			} else if (scaleStartSpan < scaleSpan) {
				// we grew
				toggleFullScreen(true);
			}
		}
	}


	private void updateProgress() {
		// Until the player moves off 0, the stored resume position is shown on the seek bar and
		// clock instead of the live position.
		if (seekPosition != -1
				&& getVideoPlayer().getCurrentPosition() == 0) {
			if (getVideoPlayer().getDuration() == -1)
				seekBar.setMax(maxDuration);
			else
				seekBar.setMax(getVideoPlayer().getDuration());
			seekBar.setProgress(seekPosition);
			currentTimeView.setText("" + getUpdatedTime(seekPosition));
		} else {
			seekBar.setMax(getVideoPlayer().getDuration());
			seekBar.setProgress(getVideoPlayer().getCurrentPosition());
			currentTimeView.setText(""
					+ getUpdatedTime(getVideoPlayer().getCurrentPosition()));

		}
		if (getVideoPlayer().getDuration() == -1)
			totalTimeView.setText("" + getUpdatedTime(maxDuration));
		else
			totalTimeView.setText(""
					+ getUpdatedTime(getVideoPlayer().getDuration()));

		// Hides the controls once hideDelay has passed without interaction: a last touch at 10000
		// ms and now at 15600 ms gives 5600, which is over 5000.
		if (lastTouchTime > 0) {
			long now = SystemClock.elapsedRealtime();
			if (now - lastTouchTime > hideDelay) {
				controlLayout.setVisibility(View.INVISIBLE);
				controlsVisible = false;
			}
		}
		// A new runnable is built on each pass and re-posted every updateInterval; it updates
		// again only while playing, so the loop ends on pause or completion.
		progressUpdater = new Runnable() {

			@Override
			public void run() {
				if (getVideoPlayer().isPlaying())
					updateProgress();
			}
		};
		handler.postDelayed(progressUpdater, updateInterval);
	}



	private VplayerListeners tapListener = new VplayerListeners() {

		@Override
		public void singleTapListener(MotionEvent e) {
			toggleControls();
		}

		@Override
		public void DoubleTapListener(MotionEvent e) {
			controlLayout.setVisibility(View.VISIBLE);
		}
	};

	private void toggleControls() {
		// current state, hidden, showing? OPPOSITE
		lastTouchTime = SystemClock.elapsedRealtime();
		if (controlsVisible) {
			controlLayout.setVisibility(View.INVISIBLE);
		} else {
			controlLayout.setVisibility(View.VISIBLE);
		}

		controlsVisible = !controlsVisible;

	}


	private void initViews() {
		// Uses the configured font file when one is set, and falls back to the bundled font name
		// otherwise.
		String fontFilePath = com.rentalio.commons.utils.Utils.getFontFilePath();
		if(fontFilePath != null && !fontFilePath.isEmpty() ){
			typeface = Typefaces.get(context, fontFilePath);
		}else{
			typeface = Typefaces.get(context, "kitabooread.ttf");
		}
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflates the layout into this view, so every findViewById below must run after it.
		// setVideoPath relies on these fields being set.
		inflater.inflate(R.layout.mediaplayercomponents, this);
		videoArea = ((RelativeLayout) findViewById(R.id.videoPlayArea));
		parentLayout = ((RelativeLayout) findViewById(R.id.mediaplayerParent));
		// Minimized mode gives the video area a fixed height from resources, centered in the
		// parent.
		if (minimized) {
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.link_video_minimize_height));
			params.addRule(RelativeLayout.CENTER_IN_PARENT);

			videoArea.setLayoutParams(params);
		}



		progressBar = ((ProgressBar) findViewById(R.id.progressbar));
		videoPlayer = ((VideoPlayer) findViewById(R.id.videoview));
		messageView = ((TextView) findViewById(R.id.tv_mediaplayer_message));
		controlLayout = ((RelativeLayout) findViewById(R.id.controllayout));
		playPauseButton = (Button) findViewById(R.id.playPause);
		playPauseButton.setTypeface(typeface);
		playPauseButton.setAllCaps(false);
		closeButton = (Button) findViewById(R.id.btnclose);
		topCloseView = (TextView) findViewById(R.id.top_close);
		closeButton.setTypeface(typeface);
		closeButton.setAllCaps(false);
		

		fullScreenButton = (Button) findViewById(R.id.fullscreen);
		fullScreenButton.setTypeface(typeface);
		fullScreenButton.setAllCaps(false);
		seekBar = ((SeekBar) findViewById(R.id.seekbarcontrol));

		currentTimeView = ((TextView) findViewById(R.id.videotimeprogress));
		totalTimeView = ((TextView) findViewById(R.id.totaltime));
		// The video view stays hidden until the handler has a source for it, and the controls
		// start hidden.
		videoPlayer.setVisibility(View.GONE);
		controlLayout.setVisibility(View.INVISIBLE);

		setupListeners();

		getVideoPlayer().addTapListener(tapListener);

	}


	private void toggleFullScreen(boolean zoomIn) {

		if (zoomIn) {

			fullScreenButton.setText(")");
			fullScreen = true;

		} else {

			fullScreenButton.setText("(");
			fullScreen = false;

		}
		// Inside the LinkVideoPlayer activity the activity resizes the player itself; in any other
		// host the callback is told the new full-screen state.
		if (context instanceof LinkVideoPlayer) {
			((LinkVideoPlayer) context).resizeVideoPlayer();
			((LinkVideoPlayer) context).setLayoutParamsToVideoPlayer();
		} else {
			callback.clickOnZoomInOut(fullScreen);
		}
	}

}
