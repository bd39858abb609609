/*
 * Plain holder of two float offsets, both 0 until they are set.
 */
package com.rentalio.epubreader.reflowableViewPager;

/**
 * Where one spine lies in the whole measured book: from start to end, in px of scroll height
 * (vertical) or scroll width (horizontal). The reader keeps one per spine, in spine order, and
 * caches the maps in the "fontPrefs" preferences per font size and direction.
 */
public class PageOffsetInfo {
    /**
     * PageCountTask divides this by the page width and adds one to get the spine's first book
     * page.
     */
    private float start;
    /**
     * For the last spine, this divided by the page width and truncated gives the book's page
     * count.
     */
    private float end;

    public PageOffsetInfo() {
    }

    public float getStart() {
        return start;
    }

    public void setStart(float start) {
        this.start = start;
    }

    public float getEnd() {
        return end;
    }

    public void setEnd(float end) {
        this.end = end;
    }
}
