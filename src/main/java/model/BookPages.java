/*
 * Keeps a fixed-layout book's page items and its landscape spreads as two separate lists that
 * start empty. The setters store the given list itself rather than a copy.
 */
package model;

import java.util.ArrayList;

import app.bookopen.PageItem;

/**
 * The pages of a fixed-layout EPUB: one item per page file, and the spreads (pairs of page files)
 * shown in landscape.
 */
public class BookPages {
    private ArrayList<PageItem> pageItems = new ArrayList<PageItem>();
    private ArrayList<PageRange> pageSpans = new ArrayList<PageRange>();

    /**
     * The page items, one per page.
     */
    public ArrayList<PageItem> getPages() {
        // Returns the live list, so a caller's changes to it change this object's pages.
        return pageItems;
    }

    public void setPageItems(ArrayList<PageItem> pageItems) {
        this.pageItems = pageItems;
    }

    public ArrayList<PageRange> getPageSpans() {
        return pageSpans;
    }

    public void setPageSpans(ArrayList<PageRange> pageSpans) {
        this.pageSpans = pageSpans;
    }
}
