// Stand-in for iText 7.1's com.itextpdf.layout.Document (iText is AGPL and not used); lays
// paragraphs and images out on the pages of a PdfDocument and draws them with PdfCanvas.
package com.itextpdf.layout;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.layout.element.BlockElement;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;

import java.util.ArrayList;
import java.util.List;

/**
 * Places the elements added to it one under the other inside the page margins, starting a new
 * page when the next one does not fit; a paragraph is split between pages at a line. Margins set
 * while a page is filled count from the next page on. Elements with a fixed position are drawn
 * on their page, or on the document's last page.
 */
public class Document {
    private static final float LEADING = 1.35f;

    private final PdfDocument pdf;
    private float topMargin = 36;
    private float rightMargin = 36;
    private float bottomMargin = 36;
    private float leftMargin = 36;
    private final List<BlockElement<?>> keptWithNext = new ArrayList<>();
    private PdfCanvas canvas;
    private boolean pageHasContent;
    private float left;
    private float right;
    private float bottom;
    /** Top of the free space on the page. */
    private float y;

    public Document(PdfDocument pdf) {
        this.pdf = pdf;
    }

    public void setMargins(float topMargin, float rightMargin, float bottomMargin, float leftMargin) {
        this.topMargin = topMargin;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
        this.leftMargin = leftMargin;
    }

    /** An element kept with the next waits for it, so that both are placed together. */
    public Document add(BlockElement<?> element) {
        if (element instanceof Paragraph && ((Paragraph) element).fixed) {
            drawFixed((Paragraph) element);
            return this;
        }
        keptWithNext.add(element);
        if (!element.keepWithNext) {
            flow();
        }
        return this;
    }

    /** Places what is still waiting and writes the PDF. */
    public void close() {
        flow();
        pdf.close();
    }

    private void flow() {
        if (keptWithNext.isEmpty()) {
            return;
        }
        List<BlockElement<?>> group = new ArrayList<>(keptWithNext);
        keptWithNext.clear();
        if (canvas == null) {
            newPage();
        }
        float height = 0;
        for (BlockElement<?> element : group) {
            height += height(element);
        }
        float pageHeight = pdf.getDefaultPageSize().getHeight() - topMargin - bottomMargin;
        if (pageHasContent && height > y - bottom && height <= pageHeight) {
            newPage();
        }
        for (BlockElement<?> element : group) {
            if (element instanceof Paragraph) {
                place((Paragraph) element);
            } else {
                place((Image) element);
            }
        }
    }

    private void newPage() {
        canvas = new PdfCanvas(pdf.addNewPage());
        pageHasContent = false;
        left = leftMargin;
        right = pdf.getDefaultPageSize().getWidth() - rightMargin;
        bottom = bottomMargin;
        y = pdf.getDefaultPageSize().getHeight() - topMargin;
    }

    private float height(BlockElement<?> element) {
        if (element instanceof Paragraph) {
            Paragraph paragraph = (Paragraph) element;
            int lines = lines(paragraph, boxWidth(paragraph)).size();
            return paragraph.marginTop + paragraph.paddingTop + lines * paragraph.fontSize * LEADING
                    + paragraph.paddingBottom + paragraph.marginBottom;
        }
        Image image = (Image) element;
        return image.marginTop + imageSize(image)[1] + image.marginBottom;
    }

    private float boxWidth(BlockElement<?> element) {
        return element.width != null ? element.width
                : right - left - element.marginLeft - element.marginRight;
    }

    private void place(Paragraph paragraph) {
        float boxWidth = boxWidth(paragraph);
        List<String> lines = lines(paragraph, boxWidth);
        float leading = paragraph.fontSize * LEADING;
        y -= paragraph.marginTop;
        int next = 0;
        while (next < lines.size()) {
            float room = y - bottom - paragraph.paddingTop - paragraph.paddingBottom;
            int count = Math.min(lines.size() - next, (int) Math.floor(room / leading));
            if (count <= 0) {
                if (pageHasContent) {
                    newPage();
                    continue;
                }
                count = 1;
            }
            y -= draw(canvas, paragraph, lines.subList(next, next + count), left + paragraph.marginLeft, y, boxWidth);
            pageHasContent = true;
            next += count;
            if (next < lines.size()) {
                newPage();
            }
        }
        y -= paragraph.marginBottom;
    }

