// Stand-in for the Kaltura Playkit's com.kaltura.playkit.PlayerState.
package com.kaltura.playkit;

/**
 * The state of a KalturaPlayer: IDLE before media is loaded and after it is destroyed, LOADING
 * while the loaded entry is prepared, READY once it can play.
 */
public enum PlayerState {
    /**
     * No BUFFERING, which Playkit's PlayerState also has.
     */
    IDLE,
    LOADING,
    READY
}
