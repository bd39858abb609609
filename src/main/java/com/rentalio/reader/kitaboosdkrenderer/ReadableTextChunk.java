package com.rentalio.reader.kitaboosdkrenderer;

// This class represents a piece of text to be read.
public class ReadableTextChunk {

    // The text to read.
    public String mText;

    // The locale of the text to read.
    public String mLocale;

    /**
     * Fields are public and mutable; text and locale are not checked.
     */
    public ReadableTextChunk(String text, String locale) {
        mText = text;
        mLocale = locale;
    }

}
