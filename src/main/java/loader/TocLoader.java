/*
 * Parses an unpacked reflowable book once and keeps the results for later calls. loadToc compares
 * the book folder with loadedPath and calls load only for a new folder. load reads container.xml,
 * then the OPF, then the nav document or the NCX, then each spine item's SMIL, all into fresh
 * local objects, and swaps the four cached fields only at its end. When load throws, loadToc
 * replaces the cache with empty objects and clears loadedPath, so the next call tries again. The
 * screen size and book type are plain values stored for callers.
 */
package loader;

import android.content.Context;
import android.net.Uri;
import android.util.Xml;

import com.rentalio.commons.datamodel.AudioSyncWordInfo;
import com.rentalio.customui.toc.TableOfContentVO;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.datamodel.TableOfContent;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The open reflowable book's reading order and table of contents, read from the unpacked book
 * folder: META-INF/container.xml names the OPF, whose manifest and spine give the spine files,
 * and whose navigation document (EPUB 3 nav, else the NCX) gives the titles. One instance; a
 * folder is parsed once and kept until another folder is loaded.
 *
 * Spine items are file paths relative to the OPF folder (e.g. "Text/ch1.xhtml"). The chapter
 * list has one entry per spine item, in spine order, titled by the first navigation entry that
 * points into that file, with the media overlay (SMIL) that its manifest item names.
 */
public class TocLoader {

    /**
     * Created on the first getInstance call; being static, the cached book stays until another
     * folder is loaded.
     */
    private static TocLoader instance;

    /**
     * Stored for callers; parsing does not depend on these three values.
     */
    private int screenHeight;
    private int screenWidth;
    private String bookType;
    /**
     * Folder of the cached results; null before the first load and after a failed one, so the next
     * loadToc parses again.
     */
    private String loadedPath;
    /**
     * These start empty, so the getters return empty objects rather than null before any load.
     */
    private TableOfContent tableOfContent = new TableOfContent();
    private ArrayList<TableOfContentVO> tocEntries = new ArrayList<TableOfContentVO>();
    private BookData bookData = new BookData();

    private TocLoader() {
    }

