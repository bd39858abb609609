// Stand-in for ExoPlayer 2.9's Format, under the renamed package.
package com.rentalio.exoplayer3;

/**
 * Describes one track: a video track's size, an audio or text track's label, a text track's MIME
 * type and language. Unknown values are null or NO_VALUE.
 */
public final class Format {

    /** An unknown or unset int value. */
    public static final int NO_VALUE = -1;
    /** A text sample's times are relative to the media it is merged with. */
    public static final long OFFSET_SAMPLE_RELATIVE = Long.MAX_VALUE;

    public final String sampleMimeType;
    public final String language;
    public final String label;
    public final int width;
    public final int height;

    Format(String sampleMimeType, String language, String label, int width, int height) {
        this.sampleMimeType = sampleMimeType;
        this.language = language;
        this.label = label;
        this.width = width;
        this.height = height;
    }

    /**
     * A text track, such as a SubRip or WebVTT caption file. The stand-in keeps the MIME type and
     * language; id, codecs, bit rate, selection flags, DRM data and sample offset are taken
     * without effect.
     */
    public static Format createTextSampleFormat(String id, String sampleMimeType, String codecs,
            int bitrate, int selectionFlags, String language, Object drmInitData, long subsampleOffsetUs) {
        return new Format(sampleMimeType, language, null, NO_VALUE, NO_VALUE);
    }
}
