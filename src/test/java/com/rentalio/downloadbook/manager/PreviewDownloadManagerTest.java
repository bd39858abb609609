/*
 * Drives PreviewDownloadManager against a MockWebServer on the loopback address, with the book
 * root path pointed at a temporary folder. It checks what reaches the item and the listener, what
 * ends up on disk, and whether the wake lock is held. Every callback is appended as a line to one
 * shared list, so the order of item and listener calls can be asserted as text. The download
 * helper starts a download, confirms the wake lock is taken at once, and then pumps the main
 * looper until the expected callbacks have arrived or about five seconds (200 rounds of 25 ms)
 * have passed.
 */
package com.rentalio.downloadbook.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentalio.commons.Constants.Constants;
import com.rentalio.commons.datamodel.IPreviewDownloadable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import download.DownloadPreviewListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

/**
 * Preview downloads from a local server: the package unpacked into the preview cache, or the
 * failure told, and the wake lock let go once nothing downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewDownloadManagerTest {

    /**
     * A new temporary folder is made for each test and removed after it, so unpacked files never
     * carry over.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final MockWebServer server = new MockWebServer();
    /**
     * Callbacks from items and the listener, in arrival order; a test clears it only when it needs
     * to check one download on its own.
     */
    private final List<String> told = new ArrayList<>();
    private PreviewDownloadManager manager;

    private final DownloadPreviewListener listener = new DownloadPreviewListener() {
        @Override
        public void onPreviewDownloadCompleted(IPreviewDownloadable item) {
            told.add("listener completed " + item.getBookID());
        }

        @Override
        public void onPreviewDownloadError(IPreviewDownloadable item) {
            told.add("listener error " + item.getBookID());
        }
    };

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the server pick a free port, which getPort reads back when the URL is built.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // ALLBOOKROOTPATH is static and is set before each manager is built, so every cache path
        // checked below falls under this test's temporary root.
        Constants.ALLBOOKROOTPATH = temp.getRoot().getAbsolutePath() + File.separator;
        manager = new PreviewDownloadManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    private IPreviewDownloadable book(final long id) {
        return new IPreviewDownloadable() {
            @Override
            public long getBookID() {
                return id;
            }

            @Override
            public void downloadPreviewCompleted() {
                told.add("item completed " + id);
            }

            @Override
            public void downloadPreviewError() {
                told.add("item error " + id);
            }
        };
    }

    /**
     * Returns once told has grown by expectedCalls or after 200 rounds, without failing on
     * timeout, so a missing callback surfaces in the asserts that follow. Idling the main looper
     * lets work queued on it run, and the sleep gives the download time between rounds.
     */
    private void download(IPreviewDownloadable item, int expectedCalls) {
        int before = told.size();
        manager.downloadPreview(item, "http://127.0.0.1:" + server.getPort() + "/preview/" + item.getBookID() + ".zip", listener);
        // The lock is checked as soon as downloadPreview returns, so it must be acquired when the
        // download starts, not later.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        for (int i = 0; i < 200 && told.size() < before + expectedCalls; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared; the loop then
                // carries on polling.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void aPreviewIsUnpackedIntoTheCacheAndTheWakeLockLetGo() throws IOException {
        // Builds a one-entry zip in memory so the test knows exactly which file and content the
        // unpack should produce.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("OEBPS/page1.xhtml"));
            out.write("<p>Uma casa</p>".getBytes(StandardCharsets.UTF_8));
        }
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip.toByteArray())));

        download(book(42), 2);

        // The item is told before the listener, and each is told once.
        assertEquals("[item completed 42, listener completed 42]", told.toString());
        File page = new File(temp.getRoot(), "thumbnailcache/preview/42/OEBPS/page1.xhtml");
        assertEquals("<p>Uma casa</p>", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
        // The downloaded archive must not be left beside the unpacked folder.
        assertFalse(new File(temp.getRoot(), "thumbnailcache/preview/42.zip").exists());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aMissingOrBrokenPreviewIsToldAsAnErrorAndTheWakeLockLetGo() {
        // A 404 waits for one callback and asserts only the listener error, so whether the item is
        // also told is left open here.
        server.enqueue(new MockResponse().setResponseCode(404));
        download(book(7), 1);
        assertTrue(told.contains("listener error 7"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // A 200 response whose body is not a zip gets past the download and fails at unpacking.
        // Both the item and the listener are told, in that order, and no partial folder for book 8
        // is left.
        server.enqueue(new MockResponse().setBody("not a zip"));
        // Cleared so the next assert sees only book 8's callbacks.
        told.clear();
        download(book(8), 2);
        assertEquals("[item error 8, listener error 8]", told.toString());
        assertFalse(new File(temp.getRoot(), "thumbnailcache/preview/8").exists());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