    /**
     * synchronized so two first calls cannot create two instances.
     */
    public static synchronized TocLoader getInstance() {
        if (instance == null) {
            instance = new TocLoader();
        }
        return instance;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    /**
     * The table of contents of the book's folder (BookVO.getBookFilePath), parsed on the first
     * call for that folder.
     */
    public synchronized TableOfContent loadToc(BookVO book, Context context) {
        // The same folder returns the cached table without parsing; a null book or path also
        // returns the cache, whichever book it holds.
        if (book != null && book.getBookFilePath() != null && !book.getBookFilePath().equals(loadedPath)) {
            try {
                load(book.getBookFilePath());
            } catch (Exception e) {
                e.printStackTrace();
                // load assigns nothing before it finishes, so without these lines the previous
                // book's results would stay; clearing loadedPath makes the next call retry.
                bookData = new BookData();
                tableOfContent = new TableOfContent();
                tocEntries = new ArrayList<TableOfContentVO>();
                loadedPath = null;
            }
        }
        // Never null: this is the new table, the cached one, or the empty one set above.
        return tableOfContent;
    }

    /**
     * Same as loadToc.
     */
    public TableOfContent loadTableOfContent(BookVO book, Context context) {
        return loadToc(book, context);
    }

    /**
     * What was read from the OPF of the loaded book.
     */
    public BookData getBookData() {
        return bookData;
    }

    /**
     * The navigation entries in reading order: title and file (relative to the OPF folder,
     * without the anchor).
     */
    public ArrayList<TableOfContentVO> getTocEntries() {
        return tocEntries;
    }

    /**
     * Parses the unpacked book at bookPath. Throws when the container or the OPF cannot be read.
     */
    public synchronized TableOfContent load(String bookPath) throws Exception {
        // Everything is gathered here and published at the end, so an exception part-way leaves
        // the cached fields untouched.
        BookData data = new BookData();
        data.bookPath = bookPath;

        // Throws FileNotFoundException when container.xml is missing and IllegalStateException
        // when it has no rootfile.
        String opfPath = readOpfPath(new File(bookPath, "META-INF/container.xml"));
        File opfFile = new File(bookPath, opfPath);
        // Example: "OEBPS/content.opf" gives "OEBPS"; an OPF at the top of the folder gives "".
        String opfDir = parentOf(opfPath);
        data.opfDirectory = opfDir;
        // bookPath "/b" and "OEBPS" give "/b/OEBPS/", and "" gives "/b/"; File.getPath drops a
        // trailing slash of bookPath, so exactly one "/" ends the result.
        data.basePath = (opfDir.isEmpty() ? new File(bookPath) : new File(bookPath, opfDir)).getPath() + "/";

        // Fills the manifest, spine and metadata into data and returns the spine's toc id for the
        // NCX fallback.
        String ncxId = readOpf(opfFile, data);

        // navigation entries: href relative to the OPF folder (with anchor) -> title
        LinkedHashMap<String, String> navigation = new LinkedHashMap<String, String>();
        String navHref = null;
        for (Map.Entry<String, String> property : data.manifestProperties.entrySet()) {
            // Padding both sides matches "nav" as a whole space-separated word: "nav scripted"
            // counts, "navigation" does not.
            if ((" " + property.getValue() + " ").contains(" nav ")) {
                navHref = data.manifest.get(property.getKey());
            }
        }
        // The nav document wins when its file exists, and the NCX is used only when it does not;
        // with neither, every chapter gets an empty title.
        if (navHref != null && new File(data.basePath + navHref).exists()) {
            // parentOf(navHref) is the nav's folder relative to the OPF folder, so resolve turns
            // its links into OPF-relative keys.
            readNav(new File(data.basePath + navHref), parentOf(navHref), navigation);
        } else if (ncxId != null && data.manifest.get(ncxId) != null && new File(data.basePath + data.manifest.get(ncxId)).exists()) {
            String ncxHref = data.manifest.get(ncxId);
            readNcx(new File(data.basePath + ncxHref), parentOf(ncxHref), navigation);
        }

        TableOfContent toc = new TableOfContent();
        ArrayList<TableOfContentVO> entries = new ArrayList<TableOfContentVO>();
        // One flat entry per navigation key with the anchor dropped, so two entries into one file
        // share that file as base URL.
        for (Map.Entry<String, String> nav : navigation.entrySet()) {
            TableOfContentVO vo = new TableOfContentVO();
            vo.setTitle(nav.getValue());
            vo.setmBaseUrl(fileOf(nav.getKey()));
            entries.add(vo);
        }
        for (int i = 0; i < data.spineIds.size(); i++) {
            String href = data.manifest.get(data.spineIds.get(i));
            // Spine ids without a manifest item are skipped for both lists, so getSpines and
            // getChapterList stay the same length with matching indexes.
            if (href == null) {
                continue;
            }
            toc.getSpines().add(href);
            TableOfContent.ChapterEntry entry = new TableOfContent.ChapterEntry();
            // Defaults for a spine file that no navigation entry points into.
            entry.setTitle("");
            entry.setAnchor("");
            // LinkedHashMap keeps document order, so the first entry into this file names the
            // chapter: keys "Text/ch1.xhtml#s1" then "Text/ch1.xhtml#s2" give the title of s1 and
            // anchor "s1".
            for (Map.Entry<String, String> nav : navigation.entrySet()) {
                if (fileOf(nav.getKey()).equals(href)) {
                    entry.setTitle(nav.getValue());
                    // The anchor is everything after the first "#", or "" for an entry without
                    // one.
                    entry.setAnchor(nav.getKey().contains("#") ? nav.getKey().substring(nav.getKey().indexOf('#') + 1) : "");
                    break;
                }
            }
            entry.setFileName(href);
            entry.setHref(href);
            // Absolute path: base path "/b/OEBPS/" plus "Text/ch1.xhtml" gives
            // "/b/OEBPS/Text/ch1.xhtml".
            entry.setUrl(data.basePath + href);
            entry.setIdRef(data.spineIds.get(i));
            // Counts the chapters already added, so sequences run 0, 1, 2 without gaps even when
            // spine ids were skipped.
            entry.setSequence(toc.getChapterList().size());
            // Maps the spine id to an overlay item id, then to the SMIL href; HashMap accepts a
            // null key, so an item with no media-overlay just yields null and gets no overlay.
            String overlay = data.manifest.get(data.mediaOverlays.get(data.spineIds.get(i)));
            if (overlay != null && new File(data.basePath + overlay).exists()) {
                entry.setOverlayPath(overlay);
                // SMIL paths are resolved against the SMIL's own folder.
                readSmil(new File(data.basePath + overlay), parentOf(overlay), entry);
            }
            toc.getChapterList().add(entry);
        }

        // Reached only when every step succeeded, and the four fields change together.
        bookData = data;
        tableOfContent = toc;
        tocEntries = entries;
        loadedPath = bookPath;
        return toc;
    }

    /**
     * Namespaces are off, so names keep their prefixes and the comparisons in this class use them
     * as written, e.g. "dc:title"; relaxed mode accepts markup that strict XML rejects.
     */
    private static XmlPullParser newParser(InputStream in) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        parser.setInput(in, null);
        return parser;
    }

