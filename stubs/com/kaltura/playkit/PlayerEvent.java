// Stand-in for the Kaltura Playkit's com.kaltura.playkit.PlayerEvent.
package com.kaltura.playkit;

import com.kaltura.playkit.player.PKTracks;
import com.kaltura.playkit.player.TextTrack;

/**
 * The player's events. Each static field is the type a listener is added for.
 */
public class PlayerEvent implements PKEvent {

    public static final Class<StateChanged> stateChanged = StateChanged.class;
    public static final Class<TracksAvailable> tracksAvailable = TracksAvailable.class;
    public static final Class<TextTrackChanged> textTrackChanged = TextTrackChanged.class;
    public static final Class<SubtitlesStyleChanged> subtitlesStyleChanged = SubtitlesStyleChanged.class;

    private PlayerEvent() {
    }

    /**
     * The player's state has changed.
     */
    public static final class StateChanged extends PlayerEvent {

        public final PlayerState newState;

        /**
         * Takes only the new state; Playkit's StateChanged also carries oldState.
         */
        public StateChanged(PlayerState newState) {
            this.newState = newState;
        }
    }

    /**
     * The tracks of the loaded entry are known.
     */
    public static final class TracksAvailable extends PlayerEvent {

        public final PKTracks tracksInfo;

        public TracksAvailable(PKTracks tracksInfo) {
            this.tracksInfo = tracksInfo;
        }
    }

    /**
     * Another caption track has been selected.
     */
    public static final class TextTrackChanged extends PlayerEvent {

        public final TextTrack newTrack;

        public TextTrackChanged(TextTrack newTrack) {
            this.newTrack = newTrack;
        }
    }

    /**
     * A caption style has been applied.
     */
    public static final class SubtitlesStyleChanged extends PlayerEvent {

        public final String styleName;

        public SubtitlesStyleChanged(String styleName) {
            this.styleName = styleName;
        }
    }
}
