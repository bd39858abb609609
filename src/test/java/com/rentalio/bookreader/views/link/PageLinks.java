/*
 * Builds and drives the test books for the link-player tests. book writes a folder with the sample
 * PDF and an xml.sqlite holding two pages, the given links and an empty glossary; glossary and
 * write add entries and files, and the tests call them all before open starts the reader on the
 * folder through ReactHost. The remaining helpers walk the reader's view tree for a link's view,
 * build the activity the reader started for result, and hand that activity's result back to the
 * reader.
 */
package com.rentalio.bookreader.views.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;

import com.rentalio.reader.kitaboosdkrenderer.PlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import annotation.AnnotationOverlay;
import pt.pelbelix.ebooks.reader.example.ReactHost;

/**
 * A fixed book made for a test: the sample's PDF, and an xml.sqlite with its two pages and the
 * given links on the first page (folio i1), opened through the module as JS opens it.
 */
final class PageLinks {

    private PageLinks() {
    }

    /** Writes the book into folder; each link is {type, url, properties, tooltip[, srtUrl]}, LinkID 1, 2, ... */
    static File book(File folder, String[]... links) throws Exception {
        // Files.copy does not replace by default, so this throws if book.pdf is already in the
        // folder; each call needs a fresh folder.
        Files.copy(new File("example/books/fixed-book/book.pdf").toPath(), new File(folder, "book.pdf").toPath());
        File db = new File(folder, "assets/xml-bin/xml.sqlite");
        db.getParentFile().mkdirs();
        // The parent folder is made just above, since SQLite cannot create the file in a missing
        // folder.
        SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null);
        sql.execSQL("CREATE TABLE Page (PageNo INTEGER, PageID INTEGER, FolioID TEXT, ChapterID INTEGER, ChapterName TEXT)");
        sql.execSQL("CREATE TABLE Word (PageID INTEGER, WordID INTEGER, LineID INTEGER, Text TEXT, X REAL, Y REAL, Width REAL, Height REAL)");
        sql.execSQL("CREATE TABLE Link (LinkID INTEGER, PageID INTEGER, FolioID TEXT, Type TEXT, MarkupType TEXT, Box TEXT, Url TEXT,"
                + " Properties TEXT, Tooltip TEXT, Role TEXT, SrtUrl TEXT)");
        sql.execSQL("CREATE TABLE Glossary (glossary_id TEXT, term TEXT, definition TEXT, audio TEXT, video TEXT, url TEXT,"
                + " pronunciation TEXT, image TEXT, translation TEXT)");
        // Two pages with equal PageNo and PageID, folios i1 and i2, both in chapter 1.
        for (int page = 1; page <= 2; page++) {
            sql.execSQL("INSERT INTO Page VALUES (?, ?, ?, 1, 'Chapter one')", new Object[]{page, page, "i" + page});
        }
        // Links are stored in argument order as LinkID i + 1, all on page 1, folio i1.
        for (int i = 0; i < links.length; i++) {
            ContentValues row = new ContentValues();
            row.put("LinkID", i + 1);
            row.put("PageID", 1);
            row.put("FolioID", "i1");
            row.put("Type", links[i][0]);
            row.put("MarkupType", "none");
            // Boxes stack down the page with left 40, width 100 and height 40; top is 100 + 60 *
            // i, so the first link sits at 100 and the second at 160, clear of the first.
            row.put("Box", "40;" + (100 + 60 * i) + ";100;40");
            row.put("Url", links[i][1]);
            row.put("Properties", links[i][2]);
            row.put("Tooltip", links[i][3]);
            row.put("Role", "");
            // A fifth entry is the subtitle path; shorter arrays get an empty SrtUrl.
            row.put("SrtUrl", links[i].length > 4 ? links[i][4] : "");
            sql.insert("Link", null, row);
        }
        sql.close();
        return folder;
    }

    /** Adds an entry with a term, its meaning and its audio to the book's glossary. */
    static void glossary(File book, String id, String term, String definition, String audio) {
        // Opens the existing database read-write, so book must have run on this folder first;
        // video, url and the remaining columns are left empty.
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(new File(book, "assets/xml-bin/xml.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("INSERT INTO Glossary VALUES (?, ?, ?, ?, '', '', '', '', '')", new Object[]{id, term, definition, audio});
        sql.close();
    }

    /** Writes text into a file of the book. */
    static File write(File book, String path, byte[] data) throws Exception {
        // Makes parent folders and overwrites any file already at the path; the file is returned
        // so tests can compare paths.
        File file = new File(book, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    static ActivityController<PlayerActivity> open(File book) {
        // A new ReactHost per opening, with local addresses for its proxy and base; callers take
        // the reader activity from the controller.
        return new ReactHost().init("http://127.0.0.1:9/proxy", "http://127.0.0.1:9/").openBook(book.getAbsolutePath(), null);
    }

    /** The view that shows the link on its page. */
    static View onPage(PlayerActivity player, long linkID) {
        // Searches the whole window, so the link's view must already be attached under the page's
        // overlay.
        View view = find(player.getWindow().getDecorView(), linkID);
        if (view == null) {
            throw new AssertionError("link " + linkID + " is not on the page");
        }
        return view;
    }

    private static View find(View view, long linkID) {
        // A link's view is a PageView placed directly in an AnnotationOverlay whose data has the
        // wanted LinkID; the null check skips page views with no link data. The search is
        // depth-first and the first match wins.
        if (view.getParent() instanceof AnnotationOverlay && view instanceof app.reader.PageView
                && ((app.reader.PageView) view).getData() != null && ((app.reader.PageView) view).getData().getLinkID() == linkID) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), linkID);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The link player that the reader started for request 1004, created and shown. */
    static <T extends Activity> T started(PlayerActivity player, Class<T> type) {
        // Taking the next intent started for result removes it from the queue, so each start can
        // be taken once; it must name the expected class and use request code 1004.
        ShadowActivity.IntentForResult started = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(1004, started.requestCode);
        // setup runs create, start, post-create, resume and visible on the new activity.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the finished link player's result back to the reader, as Android does. */
    static void returnResult(PlayerActivity player, Activity link) {
        // Only a finished link player has a result. receiveResult gets the link's own start intent
        // so Robolectric can match it to the reader's request and call the reader's
        // onActivityResult.
        assertTrue(link.isFinishing());
        shadowOf(player).receiveResult(link.getIntent(), shadowOf(link).getResultCode(), shadowOf(link).getResultIntent());
    }

    /** The first view of the type in the tree under root, or null. */
    static <T extends View> T first(View root, Class<T> type) {
        // Pre-order and depth-first: root itself is tested first, then children in order, and the
        // first match wins.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
