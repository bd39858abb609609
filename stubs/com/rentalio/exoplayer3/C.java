// Stand-in for ExoPlayer 2.9's com.google.android.exoplayer2.C (constants), under the renamed package.
package com.rentalio.exoplayer3;

/**
 * Constants shared by the player classes.
 */
public final class C {

    /** An unknown time or duration, in milliseconds. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** Track types, the values MappedTrackInfo.getRendererType returns. */
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;

    private C() {
    }
}
