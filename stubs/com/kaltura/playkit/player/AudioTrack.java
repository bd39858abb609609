// Stand-in for the Kaltura Playkit's com.kaltura.playkit.player.AudioTrack.
package com.kaltura.playkit.player;

/**
 * An audio track and its label.
 */
public class AudioTrack {

    private final String label;

    public AudioTrack(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
