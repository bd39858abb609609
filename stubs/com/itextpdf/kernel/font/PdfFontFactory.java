// Stand-in for iText 7.1's com.itextpdf.kernel.font.PdfFontFactory (iText is AGPL and not used).
package com.itextpdf.kernel.font;

import java.io.IOException;

/**
 * Makes fonts from TrueType programs.
 */
public final class PdfFontFactory {
    private PdfFontFactory() {
    }

    /**
     * A font from the bytes of a TrueType file. The text is always written with the Identity-H
     * encoding and the glyphs used are embedded as a subset, so encoding and embedded change
     * nothing.
     */
    public static PdfFont createFont(byte[] fontProgram, String encoding, boolean embedded) throws IOException {
        return new PdfFont(fontProgram);
    }
}
