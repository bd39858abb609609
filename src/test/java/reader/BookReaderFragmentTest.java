/*
 * Drives the book reader end to end under Robolectric. Each test builds a book in a temporary
 * folder and opens it through the example's React host. It then works the player with synthetic
 * touches, toolbar clicks and popup clicks, and checks what the pager shows, what the overlay
 * draws and what the reader's database holds. Every gesture helper ends in settle, which runs the
 * shared thread pool and the main looper until both are quiet, so a test can assert right after a
 * gesture. Readers opened through open are recorded, so closeReaders can tear them down along with
 * the stored user data.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.rentalio.bookreader.custom_package.ControlledViewPager;
import com.rentalio.bookreader.renderer.PageView;
import com.rentalio.bookreader.views.ZoomablePage;
import com.rentalio.commons.Constants.PlayerUIConstants;
import com.rentalio.commons.datamodel.IPage;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.commons.threadpool.GlobalThreadPool;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.PentoolVO;
import com.rentalio.customui.views.CustomAnnotationsVO;
import com.rentalio.customui.views.CustomAnnotationsView;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.views.SideBookMarkView;
import com.rentalio.reader.kitaboosdkrenderer.ImmersiveReaderFragment;
import com.rentalio.reader.kitaboosdkrenderer.PlayerActivity;
import com.rentalio.reader.kitaboosdkrenderer.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import adapter.PageAdapter;
import annotation.AnnotationOverlay;
import app.highlight.CustomAssetView;
import app.highlight.StickView;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import pt.pelbelix.ebooks.reader.example.ReactHost;
import tools.ProtractorJsInterface;

/**
 * The fixed-layout book and PDF reader, driven as the program drives it: openBook through the
 * example's React host, then the player's buttons, the page's touches and the reader's popups.
 * The books are made here: a PDF of n pages and, for a fixed book, its word and page tables.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = pt.pelbelix.ebooks.reader.ShadowArguments.class)
public class BookReaderFragmentTest {

    /**
     * The rule deletes its folder after each test, so every test starts without a book. Since
     * newFolder fails on a name that already exists, fixedBook can run only once per test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A PDF of 300 x 400 pt pages; page n holds the words "Page", "n" and "word" + n. */
    private static void pdf(File file, int pages) throws Exception {
        // try-with-resources closes the document even when writing a page fails.
        try (PDDocument pdf = new PDDocument()) {
            // Pages count from 1, so a plain PDF's text and its folios run "1" to "5" as the
            // page-turn tests expect.
            for (int n = 1; n <= pages; n++) {
                PDPage page = new PDPage(new PDRectangle(300, 400));
                pdf.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(pdf, page)) {
                    text.beginText();
                    text.setFont(PDType1Font.HELVETICA, 24);
                    // PDF y grows upward, so on the 400 pt page a baseline 340 pt up lies 60 pt
                    // from the top, inside the y 42 to 66 band the Word table gives each word.
                    text.newLineAtOffset(40, 340);
                    // One line per page, "Page n wordn"; with n = 4, "word4" is on page 4 alone.
                    text.showText("Page " + n + " word" + n);
                    text.endText();
                }
            }
            pdf.save(file);
        }
    }

    /** Encrypts the PDF with this user password. */
    private static void lock(File file, String password) throws Exception {
        // The file is loaded unlocked, protected with "owner" as owner password and the given one
        // as user password with default permissions, then saved over itself.
        try (PDDocument pdf = PDDocument.load(file)) {
            pdf.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
            pdf.save(file);
        }
    }

    /**
     * A fixed book: book.pdf and its database, where page n is folio "pg" + n, the second half of
     * the pages is chapter two, and the words lie where the PDF shows them.
     */
    private File fixedBook(int pages) throws Exception {
        File book = folder.newFolder("book");
        pdf(new File(book, "book.pdf"), pages);
        // The database goes under assets/xml-bin inside the book folder; mkdirs makes the missing
        // folders first.
        File dbFile = new File(book, "assets/xml-bin/xml.sqlite");
        dbFile.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        // Only these tables are made, and Link gets no rows.
        db.execSQL("CREATE TABLE Page (PageNo INTEGER, PageID INTEGER, FolioID TEXT, ChapterID INTEGER, ChapterName TEXT)");
        db.execSQL("CREATE TABLE Word (PageID INTEGER, WordID INTEGER, LineID INTEGER, Text TEXT, X REAL, Y REAL, Width REAL, Height REAL)");
        db.execSQL("CREATE TABLE Link (LinkID INTEGER, PageID INTEGER, FolioID TEXT, Type TEXT, MarkupType TEXT, Box TEXT,"
                + " Url TEXT, Properties TEXT, Tooltip TEXT, Role TEXT, SrtUrl TEXT)");
        for (int n = 1; n <= pages; n++) {
            // Chapters split by integer division: with 5 pages, 5 / 2 = 2, so pages 1 and 2 are
            // "Chapter one" and pages 3 to 5 "Chapter two", which is why the contents entry lands
            // on pg3.
            db.execSQL("INSERT INTO Page VALUES (?, ?, ?, ?, ?)", new Object[]{n, n, "pg" + n, n > pages / 2 ? 2 : 1,
                    n > pages / 2 ? "Chapter two" : "Chapter one"});
            String[] words = {"Page", String.valueOf(n), "word" + n};
            // Words are 13.3 units per letter with 6.7 between them. On page 1: "Page" 40 + 53.2 =
            // 93.2, then "1" from 99.9 to 113.2, then "word1" from 119.9 to 186.4, all at y 42,
            // height 24. The tests' tap points rest on these numbers.
            float x = 40;
            for (int w = 0; w < words.length; w++) {
                float width = 13.3f * words[w].length();
                db.execSQL("INSERT INTO Word VALUES (?, ?, 1, ?, ?, 42, ?, 24)", new Object[]{n, w + 1, words[w], x, width});
                x += width + 6.7f;
            }
        }
        db.close();
        return book;
    }

    /**
     * Every reader a test opens, whether through open or a host of its own, so closeReaders can
     * destroy the ones still alive.
     */
    private final List<ActivityController<PlayerActivity>> opened = new ArrayList<>();

    /**
     * Uses the same two local service URLs every time; tests that need server answers build their
     * host on a MockWebServer instead. An empty lastPageSync opens at the first page, otherwise at
     * that folio.
     */
    private ActivityController<PlayerActivity> open(File book, String lastPageSync) {
        ActivityController<PlayerActivity> player = new ReactHost().init("http://127.0.0.1:9/gpe", "http://127.0.0.1:9/")
                .openBook(book.getPath(), lastPageSync);
        opened.add(player);
        // Settling here lets opening's pool work and posted steps finish before the caller reads
        // the pager.
        settle();
        return player;
    }

    /**
     * A reader left open would still take the bus's events in the next test; the reader's
     * database outlives a test (DatabaseManager keeps the first context it is given), so what a
     * test saved goes too.
     */
    @After
    public void closeReaders() {
        for (ActivityController<PlayerActivity> player : opened) {
            // Readers the test already destroyed are skipped; live ones go through pause, stop and
            // destroy in lifecycle order.
            if (!player.get().isDestroyed()) {
                player.pause().stop().destroy();
            }
        }
        // The deletions cover the ids 1001 and 42 every test uses. For protractors and text boxes
        // they cover page pg1 only, the one page those tests write on.
        DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        for (BookMarkVO bookmark : db.getBookMarks(1001, 42)) {
            db.deleteUGCData(bookmark);
        }
        for (HighlightVO highlight : db.getHighlight(1001, 42)) {
            db.deleteUGCData(highlight);
        }
        db.deletePenData(1001, 42);
        for (PentoolVO protractor : db.getAllProtractorsByPage(1001, "pg1", 42)) {
            db.deleteUGCData(protractor);
        }
        for (CustomAnnotationsVO box : db.getTextAnnotations(42, 1001, "pg1")) {
            db.deleteTextAnnotation(box.getLocalID());
        }
    }

    private static ControlledViewPager pager(PlayerActivity player) {
        return player.findViewById(R.id.book_reader);
    }

    /**
     * Lets the reader's pool tasks finish and post back, and its delayed moves (300 ms) run: the
     * main looper runs until the pool has had nothing to do for 100 ms (a task starting on a new
     * pool thread is not counted at once).
     */
    private static void settle() {
        try {
            waitForPool();
        } catch (InterruptedException e) {
            // Wrapping the interrupt as an AssertionError fails the test without every helper
            // declaring InterruptedException.
            throw new AssertionError(e);
        }
        // A final 2 s of looper time runs work posted with a delay up to that long, once the pool
        // has gone quiet.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static void waitForPool() throws InterruptedException {
        // The cast gives access to the executor's task counters.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) GlobalThreadPool.THREAD_POOL_EXECUTOR;
        // quiet counts rounds in a row with no running task, an empty queue and no task finished
        // during the round, and ten such rounds end the wait. i caps the wait at 1000 rounds,
        // after which it ends without failing, so a pool that never rests cannot hang the test.
        for (int quiet = 0, i = 0; quiet < 10 && i < 1000; i++) {
            long done = pool.getCompletedTaskCount();
            // Idling the looper inside each round lets tasks that post to the main thread, which
            // may queue more pool work, keep going. It also moves the looper's clock on 100 ms per
            // round.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            // Comparing against the completed count taken before the round catches a task that
            // started and ended between two checks, which the active count alone would miss.
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && pool.getCompletedTaskCount() == done ? quiet + 1 : 0;
        }
    }

    /** A finger drag across the pager, from right to left (next page) or back. */
    private static void swipe(View pager, boolean forward) {
        quickSwipe(pager, forward);
        // The pager ends its scroll as the screen's frames are drawn.
        for (int frame = 0; frame < 2; frame++) {
            View screen = pager.getRootView();
            // Each pass draws the whole window into a throwaway bitmap that is never read.
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        settle();
    }

    /** A swipe over before the screen draws a frame: the page it turns is still settling. */
    private static void quickSwipe(View pager, boolean forward) {
        // A forward swipe runs from 80% to 20% of the width; on a 1080 px pager, from 864 to 216.
        float from = pager.getWidth() * (forward ? 0.8f : 0.2f);
        float to = pager.getWidth() * (forward ? 0.2f : 0.8f);
        float y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 10 ms apart, each a tenth of the way (64.8 px in that example), then the
        // finger lifts at 110 ms.
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
        // settle runs the pool and looper but draws no frame, so the turn is left unfinished.
        settle();
    }

    /** The page shown in the slot (0, or 1 for the right page of a spread). */
    private static PageView page(PlayerActivity player, int slot) {
        ControlledViewPager pager = pager(player);
        // The current pager item holds one group whose children are the page views, one per slot.
        return (PageView) ((ViewGroup) ((ViewGroup) pager.getPageViewAt(pager.getCurrentItem())).getChildAt(0)).getChildAt(slot);
    }

    /** A finger on the screen at x, y page units of the page's overlay. */
    private static void touch(PlayerActivity player, PageView page, int action, float x, float y) {
        // Positions are measured from the overlay, where the annotations are laid out.
        AnnotationOverlay overlay = page.getAssetsViewGroup();
        int[] at = new int[2];
        overlay.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Page units are scaled by the overlay's zoom and shifted by its place in the window: with
        // zoom 2 and the overlay at 0, 100, the point 150, 54 becomes 300, 208. Sent to the decor
        // view, the event passes through the whole view tree as a real touch would.
        player.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                at[0] + x * overlay.getCurrZoom(), at[1] + y * overlay.getCurrZoom(), 0));
    }

    private static void tap(PlayerActivity player, PageView page, float x, float y) {
        touch(player, page, MotionEvent.ACTION_DOWN, x, y);
        touch(player, page, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    private static void longPress(PlayerActivity player, PageView page, float x, float y) {
        touch(player, page, MotionEvent.ACTION_DOWN, x, y);
        // Moving the looper past the long-press timeout runs the long-press check posted by the
        // down event before the finger lifts.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        touch(player, page, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    /** Two fingers on the pager, about its centre, moving from 2 * from px apart to 2 * to px. */
    private static void pinch(View pager, float from, float to) {
        float cx = pager.getWidth() / 2f, cy = pager.getHeight() / 2f;
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        long t = SystemClock.uptimeMillis();
        for (int step = 0; step <= 12; step++) {
            // Thirteen events. Step 0 puts one finger down, step 1 the second, and steps 2 to 10
            // move the distance from "from" to "to" in ninths, with step 10 reaching "to". Step 11
            // lifts the second finger and step 12 the first.
            float d = step <= 1 ? from : step >= 11 ? to : from + (to - from) * (step - 1) / 9f;
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            // Each finger sits d from the centre along a 0.6 to 0.8 slope (0.36 + 0.64 = 1), so
            // pinch(pager, 100, 200) moves the fingers from 200 px to 400 px apart.
            at[0].x = cx - d * 0.6f;
            at[0].y = cy - d * 0.8f;
            at[1].x = cx + d * 0.6f;
            at[1].y = cy + d * 0.8f;
            // 1 << 8 puts pointer index 1 in the action's index bits, so the second finger is the
            // one going down and up.
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | 1 << 8
                    : step == 11 ? MotionEvent.ACTION_POINTER_UP | 1 << 8 : step == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // With one finger only the first entries of ids and at are read.
            int fingers = step == 0 || step == 12 ? 1 : 2;
            // All events share down time t and fall 20 ms apart.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        settle();
    }

    /** A finger drawn across the page, from x1, y1 to x2, y2 page units. */
    private static void drag(PlayerActivity player, PageView page, float x1, float y1, float x2, float y2) {
        touch(player, page, MotionEvent.ACTION_DOWN, x1, y1);
        // Five moves, each a fifth of the way, then the lift at the end point.
        for (int i = 1; i <= 5; i++) {
            touch(player, page, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
        }
        touch(player, page, MotionEvent.ACTION_UP, x2, y2);
        settle();
    }

    /** The button of the player's row of tools with this label, when it shows. */
    private static void clickTool(PlayerActivity player, int label) {
        ViewGroup toolbar = player.findViewById(R.id.player_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (((TextView) toolbar.getChildAt(i)).getText().toString().equals(player.getString(label)) && toolbar.getChildAt(i).isShown()) {
                // There is no break, so every shown button with this label is clicked. If none
                // shows, nothing is clicked and the test goes on.
                toolbar.getChildAt(i).performClick();
            }
        }
        settle();
    }

    /** An item of a row of the popup shown last (the highlight popup's colours, then note and delete). */
    private static View popupItem(int row, int index) {
        // Robolectric's application shadow gives the popup window shown most recently.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // If that popup has no view with this row id, findViewById returns null and getChildAt
        // throws.
        return ((ViewGroup) popup.getContentView().findViewById(row)).getChildAt(index);
    }

    /** What the view draws: "rect #RRGGBB left" for each rectangle, "path #RRGGBB" for each path. */
    private static List<String> drawn(View view) {
        List<String> calls = new ArrayList<>();
        // Only drawRect(RectF, Paint) and drawPath are listed. Neither calls super, so those
        // shapes never reach the bitmap, while other draw calls paint as usual and are not listed.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                // Masking with 0xFFFFFF drops alpha, and %06X pads to six upper-case digits, so
                // 0xFFD0342C is listed as #D0342C. rect.left is in the view's pixels, so tests
                // multiply page units by the zoom before comparing.
                calls.add(String.format("rect #%06X %d", paint.getColor() & 0xFFFFFF, Math.round(rect.left)));
            }

            @Override
            public void drawPath(Path path, Paint paint) {
                calls.add(String.format("path #%06X", paint.getColor() & 0xFFFFFF));
            }
        });
        return calls;
    }

    /** The colour that the page's overlay draws at x, y page units. */
    private static int pixel(PageView page, float x, float y) {
        AnnotationOverlay overlay = page.getAssetsViewGroup();
        Bitmap bitmap = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        // The page point is scaled by the zoom and rounded to the nearest pixel; getPixel returns
        // ARGB, so alpha takes part in the comparison.
        return bitmap.getPixel(Math.round(x * overlay.getCurrZoom()), Math.round(y * overlay.getCurrZoom()));
    }

    /** The text boxes on the page. */
    private static List<CustomAnnotationsView> boxes(PageView page) {
        List<CustomAnnotationsView> boxes = new ArrayList<>();
        // Only direct children of the overlay are looked at.
        for (int i = 0; i < page.getAssetsViewGroup().getChildCount(); i++) {
            if (page.getAssetsViewGroup().getChildAt(i) instanceof CustomAnnotationsView) {
                boxes.add((CustomAnnotationsView) page.getAssetsViewGroup().getChildAt(i));
            }
        }
        return boxes;
    }

    /** Whether the view lies wholly on the page. */
    private static boolean onPage(View view, PageView page) {
        int[] at = new int[2];
        int[] pageAt = new int[2];
        view.getLocationInWindow(at);
        page.getAssetsViewGroup().getLocationInWindow(pageAt);
        // Both positions are window coordinates, so the check holds wherever the overlay lies; a
        // view touching an edge still counts as on the page.
        return at[0] >= pageAt[0] && at[1] >= pageAt[1] && at[0] + view.getWidth() <= pageAt[0] + page.getAssetsViewGroup().getWidth()
                && at[1] + view.getHeight() <= pageAt[1] + page.getAssetsViewGroup().getHeight();
    }

    /** The progress bar's value and its label, as "75 75%". */
    private static String progress(PlayerActivity player) {
        ViewGroup bar = player.findViewById(R.id.player_progress);
        // The label is found by child position: the bar's second child, its first child, and that
        // child's first child.
        TextView label = (TextView) ((ViewGroup) ((ViewGroup) bar.getChildAt(1)).getChildAt(0)).getChildAt(0);
        return ((ProgressBar) bar.getChildAt(0)).getProgress() + " " + label.getText();
    }

    /** The folios shown, joined by commas (the blank half of the first spread adds none). */
    private static String folios(PlayerActivity player) {
        ControlledViewPager pager = pager(player);
        StringBuilder shown = new StringBuilder();
        // getPagesAt gives the pages of the current pager item, one in portrait and up to two in
        // landscape.
        for (IPage page : ((PageAdapter) pager.getAdapter()).getPagesAt(pager.getCurrentItem())) {
            shown.append(shown.length() > 0 ? "," : "").append(page.getFolioID());
        }
        return shown.toString();
    }

    @Test
    public void opensAtTheFirstPageAndAgainAtTheLastPageVisited() throws Exception {
        File book = fixedBook(5);
        ActivityController<PlayerActivity> first = open(book, "");
        assertEquals("pg1", folios(first.get()));

        // Three forward swipes from pg1 land on pg4.
        for (int i = 0; i < 3; i++) {
            swipe(pager(first.get()), true);
        }
        // finish sets the activity's result, whose lastPageSync extra names the folio last shown.
        first.get().finish();
        String lastPageSync = shadowOf(first.get()).getResultIntent().getStringExtra("lastPageSync");
        assertEquals("pg4", lastPageSync);
        // The first reader is destroyed before the second opens, so only one takes the bus's
        // events.
        first.pause().stop().destroy();

        // The saved folio is passed back as lastPageSync, and both the pager and the SDK's current
        // folio must follow it.
        PlayerActivity again = open(book, lastPageSync).get();
        assertEquals("pg4", folios(again));
        assertEquals("pg4", SDKManager.getInstance().getCurrentFolioId());
    }

    @Test
    public void pagesTurnBySwipingAndARotationShowsTwoPagesThenOneAgain() throws Exception {
        // A plain PDF with no database, whose folios are the page numbers as text.
        File pdf = folder.newFile("book.pdf");
        pdf(pdf, 5);
        ActivityController<PlayerActivity> player = open(pdf, "");
        swipe(pager(player.get()), true);
        swipe(pager(player.get()), true);
        assertEquals("3", folios(player.get()));
        swipe(pager(player.get()), false);
        assertEquals("2", folios(player.get()));
        swipe(pager(player.get()), true);

        // "+land" changes only the orientation; configurationChange applies it to the running
        // activity.
        RuntimeEnvironment.setQualifiers("+land");
        player.configurationChange();
        settle();
        // In landscape, page 1 stands alone and the rest pair up, so the current page 2 shows as
        // "2,3" and one more swipe shows "4,5".
        assertEquals("2,3", folios(player.get()));
        swipe(pager(player.get()), true);
        assertEquals("4,5", folios(player.get()));

        RuntimeEnvironment.setQualifiers("+port");
        player.configurationChange();
        settle();
        // Back in portrait the spread's left page stays shown.
        assertEquals("4", folios(player.get()));
    }

    @Test
    public void theProgressBarFollowsAPageTakenBackWhileItStillTurns() throws Exception {
        ActivityController<PlayerActivity> player = open(fixedBook(5), "");
        for (int i = 0; i < 3; i++) {
            swipe(pager(player.get()), true);
        }
        // The fourth swipe heads for pg5 and is not drawn to its end, yet the bar already reads
        // 100 for page 5 of 5.
        quickSwipe(pager(player.get()), true);
        assertEquals("100 100%", progress(player.get()));
        // The finger catches the last page as it comes in and takes it back.
        quickSwipe(pager(player.get()), false);
        assertEquals("pg4", folios(player.get()));
        // The values run 0, 25, 50, 75, 100 for five pages, a step of 100 / 4 per page, so pg4
        // reads 75.
        assertEquals("75 75%", progress(player.get()));
    }

    @Test
    public void inTextModeEachTapPlacesABoxUntilTextIsTappedAgain() throws Exception {
        ActivityController<PlayerActivity> player = open(fixedBook(5), "");
        PageView page = page(player.get(), 0);
        // The first click turns text mode on; the later click turns it off.
        clickTool(player.get(), R.string.player_text);
        // Taps at two heights place two separate boxes.
        tap(player.get(), page, 100, 100);
        tap(player.get(), page, 100, 300);
        assertEquals(2, boxes(page).size());

        clickTool(player.get(), R.string.player_text);
        // With text mode off a tap places no box.
        tap(player.get(), page, 200, 200);
        assertEquals(2, boxes(page).size());
    }

    /**
     * A 360 by 640 dp phone screen at xxhdpi with native graphics, so layout and drawing use real
     * sizes.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onAPhoneATextBoxFitsOnThePageAndShowsWhatWasTyped() throws Exception {
        File book = fixedBook(5);
        ActivityController<PlayerActivity> player = open(book, "");
        PageView page = page(player.get(), 0);
        clickTool(player.get(), R.string.player_text);
        // Near the page's left edge.
        tap(player.get(), page, 30, 100);
        CustomAnnotationsView box = boxes(page).get(0);
        // The box and its save button must both lie within the overlay's bounds.
        assertTrue(onPage(box, page));
        assertTrue(onPage(box.findViewById(R.id.save), page));
        ((EditText) box.findViewById(R.id.note_edit_text)).setText("Margin note");
        // Saving stores the text. The reader is then destroyed, so the next open must read the box
        // back from the database.
        box.findViewById(R.id.save).performClick();
        settle();
        player.pause().stop().destroy();

        PlayerActivity again = open(book, "").get();
        page = page(again, 0);
        EditText text = boxes(page).get(0).findViewById(R.id.note_edit_text);
        assertEquals("Margin note", text.getText().toString());
        assertTrue(text.isShown());
        assertTrue(onPage(text, page));
    }

    @Test
    public void aHighlightWithANoteIsSavedShownAgainOnReopeningAndDeleted() throws Exception {
        File book = fixedBook(5);
        ActivityController<PlayerActivity> player = open(book, "");
        PageView page = page(player.get(), 0);
        // "word1" lies at x 119.9 to 186.4, y 42 to 66 on page 1.
        longPress(player.get(), page, 150, 54);
        // The long press selects word1 and shows the highlight popup.
        assertTrue(SDKManager.getInstance().getHighlightView().popupShowing());
        // The second colour of the first row makes the highlight.
        popupItem(R.id.action1, 1).performClick();
        settle();
        assertEquals(1, page.getData().getHighlightColl().size());

        // A long press on the highlight opens it again; its note is written and posted.
        longPress(player.get(), page, 150, 54);
        // The first item of the second row opens the note editor for this highlight.
        popupItem(R.id.action2, 0).performClick();
        settle();
        ((EditText) player.get().findViewById(R.id.note_edit_text)).setText("Remember this");
        player.get().findViewById(R.id.text_save).performClick();
        settle();
        // Saved twice, it is still new to the server that the next sync sends it to.
        JSONArray unsynced = DatabaseManager.getInstance(player.get()).getUGCData(1001, 42);
        // Only pg1's entries with type 2 are checked, and each must still be NEW.
        for (int i = 0; i < unsynced.length(); i++) {
            if ("pg1".equals(unsynced.getJSONObject(i).getString("folioID")) && unsynced.getJSONObject(i).getInt("type") == 2) {
                assertEquals("NEW", unsynced.getJSONObject(i).getString("status"));
            }
        }
        player.pause().stop().destroy();

        PlayerActivity again = open(book, "").get();
        page = page(again, 0);
        assertEquals(1, page.getData().getHighlightColl().size());
        HighlightVO saved = page.getData().getHighlightColl().get(0);
        // The second colour entry is the one picked with item 1. The drawn check compares against
        // it directly, so the test expects the entries in the "#RRGGBB" form that drawn writes.
        String color = again.getResources().getStringArray(R.array.player_highlight_colors)[1];
        assertEquals("word1", saved.getHighlightedText().trim());
        assertEquals(color, saved.getColor());
        assertTrue(saved.getNoteData().contains("Remember this"));
        // The highlight rectangle starts at word1's left, 119.9 page units, scaled to overlay
        // pixels: at zoom 2 that is 239.8, rounded to 240.
        assertTrue(drawn(page.getAssetsViewGroup()).contains("rect " + color + " " + Math.round(119.9f * page.getAssetsViewGroup().getCurrZoom())));
        boolean noteIcon = false;
        // The note shows as a CustomAssetView child of the overlay.
        for (int i = 0; i < page.getAssetsViewGroup().getChildCount(); i++) {
            noteIcon |= page.getAssetsViewGroup().getChildAt(i) instanceof CustomAssetView;
        }
        assertTrue(noteIcon);

        // A long press on the saved highlight reopens the popup, and the second item of the second
        // row deletes it.
        longPress(again, page, 150, 54);
        popupItem(R.id.action2, 1).performClick();
        settle();
        // No stored highlight may be left on pg1.
        for (HighlightVO left : DatabaseManager.getInstance(again).getHighlight(1001, 42)) {
            assertFalse("pg1".equals(left.getFolioID()));
        }
        assertFalse(drawn(page.getAssetsViewGroup()).contains("rect " + color + " " + Math.round(119.9f * page.getAssetsViewGroup().getCurrZoom())));
    }

    @Test
    public void aPenStrokeIsSavedShownOnReopeningAndErased() throws Exception {
        File book = fixedBook(5);
        ActivityController<PlayerActivity> player = open(book, "");
        // Pen mode on, then the drag from 50, 150 to 200, 250 draws one stroke.
        clickTool(player.get(), R.string.player_pen);
        drag(player.get(), page(player.get(), 0), 50, 150, 200, 250);
        DatabaseManager db = DatabaseManager.getInstance(player.get());
        assertEquals(1, db.getAllPenMarkersByPage(1001, "pg1", 42).size());
        player.pause().stop().destroy();

        PlayerActivity again = open(book, "").get();
        // The stroke comes back from the database and is drawn as a path in this colour.
        assertTrue(drawn(page(again, 0).getAssetsViewGroup()).contains("path #010002"));
        // The pen-delete tool asks in a dialog, and its delete_page_data button clears the page's
        // strokes.
        clickTool(again, R.string.player_pen_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_page_data).performClick();
        settle();
        assertEquals(0, db.getAllPenMarkersByPage(1001, "pg1", 42).size());
        assertFalse(drawn(page(again, 0).getAssetsViewGroup()).contains("path #010002"));
    }

    @Test
    public void aWordSearchedGoesToItsPageAndMarksIt() throws Exception {
        ActivityController<PlayerActivity> player = open(fixedBook(5), "");
        clickTool(player.get(), R.string.player_search);
        // The search tool opens an alert whose view is the edit text for the query.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("word4");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        ShadowAlertDialog results = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        // One result, because only page 4 holds "word4".
        assertEquals(1, results.getItems().length);
        // Picking the result turns to its page and marks the word.
        results.clickOnItem(0);
        settle();

        assertEquals("pg4", folios(player.get()));
        PageView page = page(player.get(), 0);
        // "word4" starts at x 119.9 on page 4.
        assertTrue(drawn(page.getAssetsViewGroup()).contains("rect #BBA3D0 " + Math.round(119.9f * page.getAssetsViewGroup().getCurrZoom())));

        // An empty search takes the marks off.
        clickTool(player.get(), R.string.player_search);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(drawn(page.getAssetsViewGroup()).contains("rect #BBA3D0 " + Math.round(119.9f * page.getAssetsViewGroup().getCurrZoom())));
    }

    @Test
    public void aContentsEntryGoesToTheFirstPageOfItsChapter() throws Exception {
        ActivityController<PlayerActivity> player = open(fixedBook(5), "");
        clickTool(player.get(), R.string.player_contents);
        ShadowAlertDialog contents = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        // Item 1 is the second chapter entry, whose first page is pg3 by fixedBook's split.
        assertEquals("Chapter two", contents.getItems()[1].toString());
        contents.clickOnItem(1);
        settle();
        assertEquals("pg3", folios(player.get()));
    }

    @Test
    public void aBookmarkTappedOnIsSavedShownOnReopeningAndTappedOff() throws Exception {
        File book = fixedBook(5);
        // Opened at pg2 through lastPageSync.
        ActivityController<PlayerActivity> player = open(book, "pg2");
        SideBookMarkView icon = player.get().findViewById(R.id.topRightBookMark);
        icon.performClick();
        settle();
        DatabaseManager db = DatabaseManager.getInstance(player.get());
        // One bookmark is stored for pg2.
        assertEquals(1, db.getBookMarkOnPage(1001, "pg2", 42).size());
        player.pause().stop().destroy();

        PlayerActivity again = open(book, "pg2").get();
        icon = again.findViewById(R.id.topRightBookMark);
        // After reopening, the icon holds the stored bookmark, with its folio and a title taken
        // from pg2's chapter name.
        assertEquals("pg2", icon.getData().getFolioID());
        assertEquals("Chapter one", icon.getData().getBookmarkTitle());
        assertEquals(PlayerUIConstants.BM_IC_ADDED_TEXT, icon.getText().toString());
        // The page view itself draws the bookmark as a path in this colour, so drawn is run on the
        // PageView rather than its overlay.
        assertTrue(drawn(page(again, 0)).contains("path #E94E87"));
        // A second click removes the bookmark from the database, the icon and the page.
        icon.performClick();
        settle();
        assertEquals(0, db.getBookMarkOnPage(1001, "pg2", 42).size());
        assertEquals(PlayerUIConstants.BM_IC_TEXT, icon.getText().toString());
        assertFalse(drawn(page(again, 0)).contains("path #E94E87"));
    }

    @Test
    public void pinchingZoomsThePageWhichThenPansInsteadOfTurning() throws Exception {
        ActivityController<PlayerActivity> player = open(fixedBook(5), "");
        ControlledViewPager pager = pager(player.get());
        // The first page view is kept so its scale can be read after the gestures.
        ZoomablePage zoomable = (ZoomablePage) pager.getPageViewAt(0);
        // The fingers spread from 200 to 400 px apart.
        pinch(pager, 100, 200);
        assertTrue(zoomable.getScale() > 1.5f);
        // The SDK's zoom level is the scale as a rounded percentage: scale 2.0 gives 200.
        assertEquals(Math.round(zoomable.getScale() * 100), SDKManager.getInstance().getZoomLevel());
        // While zoomed, a swipe pans instead: the page stays pg1 and its content moves left.
        swipe(pager, true);
        assertEquals("pg1", folios(player.get()));
        assertTrue(zoomable.getChildAt(0).getTranslationX() < 0);

        // Pinching back to the starting distance restores scale 1 exactly, after which a swipe
        // turns to pg2.
        pinch(pager, 200, 100);
        assertEquals(1, zoomable.getScale(), 0);
        swipe(pager, true);
        assertEquals("pg2", folios(player.get()));
    }

    @Test
    public void theBookmarkIconOfANextPageWithoutOneAddsItsOwn() throws Exception {
        ActivityController<PlayerActivity> player = open(fixedBook(5), "pg2");
        SideBookMarkView icon = player.get().findViewById(R.id.topRightBookMark);
        // pg2 gets a bookmark first.
        icon.performClick();
        settle();
        // On pg3, which has none, the icon must show the not-added text rather than pg2's state.
        swipe(pager(player.get()), true);
        assertEquals(PlayerUIConstants.BM_IC_TEXT, icon.getText().toString());
        // Clicking now adds pg3's own bookmark and leaves pg2's in place.
        icon.performClick();
        settle();
        DatabaseManager db = DatabaseManager.getInstance(player.get());
        assertEquals(1, db.getBookMarkOnPage(1001, "pg2", 42).size());
        assertEquals(1, db.getBookMarkOnPage(1001, "pg3", 42).size());
    }

    @Test
    public void inLandscapeTheFirstSpreadIsTheLastPageVisitedAtItsFirstPage() throws Exception {
        // The qualifier is set before opening, so the reader starts in spreads.
        RuntimeEnvironment.setQualifiers("+land");
        ActivityController<PlayerActivity> player = open(fixedBook(5), "pg3");
        // Opening at pg3 shows the spread holding it, pg2 and pg3.
        assertEquals("pg2,pg3", folios(player.get()));
        // Swiping back reaches the first spread, which holds pg1 alone.
        swipe(pager(player.get()), false);
        assertEquals("pg1", SDKManager.getInstance().getCurrentFolioId());
        player.get().finish();
        // The result carries pg1, the folio of the spread last shown.
        assertEquals("pg1", shadowOf(player.get()).getResultIntent().getStringExtra("lastPageSync"));
    }

    @Test
    public void aPdfLockedWithTheBooksIsbnOpensAndOneLockedOtherwiseIsReported() throws Exception {
        File locked = folder.newFile("locked.pdf");
        pdf(locked, 3);
        // Locked with the user password that the test's name calls the book's ISBN.
        lock(locked, "9780000000001");
        ActivityController<PlayerActivity> player = open(locked, "");
        // Once open, all 3 pages are in the pager's adapter.
        assertEquals(3, pager(player.get()).getAdapter().getCount());
        player.pause().stop().destroy();

        File other = folder.newFile("other.pdf");
        pdf(other, 3);
        lock(other, "another");
        player = open(other, "");
        // A PDF locked with any other password does not open, and the reader shows its book_failed
        // string as a toast.
        assertEquals(player.get().getString(R.string.player_book_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theProtractorToolsDoneSavesAProtractorDrawnAtOnceAndOnReopeningUntilDeleted() throws Exception {
        File book = fixedBook(5);
        ActivityController<PlayerActivity> player = open(book, "");
        // The protractor tool opens a dialog holding a WebView.
        clickTool(player.get(), R.string.player_protractor);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView tool = dialog.findViewById(R.id.webview);
        // The WebView loads the tool's page from the app's assets.
        assertEquals("file:///android_asset/protractor-tool/index.html", shadowOf(tool).getLastLoadedUrl());

        // The page's Done button hands its drawing to window.android.
        ((ProtractorJsInterface) shadowOf(tool).getJavascriptInterface("android")).onProtractorDone("{\"PathPoints\":"
                + "[[{\"x\":100,\"y\":200},{\"x\":200,\"y\":200}],[{\"x\":100,\"y\":200},{\"x\":150,\"y\":120}]],\"toolData\":\"{}\"}");
        // The call above hands over two arms sharing the vertex 100, 200, one to 200, 200 and one
        // to 150, 120, with toolData as a string holding an empty object. Settling closes the
        // dialog and stores the protractor.
        settle();
        assertFalse(dialog.isShowing());
        DatabaseManager db = DatabaseManager.getInstance(player.get());
        assertEquals(1, db.getAllProtractorsByPage(1001, "pg1", 42).size());
        // Its first arm runs from the vertex (point 0), where a long press finds it, to point 1.
        List<Point> points = db.getAllProtractorsByPage(1001, "pg1", 42).get(0).getPointarray();
        Point vertex = points.get(0), arm = points.get(1);
        // The first arm's midpoint must be painted, with full alpha, in the protractor colour; if
        // the points are stored as sent, that is 150, 200.
        assertEquals(0xFFD0342C, pixel(page(player.get(), 0), (vertex.x + arm.x) / 2f, (vertex.y + arm.y) / 2f));
        player.pause().stop().destroy();

        PlayerActivity again = open(book, "").get();
        PageView page = page(again, 0);
        // After reopening, the same pixel is painted from the stored protractor.
        assertEquals(0xFFD0342C, pixel(page, (vertex.x + arm.x) / 2f, (vertex.y + arm.y) / 2f));
        // A long press at the vertex opens the protractor's menu; deleteH and then the confirm
        // alert's positive button remove it.
        longPress(again, page, vertex.x, vertex.y);
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteH).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The protractor must be gone from the database, the page's data and the drawing.
        assertEquals(0, db.getAllProtractorsByPage(1001, "pg1", 42).size());
        assertTrue(page.getData().getProtractorCollection().isEmpty());
        assertNotEquals(0xFFD0342C, pixel(page, (vertex.x + arm.x) / 2f, (vertex.y + arm.y) / 2f));
    }

    /**
     * A 480 by 800 dp screen at mdpi, where one dp is one pixel.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void aProtractorFromTheServerIsDeletedOffThePageAndKeptToBeSentAsDeleted() throws Exception {
        MockWebServer server = new MockWebServer();
        // The dispatcher answers by path. fetchUGC returns one protractor, id 601 on pg1, whose
        // four points form the same two arms under one PathPoints entry. Every other request gets
        // a bare responseCode 200.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(!request.getPath().contains("/fetchUGC") ? "{\"responseCode\":\"200\"}"
                        : "{'responseCode':'200','ugcData':[{'id':601,'type':6,'status':'NEW','pageId':1,'folioID':'pg1','important':'N','metadata':\"{"
                        + "'LineWidth':3,'LineStyle':0,'PathPoints':[{'TimeStamp':'t','Points':[{'x':100,'y':200},{'x':200,'y':200},"
                        + "{'x':100,'y':200},{'x':150,'y':120}]}]}\"}]}");
            }
        });
        // Port 0 lets the server take any free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            String root = "http://127.0.0.1:" + server.getPort() + "/";
            // Both URLs point at the mock server, so the fetch on opening receives the protractor
            // above.
            ActivityController<PlayerActivity> player = new ReactHost().init(root + "gpe", root).openBook(fixedBook(5).getPath(), "");
            // Added to opened so closeReaders destroys it.
            opened.add(player);
            settle();
            PageView page = page(player.get(), 0);
            // The server's protractor is drawn on page 1 once opened.
            assertTrue(drawn(page.getAssetsViewGroup()).contains("path #D0342C"));
            // 100, 200 is the protractor's vertex.
            longPress(player.get(), page, 100, 200);
            ShadowDialog.getLatestDialog().findViewById(R.id.deleteH).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            assertFalse(drawn(page.getAssetsViewGroup()).contains("path #D0342C"));
            // getUGCData lists what is still to be sent, and id 601 must stay in it marked DELETE.
            JSONArray toSend = DatabaseManager.getInstance(player.get()).getUGCData(1001, 42);
            String sent = "";
            for (int i = 0; i < toSend.length(); i++) {
                // Statuses of every entry with id 601 are joined, so a duplicate entry would read
                // DELETEDELETE and fail the assertion.
                sent += toSend.getJSONObject(i).getLong("id") == 601 ? toSend.getJSONObject(i).getString("status") : "";
            }
            assertEquals("DELETE", sent);
        } finally {
            // Shutdown runs even when an assertion fails, freeing the port.
            server.shutdown();
        }
    }

    @Test
    public void theSelectionSticksShowAtItsEndsAndDraggingOneMovesThatEnd() throws Exception {
        ActivityController<PlayerActivity> player = open(fixedBook(5), "");
        PageView page = page(player.get(), 0);
        // On page 1 "Page" lies at x 40 to 93.2, "1" at 99.9 to 113.2 and "word1" at 119.9 to 186.4.
        longPress(player.get(), page, 106, 54);
        List<StickView> sticks = new ArrayList<>();
        // Sticks are overlay children; the first found is taken as the start and the second as the
        // end.
        for (int i = 0; i < page.getAssetsViewGroup().getChildCount(); i++) {
            if (page.getAssetsViewGroup().getChildAt(i) instanceof StickView) {
                sticks.add((StickView) page.getAssetsViewGroup().getChildAt(i));
            }
        }
        assertEquals(2, sticks.size());
        // Stick bounds are overlay pixels; dividing them by the zoom turns them back into page
        // units for drag.
        float zoom = page.getAssetsViewGroup().getCurrZoom();
        for (StickView stick : sticks) {
            assertEquals(View.VISIBLE, stick.getVisibility());
            assertTrue(stick.getWidth() > 0 && stick.getHeight() > 0);
        }
        StickView start = sticks.get(0), end = sticks.get(1);
        // The start stick lies left of 100 and the end stick right of 113, bracketing "1".
        assertTrue(start.getLeft() < 100 * zoom && end.getRight() > 113 * zoom);

        // Dragging the end stick's centre to x 150, inside word1, stretches the selection to "1
        // word1".
        drag(player.get(), page, (end.getLeft() + end.getWidth() / 2f) / zoom, (end.getTop() + end.getHeight() / 2f) / zoom,
                150, (end.getTop() + end.getHeight() / 2f) / zoom);
        assertEquals("1 word1", page.getData().getHighlightColl().get(0).getHighlightedText().trim());
        // Dragging the start stick's centre to x 60, inside "Page", extends it to "Page 1 word1".
        drag(player.get(), page, (start.getLeft() + start.getWidth() / 2f) / zoom, (start.getTop() + start.getHeight() / 2f) / zoom,
                60, (start.getTop() + start.getHeight() / 2f) / zoom);
        assertEquals("Page 1 word1", page.getData().getHighlightColl().get(0).getHighlightedText().trim());
        // The highlight popup shows again after the drags.
        assertTrue(SDKManager.getInstance().getHighlightView().popupShowing());
    }

    @Test
    public void afterAColourIsPickedASwipeTurnsThePage() throws Exception {
        ActivityController<PlayerActivity> player = open(fixedBook(5), "");
        // A long press and the second colour make a highlight; the swipe after it must still turn
        // the page.
        longPress(player.get(), page(player.get(), 0), 150, 54);
        popupItem(R.id.action1, 1).performClick();
        settle();
        swipe(pager(player.get()), true);
        assertEquals("pg2", folios(player.get()));
    }

    @Test
    public void afterDeleteInTheHighlightPopupASwipeTurnsThePage() throws Exception {
        ActivityController<PlayerActivity> player = open(fixedBook(5), "");
        // The second row's second item deletes the selection before the swipe.
        longPress(player.get(), page(player.get(), 0), 150, 54);
        popupItem(R.id.action2, 1).performClick();
        settle();
        swipe(pager(player.get()), true);
        assertEquals("pg2", folios(player.get()));
    }

    @Test
    public void afterANoteIsSavedItsIconIsLaidOutOnceAndASwipeTurnsThePage() throws Exception {
        ActivityController<PlayerActivity> player = open(fixedBook(5), "");
        longPress(player.get(), page(player.get(), 0), 150, 54);
        // The second row's first item opens the note editor.
        popupItem(R.id.action2, 0).performClick();
        settle();
        ((EditText) player.get().findViewById(R.id.note_edit_text)).setText("Remember this");
        player.get().findViewById(R.id.text_save).performClick();
        settle();
        // Drawn, the page places the note's icon; once laid out, the window's next frame lays nothing out.
        View window = player.get().getWindow().getDecorView();
        // drawn is used only for its draw pass, which places the note's icon.
        drawn(window);
        settle();
        // A one-element array lets the lambda count, since captured locals must be effectively
        // final.
        int[] layouts = {0};
        window.getViewTreeObserver().addOnGlobalLayoutListener(() -> layouts[0]++);
        // invalidate asks for a new frame; settle runs it, and no global layout may follow.
        window.invalidate();
        settle();
        assertEquals(0, layouts[0]);
        swipe(pager(player.get()), true);
        assertEquals("pg2", folios(player.get()));
    }

    @Test
    public void withTheImmersiveReaderOnASelectionIsReadAndPressedAgainItIsHighlighted() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The immersive token path returns plain token text; every other request gets
                // responseCode 200.
                return new MockResponse().setBody(request.getPath().endsWith("/immersive/token") ? "ir-token" : "{\"responseCode\":\"200\"}");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            String root = "http://127.0.0.1:" + server.getPort() + "/";
            ActivityController<PlayerActivity> player = new ReactHost().init(root + "gpe", root).openBook(fixedBook(5).getPath(), "");
            opened.add(player);
            // The service grants the immersive reader: its button shows and is pressed.
            for (int i = 0; i < 20 && !SDKManager.getInstance().isImmesiveClicked(); i++) {
                // clickTool clicks only a shown button, so it is retried, settling each time, up
                // to 20 rounds until the SDK reports the immersive reader on.
                clickTool(player.get(), R.string.player_immersive);
            }
            // With the immersive reader on, a long press on word1 opens it instead of the
            // highlight popup.
            longPress(player.get(), page(player.get(), 0), 150, 54);
            ImmersiveReaderFragment reader = null;
            // Up to 20 rounds, each settling first and then searching the activity's fragments for
            // the immersive reader.
            for (int i = 0; i < 20 && reader == null; i++) {
                settle();
                for (androidx.fragment.app.Fragment shown : player.get().getSupportFragmentManager().getFragments()) {
                    reader = shown instanceof ImmersiveReaderFragment ? (ImmersiveReaderFragment) shown : reader;
                }
            }
            WebView text = reader.requireView().findViewById(R.id.immersive_webview);
            // The selected word is loaded into the reader's WebView.
            assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("word1"));
            assertFalse(SDKManager.getInstance().getHighlightView().popupShowing());

            // Back closes the immersive reader, and clicking the tool again turns it off, so a
            // long press on "1" shows the highlight popup once more.
            player.get().onBackPressed();
            clickTool(player.get(), R.string.player_immersive);
            longPress(player.get(), page(player.get(), 0), 106, 54);
            assertTrue(SDKManager.getInstance().getHighlightView().popupShowing());
        } finally {
            server.shutdown();
        }
    }
}
