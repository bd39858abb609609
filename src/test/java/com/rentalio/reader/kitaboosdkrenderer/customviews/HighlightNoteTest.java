/*
 * Opens a fixed-layout book in PlayerActivity through OpenBook and long-presses its first word to
 * raise the highlight popup. The popup's top row holds five colours and its bottom row holds the
 * note and delete actions. Results are read back from DatabaseManager for OpenBook's user and
 * book, and from the EditTextImage note editor found in the activity window. Tests involving note
 * images start a MockWebServer from OpenBook's answers map, keyed by path and query, and then
 * check each upload, fetch or delete by path, method and x-at header. Tests with no images point
 * the service at a loopback port that no test serves.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.imageCropper.EditTextImage;
import com.rentalio.reader.kitaboosdkrenderer.PlayerActivity;
import com.rentalio.reader.kitaboosdkrenderer.R;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.style.DynamicDrawableSpan;

import com.rentalio.imageCropper.SampleUsingImageViewFragment;

import app.highlight.CustomAssetView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import pt.pelbelix.ebooks.reader.example.ReactHost;

/**
 * The highlight popup over a selection and the sticky-note editor it opens, in a fixed book.
 */
@RunWith(RobolectricTestRunner.class)
public class HighlightNoteTest {

    /** Page 1's first word, "Hello", in page units. */
    private static final float HELLO_X = 60;
    private static final float HELLO_Y = 50;

    /**
     * Robolectric keeps the most recently shown popup, so each call after a new long press returns
     * the new popup, not one captured earlier.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * The store is read fresh on every call, so a size check right after a click sees what that
     * click wrote.
     */
    private static ArrayList<HighlightVO> saved(PlayerActivity player) {
        return DatabaseManager.getInstance(player).getHighlight(OpenBook.USER, OpenBook.BOOK);
    }

    @Test
    public void thePopupColoursTheSelectionFromItsTopRowAndDeletesFromItsBottomRow() throws Exception {
        PlayerActivity player = OpenBook.open("fixed-book", "http://127.0.0.1:9/proxy");

        OpenBook.longPress(player, HELLO_X, HELLO_Y);
        // action1 holds the colour swatches and action2 holds the actions. Child 2 of action1 is
        // the third swatch, which saves as #9B64FF.
        LinearLayout colours = popup().getContentView().findViewById(R.id.action1);
        LinearLayout actions = popup().getContentView().findViewById(R.id.action2);
        assertEquals(5, colours.getChildCount());
        // The two actions are used by index throughout these tests: 0 opens the note editor and 1
        // deletes.
        assertEquals(2, actions.getChildCount());
        colours.getChildAt(2).performClick();

        // Picking a colour dismisses the popup and writes one highlight on folio i1.
        assertFalse(popup().isShowing());
        assertEquals(1, saved(player).size());
        assertEquals("i1", saved(player).get(0).getFolioID());
        assertEquals("#9B64FF", saved(player).get(0).getColor());

        // A long press on an existing highlight shows the popup again, now for that highlight, so
        // the delete action removes the saved row.
        OpenBook.longPress(player, HELLO_X, HELLO_Y);
        assertTrue(popup().isShowing());
        ((LinearLayout) popup().getContentView().findViewById(R.id.action2)).getChildAt(1).performClick();
        assertEquals(0, saved(player).size());
    }

