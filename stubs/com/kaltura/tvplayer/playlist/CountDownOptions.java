// Stand-in for the Kaltura Player's com.kaltura.tvplayer.playlist.CountDownOptions.
package com.kaltura.tvplayer.playlist;

/**
 * The count-down shown before a playlist's next entry. The stand-in plays single entries, so it
 * has no effect.
 */
public class CountDownOptions {

    public CountDownOptions() {
    }
}
