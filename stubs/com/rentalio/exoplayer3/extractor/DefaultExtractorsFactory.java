// Stand-in for ExoPlayer 2.9's extractor.DefaultExtractorsFactory, under the renamed package.
package com.rentalio.exoplayer3.extractor;

/**
 * The container formats ExtractorMediaSource reads. The stand-in player leaves reading the media
 * to the platform, so this carries nothing.
 */
public final class DefaultExtractorsFactory {

    public DefaultExtractorsFactory() {
    }
}
