// Stand-in for ExoPlayer 2.9's upstream.DefaultDataSourceFactory, under the renamed package.
package com.rentalio.exoplayer3.upstream;

import android.content.Context;

/**
 * Data sources for local files, content: URIs and http(s) URLs. The stand-in player reads media
 * through the platform, so the user agent is taken without effect.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    /**
     * Keeps neither argument; it creates no data sources.
     */
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
