// Stand-in for com.kaltura.android.exoplayer2.Timeline (Kaltura's re-packaged ExoPlayer).
package com.kaltura.android.exoplayer2;

/**
 * The structure of the media a player plays, passed to Player.Listener.onTimelineChanged.
 */
public abstract class Timeline {
}
