// Stand-in for iText 7.1's com.itextpdf.io.image.ImageData (iText is AGPL and not used); the
// picture is decoded with javax.imageio and written into the PDF by PDFBox.
package com.itextpdf.io.image;

import java.awt.image.BufferedImage;

/**
 * A decoded picture (PNG, JPEG, ...) ready to be placed in a PDF.
 */
public class ImageData {
    private final BufferedImage image;

    ImageData(BufferedImage image) {
        this.image = image;
    }

    /** The decoded pixels; PdfCanvas turns them into a PDF image once per document. */
    public BufferedImage getImage() {
        return image;
    }

    /** Width in pixels, which a PDF page takes as points. */
    public float getWidth() {
        return image.getWidth();
    }

    public float getHeight() {
        return image.getHeight();
    }
}
