// Stand-in for ExoPlayer 2.9's SimpleExoPlayer, under the renamed package.
package com.rentalio.exoplayer3;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.rentalio.exoplayer3.source.ExtractorMediaSource;
import com.rentalio.exoplayer3.source.MediaSource;
import com.rentalio.exoplayer3.source.MergingMediaSource;
import com.rentalio.exoplayer3.source.SingleSampleMediaSource;
import com.rentalio.exoplayer3.source.TrackGroup;
import com.rentalio.exoplayer3.source.TrackGroupArray;
import com.rentalio.exoplayer3.trackselection.DefaultTrackSelector;
import com.rentalio.exoplayer3.trackselection.MappingTrackSelector;
import com.rentalio.exoplayer3.trackselection.TrackSelectionArray;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player that keeps its own clock instead of decoding. prepare reads each media file's duration
 * and its video and audio tracks with MediaMetadataRetriever; caption sources add text tracks, and
 * so do caption files beside a local media file (its labelled text tracks).
 * Once ready, the position advances with SystemClock.elapsedRealtime() at the playback speed while
 * playWhenReady is set, and reaching the duration ends playback. Renderer 0 plays video, 1 audio
 * and 2 text; the track selector picks a track for each. Listeners are called on the main thread:
 * at once for changes the caller asks for, through the main looper for what the media brings
 * (ready, end, errors).
 */
public class SimpleExoPlayer implements Player {

    private static final int RENDERER_VIDEO = 0;
    private static final int RENDERER_AUDIO = 1;
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    private final Context context;
    private final DefaultTrackSelector trackSelector;
    /**
     * Media events always come through the main looper here. ExoPlayer uses the creating thread's
     * looper, or the main one when that thread has none.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endAction = this::onEnded;

    private MediaSource mediaSource;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private PlaybackParameters playbackParameters = new PlaybackParameters(1f);
    private long durationMs = C.TIME_UNSET;
    /** The position at clockStartMs; while ready and playing it advances from there. */
    private long positionMs;
    private long clockStartMs;
    private MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
    private TrackGroupArray trackGroups = new TrackGroupArray();
    private TrackSelectionArray trackSelections;

