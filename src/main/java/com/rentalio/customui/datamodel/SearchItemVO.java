/*
 * Mutable, Serializable bean for one search result. Every value except searchIndex is text, so
 * page and display numbers are never compared or sorted numerically here. The page number locates
 * the page, while the display number is the label shown to the reader.
 */
package com.rentalio.customui.datamodel;

import java.io.Serializable;

/**
 * One search hit: the page it is on (page number and the number shown to the reader), the text
 * around the match, its chapter and TOC title, and which match on the page it is.
 */
public class SearchItemVO implements Serializable {
    private String _pageNumber;
    private String _displayNumber;
    /**
     * The snippet is kept as given; nothing here trims it or marks the match.
     */
    private String _pageTextData;
    private String chapterName;
    private String tocTitle;
    /**
     * Held as a separate value next to chapterName and tocTitle; nothing here fills one from
     * another.
     */
    private String chapterTitleEpub;
    private String chapterIdEpub;
    /**
     * Ordinal of the match on its page, 0 until set. It is what tells apart two hits that share a
     * page.
     */
    private int searchIndex;

    public String get_pageNumber() {
        return _pageNumber;
    }

    public void set_pageNumber(String _pageNumber) {
        this._pageNumber = _pageNumber;
    }

    public String get_displayNumber() {
        return _displayNumber;
    }

    public void set_displayNumber(String _displayNumber) {
        this._displayNumber = _displayNumber;
    }

    public String get_pageTextData() {
        return _pageTextData;
    }

    public void set_pageTextData(String _pageTextData) {
        this._pageTextData = _pageTextData;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getTocTitle() {
        return tocTitle;
    }

    public void setTocTitle(String tocTitle) {
        this.tocTitle = tocTitle;
    }

    public String getChapterTitleEpub() {
        return chapterTitleEpub;
    }

    public void setChapterTitleEpub(String chapterTitleEpub) {
        this.chapterTitleEpub = chapterTitleEpub;
    }

    public String getChapterIdEpub() {
        return chapterIdEpub;
    }

    public void setChapterIdEpub(String chapterIdEpub) {
        this.chapterIdEpub = chapterIdEpub;
    }

    public int getSearchIndex() {
        return searchIndex;
    }

    public void setSearchIndex(int searchIndex) {
        this.searchIndex = searchIndex;
    }
}
