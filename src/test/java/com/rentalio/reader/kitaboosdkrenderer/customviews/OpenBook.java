/*
 * Opens a sample book in PlayerActivity under Robolectric and drives it for the panel tests. open
 * calls SDKManager.destroy, empties FileProvider's cached roots and wipes the user's saved marks,
 * then runs the caller's seeder. After that it copies the sample to a temp folder and opens the
 * copy through ReactHost, returning the PlayerActivity. server and request run a local
 * MockWebServer that the proxy URL can point at, and read back what it received. The other helpers
 * save records to the same database, search the view tree by type or text, lay out list rows, send
 * touches and clicks, and pump ReactHost.settle so that posted work runs.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.UserVO;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.reader.kitaboosdkrenderer.PlayerActivity;

import org.apache.commons.io.FileUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import annotation.AnnotationOverlay;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import pt.pelbelix.ebooks.reader.example.ReactHost;

/**
 * The panels' tests' host: a copy of a sample book opened through the module in PlayerActivity,
 * and the views it shows looked up by type or text.
 */
public final class OpenBook {

    /** The user and the book that ReactHost opens. */
    static final long USER = 1001;
    /**
     * Every database helper here keys on this user and book pair, so seeded rows, open's wipe and
     * the tests' queries all touch the same rows.
     */
    static final long BOOK = 42;

    private OpenBook() {
    }

    /**
     * Opens a copy of example/books/name with the proxy setting at proxyUrl; the reader's user
     * (1001) has no highlights, notes or bookmarks in its book (42) yet.
     */
    static PlayerActivity open(String name, String proxyUrl) throws Exception {
        // The no-op seeder leaves the freshly wiped tables empty.
        return open(name, proxyUrl, () -> { });
    }

    /**
     * As open, with what the user saved in an earlier reading (seeded by saved) in the book. The
     * reader of an earlier test is left as its closing leaves it (SDKManager.destroy).
     */
    static PlayerActivity open(String name, String proxyUrl, Runnable saved) throws Exception {
        // This runs before the database is touched, so the SDK state left by a previous test's
        // reader is torn down first.
        SDKManager.getInstance().destroy();
        // FileProvider keeps the folders of the app it first served; each test has an app of its own.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it needs setAccessible and is read with a null
        // receiver; clear empties the map in place.
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
        // The wipe uses the same application-wide DatabaseManager instance that highlight and
        // bookmark insert into.
        DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        // Notes and highlights are removed in one call.
        db.deleteNotesHighlightsData(USER, BOOK);
        // Bookmarks have no bulk delete here, so each stored bookmark is passed to
        // deleteORUpdateUGCData in turn.
        for (BookMarkVO bookmark : db.getBookMarks(USER, BOOK)) {
            db.deleteORUpdateUGCData(bookmark, USER, BOOK);
        }
        // Seeding runs after the wipe, so its rows survive, and before openBook, so the reader
        // finds them when it loads.
        saved.run();
        File source = new File("example/books", name);
        // A fresh temp directory on each call gives the reader its own copy, never the file under
        // example/books.
        File copy = new File(Files.createTempDirectory("book").toFile(), name);
        // A sample may be an unpacked folder or a single file; either way it is copied under its
        // own name.
        if (source.isDirectory()) {
            FileUtils.copyDirectory(source, copy);
        } else {
            FileUtils.copyFile(source, copy);
        }
        // The same proxyUrl is passed twice, the second time with a trailing slash. get() hands
        // back the PlayerActivity produced by the open call.
        return new ReactHost().init(proxyUrl, proxyUrl + "/").openBook(copy.getAbsolutePath(), null).get();
    }

    /**
     * A local server that answers each request with the response of the first key its path
     * contains, else 404; answers may be added while it runs.
     */
    static MockWebServer server(final Map<String, MockResponse> answers) throws IOException {
        MockWebServer server = new MockWebServer();
        // dispatch walks the live map on every request, so keys added after start are seen.
        // Entries are tried in map order, so a more specific key must be put before any key
        // contained in it.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                for (Map.Entry<String, MockResponse> answer : answers.entrySet()) {
                    // The match is a substring test on the full path, query included. For example,
                    // "/results/markup" also matches
                    // "/gpe/school-lms/results/markup/kitabooCloudId/42?page=1".
                    if (request.getPath().contains(answer.getKey())) {
                        return answer.getValue();
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // Port 0 lets the system choose a free port; server.url(...) then gives the address to
        // pass as proxyUrl.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return server;
    }

    /**
     * A LinkedHashMap keeps insertion order, which the dispatcher's first-match rule depends on.
     */
    static Map<String, MockResponse> answers() {
        return new LinkedHashMap<>();
    }

    /** The first request whose path contains part, waiting for it up to 5 s; null for none. */
    static RecordedRequest request(MockWebServer server, String part) throws InterruptedException {
        // Each takeRequest removes a request from the server's queue, so requests skipped here are
        // gone for later calls. The loop ends only after 5 s pass with no new request, so a miss
        // always costs at least 5 s.
        for (RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS); request != null;
                request = server.takeRequest(5, TimeUnit.SECONDS)) {
            if (request.getPath().contains(part)) {
                return request;
            }
        }
        return null;
    }

