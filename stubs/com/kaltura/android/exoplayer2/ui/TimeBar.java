// Stand-in for com.kaltura.android.exoplayer2.ui.TimeBar (Kaltura's re-packaged ExoPlayer).
package com.kaltura.android.exoplayer2.ui;

/**
 * A bar that shows the playback position and lets the user scrub to another.
 */
public interface TimeBar {

    /**
     * Receives the user's scrubbing; positions are in milliseconds.
     */
    interface OnScrubListener {

        void onScrubStart(TimeBar timeBar, long position);

        void onScrubMove(TimeBar timeBar, long position);

        void onScrubStop(TimeBar timeBar, long position, boolean canceled);
    }
}
