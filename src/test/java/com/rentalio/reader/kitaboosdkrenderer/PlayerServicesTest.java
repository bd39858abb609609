/*
 * Robolectric tests that open a sample fixed-layout book in PlayerActivity through ReactHost,
 * drive the player's callbacks, toolbar, dialogs and popups, and then check the HTTP requests,
 * database rows and JavaScript events that result. A MockWebServer bound to loopback answers every
 * call: its dispatcher records each request into a shared list and chooses a canned body by path.
 * The tests wait on that list with request(), which idles the main looper between polls. The
 * fetched field lets a test override the user data fetch before reopening the book. Tests that
 * finish the player install an inline WorkManager first, and @After undoes that and clears the
 * saved notes.
 */
package com.rentalio.reader.kitaboosdkrenderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;


import com.facebook.react.bridge.JavaOnlyMap;
import com.rentalio.Analytics.AnalyticsManager;
import com.rentalio.Analytics.EventName;
import com.rentalio.commons.datamodel.LinkVO;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.WordRectVO;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.customui.datamodel.PentoolVO;
import com.rentalio.reader.kitaboosdkrenderer.customviews.OpenBook;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import pt.pelbelix.ebooks.reader.ShadowArguments;
import pt.pelbelix.ebooks.reader.example.ReactHost;

