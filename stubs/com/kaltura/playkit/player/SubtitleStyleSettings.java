// Stand-in for the Kaltura Playkit's com.kaltura.playkit.player.SubtitleStyleSettings.
package com.kaltura.playkit.player;

/**
 * A named caption style. The stand-in player draws no captions; it reports the style's name when
 * it applies the style.
 */
public class SubtitleStyleSettings {

    private final String styleName;

    public SubtitleStyleSettings(String styleName) {
        this.styleName = styleName;
    }

    public String getStyleName() {
        return styleName;
    }

    public SubtitleStyleSettings setSubtitlePosition(PKSubtitlePosition subtitlePosition) {
        // The position is dropped in this stub; Playkit's SubtitleStyleSettings keeps it.
        return this;
    }
}
