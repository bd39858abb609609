// Stand-in for the Kaltura Player's com.kaltura.tvplayer.KalturaPlayer.
package com.kaltura.tvplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kaltura.android.exoplayer2.C;
import com.kaltura.netkit.utils.ErrorElement;
import com.kaltura.playkit.PKEvent;
import com.kaltura.playkit.PKMediaEntry;
import com.kaltura.playkit.PlayerEvent;
import com.kaltura.playkit.PlayerState;
import com.kaltura.playkit.player.AudioTrack;
import com.kaltura.playkit.player.PKAspectRatioResizeMode;
import com.kaltura.playkit.player.PKTracks;
import com.kaltura.playkit.player.TextTrack;
import com.kaltura.playkit.player.VideoTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player that keeps its own clock instead of streaming. loadMedia finds the entry among those
 * put with KalturaOvpPlayer.putMediaEntry; its tracks are one adaptive video track, no separate
 * audio track, and, when the entry has captions, a "none" text track followed by the entry's
 * ones, with "none" selected. The position advances with SystemClock.elapsedRealtime() while the
 * player is ready and playing, up to the entry's duration. Events go to the listeners added for
 * their type, on the main thread; loading happens through the main looper, after the call
 * returns.
 */
public class KalturaPlayer {

    private static final String NONE_TRACK_LANGUAGE = "none";

    private final Context context;
    private final PlayerInitOptions initOptions;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Registration<?>> registrations = new CopyOnWriteArrayList<>();

    private FrameLayout playerView;
    private PKMediaEntry mediaEntry;
    private PlayerState state = PlayerState.IDLE;
    private PKTracks tracks;
    private TextTrack selectedTextTrack;
    private PKAspectRatioResizeMode resizeMode;
    private boolean playing;
    /** The position at clockStartMs; while ready and playing it advances from there. */
    private long positionMs;
    private long clockStartMs;

    KalturaPlayer(Context context, PlayerInitOptions initOptions) {
        this.context = context;
        this.initOptions = initOptions;
    }

    /**
     * Reports the events of the type to the listener. The group would serve to remove listeners
     * together, which callers never do.
     */
    public <E extends PKEvent> void addListener(Object groupId, Class<E> type, PKEvent.Listener<E> listener) {
        registrations.add(new Registration<>(type, listener));
    }

