// Stand-in for ExoPlayer 2.9's source.TrackGroupArray, under the renamed package.
package com.rentalio.exoplayer3.source;

/**
 * The track groups of one renderer, or of all of a player's media.
 */
public final class TrackGroupArray {

    public final int length;
    /**
     * Arrays here are equal only to themselves; ExoPlayer's compare their groups.
     */
    private final TrackGroup[] trackGroups;

    public TrackGroupArray(TrackGroup... trackGroups) {
        this.trackGroups = trackGroups;
        this.length = trackGroups.length;
    }

    public TrackGroup get(int index) {
        return trackGroups[index];
    }
}
