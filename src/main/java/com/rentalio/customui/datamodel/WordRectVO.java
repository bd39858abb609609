/*
 * Mutable bean for one word's layout on a fixed page. The word, line and page ids are plain ints,
 * 0 until set.
 */
package com.rentalio.customui.datamodel;

import android.graphics.RectF;

/**
 * One word on a fixed-layout page: its box in page coordinates, its text, its word and line
 * numbers, and the id of the page it is on.
 */
public class WordRectVO {
    /**
     * Starts as an empty rect, so getRect is non-null until null is set. setRect keeps the
     * caller's rect itself, so later changes to that rect show here.
     */
    private RectF rect = new RectF();
    private String wordText;
    private int wordID;
    private int lineID;
    private int pageID;

    public RectF getRect() {
        return rect;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public String getWordText() {
        return wordText;
    }

    public void setWordText(String wordText) {
        this.wordText = wordText;
    }

    public int getWordID() {
        return wordID;
    }

    public void setWordID(int wordID) {
        this.wordID = wordID;
    }

    public int getLineID() {
        return lineID;
    }

    public void setLineID(int lineID) {
        this.lineID = lineID;
    }

    public int getPageID() {
        return pageID;
    }

    public void setPageID(int pageID) {
        this.pageID = pageID;
    }
}
