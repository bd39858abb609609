// Stand-in for the Kaltura Playkit's com.kaltura.playkit.player.TextTrack.
package com.kaltura.playkit.player;

/**
 * A caption track: the id KalturaPlayer.changeTrack selects it by, its language and its label
 * (null when it has none).
 */
public class TextTrack {

    private final String uniqueId;
    private final String language;
    private final String label;

    public TextTrack(String uniqueId, String language, String label) {
        this.uniqueId = uniqueId;
        this.language = language;
        this.label = label;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getLanguage() {
        return language;
    }

    public String getLabel() {
        return label;
    }
}