    @Test
    public void theNoteEditorSavesTheTypedNoteOnItsHighlightAndDeletesIt() throws Exception {
        PlayerActivity player = OpenBook.open("fixed-book", "http://127.0.0.1:9/proxy");
        // The editor is added to the activity's window, not to the popup, so it is searched for
        // from the decor view.
        View window = player.getWindow().getDecorView();

        OpenBook.longPress(player, HELLO_X, HELLO_Y);
        ((LinearLayout) popup().getContentView().findViewById(R.id.action2)).getChildAt(0).performClick();
        OpenBook.find(window, EditTextImage.class).setText("Remember this");
        window.findViewById(R.id.text_save).performClick();
        // settle runs whatever the save left queued before the store and the window are checked.
        ReactHost.settle();

        // The editor leaves the window once the note is saved.
        assertNull(OpenBook.find(window, EditTextImage.class));
        assertEquals(1, saved(player).size());
        // A plain-text note is stored as JSON whose content list holds one text item.
        assertEquals("{\"content\":[{\"type\":\"text\",\"value\":\"Remember this\"}]}", saved(player).get(0).getNoteData());

        OpenBook.longPress(player, HELLO_X, HELLO_Y);
        ((LinearLayout) popup().getContentView().findViewById(R.id.action2)).getChildAt(0).performClick();
        // Reopening fills the editor from the stored JSON, which gives back the plain text.
        assertEquals("Remember this", OpenBook.find(window, EditTextImage.class).getText().toString());
        window.findViewById(R.id.text_delete).performClick();
        assertNull(OpenBook.find(window, EditTextImage.class));
        // Deleting from the editor removes the whole highlight, not just its note.
        assertEquals(0, saved(player).size());
    }

    /** Opens the note editor on "Hello" through the popup's Note item; returns the window. */
    private static View openNote(PlayerActivity player) {
        OpenBook.longPress(player, HELLO_X, HELLO_Y);
        ((LinearLayout) popup().getContentView().findViewById(R.id.action2)).getChildAt(0).performClick();
        // The decor view is returned after the click, so it already holds the editor.
        return player.getWindow().getDecorView();
    }

    @Test
    public void theCropperCutsThePageOfTheNoteAndTheNoteTakesTheCut() throws Exception {
        PlayerActivity player = OpenBook.open("fixed-book", "http://127.0.0.1:9/proxy");
        View window = openNote(player);

        window.findViewById(R.id.icon_image_crop).performClick();
        // The crop button starts the cropper for a result. Robolectric records the intent instead
        // of launching the activity.
        ShadowActivity.IntentForResult crop = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(SampleUsingImageViewFragment.class.getName(), crop.intent.getComponent().getClassName());
        // The page_number extra is 1 for folio i1. A missing extra would read as the default 0.
        assertEquals(1, crop.intent.getIntExtra("page_number", 0));

        // The cropper is built by hand from the recorded intent so that its crop button can be
        // pressed.
        SampleUsingImageViewFragment cropper = Robolectric.buildActivity(SampleUsingImageViewFragment.class, crop.intent).setup().get();
        cropper.findViewById(R.id.cropBtn).performClick();
        // Cropping ends asynchronously, so the test settles until the cropper is finishing.
        OpenBook.settleUntil(cropper::isFinishing);
        assertTrue(cropper.isFinishing());
        // The cropper answers with result code 90 and puts the path of the cut image file in the
        // image extra.
        assertEquals(90, shadowOf(cropper).getResultCode());
        String image = shadowOf(cropper).getResultIntent().getStringExtra("image");
        assertTrue(new File(image).isFile());

        // The cropper's result is handed to the player as if the activity had returned, and the
        // cut is loaded into the open note.
        shadowOf(player).receiveResult(crop.intent, 90, shadowOf(cropper).getResultIntent());
        ReactHost.settle();
        assertFalse(OpenBook.find(window, EditTextImage.class).getImageBase64().isEmpty());
    }

