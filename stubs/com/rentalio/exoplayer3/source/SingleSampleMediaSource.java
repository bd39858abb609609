// Stand-in for ExoPlayer 2.9's source.SingleSampleMediaSource, under the renamed package.
package com.rentalio.exoplayer3.source;

import android.net.Uri;

import com.rentalio.exoplayer3.Format;
import com.rentalio.exoplayer3.upstream.DataSource;

/**
 * A single-sample track, such as a caption file, described by its format. It gives the player a
 * text track; the stand-in player does not read or show the captions themselves.
 */
public final class SingleSampleMediaSource implements MediaSource {

    private final Format format;

    /**
     * Keeps only the format; ExoPlayer also keeps the uri, factory and duration.
     */
    public SingleSampleMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Format format, long durationUs) {
        this.format = format;
    }

    public Format getFormat() {
        return format;
    }
}
