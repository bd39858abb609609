package com.rentalio.reader.kitaboosdkrenderer;

import java.util.List;

// This class represents a piece of content to be read.
public class ReadableContent {

    private String mTitle = "";
    private List<ReadableTextChunk> mTextChunks;

    public ReadableContent(String title, List<ReadableTextChunk> textChunks) {
        mTitle = title;
        mTextChunks = textChunks;
    }

    /**
     * Returns the very list passed to the constructor, so outside changes show here; may be null.
     */
    public List<ReadableTextChunk> getTextChunks() {
        return mTextChunks;
    }

    public String getTitle() {
        return mTitle;
    }

}
