// Stand-in for com.kaltura.android.exoplayer2.C (Kaltura's re-packaged ExoPlayer constants).
package com.kaltura.android.exoplayer2;

/**
 * Constants of the player's time bar.
 */
public final class C {

    /** An unknown time or duration, in milliseconds. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    /** An unknown position. */
    public static final int POSITION_UNSET = -1;

    private C() {
    }
}
