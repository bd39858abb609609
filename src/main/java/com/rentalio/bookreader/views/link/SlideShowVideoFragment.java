/*
 * Fragment whose root view is a MediaPlayer built from the fragment arguments. The player either
 * shows an error text or starts the given video with autoplay. Kaltura and Vimeo URL lookups
 * report back through requestCompleted and requestErrorOccured, which load the resolved URL or
 * show a service-specific error. On a configuration change the fragment removes itself if
 * orientation is locked; otherwise it recomputes an aspect-preserving size in resizeVideoPlayer
 * and animates the player to it with ResizeAnimation. The player calls back into finishWithResults
 * to tear the fragment down and into clickOnZoomInOut to re-animate.
 */
package com.rentalio.bookreader.views.link;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.rentalio.bookreader.helper.InlineVideoHelper;
import com.rentalio.bookreader.interfaces.IMediaPlayerCallback;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.utils.Utils;
import com.rentalio.epubreader.R;
import com.rentalio.service.networkcall.SERVICETYPES;

public class SlideShowVideoFragment extends Fragment implements IMediaPlayerCallback {

    private String videoPath;
    private boolean isOrientationLocked;
    private MediaPlayer mediaPlayer = null;
    private String dateTime;
    private String isbnNo;
    private long bookId;
    private int totalDuration;

    /**
     * Only set from the arguments in onCreateView; the boxed Boolean fields are always given a
     * value there before being unboxed.
     */
    private Boolean isOnline = false;
    private Boolean isInline = false;

    private int resizedWidth, resizedHeight, screenWidth, screenHeight;
    private Boolean hasError;
    private boolean initialized = false;
    private Boolean autoPlay = false;
    private Boolean isBookshelfLaunch = false;
    private int duration;
    private boolean isSlideShow;

    // ================================================================================================
    // onCreate
    // ================================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    // ================================================================================================
    // onCreateView
    // ================================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fragment must be created with an arguments bundle, or getArguments() returns null
        // and this line throws. Missing keys fall back to false, 0 or null.
        isInline = getArguments().getBoolean("isInline");
        this.totalDuration = this.getArguments().getInt("totalduration");
        this.isbnNo = getArguments().getString("isbnNo");
        this.bookId = getArguments().getLong("bookID");
        this.hasError = getArguments().getBoolean("error");
        this.isSlideShow = getArguments().getBoolean("isSlideShow");
        this.dateTime = Utils.getDateTime();
        this.isOrientationLocked = getArguments().getBoolean("isOriantationLocked");

        this.videoPath = getArguments().getString("videopath");
        this.isOnline = getArguments().getBoolean("isOnline");
        this.duration = getArguments().getInt("duration");

        // Autoplay is always on here, whatever the arguments say.
        this.autoPlay = true;
        this.isBookshelfLaunch = getArguments().getBoolean("isBookshelfLaunch");
        // A bookshelf launch writes this book id into the global local-book data so other
        // components read the same book.
        if (isBookshelfLaunch) {
            GlobalDataManager.getInstance().getLocalBookData().setBookID(getArguments().getLong("bookID"));
        }

