/*
 * Writes a two-chapter EPUB into a temporary folder, opens it through ReactHost in PlayerActivity
 * under Robolectric, and checks reading, settings, search, highlights, bookmarks, resume,
 * narration, printing and decryption. The RecordingWebView shadow keeps each script call in
 * SCRIPTS, with the WebView that ran it at the same index in VIEWS. A test clears these lists
 * before an action, then reads them back through calls(). The page script's answers are played by
 * calling the fragments' interface methods directly. Each step is followed by ReactHost.settle()
 * or later() so that posted work runs before the asserts, and tearDown checks that every recorded
 * call names a function of reflowable.js.
 */
package com.rentalio.epubreader.reflowableViewPager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.rentalio.bookreader.encryption.EncryptionManager;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.customui.bookmark.BookMarkView;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.popup.HighlightActionView;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.reader.kitaboosdkrenderer.PlayerActivity;

import com.facebook.react.bridge.ReadableMap;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import bus.RxBus;
import events.PageActionEvent;
import pt.pelbelix.ebooks.reader.ShadowArguments;
import reader.bridge.ReaderEventBridge;
import pt.pelbelix.ebooks.reader.example.ReactHost;

/**
 * The reflowable EPUB reader's jobs, driven through PlayerActivity. The page script does not run
 * here: each test plays the page's part by calling the @JavascriptInterface methods with what the
 * script sends, and checks the calls of the script that the Java side makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingWebView.class, ShadowArguments.class})
public class ReflowableReaderTest {

    // A new directory for each test, removed afterwards, so book files written by one test never
    // reach another.
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Replaced on every open(), so it always refers to the host of the reader opened last;
    // jsEvents is read from it after close.
    private ReactHost host;
    // tearDown destroys this controller unless a test has already closed it and set it to null.
    private ActivityController<PlayerActivity> player;
    // Root of the unpacked EPUB; write() resolves every path against it.
    private File book;

    @Before
    public void setUp() throws Exception {
        // WorkManager must exist before a reader opens, and getInstance throws
        // IllegalStateException while it is uninitialised, which is what the catch relies on.
        try {
            // In a process where an earlier test already initialised WorkManager, this call
            // succeeds and the existing instance is kept.
            WorkManager.getInstance(RuntimeEnvironment.getApplication());
        } catch (IllegalStateException e) {
            // The upload at close is queued and not run.
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(command -> { }).build());
        }
        // SCRIPTS and VIEWS are static, so without this the calls recorded by earlier tests would
        // still be there.
        RecordingWebView.clear();
        // Robolectric gives each test new app data; the database that the process keeps would
        // still hold the earlier tests' highlights.
        Field instance = DatabaseManager.class.getDeclaredField("instance");
        // The singleton field is private, so it is reached by reflection; setting it to null makes
        // the next getInstance build a database over this test's app data.
        instance.setAccessible(true);
        instance.set(null, null);
        // Sits under the TemporaryFolder, so each test starts from a fresh copy of the book.
        book = folder.newFolder("book");
        write("mimetype", "application/epub+zip");
        // The container points to OEBPS/content.opf, which is the package document the reader
        // loads.
        write("META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        // The spine order c1, c2 gives pager positions 0 and 1 and folio ids "0" and "1". pic.png
        // is listed here but written only by the encryption test.
        write("OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"id\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"id\">t</dc:identifier><dc:title>Two chapters</dc:title></metadata>"
                + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"img\" href=\"pic.png\" media-type=\"image/png\"/></manifest>"
                + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
        // Two navPoints in play order; item 1 of the Contents dialog is the second one, Closing,
        // which leads to c2.
        write("OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
                + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>Opening</text></navLabel><content src=\"c1.xhtml\"/></navPoint>"
                + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>Closing</text></navLabel><content src=\"c2.xhtml\"/></navPoint></navMap></ncx>");
        // "reader" occurs twice here and once in c2, which is why the search tests report
        // searchCount(2) for chapter 0 and searchCount(1) for chapter 1.
        write("OEBPS/c1.xhtml", chapter("Opening", "Hello reader, a reader of books"));
        write("OEBPS/c2.xhtml", chapter("Closing", "Goodbye reader"));
    }

    @After
    public void tearDown() throws Exception {
        // Null only after a test has closed the reader itself and cleared the field; after a
        // reopen it holds the newer controller.
        if (player != null) {
            player.pause().stop().destroy();
        }
        // Every call that Java made is a function of the page script.
        String script = new String(Files.readAllBytes(new File("src/main/assets/reflowable/reflowable.js").toPath()), StandardCharsets.UTF_8);
        for (String call : RecordingWebView.SCRIPTS) {
            // Takes the leading identifier before "(", e.g. turnPage from turnPage("next"). A call
            // that does not start with a name and a parenthesis is not checked.
            Matcher name = Pattern.compile("^([A-Za-z_]\\w*)\\(").matcher(call);
            if (name.find()) {
                // The call text is the assert message, so a failure shows which call has no
                // function of that name in the script.
                assertTrue(call, script.contains("function " + name.group(1) + "("));
            }
        }
    }

    // Puts the title in both <title> and <h1> and the text in a single <p>, which is the exact
    // markup that the "<p>...</p>" asserts look for.
    private static String chapter(String title, String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    private void write(String path, String text) throws Exception {
        write(path, text.getBytes(StandardCharsets.UTF_8));
    }

    private void write(String path, byte[] bytes) throws Exception {
        // The path is relative to the book root, for example OEBPS/c1.xhtml.
        File file = new File(book, path);
        // Creates META-INF and OEBPS on first use; the result is ignored because the folders may
        // already exist.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    // lastPageSync is either "" to start at the beginning, or a JSON object with chapter_id and
    // positionIdentifier giving where to resume.
    private void open(String lastPageSync) {
        // A new host is built on each call, so a reopen within one test starts from a new
        // ReactHost.
        host = new ReactHost().init("http://127.0.0.1:9/gpe", "http://127.0.0.1:9/");
        player = host.openBook(book.getAbsolutePath(), lastPageSync);
    }

    private static ReflowableFragment page(int index) {
        // The view pager is reached through a static, so it always belongs to the reader opened
        // last. getItem gives null for a chapter page the pager no longer holds, which several
        // tests assert.
        return (ReflowableFragment) ((ReflowPagerAdapter) ReflowableReaderFragment.getViewPager().getAdapter()).getItem(index);
    }

    private static RecordingWebView web(int index) {
        // The shadow of the page's real WebView, which holds the recorded loads, the client and
        // the interfaces.
        return Shadow.extract(page(index).getEngine().getWebView());
    }

    /** The page finishes loading, as the WebView tells its client. */
    private static void loaded(int index) {
        // The reader's client is driven with the base URL of the last loadDataWithBaseURL, so the
        // URL matches the chapter file.
        WebView view = page(index).getEngine().getWebView();
        String url = web(index).getLastLoadDataWithBaseURL().baseUrl;
        // onPageStarted comes before onPageFinished, the order a real WebView reports; after the
        // second, the reader asks for the page count.
        web(index).getWebViewClient().onPageStarted(view, url, null);
        web(index).getWebViewClient().onPageFinished(view, url);
        // Runs what the client posted, so that calls such as getLoadedFilePageCount are recorded
        // before the caller asserts.
        ReactHost.settle();
    }

    /** Taps the player's toolbar button with the given label. */
    private void tap(String label) {
        // Throws NullPointerException if no toolbar button has this label, because button() then
        // returns null.
        button(label).performClick();
        ReactHost.settle();
    }

    /** Searches the text through the toolbar's Search. */
    private void search(String text) {
        tap("Search");
        // The search dialog is the latest AlertDialog, and its view is the EditText that receives
        // the word.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        // Cleared after typing but before the positive button, so calls() afterwards sees only the
        // work that this search started.
        RecordingWebView.clear();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReactHost.settle();
    }

    /** The player's toolbar button with the given label. */
    private Button button(String label) {
        // Every child of the toolbar is cast to Button, so the toolbar has to hold only buttons.
        LinearLayout toolbar = player.get().findViewById(com.rentalio.reader.kitaboosdkrenderer.R.id.player_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Labels are matched exactly and the first match wins; with no match the method
            // returns null.
            if (label.equals(((Button) toolbar.getChildAt(i)).getText().toString())) {
                return (Button) toolbar.getChildAt(i);
            }
        }
        return null;
    }

    /** Clicks the view holding the text in any window shown (the popups). */
    private static boolean clickInWindows(String text) {
        // The popups are separate windows outside the activity's view tree, so every root view
        // known to WindowManagerGlobal is searched.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            if (click(windows.getRootView(name), text)) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the view holding the text (a button, or the row holding a label), within root. */
    private static boolean click(View root, String text) {
        // Depth-first, and the first TextView whose text equals the label ends the search.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            (root.isClickable() ? root : (View) root.getParent()).performClick();
            ReactHost.settle();
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs what the reader put off for the given time. */
    private static void later(int seconds) {
        // Advances the paused main looper by the given seconds, running everything posted with a
        // delay up to then; settle then runs what that work posted in turn.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        ReactHost.settle();
    }

    private static void send(Object event) {
        // Cleared first, so calls() reports only the script calls that this event caused.
        RecordingWebView.clear();
        RxBus.getInstance().send(event);
        ReactHost.settle();
    }

    /** The calls of the script's function that Java made in the page since the last clear. */
    private static List<String> calls(int page, String function) {
        List<String> found = new ArrayList<>();
        // The two lists share indices, so entry i of VIEWS is the WebView that ran SCRIPTS.get(i).
        for (int i = 0; i < RecordingWebView.SCRIPTS.size(); i++) {
            // Views are compared by identity with the shadow of the page at this index, and the
            // page must still be held or web() fails. The "(" after the name keeps a function from
            // matching another whose name merely starts the same.
            if (RecordingWebView.VIEWS.get(i) == web(page) && RecordingWebView.SCRIPTS.get(i).startsWith(function + "(")) {
                found.add(RecordingWebView.SCRIPTS.get(i));
            }
        }
        return found;
    }

    @Test
    public void opensASmallReflowableEpubWithTheReaderScriptInEachChapter() {
        // An empty lastPageSync opens at the first chapter.
        open("");

        assertTrue(player.get().getSupportFragmentManager().findFragmentById(com.rentalio.reader.kitaboosdkrenderer.R.id.player_container)
                instanceof ReflowableReaderFragment);
        // One pager page per spine item, so two.
        assertEquals(2, ReflowableReaderFragment.getViewPager().getAdapter().getCount());
        assertEquals(0, ReflowableReaderFragment.getViewPager().getCurrentItem());
        RecordingWebView first = web(0);
        // The base URL is the chapter's own file URL, so relative references such as pic.png
        // resolve inside OEBPS.
        assertEquals("file://" + new File(book, "OEBPS/c1.xhtml").getAbsolutePath(), first.getLastLoadDataWithBaseURL().baseUrl);
        String markup = first.getLastLoadDataWithBaseURL().data;
        assertTrue(markup.contains("<p>Hello reader, a reader of books</p>"));
        // The reader puts its settings object and the page script into the chapter markup itself,
        // not in a separate file.
        assertTrue(markup.contains("window.readerSettings={"));
        assertTrue(markup.contains("function turnPage("));
        assertTrue(web(1).getLastLoadDataWithBaseURL().data.contains("<p>Goodbye reader</p>"));
        // Two interface objects are registered under these names; the tests call the fragment's
        // methods in their place.
        assertNotNull(first.getJavascriptInterface("ReflowablePageFragment"));
        assertNotNull(first.getJavascriptInterface("ReflowableViewPager"));

        RecordingWebView.clear();
        loaded(0);
        // Exactly one page count request per load, with the chapter's href as its last argument.
        assertEquals(1, calls(0, "getLoadedFilePageCount").size());
        assertTrue(calls(0, "getLoadedFilePageCount").get(0).endsWith(",\"c1.xhtml\")"));
        // The pager is shown only after a delay following the load, so four seconds are run first.
        later(4);
        assertEquals(android.view.View.VISIBLE, ReflowableReaderFragment.getViewPager().getVisibility());
    }

    @Test
    public void turnsPagesAndMovesBetweenChapters() {
        open("");
        loaded(0);

        // A PageActionEvent on the RxBus turns into one turnPage call with the same direction.
        send(new PageActionEvent("next"));
        assertEquals(List.of("turnPage(\"next\")"), calls(0, "turnPage"));
        send(new PageActionEvent("previous"));
        assertEquals(List.of("turnPage(\"previous\")"), calls(0, "turnPage"));

        // Past the chapter's last page the script asks for the next chapter.
        page(0).checkForNextChapter();
        ReactHost.settle();
        assertEquals(1, ReflowableReaderFragment.getViewPager().getCurrentItem());
        assertEquals("1", SDKManager.getInstance().getCurrentFolioId());

        // A swipe back shows the previous chapter at its last page.
        RecordingWebView.clear();
        ReflowablePlayerViewpager pager = ReflowableReaderFragment.getViewPager();
        // Dragging right by 60% of the width, e.g. 288 of 480 pixels, is far enough for the pager
        // to settle on the previous item.
        pager.beginFakeDrag();
        pager.fakeDragBy(pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        ReactHost.settle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("0", SDKManager.getInstance().getCurrentFolioId());
        // Going back shows the previous chapter from its end, so the page is told to scroll to its
        // last part with the vertical mode.
        assertEquals(List.of("scrollToLast(\"VERTICAL\")"), calls(0, "scrollToLast"));
    }

    @Test
    public void appliesAndKeepsTheReadingSettingsChosenInThePlayer() {
        open("");
        loaded(0);

        // Settings opens a panel inside the activity, so its options are found with click() rather
        // than clickInWindows().
        tap("Settings");
        View settings = player.get().findViewById(com.rentalio.reader.kitaboosdkrenderer.R.id.player_panel_content);
        RecordingWebView.clear();
        // Each label is clicked in turn; the asserts below show the values they become, e.g. 130%
        // becomes textSizeThree and Wide becomes margin 50.
        for (String choice : new String[]{"130%", "Sans", "1.6", "Wide", "Justify", "Sepia"}) {
            assertTrue(choice, click(settings, choice));
        }
        // The settings reach the page after a delay, so two seconds are run before reading the
        // calls.
        later(2);
        assertTrue(calls(0, "setFontSize").contains("setFontSize(\"textSizeThree\")"));
        assertTrue(calls(0, "changeReaderFontFamily").contains("changeReaderFontFamily(\"sans\")"));
        assertTrue(calls(0, "setLineHeight").contains("setLineHeight(\"heightLevel2\")"));
        assertTrue(calls(0, "setMargin").contains("setMargin(\"50\")"));
        assertTrue(calls(0, "setAlignment").contains("setAlignment(\"justify\")"));
        assertTrue(calls(0, "changeMode").contains("changeMode(\"Sepia\")"));
        RecordingWebView.clear();
        // No wait here: Night's changeMode and setReaderModeBackgroundColor are recorded as soon
        // as the click has settled.
        click(settings, "Night");
        assertTrue(calls(0, "changeMode").contains("changeMode(\"Night\")"));
        assertTrue(calls(0, "setReaderModeBackgroundColor").contains("setReaderModeBackgroundColor(\"Night\")"));

        // Reopened, the chapters open with the settings chosen.
        player.pause().stop().destroy();
        open("");
        String markup = web(0).getLastLoadDataWithBaseURL().data;
        // The reopened chapter's readerSettings carries every choice, with mode Night because it
        // replaced Sepia as the last mode chosen.
        for (String setting : new String[]{"\"fontSize\":\"textSizeThree\"", "\"fontFamily\":\"sans\"",
                "\"lineHeight\":\"heightLevel2\"", "\"margin\":\"50\"", "\"alignment\":\"justify\"", "\"mode\":\"Night\""}) {
            assertTrue(setting, markup.contains(setting));
        }
    }

    @Test
    public void searchesTheChapterAndStepsThroughItsHits() {
        open("");
        loaded(0);

        // search() leaves the recordings cleared just before the query is sent.
        search("reader");
        // The reader opens the result's chapter again, which is searched once loaded.
        loaded(0);
        later(4);
        // Exactly one doSearch for the typed word, sent in the reloaded chapter.
        assertEquals(List.of("doSearch(null,\"reader\",false,true,true,\"#BBA3D0\")"), calls(0, "doSearch"));
        // Plays the script's answer: two hits of "reader" in c1.
        page(0).searchCount(2);

        RecordingWebView.clear();
        tap("Next hit");
        later(1);
        // The index is 1-based: after the search shows hit 1, Next hit highlights hit 2 of 2.
        assertEquals(List.of("highlightSearchResult(\"\",\"\",\"\",2)"), calls(0, "highlightSearchResult"));
        // Past the chapter's last hit, the next chapter with hits is searched and shows its first.
        tap("Next hit");
        later(2);
        assertEquals(1, ReflowableReaderFragment.getViewPager().getCurrentItem());
        assertEquals(List.of("doSearch(null,\"reader\",false,true,true,\"#BBA3D0\")"), calls(1, "doSearch"));
        // c2 holds "reader" once.
        page(1).searchCount(1);
        // Before its first hit, the previous chapter shows its last.
        RecordingWebView.clear();
        tap("Previous hit");
        later(3);
        // Going back from hit 1 of chapter 1 returns to chapter 0 and shows its last hit, index 2,
        // using the count of 2 given earlier.
        assertEquals(0, ReflowableReaderFragment.getViewPager().getCurrentItem());
        assertEquals(List.of("highlightSearchResult(\"\",\"\",\"\",2)"), calls(0, "highlightSearchResult"));
    }

    @Test
    public void searchShowsAChapterWithTheWordOrSaysNotFound() {
        open("");
        loaded(0);

        // A word only in the second chapter, searched in the first, shows the second with its hits.
        search("goodbye");
        // The search shows chapter 1, whose load is then reported so that it is searched.
        loaded(1);
        later(4);
        assertEquals(1, ReflowableReaderFragment.getViewPager().getCurrentItem());
        assertEquals(List.of("doSearch(null,\"goodbye\",false,true,true,\"#BBA3D0\")"), calls(1, "doSearch"));
        // A word in both stays in the one shown; a word in none says so and stays.
        search("reader");
        assertEquals(1, ReflowableReaderFragment.getViewPager().getCurrentItem());
        search("nowhere");
        // A word in no chapter gives a toast and leaves the pager where it was.
        assertEquals("Not found", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ReflowableReaderFragment.getViewPager().getCurrentItem());
    }

    @Test
    public void previousHitSearchesAChapterTheSearchDidNotOpen() {
        open("");
        loaded(0);
        // Moves to chapter 1 without any search, so chapter 0 has never been searched when
        // Previous hit is pressed.
        page(0).checkForNextChapter();
        ReactHost.settle();

        // Searched in the second chapter, Previous hit searches the first and shows its last hit.
        search("reader");
        loaded(1);
        later(4);
        // Chapter 1 has one hit, so Previous hit has to leave the chapter.
        page(1).searchCount(1);
        RecordingWebView.clear();
        tap("Previous hit");
        // Running 1.5 seconds is enough for the pager to move and for doSearch to be sent to
        // chapter 0.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(0, ReflowableReaderFragment.getViewPager().getCurrentItem());
        assertEquals(List.of("doSearch(null,\"reader\",false,true,true,\"#BBA3D0\")"), calls(0, "doSearch"));
        // With two hits reported, the reader shows the last one, and a further Previous hit steps
        // back to hit 1.
        page(0).searchCount(2);
        later(1);
        assertEquals(List.of("highlightSearchResult(\"\",\"\",\"\",2)"), calls(0, "highlightSearchResult"));
        RecordingWebView.clear();
        tap("Previous hit");
        later(1);
        assertEquals(List.of("highlightSearchResult(\"\",\"\",\"\",1)"), calls(0, "highlightSearchResult"));
    }

    @Test
    public void previousHitReachesAChapterWhosePageThePagerDoesNotHold() throws Exception {
        // Chapters without the word: n0, n1 and n3, around c1 and c2.
        StringBuilder items = new StringBuilder();
        // n0, n1 and n3 are written with no "reader" in them, so only c1 and c2 have hits.
        for (String name : new String[] {"n0", "n1", "n3"}) {
            write("OEBPS/" + name + ".xhtml", chapter(name, "Nothing here"));
            items.append("<item id=\"").append(name).append("\" href=\"").append(name).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
        }
        String opf = new String(Files.readAllBytes(new File(book, "OEBPS/content.opf").toPath()), StandardCharsets.UTF_8);
        // The new spine is n0, n1, c1, n3, c2: c1 sits at position 2 and c2 at position 4.
        write("OEBPS/content.opf", opf.replace("</manifest>", items + "</manifest>").replace("<itemref idref=\"c1\"/><itemref idref=\"c2\"/>",
                "<itemref idref=\"n0\"/><itemref idref=\"n1\"/><itemref idref=\"c1\"/><itemref idref=\"n3\"/><itemref idref=\"c2\"/>"));
        open("");
        loaded(0);
        later(4);
        // Three steps forward take the pager from position 0 to n3 at position 3.
        for (int i = 0; i < 3; i++) {
            page(i).checkForNextChapter();
            ReactHost.settle();
        }

        // Searched in n3, the search shows c2, and the pager does not hold c1.
        search("reader");
        later(1);
        // The search from n3 shows c2, the nearest chapter with hits, at position 4.
        loaded(4);
        later(4);
        // With c2 shown, the pager no longer holds position 2, so c1 has no page until it is built
        // again.
        assertNull(page(2));
        page(4).searchCount(1);
        RecordingWebView.clear();
        tap("Previous hit");
        // Previous hit has to rebuild c1's page, whose load is reported before the search can run
        // in it.
        loaded(2);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(2, ReflowableReaderFragment.getViewPager().getCurrentItem());
        assertEquals(List.of("doSearch(null,\"reader\",false,true,true,\"#BBA3D0\")"), calls(2, "doSearch"));
        page(2).searchCount(2);
        later(1);
        assertEquals(List.of("highlightSearchResult(\"\",\"\",\"\",2)"), calls(2, "highlightSearchResult"));
    }

    @Test
    public void highlightsASelectionWithANote() {
        open("");
        loaded(0);

        // The reader selects words; the player's popup offers a note.
        page(0).selectionRect("reader, a", 10, 20, 100, 40, 20, 10);
        later(1);
        // The highlight popup that the player keeps, holding the selected text.
        HighlightActionView popup = SDKManager.getInstance().getHighlightView();
        assertEquals("reader, a", popup.getHighlightObj().getHighlightedText());
        // Note is in a popup window, so every window's views are searched for it.
        assertTrue(clickInWindows("Note"));
        View note = player.get().findViewById(com.rentalio.reader.kitaboosdkrenderer.R.id.note_edit_text);
        ((EditText) note).setText("Look here");
        RecordingWebView.clear();
        // Saving the note does not store anything yet; it first asks the page for the word range
        // of the selection.
        player.get().findViewById(com.rentalio.reader.kitaboosdkrenderer.R.id.text_save).performClick();
        ReactHost.settle();

        // The page is asked for the selected words, marks them, and draws the highlight with its note.
        assertEquals(List.of("getSelectionRange()"), calls(0, "getSelectionRange"));
        // Plays the page's answer: words 1 to 3.
        page(0).selectionRange("{\"start\":\"1\",\"end\":\"3\"}");
        ReactHost.settle();
        // The range JSON is passed back as a quoted string argument of addHighlight.
        assertEquals(List.of("addHighlight(\"{\\\"start\\\":\\\"1\\\",\\\"end\\\":\\\"3\\\"}\")"), calls(0, "addHighlight"));
        page(0).textHighlighted("reader, a");
        ReactHost.settle();
        List<String> drawn = calls(0, "editHighlight");
        assertEquals(1, drawn.size());
        // The highlight's id joins the start and end words with an underscore, so the range 1 to 3
        // gives "1_3".
        assertTrue(drawn.get(0), drawn.get(0).startsWith("editHighlight(\"1_3\",true,"));
        // Only after the page reports that drawing is complete is the highlight checked in the
        // database.
        page(0).highlightDrawCompleted();
        ReactHost.settle();

        // Read under the same two ids that the reopen test stores its highlight under, in the
        // order that this query takes them.
        ArrayList<HighlightVO> saved = DatabaseManager.getInstance(player.get()).getHighlight(1001, 42);
        assertEquals(1, saved.size());
        assertEquals("0", saved.get(0).getFolioID());
        assertEquals(1, saved.get(0).getStartWordId());
        assertEquals(3, saved.get(0).getEndWordId());
        assertTrue(saved.get(0).getNoteData(), saved.get(0).getNoteData().contains("Look here"));
    }

    @Test
    public void bookmarksTheCurrentPosition() {
        open("");
        loaded(0);
        later(1);

        // The page tells where it is: the paragraphs shown, and the first word's position and range.
        page(0).getVisibleCfidForPage("/4/2:1,/4/4:5");
        // The first word's position, /4/2:1, together with its word range 1 to 6.
        page(0).onCFIBookMarkPageData("/4/2:1", "{\"start\":\"1\",\"end\":\"6\"}");
        ReactHost.settle();
        BookMarkView icon = ReflowableReaderFragment.getBookMarkView();
        // Nothing has been bookmarked yet, so the icon starts empty.
        assertFalse(icon.isBookmarkavailable());
        // Tapping the empty icon saves a bookmark at the position just reported.
        icon.performClick();
        ReactHost.settle();

        ArrayList<BookMarkVO> saved = DatabaseManager.getInstance(player.get()).getBookMarks(1001, 42);
        assertEquals(1, saved.size());
        assertEquals("0", saved.get(0).getFolioID());
        assertEquals("/4/2:1", saved.get(0).getCFIBookMarkPath());
        assertTrue(icon.isBookmarkavailable());

        // Back at that position the page is asked whether a bookmark is in view, and shows it.
        RecordingWebView.clear();
        page(0).onCFIBookMarkPageData("/4/2:1", "{\"start\":\"1\",\"end\":\"6\"}");
        ReactHost.settle();
        // Once a bookmark exists, each position report makes Java ask the page whether any saved
        // position is in view, passing the saved positions as a JSON array.
        assertEquals(List.of("isCFIAvailableAtCurrentRange([\"\\/4\\/2:1\"],false,false,true,true)"), calls(0, "isCFIAvailableAtCurrentRange"));
        // Plays the page's answer that /4/2:1 is in view.
        page(0).drawCFIBookmarkAtCurrentPosition(true, "/4/2:1");
        ReactHost.settle();
        assertTrue(icon.isBookmarkavailable());
        // The icon carries the saved bookmark itself, matched by its local id.
        assertEquals(saved.get(0).getLocalID(), icon.getData().getLocalID());

        // Scrolled a little back, the bookmark is still in view; a tap removes it.
        page(0).getVisibleCfidForPage("/4/2:0,/4/4:5");
        page(0).onCFIBookMarkPageData("/4/2:0", "{\"start\":\"0\",\"end\":\"5\"}");
        // The page still reports /4/2:1 as in view, so the icon stays filled and the next tap
        // deletes that bookmark.
        page(0).drawCFIBookmarkAtCurrentPosition(true, "/4/2:1");
        ReactHost.settle();
        icon.performClick();
        ReactHost.settle();
        assertEquals(0, DatabaseManager.getInstance(player.get()).getBookMarks(1001, 42).size());
        assertFalse(icon.isBookmarkavailable());
    }

    @Test
    public void resumesAtTheLastPositionAndReportsItOnClose() throws Exception {
        // chapter_id 1 opens the pager straight at position 1, before any page has loaded.
        open("{\"chapter_id\":1,\"positionIdentifier\":\"/4/2:3\"}");
        assertEquals(1, ReflowableReaderFragment.getViewPager().getCurrentItem());
        RecordingWebView.clear();
        loaded(1);
        later(1);
        assertEquals(1, calls(1, "jumpToBookmarkWithCFI").size());
        // The saved position is sent as a JSON-quoted string, first among the arguments.
        assertTrue(calls(1, "jumpToBookmarkWithCFI").get(0).startsWith("jumpToBookmarkWithCFI(" + JSONObject.quote("/4/2:3") + ","));

        // The reader moves on; on close JS gets the chapter and position shown last.
        page(1).getVisibleCfidForPage("/4/4:6,/4/6:9");
        ReactHost.settle();
        player.pause().stop().destroy();
        // Cleared so that tearDown does not close this reader a second time.
        player = null;
        // Each event name in jsEvents is followed by its payload, so the map of readerClosed is at
        // the next index.
        int closed = host.jsEvents.indexOf("readerClosed");
        assertTrue(closed >= 0);
        // lastPageSync arrives as a JSON string inside the event's map.
        JSONObject last = new JSONObject(((ReadableMap) host.jsEvents.get(closed + 1)).getString("lastPageSync"));
        assertEquals(1, last.getInt("chapter_id"));
        assertEquals("/4/4:6", last.getString("positionIdentifier"));
    }

    @Test
    public void resumesWhenOpenedAgainAfterTheContentsWereUsed() {
        open("");
        loaded(0);
        tap("Contents");
        // Item 1 is the second navPoint, which leads to c2 at position 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ReactHost.settle();
        assertEquals(1, ReflowableReaderFragment.getViewPager().getCurrentItem());
        player.pause().stop().destroy();

        // Reopened with a saved position, after using the Contents in the earlier reader.
        open("{\"chapter_id\":1,\"positionIdentifier\":\"/4/2:3\"}");
        RecordingWebView.clear();
        loaded(1);
        later(1);
        // The jump is made exactly once, in the reopened reader's page.
        assertEquals(1, calls(1, "jumpToBookmarkWithCFI").size());
    }

    /** Chapter 2 has a media overlay: its words w1 to w4 are read half a second each from c2.mp3. */
    private void narrateChapterTwo() throws Exception {
        // Must run before open(), since the reader reads the package document when the book opens.
        String opf = new String(Files.readAllBytes(new File(book, "OEBPS/content.opf").toPath()), StandardCharsets.UTF_8);
        // Marks c2 as having the overlay s2 and adds the SMIL and MP3 files to the manifest.
        write("OEBPS/content.opf", opf.replace("href=\"c2.xhtml\"", "href=\"c2.xhtml\" media-overlay=\"s2\"").replace("</manifest>",
                "<item id=\"s2\" href=\"c2.smil\" media-type=\"application/smil+xml\"/><item id=\"a2\" href=\"c2.mp3\" media-type=\"audio/mpeg\"/></manifest>"));
        StringBuilder words = new StringBuilder();
        StringBuilder pars = new StringBuilder();
        // Word i is read from (i-1)*0.5 to i*0.5 seconds: w1 spans 0.0s to 0.5s and w4 spans 1.5s
        // to 2.0s.
        for (int i = 1; i <= 4; i++) {
            words.append("<span id=\"w").append(i).append("\">word</span> ");
            pars.append("<par id=\"p").append(i).append("\"><text src=\"c2.xhtml#w").append(i).append("\"/><audio src=\"c2.mp3\" clipBegin=\"")
                    .append((i - 1) * 0.5).append("s\" clipEnd=\"").append(i * 0.5).append("s\"/></par>");
        }
        write("OEBPS/c2.xhtml", chapter("Closing", words.toString()));
        write("OEBPS/c2.smil", "<smil xmlns=\"http://www.w3.org/ns/SMIL\" version=\"3.0\"><body><seq>" + pars + "</seq></body></smil>");
        // The audio file only has to exist: the media is described through ShadowMediaPlayer
        // rather than decoded.
        write("OEBPS/c2.mp3", new byte[144]);
        // Every source is given a duration of 2000 ms, the end of w4's clip, and no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Keeps the MediaPlayer the reader creates, so the tests can check its source and
        // position.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> narration = player);
    }

    // Set by the create listener; stays null until the reader makes a player.
    private MediaPlayer narration;

    /** Opens the book, goes on to chapter 2 and starts its narration. */
    private void readChapterTwoAloud() {
        open("");
        loaded(0);
        // Chapter 1 has no media overlay: no narration is offered.
        assertEquals(View.GONE, button("Read aloud").getVisibility());
        page(0).checkForNextChapter();
        ReactHost.settle();
        // The button becomes visible only once chapter 2's page has loaded.
        loaded(1);
        assertEquals(View.VISIBLE, button("Read aloud").getVisibility());
        // Cleared just before Read aloud, so the recordings start with the narration.
        RecordingWebView.clear();
        tap("Read aloud");
    }

    private static List<String> marks() {
        // The same word can be marked more than once while its clip plays, so repeats are dropped
        // before comparing.
        return calls(1, "highlightAudioElm").stream().distinct().collect(Collectors.toList());
    }

    @Test
    public void readsAloudAChapterWithAMediaOverlayAndMarksEachWordAsTheAudioReachesIt() throws Exception {
        narrateChapterTwo();
        readChapterTwoAloud();
        // The narration plays the chapter's own audio file.
        assertEquals(DataSource.toDataSource(player.get(), Uri.parse(new File(book, "OEBPS/c2.mp3").getAbsolutePath())),
                shadowOf(narration).getDataSource());
        assertTrue(narration.isPlaying());

        // The page learns the words read aloud, and the mark moves on with the audio.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        ReactHost.settle();
        // The page is sent the ids of the words read aloud, as an escaped JSON array string.
        assertEquals(List.of("setAudioWords(\"[{\\\"wordID\\\":\\\"w1\\\"},{\\\"wordID\\\":\\\"w2\\\"},{\\\"wordID\\\":\\\"w3\\\"},{\\\"wordID\\\":\\\"w4\\\"}]\")"),
                calls(1, "setAudioWords"));
        assertEquals(List.of("highlightAudioElm(\"w1\",false,true,true)", "highlightAudioElm(\"w2\",false,true,true)"), marks());

        // Paused, the mark stays.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(com.rentalio.epubreader.R.id.play).performClick();
        // Cleared after the pause, so marks() shows only what comes during the second that
        // follows.
        RecordingWebView.clear();
        later(1);
        assertFalse(narration.isPlaying());
        assertEquals(List.of(), marks());
    }

    @Test
    public void aWordTappedOnThePageMovesTheNarrationToIt() throws Exception {
        narrateChapterTwo();
        readChapterTwoAloud();
        RecordingWebView.clear();

        // The page reports a tap on w4, whose clip starts at 1.5 s.
        page(1).selectedWordId("w4");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ReactHost.settle();
        assertTrue(narration.isPlaying());
        // The player seeks to w4's clip start, so its position is at least 1500 ms.
        assertTrue(String.valueOf(narration.getCurrentPosition()), narration.getCurrentPosition() >= 1500);
        assertEquals(List.of("highlightAudioElm(\"w4\",false,true,true)"), marks());
    }

    @Test
    public void printsTheChapterShownWithTheWatermark() {
        open("");
        loaded(0);

        // Clears earlier started activities, so the next read gives only the print intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap("Print");
        Intent print = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewPrintActivity.class.getName(), print.getComponent().getClassName());
        // The path extra is the chapter's href, not its absolute path.
        assertEquals("c1.xhtml", print.getStringExtra("path"));
        // Printing is asked once until the reader is back from it.
        tap("Print");
        // A second tap before the print activity has returned starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The print activity is built from the intent that the player sent.
        ActivityController<WebViewPrintActivity> printer = Robolectric.buildActivity(WebViewPrintActivity.class, print).setup();
        // The print activity's content has the WebView as its first child.
        WebView view = (WebView) ((ViewGroup) printer.get().findViewById(android.R.id.content)).getChildAt(0);
        RecordingWebView printed = Shadow.extract(view);
        String markup = printed.getLastLoadDataWithBaseURL().data;
        assertTrue(markup.contains("Hello reader, a reader of books"));
        // The printed markup carries the watermark with the user id.
        assertTrue(markup.contains("User 1001"));
        // Once the page has finished loading and the activity pauses and resumes, it finishes
        // itself.
        printed.getWebViewClient().onPageFinished(view, "");
        printer.pause().resume();
        assertTrue(printer.get().isFinishing());

        // Resuming the player lets Print start the print activity again.
        player.pause().resume();
        tap("Print");
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void servesTheEncryptedFilesOfAnEncryptedBookDecrypted() throws Exception {
        // The files are header-encrypted with the key of the ISBN's last four digits.
        String key = "wook0001";
        // Byte i holds i*7 cut to eight bits, e.g. byte 37 is 259, which becomes 3; this varied
        // content is compared in full after decryption.
        byte[] picture = new byte[700];
        for (int i = 0; i < picture.length; i++) {
            picture[i] = (byte) (i * 7);
        }
        // Only a header of the given size is encrypted; the rest of the bytes stay as they are.
        write("OEBPS/pic.png", EncryptionManager.encryptHeader(picture, key, EncryptionManager.STRONG_ENCRYPTION_SIZE));
        String text = "Hello reader, a reader of books. " + "A long, long way. ".repeat(30);
        write("OEBPS/c1.xhtml", EncryptionManager.encryptHeader(chapter("Opening", text + "<img src=\"pic.png\"/>")
                .getBytes(StandardCharsets.UTF_8), key, EncryptionManager.STRONG_ENCRYPTION_SIZE));
        // openBook as JS calls it for an encrypted book: bookDict gives its encryption.
        host = new ReactHost().init("http://127.0.0.1:9/gpe", "http://127.0.0.1:9/");
        // openBook is called with the bookDict JSON naming the encryption mode, as the JavaScript
        // side calls it.
        host.module.openBook(book.getAbsolutePath(), 42, "9780000000001", "1", 1001, "gpe-token", "Learner",
                "{\"encryptionMode\":\"V3\"}", "kat-token", "", "Ana", "Silva", "ana@example.org", "127.0.0.1", "");
        // The player is built from the intent that openBook started for a result from the host
        // activity.
        player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(host.activity).getNextStartedActivityForResult().intent).setup();
        ReactHost.settle();

        // The chapter reaches the WebView as readable markup, so it is decrypted before it is
        // loaded.
        assertTrue(web(0).getLastLoadDataWithBaseURL().data.contains("<p>" + text + "<img src=\"pic.png\"/></p>"));
        WebView view = page(0).getEngine().getWebView();
        // Resources that the page asks for go through shouldInterceptRequest, which serves the
        // image decrypted with the image/png type.
        WebResourceResponse served = web(0).getWebViewClient().shouldInterceptRequest(view,
                "file://" + new File(book, "OEBPS/pic.png").getAbsolutePath());
        assertEquals("image/png", served.getMimeType());
        // Decrypted, the served bytes are exactly the original picture.
        assertArrayEquals(picture, IOUtils.toByteArray(served.getData()));
    }

    // ---- faults in the rules the jobs rest on ---------------------------------------------

    @Test
    public void aChapterPagedPastNoLongerHearsTheAudio() throws Exception {
        // Adds c3 after c2, giving three chapters at positions 0, 1 and 2.
        String opf = new String(Files.readAllBytes(new File(book, "OEBPS/content.opf").toPath()), StandardCharsets.UTF_8);
        write("OEBPS/content.opf", opf.replace("</manifest>", "<item id=\"c3\" href=\"c3.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>")
                .replace("<itemref idref=\"c2\"/>", "<itemref idref=\"c2\"/><itemref idref=\"c3\"/>"));
        write("OEBPS/c3.xhtml", chapter("Epilogue", "Farewell reader"));
        open("");
        loaded(0);
        // The first page's shadow is kept here, because page(0) will be null once the pager drops
        // it.
        RecordingWebView first = web(0);

        // On to the third chapter, the pager drops the first.
        page(0).checkForNextChapter();
        ReactHost.settle();
        page(1).checkForNextChapter();
        ReactHost.settle();
        // With position 2 shown, the pager no longer holds position 0.
        assertNull(page(0));
        RecordingWebView.clear();
        // Reports audio starting through GlobalDataManager; one second lets the reader pass it on
        // to the pages.
        GlobalDataManager.getInstance().audioStarted();
        later(1);
        // The pages held hear it; the page dropped does not.
        assertEquals(List.of("setAudioWords(\"[]\")"), calls(2, "setAudioWords"));
        for (int i = 0; i < RecordingWebView.SCRIPTS.size(); i++) {
            // Compares by identity against the dropped first page's shadow, kept before it was
            // dropped.
            assertFalse(RecordingWebView.VIEWS.get(i) == first && RecordingWebView.SCRIPTS.get(i).startsWith("setAudioWords("));
        }
    }

    @Test
    public void aReopenedBookKeepsNothingOfTheReaderClosedBefore() {
        // A highlight of words 1 to 3 in folio "0" is stored before any reader opens.
        HighlightVO saved = new HighlightVO();
        saved.setFolioID("0");
        saved.setStartWordId(1);
        saved.setEndWordId(3);
        saved.setColor("#FFEB3B");
        saved.setMode("N");
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).insertHighlight(saved, 42, 1001);
        open("");
        // The first reader opens and closes; only the second one's pages are checked below.
        player.pause().stop().destroy();

        open("");
        RecordingWebView.clear();
        loaded(0);
        later(1);
        // Run twice, so work posted during the first second also runs before counting.
        later(1);
        // The saved highlight is drawn once.
        List<String> drawn = calls(0, "renderAllHighlight");
        // The saved highlights are drawn in one renderAllHighlight call.
        assertEquals(1, drawn.size());
        // Counts "start" in the call: one highlight gives one occurrence, which splits the text
        // into two parts, so 2 - 1 is 1.
        assertEquals(1, drawn.get(0).split("start").length - 1);
        // Only the pages of the open reader hear the audio.
        RecordingWebView.clear();
        GlobalDataManager.getInstance().audioStarted();
        later(1);
        // Every script call after audioStarted was run by one of the two pages of the reader open
        // now.
        for (int i = 0; i < RecordingWebView.SCRIPTS.size(); i++) {
            RecordingWebView view = RecordingWebView.VIEWS.get(i);
            assertTrue(RecordingWebView.SCRIPTS.get(i), view == web(0) || view == web(1));
        }
    }
}
