// Stand-in for the Kaltura Playkit's com.kaltura.playkit.player.VideoTrack.
package com.kaltura.playkit.player;

/**
 * A video track: its bit rate (0 when unknown) and whether it adapts to the bandwidth.
 */
public class VideoTrack {

    private final long bitrate;
    private final boolean adaptive;

    public VideoTrack(long bitrate, boolean adaptive) {
        this.bitrate = bitrate;
        this.adaptive = adaptive;
    }

    public long getBitrate() {
        return bitrate;
    }

    public boolean isAdaptive() {
        return adaptive;
    }
}
