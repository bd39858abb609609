/*
 * Turns an unpacked EPUB's container and package documents into manifest and spine lists on the
 * given BookVO, and records where the OPF lives for later path lookups. A caller builds it with
 * the book folder and the book, calls parseContainer once, then reads the book back with getBook.
 * parseContainer finds the OPF path and writes the session paths before it hands the OPF stream to
 * parseOpf, so the session is updated even when OPF parsing then throws. newParser and localName
 * are package-visible helpers that TocBuilder reuses for its TOC files.
 */
package epub.book;

import android.net.Uri;
import android.util.Xml;

import com.rentalio.epubreader.datamodel.BookVO;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import session.AppSession;

/**
 * Reads the package of an unpacked EPUB: META-INF/container.xml names the OPF file, whose
 * manifest (item id to file, relative to the OPF folder) and spine (item ids in reading order)
 * go into the book. The OPF folder goes into the session: as the opf directory (relative to the
 * book folder) and as the base path (absolute, ending with "/").
 */
public class OpfParser {
    /**
     * Book folder as given; the OPF path is resolved against it, and it starts the session base
     * path.
     */
    private final String epubRoot;
    /**
     * Filled by parseOpf; the same object that getBook returns.
     */
    private final BookVO book;

    public OpfParser(String epubRoot, BookVO book) {
        this.epubRoot = epubRoot;
        this.book = book;
    }

    /**
     * Reads container.xml from the stream (closing it) and then the OPF file it names.
     */
    public void parseContainer(InputStream containerStream) throws Exception {
        // Null until a rootfile with a full-path is seen; the loop condition then stops, so later
        // rootfiles are ignored.
        String opfPath = null;
        try {
            XmlPullParser parser = newParser(containerStream);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && opfPath == null; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "rootfile".equals(localName(parser.getName()))) {
                    // A rootfile without full-path leaves this null, so the scan goes on to the
                    // next rootfile.
                    opfPath = parser.getAttributeValue(null, "full-path");
                }
            }
        } finally {
            // Closed in finally, so the stream is released when parsing throws as well.
            containerStream.close();
        }
        if (opfPath == null) {
            throw new Exception("No rootfile in META-INF/container.xml of " + epubRoot);
        }
        int slash = opfPath.lastIndexOf('/');
        // Example: "OEBPS/content.opf" gives "OEBPS"; a bare "content.opf" gives "", meaning the
        // OPF sits in the book folder itself.
        String opfDirectory = slash < 0 ? "" : opfPath.substring(0, slash);
        AppSession.getInstance().setOpfDirectory(opfDirectory);
        // With epubRoot "/books/b1", "OEBPS" gives "/books/b1/OEBPS/" and "" gives "/books/b1/",
        // so no empty folder step appears.
        AppSession.getInstance().setBasePath(epubRoot + "/" + (opfDirectory.isEmpty() ? "" : opfDirectory + "/"));
        parseOpf(new FileInputStream(new File(epubRoot, opfPath)));
    }

    public BookVO getBook() {
        return book;
    }

    /**
     * Collects every item and itemref start tag wherever it appears, and sets the book's lists
     * only after the whole file was read, so on a parse error the book keeps whatever lists it
     * had.
     */
    private void parseOpf(InputStream opfStream) throws Exception {
        ArrayList<BookVO.Manifest> manifestList = new ArrayList<BookVO.Manifest>();
        // Id to decoded href; a repeated id keeps the last href, while manifestList keeps every
        // entry.
        Map<String, String> manifestIDs = new HashMap<String, String>();
        ArrayList<String> spineList = new ArrayList<String>();
        try {
            XmlPullParser parser = newParser(opfStream);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = localName(parser.getName());
                if ("item".equals(name)) {
                    BookVO.Manifest item = new BookVO.Manifest();
                    item.id = parser.getAttributeValue(null, "id");
                    // Percent-escapes are decoded to plain path text, e.g. "page%201.xhtml"
                    // becomes "page 1.xhtml".
                    item.href = Uri.decode(parser.getAttributeValue(null, "href"));
                    manifestList.add(item);
                    manifestIDs.put(item.id, item.href);
                } else if ("itemref".equals(name)) {
                    // Document order is reading order; idrefs are kept as written, including any
                    // with no matching item.
                    spineList.add(parser.getAttributeValue(null, "idref"));
                }
            }
        } finally {
            opfStream.close();
        }
        book.setManifestList(manifestList);
        book.setManifestIDs(manifestIDs);
        book.setSpineList(spineList);
    }

    static XmlPullParser newParser(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // Names keep their prefixes as written (getName may return "opf:item"), which is why
        // callers strip them with localName and read attributes such as epub:type by their
        // prefixed name.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // Xml.newPullParser processes the DOCTYPE, which rules out defining the entity below
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
        // XHTML files may use HTML entities such as &nbsp; that plain XML does not define
        parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        // A null encoding makes the parser work out the encoding from the stream itself.
        parser.setInput(in, null);
        // From here on, each &nbsp; in the text comes out as U+00A0.
        parser.defineEntityReplacementText("nbsp", "\u00a0");
        return parser;
    }

    /**
     * The element name without its namespace prefix ("opf:item" gives "item").
     */
    static String localName(String name) {
        // Without a colon, indexOf gives -1 and the whole name is kept; only the first colon
        // counts.
        return name.substring(name.indexOf(':') + 1);
    }
}
