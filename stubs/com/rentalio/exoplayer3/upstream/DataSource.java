// Stand-in for ExoPlayer 2.9's upstream.DataSource, under the renamed package.
package com.rentalio.exoplayer3.upstream;

/**
 * Reads media data.
 */
public interface DataSource {

    /**
     * Creates the data sources a media source reads through.
     */
    interface Factory {
    }
}
