/*
 * Plays a video attached to a page link inside the reader, either through an InlineVideoHelper
 * bound to the in-layout seek bar and play button, or through an ExoPlayer instance that
 * playInlineVideo builds and shows in the layout's player view. The ExoPlayer path draws its
 * controls in a separate overlay that showOverlay adds to the WindowManager over the root view. A
 * timer removes that overlay after three seconds, and playback end or closing also removes it.
 * Clicks from layout buttons and overlay controls all reach one onClick, which dispatches by view
 * id. initView binds the views first, and playInlineVideo must run before any overlay action,
 * because those actions read the player.
 */
package com.rentalio.bookreader.views.link;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.DeviceUtils;

import com.rentalio.bookreader.helper.InlineVideoHelper;
import com.rentalio.bookreader.views.audiobook.CustomMarkupBookPlayerActivity;
import com.rentalio.bookreader.views.audiobook.adapter.NarrationSpeedAdapter;
import com.rentalio.bookreader.views.audiobook.controllers.HDNarrationSpeedController;
import com.rentalio.bookreader.views.audiobook.controllers.IHDNarrationSpeedCallBack;
import com.rentalio.bookreader.views.audiobook.model.AudioNarrationSpeedModel;
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeController;
import com.rentalio.bookreader.views.audiobook.theme.AudioVideoBookThemeVo;
import com.rentalio.bookreader.views.audiobook.views.AudioBookSeekBar;
import com.rentalio.commons.Constants.PlayerUIConstants;
import com.rentalio.commons.ViewUtils;
import com.rentalio.commons.datamodel.KitabooFixedBook;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.utils.Utils;
import com.rentalio.customui.interfaces.OnMarkupIconClicked;
import com.rentalio.epubreader.R;
import com.rentalio.exoplayer3.DefaultLoadControl;
import com.rentalio.exoplayer3.DefaultRenderersFactory;
import com.rentalio.exoplayer3.ExoPlayerFactory;
import com.rentalio.exoplayer3.PlaybackParameters;
import com.rentalio.exoplayer3.Player;
import com.rentalio.exoplayer3.SimpleExoPlayer;
import com.rentalio.exoplayer3.extractor.DefaultExtractorsFactory;
import com.rentalio.exoplayer3.source.ExtractorMediaSource;
import com.rentalio.exoplayer3.trackselection.AdaptiveTrackSelection;
import com.rentalio.exoplayer3.trackselection.DefaultTrackSelector;
import com.rentalio.exoplayer3.ui.PlayerControlView;
import com.rentalio.exoplayer3.ui.SimpleExoPlayerView;
import com.rentalio.exoplayer3.upstream.DefaultDataSourceFactory;
import com.rentalio.exoplayer3.util.Util;

import app.reader.PageView;

import app.hotspot.HotspotLink;

import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;

import com.rentalio.commons.utils.DialogUtils;

/**
 * Serves as a reader page view, as the click and touch listener for its own controls, as the
 * playback listener for both the helper and the ExoPlayer, and as the receiver of speed choices
 * from HDNarrationSpeedController.
 */
