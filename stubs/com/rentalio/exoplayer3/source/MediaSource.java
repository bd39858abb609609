// Stand-in for ExoPlayer 2.9's source.MediaSource, under the renamed package.
package com.rentalio.exoplayer3.source;

/**
 * Media that a player can be prepared with: ExtractorMediaSource, SingleSampleMediaSource, or a
 * MergingMediaSource of them.
 */
public interface MediaSource {
}
