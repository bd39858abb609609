/*
 * A two-string record for one contents row, in which both fields start null and are kept exactly
 * as set.
 */
package com.rentalio.customui.toc;

/**
 * One entry of a book's table of contents: its title and the file (base URL) it opens.
 */
public class TableOfContentVO {
    private String title;
    private String mBaseUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getmBaseUrl() {
        // Returned as stored, because nothing here resolves it against the book.
        return mBaseUrl;
    }

    public void setmBaseUrl(String mBaseUrl) {
        this.mBaseUrl = mBaseUrl;
    }
}
