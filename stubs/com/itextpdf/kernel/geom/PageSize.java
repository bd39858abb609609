// Stand-in for iText 7.1's com.itextpdf.kernel.geom.PageSize (iText is AGPL and not used).
package com.itextpdf.kernel.geom;

/**
 * A page size in points.
 */
public class PageSize {
    /** A4, 595 x 842 points: iText's default page. */
    public static final PageSize A4 = new PageSize(595, 842);

    /**
     * Only A4; iText also has LETTER, A3 and more.
     */
    private final float width;
    private final float height;

    public PageSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
