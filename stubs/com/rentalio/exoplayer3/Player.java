// Stand-in for ExoPlayer 2.9's Player interface, under the renamed package.
package com.rentalio.exoplayer3;

import com.rentalio.exoplayer3.source.TrackGroupArray;
import com.rentalio.exoplayer3.trackselection.TrackSelectionArray;

/**
 * A media player: its playback states, play/pause, and the listener it reports to.
 */
public interface Player {

    /** Not prepared, stopped, or failed. */
    int STATE_IDLE = 1;
    /** Preparing: the media is being read. */
    int STATE_BUFFERING = 2;
    /** Ready: plays when playWhenReady is set. */
    int STATE_READY = 3;
    /** The end of the media has been reached. */
    int STATE_ENDED = 4;

    boolean getPlayWhenReady();

    /**
     * Plays while ready when true, pauses when false.
     */
    void setPlayWhenReady(boolean playWhenReady);

    /**
     * Receives the player's events, on the main thread. Each method does nothing by default.
     */
    interface EventListener {

        /**
         * The tracks of the prepared media, or the selection among them, have changed.
         */
        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        /**
         * The player has started (true) or finished (false) reading the media.
         */
        default void onLoadingChanged(boolean isLoading) {
        }

        /**
         * playWhenReady or the playback state (one of the STATE_ values) has changed.
         */
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        /**
         * Playback failed; the player is now in STATE_IDLE.
         */
        default void onPlayerError(ExoPlaybackException error) {
        }
    }
}
