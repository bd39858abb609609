/*
 * An iText page-event handler that decorates the PDF page it is handed. It draws a header image
 * near the top left, a footer line with the book title and a fixed publisher notice, and a page
 * counter at the bottom right. On page 1 it also draws a grey title banner. The two bitmaps are
 * turned into PNG image data once in the constructor and reused for every page. The raw font bytes
 * are kept, and a new PdfFont is created from them on each event. Any exception during an event is
 * printed and swallowed, so a failing page can end up only partly decorated.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.graphics.Bitmap;

import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.io.source.ByteArrayOutputStream;
import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.events.Event;
import com.itextpdf.kernel.events.IEventHandler;
import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.property.TextAlignment;
import com.itextpdf.layout.property.VerticalAlignment;

public class HeaderFooterPageEvent implements IEventHandler {
    /**
     * Converted once in the constructor and reused on every page, so the bitmaps passed in are not
     * needed afterwards.
     */
    private final ImageData headerImage;
    private final ImageData footerImage;
    /**
     * Raw font file bytes. They are embedded with Identity-H each time a font is created from them
     * below.
     */
    private byte[] _fontSansProRegularBytes = null;

    public HeaderFooterPageEvent(Bitmap header, Bitmap footer, byte[] font) {
        // A null Bitmap fails in compress with a NullPointerException, so the constructor throws
        // instead of producing a handler without images.
        this.headerImage = convertBitmapToImageData(header);
        this.footerImage = convertBitmapToImageData(footer);
        this._fontSansProRegularBytes = font;
    }

    @Override
    public void handleEvent(Event event) {
    // Catches every exception from the page decoration, so one bad page does not stop the document
    // from being written.
    try {
        PdfDocumentEvent docEvent = (PdfDocumentEvent) event;
        PdfDocument pdfDoc = docEvent.getDocument();
        PdfPage page = docEvent.getPage();
        PdfCanvas canvas = new PdfCanvas(page);

        // Positions come from the document's default page size, not this page's own box. Pages of
        // another size are laid out as if they had the default size.
        float pageWidth = pdfDoc.getDefaultPageSize().getWidth();
        float pageHeight = pdfDoc.getDefaultPageSize().getHeight();

        // Header image
        float headerHeight = 80;
        // Draws at x 36 with the bottom edge 80 points below the top, scaled to 200 points wide
        // with the aspect ratio kept. On an 842-point-high page, the bottom sits at y 762. A
        // taller image extends past the top edge.
        canvas.addImage(headerImage, 36, pageHeight - headerHeight, 200, false);

        // A fresh layout Document over the same PdfDocument is needed to place Paragraphs at fixed
        // positions on this page.
        Document document = new Document(pdfDoc);
        PdfFont font = PdfFontFactory.createFont(_fontSansProRegularBytes, "Identity-H", true);
        // Plain string concatenation, so a null title prints as "null | ...".
        String text = SDKManager.getInstance().getBookTitle()+ " | \u00a9 Example Publisher" ;

        // Fixed at left 36 and bottom 20 on this page, with width pageWidth - 72, leaving a
        // 36-point margin on each side. A 595-point-wide page gives a width of 523.
        Paragraph paragraph = new Paragraph(text)
                .setTextAlignment(TextAlignment.LEFT)
                .setFont(font)
                .setFontColor(hexToRgb("#000000"))
                .setFontSize(7)
                .setFixedPosition(pdfDoc.getPageNumber(page), 36, 20, pageWidth - 72);


        document.add(paragraph);




        // Add page number
        int pageNumber = pdfDoc.getPageNumber(page);
        // Drawn with low-level canvas text at x pageWidth - 80 and y 20. Page 3 of 10 prints "3/
        // 10".
        canvas.beginText();
        try {
            // A font failure here is only printed, and the outer catch handles any later error
            // from showText.
            canvas.setFontAndSize(PdfFontFactory.createFont(_fontSansProRegularBytes, "Identity-H", true),7);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        canvas.moveText(pageWidth - 80, 20f);
        canvas.showText(pageNumber + "/ "+pdfDoc.getNumberOfPages());
        canvas.endText();

        // Page 1 gets the book title in a 23-point banner with a grey 228,228,228 background. Its
        // bottom sits 160 points below the top, and its width is pageWidth - 100.
        if (pdfDoc.getPageNumber(page) == 1) {
            float fixWidth = pageWidth - 100;
            Paragraph head = new Paragraph(SDKManager.getInstance().getBookTitle())
                    .setTextAlignment(TextAlignment.LEFT)
                    .setBackgroundColor(new DeviceRgb(228,228,228))
                    .setFixedPosition(pdfDoc.getPageNumber(page), 36, pageHeight - 160, fixWidth)
                    .setFontSize(23)
                    .setPadding(10)
                    .setMarginRight(20).setFont(font)
                    .setFontColor(hexToRgb("#000000"))
                    .setVerticalAlignment(VerticalAlignment.MIDDLE);
            document.add(head);



        }
        else
        {
            document.setMargins(50, 36, 30, 36);
        }
    }
    catch (Exception ex)
    {
        ex.printStackTrace();
    }
    }
    // Convert Bitmap to ImageData
    private ImageData convertBitmapToImageData(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return ImageDataFactory.create(stream.toByteArray());
    }

    /**
     * Expects exactly six hex digits after any "#" is removed. "#1A2B3C" gives 26, 43, 60. A
     * shorter string throws StringIndexOutOfBoundsException and a non-hex digit throws
     * NumberFormatException.
     */
    public DeviceRgb hexToRgb(String hex) {
        hex = hex.replace("#", "");
        int r = Integer.parseInt(hex.substring(0, 2), 16);
        int g = Integer.parseInt(hex.substring(2, 4), 16);
        int b = Integer.parseInt(hex.substring(4, 6), 16);
        return new DeviceRgb(r, g, b);
    }
}
