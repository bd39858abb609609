// Stand-in for com.kaltura.android.exoplayer2.Player (Kaltura's re-packaged ExoPlayer), the listener types only.
package com.kaltura.android.exoplayer2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The player-level listener of Kaltura's ExoPlayer. The stand-in KalturaPlayer reports through
 * PlayerEvent listeners, not through this one.
 */
public interface Player {

    /**
     * Receives the player's changes. Each method does nothing by default.
     */
    interface Listener {

        default void onTimelineChanged(Timeline timeline, int reason) {
        }

        default void onPositionDiscontinuity(PositionInfo oldPosition, PositionInfo newPosition,
                @DiscontinuityReason int reason) {
        }

        default void onPlaybackStateChanged(int playbackState) {
        }
    }

    /**
     * A playback position, before or after a discontinuity.
     */
    final class PositionInfo {

        /**
         * Holds nothing and cannot be built, unlike ExoPlayer's PositionInfo, which has a public
         * constructor and fields such as positionMs.
         */
        private PositionInfo() {
        }
    }

    /**
     * Why the position jumped, such as a seek.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface DiscontinuityReason {
    }
}
