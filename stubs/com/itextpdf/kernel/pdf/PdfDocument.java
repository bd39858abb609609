// Stand-in for iText 7.1's com.itextpdf.kernel.pdf.PdfDocument (iText is AGPL and not used); the
// PDF is built and saved with PDFBox.
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.events.IEventHandler;
import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A PDF being written: its pages, the handlers of its page events, and the fonts and images
 * loaded into it. Each page gets END_PAGE when the next page is added and the last one when the
 * document is closed, so at that event getNumberOfPages() counts the pages so far.
 */
public class PdfDocument {
    private final PdfWriter writer;
    private final PDDocument document = new PDDocument();
    private final List<PdfPage> pages = new ArrayList<>();
    private final Map<String, List<IEventHandler>> handlers = new HashMap<>();
    private final Map<Object, Object> pdfBoxObjects = new IdentityHashMap<>();
    private final Set<PdfCanvas> openCanvases = new LinkedHashSet<>();

    public PdfDocument(PdfWriter writer) {
        this.writer = writer;
    }

    public PageSize getDefaultPageSize() {
        // Always A4 here, with no setDefaultPageSize or addNewPage(PageSize) as iText has, so
        // every page has the same size.
        return PageSize.A4;
    }

    public void addEventHandler(String type, IEventHandler handler) {
        handlers.computeIfAbsent(type, key -> new ArrayList<>()).add(handler);
    }

    /** Ends the last page (END_PAGE) and adds a page of the default size. */
    public PdfPage addNewPage() {
        // iText's addNewPage also sends START_PAGE and INSERT_PAGE; here only the END_PAGE of the
        // previous page is sent.
        if (!pages.isEmpty()) {
            endPage(getLastPage());
        }
        PageSize size = getDefaultPageSize();
        PDPage pdPage = new PDPage(new PDRectangle(size.getWidth(), size.getHeight()));
        document.addPage(pdPage);
        PdfPage page = new PdfPage(this, pdPage);
        pages.add(page);
        return page;
    }

    /** The page with the 1-based number. */
    public PdfPage getPage(int pageNumber) {
        return pages.get(pageNumber - 1);
    }

    public PdfPage getLastPage() {
        return pages.get(pages.size() - 1);
    }

    public int getNumberOfPages() {
        return pages.size();
    }

    /** 1-based number of the page. */
    public int getPageNumber(PdfPage page) {
        return pages.indexOf(page) + 1;
    }

    /** Ends the last page and writes the PDF to the writer's file. */
    public void close() {
        try {
            // With no pages this still saves a PDF, where iText's close throws because the
            // document has no pages.
            if (!pages.isEmpty()) {
                endPage(getLastPage());
            }
            document.save(writer.getFile());
            document.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void endPage(PdfPage page) {
        releaseCanvases();
        PdfDocumentEvent event = new PdfDocumentEvent(PdfDocumentEvent.END_PAGE, page);
        List<IEventHandler> endPageHandlers = handlers.get(PdfDocumentEvent.END_PAGE);
        if (endPageHandlers != null) {
            for (IEventHandler handler : endPageHandlers) {
                handler.handleEvent(event);
            }
        }
        releaseCanvases();
    }

    /** Finishes the content that canvases have drawn so far; a canvas used again starts anew. */
    private void releaseCanvases() {
        for (PdfCanvas canvas : new ArrayList<>(openCanvases)) {
            canvas.release();
        }
    }

    public PDDocument getPdfBoxDocument() {
        return document;
    }

    /** Fonts (by their program bytes) and images (by their data), each loaded once. */
    public Map<Object, Object> getPdfBoxObjects() {
        return pdfBoxObjects;
    }

    /** Called by a canvas when it starts and ends a content stream on one of the pages. */
    public void setCanvasOpen(PdfCanvas canvas, boolean open) {
        if (open) {
            openCanvases.add(canvas);
        } else {
            openCanvases.remove(canvas);
        }
    }
}
