// Stand-in for ExoPlayer 2.9's source.ExtractorMediaSource, under the renamed package.
package com.rentalio.exoplayer3.source;

import android.net.Uri;
import android.os.Handler;

import com.rentalio.exoplayer3.extractor.DefaultExtractorsFactory;
import com.rentalio.exoplayer3.upstream.DataSource;

/**
 * A media file (audio or video) at a URI: a local path, a file: or content: URI, or an http(s)
 * URL. The stand-in player reads its duration and tracks itself, so the data source factory, the
 * extractors and the event handler are taken without effect.
 */
public final class ExtractorMediaSource implements MediaSource {

    private final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            DefaultExtractorsFactory extractorsFactory, Handler eventHandler, Object eventListener) {
        this(uri);
    }

    private ExtractorMediaSource(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Creates ExtractorMediaSources that read through one data source factory.
     */
    public static final class Factory {

        /**
         * The factory is dropped here; ExoPlayer's Factory hands it to every source it creates.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }
}