    /** A long press on the first page shown, at page units (x, y): the reader selects the word there. */
    public static void longPress(PlayerActivity player, float x, float y) {
        // Page units are turned into view pixels by multiplying by the overlay's zoom. At zoom 2,
        // (50, 80) becomes a touch at (100, 160).
        AnnotationOverlay overlay = find(player.getWindow().getDecorView(), AnnotationOverlay.class);
        float zoom = overlay.getHighlightManager().getZoom();
        long time = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x * zoom, y * zoom, 0));
        // Idling the main looper for a second between down and up lets any delayed callback the
        // down posted run first, such as a long-press timer.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The up keeps the down's start time but carries an event time 1000 ms later, matching the
        // idle above.
        overlay.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x * zoom, y * zoom, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A highlight or note of the user's, saved as the reader saves one. */
    static HighlightVO highlight(String folio, String text, String color, String date, String note) {
        // The reader's own user is passed as the creator.
        return highlight(folio, text, color, date, note, USER);
    }

    /** A highlight or note made by the user creator and shared with the reader's user. */
    static HighlightVO highlight(String folio, String text, String color, String date, String note, long creator) {
        HighlightVO highlight = new HighlightVO();
        highlight.setFolioID(folio);
        // The page id is the folio with every non-digit removed, so "i12" gives 12. A folio with
        // no digits makes parseInt throw NumberFormatException.
        highlight.setPageID(Integer.parseInt(folio.replaceAll("\\D", "")));
        highlight.setChapterName("Chapter one");
        highlight.setHighlightedText(text);
        highlight.setColor(color);
        highlight.setDateTime(date);
        highlight.setNoteData(note);
        highlight.setMode("N");
        UserVO user = new UserVO();
        user.setUserID(creator);
        highlight.setCreatedByUserVO(user);
        // The row is always stored under USER, whatever the creator, so a shared note lands in the
        // reader's book. insertHighlight takes the book before the user, and the row id it returns
        // becomes the local id.
        highlight.setLocalID(DatabaseManager.getInstance(RuntimeEnvironment.getApplication())
                .insertHighlight(highlight, BOOK, USER));
        return highlight;
    }

    /** A bookmark of the user's, saved as the reader saves one. */
    static BookMarkVO bookmark(String folio, String title, String date) {
        BookMarkVO bookmark = new BookMarkVO();
        bookmark.setFolioID(folio);
        bookmark.setBookmarkTitle(title);
        bookmark.setChaptername("Chapter one");
        bookmark.setDateTime(date);
        bookmark.setMode("N");
        // insertBookMark takes the user before the book, the reverse of insertHighlight. The
        // returned row id becomes the local id.
        bookmark.setLocalID(DatabaseManager.getInstance(RuntimeEnvironment.getApplication())
                .insertBookMark(bookmark, USER, BOOK));
        return bookmark;
    }

    /** A small PNG, as the note-image service answers. */
    static Buffer png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The result is a blank 40×30 ARGB bitmap encoded as PNG, wrapped in an okio Buffer ready
        // to use as a MockResponse body.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return new Buffer().write(out.toByteArray());
    }

    /** The first view of the type under root, depth first; null for none. */
    static <T extends View> T find(View root, Class<T> type) {
        // Root is checked before its children, so a matching ViewGroup wins over a matching child.
        // Children are searched in index order.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first TextView that shows text under root; null for none. */
    static TextView withText(View root, CharSequence text) {
        // contentEquals compares characters regardless of CharSequence type, so a String matches a
        // styled text. The whole text must match exactly, case included, and text must not be
        // null.
        if (root instanceof TextView && text.toString().contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row at position of a list, laid out as the screen would. */
    static View row(RecyclerView list, int position) {
        // Width is fixed at 1080 px and height is capped at 1920 px. Only rows that fit are bound,
        // so for any other position findViewHolderForAdapterPosition returns null and itemView
        // throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Lets background work (network, threads) post back until done holds, 20 s at most. */
    static void settleUntil(BooleanSupplier done) {
        // done is checked before each settle, so a condition that already holds costs no rounds.
        // After 10 rounds the method returns quietly, and the caller's assertion reports the
        // failure.
        for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
            ReactHost.settle();
        }
    }

    /** Clicks the PlayerActivity button (toolbar or panel bar) with the label. */
    static void click(PlayerActivity player, int label) {
        // The button is found by its shown label, first in depth-first order. A label that is not
        // on screen makes performClick throw NullPointerException. The settle afterwards runs
        // whatever work the click posted.
        withText(player.getWindow().getDecorView(), player.getString(label)).performClick();
        ReactHost.settle();
    }
}
