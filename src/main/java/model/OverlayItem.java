/*
 * Immutable value that pairs a text element's id and text with an audio file and its clip bounds.
 * The constructor sets all five values once.
 */
package model;

/**
 * One media-overlay entry of a chapter: the text element and the audio clip read with it.
 */
public class OverlayItem {

    private final String parId;
    private final String text;
    private final String audio;
    /**
     * The clip bounds stay as the strings that were passed in and are never parsed, so nothing
     * here checks that the start comes before the end.
     */
    private final String clipStart;
    private final String clipEnd;

    public OverlayItem(String parId, String text, String audio, String clipStart, String clipEnd) {
        this.parId = parId;
        this.text = text;
        this.audio = audio;
        this.clipStart = clipStart;
        this.clipEnd = clipEnd;
    }

    public String getParId() {
        return parId;
    }

    public String getText() {
        return text;
    }

    public String getAudio() {
        return audio;
    }

    public String getClipStart() {
        return clipStart;
    }

    public String getClipEnd() {
        return clipEnd;
    }
}
