/*
 * Robolectric tests that build a small fixed-layout book in a temporary folder, open it in
 * PlayerActivity, tap each kind of link on its page, and check which player, popup or side panel
 * comes up, what it loads or plays, and how the reader takes the result back. Each test follows
 * the same order through the PageLinks helpers: book describes the links, write puts their files
 * into the book, open starts the reader, onPage finds the view of the n-th described link, started
 * turns the activity the reader launched into a running instance, and returnResult hands that
 * activity's result back to the reader. Media players made during a test are recorded by a
 * listener installed before each test, so lastPlayer and the END or STARTED checks read them in
 * creation order. Encrypted fixtures use keys built from ISBN, and the decryption checks depend on
 * the reader deriving the same key text.
 */
package com.rentalio.bookreader.views.link;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.widget.TextView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.rentalio.bookreader.encryption.EncryptionManager;
import com.rentalio.bookreader.views.audiobook.CustomMarkupBookPlayerActivity;
import com.rentalio.exoplayer3.Player;
import com.rentalio.exoplayer3.SimpleExoPlayer;
import com.rentalio.exoplayer3.ui.SimpleExoPlayerView;
import com.rentalio.commons.Constants.PlayerUIConstants;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.epubreader.R;
import com.rentalio.reader.kitaboosdkrenderer.PlayerActivity;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import annotation.AnnotationOverlay;
import pt.pelbelix.ebooks.reader.example.ReactHost;