public class InlineVideoPlayer extends FrameLayout
        implements PageView, View.OnClickListener, InlineVideoHelper.PlaybackListener, View.OnTouchListener, Player.EventListener, IHDNarrationSpeedCallBack {
    private RelativeLayout controlLayout;
    private View rootView;
    private long bookId;
    private String isbn;
    /**
     * Set while a finger is down on the control bar or the seek bar, so that the hide timer
     * finishing during a drag does not fade the controls out.
     */
    private boolean isTouching = false;
    private String videoUrl;
    private String parentPath;
    private FrameLayout videoPlayArea;
    private InlinePlayer inlinePlayer;
    private Button playPauseButton;
    private InlineVideoHelper playerHelper;
    private LinkVO link;
    private WebView webView;
    private SeekBar seekBar;
    private Button auxButton = null;
    private RelativeLayout closeLayout;
    private ProgressBar progressBar;
    private long lastPosition = 0;
    private RelativeLayout dummyLayout;
    private Button secondaryButton = null;
    private OnMarkupIconClicked markupListener;
    private boolean flag = false;
    private SimpleExoPlayerView playerView;
    private boolean zoomable;
    private float zoomScale;
    private Typeface typeface;
    private Button playPauseOneTimeButton;
    private boolean isEnded;
    private AudioManager audioManager;
    /**
     * Set while a seek to the start or the end is in progress, so that onPlayerStateChanged does
     * not pop a fresh overlay for an ended state the user caused.
     */
    private boolean isReplay;
    private Context context;
    private SimpleExoPlayer player;
    private Uri videoUri;
    private TextView forwardTextView,rewindTextView,backTextView,playPauseTextView,soundTextView,fullscreenTextView;
    private TextView speedTextView,startTimeTextView,endTimeTextView,nextTextView,ccTextView,moreTextView,bookmarkTextView;
    private RelativeLayout playerControllerLayout;
    private AudioBookSeekBar audioSeekBar;
    private View overlayView;
    private WindowManager windowManager;
    private AudioVideoBookThemeVo themeVo;
    private boolean isMuted;
    private PlayerControlView controllerView;
    private int durationSeconds;
    /**
     * Index into HDNarrationSpeedController.getVideoSpeedList, starting at 2; the speed it maps to
     * depends on that list. It is kept across overlays and passed to the speed dialog as the
     * preselected row.
     */
    private int speedIndex=2;
    private boolean isFullScreen;
    private KitabooFixedBook book;
    /**
     * Last value passed to setPlayPause. When it is false, seek actions set the overlay seek bar
     * themselves; otherwise the update loop moves it.
     */
    private boolean playRequested;
    /**
     * Created lazily in startProgressUpdates and drives the 300 ms position loop;
     * closeInlineExoPlayer clears its callbacks to stop that loop.
     */
    private Handler progressHandler;
    /**
     * In compact mode the one-time play button never becomes visible, so every path that would
     * show it checks this flag first.
     */
    private boolean compact;
    /**
     * Tracks whether the overlay carrying attachListener is in a window. While it is true,
     * showOverlay returns early, so a second overlay is not stacked on an attached one.
     */
    private boolean isAttached;
    /**
     * Registered on the overlay in playInlineVideo; it keeps isAttached in step with the
     * WindowManager adding or removing that view.
     */
    private final View.OnAttachStateChangeListener attachListener =
            new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    isAttached = true;
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    isAttached = false;
                }
            };


    /**
     * Next value handed to setPlayPause from the overlay play/pause control. It starts false, so
     * the first tap on an auto-started video pauses it and flips this to true, and the next tap
     * plays.
     */
    private boolean playToggle;
    private boolean controlsShown;



    /**
     * Counts down 5000 ms with 1000 ms ticks that do nothing; only onFinish matters. Every path
     * that starts it cancels it first or expects a fresh five-second window.
     */
    CountDownTimer hideTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            // A finger held on the controls keeps them up; the touch listeners restart the timer
            // on ACTION_UP, so the fade comes five seconds after release.
            if(!isTouching)
                fadeOutControls();
        }
    };




    /**
     * Fades the control bar to alpha 0 over 500 ms, then hides it, the media controller of the
     * shared inline player, and the close and dummy layouts.
     */
    void fadeOutControls(){
       final ViewPropertyAnimator animator = controlLayout.animate().alpha(0).setDuration(500);
       animator.setListener(new Animator.AnimatorListener() {
           @Override
           public void onAnimationStart(Animator animator) {

           }

           @Override
           public void onAnimationEnd(Animator animation) {
               // View.animate() hands back the same animator for later animations of this view, so
               // the listener is cleared here to keep this hide logic from running at the end of
               // some other animation.
               animator.setListener(null);
               controlsShown = false;
               controlLayout.setVisibility(GONE);
               inlinePlayer.hideMediaController();
               closeLayout.setVisibility(GONE);
               dummyLayout.setVisibility(GONE);
           }

           @Override
           public void onAnimationCancel(Animator animator) {

           }

           @Override
           public void onAnimationRepeat(Animator animator) {

           }
       });
    }

    @Override
    public void onChange(){
        // Cancelling before starting makes any change restart the full five-second window rather
        // than leave the old countdown running.
        hideTimer.cancel();
        hideTimer.start();

    }



    @Override
    public void onClose() {
        playerHelper.stop();
        progressBar.setVisibility(View.INVISIBLE);
        closeLayout.setVisibility(View.GONE);
        dummyLayout.setVisibility(View.GONE);
        seekBar.setProgress(0);
        playPauseButton.setText(context.getResources().getString(R.string.inline_video_play_icon));
        playPauseButton.setContentDescription(context.getResources().getString(R.string.play_talk_back));
        if (!compact){
            playPauseOneTimeButton.setVisibility(VISIBLE);
        }
        controlLayout.setVisibility(View.GONE);
        closeLayout.setVisibility(View.GONE);
        dummyLayout.setVisibility(View.GONE);
        rootView.setBackgroundColor(Color.TRANSPARENT);
        videoPlayArea.setBackgroundColor(Color.TRANSPARENT);
        progressBar.setVisibility(View.GONE);

    }

    public InlineVideoHelper getPlayerHelper() {
        return playerHelper;
    }

    /**
     * Swaps the video area for a WebView. Each call creates a new WebView and adds it on top of
     * whatever the area already holds.
     */
    public void openWebView() {
        playPauseOneTimeButton.setVisibility(GONE);
        rootView.setBackgroundColor(Color.BLACK);
        progressBar.setVisibility(View.GONE);
        closeLayout.setVisibility(View.GONE);
        dummyLayout.setVisibility(View.GONE);
        webView = new WebView(context);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.clearCache(true);
        // JavaScript, DOM storage and script-opened windows are enabled because the fixed embed
        // page loaded below runs as a script player with autostart.
        webView.getSettings().setJavaScriptEnabled(true);
        videoPlayArea.addView(webView);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.loadUrl("https://sketchfab.com/models/59cc6fd319ff402c8fa1afbb59416d90/embed?autostart=1&internal=1&tracking=0&ui_infos=0&ui_snapshots=1&ui_stop=0&ui_theatre=1&ui_watermark=0");
    }


    /**
     * The context must implement OnMarkupIconClicked, or the cast throws ClassCastException before
     * any view exists. initView runs last, so every field it binds is ready once construction
     * ends.
     */
    public InlineVideoPlayer(Context context, boolean compact) {
        super(context);
        this.context = context;
        this.compact = compact;
        this.markupListener = ((OnMarkupIconClicked) context);
        initView();

    }

    /**
     * Formats milliseconds as m:ss or h:mm:ss, dropping any partial second. For example, 3725000
     * ms gives 3725 s, which is 1 hour, 2 minutes and 5 seconds, formatted as "1:02:05"; 65000 ms
     * has no hours and gives "01:05".
     */
    public static String stringForTime(int timeMs) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    public void initView() {

        // A configured font path wins; with no path, or an empty one, the bundled font file name
        // is used instead. The resulting typeface is applied later by setPropertiesToVideoPlayer.
        String fontFullPath = Utils.getFontFilePath();
        if (fontFullPath != null && !fontFullPath.isEmpty()) {
            typeface = Typefaces.get(context, fontFullPath);
        }else {
            typeface = Typefaces.get(context, "kitabooread.ttf");
        }
        // Inflating with this as the root attaches the layout to the FrameLayout and returns this
        // view itself, so rootView and this are the same object.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.inlinevideoplayer, this);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setBackgroundColor(Color.TRANSPARENT);
        rootView.setLayerType(View.LAYER_TYPE_NONE, null);
        videoPlayArea = (FrameLayout) findViewById(R.id.videoPlayArea);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        videoPlayArea.setOnClickListener(this);
        controllerView = findViewById(R.id.controllerView);
        themeVo = AudioVideoBookThemeController.getInstance(context).getAudioVideoBookPlayerTheme();
        // Registers this instance so that HDNarrationSpeedController can deliver didTapOnApply and
        // didTapOnCancelSpeed.
        HDNarrationSpeedController.addCallBack(this);

        videoPlayArea.setBackgroundColor(Color.TRANSPARENT);

        playPauseButton = (Button) findViewById(R.id.playPause);
        playPauseButton.setOnClickListener(this);
        playPauseButton.setAllCaps(false);

        playPauseOneTimeButton = (Button) findViewById(R.id.playPauseOneTime);
        if(compact){
            playPauseOneTimeButton.setVisibility(GONE);
        }
        playPauseOneTimeButton.setOnClickListener(this);
        playPauseOneTimeButton.setAllCaps(false);
        progressBar = (ProgressBar) findViewById(R.id.progressBarInlineVideo);
        controlLayout = (RelativeLayout)findViewById(R.id.controllayout);
        dummyLayout = (RelativeLayout) findViewById(R.id.rlDummy);
        closeLayout = (RelativeLayout) findViewById(R.id.rlClose);
        // The shared video instance is the one that resetBeforePlay detaches from any other parent
        // before this view plays.
        inlinePlayer = InlineVideoHelper.getVideoInstance(context);

        controlLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touching the control bar pauses auto-hide; returning false lets the bar's
                // children still receive the event.
                hideTimer.cancel();
                isTouching = true;
                if(motionEvent.getAction()==MotionEvent.ACTION_UP){
                    isTouching = false;
                    hideTimer.start();
                }
                return false;
            }
        });
        // The helper has to exist before setSeekBar is called on it below, which binds the seek
        // bar, the current and total time labels, and this view as its PlaybackListener.
        this.setPlayerHelper(new InlineVideoHelper(this.getContext()));
        seekBar = findViewById(R.id.seekbarcontrol);
        seekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideTimer.cancel();
                isTouching = true;
                if(motionEvent.getAction()==MotionEvent.ACTION_UP){
                    isTouching = false;
                    hideTimer.start();
                }
                return false;
            }
        });
        getPlayerHelper().setSeekBar(seekBar, (TextView) findViewById(R.id.videotimeprogress),
                (TextView) findViewById(R.id.totaltime), this);
    }

    public void setPlayerHelper(InlineVideoHelper playerHelper) {
        this.playerHelper = playerHelper;
    }

    /**
     * Stops the helper and clears the loading and overlay layouts, but unlike onClose it leaves
     * the buttons and backgrounds as they are.
     */
    public void stopVIdeo() {
        playerHelper.stop();
        progressBar.setVisibility(View.INVISIBLE);
        closeLayout.setVisibility(View.GONE);
        dummyLayout.setVisibility(View.GONE);
    }

    public void setLinkData(LinkVO link) {
        this.link = link;

        // A markup visibility of 4 makes the root, the play button and the video area transparent;
        // setData treats the one-time button the same way for that value.
        if (link.getMarkupVisibility() == 4) {
            rootView.setBackgroundColor(Color.TRANSPARENT);
            playPauseButton.setBackgroundColor(Color.TRANSPARENT);
            videoPlayArea.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onClick(View view) {
        // Streaming links of this type hand every click to the markup listener, whatever view was
        // clicked, and skip the id dispatch below.
        if (this.link.getType() == LinkVO.LinkType.YOUTUBESTREAMING) {
            this.markupListener.OnMarkupClick(this.link, this);
        } else {
            Utils.hideKeyboard(this.context, view);

            // The back control releases the player and removes the overlay; its id matches none of
            // the later branches, so nothing else runs.
            if(view.getId()==R.id.backButtonTextView) {
                closeInlineExoPlayer();
            }
            if (view.getId() == R.id.playPause) {
                playInlineVideoPlayer();
            } else {
                if (view.getId() == R.id.playPauseOneTime) {
                    if (this.markupListener != null) {
                        this.markupListener.OnMarkupClick(this.link, this);
                    }
                }else {
                    // Tapping the video area brings the overlay back only while the ExoPlayer view
                    // is showing; showOverlay itself returns early while an overlay with
                    // attachListener is attached.
                    if (view.getId()==R.id.videoPlayArea){
                            if(playerView!=null && playerView.getVisibility()==VISIBLE) {
                                showOverlay(rootView);
                            }
                    }else{
                        // The inline player is released and its overlay removed before the
                        // full-screen activity starts, so only one player holds the video at a
                        // time.
                        if(view.getId()==R.id.fullscreen){
                            closeInlineExoPlayer();
                            isFullScreen = true;
                            openFullScreen();
                        }else{
                            if (view.getId() == R.id.videoPlayPauseTextView) {
                                // At the end of playback, a tap replays: it seeks to 0 and resets
                                // the bar, then after 500 ms restores the pause icon, re-enables
                                // forward, and resumes. playToggle is reset so that the next tap
                                // pauses.
                                if(player.getPlaybackState()==Player.STATE_ENDED){
                                    isReplay = true;
                                    player.seekTo(0);
                                    audioSeekBar.setProgress(0);
                                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (player != null){
                                                getImportantForAccessibility();
                                                playPauseTextView.setText(PlayerUIConstants.DOWNLOAD_PAUSE_IC_TEXT);
                                                playPauseTextView.setContentDescription(context.getResources().getString(R.string.pause_video_talk_back));
                                                forwardTextView.setEnabled(true);
                                                forwardTextView.setAlpha(1f);
                                                isReplay = false;
                                                playToggle = false;
                                                Log.e("setPlayPause", String.valueOf(playToggle));
                                                player.setPlayWhenReady(true);
                                            }
                                        }
                                    },500);
                                } else {
                                    setPlayPause(playToggle);
                                    playToggle = !playToggle;
                                    Log.e("setPlayPause", String.valueOf(playToggle));
                                }
                            } else {
                                if (view.getId() == R.id.videoForwardTextView) {
                                    fastForward();
                                } else {
                                    if (view.getId() == R.id.rewindVideoTextView) {
                                        rewind();
                                    } else {
                                        if (view.getId() == R.id.btn_sound) {
                                            // The current icon text decides the action; mute and
                                            // unmute change the device music stream, and the icon
                                            // text is then flipped to match.
                                            if (soundTextView.getText().equals(PlayerUIConstants.SOUND_ON)) {
                                                mute();
                                                soundTextView.setText(PlayerUIConstants.SOUND_OFF);
                                            } else {
                                                unmute();
                                                soundTextView.setText(PlayerUIConstants.SOUND_ON);
                                            }
                                        } else {
                                            if (view.getId() == R.id.videoSpeedTextView) {
                                                showSpeedDialog();
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }

                }
            }
        }
    }



    /**
     * Toggles the helper-driven playback. When playing, it pauses and cancels the hide timer so
     * the controls stay up while paused. Otherwise it blackens the root, starts the helper for the
     * link's type, and starts the hide timer. Exceptions are printed and swallowed, so a failure
     * can leave the button label partly updated.
     */
    public void playInlineVideoPlayer() {
        try {

            // status 2: playing
            if (this.playerHelper.getSTATUS() == 2) {
                this.playerHelper.pause();
                this.playPauseButton.setText(this.context.getResources().getString(R.string.inline_video_play_icon));
                hideTimer.cancel();
                playPauseButton.setContentDescription(context.getResources().getString(R.string.play_talk_back));
            } else {

                this.rootView.setBackgroundColor(Color.BLACK);
                this.videoPlayArea.setBackgroundColor(Color.TRANSPARENT);
                this.playerHelper.play(this.link.getType());
                hideTimer.start();
                playPauseButton.setContentDescription(context.getResources().getString(R.string.pause_talk_back));
                // The pause state is shown by this literal label, drawn with the typeface applied
                // in setPropertiesToVideoPlayer.
                playPauseButton.setText("K");

            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setTextDirection(TextView view) {
        view.setTextDirection(View.TEXT_DIRECTION_LTR);
        view.setGravity(Gravity.START);
    }

    public void playInlineVideo(String videoUrl, String parentPath) throws IOException {
        // The URL and parent path are kept because openFullScreen passes them on to the
        // full-screen activity.
        this.parentPath = parentPath;
        this.videoUrl = videoUrl;
        Log.e("TAG", "playInlineVideo: URK "+videoUrl );
        resetBeforePlay();
        // In sticky-note mode only a message is shown and no player is built, so player stays as
        // it was, possibly null, and the overlay methods cannot be used.
        if (GlobalDataManager.getInstance().getCurrMode().toString().equalsIgnoreCase(GlobalDataManager.PlayerState.STICKYNOTE.toString())) {
             DialogUtils.show(context, context.getResources().getString(R.string.msg_sticky_note_cannot_placed), Toast.LENGTH_SHORT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        } else {
            videoUri = Uri.parse(videoUrl);
            // 1. Create a default TrackSelector
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());

            // 2. Create the player
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().createDefaultLoadControl();
            // The final null leaves out DRM session handling; the adaptive selector and the
            // default load control are the library's standard choices.
            player = ExoPlayerFactory.newSimpleInstance(context, new DefaultRenderersFactory(context), trackSelector, loadControl, null);

            player.addListener(this);
            // Produces DataSource instances through which media data is loaded.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context,
                    getResources().getString(R.string.app_name)));
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // An extractor source plays progressive files at the URI through the default data
            // source, which sends a user agent built from the app name.
            ExtractorMediaSource videoSource = new ExtractorMediaSource(videoUri, dataSourceFactory, extractorsFactory, null, null);

            playerView = (SimpleExoPlayerView) findViewById(R.id.videoViewInline);

            playerView.setVisibility(VISIBLE);
            // Prepare the player with the source.
            player.prepare(videoSource);
            SurfaceView surfaceView = (SurfaceView) playerView.getVideoSurfaceView();
            // Placing the surface on top makes the video draw above the window that contains it
            // rather than behind it.
            surfaceView.setZOrderOnTop(true);
            playerView.setPlayer(player);
            showOverlay(rootView);
            // The attach listener goes on this first overlay only; overlays that showOverlay
            // builds later do not get it.
            overlayView.addOnAttachStateChangeListener(attachListener);
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Jumps back 15 s, but only when the result would stay above 1 s; at or below 16000 ms it goes
     * to the start. For example, 40000 ms goes to 25000 ms, with the bar at 25, while 12000 ms
     * goes to 0.
     */
    private void rewind() {
        if (player.getCurrentPosition() > (15000 + 1000)) {
            player.seekTo(player.getCurrentPosition() - 15 * 1000);
            if (!playRequested)
            audioSeekBar.setProgress((int) player.getCurrentPosition() / 1000);
            isReplay = false;
        } else {
            player.seekTo(0);
            if (!playRequested)
            audioSeekBar.setProgress((int) player.getCurrentPosition() / 1000);
        }
    }

    /**
     * Works in whole seconds for the bar and in milliseconds for the labels. Each call sets the
     * bar maximum and both time labels, re-enables forward unless playback has ended, and posts a
     * loop that repeats every 300 ms while player is non-null, until closeInlineExoPlayer removes
     * the handler's callbacks.
     */
    private void startProgressUpdates() {
        audioSeekBar.setMax((int) player.getDuration() / 1000);
        durationSeconds = (int) player.getDuration() / 1000;
        startTimeTextView.setText(stringForTime((int) player.getCurrentPosition()));
        endTimeTextView.setText(stringForTime((int) player.getDuration()));
        if (player.getPlaybackState() != Player.STATE_ENDED) {
            forwardTextView.setEnabled(true);
            forwardTextView.setAlpha(1f);
        }
        if (progressHandler == null)
            progressHandler = new Handler();
        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    int currentPosition = (int) player.getCurrentPosition() / 1000;
                    audioSeekBar.setProgress(currentPosition);
                    // The start label is refreshed only while the position does not exceed the
                    // duration, so it never shows a time past the end.
                    if (player.getDuration() >= player.getCurrentPosition()) {
                        if (startTimeTextView != null) {
                            startTimeTextView.setText(stringForTime((int) player.getCurrentPosition()));
                        }
                    }
                    if (endTimeTextView != null) {
                        endTimeTextView.setText(stringForTime((int) player.getDuration()));
                    }
                    progressHandler.postDelayed(this, 300);
                }
            }
        });
    }

    @Override
    public void onBuffer() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlay() {
        progressBar.setVisibility(View.GONE);
        closeLayout.setVisibility(View.GONE);
        dummyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);
        if (playWhenReady && playbackState == Player.STATE_READY){
            // media actually playing
            isEnded = false;
        } else if (playbackState == Player.STATE_BUFFERING) {
            isEnded = false;
        } else if (playbackState==Player.STATE_ENDED){
            // The attached overlay is removed at once, then rebuilt so that it shows the play
            // icon. A removal failure, such as an overlay that is already gone, is printed and
            // ignored.
            isEnded = true;
            try {
                windowManager.removeViewImmediate(overlayView);
            }catch (Exception e){
                e.printStackTrace();
            }
            // While isReplay is set, a seek to the start or end has caused this end, so no overlay
            // is popped.
            if (!isReplay)
            showOverlay(rootView);
        }else {
            isEnded = true;
        }
    }

    @Override
    public void onStart() {
        progressBar.setVisibility(View.GONE);
        closeLayout.setVisibility(View.GONE);
        dummyLayout.setVisibility(View.GONE);

        // The shared inline player instance is cleared to transparent as well as this view's own
        // layouts.
        InlineVideoHelper.getVideoInstance(getContext()).setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onStop() {
        SDKManager.getInstance().getListOfOpenMarkupIDs().remove(link.getLinkID());
        seekBar.setProgress(0);
        playPauseButton.setText(context.getResources().getString(R.string.inline_video_play_icon));
        playPauseButton.setContentDescription(context.getResources().getString(R.string.play_talk_back));
        if (!compact)
        playPauseOneTimeButton.setVisibility(VISIBLE);
        controlLayout.setVisibility(View.GONE);
        closeLayout.setVisibility(View.GONE);
        dummyLayout.setVisibility(View.GONE);
        rootView.setBackgroundColor(Color.TRANSPARENT);
        videoPlayArea.setBackgroundColor(Color.TRANSPARENT);
        progressBar.setVisibility(View.GONE);

    }

    /**
     * Only drags by the user seek, so the update loop's own setProgress calls, which arrive with
     * fromUser false, do not feed back into seeks. For example, progress 42 seeks to 42000 ms.
     */
    public void doProgressChange(int progress, boolean fromUser) {
        if (fromUser) {
            player.seekTo((long) (progress) * 1000);
            audioSeekBar.setProgress(progress);
        }
    }

    public void setPropertiesToVideoPlayer(LinkVO linkVO) {

        // The link's typeface is set first and then replaced by this view's typeface a line later,
        // so the one-time button ends up with the view's typeface and the link's markup text.
        playPauseOneTimeButton.setTypeface(linkVO.getTypeface());
        playPauseOneTimeButton.setText(linkVO.getMarkupText());
        playPauseOneTimeButton.setTypeface(typeface);
        playPauseButton.setTypeface(typeface);
        playPauseOneTimeButton.setContentDescription(linkVO.getTooltip());
    }


    /**
     * Releases the player and hides its view only when the player, its view, the dummy layout and
     * the helper all exist. It leaves the progress loop and the overlay alone.
     */
    public void close() {
        if (player != null && playerView!=null && dummyLayout!=null && playerHelper!=null) {
            player.release();
            playerView.setVisibility(GONE);
            dummyLayout.setVisibility(GONE);
            playerHelper.close();
        }
    }

    /**
     * Unlike close, it also stops the progress loop before releasing. It then removes the overlay
     * even when the release block was skipped, and prints and ignores the error if the overlay is
     * not attached.
     */
    public void closeInlineExoPlayer(){
        if (player != null && playerView!=null && dummyLayout!=null && playerHelper!=null) {
            if (progressHandler != null)
                progressHandler.removeCallbacksAndMessages(null);
            player.release();
            playerView.setVisibility(GONE);
            dummyLayout.setVisibility(GONE);
            playerHelper.close();
        }
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(this.overlayView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public HotspotLink getData() {
        return link;
    }

    @Override
    public void setData(HotspotLink mLink, boolean oneTime) {
        // The cast assumes the reader passes a LinkVO; any other HotspotLink throws
        // ClassCastException.
        this.link = (LinkVO) mLink;
        setPropertiesToVideoPlayer((LinkVO) mLink);
        if (link.getMarkupVisibility() == 4)
            playPauseOneTimeButton.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void setBookInfo(KitabooFixedBook book) {
        // Book id and ISBN are stored only to fill the bundle in openFullScreen.
        this.book = book;
        this.bookId = book.getBookID();
        this.isbn = SDKManager.getInstance().getCurrentBookISBN();
    }

    /**
     * Stores the current music stream volume in shared preferences before muting. The mute applies
     * to the whole device music stream, not just this player.
     */
    private void mute(){
        isMuted = true;
        int lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Utils.insertSharedPrefernceIntValues(context,"kitabooSDKPreference","last_audio_volume",lastVolume);
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
    }

    private void unmute(){
        isMuted = false;
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_UNMUTE,AudioManager.FLAG_SHOW_UI);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),0);
    }

    /**
     * Needs a player to exist; it counts as playing only when ready and set to play, so buffering
     * reports false.
     */
    public boolean isPlaying() {
        return player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady();
    }



    /**
     * Needs link set through setData or setLinkData. The shared inline player is detached from any
     * other parent, and its helper stopped, so only one view holds it. Then this view's helper is
     * paused if it is playing. Otherwise offline streaming links restore the idle one-time button
     * and the transparent background.
     */
    private void resetBeforePlay() {
        playPauseOneTimeButton.setVisibility(GONE);
        rootView.setBackgroundColor(Color.BLACK);
        this.inlinePlayer.setBackgroundColor(Color.TRANSPARENT);
        if (this.inlinePlayer.getParent() != null) {
           this.inlinePlayer.getPlayerRef().getPlayerHelper().stop();
            if (this.inlinePlayer.getParent() != null) {
                ((ViewGroup) inlinePlayer.getParent()).removeView(this.inlinePlayer);
            }
            this.progressBar.setVisibility(View.GONE);
            this.closeLayout.setVisibility(View.GONE);
            this.dummyLayout.setVisibility(View.GONE);

        }
        // status 2: playing
        if (this.playerHelper.getSTATUS() == 2) {
            this.playerHelper.pause();
            this.playPauseButton.setText(this.context.getResources().getString(R.string.inline_video_play_icon));
            playPauseButton.setContentDescription(context.getResources().getString(R.string.play_talk_back));
            hideTimer.cancel();
            this.progressBar.setVisibility(View.GONE);
            this.closeLayout.setVisibility(View.GONE);
            this.dummyLayout.setVisibility(View.GONE);

        } else if(link.getType() == LinkVO.LinkType.KALTURASTREAMING){
            if(Utils.isOnline(getContext())==false){
                progressBar.setVisibility(View.GONE);
                if (!compact)
                this.playPauseOneTimeButton.setVisibility(VISIBLE);

                this.rootView.setBackgroundColor(Color.TRANSPARENT);
            }
        }else if(link.getType() == LinkVO.LinkType.VIMEO_VIDEO){
            if(Utils.isOnline(getContext())==false){
                progressBar.setVisibility(View.GONE);
                if (!compact)
                    this.playPauseOneTimeButton.setVisibility(VISIBLE);
                this.rootView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean isZoomable() {
        return this.zoomable;
    }

    @Override
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }

    /**
     * The layout request goes through post so it runs on the UI thread after the current pass.
     * The overlay sets the scale on each of its layouts, so only a new scale asks for another.
     */
    @Override
    public void setZoomScale(float zoomScale) {
        if (zoomScale == this.zoomScale) {
            return;
        }
        this.zoomScale = zoomScale;
        this.videoPlayArea.post(new Runnable() {


            public void run() {
                videoPlayArea.requestLayout();
            }
        });
    }

    /**
     * Builds a new controller overlay on each call, sized and placed at the target's position in
     * its window, and removes it after 3000 ms. It reads player and playerView, so it needs
     * playInlineVideo to have created them.
     */
    private void showOverlay(View target) {
        if (isAttached) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        View view = LayoutInflater.from(target.getContext()).inflate(R.layout.inline_exo_controller, null);
        this.overlayView = view;
        Typeface iconTypeface = Typefaces.get(context,getResources().getString(R.string.kitaboo_font_file_name));

        forwardTextView = (TextView) view.findViewById(R.id.videoForwardTextView);
        rewindTextView = (TextView) view.findViewById(R.id.rewindVideoTextView);
        backTextView = (TextView) view.findViewById(R.id.backButtonTextView);
        playPauseTextView = (TextView) view.findViewById(R.id.videoPlayPauseTextView);
        soundTextView = (TextView) view.findViewById(R.id.btn_sound);
        fullscreenTextView = (TextView) view.findViewById(R.id.fullscreen);
        playerControllerLayout = (RelativeLayout) view.findViewById(R.id.player_controller_layout);
        audioSeekBar = (AudioBookSeekBar) view.findViewById(R.id.audioSeekBar);
        speedTextView = (TextView) view.findViewById(R.id.videoSpeedTextView);
        startTimeTextView = (TextView) view.findViewById(R.id.videoStartTime);
        endTimeTextView = (TextView) view.findViewById(R.id.videoEndTime);
        nextTextView = (TextView) view.findViewById(R.id.videoNextTextView);
        ccTextView = (TextView) view.findViewById(R.id.videoCCTextView);
        moreTextView = (TextView) view.findViewById(R.id.videoMoreTextView);
        bookmarkTextView = (TextView)view.findViewById(R.id.videoBookMarkImageView);

        // The back and rewind labels are set here as literal codes and drawn with iconTypeface,
        // which is applied just below.
        backTextView.setText("2");
        rewindTextView.setText("\u04b4");

        forwardTextView.setTypeface(iconTypeface);
        rewindTextView.setTypeface(iconTypeface);
        backTextView.setTypeface(iconTypeface);
        playPauseTextView.setTypeface(iconTypeface);
        soundTextView.setTypeface(iconTypeface);
        fullscreenTextView.setTypeface(iconTypeface);
        speedTextView.setTextColor(Color.parseColor("#ffffff"));
        startTimeTextView.setTextColor(Color.parseColor("#ffffff"));
        endTimeTextView.setTextColor(Color.parseColor("#ffffff"));
        playPauseTextView.setTextColor(Color.parseColor("#ffffff"));
        backTextView.setTextColor(Color.parseColor("#ffffff"));


        nextTextView.setVisibility(View.GONE);
        ccTextView.setVisibility(View.GONE);
        moreTextView.setVisibility(View.GONE);
        bookmarkTextView.setVisibility(View.GONE);

        forwardTextView.setOnClickListener(this);
        rewindTextView.setOnClickListener(this);
        backTextView.setOnClickListener(this);
        playPauseTextView.setOnClickListener(this);
        soundTextView.setOnClickListener(this);
        soundTextView.setOnClickListener(this);
        fullscreenTextView.setOnClickListener(this);
        speedTextView.setOnClickListener(this);
        playerControllerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // An ended or paused player shows the play icon; any other state shows pause.
        if (isEnded) {
            playPauseTextView.setText(PlayerUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT);
            playPauseTextView.setContentDescription(context.getResources().getString(R.string.play_video_talk_back));
        } else {
            getImportantForAccessibility();
            playPauseTextView.setText(PlayerUIConstants.DOWNLOAD_PAUSE_IC_TEXT);
            playPauseTextView.setContentDescription(context.getResources().getString(R.string.pause_video_talk_back));
        }
        if (isMuted){
            soundTextView.setText(PlayerUIConstants.SOUND_OFF);
        }else {
            soundTextView.setText(PlayerUIConstants.SOUND_ON);
        }
        // Checking the volume here lets a stream already at zero show the muted icon.
        if (audioManager != null)
            onVolumeDown(audioManager);
        ((PlayerControlView) view.findViewById(R.id.controllerView)).setPlayer(playerView.getPlayer());
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.height = target.getHeight();
        params.width = target.getWidth();
        Rect rect = locateView(target);
        params.x = rect.left;
        params.y = rect.top;
        params.format = PixelFormat.TRANSLUCENT;
        // An application panel window sits over the activity window and tracks its token.
        // FLAG_NOT_TOUCH_MODAL passes touches outside the overlay to the page behind, and
        // FLAG_SPLIT_TOUCH lets multi-touch split between the two.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.flags |= WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.token = null;
        params.windowAnimations = 0;
        Handler handler = new Handler();
        // After the end, forward is greyed to half alpha and disabled, playback is held paused,
        // and the progress loop is started at once so the labels show the final position.
        if (player.getPlaybackState()==Player.STATE_ENDED){
            if (forwardTextView!=null){
                forwardTextView.setEnabled(false);
                forwardTextView.setAlpha(0.5f);
                setPlayPause(false);
                setAudioSpeed(speedIndex);
            }
            startProgressUpdates();
        }else {
            // Posting to the current looper lets the seek bar setup run after addView below has
            // taken effect.
            new Handler(Looper.myLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setupSeekBar();
                    startProgressUpdates();
                    setAudioSpeed(speedIndex);
                }
            });
        }
        try {
            windowManager.addView(view, params);
        }catch (Exception e){
            e.printStackTrace();
        }

        // The handler belongs to the calling thread's looper, so the removal runs on that thread
        // three seconds later.
        handler.postDelayed(() -> dismissOverlay(view), 3000);
    }

    /**
     * Removing a view that the end-of-playback path or close has already removed throws; the error
     * is printed and ignored.
     */
    private void dismissOverlay(View view) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(view);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Forwards seek bar changes to doProgressChange, then loads the current position and the
     * duration in whole seconds.
     */
    private void setupSeekBar() {
        audioSeekBar.requestFocus();
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                doProgressChange(progress, fromUser);
            }

            public void onStartTrackingTouch(SeekBar bar) {
            }

            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        int currentPosition = (int) ((player.getCurrentPosition())/1000);
        audioSeekBar.setProgress(currentPosition);
        audioSeekBar.setMax((int) (player.getDuration()/1000));
        durationSeconds = (int) ((player.getDuration())/1000);

    }

    /**
     * Show audio speed dialog
     */
    private void showSpeedDialog() {
        // Theme colors come from the theme object as strings; Color.parseColor throws
        // IllegalArgumentException on a malformed value, and that would stop the dialog from
        // showing.
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view;
        if (DeviceUtils.isTablet(context)) {
            view = View.inflate(context, R.layout.audio_speed_pop_up_layout, null);
        } else {
            view = View.inflate(context, R.layout.audio_speed_pop_up_layout, null);
        }
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        // A transparent background inset by 20 px keeps the dialog content off the window edges.
        InsetDrawable inset = new InsetDrawable(back, 20);
        dialog.getWindow().setBackgroundDrawable(inset);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        TextView titleTextView = (TextView) view.findViewById(R.id.speedTitleTextView);
        setTextDirection(titleTextView);
        titleTextView.setTextColor(Color.parseColor(themeVo.getAudioVideoBookPlayer().getAllPopups().getPopup().getTitleTextColor()));
        RecyclerView mSpeedRecyclerView = (RecyclerView) view.findViewById(R.id.speedRecyclerView);
        mSpeedRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        Button cancelSpeedButton = (Button) view.findViewById(R.id.cancelSpeedButton);
        cancelSpeedButton.setTextColor(Color.parseColor(themeVo.getAudioVideoBookPlayer().getAllPopups().getPopup().getActionButton().getCancel().getTextColor()));
        cancelSpeedButton.setBackgroundResource(R.drawable.roundedwhitebuttons);
        GradientDrawable drawable = (GradientDrawable) cancelSpeedButton.getBackground();
        drawable.setStroke(3, Color.parseColor(themeVo.getAudioVideoBookPlayer().getAllPopups().getPopup().getActionButton().getCancel().getBorderColor()));

        Button applySpeedButton = (Button) view.findViewById(R.id.applySpeedButton);
        applySpeedButton.setTextColor(Color.parseColor(themeVo.getAudioVideoBookPlayer().getAllPopups().getPopup().getActionButton().getMain().getTextColor()));
        applySpeedButton.setBackgroundColor(Color.parseColor(themeVo.getAudioVideoBookPlayer().getAllPopups().getPopup().getActionButton().getMain().getBackground()));
        // The background resource replaces the plain color set just above; the main color is then
        // applied to its GradientDrawable.
        applySpeedButton.setBackgroundResource(R.drawable.blue_rounded_square);
        GradientDrawable gradientDrawable = (GradientDrawable) applySpeedButton.getBackground();
        gradientDrawable.setColor(Color.parseColor(themeVo.getAudioVideoBookPlayer().getAllPopups().getPopup().getActionButton().getMain().getBackground()));
        mSpeedRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        NarrationSpeedAdapter narrationSpeedAdapter = new NarrationSpeedAdapter(context, HDNarrationSpeedController.getVideoSpeedList(context), speedIndex, themeVo.getAudioVideoBookPlayer().getAllPopups().getPopup());
        mSpeedRecyclerView.setAdapter(narrationSpeedAdapter);
        narrationSpeedAdapter.setOnSpeedClick(new NarrationSpeedAdapter.NarrationSpeedsClick() {
            @Override
            public void onSpeedClick(int position, AudioNarrationSpeedModel speedVo) {
                // Choosing a row only moves the highlight; the choice takes effect only on apply.
                narrationSpeedAdapter.setSpeedPosition(position);
                narrationSpeedAdapter.notifyDataSetChanged();
            }
        });
        cancelSpeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        applySpeedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Apply stores the chosen index and reports it to HDNarrationSpeedController. This
                // class registered with it in initView, and didTapOnApply sets the player speed.
                speedIndex = narrationSpeedAdapter.getSpeedPosition();
                HDNarrationSpeedController.applySpeed(speedIndex);
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
        dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        dialog.show();
    }

    /**
     * Jumps ahead 15 s unless that would land within the last second; otherwise it seeks to the
     * end and sets isReplay. For a 120000 ms video, 100000 ms goes to 115000 ms, while 105000 ms
     * goes to 120000 ms.
     */
    private void fastForward() {
        if (player.getCurrentPosition() < player.getDuration() - (15 * 1000 + 1000)) {
            player.seekTo(player.getCurrentPosition() + 15 * 1000);
            if (!playRequested)
                audioSeekBar.setProgress((int) player.getCurrentPosition() / 1000);
        } else {
            player.seekTo(player.getDuration());
            isReplay = true;
            if (!playRequested)
            audioSeekBar.setProgress((int) player.getCurrentPosition() / 1000);
        }
    }

    /**
     * Gives the view's bounds in its window's coordinates. It returns null for a null view or when
     * looking up the location throws NullPointerException.
     */
    public static Rect locateView(View v) {
        int[] loc_int = new int[2];
        if (v == null) return null;
        Rect location = null;
        try {
            v.getLocationInWindow(loc_int);
        } catch (NullPointerException npe) {
            return location;
        }
        location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    @Override
    public void didTapOnApply(int selectedPosition) {
        setAudioSpeed(selectedPosition);
    }

    @Override
    public void didTapOnCancelSpeed() {

    }

    /**
     * Square or taller areas count as vertical: a 400 by 300 height and width area is vertical.
     * The activity is started for a result with request code 1004, so the context must be an
     * Activity; otherwise the cast fails and the error is printed.
     */
    private void openFullScreen() {
        try{
            Log.e("IHEIGHT x IWIDTH",videoPlayArea.getHeight()+"x"+videoPlayArea.getWidth());
            Boolean isVerticalVideo = videoPlayArea.getHeight() >= videoPlayArea.getWidth();
            SDKManager.getInstance().setmIsVideoMarkupClicked(true);
            Intent intent = new Intent(context, CustomMarkupBookPlayerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("videoUrl", videoUrl);
            bundle.putString("parentPath", parentPath);
            bundle.putString("srtUrl",link.getSrtUrl());
            bundle.putString("isbn", isbn);
            bundle.putBoolean("isExternal", true);
            bundle.putLong("bookID", bookId);
            bundle.putLong("linkID", link.getLinkID());
            bundle.putBoolean("isInline", true);
            bundle.putBoolean("isFullScreenClicked", true);
            bundle.putBoolean("isVerticalVideo", isVerticalVideo);
            bundle.putString("url", "");
            bundle.putBoolean("isAnimation", false);
            // The stored locale is passed along, with an empty default when none is stored.
            bundle.putString("localName", Utils.getSharedPreferenceStringValue(context, "kitabooSDKPreference", "locale", ""));
            intent.putExtras(bundle);
            ((Activity) context).startActivityForResult(intent, 1004);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Mutes and shows the off icon only when the music stream is exactly at zero. For example, a
     * volume of 0 out of 15 gives 0.0 and mutes, while 3 out of 15 gives 0.2 and changes nothing.
     */
    public void onVolumeDown(AudioManager audioManager) {
        float volume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC ) /(float) audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
        if ( java.lang.Double.compare(volume, 0.0) == 0 ) {
            mute();
            soundTextView.setText(PlayerUIConstants.SOUND_OFF);
        }
        ViewUtils.updateTextView(soundTextView);
    }

    /**
     * Pausing shows the play icon and sets the bar to the current second. Playing restarts the
     * progress loop and shows the pause icon.
     */
    public void setPlayPause(boolean play) {
        playRequested = play;
        player.setPlayWhenReady(playRequested);
        if(!playRequested){
            playPauseTextView.setText(PlayerUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT);
            playPauseTextView.setContentDescription(context.getResources().getString(R.string.play_video_talk_back));
            int currentPosition = (int) ((player.getCurrentPosition())/1000);
            audioSeekBar.setProgress(currentPosition);
        } else {
            startProgressUpdates();
            getImportantForAccessibility();
            playPauseTextView.setText(PlayerUIConstants.DOWNLOAD_PAUSE_IC_TEXT);
            playPauseTextView.setContentDescription(context.getResources().getString(R.string.pause_video_talk_back));
        }
        ViewUtils.updateTextView(playPauseTextView);
    }

    /**
     * An index outside the speed list throws inside the try and is printed, and the label is not
     * updated then. With no player, only the label changes.
     */
    public void setAudioSpeed(int selectedPosition) {
        if(selectedPosition != -1) {
            speedIndex = selectedPosition;
        }
        try {
            if (player != null)
            player.setPlaybackParameters(new PlaybackParameters(HDNarrationSpeedController.getVideoSpeedList(context).get(speedIndex).getSpeedInfo()));
            speedTextView.setText(HDNarrationSpeedController.getVideoSpeedList(context).get(speedIndex).getSpeed());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
