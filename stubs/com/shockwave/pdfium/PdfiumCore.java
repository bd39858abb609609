// Stand-in for com.shockwave.pdfium.PdfiumCore of the Pdfium Android library (native, cannot run
// on the JVM); opens and renders with PDFBox.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Opens PDF documents and draws their pages into bitmaps.
 */
public class PdfiumCore {

    public PdfiumCore(Context context) {
    }

    /**
     * Reads the whole file behind the descriptor, from its start whatever the descriptor's
     * position, so the same descriptor can be opened again.
     */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        FileChannel channel = new FileInputStream(fd.getFileDescriptor()).getChannel();
        ByteBuffer bytes = ByteBuffer.allocate((int) channel.size());
        while (bytes.hasRemaining() && channel.read(bytes, bytes.position()) >= 0) {
            // read on from where the last read stopped
        }
        try {
            return new PdfDocument(PDDocument.load(bytes.array(), password));
        } catch (InvalidPasswordException e) {
            throw new PdfPasswordException(e.getMessage());
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    /** Width of the page in points, as it is shown (a page turned by 90 degrees swaps its sides). */
    public int getPageWidthPoint(PdfDocument doc, int index) {
        // Works whether or not the page was opened; Pdfium returns 0 for a page not yet opened
        // with openPage.
        PDPage page = doc.document.getPage(index);
        PDRectangle box = page.getCropBox();
        return Math.round(page.getRotation() % 180 != 0 ? box.getHeight() : box.getWidth());
    }

    /** Height of the page in points, as it is shown. */
    public int getPageHeightPoint(PdfDocument doc, int index) {
        PDPage page = doc.document.getPage(index);
        PDRectangle box = page.getCropBox();
        return Math.round(page.getRotation() % 180 != 0 ? box.getWidth() : box.getHeight());
    }

    /** Closes the document; its bytes were read whole when it was opened, so no file is left open. */
    public void closeDocument(PdfDocument doc) {
        try {
            // The descriptor given to newDocument stays open; Pdfium's closeDocument also closes
            // that descriptor.
            doc.document.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Loads the page; a page index outside the document throws IndexOutOfBoundsException. */
    public long openPage(PdfDocument doc, int pageIndex) {
        doc.document.getPage(pageIndex);
        // Returns the index itself, where Pdfium returns a native page pointer.
        return pageIndex;
    }

    /**
     * Draws the page scaled to drawSizeX x drawSizeY with its top left corner at startX, startY
     * of the bitmap, on a white ground; the rest of the bitmap is left as it is.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);

        PDPage page = doc.document.getPage(pageIndex);
        PDRectangle box = page.getCropBox();
        boolean turned = page.getRotation() % 180 != 0;
        float pageWidth = turned ? box.getHeight() : box.getWidth();
        float pageHeight = turned ? box.getWidth() : box.getHeight();
        Graphics2D graphics = image.createGraphics();
        graphics.translate(startX, startY);
        graphics.scale(drawSizeX / pageWidth, drawSizeY / pageHeight);
        graphics.setBackground(Color.WHITE);
        graphics.setColor(Color.WHITE);
        graphics.fill(new Rectangle2D.Float(0, 0, pageWidth, pageHeight));
        try {
            synchronized (doc) {
                // PDFBox draws the page's annotations here; Pdfium's call without renderAnnot
                // leaves them out.
                doc.renderer.renderPageToGraphics(pageIndex, graphics);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            graphics.dispose();
        }

        image.getRGB(0, 0, width, height, pixels, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
