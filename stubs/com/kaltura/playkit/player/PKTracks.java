// Stand-in for the Kaltura Playkit's com.kaltura.playkit.player.PKTracks.
package com.kaltura.playkit.player;

import java.util.ArrayList;

/**
 * The tracks of a loaded entry, with the index of the video, the audio and the text track selected at first.
 */
public class PKTracks {

    private final ArrayList<VideoTrack> videoTracks;
    private final ArrayList<AudioTrack> audioTracks;
    private final ArrayList<TextTrack> textTracks;
    private final int defaultVideoTrackIndex;
    private final int defaultAudioTrackIndex;
    private final int defaultTextTrackIndex;

    public PKTracks(ArrayList<VideoTrack> videoTracks, ArrayList<AudioTrack> audioTracks,
            ArrayList<TextTrack> textTracks, int defaultVideoTrackIndex, int defaultAudioTrackIndex,
            int defaultTextTrackIndex) {
        this.videoTracks = videoTracks;
        this.audioTracks = audioTracks;
        this.textTracks = textTracks;
        this.defaultVideoTrackIndex = defaultVideoTrackIndex;
        this.defaultAudioTrackIndex = defaultAudioTrackIndex;
        this.defaultTextTrackIndex = defaultTextTrackIndex;
    }

    public ArrayList<VideoTrack> getVideoTracks() {
        return videoTracks;
    }

    public ArrayList<AudioTrack> getAudioTracks() {
        return audioTracks;
    }

    public ArrayList<TextTrack> getTextTracks() {
        return textTracks;
    }

    public int getDefaultVideoTrackIndex() {
        return defaultVideoTrackIndex;
    }

    public int getDefaultAudioTrackIndex() {
        return defaultAudioTrackIndex;
    }

    public int getDefaultTextTrackIndex() {
        return defaultTextTrackIndex;
    }
}
