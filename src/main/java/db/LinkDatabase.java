/*
 * Every query method builds its SQL and hands it to query, which opens the file lazily through
 * getDatabase; readLinks, readWords or getPages then turn the cursor into value objects and close
 * it in a finally block. When the file is missing, query returns null and those readers return an
 * empty list instead of null. Link lists go through forRole for role filtering, and each glossary
 * link costs a second query for its entry. getDatabase and close lock the instance, so two threads
 * do not open the file twice through one instance.
 */
package db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.RectF;

import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.datamodel.PDFPage;
import com.rentalio.customui.datamodel.WordRectVO;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads a fixed-layout book's own database, <book>/assets/xml-bin/xml.sqlite, read-only. It holds
 * these tables; coordinates are in page units (PDF points, origin at the top left of the page):
 * <ul>
 * <li>Page(PageNo, PageID, FolioID, ChapterID, ChapterName): the book's pages in PageNo order;
 * PageNo is the 1-based number of the page in the book's PDF.</li>
 * <li>Word(PageID, WordID, LineID, Text, X, Y, Width, Height): the words of each page, numbered
 * in reading order, for selection, highlights and search.</li>
 * <li>Link(LinkID, PageID, FolioID, Type, MarkupType, Box, Url, Properties, Tooltip, Role, SrtUrl):
 * the links of each page; Box is "x;y;width;height", Type a LinkVO.LinkType label, MarkupType a
 * LinkVO.LinkMarkupType label (empty or "none" for a link that is no markup), Role empty for
 * everyone or the one role a teacher-exclusive link is shown to, SrtUrl empty or the captions file
 * of a video in the book's folder.</li>
 * <li>Glossary(glossary_id, term, definition, audio, video, url, pronunciation, image, translation):
 * the book's glossary; a glossary link's Url is the glossary_id of its entry, and its media are
 * paths in the book's folder.</li>
 * </ul>
 * A book without the file (a PDF book) reads as empty. The database is opened on first use and
 * again after close(), so a closed instance can still be queried.
 */
public class LinkDatabase {

    /**
     * Replaced by getInstance when another path is asked for, after its handle has been closed.
     */
    private static LinkDatabase sharedInstance;

    private final String dbPath;
    private SQLiteDatabase database;

    private LinkDatabase(String dbPath) {
        this.dbPath = dbPath;
    }

    /**
     * The instance shared by the reader for the database at dbPath; asking for another path
     * replaces it.
     */
    public static synchronized LinkDatabase getInstance(Context context, String dbPath) {
        // The same path reuses the instance; a different path closes the old one first, so the
        // book left behind does not keep its file open through the shared instance.
        if (sharedInstance == null || !sharedInstance.dbPath.equals(dbPath)) {
            if (sharedInstance != null) {
                sharedInstance.close();
            }
            sharedInstance = new LinkDatabase(dbPath);
        }
        return sharedInstance;
    }

    /**
     * An instance of its own, for a task that closes it when done.
     */
    public static LinkDatabase open(Context context, String dbPath) {
        // Never stored in sharedInstance, so closing it leaves the shared instance open, and the
        // other way round.
        return new LinkDatabase(dbPath);
    }

    public synchronized void close() {
        if (database != null) {
            database.close();
            // Clearing the field lets getDatabase open a fresh handle on the next query.
            database = null;
        }
    }