        // Root
        return createMediaPlayer();
    }

    // ================================================================================================
    // Life Cycle
    // ================================================================================================

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a video that is currently playing is passed to playAndPause(false). onResume does
        // not restart playback.
        if (mediaPlayer != null && mediaPlayer.getVideoPlayer().isPlaying()) {
            mediaPlayer.playAndPause(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // ================================================================================================
    // Create
    // ================================================================================================

    private RelativeLayout createMediaPlayer() {
        // The MediaPlayer serves both as the playback controller and as the RelativeLayout
        // returned as the fragment's root view.
        mediaPlayer = new MediaPlayer(getActivity(), isInline, totalDuration, bookId, isbnNo);
        // When the "error" argument is true, the videopath argument is shown as the message text
        // instead of being loaded as a video.
        if (hasError) {

            showErrorMessage(videoPath);
        } else {
            loadVideo(videoPath, mediaPlayer);
        }

        return mediaPlayer;
    }

    // ================================================================================================
    // Load
    // ================================================================================================

    private void loadVideo(String url, MediaPlayer mediaPlayerInsttance) {
        mediaPlayerInsttance.setVideoPath(url, isOnline, isInline, duration, autoPlay, isBookshelfLaunch, isSlideShow, true);
        mediaPlayerInsttance.setCallback(this);

    }

    /**
     * Kaltura and Vimeo results are handled the same way: a non-empty URL hides the spinner and
     * reloads the player with the same flags. An empty URL, or any exception (including a null
     * url), shows that service's initialisation error. Other request types are ignored.
     */
    public void requestCompleted(String TYPE, String url) {
        if (TYPE.equals(SERVICETYPES.KALTURA_SECURE_URL_REQUEST.toString())) {
            try {
                if (!url.isEmpty()) {
                    mediaPlayer.getProgreesbar().setVisibility(View.GONE);
                    mediaPlayer.setVideoPath(url, isOnline, isInline, duration, autoPlay, isBookshelfLaunch, isSlideShow, true);
                    mediaPlayer.setCallback(this);
                } else {
                    showErrorMessage(getResources().getString(R.string.alert_kaltura_player_initialisation_error));
                }
            } catch (Exception e) {
                showErrorMessage(getResources().getString(R.string.alert_kaltura_player_initialisation_error));
            }
        } else if (TYPE.equals(SERVICETYPES.VIMEO_URL_REQUEST.toString())) {
            try {

                if (!url.isEmpty()) {
                    mediaPlayer.getProgreesbar().setVisibility(View.GONE);
                    mediaPlayer.setVideoPath(url, isOnline, isInline, duration, autoPlay, isBookshelfLaunch, isSlideShow, true);
                    mediaPlayer.setCallback(this);
                } else {

                    showErrorMessage(getResources().getString(R.string.alert_vimeo_player_initialisation_error));
                }
            } catch (Exception e) {

                showErrorMessage(getResources().getString(R.string.alert_vimeo_player_initialisation_error));
            }
        }
    }

    /**
     * Only Kaltura and Vimeo failures produce a message; any other type is ignored.
     */
    public void requestErrorOccured(String TYPE) {
        if (TYPE.equals(SERVICETYPES.KALTURA_SECURE_URL_REQUEST.toString())) {
            showErrorMessage(getResources().getString(R.string.alert_kaltura_player_initialisation_error));
        } else if (TYPE.equals(SERVICETYPES.VIMEO_URL_REQUEST.toString())) {
            showErrorMessage(getResources().getString(R.string.alert_vimeo_player_initialisation_error));
        }
    }

    /**
     * Hides the spinner and makes the container transparent so only the message text is visible
     * over the background.
     */
    private void showErrorMessage(String errorMsg) {
        mediaPlayer.getProgreesbar().setVisibility(View.GONE);
        mediaPlayer.getContainer().setBackgroundColor(Color.TRANSPARENT);
        mediaPlayer.getTextView().setVisibility(View.VISIBLE);
        mediaPlayer.getTextView().setText(errorMsg);
    }

    // ================================================================================================
    // Resize
    // ================================================================================================

    public void resizeVideoPlayer() {
        int videoWidth, videoHeight;
        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();

        this.resizedWidth = videoWidth;
        this.resizedHeight = videoHeight;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        // sanity check
        if (videoWidth <= 0) {
            videoWidth = screenWidth;
        }
        if (videoHeight <= 0) {
            videoHeight = screenHeight;
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            resizedWidth = (int) (screenWidth);
            // The integer product is computed first and then divided in float, so the aspect ratio
            // is not truncated until the final cast.
            resizedHeight = (int) (resizedWidth * videoHeight * 1.0f / videoWidth * 1.0f);
        } else {
            resizedHeight = (int) (screenHeight);
            resizedWidth = (int) (resizedHeight * videoWidth * 1.0f / videoHeight * 1.0f);
        }
        // In full screen the aspect-fit size from above is kept, and the player's full-screen icon
        // state is set to match.
        if (mediaPlayer.isInfullScreen()) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                resizedWidth = (int) (resizedWidth * 1.0f);
                resizedHeight = (int) (resizedHeight * 1.0f);
            }
            mediaPlayer.setFullScreenIcon(true);
        } else {
            // Outside full screen, a video smaller than the screen on both axes is shown at its
            // native pixel size rather than stretched.
            if (videoWidth < (screenWidth * 1 * 1.0f) && videoHeight < (screenHeight * 1)) {

                resizedWidth = videoWidth;
                resizedHeight = videoHeight;
            } else {
                resizedWidth = (int) (resizedWidth * 1.0f);
                resizedHeight = (int) (resizedHeight * 1.0f);
            }
            mediaPlayer.setFullScreenIcon(false);
        }

        // Whatever size was chosen, the width in portrait or the height in landscape is raised to
        // at least 75 percent of the screen, and the other side is rescaled to keep the aspect
        // ratio.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (resizedWidth < (int) (screenWidth * 0.75)) {
                resizedWidth = (int) (screenWidth * 0.75);
                resizedHeight = (int) (videoHeight * resizedWidth * 1.0f / videoWidth * 1.0f);
            }
        } else {

            if (resizedHeight < (int) (screenHeight * 0.75)) {
                resizedHeight = (int) (screenHeight * 0.75);
                resizedWidth = (int) (resizedHeight * videoWidth * 1.0f / videoHeight * 1.0f);
            }
        }
    }

    // ================================================================================================
    // ResizeAnimation
    // ================================================================================================

    public class ResizeAnimation extends Animation {

        View container, videoPlayer;
        int targetWidth, targetHeight;
        int startWidth = 0;
        int startHeight = 0;

        public ResizeAnimation(View container, View videoPlayer, int targetWidth, int targetHeight) {
            this.container = container;
            this.videoPlayer = videoPlayer;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            this.startWidth = container.getWidth();
            this.startHeight = container.getHeight();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {

            // Linear between start and target at the interpolated time, for example from 400 to
            // 810 at time 0.5 giving 605.
            int newWidth = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);

            if (mediaPlayer.isInfullScreen()) {
                container.getLayoutParams().width = newWidth;
                container.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                container.setPadding(2, 0, 2, 0);
                videoPlayer.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
                videoPlayer.getLayoutParams().height = resizedHeight;

            } else {
                // When not full screen, the container jumps to the fixed minimized dimensions on
                // every frame, so no gradual resize is visible.
                container.getLayoutParams().width = (int) getResources().getDimension(R.dimen.link_video_minimize_width);
                container.getLayoutParams().height = (int) getResources().getDimension(R.dimen.link_video_minimize_height);

                videoPlayer.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
                videoPlayer.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
            }

            // Layout params are changed in place, and that alone does not trigger a new layout, so
            // both views request one explicitly.
            container.requestLayout();
            videoPlayer.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // Declares that the animation changes view bounds, so the framework treats it as a
            // layout-affecting animation.
            return true;
        }
    }

    // ================================================================================================
    // Layout Params
    // ================================================================================================

    public void setLayoutParamsToVideoPlayer() {
        Animation animation = new ResizeAnimation(mediaPlayer.getContainer(), mediaPlayer.getVideoPlayer(), resizedWidth,
                resizedHeight);
        animation.setDuration(500);
        AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
        animation.setInterpolator(accelerateInterpolator);
        mediaPlayer.getContainer().startAnimation(animation);
    }

    // ================================================================================================
    // Configuration
    // ================================================================================================

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // With orientation locked, any configuration change removes the fragment.
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        if (isOrientationLocked) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        } else {
            // The resize must run before the animation is built, because ResizeAnimation reads the
            // fields it sets.
            resizeVideoPlayer();
            setLayoutParamsToVideoPlayer();

        }
    }

    public int getResizedHeight() {
        return resizedHeight;
    }

    public int getResizedWidth() {
        return resizedWidth;
    }

    // ================================================================================================
    // IMediaPlayerCallback
    // ================================================================================================

    @Override
    public void finishWithResults(int position, boolean isOnline) {
        // Stops any inline video player held by InlineVideoHelper before removing this fragment,
        // so it does not keep playing behind.
        if (InlineVideoHelper.getVideoInstance(getContext()).getPlayerRef() != null) {
            InlineVideoHelper.getVideoInstance(getContext()).getPlayerRef().getPlayerHelper().stop();
        }
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void clickOnZoomInOut(boolean zoomedIn) {
        setLayoutParamsToVideoPlayer();
    }

    // ================================================================================================
    // Utils
    // ================================================================================================

    private Display getWindowDisplay() {
        // Requires the fragment to be attached, because getActivity() is dereferenced directly.
        return ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

}
