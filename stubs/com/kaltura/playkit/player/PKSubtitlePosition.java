// Stand-in for the Kaltura Playkit's com.kaltura.playkit.player.PKSubtitlePosition.
package com.kaltura.playkit.player;

/**
 * Where captions are placed. The stand-in player draws no captions, so the placement has no
 * effect.
 */
public class PKSubtitlePosition {

    /**
     * The flag is dropped, where Playkit's PKSubtitlePosition keeps it.
     */
    public PKSubtitlePosition(boolean overrideInlineCueConfig) {
    }
}