    private static String readOpfPath(File container) throws Exception {
        InputStream in = new FileInputStream(container);
        try {
            XmlPullParser parser = newParser(in);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "rootfile".equals(parser.getName())) {
                    // The first rootfile wins; the finally block still closes the stream on this
                    // early return.
                    return Uri.decode(parser.getAttributeValue(null, "full-path"));
                }
            }
        } finally {
            in.close();
        }
        // Reached only when the document ends without a rootfile.
        throw new IllegalStateException("No rootfile in " + container);
    }

    /**
     * Fills the book data from the OPF and returns the id of the NCX named by the spine's toc
     * attribute, or null.
     */
    private static String readOpf(File opf, BookData data) throws Exception {
        String ncxId = null;
        // Text of the element being read: reset to "" at every start tag and to null at every end
        // tag, so only text after an element's last start tag counts and whitespace between
        // elements is dropped.
        String text = null;
        InputStream in = new FileInputStream(opf);
        try {
            XmlPullParser parser = newParser(in);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    text = "";
                    if ("item".equals(name)) {
                        String id = parser.getAttributeValue(null, "id");
                        String href = Uri.decode(parser.getAttributeValue(null, "href"));
                        // Keyed by id with percent-decoded hrefs; a repeated id keeps the last
                        // href, while manifestList keeps both.
                        data.manifest.put(id, href);
                        // properties and media-overlay are stored only when present, so an id
                        // missing from these maps means the attribute was absent.
                        if (parser.getAttributeValue(null, "properties") != null) {
                            data.manifestProperties.put(id, parser.getAttributeValue(null, "properties"));
                        }
                        if (parser.getAttributeValue(null, "media-overlay") != null) {
                            data.mediaOverlays.put(id, parser.getAttributeValue(null, "media-overlay"));
                        }
                        BookVO.Manifest manifest = new BookVO.Manifest();
                        manifest.id = id;
                        manifest.href = href;
                        data.manifestList.add(manifest);
                    } else if ("itemref".equals(name)) {
                        // Idrefs are kept in document order, including any with no manifest item;
                        // load skips those.
                        data.spineIds.add(parser.getAttributeValue(null, "idref"));
                    } else if ("spine".equals(name)) {
                        // The spine's toc attribute names the NCX manifest item (EPUB 2).
                        ncxId = parser.getAttributeValue(null, "toc");
                    }
                } else if (event == XmlPullParser.TEXT && text != null) {
                    text += parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    // Whitespace-only text is ignored, and each field keeps its first non-empty
                    // value, so a second dc:creator does not replace the first.
                    if (text != null && !text.trim().isEmpty()) {
                        if ("dc:title".equals(name) && data.title == null) {
                            data.title = text.trim();
                        } else if ("dc:identifier".equals(name) && data.identifier == null) {
                            data.identifier = text.trim();
                        } else if ("dc:language".equals(name) && data.language == null) {
                            data.language = text.trim();
                        } else if ("dc:creator".equals(name) && data.author == null) {
                            data.author = text.trim();
                        } else if ("dc:publisher".equals(name) && data.publisher == null) {
                            data.publisher = text.trim();
                        }
                    }
                    // Cleared so indentation after this end tag is not gathered before the next
                    // start tag.
                    text = null;
                }
            }
        } finally {
            in.close();
        }
        return ncxId;
    }

    /**
     * EPUB 3 navigation document: the links of the nav marked epub:type="toc" (else the first
     * nav), in document order.
     */
    private static void readNav(File nav, String navDir, LinkedHashMap<String, String> out) throws Exception {
        InputStream in = new FileInputStream(nav);
        try {
            XmlPullParser parser = newParser(in);
            boolean inToc = false;
            String href = null;
            StringBuilder title = new StringBuilder();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // out.isEmpty() means a later nav is only considered while no link has been
                    // collected: a page-list nav before the toc sets inToc false and leaves out
                    // empty, so the toc after it is still read, while navs after a filled toc are
                    // skipped.
                    if ("nav".equals(parser.getName()) && out.isEmpty()) {
                        String type = parser.getAttributeValue(null, "epub:type");
                        inToc = type == null || type.contains("toc");
                    } else if (inToc && "a".equals(parser.getName())) {
                        // A link without href leaves href null, so its text is not gathered and
                        // nothing is added at its end tag.
                        href = parser.getAttributeValue(null, "href");
                        title.setLength(0);
                    }
                } else if (event == XmlPullParser.TEXT && href != null) {
                    // Text of elements nested in the link, such as a span, is appended too.
                    title.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    if ("a".equals(parser.getName()) && href != null) {
                        String key = resolve(navDir, Uri.decode(href));
                        // The first title for a target is kept; a repeated link to the same file
                        // and anchor is ignored.
                        if (!out.containsKey(key)) {
                            // Runs of whitespace, line breaks included, become single spaces, so a
                            // title split over two indented lines comes out as one line.
                            out.put(key, title.toString().replaceAll("\\s+", " ").trim());
                        }
                        href = null;
                    } else if ("nav".equals(parser.getName())) {
                        // Leaving a nav stops collection until a later nav start tag sets inToc
                        // again.
                        inToc = false;
                    }
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * EPUB 2 NCX: each navPoint's label and content src, in document order.
     */
    private static void readNcx(File ncx, String ncxDir, LinkedHashMap<String, String> out) throws Exception {
        InputStream in = new FileInputStream(ncx);
        try {
            XmlPullParser parser = newParser(in);
            boolean inText = false;
            String label = "";
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // Every text element starts a new label, docTitle's included; the next content
                    // takes the last label read, so content elements in a pageList or navList are
                    // added as well.
                    if ("text".equals(parser.getName())) {
                        inText = true;
                        label = "";
                    } else if ("content".equals(parser.getName())) {
                        // src resolves against the NCX's folder, and the first label for a target
                        // is kept.
                        String key = resolve(ncxDir, Uri.decode(parser.getAttributeValue(null, "src")));
                        if (!out.containsKey(key)) {
                            out.put(key, label.replaceAll("\\s+", " ").trim());
                        }
                    }
                } else if (event == XmlPullParser.TEXT && inText) {
                    // Label text is joined across TEXT events until the text element ends.
                    label += parser.getText();
                } else if (event == XmlPullParser.END_TAG && "text".equals(parser.getName())) {
                    inText = false;
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * EPUB 3 media overlay: each par's text and audio clip, in document order, keyed by the par's
     * id (its text when it has none). Paths are made relative to the OPF folder.
     */
    private static void readSmil(File smil, String smilDir, TableOfContent.ChapterEntry entry) throws Exception {
        InputStream in = new FileInputStream(smil);
        try {
            XmlPullParser parser = newParser(in);
            String parId = null;
            String text = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("par".equals(parser.getName())) {
                    // A par without id gives null here, and the key below falls back to its text
                    // target.
                    parId = parser.getAttributeValue(null, "id");
                } else if ("text".equals(parser.getName())) {
                    // The fragment stays: "../Text/ch1.xhtml#w1" in folder "Audio" gives
                    // "Text/ch1.xhtml#w1".
                    text = resolve(smilDir, Uri.decode(parser.getAttributeValue(null, "src")));
                } else if ("audio".equals(parser.getName()) && text != null) {
                    // clipBegin and clipEnd are passed as raw attribute strings, unparsed, or null
                    // when absent.
                    AudioSyncWordInfo item = new AudioSyncWordInfo(parId, text,
                            resolve(smilDir, Uri.decode(parser.getAttributeValue(null, "src"))),
                            parser.getAttributeValue(null, "clipBegin"), parser.getAttributeValue(null, "clipEnd"));
                    String key = parId != null ? parId : text;
                    // overlayIds records the keys in document order; overlayMap gives the item for
                    // each key.
                    entry.overlayIds.add(key);
                    entry.overlayMap.put(key, item);
                    text = null;
                }
            }
        } finally {
            in.close();
        }
    }

    private static String parentOf(String path) {
        // "Text/ch1.xhtml" gives "Text"; a bare name gives "".
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    private static String fileOf(String href) {
        // "ch1.xhtml#s1" gives "ch1.xhtml"; without "#" the href is returned whole.
        int hash = href.indexOf('#');
        return hash < 0 ? href : href.substring(0, hash);
    }

    /**
     * href of a document in folder dir (both relative to the OPF folder), with "." and ".."
     * steps removed: "nav" + "../Text/ch1.xhtml#s1" gives "Text/ch1.xhtml#s1".
     */
    private static String resolve(String dir, String href) {
        ArrayList<String> parts = new ArrayList<String>();
        // Splitting on "/" keeps the fragment on the last part; empty parts from "//" or a leading
        // "/" are dropped, so the result is always relative.
        for (String part : ((dir.isEmpty() ? "" : dir + "/") + href).split("/")) {
            if (part.equals("..")) {
                // A ".." with nothing left to remove is dropped, so the result never climbs above
                // the OPF folder: "" plus "../x.xhtml" gives "x.xhtml".
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (!part.equals(".") && !part.isEmpty()) {
                parts.add(part);
            }
        }
        // Joins the remaining parts with "/"; if every part was removed, the result is "".
        StringBuilder path = new StringBuilder();
        for (String part : parts) {
            if (path.length() > 0) {
                path.append('/');
            }
            path.append(part);
        }
        return path.toString();
    }

    /**
     * The loaded book's folder, its OPF folder and what the OPF says about the book.
     */
    public static class BookData {
        /**
         * The folder passed to load, as given.
         */
        private String bookPath;
        /**
         * Empty in a fresh BookData; after a load it always ends with "/".
         */
        private String basePath = "";
        private String opfDirectory = "";
        private String title;
        private String identifier;
        private String language;
        private String author;
        private String publisher;
        /**
         * Manifest id to decoded href.
         */
        private final HashMap<String, String> manifest = new HashMap<String, String>();
        /**
         * Only items with a properties attribute, each value kept as written.
         */
        private final HashMap<String, String> manifestProperties = new HashMap<String, String>();
        /**
         * Manifest item id to the id of its overlay item, not to a path; load looks the path up in
         * manifest.
         */
        private final HashMap<String, String> mediaOverlays = new HashMap<String, String>();
        /**
         * Every item in document order, duplicate ids included.
         */
        private final ArrayList<BookVO.Manifest> manifestList = new ArrayList<BookVO.Manifest>();
        /**
         * Spine idrefs in reading order, as written.
         */
        private final ArrayList<String> spineIds = new ArrayList<String>();

        public String getBookPath() {
            return bookPath;
        }

        /**
         * The OPF folder, with a trailing "/"; spine items and manifest hrefs are relative to it.
         */
        public String getBasePath() {
            return basePath;
        }

        /**
         * The OPF folder relative to the book folder ("" when the OPF is at the top).
         */
        public String getOpfDirectory() {
            return opfDirectory;
        }

        public String getTitle() {
            return title;
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getLanguage() {
            return language;
        }

        public String getAuthor() {
            return author;
        }

        public String getPublisher() {
            return publisher;
        }

        /**
         * Manifest item id to href.
         */
        public HashMap<String, String> getManifest() {
            // Returns the live map, not a copy.
            return manifest;
        }

        public ArrayList<BookVO.Manifest> getManifestList() {
            return manifestList;
        }

        public ArrayList<String> getSpineIds() {
            return spineIds;
        }
    }
}
