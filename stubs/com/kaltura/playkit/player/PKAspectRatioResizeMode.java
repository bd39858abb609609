// Stand-in for the Kaltura Playkit's com.kaltura.playkit.player.PKAspectRatioResizeMode.
package com.kaltura.playkit.player;

/**
 * How the video is fitted into the player view: fill stretches it to the view's size.
 */
public enum PKAspectRatioResizeMode {
    /**
     * Only fill; Playkit also has fit, fixedWidth, fixedHeight and zoom.
     */
    fill
}
