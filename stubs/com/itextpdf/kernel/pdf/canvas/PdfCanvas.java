// Stand-in for iText 7.1's com.itextpdf.kernel.pdf.canvas.PdfCanvas (iText is AGPL and not used);
// draws through a PDFBox content stream appended to the page.
package com.itextpdf.kernel.pdf.canvas;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Draws text, filled rectangles and images on one page, on top of what the page has. The content
 * stream is opened on first use and finished by release(), which the document calls before each
 * page event and before saving.
 */
public class PdfCanvas {
    private final PdfPage page;
    private final PdfDocument document;
    private PDPageContentStream stream;
    private PdfFont font;

    public PdfCanvas(PdfPage page) {
        this.page = page;
        this.document = page.getDocument();
    }

    public PdfCanvas beginText() {
        try {
            stream().beginText();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public PdfCanvas setFontAndSize(PdfFont font, float size) {
        this.font = font;
        try {
            stream().setFont(font.getPdfBoxFont(document), size);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** Moves to the start of the next line, offset from the start of the current one. */
    public PdfCanvas moveText(double x, double y) {
        try {
            stream().newLineAtOffset((float) x, (float) y);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public PdfCanvas showText(String text) {
        try {
            // Without an earlier setFontAndSize, font is null and this throws
            // NullPointerException, where iText throws a PdfException saying font and size must be
            // set first.
            stream().showText(font.keepEncodable(document, text));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public PdfCanvas endText() {
        try {
            stream().endText();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public PdfCanvas setFillColor(DeviceRgb color) {
        float[] rgb = color.getColorValue();
        try {
            stream().setNonStrokingColor(rgb[0], rgb[1], rgb[2]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public PdfCanvas rectangle(double x, double y, double width, double height) {
        try {
            stream().addRect((float) x, (float) y, (float) width, (float) height);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public PdfCanvas fill() {
        try {
            stream().fill();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** Draws the image with its lower left corner at x, y, scaled to width with its aspect kept. */
    public void addImage(ImageData image, float x, float y, float width, boolean asInline) {
        // asInline is ignored and the image always becomes a shared XObject, where iText writes an
        // inline image into the content stream when it is true.
        addImage(image, x, y, width, width * image.getHeight() / image.getWidth());
    }

    /** Draws the image into the box whose lower left corner is at x, y. */
    public void addImage(ImageData image, float x, float y, float width, float height) {
        try {
            stream().drawImage(xObject(image), x, y, width, height);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Finishes what was drawn so far. */
    public void release() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } finally {
                stream = null;
                document.setCanvasOpen(this, false);
            }
        }
    }

    private PDPageContentStream stream() throws IOException {
        if (stream == null) {
            stream = new PDPageContentStream(document.getPdfBoxDocument(), page.getPdfBoxPage(),
                    PDPageContentStream.AppendMode.APPEND, true, true);
            document.setCanvasOpen(this, true);
        }
        return stream;
    }

    /** The image as a PDF image of this document, made once per ImageData. */
    private PDImageXObject xObject(ImageData image) {
        return (PDImageXObject) document.getPdfBoxObjects().computeIfAbsent(image, key -> {
            try {
                // Every image, JPEG included, is re-encoded losslessly from its pixels, where
                // iText embeds JPEG bytes as they are, so files can grow.
                return LosslessFactory.createFromImage(document.getPdfBoxDocument(), image.getImage());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
