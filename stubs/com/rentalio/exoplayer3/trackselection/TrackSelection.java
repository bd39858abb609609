// Stand-in for ExoPlayer 2.9's trackselection.TrackSelection, under the renamed package.
package com.rentalio.exoplayer3.trackselection;

/**
 * A selection of tracks for one renderer.
 */
public interface TrackSelection {

    /**
     * Creates track selections; a DefaultTrackSelector is built with one.
     */
    interface Factory {
    }
}
