/*
 * Shows a floating audio panel for a slide-show link and plays that link's audio, either from a
 * URL or from a local file. onAttach stores the context, onCreate reads the fragment arguments and
 * resolves the audio path, and onViewCreated builds the panel, starts the player, registers a
 * broadcast receiver and subscribes to read-aloud state changes. A single static MediaPlayer is
 * shared by every instance, and close() is the one place that stops, releases and clears it. A 100
 * ms Handler loop keeps the seek bar and time text in step while audio plays, and user actions are
 * reported back through LinkSlideAudioCallback.
 */
package com.rentalio.bookreader.views.link;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.rentalio.bookreader.utils.encryptionFixed.ConversionUtils;
import com.rentalio.bookreader.interfaces.LinkSlideAudioCallback;
import com.rentalio.commons.Constants.PlayerUIConstants;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.utils.Utils;
import com.rentalio.customui.interfaces.AudioAutoPlayControlListener;
import com.rentalio.customui.interfaces.ReadAloudStateControlListener;
import com.rentalio.epubreader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This Fragment is used for the playing the audio of the slide show.
 */
public class LinkSlideShowAudioView extends Fragment implements android.media.MediaPlayer.OnErrorListener, ReadAloudStateControlListener {
    /**
     * Static, so every instance of this fragment sees and replaces the same player; null means no
     * audio is loaded, and close() and the failure paths reset it to null after release.
     */
    private static MediaPlayer mediaPlayer;
    private float anchorX;
    private float anchorY;
    private String boxName;
    /**
     * Read from the "isExternal" argument in onCreate; true means audioPath is a URL played as
     * given, false means a local file that setData may resolve to another path.
     */
    private Boolean external;
    /**
     * True while a tablet in landscape shows the panel across the full screen width; toggled by
     * the fullscreen button and read again in onConfigurationChanged.
     */
    private Boolean fullWidth = false;
    private Boolean rightPage;
    /**
     * Set by the collapse and expand taps; onConfigurationChanged replays the collapse click when
     * it is true so the narrow layout survives a rotation.
     */
    private boolean collapsed = false;
    private String audioPath;
    private String isbn;
    private String readerType;
    /**
     * Read from the "isFromSwitch" argument; when true the fullscreen button acts as a
     * close-and-switch control instead of resizing the panel.
     */
    private Boolean fromSwitch;
    private Context context;
    private long linkId;
    private AudioManager audioManager;
    private SeekBar volumeBar;
    /**
     * Icon-font text views, all given the same typeface in buildView; their glyph text changes to
     * show state, such as play against pause or muted against unmuted.
     */
    private TextView playButton, topCloseButton, closeButton, audioIcon, fullscreenButton, collapseText, expandText, buttonShift;
    private Button dragHandle;
    private SeekBar seekBar;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private Runnable progressRunnable;
    /**
     * Built with the no-argument constructor, so these post to the looper of the thread that
     * created the fragment; progressHandler drives the progress loop and the playWhenReady
     * retries.
     */
    private Handler progressHandler = new Handler();
    private Handler pendingHandler = new Handler();
    private Handler idleHandler = new Handler();
    private RelativeLayout audioLayout;
    /**
     * Set through setFragmentListener; the close, switch and completion paths call it without a
     * null check, so it must be set before the user can tap those controls.
     */
    private LinkSlideAudioCallback callback;
    private Spinner speedSpinner;
    View linkView;
    private Typeface typeface;
    private AudioAutoPlayControlListener audioControlListener;

    /**
     * Returns false, so MediaPlayer treats the error as unhandled; it is not registered on the
     * player in this class.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Each constant carries the label shown for that speed, and toString returns it, so the labels
     * match the strings used by the speed spinner.
     */
    public enum AudioSpeed {
        SLOW("0.5x"), NORMAL("1.0x"), MEDIUM("1.5x"), FAST("4.0x"), MEDIUM_FAST("2.0x");
        private String label;

        AudioSpeed(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Handles configuration, home and orientation change broadcasts
     */
    BroadcastReceiver configReceiver = new BroadcastReceiver() {
        // Reacts to a configuration change, the home category sent as an action, and any action
        // containing the orientation-change suffix; the last two can close the panel or drop the
        // receiver.
        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction() is dereferenced directly, so every broadcast this receiver gets must
            // carry an action.
            if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                if (!GlobalDataManager.getInstance().getLocalBookData().isIsReadAloudAutoPlay()) {
                    GlobalDataManager.getInstance().getLocalBookData().isReadToMe();
                }
            } else if (intent.getAction().equalsIgnoreCase(Intent.CATEGORY_HOME)) {
                // Home leaves the reader, so playback is stopped, the shared player released and
                // the receiver removed by close().
                close();
            } else if (intent.getAction().contains(".com.rentalio.bookreader.views.link.LinkAudioView.onChangeOrientation")) {
                // When an external markup was opened, the panel is closed outright; otherwise only
                // the receiver is removed and playback goes on.
                if (GlobalDataManager.getInstance().getLocalBookData().isExternalMarkUpClicked()) {
                    close();
                } else {
                    LinkSlideShowAudioView.this.context.unregisterReceiver(configReceiver);
                }
            }
        }
    };


