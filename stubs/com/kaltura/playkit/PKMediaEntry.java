// Stand-in for the Kaltura Playkit's com.kaltura.playkit.PKMediaEntry.
package com.kaltura.playkit;

import com.kaltura.playkit.player.TextTrack;

import java.util.List;

/**
 * A media entry as the OVP provider delivers it: its entry id, its duration in milliseconds and
 * its caption tracks. The stand-in has no server, so the host or test puts the entries with
 * KalturaOvpPlayer.putMediaEntry.
 */
public class PKMediaEntry {

    private final String id;
    private final long duration;
    private final List<TextTrack> textTracks;

    public PKMediaEntry(String id, long duration, List<TextTrack> textTracks) {
        this.id = id;
        this.duration = duration;
        this.textTracks = textTracks;
    }

    public String getId() {
        return id;
    }

    public long getDuration() {
        return duration;
    }

    public List<TextTrack> getTextTracks() {
        return textTracks;
    }
}
