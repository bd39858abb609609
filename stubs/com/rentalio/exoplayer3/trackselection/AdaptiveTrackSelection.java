// Stand-in for ExoPlayer 2.9's trackselection.AdaptiveTrackSelection, under the renamed package.
package com.rentalio.exoplayer3.trackselection;

import com.rentalio.exoplayer3.upstream.DefaultBandwidthMeter;

/**
 * Adapts the selected track of a group to the bandwidth. The stand-in player streams nothing, so
 * it keeps the track the DefaultTrackSelector selects.
 */
public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    /**
     * The factory a DefaultTrackSelector is built with.
     */
    public static final class Factory implements TrackSelection.Factory {

        public Factory() {
        }

        /**
         * Ignores the meter, which ExoPlayer's factory uses to estimate bandwidth.
         */
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
