/*
 * Reads one TOC file in a single pull-parser pass, tracking the current section and collecting
 * label text, and hands each finished entry to add. add drops incomplete entries and sends the
 * rest either to the returned list and the chapter-title map, or to the page-list map;
 * toOpfRelative turns each target into a path under the OPF folder. The OPF folder comes from
 * AppSession's base path, so OpfParser.parseContainer must already have run for this book; the
 * parser setup and prefix stripping also come from OpfParser.
 */
package epub.book;

import android.net.Uri;

import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.customui.toc.TableOfContentVO;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import session.AppSession;

/**
 * Builds the table of contents of a fixed-layout EPUB from its toc.ncx (navMap) or its EPUB 3
 * navigation document (nav.xhtml / toc.xhtml, the nav of type "toc"), in document order with
 * nested entries flattened. Each entry's base URL is its target file relative to the OPF folder,
 * without the fragment, so that it matches the manifest's page files. The title of each page file
 * (its first entry) and the page list (NCX pageList or the nav of type "page-list", target file to
 * page label) go into SDKManager's TOC maps. A book without its TOC file gets an empty list.
 */
public class TocBuilder {

    /**
     * tocPath is a file path; the format is chosen by its extension only, so any name not ending
     * in .ncx is read as a nav document.
     */
    public static ArrayList<TableOfContentVO> build(Long bookId, String tocPath, ArrayList<String> spineList) throws Exception {
        ArrayList<TableOfContentVO> toc = new ArrayList<TableOfContentVO>();
        File tocFile = new File(tocPath);
        // A missing file is not an error: the empty list is returned and no SDKManager map is
        // touched.
        if (!tocFile.exists()) {
            return toc;
        }
        boolean ncx = tocPath.toLowerCase().endsWith(".ncx");
        // Canonical paths resolve "." and ".." steps and links, so the prefix test in
        // toOpfRelative compares paths in the same form.
        String tocFolder = tocFile.getParentFile().getCanonicalPath();
        // getCanonicalPath drops the base path's trailing "/", which is why toOpfRelative adds the
        // separator back.
        String opfFolder = new File(AppSession.getInstance().getBasePath()).getCanonicalPath();

        FileInputStream in = new FileInputStream(tocFile);
        try {
            XmlPullParser parser = OpfParser.newParser(in);
            // NCX: "navMap" or "pageList"; nav document: the type of the nav being read
            String section = null;
            // NCX only: the label just read, waiting for its content element.
            String title = null;
            // Current target: an NCX content src or a nav link's href.
            String href = null;
            // True while text belongs to a label: inside navLabel for NCX, inside an a element for
            // a nav.
            boolean inLabel = false;
            StringBuilder text = new StringBuilder();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only tags have names; for TEXT events name is null and every comparison below
                // fails.
                String name = event == XmlPullParser.START_TAG || event == XmlPullParser.END_TAG ? OpfParser.localName(parser.getName()) : null;
                if (event == XmlPullParser.START_TAG) {
                    if (ncx) {
                        if ("navMap".equals(name) || "pageList".equals(name)) {
                            section = name;
                        } else if ("navLabel".equals(name)) {
                            inLabel = true;
                            text.setLength(0);
                        } else if ("content".equals(name) && section != null) {
                            href = parser.getAttributeValue(null, "src");
                            // A navPoint lists navLabel before content, so title is that point's
                            // own label; a nested navPoint follows its parent's content, so
                            // parents come before their children in the flat list.
                            add(toc, "pageList".equals(section), title, href, tocFolder, opfFolder);
                            // Cleared so a content with no label of its own is dropped by add
                            // instead of reusing the previous title.
                            title = null;
                        }
                    } else {
                        if ("nav".equals(name)) {
                            // Namespaces are off, so the attribute is looked up by its prefixed
                            // name.
                            String type = parser.getAttributeValue(null, "epub:type");
                            // The whole attribute value becomes the section, and a nav without it
                            // counts as the toc; only the exact values "toc" and "page-list" are
                            // kept at the link's end tag.
                            section = type == null ? "toc" : type;
                        } else if ("a".equals(name) && section != null) {
                            // Every link inside a nav opens an entry; the section check at its end
                            // tag decides whether it is kept.
                            href = parser.getAttributeValue(null, "href");
                            inLabel = true;
                            text.setLength(0);
                        }
                    }
                } else if (event == XmlPullParser.TEXT && inLabel) {
                    // Text of nested elements, such as a span inside the link, is appended too,
                    // since only the end tag of navLabel or a stops collection.
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    if (ncx) {
                        if ("navLabel".equals(name)) {
                            inLabel = false;
                            // trim removes only outer whitespace; inner line breaks stay in the
                            // title.
                            title = text.toString().trim();
                        } else if ("navMap".equals(name) || "pageList".equals(name)) {
                            // Until the next navMap or pageList starts, content elements are
                            // ignored.
                            section = null;
                        }
                    } else {
                        if ("a".equals(name) && inLabel) {
                            inLabel = false;
                            if ("toc".equals(section) || "page-list".equals(section)) {
                                // Here the link's own text is the title, so title and href come
                                // from one element.
                                add(toc, "page-list".equals(section), text.toString().trim(), href, tocFolder, opfFolder);
                            }
                        } else if ("nav".equals(name)) {
                            section = null;
                        }
                    }
                }
            }
        } finally {
            // Closed in finally, also when parsing throws.
            in.close();
        }
        return toc;
    }

    /**
     * Page-list entries only fill the page label map and never appear in the returned list.
     */
    private static void add(ArrayList<TableOfContentVO> toc, boolean pageList, String title, String href,
                            String tocFolder, String opfFolder) throws Exception {
        // Only null is rejected, i.e. a link without href or an NCX content with no label before
        // it; an empty title still passes.
        if (href == null || title == null) {
            return;
        }
        String file = toOpfRelative(href, tocFolder, opfFolder);
        if (pageList) {
            // title is the page label here, keyed by the target file without its fragment.
            SDKManager.getInstance().setPageListMap(file, title);
            return;
        }
        TableOfContentVO entry = new TableOfContentVO();
        entry.setTitle(title);
        entry.setmBaseUrl(file);
        toc.add(entry);
        // Only the first entry that targets a file names it, so a page with several anchored
        // entries keeps the title of the first.
        if (!SDKManager.getInstance().getTocChapterTitleMap().containsKey(file)) {
            SDKManager.getInstance().setTocChapterTitleMap(file, title);
        }
    }

    /**
     * "page1.xhtml#p2" in OEBPS/Text/nav.xhtml gives "Text/page1.xhtml" for the OPF folder OEBPS.
     */
    private static String toOpfRelative(String href, String tocFolder, String opfFolder) throws Exception {
        // The fragment is cut before decoding, so an escaped "%23" inside a file name stays part
        // of the path.
        int hash = href.indexOf('#');
        String path = Uri.decode(hash < 0 ? href : href.substring(0, hash));
        // The href is taken as relative to the TOC file's folder.
        String target = new File(tocFolder, path).getCanonicalPath();
        // The added separator keeps a sibling such as /b/OEBPS2 from matching the OPF folder
        // /b/OEBPS; /b/OEBPS has length 8, so substring(9) of /b/OEBPS/Text/page1.xhtml gives
        // Text/page1.xhtml.
        if (target.startsWith(opfFolder + File.separator)) {
            return target.substring(opfFolder.length() + 1);
        }
        // A target outside the OPF folder falls back to the decoded href, which is still relative
        // to the TOC file.
        return path;
    }
}
