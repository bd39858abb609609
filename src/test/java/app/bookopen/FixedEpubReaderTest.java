/*
 * Opens books through ReactHost, as the JS side does, and checks what PlayerActivity's
 * fixed-layout reader shows, saves and reports. open or openEncrypted stores the host and the
 * activity controller in fields; the static helpers reach the reader fragment, its pager and its
 * page views, and drive the page script's bridge methods by reflection. Work queued by the reader
 * is run with ReactHost.settle or by idling the main looper before each check. The database
 * singleton is reset before each test, and the @After method destroys whatever controller is still
 * open. The tests cover the user's jobs first, then the rules those jobs rely on.
 */
package app.bookopen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;


import com.facebook.react.bridge.JavaOnlyMap;
import com.rentalio.bookreader.encryption.EncryptionManager;
import com.rentalio.commons.Constants.PlayerUIConstants;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.toc.TableOfContentVO;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.fixedepubreader.Views.CustomViewPagerFixedEpub;
import com.rentalio.epubreader.fixedepubreader.Views.FixedEpubWebView;
import com.rentalio.epubreader.reflowableViewPager.RecordingWebView;
import com.rentalio.epubreader.reflowableViewPager.WebViewPrintActivity;
import com.rentalio.epubreader.views.SideBookMarkView;
import com.rentalio.reader.kitaboosdkrenderer.PlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import pt.pelbelix.ebooks.reader.ShadowArguments;
import pt.pelbelix.ebooks.reader.example.ReactHost;
import session.AppSession;