    @Test
    public void aNoteWithTextAndAnImageUploadsTheImageAndKeepsItsHashAfterTheText() throws Exception {
        Map<String, MockResponse> answers = OpenBook.answers();
        // This is the upload's answer. Its imgHash is the value the stored note must reference.
        answers.put("/noteimage", new MockResponse().setBody("{\"imgHash\":\"img-1\"}"));
        MockWebServer server = OpenBook.server(answers);
        // The service root is the server's /gpe path. Every note image request adds the reading,
        // acid, sid and kitabooId segments after it.
        PlayerActivity player = OpenBook.open("fixed-book", server.url("/gpe").toString());
        View window = openNote(player);
        EditTextImage note = OpenBook.find(window, EditTextImage.class);
        note.setText("See");
        // The caret is placed after "See" so the image goes after the text. The stored text item
        // then ends with a newline.
        note.setSelection(3);

        File image = new File(player.getCacheDir(), "cut.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A 40 by 30 PNG is written to the cache directory and its path is returned as the
            // crop result, so the cropper activity never runs here.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop button is pressed first so that a started-for-result intent exists for
        // receiveResult to answer.
        window.findViewById(R.id.icon_image_crop).performClick();
        Intent cropped = new Intent().putExtra("image", image.getAbsolutePath());
        shadowOf(player).receiveResult(shadowOf(player).getNextStartedActivityForResult().intent, 90, cropped);
        ReactHost.settle();
        window.findViewById(R.id.text_save).performClick();

        // The upload is a POST of JSON whose base64Image matches the editor's image, with the gpe
        // token in the x-at header.
        RecordedRequest upload = OpenBook.request(server, "/noteimage");
        assertEquals("/gpe/reading/acid/7/sid/4/kitabooId/42/noteimage", upload.getPath());
        assertEquals("POST", upload.getMethod());
        assertEquals("gpe-token", upload.getHeader("x-at"));
        assertEquals(note.getImageBase64(), new JSONObject(upload.getBody().readUtf8()).getString("base64Image"));
        // The note is written only after the upload answers, so the store is polled until the row
        // appears.
        OpenBook.settleUntil(() -> saved(player).size() == 1);
        // The stored note holds the text item "See\n" and then an image item whose url is the
        // img-1 hash from the upload answer.
        assertEquals("{\"content\":[{\"type\":\"text\",\"value\":\"See\\n\"},{\"type\":\"image\",\"url\":\"img-1\"}]}",
                saved(player).get(0).getNoteData());
        server.shutdown();
    }

    @Test
    public void aSavedNoteReopensWithItsImageWhichANewCutReplacesOnTheService() throws Exception {
        Map<String, MockResponse> answers = OpenBook.answers();
        // Three answers are keyed with their query. The fetch of img-1 returns a PNG, the call
        // carrying img=img-1 gets an empty object, and a new upload returns img-2.
        answers.put("/fetchnoteimage?img=img-1", new MockResponse().setBody(OpenBook.png()));
        answers.put("/noteimage?img=img-1", new MockResponse().setBody("{}"));
        answers.put("/noteimage", new MockResponse().setBody("{\"imgHash\":\"img-2\"}"));
        MockWebServer server = OpenBook.server(answers);
        // The lambda passed to open seeds a highlight on i1 whose note holds text and the image
        // img-1.
        PlayerActivity player = OpenBook.open("fixed-book", server.url("/gpe").toString(), () -> OpenBook.highlight(
                "i1", "Hello", "#82DB4F", "2025-03-02 10:00:00",
                "{\"content\":[{\"type\":\"text\",\"value\":\"Old\\n\"},{\"type\":\"image\",\"url\":\"img-1\"}]}"));
        View window = player.getWindow().getDecorView();
        // The window is drawn once into an off-screen bitmap, so the note's CustomAssetView has
        // been drawn before it is clicked.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));

        OpenBook.find(window, CustomAssetView.class).performClick();
        // Opening the note fetches its image, with img-1 as the query, under the same gpe path and
        // token.
        RecordedRequest fetch = OpenBook.request(server, "/fetchnoteimage");
        assertEquals("/gpe/reading/acid/7/sid/4/kitabooId/42/fetchnoteimage?img=img-1", fetch.getPath());
        assertEquals("gpe-token", fetch.getHeader("x-at"));
        EditTextImage note = OpenBook.find(window, EditTextImage.class);
        // The image arrives asynchronously, and the editor holds no base64 until it does.
        OpenBook.settleUntil(() -> !note.getImageBase64().isEmpty());
        assertFalse(note.getImageBase64().isEmpty());
        window.findViewById(R.id.icon_image_crop).performClick();
        // While the note already holds an image, the crop button starts nothing.
        assertNull(shadowOf(player).getNextStartedActivityForResult());

        // Removing the loaded image's span from the text lets the crop button start the cropper
        // again.
        DynamicDrawableSpan old = note.getText().getSpans(0, note.length(), DynamicDrawableSpan.class)[0];
        note.getText().delete(note.getText().getSpanStart(old), note.getText().getSpanEnd(old));
        window.findViewById(R.id.icon_image_crop).performClick();
        File image = new File(player.getCacheDir(), "cut.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(player).receiveResult(shadowOf(player).getNextStartedActivityForResult().intent, 90,
                new Intent().putExtra("image", image.getAbsolutePath()));
        ReactHost.settle();
        window.findViewById(R.id.text_save).performClick();

        // Saving with a new cut deletes the old image on the service by its hash, and the new
        // upload answers img-2.
        RecordedRequest delete = OpenBook.request(server, "/noteimage?img=");
        assertEquals("DELETE", delete.getMethod());
        assertEquals("/gpe/reading/acid/7/sid/4/kitabooId/42/noteimage?img=img-1", delete.getPath());
        assertEquals("gpe-token", delete.getHeader("x-at"));
        // The store is polled because the note is rewritten only after the service calls return.
        OpenBook.settleUntil(() -> saved(player).get(0).getNoteData().contains("img-2"));
        assertTrue(saved(player).get(0).getNoteData().contains("{\"type\":\"image\",\"url\":\"img-2\"}"));
        server.shutdown();
    }

    @Test
    public void textTypedWhileTheNoteImageLoadsStaysWhenTheImageArrives() throws Exception {
        Map<String, MockResponse> answers = OpenBook.answers();
        answers.put("/fetchnoteimage?img=img-1", new MockResponse().setBody(OpenBook.png()));
        MockWebServer server = OpenBook.server(answers);
        PlayerActivity player = OpenBook.open("fixed-book", server.url("/gpe").toString(), () -> OpenBook.highlight(
                "i1", "Hello", "#82DB4F", "2025-03-02 10:00:00",
                "{\"content\":[{\"type\":\"text\",\"value\":\"Old\\n\"},{\"type\":\"image\",\"url\":\"img-1\"}]}"));
        View window = player.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));

