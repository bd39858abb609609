// Stand-in for iText 7.1's com.itextpdf.layout.property.TextAlignment (iText is AGPL and not used).
package com.itextpdf.layout.property;

/**
 * Horizontal alignment of a paragraph's lines.
 */
public enum TextAlignment {
    /**
     * Only LEFT, unlike iText, which also has CENTER, RIGHT, JUSTIFIED and JUSTIFIED_ALL.
     */
    LEFT
}