/**
 * Each kind of link, tapped on the page of an open fixed book: the player PlayerActivity opens
 * for it, what that player shows or plays, and what PlayerActivity does with its result.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkPlayersTest {

    /**
     * Key text for every encrypted fixture is this id joined to the file's bare name, such as ISBN
     * + "index.html", with 128 as the last argument to the encrypt calls; the full-screen video
     * test also expects it back as the isbn extra.
     */
    private static final String ISBN = "9780000000001";

    /**
     * A fresh folder per test holds the built book, so files the reader writes, renames or
     * deletes, such as decrypted copies, cannot leak into another test; JUnit removes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Gives the running reader activity for the built book; every test starts from this before any
     * link is looked up or tapped.
     */
    private PlayerActivity open(File book) {
        return PageLinks.open(book).get();
    }

    /**
     * Fixture text in the byte form that PageLinks.write and the encrypt calls take.
     */
    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** The page the floating web dialog of the reader shows, after a player's Shift. */
    private static String floatingPage() {
        // Takes the most recent dialog, so it must be called right after the result that opens the
        // floating page; the isShowing check fails the test rather than reading the URL of a
        // closed dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return shadowOf((WebView) dialog.findViewById(R.id.draggable_webview)).getLastLoadedUrl();
    }

    @Test
    public void bookPageLinkShowsInLinkWebViewPlayerAndShiftFloatsIt() throws Exception {
        // Link fields in order: kind, target inside the book or an address, an option string
        // (empty here), and the label; later tests add isSlideWindow:true or isInline:true as
        // options and a fifth field for captions.
        File book = PageLinks.book(tmp.newFolder(), new String[]{"web links", "assets/links/hello.html", "", "Hello"});
        PageLinks.write(book, "assets/links/hello.html", utf8("<p>Hello</p>"));
        PlayerActivity player = open(book);

        // Tapping the link makes the reader launch the player for result; started builds that
        // launched activity so its views can be read.
        PageLinks.onPage(player, 1).performClick();
        LinkWebViewPlayer web = PageLinks.started(player, LinkWebViewPlayer.class);
        // A link to a file in the book is loaded as a file URL of its absolute path inside the
        // book folder.
        String page = "file://" + new File(book, "assets/links/hello.html").getAbsolutePath();
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.linkwebviewID)).getLastLoadedUrl());

        web.findViewById(R.id.buttonShift).performClick();
        // Shift finishes the player with SHIFT_CLICKED set; passing true as the default makes a
        // missing Encrypted extra fail, so the extra must be present and false for a plain page.
        assertTrue(shadowOf(web).getResultIntent().getBooleanExtra("SHIFT_CLICKED", false));
        assertFalse(shadowOf(web).getResultIntent().getBooleanExtra("Encrypted", true));
        // Feeding the result back is what makes the reader show the same page in its floating web
        // dialog.
        PageLinks.returnResult(player, web);
        assertEquals(page, floatingPage());
    }

    @Test
    public void encryptedBookPageIsDecryptedForEncrWebViewPlayerAndOpensAgainAfterDone() throws Exception {
        File book = PageLinks.book(tmp.newFolder(), new String[]{"web links", "assets/quiz/index.html", "", "Quiz"});
        byte[] html = utf8("<html><body><img src='pic.png'>Quiz</body></html>");
        // Binary content counting 0 to 255 and wrapping for all 700 bytes, so the image check
        // compares raw bytes exactly after header-only decryption.
        byte[] png = new byte[700];
        for (int i = 0; i < png.length; i++) {
            png[i] = (byte) i;
        }
        // index.html is encrypted whole and pic.png only by its header, each with its own key text
        // of ISBN followed by the bare file name.
        PageLinks.write(book, "assets/quiz/index.html", EncryptionManager.encrypt(html, ISBN + "index.html", 128));
        PageLinks.write(book, "assets/quiz/pic.png", EncryptionManager.encryptHeader(png, ISBN + "pic.png", 128));
        // The manifest names each file by its bare name in the quiz folder and tells whether it is
        // encrypted in full or by header only.
        PageLinks.write(book, "assets/quiz/encryption.xml", utf8("<?xml version=\"1.0\"?>\n<encryption>\n"
                + "  <file type=\"full\">index.html</file>\n  <file type=\"header\">pic.png</file>\n</encryption>\n"));
        File index = new File(book, "assets/quiz/index.html");
        PlayerActivity player = open(book);

        // Two rounds: the second proves the player still finds and decrypts the encrypted sources
        // after the first Done removed the plain copies.
        for (int time = 0; time < 2; time++) {
            PageLinks.onPage(player, 1).performClick();
            // Lets pending work settle so the decrypted files exist before they are read.
            ReactHost.settle();
            EncrWebViewPlayer web = PageLinks.started(player, EncrWebViewPlayer.class);
            assertEquals("file://" + index.getAbsolutePath(),
                    shadowOf((WebView) web.findViewById(R.id.linkwebviewID)).getLastLoadedUrl());
            // The decrypted page is written back at the link's own path, so the web view loads a
            // plain file at the same URL as an unencrypted link.
            assertArrayEquals(html, Files.readAllBytes(index.toPath()));
            assertArrayEquals(png, Files.readAllBytes(new File(book, "assets/quiz/pic.png").toPath()));

            // Done removes the decrypted copies; the encrypted files stay for the next opening.
            web.findViewById(R.id.buttonDone).performClick();
            ReactHost.settle();
            assertTrue(web.isFinishing());
            assertFalse(index.exists());
            // The encrypted originals now sit beside the link's folder under enf_ names, which is
            // where the next round must find them.
            assertTrue(new File(book, "assets/quiz/enf_index.html").exists());
            assertTrue(new File(book, "assets/quiz/enf_pic.png").exists());
        }
    }

    @Test
    public void addressLinkShowsInWebplayerAndSwitchFromThePageFloatsIt() throws Exception {
        // An address link, not a book file, so the reader opens Webplayer instead of the book-page
        // player.
        String url = "http://127.0.0.1:9/quiz.html";
        File book = PageLinks.book(tmp.newFolder(), new String[]{"web links", url, "", "Quiz"});
        PlayerActivity player = open(book);

        PageLinks.onPage(player, 1).performClick();
        Webplayer web = PageLinks.started(player, Webplayer.class);
        // Webplayer loads its address after a delay, so the main looper is advanced a second
        // before the loaded URL is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        WebView view = web.findViewById(R.id.linkwebviewID);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());

        // Shift asks the page; the page answers through the Android bridge.
        web.findViewById(R.id.buttonShift).performClick();
        // The bridge's class is not referenced in the test, so handleMessage is found and called
        // by reflection with the message the page would send back after Shift.
        Object bridge = shadowOf(view).getJavascriptInterface("Android");
        bridge.getClass().getMethod("handleMessage", String.class).invoke(bridge, "switchSidePanel");
        ShadowLooper.idleMainLooper();
        // Unlike the book-page player, this result carries the address under Link_Path, and the
        // reader floats that address.
        assertEquals(url, shadowOf(web).getResultIntent().getStringExtra("Link_Path"));
        PageLinks.returnResult(player, web);
        assertEquals(url, floatingPage());
    }

    @Test
    public void addressLinkClosedBeforeItsPageLoadsGivesTheBookBack() throws Exception {
        File book = PageLinks.book(tmp.newFolder(), new String[]{"web links", "http://127.0.0.1:9/quiz.html", "", "Quiz"});
        PlayerActivity player = open(book);

        PageLinks.onPage(player, 1).performClick();
        // Built by hand from the launched intent instead of through started, so the test holds the
        // controller and can run pause, stop and destroy right after back.
        ActivityController<Webplayer> web = Robolectric.buildActivity(Webplayer.class,
                shadowOf(player).getNextStartedActivityForResult().intent).setup();
        // Back at once: the player is gone before its delayed load runs.
        web.get().onBackPressed();
        web.pause().stop().destroy();
        // Runs the delayed load only after the player is destroyed; it must neither crash nor
        // finish the reader.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        PageLinks.returnResult(player, web.get());
        assertFalse(player.isFinishing());
        // Looking the link up again checks the reader still shows the page.
        PageLinks.onPage(player, 1);
    }

    @Test
    public void animationLinkPlaysInTheAnimationPlayerAndItsBackGivesTheBookBack() throws Exception {
        File book = PageLinks.book(tmp.newFolder(), new String[]{"animations", "assets/links/anim.html", "", "Animation"});
        File page = PageLinks.write(book, "assets/links/anim.html", utf8("<p>Moving</p>"));
        PlayerActivity player = open(book);

        PageLinks.onPage(player, 1).performClick();
        CustomMarkupBookPlayerActivity animation = PageLinks.started(player, CustomMarkupBookPlayerActivity.class);
        // The animation player is told by the isAnimation extra; the false default makes a missing
        // extra fail.
        assertTrue(animation.getIntent().getBooleanExtra("isAnimation", false));
        assertEquals("file://" + page.getAbsolutePath(),
                shadowOf((WebView) animation.getCustomWebViewBookPlayer().findViewById(R.id.webView)).getLastLoadedUrl());

        // Its back control finishes with a result; the reader must stay open and start nothing
        // further for result.
        animation.findViewById(R.id.backButtonTextView).performClick();
        PageLinks.returnResult(player, animation);
        assertFalse(player.isFinishing());
        assertNull(shadowOf(player).getNextStartedActivityForResult());
        PageLinks.onPage(player, 1);
    }

    /**
     * Deterministic fake media: byte i is i * 7 cut to 8 bits, so index 40 gives 280, stored as
     * 24.
     */
    private static byte[] media(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (i * 7);
        }
        return data;
    }

    @Test
    public void videoLinkPlaysFullScreenDecryptedAndCloseGivesTheBookBack() throws Exception {
        File book = PageLinks.book(tmp.newFolder(), new String[]{"video", "assets/links/clip.mp4", "", "Clip"});
        byte[] clip = media(2000);
        // Only the header is encrypted, with key text ISBN + "clip.mp4", so the player has to
        // produce a decrypted file before the VideoView can play it.
        PageLinks.write(book, "assets/links/clip.mp4", EncryptionManager.encryptHeader(clip, ISBN + "clip.mp4", 128));
        PlayerActivity player = open(book);

        PageLinks.onPage(player, 1).performClick();
        LinkVideoPlayer video = PageLinks.started(player, LinkVideoPlayer.class);
        ReactHost.settle();
        // The VideoPlayer view is found by type anywhere under the activity's window rather than
        // by id.
        ShadowVideoView screen = shadowOf(PageLinks.first(video.getWindow().getDecorView(), VideoPlayer.class));
        assertEquals(ShadowVideoView.START, screen.getCurrentVideoState());
        // The path the VideoView plays holds exactly the original clip bytes, which shows it is a
        // decrypted copy.
        assertArrayEquals(clip, Files.readAllBytes(new File(screen.getVideoPath()).toPath()));

        video.findViewById(R.id.btnclose).performClick();
        // The default of 0 means the bookID extra has to be present in the close result and equal
        // 42.
        assertEquals(42L, shadowOf(video).getResultIntent().getLongExtra("bookID", 0));
        PageLinks.returnResult(player, video);
        // The reader stays on the page; nothing else opens.
        assertFalse(player.isFinishing());
        assertNull(shadowOf(player).getNextStartedActivityForResult());
        PageLinks.onPage(player, 1);
    }

    @Test
    public void slideShowVideoLinkPlaysInTheSidePanelUntilItsCloseIcon() throws Exception {
        // With isSlideWindow:true the video plays in a fragment attached to the reader instead of
        // a full-screen activity.
        File book = PageLinks.book(tmp.newFolder(), new String[]{"video", "assets/links/clip.mp4", "isSlideWindow:true", "Clip"});
        File clip = PageLinks.write(book, "assets/links/clip.mp4", media(2000));
        PlayerActivity player = open(book);

        PageLinks.onPage(player, 1).performClick();
        ReactHost.settle();
        SlideShowVideoFragment panel = panel(player, SlideShowVideoFragment.class);
        ShadowVideoView screen = shadowOf(PageLinks.first(panel.getView(), VideoPlayer.class));
        assertEquals(ShadowVideoView.START, screen.getCurrentVideoState());
        // Unencrypted here, so the panel plays the book's file directly by its path.
        assertEquals(clip.getAbsolutePath(), screen.getVideoPath());

        panel.getView().findViewById(R.id.top_close).performClick();
        // Fragment removal is committed on the main looper, so it runs before isAdded is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(panel.isAdded());
    }

    /**
     * Every MediaPlayer made during the current test, in creation order; JUnit makes a new test
     * object per test, so it starts empty each time.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void media() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** The state of the last media player made, which must play the file. */
    private ShadowMediaPlayer.State lastPlayer(Context context, File file) {
        // The expected source is built from the file's absolute path the way the players here are
        // set up; a player given any other file fails this assertion.
        ShadowMediaPlayer shadow = shadowOf(players.get(players.size() - 1));
        assertEquals(DataSource.toDataSource(context, Uri.parse(file.getAbsolutePath())), shadow.getDataSource());
        return shadow.getState();
    }

    /**
     * Scans the reader's fragments for the first one of the given type; null when none is
     * attached, which the tests use to check that a panel has closed.
     */
    private static <T extends Fragment> T panel(PlayerActivity player, Class<T> type) {
        for (Fragment fragment : player.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Test
    public void audioLinkPlaysInThePopupAndItsSwitchMovesItToTheSidePanel() throws Exception {
        File book = PageLinks.book(tmp.newFolder(), new String[]{"audio", "assets/links/hello.mp3", "", "Hello"});
        File mp3 = PageLinks.write(book, "assets/links/hello.mp3", media(3000));
        PlayerActivity player = open(book);

        PageLinks.onPage(player, 1).performClick();
        // An audio link with no options starts playing at once, shown in a popup window.
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer(player, mp3));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        // Switch closes the popup and reopens the same file in a side panel with a new player,
        // which is why two players exist afterwards.
        popup.getContentView().findViewById(R.id.switchIcon).performClick();
        assertFalse(popup.isShowing());
        LinkSlideShowAudioView side = panel(player, LinkSlideShowAudioView.class);
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer(player, mp3));
        assertEquals(2, players.size());

        side.getView().findViewById(R.id.close).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(panel(player, LinkSlideShowAudioView.class));
        // END is the state after release, so closing the panel released the second player, the one
        // the panel owned.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }

    @Test
    public void slideShowAudioLinkPlaysInTheSidePanelAndShiftMovesItToThePopup() throws Exception {
        File book = PageLinks.book(tmp.newFolder(), new String[]{"audio", "assets/links/hello.mp3", "isSlideWindow:true", "Hello"});
        File mp3 = PageLinks.write(book, "assets/links/hello.mp3", media(3000));
        PlayerActivity player = open(book);

        PageLinks.onPage(player, 1).performClick();
        LinkSlideShowAudioView side = panel(player, LinkSlideShowAudioView.class);
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer(player, mp3));

        // Shift moves the audio the other way: the panel is removed and the newest player, for the
        // same file, plays in a popup.
        side.getView().findViewById(R.id.buttonShift).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(panel(player, LinkSlideShowAudioView.class));
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer(player, mp3));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        // Played to its end, the popup closes.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(popup.isShowing());
        // END shows the popup's player was released when it reached the end of its 1000 ms clip,
        // not just stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
    }

    @Test
    public void slideShowAudioPanelsSoundIconTappedTwiceMutesAndThenUnmutesTheMusicStream() throws Exception {
        File book = PageLinks.book(tmp.newFolder(), new String[]{"audio", "assets/links/hello.mp3", "isSlideWindow:true", "Hello"});
        PageLinks.write(book, "assets/links/hello.mp3", media(3000));
        PlayerActivity player = open(book);
        // Mute is read from the system audio service the panel changes, not from the panel's own
        // state.
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);

        PageLinks.onPage(player, 1).performClick();
        View icon = panel(player, LinkSlideShowAudioView.class).getView().findViewById(R.id.audioIcon);
        // First tap mutes STREAM_MUSIC and the second unmutes it, so the icon toggles rather than
        // setting a fixed state.
        icon.performClick();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        icon.performClick();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // Closing the panel at the end releases its player.
        panel(player, LinkSlideShowAudioView.class).getView().findViewById(R.id.close).performClick();
    }

    @Test
    public void slideShowAudioPanelsFourTimesSpeedEntryPlaysAtFourTimesTheSpeed() throws Exception {
        File book = PageLinks.book(tmp.newFolder(), new String[]{"audio", "assets/links/hello.mp3", "isSlideWindow:true", "Hello"});
        PageLinks.write(book, "assets/links/hello.mp3", media(3000));
        PlayerActivity player = open(book);

        PageLinks.onPage(player, 1).performClick();
        Spinner speed = panel(player, LinkSlideShowAudioView.class).getView().findViewById(R.id.audioSpeedSpinner);
        // Position 4 of the speed spinner is expected to hold the 4.0x entry; running the looper
        // lets the selection listener fire.
        speed.setSelection(4);
        ShadowLooper.idleMainLooper();
        assertEquals("4.0x", speed.getSelectedItem());
        // The chosen speed is also kept in SDKManager, compared as a float with zero tolerance.
        assertEquals(4.0f, SDKManager.getInstance().getLastAudioSpeed(), 0f);
        panel(player, LinkSlideShowAudioView.class).getView().findViewById(R.id.close).performClick();
    }

    @Test
    public void slideShowAudioLinkTappedAgainWhileItsPanelIsPausedReleasesThePausedPlayer() throws Exception {
        File book = PageLinks.book(tmp.newFolder(), new String[]{"audio", "assets/links/hello.mp3", "isSlideWindow:true", "Hello"});
        File mp3 = PageLinks.write(book, "assets/links/hello.mp3", media(3000));
        PlayerActivity player = open(book);

        PageLinks.onPage(player, 1).performClick();
        // Play on a panel that is already playing pauses it.
        panel(player, LinkSlideShowAudioView.class).getView().findViewById(R.id.play).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, lastPlayer(player, mp3));

        // Tapping the same link again opens a fresh panel with a new player; the paused first
        // player must be released (END), not left alive.
        PageLinks.onPage(player, 1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer(player, mp3));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        panel(player, LinkSlideShowAudioView.class).getView().findViewById(R.id.close).performClick();
    }

    @Test
    public void closedSlideShowAudioPanelNoLongerTogglesTheReadAloudPlayOfTheNextPanel() throws Exception {
        File book = PageLinks.book(tmp.newFolder(), new String[]{"audio", "assets/links/hello.mp3", "isSlideWindow:true", "Hello"});
        File mp3 = PageLinks.write(book, "assets/links/hello.mp3", media(3000));
        PlayerActivity player = open(book);

        PageLinks.onPage(player, 1).performClick();
        // The first panel is closed before a second one for the same link is opened, so any
        // listener it leaves behind would still be reachable.
        panel(player, LinkSlideShowAudioView.class).getView().findViewById(R.id.close).performClick();
        ShadowLooper.idleMainLooper();
        PageLinks.onPage(player, 1).performClick();
        panel(player, LinkSlideShowAudioView.class).getView().findViewById(R.id.play).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, lastPlayer(player, mp3));

        // A read-aloud state change with 1 must bring the live panel's paused player back to
        // STARTED; a second toggle from the closed panel would not leave it playing.
        GlobalDataManager.getInstance().getLocalBookData().readAloudStateChanged(1);
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer(player, mp3));
        panel(player, LinkSlideShowAudioView.class).getView().findViewById(R.id.close).performClick();
    }

    @Test
    public void audioPopupReplacedByASecondOneNoLongerTogglesTheReadAloudPlay() throws Exception {
        File book = PageLinks.book(tmp.newFolder(), new String[]{"audio", "assets/links/hello.mp3", "", "Hello"});
        File mp3 = PageLinks.write(book, "assets/links/hello.mp3", media(3000));
        PlayerActivity player = open(book);

        // Two taps open two popups; the latest one belongs to the second tap and is the one paused
        // here.
        PageLinks.onPage(player, 1).performClick();
        PageLinks.onPage(player, 1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.play).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, lastPlayer(player, mp3));

        // Only the newest popup should react to the read-aloud change, so its player must end up
        // STARTED.
        GlobalDataManager.getInstance().getLocalBookData().readAloudStateChanged(1);
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer(player, mp3));
        popup.getContentView().findViewById(R.id.close).performClick();
    }

    @Test
    public void unreachableExternalAudioLinkLeavesTheSidePanelWithNoUnpreparedPlayerForItsPlayButton() throws Exception {
        String url = "http://127.0.0.1:9/hello.mp3";
        // Any player given this address throws on setDataSource, as a host that cannot be reached
        // would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreachable"));
        File book = PageLinks.book(tmp.newFolder(), new String[]{"external_audio", url, "isSlideWindow:true", "Hello"});
        PlayerActivity player = open(book);

        PageLinks.onPage(player, 1).performClick();
        ShadowLooper.idleMainLooper();
        LinkSlideShowAudioView side = panel(player, LinkSlideShowAudioView.class);
        // Play after the failed load must not bring up a player that never prepared, so the
        // panel's player stays null.
        side.getView().findViewById(R.id.play).performClick();
        assertNull(side.getMediaPlayer());
        side.getView().findViewById(R.id.close).performClick();
    }

    @Test
    public void inlineAudioLinkIsReadyInItsBoxPlaysAndStopsAtTheEnd() throws Exception {
        File book = PageLinks.book(tmp.newFolder(), new String[]{"audio", "assets/links/hello.mp3", "isInline:true", "Hello"});
        File mp3 = PageLinks.write(book, "assets/links/hello.mp3", media(3000));
        PlayerActivity player = open(book);

        // With isInline:true the link's view on the page is itself the player, so onPage returns
        // it and it prepares without a tap.
        InlineAudioView inline = (InlineAudioView) PageLinks.onPage(player, 1);
        // Ready but not playing until its play button is pressed.
        assertEquals(ShadowMediaPlayer.State.PREPARED, lastPlayer(player, mp3));
        inline.findViewById(R.id.play).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer(player, mp3));

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer(player, mp3));
        // At the end of the 1000 ms clip the view releases its player and drops the reference.
        assertNull(inline.getMediaPlayer());
    }

    @Test
    public void inlineAudioLinkPlayedToItsEndTakesASeekBarDragAndPlaysAgain() throws Exception {
        File book = PageLinks.book(tmp.newFolder(), new String[]{"audio", "assets/links/hello.mp3", "isInline:true", "Hello"});
        File mp3 = PageLinks.write(book, "assets/links/hello.mp3", media(3000));
        PlayerActivity player = open(book);

        InlineAudioView inline = (InlineAudioView) PageLinks.onPage(player, 1);
        inline.findViewById(R.id.play).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(inline.getMediaPlayer());

        SeekBar bar = inline.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Drives the listener's full touch sequence, as a user drag would, to position 500 after
        // the player was already released.
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 500, true);
        drag.onStopTrackingTouch(bar);
        // Play must then build a new player for the same file rather than reuse the released one.
        inline.findViewById(R.id.play).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer(player, mp3));
        inline.findViewById(R.id.close).performClick();
    }

    @Test
    public void inlineVideoLinkPlaysInItsBoxGoesFullScreenWithItsCaptionsAndComesBackOnClose() throws Exception {
        // The fifth field names the captions file of the link.
        File book = PageLinks.book(tmp.newFolder(),
                new String[]{"video", "assets/links/clip.mp4", "isInline:true", "Clip", "assets/links/captions.srt"});
        File clip = PageLinks.write(book, "assets/links/clip.mp4", media(2000));
        PageLinks.write(book, "assets/links/captions.srt", utf8("1\n00:00:00,000 --> 00:00:02,000\nHello\n"));
        // Metadata is keyed by the same data source the player will use, giving a 5000 ms duration
        // and a video track.
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(clip.getAbsolutePath()));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        PlayerActivity player = open(book);

        InlineVideoPlayer inline = (InlineVideoPlayer) PageLinks.onPage(player, 1);
        // One tap plays the inline video in an ExoPlayer held by its view; the looper runs so it
        // reaches the ready state.
        inline.findViewById(R.id.playPauseOneTime).performClick();
        ShadowLooper.idleMainLooper();
        SimpleExoPlayer exo = (SimpleExoPlayer) ((SimpleExoPlayerView) inline.findViewById(R.id.videoViewInline)).getPlayer();
        assertEquals(Player.STATE_READY, exo.getPlaybackState());
        assertTrue(exo.getPlayWhenReady());

        // Full screen from its controls: the markup player, for the same book and link.
        View controls = null;
        // The fullscreen control lives in a separate window added to the window manager, so each
        // window's root is searched and the last one holding the button wins; none found leaves
        // controls null and fails the click.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(player.getWindowManager())).getViews()) {
            controls = window.findViewById(R.id.fullscreen) != null ? window : controls;
        }
        controls.findViewById(R.id.fullscreen).performClick();
        CustomMarkupBookPlayerActivity full = PageLinks.started(player, CustomMarkupBookPlayerActivity.class);
        assertEquals(ISBN, full.getIntent().getStringExtra("isbn"));
        assertEquals(42L, full.getIntent().getLongExtra("bookID", 0));
        assertEquals(1L, full.getIntent().getLongExtra("linkID", 0));
        // Going full screen leaves the inline player idle, so only the full-screen player plays.
        assertEquals(Player.STATE_IDLE, exo.getPlaybackState());
        // The link's captions: the player offers them on and off.
        TextView captions = full.findViewById(R.id.videoCCTextView);
        // The captions toggle appears only because the link names a captions file; each tap flips
        // its text between off and on.
        assertEquals(View.VISIBLE, captions.getVisibility());
        captions.performClick();
        assertEquals(PlayerUIConstants.VIDEO_SUB_TITLES_OFF, captions.getText().toString());
        captions.performClick();
        assertEquals(PlayerUIConstants.VIDEO_SUB_TITLES_ON, captions.getText().toString());

        full.findViewById(R.id.close_btn).performClick();
        assertTrue(shadowOf(full).getResultIntent().getBooleanExtra("close", false));
        // Returning the close result makes the inline view build a new player and play again,
        // rather than resume the old one.
        PageLinks.returnResult(player, full);
        ShadowLooper.idleMainLooper();
        SimpleExoPlayer again = (SimpleExoPlayer) ((SimpleExoPlayerView) inline.findViewById(R.id.videoViewInline)).getPlayer();
        assertNotSame(exo, again);
        assertEquals(Player.STATE_READY, again.getPlaybackState());
        assertTrue(again.getPlayWhenReady());
    }

    @Test
    public void inlineWebLinkShowsTheBookPageInItsBox() throws Exception {
        // htmlwrap with isInline:true shows the book page inside a box on the page instead of
        // launching a player.
        File book = PageLinks.book(tmp.newFolder(), new String[]{"htmlwrap", "assets/links/hello.html", "isInline:true", "Hello"});
        File page = PageLinks.write(book, "assets/links/hello.html", utf8("<p>Hello</p>"));
        PlayerActivity player = open(book);

        InlineWebViewDialog inline = (InlineWebViewDialog) PageLinks.onPage(player, 1);
        assertEquals("file://" + page.getAbsolutePath(), shadowOf(PageLinks.first(inline, WebView.class)).getLastLoadedUrl());
        // The link's box, 40;100;100;40, at the page's scale.
        float zoom = ((AnnotationOverlay) inline.getParent()).getCurrZoom();
        // Each edge is the link's coordinate times the overlay's zoom, within 1 px; at zoom 1.5,
        // left 40 becomes 60 and width 100 becomes 150.
        assertEquals(40 * zoom, inline.getLeft(), 1);
        assertEquals(100 * zoom, inline.getTop(), 1);
        assertEquals(100 * zoom, inline.getWidth(), 1);
        assertEquals(40 * zoom, inline.getHeight(), 1);
    }

    /**
     * A main-frame GET with a user gesture and no headers; only the URL differs between calls.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    @Test
    public void scormLinkPlaysFullScreenOpensItsWebResourcesAndClosesItself() throws Exception {
        // html_activity links play the package in a dialog holding the ScormPlayer web view.
        File book = PageLinks.book(tmp.newFolder(), new String[]{"html_activity", "assets/scorm/index.html", "", "Quiz"});
        File index = PageLinks.write(book, "assets/scorm/index.html", utf8("<p>Quiz</p>"));
        PlayerActivity player = open(book);

        PageLinks.onPage(player, 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ScormPlayer scorm = PageLinks.first(dialog.getWindow().getDecorView(), ScormPlayer.class);
        assertEquals("file://" + index.getAbsolutePath(), shadowOf(scorm).getLastLoadedUrl());

        // A web page that the package links to opens in its own activity.
        String resource = "http://127.0.0.1:9/resource.html";
        // True means the web view does not load the address itself; the reader starts a plain
        // activity for it, not for result.
        assertTrue(shadowOf(scorm).getWebViewClient().shouldOverrideUrlLoading(scorm, request(resource)));
        ScormResourceWebViewActivity web = Robolectric.buildActivity(ScormResourceWebViewActivity.class,
                shadowOf(player).getNextStartedActivity()).setup().get();
        assertEquals(resource, shadowOf((WebView) web.findViewById(R.id.linkwebviewID)).getLastLoadedUrl());

        // The package's own close call ends it.
        Object bridge = shadowOf(scorm).getJavascriptInterface("android");
        // The argument is the JSON the package passes on close; the call must dismiss the dialog.
        bridge.getClass().getMethod("close", String.class).invoke(bridge, "{\"score\":1}");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void glossaryLinkShowsItsTermAndItsAudioEntryPlaysTheAudio() throws Exception {
        // For glossary the target is the entry id and the label is the term; PageLinks.glossary
        // adds the entry with its meaning and audio path.
        File book = PageLinks.book(tmp.newFolder(), new String[]{"glossary", "g1", "", "casa"});
        PageLinks.glossary(book, "g1", "casa", "house", "assets/glossary/casa.mp3");
        File mp3 = PageLinks.write(book, "assets/glossary/casa.mp3", media(3000));
        PlayerActivity player = open(book);

        PageLinks.onPage(player, 1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewGroup content = (ViewGroup) popup.getContentView();
        // The popup's first two children show the term and its meaning; the third holds the audio
        // entry.
        assertEquals("casa", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals("house", ((TextView) content.getChildAt(1)).getText().toString());

        ((ViewGroup) content.getChildAt(2)).getChildAt(0).performClick();
        assertFalse(popup.isShowing());
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer(player, mp3));
        PopupWindow audio = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(audio.isShowing());

        audio.getContentView().findViewById(R.id.close).performClick();
        assertFalse(audio.isShowing());
        // Closing the audio popup releases its player (END).
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
    }

    @Test
    public void standaloneInstructionLinkShowsItsTextBesideTheLink() throws Exception {
        // standalone_instruction has no target; its label is the text shown beside the link.
        File book = PageLinks.book(tmp.newFolder(), new String[]{"standalone_instruction", "", "", "Read the page aloud"});
        PlayerActivity player = open(book);

        View link = PageLinks.onPage(player, 1);
        link.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Read the page aloud",
                ((TextView) popup.getContentView().findViewById(R.id.instructionText)).getText().toString());
    }

    @Test
    public void dropDownAndFillInBlankAssetsTakeTheAnswersOnThePage() throws Exception {
        // activityInjection links carry their activity as XML in the option field: a dropdown with
        // keywords blue|red and answer red, and a fill-in blank with answer blue.
        File book = PageLinks.book(tmp.newFolder(),
                new String[]{"activityInjection", "", "<activity><type>dropdown</type><answer>red</answer>"
                        + "<keyword>blue|red</keyword></activity>", ""},
                new String[]{"activityInjection", "", "<activity><type>fib</type><answer>blue</answer></activity>", ""});
        PlayerActivity player = open(book);

        LinkDropDownViewer dropDown = (LinkDropDownViewer) PageLinks.onPage(player, 1);
        LinkEditFIBView blank = (LinkEditFIBView) PageLinks.onPage(player, 2);
        // Three entries for two keywords, with red at index 2, so one entry comes before the
        // keywords in their written order.
        assertEquals(3, dropDown.getCount());
        assertEquals("red", dropDown.getItemAtPosition(2));
        dropDown.setSelection(2);
        ShadowLooper.idleMainLooper();
        blank.setText("blue");
        // Choosing and typing store the user's answer in each view's data object, which is what
        // the checks read.
        assertEquals("red", dropDown.getData().getUserAnswer());
        assertEquals("blue", blank.getData().getUserAnswer());
    }
}