        OpenBook.find(window, CustomAssetView.class).performClick();
        EditTextImage note = OpenBook.find(window, EditTextImage.class);
        // " and new" is typed at offset 3, right after "Old", while the image is still being
        // fetched.
        note.getText().insert(3, " and new");
        OpenBook.settleUntil(() -> !note.getImageBase64().isEmpty());
        assertFalse(note.getImageBase64().isEmpty());
        // The arriving image must not overwrite the typed text; the assertion message shows the
        // actual text if it does.
        assertTrue(note.getText().toString(), note.getText().toString().startsWith("Old and new"));
        // Exactly one image span must remain, so the image was placed once and not added a second
        // time.
        assertEquals(1, note.getText().getSpans(0, note.length(), DynamicDrawableSpan.class).length);
        server.shutdown();
    }

    @Test
    public void aNoteSharedByAnotherUserOpensReadOnly() throws Exception {
        PlayerActivity player = OpenBook.open("fixed-book", "http://127.0.0.1:9/proxy", () -> OpenBook.highlight(
                "i1", "Hello", "#82DB4F", "2025-03-02 10:00:00", "Teacher's note", 2002));
        View window = player.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));

        OpenBook.find(window, CustomAssetView.class).performClick();
        EditTextImage note = OpenBook.find(window, EditTextImage.class);
        assertEquals("Teacher's note", note.getText().toString());
        // Another user's note shows its text but cannot be edited: the editor is not focusable and
        // text_1 is disabled.
        assertFalse(note.isFocusable());
        assertFalse(window.findViewById(R.id.text_1).isEnabled());
    }

    @Test
    public void aSavedNoteWithoutItsCreatorOpens() throws Exception {
        PlayerActivity player = OpenBook.open("fixed-book", "http://127.0.0.1:9/proxy", () -> {
            HighlightVO saved = OpenBook.highlight("i1", "Hello", "#82DB4F", "2025-03-02 10:00:00", "Old note");
            // The creator is cleared and the row is written back, so opening the note must cope
            // with a null creator.
            saved.setCreatedByUserVO(null);
            DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).updateHighlight(saved, OpenBook.USER);
        });
        View window = player.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));

        OpenBook.find(window, CustomAssetView.class).performClick();
        // A note without a creator still opens and shows its text.
        assertEquals("Old note", OpenBook.find(window, EditTextImage.class).getText().toString());
    }
}