    private void place(Image image) {
        float[] size = imageSize(image);
        if (pageHasContent && image.marginTop + size[1] + image.marginBottom > y - bottom) {
            newPage();
        }
        y -= image.marginTop;
        canvas.addImage(image.data, left + image.marginLeft + image.paddingLeft, y - size[1], size[0], size[1]);
        pageHasContent = true;
        y -= size[1] + image.marginBottom;
    }

    private float[] imageSize(Image image) {
        float ratio = image.data.getHeight() / image.data.getWidth();
        if (image.width != null) {
            return new float[] {image.width, image.height != null ? image.height : image.width * ratio};
        }
        if (image.height != null) {
            return new float[] {image.height / ratio, image.height};
        }
        return new float[] {image.data.getWidth(), image.data.getHeight()};
    }

    private void drawFixed(Paragraph paragraph) {
        if (pdf.getNumberOfPages() == 0) {
            pdf.addNewPage();
        }
        float boxWidth = paragraph.width;
        List<String> lines = lines(paragraph, boxWidth);
        float height = paragraph.paddingTop + lines.size() * paragraph.fontSize * LEADING + paragraph.paddingBottom;
        float top = paragraph.fixedBottom + paragraph.marginBottom + height;
        draw(new PdfCanvas(paragraph.fixedPage > 0 ? pdf.getPage(paragraph.fixedPage) : pdf.getLastPage()), paragraph, lines, paragraph.fixedLeft + paragraph.marginLeft, top, boxWidth);
    }

    /** Draws the background and the lines of a paragraph's box from its top; returns its height. */
    private float draw(PdfCanvas on, Paragraph paragraph, List<String> lines, float x, float top, float boxWidth) {
        float leading = paragraph.fontSize * LEADING;
        float height = paragraph.paddingTop + lines.size() * leading + paragraph.paddingBottom;
        if (paragraph.backgroundColor != null) {
            on.setFillColor(paragraph.backgroundColor).rectangle(x, top - height, boxWidth, height).fill();
        }
        on.setFillColor(paragraph.fontColor);
        for (int i = 0; i < lines.size(); i++) {
            // The baseline is put 0.8 font sizes under the top of the glyphs, centred in the
            // leading, whatever the font: at 12 pt the leading is 16.2, so the baseline is 2.1 +
            // 9.6 = 11.7 under the line's top; iText takes the ascent from the font's own metrics
            // instead.
            float baseline = top - paragraph.paddingTop - i * leading - (leading - paragraph.fontSize) / 2
                    - paragraph.fontSize * 0.8f;
            on.beginText()
                    .setFontAndSize(paragraph.font, paragraph.fontSize)
                    .moveText(x + paragraph.paddingLeft, baseline)
                    .showText(lines.get(i))
                    .endText();
        }
        return height;
    }

    /** The paragraph's text broken into lines that fit the box less its padding. */
    private List<String> lines(Paragraph paragraph, float boxWidth) {
        float width = boxWidth - paragraph.paddingLeft - paragraph.paddingRight;
        List<String> lines = new ArrayList<>();
        for (String hardLine : paragraph.text.split("\n", -1)) {
            String line = null;
            for (String word : paragraph.font.keepEncodable(pdf, hardLine).split(" ", -1)) {
                if (line == null || fits(paragraph, line + " " + word, width)) {
                    line = line == null ? word : line + " " + word;
                } else {
                    lines.add(line);
                    line = word;
                }
                while (line.length() > 1 && !fits(paragraph, line, width)) {
                    int end = line.length() - 1;
                    while (end > 1 && !fits(paragraph, line.substring(0, end), width)) {
                        end--;
                    }
                    lines.add(line.substring(0, end));
                    line = line.substring(end);
                }
            }
            lines.add(line);
        }
        return lines;
    }

    private boolean fits(Paragraph paragraph, String text, float width) {
        return paragraph.font.getWidth(pdf, text, paragraph.fontSize) <= width;
    }
}
