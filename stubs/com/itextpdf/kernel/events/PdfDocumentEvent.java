// Stand-in for iText 7.1's com.itextpdf.kernel.events.PdfDocumentEvent (iText is AGPL and not used).
package com.itextpdf.kernel.events;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;

/**
 * A page event of a document. END_PAGE is sent for each page once its content is laid out,
 * before the next page is started or the document is written.
 */
public class PdfDocumentEvent extends Event {
    /**
     * Only END_PAGE here; iText also has START_PAGE, INSERT_PAGE, REMOVE_PAGE.
     */
    public static final String END_PAGE = "EndPdfPage";

    private final PdfPage page;

    public PdfDocumentEvent(String type, PdfPage page) {
        super(type);
        this.page = page;
    }

    public PdfDocument getDocument() {
        return page.getDocument();
    }

    public PdfPage getPage() {
        return page;
    }
}