    SimpleExoPlayer(Context context, DefaultTrackSelector trackSelector) {
        this.context = context;
        this.trackSelector = trackSelector;
        trackSelector.init(() -> handler.post(this::selectTracks));
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts reading the source from position 0: the player is buffering until the media's
     * duration and tracks are known, then ready; a source that cannot be read reports an error.
     */
    public void prepare(MediaSource mediaSource) {
        handler.removeCallbacksAndMessages(null);
        this.mediaSource = mediaSource;
        // The clock of the media playing so far stops before its duration is dropped.
        playbackState = STATE_IDLE;
        durationMs = C.TIME_UNSET;
        positionMs = 0;
        setPlaybackState(STATE_BUFFERING);
        for (Player.EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        handler.post(this::load);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        holdPosition();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        notifyStateChanged();
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * The duration in milliseconds, or C.TIME_UNSET until the media has been read.
     */
    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        if (playbackState == STATE_READY && playWhenReady) {
            long played = (long) ((SystemClock.elapsedRealtime() - clockStartMs) * playbackParameters.speed);
            return Math.min(positionMs + played, durationMs);
        }
        return positionMs;
    }

    /**
     * Moves to positionMs, kept within 0 and the duration. Seeking back from the end makes the
     * player ready again.
     */
    public void seekTo(long positionMs) {
        long target = Math.max(positionMs, 0);
        if (durationMs != C.TIME_UNSET) {
            target = Math.min(target, durationMs);
        }
        this.positionMs = target;
        clockStartMs = SystemClock.elapsedRealtime();
        if (playbackState == STATE_ENDED && target < durationMs) {
            setPlaybackState(STATE_READY);
        } else {
            scheduleEnd();
        }
    }

    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        holdPosition();
        this.playbackParameters = playbackParameters;
        scheduleEnd();
    }

    /**
     * The format of the selected video track, or null when there is none.
     */
    public Format getVideoFormat() {
        // ExoPlayer sets this only once the video renderer has received the format; this stub
        // returns the selected track's format as soon as tracks are chosen.
        return trackSelections == null ? null : trackSelections.get(RENDERER_VIDEO);
    }

    /**
     * The format of the selected audio track, or null when there is none.
     */
    public Format getAudioFormat() {
        return trackSelections == null ? null : trackSelections.get(RENDERER_AUDIO);
    }

    /**
     * Stops playback and reading; the position is kept. The player is idle until prepared again.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        setPlaybackState(STATE_IDLE);
    }

    /**
     * Stops for good: nothing more is reported to the listeners.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        holdPosition();
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private void load() {
        List<TrackGroup> videoGroups = new ArrayList<>();
        List<TrackGroup> audioGroups = new ArrayList<>();
        List<TrackGroup> textGroups = new ArrayList<>();
        long duration;
        try {
            duration = read(mediaSource, videoGroups, audioGroups, textGroups);
        } catch (IOException e) {
            for (Player.EventListener listener : listeners) {
                listener.onLoadingChanged(false);
            }
            ExoPlaybackException error = new ExoPlaybackException(e);
            for (Player.EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
            setPlaybackState(STATE_IDLE);
            return;
        }
        durationMs = duration;
        positionMs = Math.min(positionMs, durationMs);
        List<TrackGroup> allGroups = new ArrayList<>(videoGroups);
        allGroups.addAll(audioGroups);
        allGroups.addAll(textGroups);
        trackGroups = new TrackGroupArray(allGroups.toArray(new TrackGroup[0]));
        mappedTrackInfo = new MappingTrackSelector.MappedTrackInfo(RENDERER_TYPES, new TrackGroupArray[] {
                new TrackGroupArray(videoGroups.toArray(new TrackGroup[0])),
                new TrackGroupArray(audioGroups.toArray(new TrackGroup[0])),
                new TrackGroupArray(textGroups.toArray(new TrackGroup[0]))});
        trackSelections = trackSelector.selectTracks(mappedTrackInfo);
        for (Player.EventListener listener : listeners) {
            listener.onLoadingChanged(false);
        }
        for (Player.EventListener listener : listeners) {
            listener.onTracksChanged(trackGroups, trackSelections);
        }
        setPlaybackState(STATE_READY);
    }

    /**
     * Adds the source's track groups to the lists and returns its duration in milliseconds
     * (C.TIME_UNSET for a caption source).
     */
    private long read(MediaSource source, List<TrackGroup> videoGroups, List<TrackGroup> audioGroups,
            List<TrackGroup> textGroups) throws IOException {
        if (source instanceof MergingMediaSource) {
            long duration = C.TIME_UNSET;
            for (MediaSource child : ((MergingMediaSource) source).getMediaSources()) {
                duration = Math.max(duration, read(child, videoGroups, audioGroups, textGroups));
            }
            return duration;
        }
        if (source instanceof SingleSampleMediaSource) {
            textGroups.add(new TrackGroup(((SingleSampleMediaSource) source).getFormat()));
            return C.TIME_UNSET;
        }
        Uri uri = ((ExtractorMediaSource) source).getUri();
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
                retriever.setDataSource(uri.toString(), new HashMap<>());
            } else {
                retriever.setDataSource(context, uri);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) {
                throw new IOException("No playable media at " + uri);
            }
            if ("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                videoGroups.add(new TrackGroup(new Format(null, null, null,
                        parseSize(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                        parseSize(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)))));
            }
            if ("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO))) {
                audioGroups.add(new TrackGroup(new Format(null, null, null, Format.NO_VALUE, Format.NO_VALUE)));
            }
            addCaptionFiles(uri, textGroups);
            return Long.parseLong(duration);
        } catch (RuntimeException e) {
            throw new IOException("Cannot read media at " + uri, e);
        }
    }

    /**
     * The caption files beside a local media file, named <media name>.<label>.srt or .vtt
     * ("video1.English.vtt" for "video1.mp4"), in name order: text tracks with that label.
     */
    private static void addCaptionFiles(Uri uri, List<TrackGroup> textGroups) {
        File media = new File(String.valueOf(uri.getPath()));
        String prefix = media.getName().replaceFirst("\\.[^.]*$", "") + ".";
        File[] captions = media.getAbsoluteFile().getParentFile().listFiles((dir, name) -> name.startsWith(prefix)
                && (name.endsWith(".srt") || name.endsWith(".vtt")));
        if (captions == null) {
            return;
        }
        Arrays.sort(captions);
        for (File caption : captions) {
            String name = caption.getName();
            textGroups.add(new TrackGroup(new Format(name.endsWith(".srt") ? "application/x-subrip" : "text/vtt", null,
                    name.substring(prefix.length(), name.length() - 4), Format.NO_VALUE, Format.NO_VALUE)));
        }
    }

    private static int parseSize(String value) {
        return value == null ? Format.NO_VALUE : Integer.parseInt(value);
    }

    /**
     * Selects the tracks again after the selector's parameters changed, and reports a changed
     * selection.
     */
    private void selectTracks() {
        if (mappedTrackInfo == null) {
            return;
        }
        TrackSelectionArray selections = trackSelector.selectTracks(mappedTrackInfo);
        if (!selections.equals(trackSelections)) {
            trackSelections = selections;
            for (Player.EventListener listener : listeners) {
                listener.onTracksChanged(trackGroups, trackSelections);
            }
        }
    }

    private void onEnded() {
        positionMs = durationMs;
        setPlaybackState(STATE_ENDED);
    }

    private void setPlaybackState(int playbackState) {
        holdPosition();
        this.playbackState = playbackState;
        scheduleEnd();
        notifyStateChanged();
    }

    /**
     * Takes the current position as the clock's new starting point.
     */
    private void holdPosition() {
        positionMs = getCurrentPosition();
        clockStartMs = SystemClock.elapsedRealtime();
    }

    /**
     * While ready and playing, ends playback when the clock reaches the duration.
     */
    private void scheduleEnd() {
        handler.removeCallbacks(endAction);
        if (playbackState == STATE_READY && playWhenReady) {
            long remainingMs = (long) Math.ceil((durationMs - positionMs) / playbackParameters.speed);
            handler.postDelayed(endAction, Math.max(remainingMs, 0));
        }
    }

    private void notifyStateChanged() {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
