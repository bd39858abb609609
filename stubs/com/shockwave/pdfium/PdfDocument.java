// Stand-in for com.shockwave.pdfium.PdfDocument of the Pdfium Android library (native, cannot run
// on the JVM); holds the document opened with PDFBox.
package com.shockwave.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * A document opened by PdfiumCore.newDocument.
 */
public class PdfDocument {
    final PDDocument document;
    final PDFRenderer renderer;

    PdfDocument(PDDocument document) {
        this.document = document;
        this.renderer = new PDFRenderer(document);
    }
}
