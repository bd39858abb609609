// Stand-in for iText 7.1's com.itextpdf.kernel.font.PdfFont (iText is AGPL and not used); the font
// is loaded into each document as a PDFBox PDType0Font.
package com.itextpdf.kernel.font;

import com.itextpdf.kernel.pdf.PdfDocument;

import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * A TrueType font. Fonts made from the same byte array share one embedded font in a document.
 */
public class PdfFont {
    private final byte[] program;
    private final TrueTypeFont trueTypeFont;

    /** Parses the program now, so bad font bytes fail in createFont as they do in iText. */
    PdfFont(byte[] program) throws IOException {
        this.program = program;
        this.trueTypeFont = new TTFParser().parse(new ByteArrayInputStream(program));
    }

    /** This font as loaded into the given document. */
    public PDFont getPdfBoxFont(PdfDocument document) {
        // One PdfFont here can serve several documents, loaded once into each, unlike iText, where
        // a font belongs to the first document that uses it.
        return (PDFont) document.getPdfBoxObjects().computeIfAbsent(program, key -> {
            try {
                return PDType0Font.load(document.getPdfBoxDocument(), trueTypeFont, true);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** The text without the characters that this font has no glyph for, which PDFBox cannot write. */
    public String keepEncodable(PdfDocument document, String text) {
        PDFont font = getPdfBoxFont(document);
        StringBuilder kept = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            String character = new String(Character.toChars(codePoint));
            try {
                font.encode(character);
                kept.append(character);
            } catch (IllegalArgumentException | IOException e) {
                // no glyph: left out
            }
            i += Character.charCount(codePoint);
        }
        return kept.toString();
    }

    /** Width in points of text (already kept to encodable characters) at the given size. */
    public float getWidth(PdfDocument document, String text, float fontSize) {
        try {
            // iText's getWidth takes no document, only the text and the size.
            return getPdfBoxFont(document).getStringWidth(text) / 1000f * fontSize;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
