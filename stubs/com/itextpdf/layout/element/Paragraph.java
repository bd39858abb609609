// Stand-in for iText 7.1's com.itextpdf.layout.element.Paragraph (iText is AGPL and not used).
package com.itextpdf.layout.element;

import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.layout.property.TextAlignment;
import com.itextpdf.layout.property.VerticalAlignment;

/**
 * A paragraph of text, wrapped at spaces (and inside words longer than a line) to the width of
 * its box. As in iText it has top and bottom margins of 4 and lines 1.35 times the font size.
 */
public class Paragraph extends BlockElement<Paragraph> {
    public final String text;
    public PdfFont font;
    public float fontSize = 12;
    public DeviceRgb fontColor = new DeviceRgb(0, 0, 0);
    /**
     * Stored but never read: Document starts every line at the box's left padding, which matches
     * iText only for LEFT, the one value this stub's TextAlignment has.
     */
    public TextAlignment textAlignment = TextAlignment.LEFT;
    /** Whether the paragraph is drawn at a fixed place of the page instead of in the flow. */
    public boolean fixed;
    public float fixedLeft;
    public float fixedBottom;
    /** 1-based number of the page that a fixed paragraph is drawn on, or 0 for the last page. */
    public int fixedPage;

    public Paragraph(String text) {
        this.text = text;
        marginTop = 4;
        marginBottom = 4;
    }

    public Paragraph setFont(PdfFont font) {
        this.font = font;
        return this;
    }

    public Paragraph setFontSize(float fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public Paragraph setFontColor(DeviceRgb fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public Paragraph setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
        return this;
    }

    /**
     * The box's height is that of its lines, so the content is always in the middle: nothing to
     * do.
     */
    public Paragraph setVerticalAlignment(VerticalAlignment verticalAlignment) {
        return this;
    }

    /** Draws the paragraph on the current page with its box's lower left corner at left, bottom. */
    public Paragraph setFixedPosition(float left, float bottom, float width) {
        fixed = true;
        fixedLeft = left;
        fixedBottom = bottom;
        this.width = width;
        return this;
    }

    /** Draws the paragraph on the given page with its box's lower left corner at left, bottom. */
    public Paragraph setFixedPosition(int pageNumber, float left, float bottom, float width) {
        fixedPage = pageNumber;
        return setFixedPosition(left, bottom, width);
    }
}