/**
 * The fixed-layout EPUB reader (FixedEpubFragment) in PlayerActivity, on a three-page
 * pre-paginated EPUB that the tests write. Web views run no script here: a page's load is
 * finished through the shadow web view, and what the page script reports goes through its
 * FixedEpubBridge interface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowArguments.class)
public class FixedEpubReaderTest {

    /**
     * Each test gets a new folder, so a book one test writes or corrupts never reaches another
     * test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** The pages of the book the tests make: its first words are the TOC titles. */
    static final String[] PAGES = {"Alpha one", "Beta two", "Gamma three"};
    /** The ISBN that ReactHost opens books with. */
    static final String ISBN = "9780000000001";

    /** An unpacked pre-paginated EPUB: container, OPF, one XHTML file per page, toc.ncx, search.json. */
    static File makeBook(File dir) throws Exception {
        // The container names OEBPS/content.opf, so every other file of the book is written under
        // OEBPS.
        write(dir, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        // The four builders are filled in one loop, so the manifest, the spine, the navMap and the
        // search index all list the pages in the same order.
        StringBuilder items = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder(), search = new StringBuilder();
        for (int i = 1; i <= PAGES.length; i++) {
            // The title is the first word of the page text: "Beta two" gives "Beta", which serves
            // as the XHTML title, the NCX label and the search index's toctitle.
            String title = PAGES[i - 1].split(" ")[0];
            write(dir, "OEBPS/page" + i + ".xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title
                    + "</title><meta name=\"viewport\" content=\"width=300, height=400\"/></head><body><p>" + PAGES[i - 1] + "</p></body></html>");
            items.append("<item id=\"p").append(i).append("\" href=\"page").append(i).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
            spine.append("<itemref idref=\"p").append(i).append("\"/>");
            nav.append("<navPoint id=\"n").append(i).append("\"><navLabel><text>").append(title)
                    .append("</text></navLabel><content src=\"page").append(i).append(".xhtml\"/></navPoint>");
            // A comma goes before every entry but the first, so the three objects form a valid
            // JSON array inside the brackets added below.
            search.append(i > 1 ? "," : "").append("{\"toctitle\":\"").append(title).append("\",\"pagename\":\"page").append(i)
                    .append(".xhtml\",\"textData\":\"").append(PAGES[i - 1]).append("\"}");
        }
        // The pre-paginated rendition:layout makes this a fixed-layout book, and spine toc="ncx"
        // links the spine to toc.ncx, which is listed as manifest item ncx.
        write(dir, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\"><metadata>"
                + "<meta property=\"rendition:layout\">pre-paginated</meta></metadata><manifest>"
                + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>" + items + "</manifest><spine toc=\"ncx\">" + spine
                + "</spine></package>");
        write(dir, "OEBPS/toc.ncx", "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>" + nav + "</navMap></ncx>");
        write(dir, "OEBPS/search.json", "[" + search + "]");
        return dir;
    }

    static void write(File dir, String path, String text) throws Exception {
        File file = new File(dir, path);
        // Creates META-INF or OEBPS the first time a file goes into it.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private ReactHost host;
    private ActivityController<PlayerActivity> controller;

    /**
     * Robolectric gives each test new app data; the database that the process keeps would still
     * hold the earlier tests' highlights, notes and bookmarks.
     */
    @Before
    public void newDatabase() throws Exception {
        // The singleton's static field is cleared by reflection, so the next getInstance builds a
        // new database for this test's app data.
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The reader is closed after each test, as the user closes it, so that its reader leaves the bus. */
    @After
    public void close() {
        // Null when a test has already closed the reader and cleared the field itself, or when no
        // book was opened.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    PlayerActivity open(File book, String lastPageSync) {
        // Each open makes a new host, so jsEvents and the started activities hold only this test's
        // events.
        host = new ReactHost().init("http://127.0.0.1:9/gpe", "http://127.0.0.1:9/");
        // lastPageSync is the folio to start from, as a string: "2" starts on the third page, and
        // null starts on the first.
        controller = host.openBook(book.getAbsolutePath(), lastPageSync);
        return controller.get();
    }

    static FixedEpubFragment reader(PlayerActivity player) {
        // The container id comes from the renderer module's R, while the views inside the fragment
        // use the epubreader R.
        return (FixedEpubFragment) player.getSupportFragmentManager().findFragmentById(
                com.rentalio.reader.kitaboosdkrenderer.R.id.player_container);
    }

    static CustomViewPagerFixedEpub pager(PlayerActivity player) {
        return reader(player).requireView().findViewById(R.id.viewpager);
    }

    /**
     * The page view at the pager's position, its pages loaded: the shadow web view reports a load
     * of their URL as finished (the page script is not run).
     */
    static PageView page(PlayerActivity player, int position) {
        PageView page = ((PageAdapter) pager(player).getAdapter()).getPage(position);
        // The secondary web view is null on a single-page layout, and a web view with no page VO
        // holds no page, such as the empty right half of a last spread, so it is skipped.
        for (FixedEpubWebView webView : new FixedEpubWebView[]{page.primaryWebView, page.secondaryWebView}) {
            if (webView != null && webView.getCurrentpageVO() != null) {
                // Robolectric loads nothing, so the client's load callbacks are run here as though
                // the page had finished loading.
                shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
                webView.loadUrl(shadowOf(webView).getLastLoadedUrl());
            }
        }
        // Runs the work that the finished loads queued before the caller checks the page.
        ReactHost.settle();
        return page;
    }

    // The jobs, through openBook and PlayerActivity

    @Test
    public void opensTheBookWithItsContents() throws Exception {
        File book = makeBook(temp.newFolder("book"));
        PlayerActivity player = open(book, null);

        // In the default portrait layout each of the three pages is one pager item.
        assertEquals(3, pager(player).getAdapter().getCount());
        PageView first = page(player, 0);
        assertEquals("file://" + book.getAbsolutePath() + "/OEBPS/page1.xhtml", shadowOf(first.primaryWebView).getLastLoadedUrl());
        ArrayList<TableOfContentVO> toc = SDKManager.getInstance().getTocdata();
        assertEquals(3, toc.size());
        // Titles come from the NCX in spine order; the second entry is "Beta", and its base URL is
        // the bare file name.
        assertEquals("Beta", toc.get(1).getTitle());
        assertEquals("page2.xhtml", toc.get(1).getmBaseUrl());

        clickToolbar(player, R.string.player_contents);
        // Item 2 of the contents dialog is "Gamma", so the pager moves to position 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ReactHost.settle();
        assertEquals(2, pager(player).getCurrentItem());
    }

    @Test
    public void turnsPagesAndTellsJsTheLastOneOnClosing() throws Exception {
        PlayerActivity player = open(makeBook(temp.newFolder("book")), null);
        page(player, 0);

        pager(player).setCurrentItem(1);
        ReactHost.settle();
        // Folio ids are zero-based strings: pager position 1 is folio "1", whose chapter is
        // page2.xhtml.
        assertEquals("1", SDKManager.getInstance().getCurrentFolioId());
        assertEquals("page2.xhtml", AppSession.getInstance().getCurrentPage().getChapterName());

        controller.pause().stop().destroy();
        controller = null;
        // Closing sends readerClosed and then its data map as the last two JS events; lastPageSync
        // is the folio shown last.
        int last = host.jsEvents.size() - 2;
        assertEquals("readerClosed", host.jsEvents.get(last));
        assertEquals("1", ((JavaOnlyMap) host.jsEvents.get(last + 1)).getString("lastPageSync"));
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land")
    public void aLandscapeTabletShowsSpreadsFromTheLastPageRead() throws Exception {
        File book = makeBook(temp.newFolder("book"));
        PlayerActivity player = open(book, "2");

        // Three pages in a landscape tablet make two spreads, (0,1) and (2), so lastPageSync "2"
        // opens spread 1, whose right half stays empty.
        assertEquals(2, pager(player).getAdapter().getCount());
        assertEquals(1, pager(player).getCurrentItem());
        PageView last = page(player, 1);
        assertEquals("file://" + book.getAbsolutePath() + "/OEBPS/page3.xhtml", shadowOf(last.primaryWebView).getLastLoadedUrl());
        assertNull(last.secondaryWebView.getCurrentpageVO());

        pager(player).setCurrentItem(0);
        ReactHost.settle();
        PageView spread = page(player, 0);
        // A spread's left page is its primary web view, and its folio becomes the current one.
        assertEquals("0", spread.primaryWebView.getCurrentpageVO().getFolioID());
        assertEquals("1", spread.secondaryWebView.getCurrentpageVO().getFolioID());
        assertEquals("0", SDKManager.getInstance().getCurrentFolioId());
    }

    @Test
    public void searchShowsThePageWithTheWordAndMarksIt() throws Exception {
        PlayerActivity player = open(makeBook(temp.newFolder("book")), null);
        page(player, 0);

        clickToolbar(player, R.string.player_search);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The search is lower case while the page text is "Gamma three", so the match does not
        // depend on case; result 0 is page3.xhtml at pager position 2.
        find(ask.getWindow().getDecorView(), EditText.class).setText("gamma");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ReactHost.settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ReactHost.settle();

        assertEquals(2, pager(player).getCurrentItem());
        PageView found = page(player, 2);
        // The script that marks the word runs after a delay, so the looper is idled before the
        // last evaluated script is read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("FixedEpub.search(\"gamma\",-1)", shadowOf(found.primaryWebView).getLastEvaluatedJavascript());
    }

    @Test
    public void aSelectionBecomesASavedHighlight() throws Exception {
        PlayerActivity player = open(makeBook(temp.newFolder("book")), null);
        FixedEpubWebView webView = page(player, 0).primaryWebView;

        // Words 0 and 1 are "Alpha" and "one", the whole text of page 1.
        PopupWindow popup = select(webView, "Alpha one", 0, 1);
        assertEquals("Alpha one", SDKManager.getInstance().getHighlightView().getHighlightObj().getHighlightedText());
        assertTrue(popup.isShowing());
        ((View) popup.getContentView().findViewById(R.id.iv_icon).getParent()).performClick();
        ReactHost.settle();

        // The parent of the first colour icon is the clickable view that saves the selection as a
        // highlight in that colour.
        HighlightVO saved = savedHighlight(player, "Alpha one");
        assertEquals("#82DB4F", saved.getColor());
        assertEquals(1, saved.getEndWordId());
        // The saved hex colour reaches the page script in its rgba form, together with the word
        // range 0 to 1.
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("FixedEpub.addHighlight(0,1,\"rgba(130,219,79"));

        // tapped, the highlight offers its popup again, whose Delete removes it
        Object bridge = shadowOf(webView).getJavascriptInterface("FixedEpubBridge");
        // The bridge methods are looked up by name and parameter types, then called the way the
        // page script would call them; "0-1" matches the highlight over words 0 to 1 saved above.
        Method clicked = bridge.getClass().getMethod("onHighlightClicked", String.class, float.class, float.class, float.class, float.class);
        clicked.setAccessible(true);
        clicked.invoke(bridge, "0-1", 10f, 10f, 120f, 30f);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        clickText(popup.getContentView(), player.getString(R.string.player_delete));
        ReactHost.settle();
        assertEquals("FixedEpub.removeHighlight(0,1)", shadowOf(webView).getLastEvaluatedJavascript());
        // Once Delete is clicked, no saved highlight of the book may hold the removed text.
        for (HighlightVO left : DatabaseManager.getInstance(player).getHighlight(1001, 42)) {
            assertFalse(left.getHighlightedText().equals("Alpha one"));
        }
    }

    @Test
    public void aNewStickyNoteShowsOnItsPageAndKeepsThePlaceItIsDraggedTo() throws Exception {
        PlayerActivity player = open(makeBook(temp.newFolder("book")), null);
        PageView page = page(player, 0);
        clickToolbar(player, R.string.player_notes);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.new_note).performClick();
        ((TextView) player.findViewById(R.id.note_edit_text)).setText("Look here");
        player.findViewById(R.id.text_save).performClick();
        ReactHost.settle();

        // The note icon is the child of the page's renderer that is tagged with its HighlightVO.
        View icon = noteIcon(page.primaryRenderer);
        // Down at (5,5), a long click to start the drag, then up at (45,65): a move of 40 by 60 on
        // screen.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        icon.performLongClick();
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 45, 65, 0));
        ReactHost.settle();

        // The note is saved in page units, that is, screen pixels divided by the renderer's scale:
        // at scale 2 the move gives 20 and 30, within 1.
        float scale = page.primaryRenderer.getScale();
        // A note has no highlighted text, so it is found by the empty string.
        HighlightVO saved = savedHighlight(player, "");
        assertTrue(saved.getNoteData(), saved.getNoteData().contains("Look here"));
        assertEquals("0", saved.getFolioID());
        assertEquals(40 / scale, saved.getX(), 1);
        assertEquals(60 / scale, saved.getY(), 1);
    }

    @Test
    public void printsThePageShownWithTheUsersWatermark() throws Exception {
        PlayerActivity player = open(makeBook(temp.newFolder("book")), null);
        page(player, 0);

        // Cleared, so that the next started activity can only be the one that print starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        clickToolbar(player, R.string.player_print);
        ReactHost.settle();
        Intent print = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewPrintActivity.class.getName(), print.getComponent().getClassName());
        WebViewPrintActivity printer = Robolectric.buildActivity(WebViewPrintActivity.class, print).setup().get();
        // The print activity's first content child is the web view, and the page it prints is read
        // from its loadDataWithBaseURL call.
        String markup = shadowOf((WebView) ((ViewGroup) printer.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(markup, markup.contains("<p>Alpha one</p>"));
        assertTrue(markup, markup.contains("User 1001"));
    }

    @Test
    public void theBookmarkIconAddsAndRemovesABookmark() throws Exception {
        PlayerActivity player = open(makeBook(temp.newFolder("book")), null);
        // The first SideBookMarkView found depth-first in the page view.
        SideBookMarkView icon = find(page(player, 0), SideBookMarkView.class);

        icon.performClick();
        ReactHost.settle();
        // One click saves one bookmark for folio "0", and a second click removes it again.
        ArrayList<BookMarkVO> saved = DatabaseManager.getInstance(player).getBookMarks(1001, 42);
        assertEquals(1, saved.size());
        assertEquals("0", saved.get(0).getFolioID());
        assertEquals(PlayerUIConstants.BM_IC_ADDED_TEXT, icon.getText().toString());

        icon.performClick();
        ReactHost.settle();
        assertEquals(0, DatabaseManager.getInstance(player).getBookMarks(1001, 42).size());
        assertEquals(PlayerUIConstants.BM_IC_TEXT, icon.getText().toString());
    }

    @Test
    public void anEncryptedV2BookOpens() throws Exception {
        File book = encryptedBook();
        openEncrypted(book);

        assertEquals(3, pager(controller.get()).getAdapter().getCount());
        // After opening, page 2 on disk holds plain XHTML again, even though it was never shown.
        String page2 = new String(Files.readAllBytes(new File(book, "OEBPS/page2.xhtml").toPath()), StandardCharsets.UTF_8);
        assertTrue(page2, page2.contains("<p>Beta two</p>"));
        assertEquals("file://" + book.getAbsolutePath() + "/OEBPS/page1.xhtml", shadowOf(page(controller.get(), 0).primaryWebView).getLastLoadedUrl());
    }

    // The rules they rest on

    @Test
    public void theContentsComeFromTheNavigationDocumentWithoutAnNcx() throws Exception {
        File book = makeBook(temp.newFolder("book"));
        // Without toc.ncx, the contents come from the nav document, whose toc nav is read with its
        // nested list and whose page-list nav is not.
        new File(book, "OEBPS/toc.ncx").delete();
        write(book, "OEBPS/nav.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><body>"
                + "<nav epub:type=\"toc\"><ol><li><a href=\"page1.xhtml\">One</a><ol><li><a href=\"page3.xhtml#end\">Three</a></li></ol></li></ol></nav>"
                + "<nav epub:type=\"page-list\"><ol><li><a href=\"page2.xhtml\">ii</a></li></ol></nav></body></html>");
        open(book, null);

        ArrayList<TableOfContentVO> toc = SDKManager.getInstance().getTocdata();
        assertEquals(2, toc.size());
        assertEquals("Three", toc.get(1).getTitle());
        // The nested entry counts as the second TOC item, and its "#end" fragment is dropped from
        // the base URL.
        assertEquals("page3.xhtml", toc.get(1).getmBaseUrl());
    }

    @Test
    @Config(qualifiers = "w768dp-h1024dp-port")
    public void turningATabletKeepsThePageInItsSpread() throws Exception {
        // Portrait has one page per item, so "2" is item 2; landscape puts page 2 in spread 1;
        // turning back returns to item 2, not to the spread's first page.
        PlayerActivity player = open(makeBook(temp.newFolder("book")), "2");
        assertEquals(3, pager(player).getAdapter().getCount());
        assertEquals(2, pager(player).getCurrentItem());

        rotate("w1024dp-h768dp-land");
        assertEquals(2, pager(player).getAdapter().getCount());
        assertEquals(1, pager(player).getCurrentItem());

        rotate("w768dp-h1024dp-port");
        assertEquals(3, pager(player).getAdapter().getCount());
        assertEquals(2, pager(player).getCurrentItem());
    }

    void rotate(String qualifiers) {
        // The new qualifiers change the resources' configuration, which is then handed to the
        // activity as a configuration change.
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // Idles long enough for delayed work after the change to run before settling.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ReactHost.settle();
    }

    /**
     * RecordingWebView keeps every evaluated script in SCRIPTS, so a duplicate addHighlight on
     * reopening can be counted.
     */
    @Test
    @Config(shadows = RecordingWebView.class)
    public void aBookOpenedAgainShowsItsBookmarkHighlightAndNoteOnce() throws Exception {
        File book = makeBook(temp.newFolder("book"));
        PlayerActivity player = open(book, null);
        find(page(player, 0), SideBookMarkView.class).performClick();
        PopupWindow popup = select(page(player, 0).primaryWebView, "Alpha one", 0, 1);
        ((View) popup.getContentView().findViewById(R.id.iv_icon).getParent()).performClick();
        clickToolbar(player, R.string.player_notes);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.new_note).performClick();
        ((TextView) player.findViewById(R.id.note_edit_text)).setText("Look here");
        player.findViewById(R.id.text_save).performClick();
        ReactHost.settle();
        controller.pause().stop().destroy();

        // Cleared, so that only the scripts of the second opening are counted.
        RecordingWebView.clear();
        player = open(book, null);
        PageView first = page(player, 0);
        assertEquals(PlayerUIConstants.BM_IC_ADDED_TEXT, find(first, SideBookMarkView.class).getText().toString());
        // The reopened page must add the saved highlight exactly once.
        assertEquals(1, RecordingWebView.SCRIPTS.stream().filter(s -> s.startsWith("FixedEpub.addHighlight(0,1,")).count());
        int notes = 0;
        // Counts the renderer children tagged with a HighlightVO, which are the note icons.
        for (int i = 0; i < first.primaryRenderer.getChildCount(); i++) {
            notes += first.primaryRenderer.getChildAt(i).getTag() instanceof HighlightVO ? 1 : 0;
        }
        assertEquals(1, notes);
    }

    @Test
    public void anEncryptedV2BookOpensAgain() throws Exception {
        File book = encryptedBook();
        openEncrypted(book);
        controller.pause().stop().destroy();

        // A second opening of the same book folder must still page all three pages.
        openEncrypted(book);
        assertEquals(3, pager(controller.get()).getAdapter().getCount());
    }

    @Test
    public void aV2BookThatDoesNotDecryptIsNotOpened() throws Exception {
        File book = encryptedBook();
        // Page 2 is replaced by text that is not valid Base64 cipher text, so its decryption
        // fails.
        write(book, "OEBPS/page2.xhtml", "*corrupt*");
        openEncrypted(book);

        // A book whose pages do not decrypt gets no adapter, and an alert is shown instead.
        assertNull(pager(controller.get()).getAdapter());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Book launch failed", shadowOf(alert).getTitle().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The alert's positive button finishes the activity, and the failure is not taken as
        // tampering.
        assertTrue(controller.get().isFinishing());
        assertFalse(SDKManager.getInstance().isTampered());
    }

    @Test
    public void storageDeniedOnceButStillAskableLeavesTheReaderOpenOnResume() throws Exception {
        PlayerActivity player = open(makeBook(temp.newFolder("book")), null);
        // A permission the user denied but that can still be asked for must not close the reader
        // when it resumes.
        shadowOf(player.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        // The resume is what runs the permission check again.
        controller.pause().resume();
        assertFalse(player.isFinishing());
        assertEquals(3, pager(player).getAdapter().getCount());
    }

    /** The book, its pages encrypted as V2: the Base64 text of their AES cipher text under the ISBN with its last four characters first. */
    File encryptedBook() throws Exception {
        File book = makeBook(temp.newFolder("book"));
        // ECB with PKCS5 padding, so each page's bytes are padded to a multiple of 16 before
        // encryption.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key text is the last four characters of the ISBN followed by the first nine:
        // "9780000000001" gives "0001978000000".
        cipher.init(Cipher.ENCRYPT_MODE, EncryptionManager.getKey(ISBN.substring(9) + ISBN.substring(0, 9)));
        for (int i = 1; i <= PAGES.length; i++) {
            File page = new File(book, "OEBPS/page" + i + ".xhtml");
            // Each page file is overwritten with the Base64 text of its cipher text.
            Files.write(page.toPath(), Base64.getEncoder().encode(cipher.doFinal(Files.readAllBytes(page.toPath()))));
        }
        return book;
    }

    /** openBook as JS calls it for an encrypted book: bookDict gives its encryption. */
    void openEncrypted(File book) {
        host = new ReactHost().init("http://127.0.0.1:9/gpe", "http://127.0.0.1:9/");
        // The bookDict argument is the JSON string that sets the encryption mode to V2; the other
        // arguments are the values the tests open books with.
        host.module.openBook(book.getAbsolutePath(), 42, ISBN, "1", 1001, "gpe-token", "Learner",
                "{\"encryptionMode\":\"V2\"}", "kat-token", null, "Ana", "Silva", "ana@example.org", "127.0.0.1", "");
        // openBook starts PlayerActivity for a result from the host activity, and the test builds
        // the activity from that intent.
        controller = Robolectric.buildActivity(PlayerActivity.class, shadowOf(host.activity).getNextStartedActivityForResult().intent).setup();
        ReactHost.settle();
    }

    /** A selection on the page as the page script reports it; the highlight popup then shows. */
    static PopupWindow select(FixedEpubWebView webView, String text, int firstWord, int lastWord) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("FixedEpubBridge");
        Method selected = bridge.getClass().getMethod("onTextSelected", String.class, int.class, int.class,
                float.class, float.class, float.class, float.class);
        selected.setAccessible(true);
        // Word ids firstWord and lastWord reach the bridge as the page script would send them.
        selected.invoke(bridge, text, firstWord, lastWord, 10f, 10f, 120f, 30f);
        // The popup shows after a delay, so the looper is idled before the latest popup is taken.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The highlight or note of the book with the text given (a note has none) that the reader saved. */
    static HighlightVO savedHighlight(PlayerActivity player, String text) {
        for (HighlightVO highlight : DatabaseManager.getInstance(player).getHighlight(1001, 42)) {
            if (highlight.getHighlightedText().equals(text)) {
                return highlight;
            }
        }
        // Fails the test rather than returning null, so callers can read the highlight's fields
        // directly.
        throw new AssertionError("no highlight \"" + text + "\" saved");
    }

    static View noteIcon(ViewGroup layer) {
        for (int i = 0; i < layer.getChildCount(); i++) {
            if (layer.getChildAt(i).getTag() instanceof HighlightVO) {
                return layer.getChildAt(i);
            }
        }
        // Fails the test when the page has no note icon.
        throw new AssertionError("no note icon");
    }

    /**
     * Depth-first search in child order that returns the view itself when it matches, and null
     * when nothing in the tree does.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the clickable view that holds the text given. */
    static void clickText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            View clickable = root;
            // Walks up from the text to its nearest clickable ancestor, such as the row that holds
            // the label.
            while (!clickable.isClickable()) {
                clickable = (View) clickable.getParent();
            }
            clickable.performClick();
            return;
        }
        // The search goes on past a match, so every view with this text in the tree is clicked.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    static void clickToolbar(PlayerActivity player, int label) {
        // The label resource is resolved to its text, and the toolbar view that shows it is
        // clicked.
        clickText(player.findViewById(R.id.player_toolbar), player.getString(label));
    }
}
