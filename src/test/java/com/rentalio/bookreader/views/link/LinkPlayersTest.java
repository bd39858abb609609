package com.rentalio.bookreader.views.link;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.rentalio.bookreader.encryption.EncryptionManager;
import com.rentalio.epubreader.R;
import com.rentalio.reader.kitaboosdkrenderer.PlayerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import pt.pelbelix.ebooks.reader.example.ReactHost;

/**
 * Each kind of link, tapped on the page of an open fixed book: the player PlayerActivity opens
 * for it, what that player shows or plays, and what PlayerActivity does with its result.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkPlayersTest {

    private static final String ISBN = "9780000000001";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** The page the floating web dialog of the reader shows, after a player's Shift. */
    private static String floatingPage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return shadowOf((WebView) dialog.findViewById(R.id.draggable_webview)).getLastLoadedUrl();
    }

    @Test
    public void bookPageLinkShowsInLinkWebViewPlayerAndShiftFloatsIt() throws Exception {
        File book = PageLinks.book(tmp.newFolder(), new String[]{"web links", "assets/links/hello.html", "", "Hello"});
        PageLinks.write(book, "assets/links/hello.html", utf8("<p>Hello</p>"));
        PlayerActivity player = PageLinks.open(book).get();

        PageLinks.onPage(player, 1).performClick();
        LinkWebViewPlayer web = PageLinks.started(player, LinkWebViewPlayer.class);
        String page = "file://" + new File(book, "assets/links/hello.html").getAbsolutePath();
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.linkwebviewID)).getLastLoadedUrl());

        web.findViewById(R.id.buttonShift).performClick();
        assertTrue(shadowOf(web).getResultIntent().getBooleanExtra("SHIFT_CLICKED", false));
        assertFalse(shadowOf(web).getResultIntent().getBooleanExtra("Encrypted", true));
        PageLinks.returnResult(player, web);
        assertEquals(page, floatingPage());
    }

    @Test
    public void encryptedBookPageIsDecryptedForEncrWebViewPlayerAndOpensAgainAfterDone() throws Exception {
        File book = PageLinks.book(tmp.newFolder(), new String[]{"web links", "assets/quiz/index.html", "", "Quiz"});
        byte[] html = utf8("<html><body><img src='pic.png'>Quiz</body></html>");
        byte[] png = new byte[700];
        for (int i = 0; i < png.length; i++) {
            png[i] = (byte) i;
        }
        PageLinks.write(book, "assets/quiz/index.html", EncryptionManager.encrypt(html, ISBN + "index.html", 128));
        PageLinks.write(book, "assets/quiz/pic.png", EncryptionManager.encryptHeader(png, ISBN + "pic.png", 128));
        PageLinks.write(book, "assets/quiz/encryption.xml", utf8("<?xml version=\"1.0\"?>\n<encryption>\n"
                + "  <file type=\"full\">index.html</file>\n  <file type=\"header\">pic.png</file>\n</encryption>\n"));
        File index = new File(book, "assets/quiz/index.html");
        PlayerActivity player = PageLinks.open(book).get();

        for (int time = 0; time < 2; time++) {
            PageLinks.onPage(player, 1).performClick();
            ReactHost.settle();
            EncrWebViewPlayer web = PageLinks.started(player, EncrWebViewPlayer.class);
            assertEquals("file://" + index.getAbsolutePath(),
                    shadowOf((WebView) web.findViewById(R.id.linkwebviewID)).getLastLoadedUrl());
            assertArrayEquals(html, Files.readAllBytes(index.toPath()));
            assertArrayEquals(png, Files.readAllBytes(new File(book, "assets/quiz/pic.png").toPath()));

            // Done removes the decrypted copies; the encrypted files stay for the next opening.
            web.findViewById(R.id.buttonDone).performClick();
            ReactHost.settle();
            assertTrue(web.isFinishing());
            assertFalse(index.exists());
            assertTrue(new File(book, "assets/quiz/enf_index.html").exists());
            assertTrue(new File(book, "assets/quiz/enf_pic.png").exists());
        }
    }

    @Test
    public void addressLinkShowsInWebplayerAndSwitchFromThePageFloatsIt() throws Exception {
        String url = "http://127.0.0.1:9/quiz.html";
        File book = PageLinks.book(tmp.newFolder(), new String[]{"web links", url, "", "Quiz"});
        PlayerActivity player = PageLinks.open(book).get();

        PageLinks.onPage(player, 1).performClick();
        Webplayer web = PageLinks.started(player, Webplayer.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        WebView view = web.findViewById(R.id.linkwebviewID);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());

        // Shift asks the page; the page answers through the Android bridge.
        web.findViewById(R.id.buttonShift).performClick();
        Object bridge = shadowOf(view).getJavascriptInterface("Android");
        bridge.getClass().getMethod("handleMessage", String.class).invoke(bridge, "switchSidePanel");
        ShadowLooper.idleMainLooper();
        assertEquals(url, shadowOf(web).getResultIntent().getStringExtra("Link_Path"));
        PageLinks.returnResult(player, web);
        assertEquals(url, floatingPage());
    }
}