/**
 * The services PlayerActivity calls with a book open (the sample fixed book), against a local
 * server that initKitaboo's proxy URL and the service root point at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowArguments.class)
public class PlayerServicesTest {

    /**
     * JUnit deletes this folder after each test, so every test's book copy and cropped pictures
     * stay separate.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * A new server per test instance; it is started in openTheBook and shut down in stopTheServer.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * The dispatcher adds to this list from the server's own threads while the test thread
     * iterates it in request(); a copy-on-write list lets both happen without a
     * ConcurrentModificationException.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private ReactHost host;
    private PlayerActivity player;
    /** The answer to the user data fetch, when a test sets one. */
    private volatile MockResponse fetched;

    /**
     * Runs before each test, so every test starts with the book already open and its opening
     * requests already recorded.
     */
    @Before
    public void openTheBook() throws Exception {
        // Every request is recorded before it is answered, so request() can find it even when the
        // test does not care about the answer.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // Only a path holding "/fetchUGC" can take the override, and only while a test has
                // set fetched; every other call falls through to answer().
                return request.getPath().contains("/fetchUGC") && fetched != null ? fetched : answer(request);
            }
        });
        // Port 0 lets the system pick a free port, which getPort() then reads back for the URLs.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String root = "http://127.0.0.1:" + server.getPort() + "/";
        host = new ReactHost().init(root + "gpe", root);
        // get() blocks until the player is open, so each test can use player at once.
        player = host.openBook(copy("fixed-book"), "").get();
    }

    /** A sample book, copied to a temporary folder. */
    private String copy(String name) throws IOException {
        Path sample = new File("example/books", name).toPath();
        File book = temp.newFolder(name);
        try (Stream<Path> files = Files.walk(sample)) {
            // The cast turns the stream's iterator into an Iterable so a for-each loop can use it,
            // and try-with-resources closes the directory walk afterwards.
            for (Path file : (Iterable<Path>) files::iterator) {
                // The path relative to the sample is re-rooted in the copy, so
                // example/books/fixed-book/a/b.html becomes <temp>/fixed-book/a/b.html.
                Path target = book.toPath().resolve(sample.relativize(file).toString());
                // Directories, including the sample root itself, are skipped; a folder is only
                // created as the parent of a copied file, so an empty folder is not copied.
                if (!Files.isDirectory(file)) {
                    Files.createDirectories(target.getParent());
                    Files.copy(file, target);
                }
            }
        }
        return book.getAbsolutePath();
    }

    @After
    public void stopTheServer() throws IOException {
        // Clears the WorkManager instance that startWorkManager installs, so a later test does not
        // keep this test's inline executor or context.
        WorkManagerImpl.setDelegate(null);
        server.shutdown();
        // Removes the notes and highlights stored under the same 1001 and 42 that appear in the
        // request paths, so marks made in one test are not loaded when the next test opens the
        // book.
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).deleteNotesHighlightsData(1001, 42);
    }

    /** What the local server answers, by the call. */
    private static MockResponse answer(RecordedRequest request) {
        String path = request.getPath();
        // The default answer for every call not matched below.
        String body = "{\"responseCode\":\"200\"}";
        if (path.contains("/dictionaryJSON/")) {
            body = "a house";
        } else if (path.contains("fetchUserStateData")) {
            // "es" is the dictionary language the player reads on opening, which is why the first
            // lookups go to ".../dictionaryJSON/es/...".
            body = "{\"dictionaryLanguage\":\"es\"}";
        } else if (path.endsWith("/immersive/token")) {
            body = "ir-token";
        } else if (path.contains("/portal/tool/index")) {
            // The icon URL resolves against this server, while the widget URL points at a port
            // nothing answers on; the tests only check which URL the WebView was given.
            body = "[{\"iconURL\":\"" + request.getRequestUrl().resolve("/icon.png") + "\",\"widgetURL\":\"http://127.0.0.1:9/calculator\",\"description\":\"Calculator\"}]";
        } else if (path.endsWith("/noteimage") && request.getMethod().equals("POST")) {
            // The hash is built from the request's sequence number, which lets the note image test
            // rebuild the same "img-N" from the recorded request.
            body = "{\"imgHash\":\"img-" + request.getSequenceNumber() + "\"}";
        }
        return new MockResponse().setBody(body);
    }

    /**
     * The first request whose path holds the text, waiting (the main looper running) for it: 30 s
     * at most, for a busy machine.
     */
    private RecordedRequest request(String pathPart) {
        // 600 passes of 50 ms give the 30 s limit; the list is searched in arrival order, so a
        // repeated call with the same text returns the same, earliest request.
        for (int i = 0; i < 600; i++) {
            for (RecordedRequest request : requests) {
                if (request.getPath().contains(pathPart)) {
                    // Called once a match is found, before control returns to the test's
                    // assertions.
                    ReactHost.settle();
                    return request;
                }
            }
            // Runs the callbacks posted to the main looper, such as those that show a dialog or
            // send the next request, before polling again.
            ShadowLooper.idleMainLooper();
            sleep();
        }
        throw new AssertionError("no request to " + pathPart + " in " + requests);
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Finds a toolbar button by comparing its text with the string resource, so the buttons' order
     * does not matter.
     */
    private View toolbarButton(int label) {
        ViewGroup toolbar = player.findViewById(R.id.player_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Each toolbar child is cast to Button, so any other kind of child would fail with a
            // ClassCastException instead of being skipped.
            if (((Button) toolbar.getChildAt(i)).getText().toString().equals(player.getString(label))) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no button " + player.getString(label));
    }

    private static AlertDialog latestAlert() {
        // The cast fails if the last dialog shown is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aSelectedWordIsLookedUpAndItsDefinitionShown() {
        WordRectVO selection = new WordRectVO();
        // The spaces around the word are part of the check: the path and title below expect "casa"
        // without them.
        selection.setWordText(" casa ");

        player.onPagetextSelectedDictionary(selection);

        RecordedRequest lookup = request("/dictionaryJSON/");
        // "es" comes from the fetchUserStateData answer, and the token header from ReactHost's
        // setup.
        assertEquals("/gpe/reading/acid/7/raid/9/kitabooCloudId/42/dictionaryJSON/es/casa", lookup.getPath());
        assertEquals("gpe-token", lookup.getHeader("x-at"));
        assertEquals("a house", shadowOf(latestAlert()).getMessage().toString());
        assertEquals("casa", shadowOf(latestAlert()).getTitle().toString());
    }

    @Test
    public void aWordWithAccentsIsLookedUpAsItIsWritten() {
        WordRectVO selection = new WordRectVO();
        selection.setWordText("maçã");

        player.onPagetextSelectedDictionary(selection);

        RecordedRequest lookup = request("/dictionaryJSON/");
        // The path holds the word's UTF-8 bytes percent-encoded, two bytes for each accented
        // letter, not a form with the accents dropped.
        assertEquals("/gpe/reading/acid/7/raid/9/kitabooCloudId/42/dictionaryJSON/es/ma%C3%A7%C3%A3", lookup.getPath());
        assertEquals("a house", shadowOf(latestAlert()).getMessage().toString());
    }

    @Test
    public void theDictionaryLanguageIsFetchedOnOpenAndTheOneChosenSaved() throws Exception {
        // The language fetch is sent while the book opens, so it is already recorded and needs no
        // action first.
        RecordedRequest fetched = request("fetchUserStateData");
        assertEquals("/services/api/reader/ugc/1001/ANDROID/42/fetchUserStateData?classID=-1", fetched.getPath());
        assertEquals("kat-token", fetched.getHeader("usertoken"));
        WordRectVO selection = new WordRectVO();
        selection.setWordText("casa");
        player.onPagetextSelectedDictionary(selection);
        request("/dictionaryJSON/es/casa");

        // The neutral button of the definition dialog opens the language list, which only appears
        // once the main looper has run.
        latestAlert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog languages = latestAlert();
        // The first item is expected to be "pt": both the saved body and the next lookup path are
        // checked for it.
        shadowOf(languages).clickOnItem(0);

        RecordedRequest saved = request("saveUserStateData");
        assertEquals("POST", saved.getMethod());
        assertEquals("/services/api/reader/ugc/1001/ANDROID/saveUserStateData", saved.getPath());
        assertEquals("kat-token", saved.getHeader("usertoken"));
        // The saved language is sent as a JSON body, not in the URL as the fetch's query was.
        assertEquals("pt", new JSONObject(saved.getBody().readUtf8()).getString("dictionaryLanguage"));
        // Shows the lookup is repeated in the newly chosen language, not just saved.
        request("/dictionaryJSON/pt/casa");
    }

    @Test
    public void theEvToolsAreListedAndATappedToolOpensItsPage() {
        toolbarButton(R.string.player_tools).performClick();

        RecordedRequest tools = request("/portal/tool/index");
        // The same root serves this call, so the "/gpe" prefix comes from the proxy URL given to
        // init.
        assertEquals("/gpe/portal/tool/index?raid=7&role=Learner", tools.getPath());
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(list.isShowing());
        View content = list.getContentView();
        // The popup content is measured and laid out by hand at 800×200 so the list has its rows
        // before they are counted.
        content.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 800, 200);
        ViewGroup row = content.findViewById(R.id.note_list);
        // One row, matching the single tool in answer's list.
        assertEquals(1, row.getChildCount());
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();

        // Tapping the tool replaces the list with a second popup that holds the widget's WebView.
        PopupWindow widget = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(widget.isShowing());
        WebView page = widget.getContentView().findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:9/calculator", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theImmersiveReaderGetsItsTokenThenShowsTheSelectedText() {
        // The access check is sent when the book opens, with 42, the book id, as its plain-text
        // body.
        RecordedRequest access = request("/immersive/access");
        assertEquals("42", access.getBody().readUtf8());
        // The immersive button is expected to show once that access call has been answered.
        assertEquals(View.VISIBLE, toolbarButton(R.string.player_immersive).getVisibility());

        player.onImmersiveTextSelected("Uma casa azul");

        // The token is only requested when text is sent to the immersive reader, not when the book
        // opens.
        RecordedRequest token = request("/immersive/token");
        assertEquals("gpe-token", token.getHeader("x-at"));
        assertEquals("42", token.getBody().readUtf8());
        ImmersiveReaderFragment fragment = null;
        // Keeps the last ImmersiveReaderFragment among those attached; null fails the assertion
        // after the loop.
        for (androidx.fragment.app.Fragment shown : player.getSupportFragmentManager().getFragments()) {
            if (shown instanceof ImmersiveReaderFragment) {
                fragment = (ImmersiveReaderFragment) shown;
            }
        }
        assertNotNull(fragment);
        WebView page = fragment.requireView().findViewById(R.id.immersive_webview);
        // The selected text reaches the page through loadDataWithBaseURL, not through a loaded
        // URL.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Uma casa azul"));
    }

    @Test
    public void aNoteImageIsSavedAndTheOneItReplacesDeleted() throws Exception {
        player.addNewNote();
        ((EditText) player.findViewById(R.id.note_edit_text)).setText("Nota");
        // 0xFF0000FF is opaque blue in ARGB, a different picture from the green one used for the
        // second save.
        cropInto(0xFF0000FF);
        player.findViewById(R.id.text_save).performClick();

        RecordedRequest saved = request("/noteimage");
        assertEquals("POST", saved.getMethod());
        // Saving a note with a cropped picture posts the image before the note itself is kept.
        assertEquals("/gpe/reading/acid/7/sid/4/kitabooId/42/noteimage", saved.getPath());
        assertEquals("gpe-token", saved.getHeader("x-at"));
        assertFalse(new JSONObject(saved.getBody().readUtf8()).getString("base64Image").isEmpty());
        // Rebuilds the hash answer() returned for that request, for example "img-3" for sequence
        // number 3.
        String image = "img-" + saved.getSequenceNumber();
        String folio = SDKManager.getInstance().getCurrentFolioId();
        HighlightVO note = null;
        for (HighlightVO kept : SDKManager.getInstance().getAllHighlightVO(folio)) {
            // The note kept is the last one whose data holds the image hash, so the note just
            // saved is found by its picture.
            note = kept.getNoteData() != null && kept.getNoteData().contains(image) ? kept : note;
        }
        assertNotNull(note);

        // Opening the existing note and saving a new crop replaces its picture, which should
        // delete the old image on the server.
        player.onNoteClick(note);
        cropInto(0xFF00FF00);
        player.findViewById(R.id.text_save).performClick();

        // The delete goes to the same path with the old hash in the img query parameter, and uses
        // the DELETE method.
        RecordedRequest deleted = request("/noteimage?img=");
        assertEquals("DELETE", deleted.getMethod());
        assertEquals("/gpe/reading/acid/7/sid/4/kitabooId/42/noteimage?img=" + image, deleted.getPath());
        assertEquals("gpe-token", deleted.getHeader("x-at"));
    }

    /** The note's crop button, and the cropper's answer: a picture of one colour. */
    private void cropInto(int colour) throws IOException {
        File picture = temp.newFile();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40×30 PNG of one colour, written to a new file in the temporary folder.
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colour);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        player.findViewById(R.id.icon_image_crop).performClick();
        // The crop button starts an activity for a result; the test takes that intent and answers
        // it instead of running a cropper.
        Intent cropper = shadowOf(player).getNextStartedActivityForResult().intent;
        // The answer carries the picture's path in the "image" extra and result code 90.
        shadowOf(player).receiveResult(cropper, 90, new Intent().putExtra("image", picture.getAbsolutePath()));
        ReactHost.settle();
    }

    /** WorkManager as the host app sets it up, running the work at once. */
    private static void startWorkManager(PlayerActivity player) {
        // Runnable::run as both executors runs work at once on the calling thread, so work queued
        // when the player finishes is sent before finish() returns.
        Configuration work = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(player.getApplicationContext(), work,
                new WorkManagerTaskExecutor(work.getTaskExecutor()), true));
    }

    /** 12 s on the page shown, as the player records them when the page is left. */
    private void readThePage() {
        // Records 12 s on the current folio for book "42" through the same analytics call the
        // player makes.
        AnalyticsManager.getInstance(player).TrackEvent(EventName.TIME_SPENT_ON_PAGE.toString(), "42",
                SDKManager.getInstance().getCurrentFolioId(), "{\"timeSpent\":\"12\",\"accessTimeStamp\":\"2024-01-01 10:00:00\"}");
    }

    @Test
    public void closingTheBookSendsTheTrackingTheLastPageAndTheSessionAndTellsJs() throws Exception {
        // WorkManager must be installed before finish(), as the closing sends are expected to run
        // through it.
        startWorkManager(player);
        String folio = SDKManager.getInstance().getCurrentFolioId();
        readThePage();

        player.finish();

        JSONObject tracking = new JSONObject(request("/services/api/reader/analytics/1001/ANDROID/saveTrackingData")
                .getBody().readUtf8()).getJSONArray("trackings").getJSONObject(0);
        assertEquals("42", tracking.getString("bookID"));
        assertEquals(folio, tracking.getString("lastPageFolio"));
        JSONObject page = tracking.getJSONArray("pageTracking").getJSONObject(0);
        assertEquals(folio, page.getString("pageID"));
        // At least 12: the recorded 12 s may be joined by time the player adds for the page itself
        // when it closes.
        assertTrue(page.getInt("timeSpent") >= 12);
        RecordedRequest lastPage = request("saveLastPageAccessed");
        assertEquals("/services/api/reader/distribution/42/ANDROID/saveLastPageAccessed?lastPageFolio=" + folio, lastPage.getPath());
        assertEquals("kat-token", lastPage.getHeader("usertoken"));
        RecordedRequest session = request("/services/api/reader/distribution/42/Android/saveSessionHistoryForMutipleBooks");
        assertEquals("kat-token", session.getHeader("usertoken"));
        assertEquals(42, new JSONArray(session.getBody().readUtf8()).getJSONObject(0).getLong("bookID"));
        // The event name is followed in the list by its data map, so the map sits at the next
        // index; lastIndexOf takes the latest close.
        int last = host.jsEvents.lastIndexOf("readerClosed");
        assertTrue(last >= 0);
        JavaOnlyMap closed = (JavaOnlyMap) host.jsEvents.get(last + 1);
        assertEquals("42", closed.getString("bookId"));
        assertEquals(folio, closed.getString("lastPageSync"));
    }

    /**
     * A session whose pages were each read under 10 s sends no tracking; the next session's is
     * still sent.
     */
    @Test
    public void aSessionWithNothingToTrackDoesNotHoldBackTheNextOne() throws Exception {
        startWorkManager(player);
        player.finish();
        // Lets the first session's close finish before the book is opened again.
        ReactHost.settle();

        // Reopens the same copy of the book, so the second session reads the same pages.
        player = host.openBook(player.getMediaPath(), "").get();
        readThePage();
        player.finish();

        JSONObject tracking = new JSONObject(request("saveTrackingData").getBody().readUtf8())
                .getJSONArray("trackings").getJSONObject(0);
        // request() returns the earliest saveTrackingData, so this passes only if the first
        // session, with no page over 10 s, sent none.
        assertTrue(tracking.getJSONArray("pageTracking").getJSONObject(0).getInt("timeSpent") >= 12);
    }

    /** A row of the highlight popup: its colours (action1), then note and delete (action2). */
    private static ViewGroup popupRow(int row) {
        // Reads a row from whichever popup window was shown last.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row);
    }

    @Test
    public void theTrackingSentOnCloseCountsTheHighlightAndTheNoteMadeOnThePage() throws Exception {
        startWorkManager(player);
        // "Hello" and "reader" are the words of page i1.
        OpenBook.longPress(player, 60, 50);
        // The first child of the colour row adds a highlight on the word pressed at (60, 50).
        popupRow(R.id.action1).getChildAt(0).performClick();
        OpenBook.longPress(player, 150, 50);
        // The first child of the second row opens the note editor for the word at (150, 50).
        popupRow(R.id.action2).getChildAt(0).performClick();
        ((EditText) player.findViewById(R.id.note_edit_text)).setText("Nota");
        player.findViewById(R.id.text_save).performClick();

        player.finish();

        JSONObject page = new JSONObject(request("saveTrackingData").getBody().readUtf8()).getJSONArray("trackings")
                .getJSONObject(0).getJSONArray("pageTracking").getJSONObject(0);
        // Both marks were made on page i1, so its page tracking counts one highlight and one note.
        assertEquals("i1", page.getString("pageID"));
        assertEquals(1, page.getInt("totalNormalHightlightCreated"));
        assertEquals(1, page.getInt("totalNotesCreated"));
    }

    /** The colours of the rectangles the window draws, as #RRGGBB. */
    private List<String> drawnRects() {
        View window = player.getWindow().getDecorView();
        List<String> colours = new ArrayList<>();
        // A Canvas subclass catches every drawRect(RectF, Paint) the window makes; rectangles
        // drawn through other overloads are not recorded.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                // The alpha byte is masked off, so a paint colour 0x80E94E87 is recorded as
                // "#E94E87".
                colours.add(String.format("#%06X", paint.getColor() & 0xFFFFFF));
            }
        });
        return colours;
    }

    @Test
    public void theHighlightsFetchedOnOpeningShowOnThePageAndAFailedFetchKeepsThem() {
        // Set before reopening, so the fetch on opening returns one highlight on page i1, word 2
        // only, in colour #E94E87.
        fetched = new MockResponse().setBody("{\"responseCode\":\"200\",\"ugcData\":[{\"id\":501,\"type\":2,\"status\":\"NEW\","
                + "\"pageId\":1,\"folioID\":\"i1\",\"important\":\"N\",\"createdOn\":\"2024-05-01 10:00:00\","
                + "\"timestamp\":\"2024-05-01 10:00:00\",\"ugcData\":\"{}\",\"metadata\":\"{\\\"HighlightedText\\\":\\\"reader\\\","
                + "\\\"StartWordIndex\\\":2,\\\"EndWordIndex\\\":2,\\\"backgroundColor\\\":\\\"#E94E87\\\"}\"}]}");
        // Clearing the list makes request() see only the reopened player's calls, not the fetch
        // from the first opening.
        requests.clear();
        player.finish();
        player = host.openBook(player.getMediaPath(), "").get();

        // The first fetch has an empty timestamp; bookVersion=1 is also part of the expected
        // query.
        assertEquals("/services/api/reader/ugc/1001/ANDROID/42/0/fetchUGC?timestamp=&bookVersion=1", request("fetchUGC").getPath());
        assertEquals("kat-token", request("fetchUGC").getHeader("usertoken"));
        assertTrue(drawnRects().contains("#E94E87"));

        // A failed answer for the next opening, to show the highlight is still drawn from what was
        // kept locally.
        fetched = new MockResponse().setResponseCode(500);
        requests.clear();
        player.finish();
        player = host.openBook(player.getMediaPath(), "").get();

        // The second fetch carries the timestamp from the first answer, URL-encoded, which shows
        // it was stored.
        request("fetchUGC?timestamp=2024-05-01%2010%3A00%3A00");
        assertTrue(drawnRects().contains("#E94E87"));
    }

    @Test
    public void thePenIsErasedFromThePageThenFromTheWholeBook() {
        DatabaseManager database = DatabaseManager.getInstance(player);
        String folio = SDKManager.getInstance().getCurrentFolioId();
        // One stroke on the current page and one on i2, so the page erase can be shown to leave
        // the other page alone.
        player.onPenDrawCompleted(stroke(folio, 1));
        player.onPenDrawCompleted(stroke("i2", 2));
        assertFalse(database.getAllPenMarkersByPage(1001, folio, 42).isEmpty());

        toolbarButton(R.string.player_pen_delete).performClick();
        // Erasing the page clears its strokes from both the database and SDKManager's in-memory
        // list.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_page_data).performClick();

        assertTrue(database.getAllPenMarkersByPage(1001, folio, 42).isEmpty());
        assertTrue(SDKManager.getInstance().getAllPenMarkerVO(folio).isEmpty());
        assertFalse(database.getAllPenMarkersByPage(1001, "i2", 42).isEmpty());

        toolbarButton(R.string.player_pen_delete).performClick();
        Dialog erase = ShadowDialog.getLatestDialog();
        erase.findViewById(R.id.delete_book_data).performClick();
        // Erasing the whole book first opens a confirmation dialog; nothing is expected to be
        // removed before it is accepted.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof PenToolDeleteConformationDialog);
        confirm.findViewById(R.id.button_continue).performClick();

        // Accepting also closes the erase dialog behind it.
        assertFalse(erase.isShowing());
        assertTrue(database.getAllPenMarkersByPage(1001, "i2", 42).isEmpty());
    }

    @Test
    public void aStrokeErasedOnItsOwnLeavesThePageAndASyncedOneIsSentAsDeleted() throws Exception {
        DatabaseManager database = DatabaseManager.getInstance(player);
        String folio = SDKManager.getInstance().getCurrentFolioId();
        PentoolVO local = stroke(folio, 1);
        PentoolVO synced = stroke(folio, 2);
        // A stroke with a server id counts as already synced; the local one has none.
        synced.setUgcID(77);
        player.onPenDrawCompleted(local);
        player.onPenDrawCompleted(synced);

        // Each stroke is erased on its own, not through the page or book erase dialog.
        player.onPenSelectedForDeletion(local);
        player.onPenSelectedForDeletion(synced);

        assertTrue(database.getAllPenMarkersByPage(1001, folio, 42).isEmpty());
        JSONArray toSend = database.getUGCData(1001, 42);
        String sent = "";
        for (int i = 0; i < toSend.length(); i++) {
            JSONObject mark = toSend.getJSONObject(i);
            // "local " is added only if the unsynced stroke is still queued to send; it should not
            // be.
            sent += mark.getLong("localId") == local.getLocalID() ? "local " : "";
            // The synced stroke stays queued, and its status is added to the result.
            sent += mark.getLong("id") == 77 ? mark.getString("status") : "";
        }
        // "DELETE" alone means the local stroke is gone and the synced one is queued as deleted.
        assertEquals("DELETE", sent);
    }

    private static PentoolVO stroke(String folio, long id) {
        PentoolVO stroke = new PentoolVO();
        stroke.setFolioID(folio);
        stroke.setmPentool(true);
        stroke.setColor("#FF0000");
        // The id becomes the last digit of the seconds, so strokes 1 and 2 get different times; an
        // id above 9 would add a digit.
        stroke.setDateTime("2024-01-01 10:00:0" + id);
        return stroke;
    }

    @Test
    public void anHtmlWrapLinkShowsItsPageInThePopupUntilClosed() {
        LinkVO link = new LinkVO();
        link.setUrl("assets/links/hello.html");
        link.setType(LinkVO.LinkType.HTML_WRAP.toString());

        // An HTML_WRAP link opens a draggable dialog, not a new page of the book.
        player.OnMarkupClick(link, new View(player));

        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof DraggableHtmlWrapsDialog);
        assertTrue(popup.isShowing());
        // The popup is counted as visible while it shows, and no longer counted once it closes.
        assertTrue(SDKManager.getInstance().isAnyPopVisible());
        WebView page = popup.findViewById(R.id.draggable_webview);
        assertEquals("file://" + player.getMediaPath() + "/assets/links/hello.html", shadowOf(page).getLastLoadedUrl());

        popup.findViewById(R.id.close).performClick();

        assertFalse(popup.isShowing());
        assertFalse(SDKManager.getInstance().isAnyPopVisible());
    }

    @Test
    public void anHtmlWrapPopupClosedWithTheBackKeyStopsItsPage() {
        LinkVO link = new LinkVO();
        link.setUrl("assets/links/hello.html");
        link.setType(LinkVO.LinkType.HTML_WRAP.toString());
        player.OnMarkupClick(link, new View(player));
        Dialog popup = ShadowDialog.getLatestDialog();
        WebView page = popup.findViewById(R.id.draggable_webview);

        // The back key closes the popup the way a user would, not through its close button.
        popup.onBackPressed();
        // Runs the callbacks the dismissal posts to the main looper, so the checks below see their
        // effects.
        ShadowLooper.idleMainLooper();

        assertFalse(popup.isShowing());
        assertFalse(SDKManager.getInstance().isAnyPopVisible());
        // The page's WebView is destroyed when the popup is closed this way.
        assertTrue(shadowOf(page).wasDestroyCalled());
    }
}
