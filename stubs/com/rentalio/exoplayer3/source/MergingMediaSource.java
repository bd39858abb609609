// Stand-in for ExoPlayer 2.9's source.MergingMediaSource, under the renamed package.
package com.rentalio.exoplayer3.source;

/**
 * Plays several sources on one timeline, for example a video with a caption track: the player
 * offers the tracks of all of them.
 */
public final class MergingMediaSource implements MediaSource {

    private final MediaSource[] mediaSources;

    /**
     * Takes any sources, without ExoPlayer's period-count check while preparing.
     */
    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    public MediaSource[] getMediaSources() {
        return mediaSources;
    }
}
