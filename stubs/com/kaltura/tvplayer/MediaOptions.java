// Stand-in for the Kaltura Player's com.kaltura.tvplayer.MediaOptions.
package com.kaltura.tvplayer;

import com.kaltura.tvplayer.playlist.CountDownOptions;

/**
 * How a media entry is loaded: the position to start at, in seconds, and the playlist count-down.
 */
public abstract class MediaOptions {

    public long startPosition;
    public CountDownOptions playlistCountDownOptions;
}
