/*
 * Plays one audio clip linked from a book page inside a floating player. The constructors resolve
 * the clip's path through setData and listen for configuration and read-aloud state changes.
 * buildView inflates the controls, creates and starts the MediaPlayer, and setAudioPlayerPopup and
 * setAudioPlayerPosition attach and place the PopupWindow that hosts the view. The player is held
 * in a static field, so every instance drives and releases the same player. While audio plays, a
 * 100 ms handler loop moves the seek bar and time text, saves the position in SDKManager and, for
 * reflowable books, marks the spoken word. buildView must run before setAudioPlayerPopup, and
 * setAudioControlListener before any control that reports to the listener.
 */
package com.rentalio.bookreader.views.link;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rentalio.bookreader.utils.encryptionFixed.ConversionUtils;
import com.rentalio.commons.Constants.EBookType;
import com.rentalio.commons.Constants.PlayerUIConstants;
import com.rentalio.commons.datamodel.AudioSyncWordInfo;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.iconify.Typefaces;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.utils.DialogUtils;
import com.rentalio.commons.utils.Utils;
import com.rentalio.customui.interfaces.AudioAutoPlayControlListener;
import com.rentalio.customui.interfaces.ReadAloudStateControlListener;
import com.rentalio.epubreader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LinkAudioView implements MediaPlayer.OnErrorListener, ReadAloudStateControlListener {
    /**
     * Speed choices announced through GlobalDataManager.audioSpeedChanged; toString returns the
     * label, so MEDIUM_FAST prints "2.0x".
     */
    public enum AudioSpeed {
        SLOW("0.5x"),
        NORMAL("1.0x"),
        MEDIUM("1.5x"),
        FAST("4.0x"),
        MEDIUM_FAST("2.0x");
        private String label;
        AudioSpeed(String _text){
            label = _text;
        }

        public String toString(){
            return label;
        }
    }
    View linkView;
    private String audioTitle;
    private Handler stopHandler = new Handler();
    private Handler progressHandler = new Handler();
    private Handler idleHandler = new Handler();
    private Runnable stopRunnable;
    private Runnable progressRunnable;
    /**
     * Static, so all instances share one player: buildView reuses a playing one instead of making
     * another, and close() on any instance stops and releases it for all of them.
     */
    private static MediaPlayer mediaPlayer;
    private Typeface typeface;
    private TextView playButton,audioIcon,closeButton,fullScreenButton,topCloseButton,switchIcon,currentTimeView, totalTimeView, dragHandle;
    private SeekBar seekBar, volumeBar;
    private String audioPath;
    /**
     * Placement code read by setAudioPlayerPosition: 0 top-left inset, 1 top-right, 2 bottom-left,
     * 3 bottom-right, 4 centred; the shorter constructor leaves it 0.
     */
    private int popupPosition;
    private RelativeLayout audioLayout;
    private LinkVO linkVO;
    private AudioManager audioManager;
    private View rootView;
    /**
     * Start offset in milliseconds, which playAudio applies only for reflowable books when
     * SDKManager reports tapped text.
     */
    private int audioStartTime = 0;
    private int seekOffset = 0;
    private Context context;
    private EBookType bookType;
    private PopupWindow audioPlayerPopup;
    /**
     * Word timings for this clip, looked up in setData for reflowable books only; null means no
     * word marking happens.
     */
    private LinkedList<AudioSyncWordInfo> audioSyncWords;
    private Spinner speedSpinner;
    private int defaultSpeedIndex = 10;
    /**
     * These three flags are read by setSeekBar; the shorter constructor leaves them false, so the
     * seek bar, time text and drag handle are hidden.
     */
    private boolean showCurrentTime;
    private boolean showSeekBar;
    private boolean showDragHandle;
    /**
     * Called without a null check by the fullscreen, switch and close buttons and on completion of
     * AUDIO links, so it must be set before any of those happen.
     */
    private AudioAutoPlayControlListener audioControlListener;
    /**
     * Acts only for fixed-layout books. A configuration change re-places the popup unless
     * read-aloud auto play or read-to-me is on, the HOME action closes the player, and an action
     * ending in the orientation suffix either closes it, when an external markup was clicked, or
     * only stops listening.
     */
    BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (bookType == EBookType.FIXEDKITABOO) {
                if (intent.getAction()
                        .equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                    if (!GlobalDataManager.getInstance().getLocalBookData().isIsReadAloudAutoPlay() && !GlobalDataManager.getInstance().getLocalBookData().isReadToMe())
                        setAudioPlayerPosition();

                } else if (intent.getAction().equalsIgnoreCase(
                        "android.intent.category.HOME")) {
                    close();
                }
                else if (intent.getAction().contains(".com.rentalio.bookreader.views.link.LinkAudioView.onChangeOrientation")) {
                    if (GlobalDataManager.getInstance().getLocalBookData().isExternalMarkUpClicked() == true){
                        close();
                    }else {
                        // After this, close() tries to unregister again and gets an
                        // IllegalArgumentException, which close() ignores.
                        LinkAudioView.this.context.unregisterReceiver(configReceiver);
                    }
                }
            }
        }
    };

    /**
     * bookType is set before setData because setData chooses the path lookup and the word timings
     * by book type. The receiver is registered as not exported, so other apps cannot send to it,
     * and the read-aloud listener lets the reader's play, pause and stop states drive this player.
     */
    public LinkAudioView(Context context, String audioPath, LinkVO aLinkVo, long audioStartTime, String folderName, String title, EBookType ebookType) {
        this.context = context;
        this.audioTitle = title;
        this.audioStartTime = (int) audioStartTime;
        bookType = ebookType;
        linkVO = aLinkVo;
        setData(audioPath, aLinkVo, folderName);
        IntentFilter intFilter = new IntentFilter();
        intFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        intFilter.addAction("android.intent.category.HOME");
        this.context.registerReceiver(configReceiver, intFilter,Context.RECEIVER_NOT_EXPORTED);
        GlobalDataManager.getInstance().getLocalBookData().addReadAloudStateChangedListener(this);
        bookType = ebookType;
    }

    /**
     * Same setup as the other constructor, but it also takes the visibility flags for setSeekBar
     * and the popup placement code; linkVO is assigned only inside setData.
     */
    public LinkAudioView(Context context, String audioPath, LinkVO aLinkVo, long audioStartTime, String folderName, String title,boolean showSeekBar,boolean showCurrentTime,boolean showDragHandle,int popPsition,EBookType pBookType) {
        this.context = context;
        this.audioTitle = title;
        this.audioStartTime = (int) audioStartTime;
        bookType = pBookType;
        this.showSeekBar = showSeekBar;
        this.showCurrentTime = showCurrentTime;
        this.showDragHandle = showDragHandle;
        popupPosition = popPsition;
        setData(audioPath, aLinkVo, folderName);
        IntentFilter intFilter = new IntentFilter();
        intFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        intFilter.addAction("android.intent.category.HOME");
        this.context.registerReceiver(configReceiver, intFilter,Context.RECEIVER_NOT_EXPORTED);
        GlobalDataManager.getInstance().getLocalBookData().addReadAloudStateChangedListener(this);
        bookType = pBookType;
    }

    @Override
    public void ReadAloudStateChanged(int readAloudState) {
        // 1 = play, 2 = pause, 3 = stop, 4 = prepare and start
        switch (readAloudState) {
            // Stop releases everything through close() and clears the highlighted sync rectangle.
            case 3:
                close();
                Log.d("State called :", " stop");
                GlobalDataManager.getInstance().setCurrAudioSyncRect(null);
                break;
            // Pause touches the button only if buildView has created it, and does nothing without
            // a player.
            case 2:
                synchronized (this) {
                    if ((mediaPlayer != null)) {
                        // Check if playButton isn't null to avoid the NullPointerException crash
                        if (playButton != null) {
                            playButton.setText(PlayerUIConstants.VIDEO_PLAY_TEXT);
                        }
                        mediaPlayer.pause();
                        Log.d("State called :", " pause");
                    }
                }
                break;
            // Play can arrive before buildView has created a player, so resumeWhenReady waits for
            // one.
            case 1:
                resumeWhenReady();
                Log.d("State called :", " play");
                break;
            // With no player, prepare throws a NullPointerException; it is caught and printed
            // here, and the progress loop is not started.
            case 4:
                try {
                    mediaPlayer.prepare();
                    startProgressUpdates();
                    Log.d("State called :", " prepare n start");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    /**
     * Styles the icon buttons with the configured book font, or with the bundled icon font when
     * none is configured. It then wires the mute, volume and speed controls and, when the shared
     * player is missing or idle, creates and starts one.
     */
    public void buildView(int layoutId, LinkVO linkVo) {
        String fontFilePath = Utils.getFontFilePath();
        if (fontFilePath != null && !fontFilePath.isEmpty()) {
            typeface = Typefaces.get(context, fontFilePath);
        } else {
            typeface = Typefaces.get(context, "kitabooread.ttf");
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(layoutId, null);
        audioLayout = rootView.findViewById(R.id.audio_layout);
        playButton = rootView.findViewById(R.id.play);
        topCloseButton = rootView.findViewById(R.id.top_close);
        closeButton = rootView.findViewById(R.id.close);
        dragHandle = rootView.findViewById(R.id.draghandle);
        switchIcon = rootView.findViewById(R.id.switchIcon);
        fullScreenButton = rootView.findViewById(R.id.fullScreen);
        currentTimeView = rootView.findViewById(R.id.currentTime);
        totalTimeView = rootView.findViewById(R.id.totaltime);
        speedSpinner = (Spinner)rootView.findViewById(R.id.audioSpeedSpinner);
        volumeBar = (SeekBar)rootView.findViewById(R.id.volumeControlBar);
        audioIcon = rootView.findViewById(R.id.audioIcon);

        // Kept in a field for the volume bar and the mute toggle, which both change the music
        // stream.
        audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
        audioIcon.setTypeface(typeface);
        audioIcon.setAllCaps(false);
        // The icon text is a glyph in the icon font; "i" stands for sound on, and the mute toggle
        // below decides its branch by this text.
        audioIcon.setText("i");

        switchIcon.setTypeface(typeface);
        switchIcon.setAllCaps(false);
        fullScreenButton.setTypeface(typeface);
        fullScreenButton.setAllCaps(false);


        // Fullscreen closes this player, turns auto play off and hands the same link to the
        // listener's playNextAudio.
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                GlobalDataManager.getInstance().getLocalBookData().setLastReadAloudType();
                GlobalDataManager.getInstance().setAutoPlay(false);
                audioControlListener.playNextAudio(linkVO);
            }
        });

        // Switch tells the listener the audio closed before close() runs, then reports the link
        // through AudioStateChanged.
        switchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioControlListener.onAudioClosed();
                close();
                GlobalDataManager.getInstance().getLocalBookData().setLastReadAloudType();
                GlobalDataManager.getInstance().setAutoPlay(false);
                audioControlListener.AudioStateChanged(linkVO);
            }
        });

        // When the icon shows "i", the music stream is muted and the bar set to 0. Otherwise the
        // stream is unmuted, set to volume 2, and the bar follows the stream's actual volume.
        audioIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                if(audioIcon.getText() == "i") {
                    int value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
                    audioIcon.setText("\u1eac");
                    volumeBar.setProgress(0);
                }
                else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_SHOW_UI);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);

                    audioIcon.setText(PlayerUIConstants.SOUND_ON);
                    volumeBar.setProgress(LinkAudioView.this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        });

        playButton.setTypeface(typeface);
        playButton.setAllCaps(false);
        closeButton.setTypeface(typeface);
        closeButton.setAllCaps(false);
        dragHandle.setTypeface(typeface);
        dragHandle.setAllCaps(false);
        // Any exception from the audio service here is printed, and the rest of buildView still
        // runs.
        try {
            // The bar's range matches the stream's steps, so a stream with 15 steps gives a 0 to
            // 15 bar and progress is a stream volume directly.
            volumeBar.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));

            volumeBar.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeBar
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar arg0) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar arg0) {

                        }

                        @Override
                        public void onProgressChanged(SeekBar arg0,
                                                      int progress, boolean fromUser) {

                            // Both user drags and setProgress calls from the mute toggle land here
                            // and set the stream volume; 0 shows the muted glyph and any other
                            // value shows "i".
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC, progress, 0);
                            if(progress == 0){
                                audioIcon.setTypeface(typeface);
	                        	audioIcon.setAllCaps(false);
                                audioIcon.setText("\u1eac");
                            }else{
                                audioIcon.setTypeface(typeface);
	                        	audioIcon.setAllCaps(false);
                                audioIcon.setText("i");
                            }
                        }
                    });
        }catch(Exception e){
            e.printStackTrace();
        }


        // These labels must match the switch cases below; index 1 is "1.0x", the one setSelection
        // picks.
        List<String> items = new ArrayList<>();
        items.add("0.5x");
        items.add("1.0x");
        items.add("1.5x");
        items.add("2.0x");
        items.add("4.0x");
        ArrayAdapter<String> adapter;
        if (com.rentalio.epubreader.Utility.Utils.isDeviceTypeMobile(context)) {
            adapter = new ArrayAdapter<String>(context,R.layout.spinner_item_list,items);
        } else {
            adapter = new ArrayAdapter<String>(context,R.layout.spinner_item_list_tab,items);
        }
        //set the view for the Drop down list
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //set the ArrayAdapter to the spinner
        speedSpinner.setAdapter(adapter);
        speedSpinner.setSelection(1);
        // The label becomes a speed factor. A player that isn't playing first goes through
        // playAudio, which starts an existing one or creates one when none exists; then the speed
        // is applied and saved.
        speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String speed = adapterView.getSelectedItem().toString();
                Float selectedSpeed = 1.0f;
                switch (speed) {
                    case "0.5x":
                        selectedSpeed = 0.5f;
                        break;
                    case "0.75x":
                        selectedSpeed = 0.75f;
                        break;
                    case "1.0x":
                        selectedSpeed = 1.0f;
                        break;
                    case "1.25x":
                        selectedSpeed = 1.25f;
                        break;
                    case "1.5x":
                        selectedSpeed = 1.5f;
                        break;
                    case "1.75x":
                        selectedSpeed = 1.75f;
                        break;
                    case "2.0x":
                        selectedSpeed = 2.0f;
                        break;
                    case "4.0x":
                        selectedSpeed = 4.0f;
                        break;
                }

                if(getMediaPlayer() == null || !getMediaPlayer().isPlaying()) {
                    playAudio();
                    setAudioSpeed(selectedSpeed);
                }else {
                    setAudioSpeed(selectedSpeed);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // When the shared player is already playing, this whole block is skipped, including
        // setSeekBar and the button and completion listeners, and the running audio continues.
        if (mediaPlayer == null|| !mediaPlayer.isPlaying() || mediaPlayer == null) {
            // External links stream from audioPath with setDataSource and a blocking prepare; any
            // failure releases the player and leaves the field null.
            if (linkVO.isExternal()) {
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(audioPath);
                    mediaPlayer.prepare();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.start();
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    GlobalDataManager.getInstance().audioStarted();
                                }
                            }, 100);
                        }
                    });
                    // setSeekBar needs the prepared player for its duration, and playAudio then
                    // starts it and the progress loop.
                    setSeekBar();
                    playAudio();
                } catch (Exception e) {
                    e.printStackTrace();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // Runs even after a failed setup, so the close and play buttons are still wired.
                onActionListener();
            } else {
                // Local clips play from a file, made readable by all before MediaPlayer.create,
                // which gives null on failure; either a missing file or a null player closes the
                // view.
                File file = new File(audioPath);

                if (file.exists()) {
                    file.setReadable(true, false);
                    mediaPlayer = MediaPlayer.create(context, Uri.parse(audioPath));
                    if(mediaPlayer!=null){
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                               if(!mediaPlayer.isPlaying()){
                                       mediaPlayer.start();
                                   }
                                final android.os.Handler handler=new android.os.Handler();
                              handler.postDelayed(new Runnable() {
                                  @Override
                                  public void run() {
                                      GlobalDataManager.getInstance().audioStarted();
                                  }
                              },100);


                            }
                        });
                        setSeekBar();
                        playAudio();
                    }else{
                        close();
                    }
                }
                else{
                    close();
                }
                onActionListener();
            }
        }
    }

    /**
     * Can run more than once: a second call finds no player, and the failed unregister of an
     * already removed receiver is ignored. Reflowable books keep their current player mode; other
     * types return to navigation.
     */
    public void close() {
        if (bookType != EBookType.REFLOWEPUB) {
            GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.NAVIGATION);
        }
        // The playing flag is cleared and both handler callbacks are removed before release, and
        // the static field is nulled so later calls on any instance see no player.
        if (mediaPlayer != null) {
            GlobalDataManager.getInstance().getLocalBookData().setAudioIsPlaying(false);
            mediaPlayer.stop();
            stopHandler.removeCallbacks(stopRunnable);
            progressHandler.removeCallbacks(progressRunnable);
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(audioPlayerPopup != null){
            audioPlayerPopup.dismiss();
        }

        try{
            context.unregisterReceiver(configReceiver);
        }catch(IllegalArgumentException e){
            //Do nothing.
        }
        GlobalDataManager.getInstance().getLocalBookData().removeReadAloudStateChangedListener(this);
    }

    /**
     * Only dismisses and forgets the popup; the player keeps playing, and the receiver and
     * read-aloud listener stay registered.
     */
    public void closeExplictly() {
        if(audioPlayerPopup != null){
            audioPlayerPopup.dismiss();
            audioPlayerPopup = null;
        }
    }

    public PopupWindow getAudioPlayerPopup() {
        return audioPlayerPopup;
    }

    /**
     * Returns the current playback position in milliseconds, not the length, or 0 with no player.
     */
    public int getCurrentAudioDuration() {
        int currentPos = 0;
        if (mediaPlayer != null) {
            currentPos = mediaPlayer.getCurrentPosition();
        }
        return currentPos;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Splits milliseconds into hours, minutes and seconds: 3,725,000 ms gives 1 hour, 125,000 ms
     * left, so 2 minutes and 5 seconds, printed as "01:02:05".
     */
    public String getUpdatedTime(long totalMillis) {

        StringBuffer timerStringBuf = new StringBuffer();

        int hours = (int) (totalMillis / (1000 * 60 * 60));

        long totalMinSec = (totalMillis % (1000 * 60 * 60));

        int min = (int) (totalMinSec / (1000 * 60));

        int sec = (int) (totalMinSec % (1000 * 60)) / 1000;

        // Hours appear only when non-zero, so 65,000 ms gives "01:05".
        if (hours > 0)
            timerStringBuf.append(String.format("%02d", hours)).append(":");

        timerStringBuf.append(String.format("%02d", min)).append(":").append(String.format("%02d", sec));

        return timerStringBuf.toString();
    }

    public View getView() {
        return rootView;
    }


    /**
     * Resumes two seconds before the position saved in SDKManager, so 10,000 ms seeks to 8,000; -1
     * means no saved position. It needs both the player and the seek bar from setSeekBar.
     */
    public void moveSeekBarToPos() {
        if (SDKManager.getInstance().getCurrentAudioPosition() != -1) {
            int pos = SDKManager.getInstance().getCurrentAudioPosition();
            mediaPlayer.seekTo(pos - 2000);
            seekBar.setProgress(pos - 2000);
        }

    }

    /**
     * Wires the close and play buttons and the clip's completion; it must run after the player is
     * created, since the completion listener is set only on an existing player.
     */
    public void onActionListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audioControlListener.onAudioClosed();
                // Resetting the saved position to -1 stops a later playAudio from seeking back to
                // it through moveSeekBarToPos.
                SDKManager.getInstance().setCurrentAudioPosition(-1);
                close();
                GlobalDataManager.getInstance().getLocalBookData().setLastReadAloudType();
                GlobalDataManager.getInstance().setAutoPlay(false);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aV) {
                playAudio();
            }
        });

        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d("TAG","OnCompletion");
                    // When the resource flag enables the popup and one is attached, the player
                    // closes at once; the seek bar, time text and button are then reset to the
                    // stopped state.
                    if(context.getResources().getBoolean(R.bool.show_audio_popup)) {
                        if (null != audioPlayerPopup) {
                            close();
                            GlobalDataManager.getInstance().getLocalBookData().setLastReadAloudType();
                        }
                    }
                    if(progressHandler != null) {
                        progressHandler.removeCallbacks(progressRunnable);
                    }
                    if(null != seekBar) {
                        seekBar.setProgress(0);
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText("00:00");
                    }
                    if (playButton != null) {
                        playButton.setText(PlayerUIConstants.VIDEO_PLAY_TEXT);
                    }
                    GlobalDataManager.getInstance().setCurrAudioSyncRect(null);
                    // For AUDIO links, SDKManager's link sequence advances by one, the listener is
                    // asked for the current folio's sync list, and sync completion is flagged.
                    if(linkVO.getType().equals(LinkVO.LinkType.AUDIO)){
                        SDKManager.getInstance().setLinkSequence(SDKManager.getInstance().getLinkSequence()+1);
                        Log.d("ALEX", SDKManager.getInstance().getLinkSequence()+"");
                        audioControlListener.getCurrentPageAudioSyncList(SDKManager.getInstance().getCurrentAudioPlayingFolioID());
                        SDKManager.getInstance().setAudioSyncCompleted(true);
                    }
                    // close() may already have run above; a second call finds no player and
                    // ignores the failed unregister.
                    close();
                    // Reflowable books drop their word timings and report the end through
                    // audioEnded.
                    if ((bookType == EBookType.REFLOWEPUB)) {
                        if (audioSyncWords != null) {
                            audioSyncWords=null;
                        }
                        GlobalDataManager.getInstance().audioEnded();
                    }
                }
            });
        }
    }

    /**
     * Sets the global mode to audio mode before pausing, which pauseAudioSync does not; both do
     * nothing unless the player is playing.
     */
    public void pauseAudio() {
        GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.AUDIOMODE);
        synchronized (this) {
            if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
                if(playButton != null) {
                    playButton.setText(context.getResources().getString(R.string.online_audio_play_icon));
                }
                mediaPlayer.pause();
            }
        }
    }

    public void pauseAudioSync() {
        synchronized (this) {
            if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
                if(playButton != null) {
                    playButton.setText(context.getResources().getString(R.string.online_audio_play_icon));
                }
                mediaPlayer.pause();
            }
        }
    }
    /**
     * Toggles playback, locking on this instance. A playing player pauses. A stopped one starts at
     * the saved speed, applies any tapped-text offset and the saved position, and restarts the
     * progress loop.
     */
    public void playAudio() {
        synchronized (this) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    if(playButton != null) {
                        playButton.setText(context.getResources().getString(R.string.online_audio_play_icon));
                    }
                    mediaPlayer.pause();
                } else {
                    if(playButton != null) {
                        playButton.setText("K");
                    }
                    mediaPlayer.start();
                    // Re-applies SDKManager's last speed on each start, so a speed chosen earlier
                    // carries over.
                    setLastAudioPlaySpeed();
                    // The tapped-text offset is used once; clearing the flag keeps later resumes
                    // from jumping back to it.
                    if ((bookType == EBookType.REFLOWEPUB) && SDKManager.getInstance().isAudioTextTapped()) {
                        mediaPlayer.seekTo(audioStartTime);
                        SDKManager.getInstance().setAudioTextTapped(false);
                    }
                    // Runs after the tapped-text seek, so a saved position, when present,
                    // overrides that offset.
                    moveSeekBarToPos();
                    startProgressUpdates();
                }
            }else{
                // With no player, this creates a prepared one for audioPath, or none if that fails.
                // Nothing plays on this call.
                mediaPlayer = MediaPlayer.create(context, Uri.parse(audioPath));
            }
        }
    }

    /**
     * Converts seconds to milliseconds, so 12.5 gives 12,500; it takes effect only at the next
     * start under the tapped-text condition in playAudio.
     */
    public void playAudioOnTime(float time) {
        audioStartTime = (int) (time * 1000);
    }

    public void setAudioControlListener(AudioAutoPlayControlListener audioControlListener) {
        this.audioControlListener = audioControlListener;
    }

    /**
     * Keeps the popup and makes dragHandle move it, so buildView must have created the handle
     * first.
     */
    public void setAudioPlayerPopup(PopupWindow audioPlayerPopup) {
        this.audioPlayerPopup = audioPlayerPopup;
        this.dragHandle.setOnTouchListener(new View.OnTouchListener() {

            // Starts at half the content's measured size, and each ACTION_DOWN replaces it with
            // the touch point inside the handle.
            private int touchOffsetX = (int) LinkAudioView.this.audioPlayerPopup.getContentView().getMeasuredWidth() / 2;
            private int touchOffsetY = (int) LinkAudioView.this.audioPlayerPopup.getContentView().getMeasuredHeight() / 2;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchOffsetX = (int) event.getX();
                        touchOffsetY = (int) event.getY();
                        break;
                    // The popup's top-left becomes the raw screen point minus the grab offset, so
                    // the grabbed spot stays under the finger: grabbing at (20, 10) and moving to
                    // (300, 500) puts it at (280, 490). Width and height -1 keep the current size.
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        x = x - touchOffsetX;
                        y = y - touchOffsetY;
                        Log.d("test", "x: " + x + " y: " + y);
                        LinkAudioView.this.audioPlayerPopup.update(x, y, -1, -1, true);
                        break;
                    default:
                        break;
                }
                // Consuming every event, including ACTION_DOWN, keeps the following move events
                // coming to this handle.
                return true;
            }
        });
    }
    /**
     * Shows the popup with its corner at the screen's centre, then re-places it according to
     * popupPosition. Any exception is swallowed, leaving the popup wherever it got to.
     */
    public void setAudioPlayerPosition() {
        Display display = ((WindowManager)  context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        try {
            Point size = new Point();
            display.getSize(size);
            final Point offset = new Point(size.x / 2, size.y / 2);
            if(audioPlayerPopup != null){
                audioPlayerPopup.showAtLocation(new View(context), Gravity.TOP|Gravity.LEFT, offset.x, offset.y);
                // Measured sizes are read in a posted runnable, after the show has laid out the
                // content.
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With a 1200 by 800 page container and a 400 by 100 popup, code 3 gives
                        // (800, 700); on a 1080 by 1920 screen code 4 gives (340, 910). Any other
                        // code keeps the screen centre.
                        switch (popupPosition) {
                            case 0:
                                offset.x = (int) context.getResources().getDimension(R.dimen.highlightpopup_btn_height);
                                offset.y = (int) context.getResources().getDimension(R.dimen.highlightpopup_btn_height);
                                break;
                            case 1:
                                offset.x = GlobalDataManager.getInstance().getPagesContainerWidth() - audioPlayerPopup.getContentView().getMeasuredWidth();
                                offset.y = 5;
                                break;
                            case 2:
                                offset.x = 5;
                                offset.y = GlobalDataManager.getInstance().getPagesContainerHeight() - audioPlayerPopup.getContentView().getMeasuredHeight();
                                break;
                            case 3:
                                offset.x = GlobalDataManager.getInstance().getPagesContainerWidth() - audioPlayerPopup.getContentView().getMeasuredWidth();
                                offset.y = GlobalDataManager.getInstance().getPagesContainerHeight() - audioPlayerPopup.getContentView().getMeasuredHeight();
                                break;
                            case 4:
                                offset.x = offset.x - audioPlayerPopup.getContentView().getMeasuredWidth() / 2;
                                offset.y = offset.y - audioPlayerPopup.getContentView().getMeasuredHeight() / 2;
                                break;
                        }

                        audioPlayerPopup.update(offset.x, offset.y, -1, -1);
                    }
                }, 1);
            }
        } catch(Exception ex) {

        }

    }
    /**
     * Does nothing without a player. Exact float comparisons pick the announced enum value, and
     * the factor is saved in SDKManager before it is applied, so it is kept even when the device
     * rejects it and a toast is shown.
     */
    public void setAudioSpeed(float v) {
        if (mediaPlayer != null) {
            if(v == 0.5f) {
                GlobalDataManager.getInstance().audioSpeedChanged(AudioSpeed.SLOW);
            }
            if(v == 1.0f) {
                GlobalDataManager.getInstance().audioSpeedChanged(AudioSpeed.NORMAL);
            }
            if(v == 1.25f) {
                GlobalDataManager.getInstance().audioSpeedChanged(AudioSpeed.MEDIUM);
            }
            if(v == 2.0f) {
                GlobalDataManager.getInstance().audioSpeedChanged(LinkAudioView.AudioSpeed.MEDIUM_FAST);
            }
            if(v == 4.0f) {
                GlobalDataManager.getInstance().audioSpeedChanged(LinkAudioView.AudioSpeed.FAST);
            }
            SDKManager.getInstance().setLastAudioSpeed(v);
            try{
                // Reuses the player's current params when present, so only the speed changes.
                if (mediaPlayer.getPlaybackParams() != null) {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(v));
                } else {
                    mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(v));
                }
            }catch(Exception ex) {
                ex.printStackTrace();
                DialogUtils.displayToast(context,"Audio Speed is not supported in this device", Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        }
    }

    /**
     * Resolves this.audioPath: external links keep the given path, and local files go through
     * ConversionUtils by file name for reflowable books, or by folderName plus file name for
     * fixed-layout books.
     */
    public void setData(String audioPath, LinkVO aLinkObj, String folderName) {
        linkVO = aLinkObj;
        // A reflowable book's narration marks the words that its media overlays give this audio.
        if (bookType == EBookType.REFLOWEPUB) {
            // Keyed by the raw audioPath argument, before any resolution.
            audioSyncWords = SDKManager.getInstance().getAudioSyncSrcMap().get(audioPath);
        }
        if (aLinkObj.isExternal()) {
            this.audioPath = audioPath;
        } else {
            try {
                File file = new File(audioPath);

                if (file.exists()) {
                    switch (bookType) {
                        case REFLOWEPUB:
                            this.audioPath = (String) ConversionUtils.getAssetFromPath(context, audioPath, 0, file.getName());
                            break;
                        case FIXEDKITABOO:
                            this.audioPath = (String) ConversionUtils.getAssetFromPath(context, audioPath, 0, folderName + file.getName());
                            break;
                        default:
                            break;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A missing file, a failed lookup or another book type falls back to the given path,
            // but only while the field is still null.
            if (this.audioPath == null) {
                this.audioPath = audioPath;
            }
        }
    }

    /**
     * Applies SDKManager's stored speed; unlike setAudioSpeed there is no try, so a rejected speed
     * throws to the caller.
     */
    public void setLastAudioPlaySpeed(){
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
     * Needs rootView from buildView and a created player; the maximum is the duration, so progress
     * values are milliseconds.
     */
    public void setSeekBar() {
        seekBar = rootView.findViewById(R.id.seekbar);
        seekBar.setVisibility(showSeekBar ? View.VISIBLE : View.GONE);

        totalTimeView.setVisibility(View.GONE);

        currentTimeView.setVisibility(showCurrentTime ? View.VISIBLE : View.GONE);

        dragHandle.setVisibility(showDragHandle ? View.VISIBLE : View.GONE);
        seekBar.setMax(mediaPlayer.getDuration());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, so the progress loop's own setProgress calls do not move
                // playback.
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                    LinkAudioView.this.seekBar.setProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A drag pauses playback; releasing resumes it, shows the playing glyph and
                // restarts the progress loop.
                mediaPlayer.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                playButton.setText("K");
                mediaPlayer.start();
                android.os.Handler initialDelayHandler=new android.os.Handler();
                initialDelayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                },100);
                startProgressUpdates();

            }
        });
    }

    /**
     * Clears SDKManager's tap and swipe-audio flags; each progress tick calls it while the player
     * is playing.
     */
    private void clearTapFlags() {
        if (SDKManager.getInstance().isTapInProgress()) {
            SDKManager.getInstance().setTapInProgress(false);
        }
        if (SDKManager.getInstance().isLastSwipeAudioInProgress()) {
            SDKManager.getInstance().setLastSwipeAudioInProgress(false);
        }
    }

    /**
     * Polls every 100 ms until a player exists, then toggles it through playAudio. These retries
     * are separate runnables from progressRunnable, so close() does not remove them.
     */
    private void resumeWhenReady() {
        if (mediaPlayer == null) {
            if(progressHandler!=null){
                // retry until the player exists
                progressHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resumeWhenReady();
                    }
                },100);
                return;
            }
        }
        playAudio();
    }
    /**
     * Updates the display once, then schedules itself again after 100 ms.
     */
    private void startProgressUpdates() {

        // The seek bar, the time text such as "01:05 /  03:20" and the saved position are updated
        // only outside auto play, read-to-me and let-me-read modes; word marking runs in every
        // mode.
        if(!GlobalDataManager.getInstance().getLocalBookData().isIsReadAloudAutoPlay() &&  !GlobalDataManager.getInstance().getLocalBookData().isReadToMe() && !GlobalDataManager.getInstance().getLocalBookData().isLetMeRead()) {
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            currentTimeView.setText(getUpdatedTime(mediaPlayer.getCurrentPosition()) + " /  " + getUpdatedTime(mediaPlayer.getDuration()));
            SDKManager.getInstance().setCurrentAudioPosition(mediaPlayer.getCurrentPosition());
        }
        if (audioSyncWords != null) {
            markAudioWord(mediaPlayer.getCurrentPosition());
        }

        // Each call stores a new runnable, so close() can cancel only the latest. It re-enters
        // only while a player exists and plays, so a pause ends the loop and playAudio restarts
        // it.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    clearTapFlags();
                    startProgressUpdates();
                }
            }
        };
        progressHandler.postDelayed(progressRunnable, 100);
    }

    /**
     * The last word whose clip the audio has reached becomes SDKManager's word, and the reflowable
     * pages are told to mark it when it changes.
     */
    private void markAudioWord(int position) {
        // Stays empty when no word has started yet, which clears the marked word.
        String wordId = "";
        // With word starts at 0, 400 and 900 ms and position 650, the second word is the last one
        // reached and wins; the result follows list order.
        for (AudioSyncWordInfo word : audioSyncWords) {
            if (word.getStartMillis() <= position) {
                wordId = word.getWordId();
            }
        }
        // Notifies only on change, so each word is reported once however many ticks fall inside
        // it.
        if (!wordId.equals(SDKManager.getInstance().getWordId())) {
            SDKManager.getInstance().setWordId(wordId);
            GlobalDataManager.getInstance().resumeAudioSync();
        }
    }

    /**
     * Like setAudioSpeed but with no player check, no announcement, no saving and no error
     * handling.
     */
    public void setSpeed(Float speed) {
        if (mediaPlayer.getPlaybackParams() != null) {
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
        } else {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    /**
     * Returning false marks the error as not handled, which makes MediaPlayer go on to its
     * completion callback when this listener is set on it.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        return false;
    }
}