    /**
     * Sizes the view the video is shown in, creating it on the first call.
     */
    public void setPlayerView(int width, int height) {
        if (playerView == null) {
            playerView = new FrameLayout(context);
        }
        playerView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    /**
     * The view the video is shown in; null until setPlayerView. The stand-in draws no frames.
     */
    public View getPlayerView() {
        return playerView;
    }

    /**
     * Loads the options' entry. The callback gets the entry, or an error when no entry with that
     * id was put. A loaded entry is prepared at the options' start position: the player reports
     * LOADING, the tracks, the caption style of the init options, then READY, and plays if the
     * init options say auto-play.
     */
    public void loadMedia(OVPMediaOptions mediaOptions, OnEntryLoadListener listener) {
        handler.post(() -> {
            String entryId = mediaOptions.mediaAsset.getEntryId();
            PKMediaEntry entry = KalturaOvpPlayer.findMediaEntry(entryId);
            if (entry == null) {
                listener.onEntryLoadComplete(mediaOptions, null, new ErrorElement("No entry " + entryId));
                return;
            }
            mediaEntry = entry;
            listener.onEntryLoadComplete(mediaOptions, entry, null);
            prepare(mediaOptions.startPosition * 1000);
        });
    }

    private void prepare(long startPositionMs) {
        positionMs = Math.min(startPositionMs, mediaEntry.getDuration());
        setState(PlayerState.LOADING);
        ArrayList<VideoTrack> videoTracks = new ArrayList<>();
        videoTracks.add(new VideoTrack(0, true));
        ArrayList<TextTrack> textTracks = new ArrayList<>();
        if (!mediaEntry.getTextTracks().isEmpty()) {
            textTracks.add(new TextTrack(NONE_TRACK_LANGUAGE, NONE_TRACK_LANGUAGE, null));
            textTracks.addAll(mediaEntry.getTextTracks());
        }
        selectedTextTrack = textTracks.isEmpty() ? null : textTracks.get(0);
        tracks = new PKTracks(videoTracks, new ArrayList<AudioTrack>(), textTracks, 0, 0, 0);
        emit(new PlayerEvent.TracksAvailable(tracks));
        if (initOptions.subtitleStyle != null) {
            emit(new PlayerEvent.SubtitlesStyleChanged(initOptions.subtitleStyle.getStyleName()));
        }
        setState(PlayerState.READY);
        if (initOptions.autoPlay) {
            play();
        }
    }

    /**
     * The loaded entry, or null before an entry has loaded.
     */
    public PKMediaEntry getMediaEntry() {
        return mediaEntry;
    }

    /**
     * Plays once the player is ready (at once if it is).
     */
    public void play() {
        holdPosition();
        // In this stub, play and pause emit no event. Playkit reports PlayerEvent.play, playing
        // and pause, so listeners added for those types never hear from this player.
        playing = true;
    }

    public void pause() {
        holdPosition();
        playing = false;
    }

    /**
     * Moves to positionMs, kept within 0 and the duration.
     */
    public void seekTo(long positionMs) {
        long target = Math.max(positionMs, 0);
        if (mediaEntry != null) {
            target = Math.min(target, mediaEntry.getDuration());
        }
        // This stub emits no seeking or seeked event, unlike Playkit, which reports both around a
        // seek.
        this.positionMs = target;
        clockStartMs = SystemClock.elapsedRealtime();
    }

    public long getCurrentPosition() {
        if (state == PlayerState.READY && playing) {
            long played = SystemClock.elapsedRealtime() - clockStartMs;
            // The position stops at the duration, but nothing reports the end. Playkit emits
            // PlayerEvent.ended and the ENDED state, while this stub stays READY and playing.
            return Math.min(positionMs + played, mediaEntry.getDuration());
        }
        return positionMs;
    }

    /**
     * The entry's duration in milliseconds, or C.TIME_UNSET before an entry has loaded.
     */
    public long getDuration() {
        return mediaEntry == null ? C.TIME_UNSET : mediaEntry.getDuration();
    }

    /**
     * How far the media is available: all of a loaded entry, as nothing is streamed.
     */
    public long getBufferedPosition() {
        return mediaEntry == null ? 0 : mediaEntry.getDuration();
    }

    /**
     * Selects the text track with the unique id and reports the change; other ids change nothing.
     */
    public void changeTrack(String uniqueId) {
        if (tracks == null) {
            return;
        }
        for (TextTrack textTrack : tracks.getTextTracks()) {
            if (textTrack.getUniqueId().equals(uniqueId)) {
                if (textTrack != selectedTextTrack) {
                    selectedTextTrack = textTrack;
                    emit(new PlayerEvent.TextTrackChanged(textTrack));
                }
                return;
            }
        }
    }

    /**
     * How the video fills the player view; kept only, as the stand-in draws no video.
     */
    public void updateSurfaceAspectRatioResizeMode(PKAspectRatioResizeMode resizeMode) {
        this.resizeMode = resizeMode;
    }

    /**
     * The app went to the background: playback pauses.
     */
    public void onApplicationPaused() {
        pause();
    }

    /**
     * The app came back. The stand-in holds no decoder or surface to restore; callers call play()
     * to go on.
     */
    public void onApplicationResumed() {
    }

    /**
     * Stops for good: nothing more is loaded or reported.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        holdPosition();
        playing = false;
        registrations.clear();
        state = PlayerState.IDLE;
    }

    private void setState(PlayerState newState) {
        holdPosition();
        state = newState;
        emit(new PlayerEvent.StateChanged(newState));
    }

    /**
     * Takes the current position as the clock's new starting point.
     */
    private void holdPosition() {
        positionMs = getCurrentPosition();
        clockStartMs = SystemClock.elapsedRealtime();
    }

    private void emit(PKEvent event) {
        for (Registration<?> registration : registrations) {
            registration.deliver(event);
        }
    }

    /**
     * Called when loadMedia has found the entry (error is null) or not (entry is null).
     */
    public interface OnEntryLoadListener {

        void onEntryLoadComplete(MediaOptions mediaOptions, PKMediaEntry entry, ErrorElement error);
    }

    /**
     * A listener and the event type it was added for.
     */
    private static final class Registration<E extends PKEvent> {

        private final Class<E> type;
        private final PKEvent.Listener<E> listener;

        Registration(Class<E> type, PKEvent.Listener<E> listener) {
            this.type = type;
            this.listener = listener;
        }

        void deliver(PKEvent event) {
            if (type.isInstance(event)) {
                listener.onEvent(type.cast(event));
            }
        }
    }
}
