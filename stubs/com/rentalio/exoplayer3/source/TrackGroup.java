// Stand-in for ExoPlayer 2.9's source.TrackGroup, under the renamed package.
package com.rentalio.exoplayer3.source;

import com.rentalio.exoplayer3.Format;

/**
 * Tracks that carry the same content in different forms, such as one video at several sizes.
 */
public final class TrackGroup {

    public final int length;
    private final Format[] formats;

    /**
     * Accepts zero formats, which ExoPlayer's TrackGroup refuses.
     */
    public TrackGroup(Format... formats) {
        this.formats = formats;
        this.length = formats.length;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