    /**
     * Called by the local book data for each read-aloud state change once onViewCreated has added
     * this fragment as a listener; codes 1 to 4 mean play, pause, stop and prepare, and other
     * values are ignored.
     */
    @Override
    public void ReadAloudStateChanged(int state) {
        switch (state) {
            // playWhenReady waits for a player to exist before toggling, since a state change can
            // arrive before buildView has created one.
            case 1:        // play
                playWhenReady();
                Log.d("State called :", " play");
                break;
            case 2:        // pause
                // Locks on the fragment, like playAudio and pauseAudio, so a pause cannot
                // interleave with a toggle on the shared player.
                synchronized (this) {
                    if (mediaPlayer != null) {
                        if (playButton != null) {
                            playButton.setText(PlayerUIConstants.VIDEO_PLAY_TEXT);
                        }
                        mediaPlayer.pause();
                        Log.d("State called :", " pause");
                    }
                }
                break;
            case 3:        // stop
                close();
                Log.d("State called :", " stop");
                GlobalDataManager.getInstance().setCurrAudioSyncRect(null);
                break;
            // prepare() on a player already prepared or started throws IllegalStateException, and
            // a null player throws too; both are only printed, so progress updates then do not
            // restart.
            case 4:        // prepare and resume progress updates
                try {
                    mediaPlayer.prepare();
                    updateProgress();
                    Log.d("State called :", " prepare n start");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Re-posts itself every 100 ms while the shared player is null and only then calls playAudio;
     * for example a play state arriving 250 ms before the player exists fires three retries before
     * playback toggles.
     */
    private void playWhenReady() {
        if (mediaPlayer == null && progressHandler != null) {
            progressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playWhenReady();
                }
            }, 100);
            return;
        }
        playAudio();
    }

