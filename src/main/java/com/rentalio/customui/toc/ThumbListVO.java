/*
 * A three-string record for one page thumbnail, in which all values start null and are kept
 * exactly as set.
 */
package com.rentalio.customui.toc;

/**
 * One page of the fixed-layout EPUB's thumbnail list: the label shown, the page index as text and
 * the page's file.
 */
public class ThumbListVO {
    private String text;
    /**
     * The index is text, so code that needs a number must parse it and handle null or non-numeric
     * input.
     */
    private String value;
    private String src;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
