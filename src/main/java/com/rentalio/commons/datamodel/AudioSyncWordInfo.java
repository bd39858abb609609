/*
 * Wraps an OverlayItem and derives two values from its strings: the word's element id, cut from
 * the text after the '#', and the clip start as whole milliseconds parsed from a SMIL clock value.
 * Nothing is cached, so each call parses again.
 */
package com.rentalio.commons.datamodel;

import model.OverlayItem;

/**
 * One word of a read-aloud audio in the audio sync lists of SDKManager and LinkAudioView: a par
 * of a chapter's media overlay, whose text is the word's element ("chapter.xhtml#w1") and whose
 * clip is where the audio reads it.
 */
public class AudioSyncWordInfo extends OverlayItem {

    public AudioSyncWordInfo(String parId, String text, String audio, String clipStart, String clipEnd) {
        super(parId, text, audio, clipStart, clipEnd);
    }

    /**
     * The id of the word's element in its chapter.
     */
    public String getWordId() {
        // Takes everything after the first '#', so "p.xhtml#w12" gives "w12". With no '#', indexOf
        // is -1 and the whole text comes back.
        return getText().substring(getText().indexOf('#') + 1);
    }

    /**
     * Where the audio starts reading the word, in milliseconds.
     */
    public int getStartMillis() {
        return millis(getClipStart());
    }

    /**
     * A SMIL clock value in milliseconds: "0:00:01.5", "00:01.5", "1.5s", "1500ms", "0.5min" or
     * "1h"; a number alone is seconds, and none is 0.
     */
    private static int millis(String clock) {
        if (clock == null || clock.trim().isEmpty()) {
            return 0;
        }
        String value = clock.trim();
        double seconds = 0;
        // Each colon part multiplies the running total by 60: "0:00:01.5" gives ((0*60+0)*60+1.5)
        // = 1.5 s, which is 1500 ms.
        if (value.contains(":")) {
            for (String part : value.split(":")) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
        } else if (value.endsWith("ms")) {
            seconds = Double.parseDouble(value.substring(0, value.length() - 2)) / 1000;
        } else if (value.endsWith("min")) {
            // "0.5min" gives 0.5 * 60 = 30 s, which is 30000 ms.
            seconds = Double.parseDouble(value.substring(0, value.length() - 3)) * 60;
        } else if (value.endsWith("h")) {
            seconds = Double.parseDouble(value.substring(0, value.length() - 1)) * 3600;
        } else {
            // Strips a trailing "s" if present. Text that is not a number throws
            // NumberFormatException to the caller.
            seconds = Double.parseDouble(value.endsWith("s") ? value.substring(0, value.length() - 1) : value);
        }
        // Rounds to the nearest millisecond, so "1.0004s" gives 1000. The cast to int keeps only
        // the low 32 bits, so clips past about 24.8 days wrap around.
        return (int) Math.round(seconds * 1000);
    }
}
