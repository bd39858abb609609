// Stand-in for iText 7.1's com.itextpdf.kernel.pdf.PdfPage (iText is AGPL and not used); wraps a
// PDFBox page.
package com.itextpdf.kernel.pdf;

import org.apache.pdfbox.pdmodel.PDPage;

/**
 * One page of a PdfDocument.
 */
public class PdfPage {
    private final PdfDocument document;
    private final PDPage page;

    PdfPage(PdfDocument document, PDPage page) {
        this.document = document;
        this.page = page;
    }

    public PdfDocument getDocument() {
        return document;
    }

    public PDPage getPdfBoxPage() {
        return page;
    }
}
