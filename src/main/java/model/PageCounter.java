/*
 * Holds the page paths and a separate count. Setting one never updates the other, so after
 * setPagePaths the count stays as it was until setPageCount is called.
 */
package model;

import java.util.ArrayList;

/**
 * The page files of a fixed-layout EPUB, in spine order, and how many there are.
 */
public class PageCounter {
    private ArrayList<String> pagePaths = new ArrayList<String>();
    private int pageCount;

    public ArrayList<String> getPagePaths() {
        return pagePaths;
    }

    public void setPagePaths(ArrayList<String> pagePaths) {
        this.pagePaths = pagePaths;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