    /**
     * Binds every control, sets typeface, text and layout, wires the listeners, and finally
     * creates and starts the player unless one is already playing. It reads context, fromSwitch,
     * rightPage, external and audioPath, so onAttach and onCreate must have run first.
     */
    public void buildView(View view) {
        // A font path from Utils takes priority; a null or empty path falls back to a bundled font
        // file name.
        String filePath = Utils.getFontFilePath();
        if (filePath != null && !filePath.isEmpty()) {
            typeface = Typefaces.get(context, filePath);
        } else {
            typeface = Typefaces.get(context, "kitabooread.ttf");
        }
        collapseText = view.findViewById(R.id.text_collapse);
        expandText = view.findViewById(R.id.text_expand);
        audioLayout = view.findViewById(R.id.audio_layout);
        playButton = view.findViewById(R.id.play);
        buttonShift = view.findViewById(R.id.buttonShift);
        topCloseButton = view.findViewById(R.id.top_close);
        fullscreenButton = view.findViewById(R.id.fullscreen);
        closeButton = view.findViewById(R.id.close);
        dragHandle = view.findViewById(R.id.draghandle);
        currentTimeText = view.findViewById(R.id.currentTime);
        totalTimeText = view.findViewById(R.id.totaltime);
        speedSpinner = view.findViewById(R.id.audioSpeedSpinner);
        volumeBar = view.findViewById(R.id.volumeControlBar);
        audioIcon = view.findViewById(R.id.audioIcon);
        seekBar = view.findViewById(R.id.seekbar);
        collapseText.setTypeface(typeface);
        collapseText.setTextColor(getResources().getColor(R.color.black));
        collapseText.setAllCaps(false);
        collapseText.setText(PlayerUIConstants.PORTRAIT_COLLAPSE_TEXT);
        expandText.setTypeface(typeface);
        expandText.setTextColor(getResources().getColor(R.color.black));
        expandText.setAllCaps(false);
        expandText.setText(PlayerUIConstants.PORTRAIT_EXPAND_TEXT);


        // Tablets in landscape show the panel as half the screen width, pinned to the side of the
        // page it belongs to; for example a 2560 px wide screen gives a 1280 px panel on the right
        // for a right page.
        if (!com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(context)) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!fromSwitch) {
                    // Uses the system display width, not the parent width, so the half is measured
                    // against the full screen.
                    FrameLayout.LayoutParams homeParams = new FrameLayout.LayoutParams(Resources.getSystem().getDisplayMetrics().widthPixels / 2, -1); // here -1 is LayoutParams.MATCH_PARENT
                    if (rightPage) {
                        collapseText.setText(PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT);
                        homeParams.gravity = Gravity.RIGHT;
                    } else {
                        homeParams.gravity = Gravity.LEFT;
                    }
                    audioLayout.setLayoutParams(homeParams);
                }
            }
        }

        fullscreenButton.setTypeface(typeface);
        buttonShift.setTypeface(typeface);
        buttonShift.setAllCaps(false);
        fullscreenButton.setAllCaps(false);
        fullscreenButton.setText("(");
        // Phones never offer collapse or expand; the tablet-only checks in those click listeners
        // repeat this rule.
        if (com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(context)) {
            collapseText.setVisibility(TextView.GONE);
            expandText.setVisibility(TextView.GONE);
        }
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            fullscreenButton.setVisibility(TextView.GONE);
        }
        // In switch mode the fullscreen button is always visible and shows the alternate glyph,
        // and collapse is hidden regardless of device or orientation.
        if (fromSwitch) {
            fullscreenButton.setText("\ufb27");
            fullscreenButton.setVisibility(TextView.VISIBLE);
            collapseText.setVisibility(View.GONE);
        }
        // In switch mode the button closes playback, resets the read-aloud type, turns auto play
        // off and asks the callback to switch. Otherwise it toggles between half and full screen
        // width, but only on a tablet in landscape; in any other case a tap changes nothing.
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (fromSwitch) {
                    close();
                    GlobalDataManager.getInstance().getLocalBookData().setLastReadAloudType();
                    GlobalDataManager.getInstance().setAutoPlay(false);
                    callback.isFromSwitchCalled(true, true, true, rightPage);
                } else {
                    // Going back to half width restores the collapse control, which the full width
                    // layout hides.
                    if (fullWidth) {
                        if (!com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(context)) {
                            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                FrameLayout.LayoutParams homeParams = new FrameLayout.LayoutParams(Resources.getSystem().getDisplayMetrics().widthPixels / 2, -1); // here -1 is LayoutParams.MATCH_PARENT
                                if (rightPage) {
                                    homeParams.gravity = Gravity.RIGHT;
                                } else {
                                    homeParams.gravity = Gravity.LEFT;
                                }
                                audioLayout.setLayoutParams(homeParams);
                                fullWidth = false;
                                fullscreenButton.setText("(");
                                collapseText.setVisibility(TextView.VISIBLE);
                            }
                        }
                    } else {
                        // Full width uses the whole display width, so gravity has no visible
                        // effect here but is still set from rightPage.
                        if (!com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(context)) {
                            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                FrameLayout.LayoutParams homeParams = new FrameLayout.LayoutParams(Resources.getSystem().getDisplayMetrics().widthPixels, -1); // here -1 is LayoutParams.MATCH_PARENT
                                if (rightPage) {
                                    homeParams.gravity = Gravity.RIGHT;
                                } else {
                                    homeParams.gravity = Gravity.LEFT;
                                }
                                audioLayout.setLayoutParams(homeParams);
                                fullWidth = true;
                                fullscreenButton.setText("\ufb27");
                                collapseText.setVisibility(TextView.GONE);
                            }
                        }
                    }
                }

            }
        });
        // Guarded because the inflated layout may lack this view; the tap clears the saved audio
        // position to -1 so a later start does not seek back to it.
        if (topCloseButton != null) {
            topCloseButton.setTypeface(typeface);
            topCloseButton.setAllCaps(false);
            topCloseButton.setText(PlayerUIConstants.TG_CLOSE_IC_TEXT);
            topCloseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SDKManager.getInstance().setCurrentAudioPosition(-1);
                    close();
                    GlobalDataManager.getInstance().getLocalBookData().setLastReadAloudType();
                    GlobalDataManager.getInstance().setAutoPlay(false);
                    callback.onTopCloseIconClicked(true, true,rightPage);
                }
            });
        }
        // The same AudioManager is later used by the volume bar listener and the mute toggle.
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        audioIcon.setTypeface(typeface);
        audioIcon.setAllCaps(false);
        audioIcon.setText("i");
        buttonShift.setText("\u0278");
        // Shares the close, reset and auto-play-off steps of the other exit buttons, then tells
        // the callback which page side the panel was on.
        buttonShift.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                close();
                GlobalDataManager.getInstance().getLocalBookData().setLastReadAloudType();
                GlobalDataManager.getInstance().setAutoPlay(false);
                callback.onButtonShiftCalled(true, true, true, rightPage);

            }
        });
        // Toggles mute on the music stream: while the icon reads "i" it mutes and drops the volume
        // bar to 0; otherwise it unmutes with the system volume UI shown and sets the volume to 2.
        audioIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // Compares references, so the mute branch runs only while the text is the very "i"
                // object set in this class; in any other state the tap takes the unmute branch.
                if (audioIcon.getText() == "i") {
                    int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mAudioManager.adjustStreamVolume
                            (AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);

                    audioIcon.setText("\u1eac");
                    volumeBar.setProgress(0);
                } else {

                    //  unmute audio
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_SHOW_UI);
                    // After unmuting, the stream volume is forced to 2, and the bar then reads it
                    // back, so it shows 2 on devices whose maximum is at least 2.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
                    audioIcon.setText(PlayerUIConstants.SOUND_ON);
                    volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }

            }
        });
        // Tablet only: shrinks the panel to a 100 px wide strip, hides collapse, top close and
        // shift, and shows expand; in landscape it also hides fullscreen and pins the strip to the
        // page side.
        collapseText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(context)) {
                    collapsed = true;
                    // Outside landscape the strip keeps the default gravity, since gravity is only
                    // set inside the landscape branch.
                    FrameLayout.LayoutParams homeParams = new FrameLayout.LayoutParams(100, -1); // here -1 is LayoutParams.MATCH_PARENT
                    expandText.setText(PlayerUIConstants.PORTRAIT_EXPAND_TEXT);
                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        fullscreenButton.setVisibility(TextView.GONE);
                        if (rightPage) {
                            expandText.setText(PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_EXPAND_TEXT);
                            homeParams.gravity = Gravity.RIGHT;
                        } else {
                            homeParams.gravity = Gravity.LEFT;
                        }
                    }
                    collapseText.setVisibility(TextView.GONE);
                    topCloseButton.setVisibility(TextView.GONE);
                    buttonShift.setVisibility(TextView.GONE);
                    audioLayout.setLayoutParams(homeParams);
                    expandText.setVisibility(TextView.VISIBLE);
                }

            }
        });
        // Tablet only: undoes the collapse, restoring the hidden controls; portrait uses
        // match-parent in both directions while landscape uses half the screen width pinned to the
        // page side.
        expandText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(context)) {
                    collapsed = false;
                    // This portrait default is replaced in landscape, so the width depends on
                    // orientation at tap time.
                    FrameLayout.LayoutParams homeParams = new FrameLayout.LayoutParams(-1, -1); // here -1 is LayoutParams.MATCH_PARENT
                    collapseText.setText(PlayerUIConstants.PORTRAIT_COLLAPSE_TEXT);
                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        homeParams = new FrameLayout.LayoutParams(Resources.getSystem().getDisplayMetrics().widthPixels / 2, -1); // here -1 is LayoutParams.MATCH_PARENT
                        fullscreenButton.setVisibility(TextView.VISIBLE);
                        if (rightPage) {
                            collapseText.setText(PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT);
                            homeParams.gravity = Gravity.RIGHT;
                        } else {
                            homeParams.gravity = Gravity.LEFT;
                        }

                    }
                    collapseText.setVisibility(TextView.VISIBLE);
                    topCloseButton.setVisibility(TextView.VISIBLE);
                    buttonShift.setVisibility(TextView.VISIBLE);
                    audioLayout.setLayoutParams(homeParams);
                    expandText.setVisibility(TextView.GONE);
                }
            }
        });

        playButton.setTypeface(typeface);
        playButton.setAllCaps(false);
        closeButton.setTypeface(typeface);
        closeButton.setAllCaps(false);
        dragHandle.setTypeface(typeface);
        dragHandle.setAllCaps(false);


