package com.rentalio.epubreader.reflowableViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.reader.kitaboosdkrenderer.PlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bus.RxBus;
import events.PageActionEvent;
import pt.pelbelix.ebooks.reader.ShadowArguments;
import pt.pelbelix.ebooks.reader.example.ReactHost;

/**
 * The reflowable EPUB reader's jobs, driven through PlayerActivity. The page script does not run
 * here: each test plays the page's part by calling the @JavascriptInterface methods with what the
 * script sends, and checks the calls of the script that the Java side makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingWebView.class, ShadowArguments.class})
public class ReflowableReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ReactHost host;
    private ActivityController<PlayerActivity> player;
    private File book;

    @Before
    public void setUp() throws Exception {
        try {
            WorkManager.getInstance(RuntimeEnvironment.getApplication());
        } catch (IllegalStateException e) {
            // The upload at close is queued and not run.
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(command -> { }).build());
        }
        RecordingWebView.SCRIPTS.clear();
        book = folder.newFolder("book");
        write("mimetype", "application/epub+zip");
        write("META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
        write("OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"id\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"id\">t</dc:identifier><dc:title>Two chapters</dc:title></metadata>"
                + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                + "<item id=\"img\" href=\"pic.png\" media-type=\"image/png\"/></manifest>"
                + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
        write("OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
                + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>Opening</text></navLabel><content src=\"c1.xhtml\"/></navPoint>"
                + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>Closing</text></navLabel><content src=\"c2.xhtml\"/></navPoint></navMap></ncx>");
        write("OEBPS/c1.xhtml", chapter("Opening", "Hello reader of books"));
        write("OEBPS/c2.xhtml", chapter("Closing", "Goodbye reader"));
    }

    @After
    public void tearDown() throws Exception {
        if (player != null) {
            player.pause().stop().destroy();
        }
        // Every call that Java made is a function of the page script.
        String script = new String(Files.readAllBytes(new File("src/main/assets/reflowable/reflowable.js").toPath()), StandardCharsets.UTF_8);
        for (String call : RecordingWebView.SCRIPTS) {
            Matcher name = Pattern.compile("^([A-Za-z_]\\w*)\\(").matcher(call);
            if (name.find()) {
                assertTrue(call, script.contains("function " + name.group(1) + "("));
            }
        }
    }

    private static String chapter(String title, String text) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    private void write(String path, String text) throws Exception {
        write(path, text.getBytes(StandardCharsets.UTF_8));
    }

    private void write(String path, byte[] bytes) throws Exception {
        File file = new File(book, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    private void open(String lastPageSync) {
        host = new ReactHost().init("http://127.0.0.1:9/gpe", "http://127.0.0.1:9/");
        player = host.openBook(book.getAbsolutePath(), lastPageSync);
    }

    private static ReflowableFragment page(int index) {
        return (ReflowableFragment) ((ReflowPagerAdapter) ReflowableReaderFragment.getViewPager().getAdapter()).getItem(index);
    }

    private static RecordingWebView web(int index) {
        return Shadow.extract(page(index).getEngine().getWebView());
    }

    /** The page finishes loading, as the WebView tells its client. */
    private static void loaded(int index) {
        WebView view = page(index).getEngine().getWebView();
        String url = web(index).getLastLoadDataWithBaseURL().baseUrl;
        web(index).getWebViewClient().onPageStarted(view, url, null);
        web(index).getWebViewClient().onPageFinished(view, url);
        ReactHost.settle();
    }

    /** Runs what the reader put off for the given time. */
    private static void later(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        ReactHost.settle();
    }

    private static void send(Object event) {
        RecordingWebView.SCRIPTS.clear();
        RxBus.getInstance().send(event);
        ReactHost.settle();
    }

    /** The calls of the script named function that Java made since the last clear. */
    private static List<String> calls(String function) {
        List<String> found = new ArrayList<>();
        for (String call : RecordingWebView.SCRIPTS) {
            if (call.startsWith(function + "(")) {
                found.add(call);
            }
        }
        return found;
    }

    @Test
    public void opensASmallReflowableEpubWithTheReaderScriptInEachChapter() {
        open("");

        assertTrue(player.get().getSupportFragmentManager().findFragmentById(com.rentalio.reader.kitaboosdkrenderer.R.id.player_container)
                instanceof ReflowableReaderFragment);
        assertEquals(2, ReflowableReaderFragment.getViewPager().getAdapter().getCount());
        assertEquals(0, ReflowableReaderFragment.getViewPager().getCurrentItem());
        RecordingWebView first = web(0);
        assertEquals("file://" + new File(book, "OEBPS/c1.xhtml").getAbsolutePath(), first.getLastLoadDataWithBaseURL().baseUrl);
        String markup = first.getLastLoadDataWithBaseURL().data;
        assertTrue(markup.contains("<p>Hello reader of books</p>"));
        assertTrue(markup.contains("window.readerSettings={"));
        assertTrue(markup.contains("function turnPage("));
        assertTrue(web(1).getLastLoadDataWithBaseURL().data.contains("<p>Goodbye reader</p>"));
        assertNotNull(first.getJavascriptInterface("ReflowablePageFragment"));
        assertNotNull(first.getJavascriptInterface("ReflowableViewPager"));

        RecordingWebView.SCRIPTS.clear();
        loaded(0);
        assertEquals(1, calls("getLoadedFilePageCount").size());
        assertTrue(calls("getLoadedFilePageCount").get(0).endsWith(",\"c1.xhtml\")"));
        later(4);
        assertEquals(android.view.View.VISIBLE, ReflowableReaderFragment.getViewPager().getVisibility());
    }

    @Test
    public void turnsPagesAndMovesBetweenChapters() {
        open("");
        loaded(0);

        send(new PageActionEvent("next"));
        assertEquals(List.of("turnPage(\"next\")"), calls("turnPage"));
        send(new PageActionEvent("previous"));
        assertEquals(List.of("turnPage(\"previous\")"), calls("turnPage"));

        // Past the chapter's last page the script asks for the next chapter.
        page(0).checkForNextChapter();
        ReactHost.settle();
        assertEquals(1, ReflowableReaderFragment.getViewPager().getCurrentItem());
        assertEquals("1", SDKManager.getInstance().getCurrentFolioId());

        // A swipe back shows the previous chapter at its last page.
        RecordingWebView.SCRIPTS.clear();
        ReflowablePlayerViewpager pager = ReflowableReaderFragment.getViewPager();
        pager.beginFakeDrag();
        pager.fakeDragBy(pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        ReactHost.settle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("0", SDKManager.getInstance().getCurrentFolioId());
        assertEquals(List.of("scrollToLast(\"VERTICAL\")"), calls("scrollToLast"));
    }
}
