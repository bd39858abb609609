/*
 * Full-screen activity that plays one linked video inside a MediaPlayer view, a RelativeLayout
 * subtype. onCreate reads the launch options from the intent extras, builds the player, and then
 * either shows an error text or passes the video path to the player with this activity registered
 * as its callback. On rotation or zoom, resizeVideoPlayer computes the target size into the
 * resized fields, and setLayoutParamsToVideoPlayer animates the container toward that size through
 * ResizeAnimation. Secure stream URLs arrive later through requestCompleted and
 * requestErrorOccured, which load the URL or show an error message.
 */
package com.rentalio.bookreader.views.link;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.rentalio.bookreader.helper.InlineVideoHelper;
import com.rentalio.bookreader.interfaces.IMediaPlayerCallback;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.utils.Utils;
import com.rentalio.epubreader.R;
import com.rentalio.service.networkcall.SERVICETYPES;

public class LinkVideoPlayer extends Activity implements
		IMediaPlayerCallback {

	/**
	 * Created by initPlayer in onCreate; stays null when the intent has no extras.
	 */
	private MediaPlayer mediaPlayer = null;
	private boolean orientationLocked;
	private boolean paused = false;
	private String isbnNo;
	private String videoPath;
	private Boolean online = false;
	private Boolean inline = false;
	private int duration;
	private Boolean error;
	private long bookId;
	private String openDateTime;
	private boolean slideShow;
	private Boolean autoPlay = false;
	private int totalDuration;
	private Boolean bookshelfLaunch = false;
	private boolean rightOrLeft;

	private int resizedWidth;
	private int resizedHeight;
	private int screenHeight;
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// get the extras from intent
		Bundle videoExtras = getIntent().getExtras();
		// Without extras no content view is set and no player is built.
		if (videoExtras != null) {
			openDateTime = Utils.getDateTime();
			GlobalDataManager.getInstance().getLocalBookData()
			.setStartTimeOnPage(Utils.getDateTime());
			GlobalDataManager.getInstance().getLocalBookData()
			.setOpenTimeStamp(Utils.getDateTime());

			// These four values must be read before initPlayer, because the MediaPlayer
			// constructor takes inline, totalDuration, bookId and isbnNo.
			inline = videoExtras.getBoolean("isInline");
			totalDuration = videoExtras.getInt("totalduration");
			isbnNo = videoExtras.getString("isbnNo");
			bookId = videoExtras.getLong("bookID");
			error = videoExtras.getBoolean("error");
			slideShow = videoExtras.getBoolean("isSlideShow");
			rightOrLeft = videoExtras.getBoolean("RightOrLeft");

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(initPlayer());

			// Read after setContentView; these values are only needed later by loadVideo,
			// onConfigurationChanged and the URL callbacks.
			orientationLocked = videoExtras.getBoolean("isOriantationLocked");

			videoPath = videoExtras.getString("videopath");
			online = videoExtras.getBoolean("isOnline");
			duration = videoExtras.getInt("duration");
			// Always true, whatever the extras hold.
			autoPlay = true;
			bookshelfLaunch = videoExtras.getBoolean("isBookshelfLaunch");
			// The value is read and discarded.
			videoExtras.getString("streamType");
			// The book ID is stored globally only for bookshelf launches.
			if (bookshelfLaunch) {
				GlobalDataManager.getInstance().getLocalBookData()
						.setBookID(videoExtras.getLong("bookID"));
			}
			// When the error flag is set, the videopath extra is shown as the message text rather
			// than played.
			if (error)
				showError(videoPath);
			else
				loadVideo(videoPath, mediaPlayer);
		}
	}

	/**
	 * The callback is registered after the path is set, so the player reports back to this
	 * activity.
	 */
	private void loadVideo(String filePath,MediaPlayer player) {
		// set the data source here
		player.setVideoPath(filePath,online,inline,duration,autoPlay,bookshelfLaunch,slideShow,rightOrLeft);
		player.setCallback(this);
	}

	private RelativeLayout initPlayer() {
		mediaPlayer = new MediaPlayer(this,inline,totalDuration,bookId,isbnNo);
		return mediaPlayer;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Calls playAndPause(false) only while the video is playing.
		if (this.mediaPlayer != null
				&& this.mediaPlayer.getVideoPlayer().isPlaying()) {
			this.mediaPlayer.playAndPause(false);

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}



	private Display getWindowDisplay() {
		return ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
	}

	/**
	 * The start size is captured when the animation is constructed. On every frame
	 * applyTransformation rewrites the layout params of the container and the video view.
	 */
	public class ResizeAnimation extends Animation {
		View container;
		View videoView;
		int targetWidth;
		int targetHeight;
		int startWidth = 0;
		int startHeight = 0;

		public ResizeAnimation(View view, View videoView, int targetWidth,
				int targetHeight) {
			container = view;
			this.videoView = videoView;
			this.targetWidth = targetWidth;
			this.targetHeight = targetHeight;
			startWidth = view.getWidth();
			startHeight = view.getHeight();
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {

			// Linear step from the start width to the target width; for example, start 400, target
			// 1080, time 0.5 gives 740. Only the full-screen branch uses it, and the height jumps
			// straight to getResizedHeight instead of animating.
			int newWidth = (int) (startWidth + (targetWidth - startWidth)
					* interpolatedTime);

			if (mediaPlayer.isInfullScreen()) {
				container.getLayoutParams().width = newWidth;
				container.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				container.setPadding(2, 0, 2, 0);
				videoView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				videoView.getLayoutParams().height = getResizedHeight();
			} else {
				// Minimized mode ignores the target size and uses fixed dimension resources.
				container.getLayoutParams().width = (int) (getResources()
						.getDimension(R.dimen.link_video_minimize_width));
				container.getLayoutParams().height = (int) (getResources()
						.getDimension(R.dimen.link_video_minimize_height));
				videoView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				videoView.getLayoutParams().height = LayoutParams.MATCH_PARENT;

			}

			// Changed layout params take effect only after a layout pass is requested.
			container.requestLayout();

			videoView.requestLayout();

		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);

		}
	}

	public void resizeVideoPlayer() {

		// The player may report 0 or less before the video size is known.
		int mVideoWidth = mediaPlayer.getVideoWidth();
		int mVideoHeight = mediaPlayer.getVideoHeight();

		resizedWidth = mVideoWidth;
		resizedHeight = mVideoHeight;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowDisplay().getMetrics(dm);

		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;

		// Falls back to the screen size so the divisions below never divide by zero.
		if (mVideoWidth <= 0)
			mVideoWidth = screenWidth;
		if (mVideoHeight <= 0)
			mVideoHeight = screenHeight;

		// Portrait fits the width. For example, a 1080x1920 screen with a 640x360 video gives 1080
		// x (1080*360/640) = 1080x607.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			resizedWidth = (int) (screenWidth);
			resizedHeight = (int) (resizedWidth * mVideoHeight * 1.0f / mVideoWidth * 1.0f);

		} else {

			// Landscape fits the height. For example, a 1920x1080 screen with the same video gives
			// (1080*640/360) x 1080 = 1920x1080.
			resizedHeight = (int) (screenHeight);
			resizedWidth = (int) (resizedHeight * mVideoWidth * 1.0f / mVideoHeight * 1.0f);

		}

		if (mediaPlayer.isInfullScreen()) {
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				resizedWidth = (int) (resizedWidth * 1.0f);
				resizedHeight = (int) (resizedHeight * 1.0f);
			}
			mediaPlayer.setFullScreenIcon(true);
		} else {
			// Outside full screen, a video smaller than the screen on both axes keeps its own
			// size, so 640x360 stays 640x360 on a 1080x1920 screen.
			if (mVideoWidth < (int) (screenWidth * 1.0f)
					&& mVideoHeight < screenHeight * 1) {
				resizedWidth = mVideoWidth;
				resizedHeight = mVideoHeight;
			} else {
				resizedWidth = (int) (resizedWidth * 1.0f);
				resizedHeight = (int) (resizedHeight * 1.0f);
			}
			mediaPlayer.setFullScreenIcon(false);
		}

		// never let the player shrink below three quarters of the screen
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (resizedWidth < (int) (screenWidth * 0.75)) {
				resizedWidth = (int) (screenWidth * 0.75);
				resizedHeight = (int) (resizedWidth * mVideoHeight * 1.0f
						/ mVideoWidth * 1.0f);
			}
		} else {

			if (resizedHeight < (int) (screenHeight * 0.75)) {
				resizedHeight = (int) (screenHeight * 0.75);
				resizedWidth = (int) (resizedHeight * mVideoWidth * 1.0f
						/ mVideoHeight * 1.0f);
			}

		}
	}

	/**
	 * ResizeAnimation reads the resized height through getResizedHeight while animating.
	 */
	public int getResizedWidth() {
		return resizedWidth;
	}

	public int getResizedHeight() {
		return resizedHeight;
	}

	@Override
	public void finishWithResults(int resultCode, boolean error) {
		// Stops the player held by InlineVideoHelper, if there is one, before the activity closes.
		if (InlineVideoHelper.getVideoInstance(this).getPlayerRef() != null) {
			InlineVideoHelper.getVideoInstance(this).getPlayerRef()
					.getPlayerHelper().stop();
			
		}
		finish();
	}

	public void setLayoutParamsToVideoPlayer() {

		// Uses the resized fields as they currently stand, so resizeVideoPlayer must run first for
		// a new size.
		final ResizeAnimation resizeAnimation = new ResizeAnimation(
				mediaPlayer.getContainer(), mediaPlayer.getVideoPlayer(),
				resizedWidth, resizedHeight);

		resizeAnimation.setDuration(500);

		resizeAnimation.setInterpolator(new AccelerateInterpolator());

		mediaPlayer.getContainer().startAnimation(resizeAnimation);

	}

	@Override
	public void clickOnZoomInOut(boolean isFullScreen) {
		setLayoutParamsToVideoPlayer();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// When the orientation is locked, a rotation closes the player instead of resizing it.
		if (orientationLocked) {
			finish();
		} else {
			resizeVideoPlayer();
			setLayoutParamsToVideoPlayer();
		}

	}

	/**
	 * Hides the progress bar, clears the container background and shows the message text.
	 */
	private void showError(String message) {
		mediaPlayer.getProgreesbar().setVisibility(View.GONE);
		mediaPlayer.getContainer().setBackgroundColor(Color.TRANSPARENT);
		mediaPlayer.getTextView().setVisibility(View.VISIBLE);

		mediaPlayer.getTextView().setText(message);
	}

	public void requestCompleted(String type, String url) {

		// The Kaltura and Vimeo branches differ only in their error string. An empty URL shows the
		// error; a null URL throws inside the try block and ends in the same error.
		if (type.equals(SERVICETYPES.KALTURA_SECURE_URL_REQUEST.toString())) {
			try {
				if (!url.isEmpty()) {
					mediaPlayer.getProgreesbar().setVisibility(View.GONE);
					mediaPlayer.setVideoPath(url, online,inline,duration,autoPlay,bookshelfLaunch,slideShow,rightOrLeft);

					mediaPlayer.setCallback(this);
				} else {
					showError(getResources()
							.getString(
									R.string.alert_kaltura_player_initialisation_error));
				}

			} catch (Exception e) {
				showError(getResources()
						.getString(
								R.string.alert_kaltura_player_initialisation_error));

			}

		} else if (type.equals(SERVICETYPES.VIMEO_URL_REQUEST.toString())) {

			try {
				if (!url.isEmpty()) {
					mediaPlayer.getProgreesbar().setVisibility(View.GONE);
					mediaPlayer.setVideoPath(url, online,inline,duration,autoPlay,bookshelfLaunch,slideShow,rightOrLeft);

					mediaPlayer.setCallback(this);
				} else {
					showError(getResources().getString(
							R.string.alert_vimeo_player_initialisation_error));
				}

			} catch (Exception e) {
				showError(getResources().getString(
						R.string.alert_vimeo_player_initialisation_error));

			}

		}

	}

	/**
	 * A type matching neither service is ignored.
	 */
	public void requestErrorOccured(String type) {
		if (type.equals(SERVICETYPES.KALTURA_SECURE_URL_REQUEST.toString())) {
			showError(getResources().getString(
					R.string.alert_kaltura_player_initialisation_error));

		} else if (type.equals(SERVICETYPES.VIMEO_URL_REQUEST.toString())) {
			showError(getResources().getString(
					R.string.alert_vimeo_player_initialisation_error));

		}
	}

	@Override
	public void onBackPressed() {
		// Clears the global popup flag before the default back handling finishes the activity.
		GlobalDataManager.getInstance().setAnyPopupVisible(false);
		super.onBackPressed();

	}
}
