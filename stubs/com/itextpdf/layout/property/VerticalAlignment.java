// Stand-in for iText 7.1's com.itextpdf.layout.property.VerticalAlignment (iText is AGPL and not
// used).
package com.itextpdf.layout.property;

/**
 * Vertical alignment of a block's content within its height.
 */
public enum VerticalAlignment {
    /**
     * Only MIDDLE, unlike iText, which also has TOP and BOTTOM.
     */
    MIDDLE
}
