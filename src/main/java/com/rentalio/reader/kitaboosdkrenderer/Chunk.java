/*
 * Holds a piece of content with its language and MIME type in public mutable fields.
 */
package com.rentalio.reader.kitaboosdkrenderer;

public class Chunk {
    public  String content;
    public  String lang;
    public  String mimeType;

    public Chunk(String content, String lang, String mimeType) {
        this.content = content;
        this.lang = lang;
        this.mimeType = mimeType;
    }
}
