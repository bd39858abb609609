// Stand-in for the Kaltura Player's com.kaltura.tvplayer.PlayerInitOptions.
package com.kaltura.tvplayer;

import com.kaltura.playkit.player.SubtitleStyleSettings;

/**
 * How a player is created: whether a loaded entry starts playing by itself, and the caption style
 * applied to it. The stand-in serves one set of entries, so the partner id has no effect.
 */
public class PlayerInitOptions {

    boolean autoPlay;
    SubtitleStyleSettings subtitleStyle;

    public PlayerInitOptions(int partnerId) {
    }

    public PlayerInitOptions setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public PlayerInitOptions setSubtitleStyle(SubtitleStyleSettings subtitleStyle) {
        this.subtitleStyle = subtitleStyle;
        return this;
    }
}