//------------ volume control design

        try {
            // The bar range equals the stream range; for example a stream maximum of 15 with the
            // current volume at 7 gives max 15 and progress 7.
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeBar.setMax(maxVolume);
            volumeBar.setProgress(currentVolume);

            // Set a listener for changes in seekbar progress
            volumeBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Apply the change to volume
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC, progress, 0);
                            // Progress 0 shows the muted glyph and any other value shows "i", the
                            // text the mute toggle checks for, whether the change came from the
                            // user or from code.
                            if (progress == 0) {
                                audioIcon.setTypeface(typeface);
                                audioIcon.setAllCaps(false);
                                audioIcon.setText("\u1eac");
                            } else {
                                audioIcon.setTypeface(typeface);
                                audioIcon.setAllCaps(false);
                                audioIcon.setText("i");
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
//          ----------audio speed design

        List<String> speeds = new ArrayList<String>();
        // Display labels for the speed spinner; each maps to a float in onItemSelected, and the
        // default selection index 1 is "1.0x".
        speeds.add("0.5x");
        speeds.add("1.0x");
        speeds.add("1.5x");
        speeds.add("2.0x");
        speeds.add("4.0x");
        ArrayAdapter<String> dataAdapter;
        if (com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(context)) {
            dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item_side_audio_list, speeds);
        } else {
            dataAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item_side_audio_list_tab, speeds);
        }

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        speedSpinner.setAdapter(dataAdapter);
        // Selecting index 1 makes normal speed the initial choice.
        speedSpinner.setSelection(1);

        // Maps the chosen label to a playback rate, falling back to 1.0 for an unknown label, then
        // applies it with setAudioSpeed.
        speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getSelectedItem returns the adapter's string, so the switch works on the exact
                // label text, such as "1.5x" giving 1.5f.
                String selectedSpeed = parent.getSelectedItem().toString();
                Float fromMap = 1.0f;
                switch (selectedSpeed) {
                    case "0.5x": {
                        fromMap = 0.5f;
                        break;
                    }
                    case "0.75x": {
                        fromMap = 0.75f;
                        break;
                    }
                    case "1.0x": {
                        fromMap = 1.0f;
                        break;
                    }
                    case "1.25x": {
                        fromMap = 1.25f;
                        break;
                    }
                    case "1.5x": {
                        fromMap = 1.5f;
                        break;
                    }
                    case "1.75x": {
                        fromMap = 1.75f;
                        break;
                    }
                    case "2.0x": {
                        fromMap = 2.0f;
                        break;
                    }
                    case "4.0x": {
                        fromMap = 4.0f;
                        break;
                    }
                }
                // If nothing is playing, playAudio toggles first, which starts a paused or stopped
                // player, so choosing a speed also resumes playback; for example choosing "2.0x"
                // while paused starts playback and then sets rate 2.0.
                if (getMediaPlayer() != null && getMediaPlayer().isPlaying()) {
                    setAudioSpeed(fromMap);
                } else {
                    playAudio();
                    setAudioSpeed(fromMap);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Records the touch offset on ACTION_DOWN and on ACTION_MOVE computes the raw screen
        // position minus that offset into deltaX and deltaY; it returns true so the handle
        // consumes every touch event.
        dragHandle.setOnTouchListener(new View.OnTouchListener() {
            private int _x, _y, dX, dY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only down and move are handled; up and cancel fall through and leave the stored
                // values as they are.
                switch (motionEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        dX = (int) motionEvent.getX();
                        dY = (int) motionEvent.getY();

                        break;

                    case MotionEvent.ACTION_MOVE:
                        _x = (int) motionEvent.getRawX();
                        _y = (int) motionEvent.getRawY();
                        // For example a touch down at (30, 10) inside the handle and a move to raw
                        // (500, 400) give deltaX 470 and deltaY 390.
                        deltaX = _x - dX;
                        deltaY = _y - dY;

                        break;
                }
                return true;
            }

            int deltaX = -120;
            int deltaY = 100;
        });
        // The condition is true whenever no player is currently playing, either because none
        // exists or because it is paused or stopped; a playing player is kept and not rebuilt.
        if (mediaPlayer != null && !mediaPlayer.isPlaying() || mediaPlayer == null) {
            // A URL source is prepared synchronously, so this step blocks the calling thread until
            // the stream is ready or fails.
            if (external) {   //external audio is played from its url
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                // Any previous shared player is released before the reference is replaced, so only
                // one native player is held at a time.
                mediaPlayer = new MediaPlayer();
                try {
                    // prepare() completes before the prepared listener is attached; playback here
                    // is started by playAudio rather than by that listener.
                    mediaPlayer.setDataSource(audioPath);
                    mediaPlayer.prepare();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(final MediaPlayer mp) {
                            mp.start();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    GlobalDataManager.getInstance().audioStarted();
                                }
                            }, 100);
                        }
                    });
                    // setSeekBar reads the duration, so it must follow a successful prepare;
                    // playAudio then starts playback because the new player is not playing.
                    setSeekBar();
                    playAudio();
                } catch (Exception e) {
                    e.printStackTrace();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                onActionListener();
            } else {
                // A missing local file closes the panel without creating a player;
                // onActionListener still runs afterwards and only wires the buttons.
                if (new File(audioPath).exists()) {   //condition for checking the file path exist or not
                    // Makes the file readable by every user, not only the owner, before the
                    // platform player opens it.
                    new File(audioPath).setReadable(true, false);  //if exist then make the file readable
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    // MediaPlayer.create returns an already prepared player, or null when it
                    // cannot open the URI; null leads to close().
                    mediaPlayer = MediaPlayer.create(this.context, Uri.parse(audioPath));
                    if (mediaPlayer != null) {

                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(final MediaPlayer mp) {
                                if (!mp.isPlaying()) {
                                    mp.start();
                                }
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        GlobalDataManager.getInstance().audioStarted();
                                    }
                                }, 100);
                            }
                        });
                        setSeekBar();
                        playAudio();
                    } else {
                        // close() still unregisters the receiver here even though no player was
                        // created.
                        close();
                    }
                } else {
                    close();
                }
                onActionListener();
            }
        }
    }

    /**
     * Stops and releases the shared player, clears the playing flag and cancels the progress loop,
     * then unregisters the receiver. The IllegalArgumentException from an unregistered receiver is
     * swallowed, so close() can be called any number of times.
     */
    public void close() {
        if (mediaPlayer != null) {
            GlobalDataManager.getInstance().getLocalBookData().setAudioIsPlaying(false);
            mediaPlayer.stop();
            progressHandler.removeCallbacks(progressRunnable);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Runs even when no player exists, so the receiver is removed on every close path.
        try {
            context.unregisterReceiver(configReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Formats milliseconds as mm:ss, adding hh: only when there is at least one hour; for example
     * 65000 gives "01:05" and 3725000 gives "01:02:05".
     */
    public String getUpdatedTime(long milliseconds) {
        StringBuffer buf = new StringBuffer();

        // Integer division truncates, so a partial second is dropped; 1999 ms shows as "00:01".
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) ((milliseconds % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) (((milliseconds % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
        if (hours > 0) {

            buf.append(String.format("%02d", hours))
                    .append(":");
        }
        buf.append(String.format("%02d", minutes))
                .append(":")
                .append(String.format("%02d", seconds));

        return buf.toString();
    }

    /**
     * When a position was saved, seeks to 2000 ms before it and moves the seek bar to match; for
     * example a saved 10000 resumes at 8000. A saved -1 means no position and leaves the player
     * where it is.
     */
    public void moveSeekBarToPos() {

        if (SDKManager.getInstance().getCurrentAudioPosition() != -1) {
            mediaPlayer.seekTo(SDKManager.getInstance().getCurrentAudioPosition() - 2000);
            seekBar.setProgress(SDKManager.getInstance().getCurrentAudioPosition() - 2000);
        }
    }

    /**
     * Wires the close and play buttons and the completion listener; the completion listener is
     * attached only when a player exists at the time of the call, so this must run after the
     * player is created.
     */
    public void onActionListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SDKManager.getInstance().setCurrentAudioPosition(-1);
                close();
                GlobalDataManager.getInstance().getLocalBookData().setLastReadAloudType();
                GlobalDataManager.getInstance().setAutoPlay(false);
                callback.onMediaPlayerCompleted(rightPage);
            }
        });


        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                playAudio();
            }
        });
        // On completion it resets the seek bar, time text and play glyph, clears the sync
        // rectangle, closes the player and tells the callback the audio ended for this page side.
        if (mediaPlayer != null)
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    Log.d("TAG", "OnCompletion");
                    // A resource flag controls whether the read-aloud type is reset on completion;
                    // close() runs again a few lines later either way.
                    if (context.getResources().getBoolean(R.bool.show_audio_popup)) {
                        close();
                        GlobalDataManager.getInstance().getLocalBookData().setLastReadAloudType();
                    }
                    if (progressHandler != null) {
                        progressHandler.removeCallbacks(progressRunnable);
                    }
                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }
                    if (currentTimeText != null) {
                        currentTimeText.setText("00:00");
                    }
                    if (playButton != null) {
                        playButton.setText(PlayerUIConstants.VIDEO_PLAY_TEXT);
                    }
                    // Clearing the sync rectangle matches the stop state in ReadAloudStateChanged.
                    GlobalDataManager.getInstance().setCurrAudioSyncRect(null);
                    close();
                    callback.onMediaPlayerCompleted(rightPage);
                }
            });
    }

    /**
     * Stores the context before onCreate runs, which setData and buildView rely on.
     */
    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    /**
     * Re-applies the panel layout after rotation because this fragment handles the change itself
     * rather than being rebuilt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Not full width: a tablet in landscape gets half the screen width plus the fullscreen
        // button; every other case gets the full screen width with the button hidden. Exceptions,
        // such as views not yet bound, are swallowed.
        if (!fullWidth) {
            try {
                if (!com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(context) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    FrameLayout.LayoutParams homeParams = new FrameLayout.LayoutParams(Resources.getSystem().getDisplayMetrics().widthPixels / 2, -1); // here -1 is LayoutParams.MATCH_PARENT
                    if (rightPage) {
                        homeParams.gravity = Gravity.RIGHT;
                    } else {
                        homeParams.gravity = Gravity.LEFT;
                    }
                    audioLayout.setLayoutParams(homeParams);
                    fullscreenButton.setVisibility(TextView.VISIBLE);

                } else {
                    fullscreenButton.setVisibility(TextView.GONE);
                    FrameLayout.LayoutParams homeParams = new FrameLayout.LayoutParams(Resources.getSystem().getDisplayMetrics().widthPixels, -1); // here -1 is LayoutParams.MATCH_PARENT
                    if (rightPage) {
                        homeParams.gravity = Gravity.RIGHT;
                    } else {
                        homeParams.gravity = Gravity.LEFT;
                    }
                    audioLayout.setLayoutParams(homeParams);
                }
                // A collapsed panel is collapsed again by replaying the click, which rebuilds the
                // 100 px strip for the new orientation.
                if (collapsed) {
                    collapseText.callOnClick();
                } else {
                    collapseText.setText(PlayerUIConstants.PORTRAIT_COLLAPSE_TEXT);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (rightPage) {
                            collapseText.setText(PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT);
                        }
                    }
                }

            } catch (Exception e) {
            }
        } else {
            // Full width on a tablet: keeps the full width layout; in portrait it hides fullscreen
            // and shows collapse again, while fullWidth stays true.
            if (!com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(context)) {
                FrameLayout.LayoutParams homeParams = new FrameLayout.LayoutParams(Resources.getSystem().getDisplayMetrics().widthPixels, -1); // here -1 is LayoutParams.MATCH_PARENT
                if (rightPage) {
                    homeParams.gravity = Gravity.RIGHT;
                } else {
                    homeParams.gravity = Gravity.LEFT;
                }
                audioLayout.setLayoutParams(homeParams);
                fullWidth = true;
                fullscreenButton.setText("\ufb27");
                collapseText.setVisibility(TextView.GONE);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    fullscreenButton.setVisibility(TextView.GONE);
                    collapseText.setVisibility(TextView.VISIBLE);
                    collapseText.setText(PlayerUIConstants.PORTRAIT_COLLAPSE_TEXT);
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (rightPage) {
                            collapseText.setText(PlayerUIConstants.LANDSCAPE_RIGHT_PAGE_COLLAPSE_TEXT);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the fragment arguments, then resolves the audio path; external must be read before
     * setData, which branches on it, and getArguments() must not be null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readerType = getArguments().getString("readerType");
        anchorX = getArguments().getFloat("getX");
        audioPath = getArguments().getString("Path");
        anchorY = getArguments().getFloat("getY");
        boxName = getArguments().getString("box");
        external = getArguments().getBoolean("isExternal");
        rightPage = getArguments().getBoolean("slideShowPosition");
        isbn = getArguments().getString("ISBN");
        fromSwitch = getArguments().getBoolean("isFromSwitch");
        linkId = getArguments().getLong("linkID");
        // Passes the raw argument path, which setData may replace with a resolved local asset
        // path.
        setData(audioPath, isbn);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.custom_audio_slide_panel_dialog, container, false);
    }

    /**
     * Removes this link from the open-markup list kept in SDKManager, so the same link can be
     * opened again, and stops listening to the read-aloud state.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKManager.getInstance().getListOfOpenMarkupIDs().remove(linkId);
        GlobalDataManager.getInstance().getLocalBookData().removeReadAloudStateChangedListener(this);
    }

    /**
     * Builds the view and starts playback before registering for broadcasts and read-aloud state,
     * so callbacks only arrive once the controls and player are set up.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        buildView(view);
        restoreVolumeAndFocus();
        IntentFilter intFilter = new IntentFilter();
        intFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        intFilter.addAction("android.intent.category.HOME");
        // Registered as not exported, so only broadcasts from this app reach the receiver; close()
        // removes it again.
        context.registerReceiver(configReceiver, intFilter, Context.RECEIVER_NOT_EXPORTED);
        GlobalDataManager.getInstance().getLocalBookData().addReadAloudStateChangedListener(this);
    }

    /**
     * Pauses only a playing player and shows the play glyph from resources; a paused or missing
     * player is left alone.
     */
    public void pauseAudio() {
        synchronized (this) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (playButton != null)
                    playButton.setText((context.getResources().getString(R.string.online_audio_play_icon)));
                mediaPlayer.pause();
            }
        }
    }

    /**
     * Behaves the same as pauseAudio, under the same lock.
     */
    public void pauseAudioSync() {
        synchronized (this) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (playButton != null)
                    playButton.setText((context.getResources().getString(R.string.online_audio_play_icon)));
                mediaPlayer.pause();
            }
        }
    }

    /**
     * Clears the tap and last-swipe-audio flags in SDKManager if set; it runs on each progress
     * tick while audio plays.
     */
    private void resetGestureState() {
        if (SDKManager.getInstance().isTapInProgress()) {
            SDKManager.getInstance().setTapInProgress(false);
        }
        if (SDKManager.getInstance().isLastSwipeAudioInProgress()) {
            SDKManager.getInstance().setLastSwipeAudioInProgress(false);
        }
    }

    /**
     * Toggles playback: a playing player is paused, and a stopped or paused one is started and
     * then seeked to the saved position. With no player at all it only creates a prepared
     * MediaPlayer for audioPath, or none if that fails, so nothing plays on that call.
     */
    public void playAudio() {
        synchronized (this) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    if (playButton != null) {
                        playButton.setText((context.getResources().getString(R.string.online_audio_play_icon)));
                    }
                    mediaPlayer.pause();
                } else {
                    if (playButton != null) {
                        playButton.setText("K");
                    }
                    mediaPlayer.start();
                    moveSeekBarToPos();
                    updateProgress();
                }

            } else {
                // This branch only creates the player; it is not started here, so a caller needs a
                // second playAudio call to begin playback.
                mediaPlayer = MediaPlayer.create(this.context, Uri.parse(audioPath));
            }
        }
    }

    /**
     * Acts only in silent ringer mode: sets the music stream volume and requests media audio focus
     * so the link audio can be heard.
     */
    private void restoreVolumeAndFocus() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            // Fallback volume is half the stream maximum with integer division; for example a
            // maximum of 15 gives 7, used only when no last volume was saved.
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, SDKManager.getInstance().getLastAudioSound() != 0 ? SDKManager.getInstance().getLastAudioSound() : maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            AudioAttributes audioAttributes;
            audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            int result;
            result = audioManager.requestAudioFocus(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setWillPauseWhenDucked(false)
                    .build());
        }
    }

    public void setAudioControlListener(AudioAutoPlayControlListener listener) {
        this.audioControlListener = listener;
    }

    /**
     * Reports the speed to GlobalDataManager as a LinkAudioView.AudioSpeed constant for the five
     * exact values 0.5, 1.0, 1.5, 2.0 and 4.0; any other value is still stored and applied but not
     * reported. A null player makes the whole call do nothing.
     */
    public void setAudioSpeed(float speed) {
        if (mediaPlayer != null) {
            // Exact float equality works because the callers pass the same literals, such as 1.5f
            // from the spinner.
            if (speed == 0.5f) {
                GlobalDataManager.getInstance().audioSpeedChanged(LinkAudioView.AudioSpeed.SLOW);
            } else if (speed == 1.0f) {
                GlobalDataManager.getInstance().audioSpeedChanged(LinkAudioView.AudioSpeed.NORMAL);
            } else if (speed == 1.5f) {
                GlobalDataManager.getInstance().audioSpeedChanged(LinkAudioView.AudioSpeed.MEDIUM);
            } else if (speed == 2.0f) {
                GlobalDataManager.getInstance().audioSpeedChanged(LinkAudioView.AudioSpeed.MEDIUM_FAST);
            } else if (speed == 4.0f) {
                GlobalDataManager.getInstance().audioSpeedChanged(LinkAudioView.AudioSpeed.FAST);
            }
            // Saves the speed so setLastAudioPlaySpeed can apply it again later.
            SDKManager.getInstance().setLastAudioSpeed(speed);
            if (mediaPlayer != null) {
                if (mediaPlayer.getPlaybackParams() != null) {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
                } else {
                    mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
                }
            }
        }

    }

    /**
     * External paths are kept as given. A local path that exists is passed to ConversionUtils with
     * isbn plus the file name as the last argument, and the result replaces audioPath; a null
     * result or any exception falls back to the given path.
     */
    public void setData(String audioPath, String isbn) {
        if (external) {   //external audio is played from the url as is
            this.audioPath = audioPath;
        } else {
            try {
                File file = new File(audioPath);
                if (file.exists()) {
                    // context must already be set, which onAttach ensures before onCreate calls
                    // this.
                    this.audioPath = (String) ConversionUtils.getAssetFromPath(context, audioPath, 0, isbn + file.getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only a null result from the conversion lands here, since onCreate has already stored
            // the raw path in this field.
            if (this.audioPath == null) {
                this.audioPath = audioPath;
            }
        }
    }

    public void setFragmentListener(LinkSlideAudioCallback callback) {
        this.callback = callback;
    }

    /**
     * Applies the speed last saved in SDKManager to the current player; a null player is left
     * alone.
     */
    public void setLastAudioPlaySpeed() {
        if (mediaPlayer != null) {
            if (mediaPlayer.getPlaybackParams() != null) {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(SDKManager.getInstance().getLastAudioSpeed()));
            } else {
                mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(SDKManager.getInstance().getLastAudioSpeed()));
            }
        }

    }

    public void setLinkView(View linkView) {
        this.linkView = linkView;
    }

    /**
     * Sets the seek bar range to the duration in milliseconds and wires dragging: the player
     * pauses while the thumb is held, seeks as the user moves it, and restarts with the progress
     * loop on release. It needs a non-null player.
     */
    public void setSeekBar() {
        int totalDuration = mediaPlayer.getDuration();
        seekBar.setMax(totalDuration);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                 /*used to check that the seek bar value has beem manually updated or not
                 if it has been updated by the user then set the mediaPlayer to given progress
                 and update the seek bar as well*/
                if (fromUser) {
                    // Only user drags seek, since updateProgress also sets progress every 100 ms
                    // and must not cause a seek.
                    mediaPlayer.seekTo(progress);
                    seekBar.setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing stops the progress loop, because its runnable only re-posts while the
                // player is playing.
                mediaPlayer.pause();  // pause the player if user is trying to change the seek bar value
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Shows the same glyph as playAudio uses for a playing player, since playback
                // restarts on release.
                playButton.setText("K");
                mediaPlayer.start();  // start the player if user is changed the seek bar value
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 100);
                updateProgress();
            }
        });
    }

    /**
     * Unlike setAudioSpeed, this neither checks for a null player nor reports or saves the speed;
     * the caller must ensure a player exists.
     */
    public void setSpeed(Float speed) {
        if (mediaPlayer.getPlaybackParams() != null) {
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
        } else {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }

    }

    /**
     * Refreshes the seek bar, the current-and-total time text and the saved position, then
     * schedules itself again in 100 ms; the chain ends once the player is null or not playing.
     */
    private void updateProgress() {
        // The UI and saved position are only updated when read-aloud auto play, read-to-me and
        // let-me-read are all off; the timer still runs in those modes.
        if (!GlobalDataManager.getInstance().getLocalBookData().isIsReadAloudAutoPlay() && !GlobalDataManager.getInstance().getLocalBookData().isReadToMe() && !GlobalDataManager.getInstance().getLocalBookData().isLetMeRead()) {
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            currentTimeText.setText(getUpdatedTime(mediaPlayer.getCurrentPosition()) + " /  " + getUpdatedTime(mediaPlayer.getDuration()));
            SDKManager.getInstance().setCurrentAudioPosition(mediaPlayer.getCurrentPosition());
        }
        // Removing the pending runnable first keeps only one tick queued, even when playAudio,
        // setSeekBar and the state handler all start the loop.
        stopProgressUpdates();
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    resetGestureState();
                    updateProgress();
                }
            }
        };
        // A 100 ms tick means the time text shows whole seconds but is refreshed about ten times
        // per second.
        progressHandler.postDelayed(progressRunnable, 100);
    }

    /**
     * Cancels only the runnable currently held, so it must be called before progressRunnable is
     * replaced.
     */
    private void stopProgressUpdates() {
        progressHandler.removeCallbacks(progressRunnable);
    }
}