    /**
     * Null when the book has no database.
     */
    private synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            if (dbPath == null || !new File(dbPath).isFile()) {
                return null;
            }
            // Read-only, so this class can't change the book's database; openDatabase throws if
            // the file can't be opened as SQLite.
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        }
        return database;
    }

    /**
     * The arguments are bound as parameters, not pasted into the SQL; a null return means no
     * database, which the list readers treat as no rows.
     */
    private Cursor query(String sql, String... args) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return null;
        }
        return db.rawQuery(sql, args);
    }

    /**
     * The book's pages in PageNo order; empty when the book has no page table.
     */
    public ArrayList<PDFPage> getPages() {
        ArrayList<PDFPage> pages = new ArrayList<>();
        // PageNo is only used for ordering, not read; an empty Page table also yields an empty
        // list.
        Cursor cursor = query("SELECT PageID, FolioID, ChapterID, ChapterName FROM Page ORDER BY PageNo");
        if (cursor == null) {
            return pages;
        }
        try {
            while (cursor.moveToNext()) {
                PDFPage page = new PDFPage();
                page.setPageID(cursor.getInt(0));
                page.setFolioID(text(cursor, 1));
                page.setChapterID(cursor.getInt(2));
                page.setChapterName(text(cursor, 3));
                pages.add(page);
            }
        } finally {
            cursor.close();
        }
        return pages;
    }

    /**
     * The words of a page in WordID order.
     */
    public ArrayList<WordRectVO> getWordCollection(int pageID) {
        return readWords(query("SELECT PageID, WordID, LineID, Text, X, Y, Width, Height FROM Word WHERE PageID = ? ORDER BY WordID",
                String.valueOf(pageID)));
    }

    /**
     * The words of every place on the page where the search text occurs: the text is split into
     * words and each run of consecutive page words that matches them, ignoring case and
     * punctuation around the words, adds its words in order.
     */
    public ArrayList<WordRectVO> searchWordRects(String searchText, int pageID) {
        ArrayList<WordRectVO> matches = new ArrayList<>();
        // Example: "  Hello   World " becomes the terms "hello" and "world"; blank text splits to
        // a single empty string, which the next check turns into no matches.
        String[] terms = searchText.trim().toLowerCase(Locale.ROOT).split("\\s+");
        if (terms.length == 0 || terms[0].isEmpty()) {
            return matches;
        }
        ArrayList<WordRectVO> words = getWordCollection(pageID);
        // Slides a window of terms.length words over the page, stopping where it would run past
        // the last word. Overlapping runs each add their words, so "a a" over the words a a a adds
        // the middle word twice.
        for (int i = 0; i + terms.length <= words.size(); i++) {
            boolean found = true;
            for (int t = 0; t < terms.length && found; t++) {
                // Both sides go through comparable, so "World." typed in the search matches
                // "world" on the page; a term of punctuation only becomes empty and matches only
                // page words that also strip to empty.
                found = comparable(words.get(i + t).getWordText()).equals(comparable(terms[t]));
            }
            if (found) {
                for (int t = 0; t < terms.length; t++) {
                    matches.add(words.get(i + t));
                }
            }
        }
        return matches;
    }

    /**
     * Every link of the folio; with teacherExclusive, links meant for another role than roleName
     * are left out. The database holds one book, so bookID does not narrow the query.
     */
    public ArrayList<LinkVO> getLinks(String folioID, boolean teacherExclusive, String roleName, long bookID) {
        // ORDER BY rowid returns the links in table order, so results are the same from call to
        // call.
        return forRole(readLinks(query(LINK_COLUMNS + " WHERE FolioID = ? ORDER BY rowid", folioID)),
                teacherExclusive, roleName);
    }

    /**
     * Every link of the folio, whatever its role.
     */
    public ArrayList<LinkVO> getLinksByFolio(String folioID) {
        return readLinks(query(LINK_COLUMNS + " WHERE FolioID = ? ORDER BY rowid", folioID));
    }

    /**
     * The links of the folio that are markups (resources with a markup type), filtered by role
     * like getLinks.
     */
    public ArrayList<LinkVO> getMarkups(String folioID, boolean teacherExclusive, String roleName, long bookID) {
        // IFNULL drops NULL and empty markup types; the column is lower-cased but the bound NONE
        // label is not, so links marked "none" in any case are dropped only when that label's text
        // is lower case.
        return forRole(readLinks(query(LINK_COLUMNS
                        + " WHERE FolioID = ? AND IFNULL(MarkupType, '') <> '' AND LOWER(MarkupType) <> ? ORDER BY rowid",
                folioID, LinkVO.LinkMarkupType.NONE.toString())), teacherExclusive, roleName);
    }

    /**
     * The MPO player links of the folio.
     */
    public ArrayList<LinkVO> getMpoLinks(String folioID, long bookID) {
        // Same lower-case comparison as getMarkups, here against the MPO_PLAYER label; bookID does
        // not narrow the query.
        return readLinks(query(LINK_COLUMNS + " WHERE FolioID = ? AND LOWER(Type) = ? ORDER BY rowid",
                folioID, LinkVO.LinkType.MPO_PLAYER.toString()));
    }

    /**
     * Every link of the book in database order.
     */
    public ArrayList<LinkVO> getAllLinks() {
        return readLinks(query(LINK_COLUMNS + " ORDER BY rowid"));
    }

    /**
     * Every MPO player link of the book in database order.
     */
    public ArrayList<LinkVO> getAllMpoLinks() {
        return readLinks(query(LINK_COLUMNS + " WHERE LOWER(Type) = ? ORDER BY rowid",
                LinkVO.LinkType.MPO_PLAYER.toString()));
    }

    /**
     * The column order here is the index order readLinks reads by, LinkID at 0 through SrtUrl at
     * 10.
     */
    private static final String LINK_COLUMNS =
            "SELECT LinkID, PageID, FolioID, Type, MarkupType, Box, Url, Properties, Tooltip, Role, SrtUrl FROM Link";

    /**
     * Without teacherExclusive the list comes back unchanged. Otherwise a link stays when its role
     * is empty or equals roleName ignoring case: for roleName "Teacher", roles "" and "teacher"
     * stay and "student" is dropped; a null roleName keeps only links with an empty role.
     */
    private static ArrayList<LinkVO> forRole(ArrayList<LinkVO> links, boolean teacherExclusive, String roleName) {
        if (!teacherExclusive) {
            return links;
        }
        ArrayList<LinkVO> shown = new ArrayList<>();
        for (LinkVO link : links) {
            if (link.getRoleType().isEmpty() || link.getRoleType().equalsIgnoreCase(roleName)) {
                shown.add(link);
            }
        }
        return shown;
    }

    private ArrayList<LinkVO> readLinks(Cursor cursor) {
        ArrayList<LinkVO> links = new ArrayList<>();
        if (cursor == null) {
            return links;
        }
        try {
            while (cursor.moveToNext()) {
                LinkVO link = new LinkVO();
                link.setLinkID(cursor.getLong(0));
                link.setPageID(cursor.getInt(1));
                link.setFolioID(text(cursor, 2));
                // The URL decides whether an external type is secured, and the type decides how
                // the properties are parsed, so both come before setProperties.
                link.setUrl(text(cursor, 6));
                link.setType(text(cursor, 3));
                link.setLinkMarkupType(text(cursor, 4));
                link.setProperties(text(cursor, 7));
                link.setTooltip(text(cursor, 8));
                link.setRoleType(text(cursor, 9));
                link.setSrtUrl(text(cursor, 10));
                String box = text(cursor, 5);
                link.setBox(box);
                // A NULL Box reads as "", which splits to one part, so any box without exactly
                // four parts leaves the position unset. Example: "10.5;20;100.9;40" gives x 10.5,
                // y 20, width 100 and height 40, the size cut down to whole units; a part that is
                // not a number throws NumberFormatException out of the loop.
                String[] parts = box.split(";");
                if (parts.length == 4) {
                    link.setX(Float.parseFloat(parts[0]));
                    link.setY(Float.parseFloat(parts[1]));
                    link.setWidth((int) Float.parseFloat(parts[2]));
                    link.setHeight((int) Float.parseFloat(parts[3]));
                }
                // Compares the LinkType that setType parsed; the glossary query runs while this
                // cursor is still open.
                if (link.getType() == LinkVO.LinkType.GLOSSARY) {
                    readGlossary(link);
                }
                links.add(link);
            }
        } finally {
            cursor.close();
        }
        return links;
    }

    /**
     * Gives a glossary link the term, meaning, pronunciation and media of its entry.
     */
    private void readGlossary(LinkVO link) {
        Cursor cursor = query("SELECT term, definition, pronunciation, audio, video, image, url FROM Glossary WHERE glossary_id = ?",
                link.getUrl());
        try {
            // Only the first matching row is used; with no entry the link gets no glossary
            // details.
            if (cursor.moveToFirst()) {
                // Arguments follow the SELECT order above (term, definition, pronunciation, audio,
                // video, image, url), not the table's column order.
                link.setGlossaryDetails(text(cursor, 0), text(cursor, 1), text(cursor, 2), text(cursor, 3), text(cursor, 4),
                        text(cursor, 5), text(cursor, 6));
            }
        } finally {
            cursor.close();
        }
    }

    private static ArrayList<WordRectVO> readWords(Cursor cursor) {
        ArrayList<WordRectVO> words = new ArrayList<>();
        if (cursor == null) {
            return words;
        }
        try {
            while (cursor.moveToNext()) {
                WordRectVO word = new WordRectVO();
                word.setPageID(cursor.getInt(0));
                word.setWordID(cursor.getInt(1));
                word.setLineID(cursor.getInt(2));
                word.setWordText(text(cursor, 3));
                float x = cursor.getFloat(4);
                float y = cursor.getFloat(5);
                // The table stores the top-left corner and size, and RectF takes right and bottom
                // edges: X 10, Y 20, Width 30, Height 5 give the rect (10, 20, 40, 25).
                word.setRect(new RectF(x, y, x + cursor.getFloat(6), y + cursor.getFloat(7)));
                words.add(word);
            }
        } finally {
            cursor.close();
        }
        return words;
    }

    /**
     * Lower case without the punctuation at either end, so "Word," matches "word".
     */
    private static String comparable(String word) {
        // Only leading and trailing runs go: "don't" keeps its apostrophe and "(word)," becomes
        // "word". \p{Punct} covers ASCII punctuation only, so curly quotes stay; a null word gives
        // "".
        return word == null ? "" : word.toLowerCase(Locale.ROOT).replaceAll("^\\p{Punct}+|\\p{Punct}+$", "");
    }

    private static String text(Cursor cursor, int column) {
        // SQL NULL becomes "", so text read through this helper is never null.
        return cursor.isNull(column) ? "" : cursor.getString(column);
    }
}
