/*
 * Covers PlayerActivity's My Data panel with its sort and colour filter, the PDF export dialog,
 * the note image viewer and the notes popup, each over a fixed book opened by OpenBook. Bookmarks
 * and highlights are seeded through OpenBook after the book opens and before a toolbar item, found
 * by its string resource, is clicked. The ExpandableListView inside player_panel_content is then
 * read back through shown, which reduces it to folio:count pairs. The export tests let the dialog
 * write a PDF into the app's external Documents folder, wait until it starts a view intent, and
 * read the file back with PDFBox.
 */
package com.rentalio.reader.kitaboosdkrenderer.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.imageCropper.EditTextImage;
import com.rentalio.imageCropper.MyDataImageViewer;
import com.rentalio.reader.kitaboosdkrenderer.PlayerActivity;
import com.rentalio.reader.kitaboosdkrenderer.R;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import pt.pelbelix.ebooks.reader.example.ReactHost;

/**
 * My Data and the notes popup of PlayerActivity's toolbar, over a fixed book.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDataTest {

    /** The page (folio) of each group of My Data as shown, and the number of its rows. */
    private static String shown(PlayerActivity player) {
        ExpandableListAdapter list = ((ExpandableListView) OpenBook.find(
                player.findViewById(R.id.player_panel_content), ExpandableListView.class)).getExpandableListAdapter();
        StringBuilder groups = new StringBuilder();
        for (int group = 0; group < list.getGroupCount(); group++) {
            // Each group's folio is read from its first child, which may be a bookmark or a
            // highlight. For example, i1 holding one highlight and i2 holding a bookmark and a
            // highlight give "i1:1 i2:2".
            Object first = list.getChild(group, 0);
            groups.append(first instanceof BookMarkVO ? ((BookMarkVO) first).getFolioID() : ((HighlightVO) first).getFolioID())
                    .append(':').append(list.getChildrenCount(group)).append(' ');
        }
        // trim drops the space after the last pair.
        return groups.toString().trim();
    }

    @Test
    public void myDataShowsEachPagesBookmarkAndHighlightsFiltersThemByColourAndSortsByPageOrDate() throws Exception {
        PlayerActivity player = OpenBook.open("fixed-book", "http://127.0.0.1:9/proxy");
        // These rows are seeded after the book opens and before My Data is clicked, so the panel's
        // first read sees them.
        OpenBook.bookmark("i2", "Second page", "2025-03-01 09:00:00");
        HighlightVO hello = OpenBook.highlight("i1", "Hello", "#82DB4F", "2025-03-02 10:00:00", "");
        OpenBook.highlight("i2", "Second", "#E94E87", "2025-03-03 10:00:00", "");

        OpenBook.click(player, R.string.player_my_data);
        // Rows are grouped per page in page order: i1 holds its highlight, and i2 holds the
        // bookmark plus its highlight.
        assertEquals("i1:1 i2:2", shown(player));
        ExpandableListAdapter list = ((ExpandableListView) OpenBook.find(player.findViewById(R.id.player_panel_content),
                ExpandableListView.class)).getExpandableListAdapter();
        assertEquals(hello.getLocalID(), ((HighlightVO) list.getChild(0, 0)).getLocalID());
        // Within a page the bookmark comes first, at child 0.
        assertEquals("Second page", ((BookMarkVO) list.getChild(1, 0)).getBookmarkTitle());

        OpenBook.click(player, R.string.player_sort);
        PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The sort popup reuses the new_note and my_data ids for its two items. new_note orders
        // the pages by date, putting i2 before i1, and my_data restores page order.
        sort.getContentView().findViewById(R.id.new_note).performClick();
        assertFalse(sort.isShowing());
        assertEquals("i2:2 i1:1", shown(player));
        OpenBook.click(player, R.string.player_sort);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.my_data).performClick();
        assertEquals("i1:1 i2:2", shown(player));

        OpenBook.click(player, R.string.player_filter);
        RecyclerView colours = OpenBook.find(player.findViewById(R.id.player_panel_content), RecyclerView.class);
        // Ticking the fourth colour row leaves only page i2, with both its rows, and settle lets
        // the list refresh before it is read.
        OpenBook.row(colours, 3).findViewById(R.id.filter_check).performClick();
        ReactHost.settle();
        assertEquals("i2:2", shown(player));
    }

    @Test
    public void theExportWritesThePickedColoursNotesAndImagesToAPdfInPageOrder() throws Exception {
        Map<String, MockResponse> answers = OpenBook.answers();
        answers.put("/fetchnoteimage?img=img-1", new MockResponse().setBody(OpenBook.png()));
        MockWebServer server = OpenBook.server(answers);
        PlayerActivity player = OpenBook.open("fixed-book", server.url("/gpe").toString());
        // There are three highlights: green on i1, pink on i2 with text and image img-1, and
        // orange on i2. The export picks only green and pink, so the orange one must be left out.
        OpenBook.highlight("i2", "Second", "#E94E87", "2025-03-03 10:00:00",
                "{\"content\":[{\"type\":\"text\",\"value\":\"Look at this\"},{\"type\":\"image\",\"url\":\"img-1\"}]}");
        OpenBook.highlight("i1", "Hello", "#82DB4F", "2025-03-02 10:00:00", "");
        OpenBook.highlight("i2", "Orange words", "#E97C3D", "2025-03-04 10:00:00", "");

        OpenBook.click(player, R.string.player_my_data);
        OpenBook.click(player, R.string.player_export);
        // The export dialog is a DialogFragment tagged "export", and its view holds the
        // checkboxes.
        View dialog = ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("export")).requireView();
        ((CheckBox) dialog.findViewById(R.id.text_page_all)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.color_green)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.color_pink)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.include_page_no)).setChecked(true);
        // Earlier started intents are cleared so the wait below sees only the view intent that the
        // export starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        dialog.findViewById(R.id.button_export_pdf).performClick();
        // Starting the view intent is the export's last visible step, so the PDF is written once
        // it appears.
        OpenBook.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        // The note image is fetched from the service to be drawn into the PDF.
        RecordedRequest image = OpenBook.request(server, "/fetchnoteimage");
        assertEquals("/gpe/reading/acid/7/sid/4/kitabooId/42/fetchnoteimage?img=img-1", image.getPath());
        assertEquals("gpe-token", image.getHeader("x-at"));
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The export writes exactly one PDF into the Documents folder.
        File[] written = player.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).listFiles();
        assertEquals(1, written.length);
        try (PDDocument pdf = PDDocument.load(written[0])) {
            assertEquals(1, pdf.getNumberOfPages());
            boolean noteImage = false;
            // The note image is found among the page's image XObjects by its 40 by 30 size, the
            // size the viewer test also reads from OpenBook.png.
            for (COSName name : pdf.getPage(0).getResources().getXObjectNames()) {
                PDXObject object = pdf.getPage(0).getResources().getXObject(name);
                noteImage |= object instanceof PDImageXObject && ((PDImageXObject) object).getWidth() == 40
                        && ((PDImageXObject) object).getHeight() == 30;
            }
            assertTrue(noteImage);
            // Whitespace is collapsed so that line breaks in the extracted text do not split the
            // phrases searched for.
            String text = new PDFTextStripper().getText(pdf).replaceAll("\\s+", " ");
            // The headings "Página i1" and "Página i2" come before their highlights, in page
            // order, even though i2's highlight was added first. The note text follows its
            // highlight.
            assertTrue(text, text.indexOf("Página i1") < text.indexOf("Hello"));
            assertTrue(text, text.indexOf("Hello") < text.indexOf("Página i2"));
            assertTrue(text, text.indexOf("Página i2") < text.indexOf("Second"));
            assertTrue(text, text.indexOf("Second") < text.indexOf("Look at this"));
            // Orange was not ticked, so its highlight is absent.
            assertFalse(text, text.contains("Orange words"));
        }
        server.shutdown();
    }

    @Test
    public void aNoteWithAnImageInMyDataOpensTheImageViewerOnTheImageFromTheNoteService() throws Exception {
        Map<String, MockResponse> answers = OpenBook.answers();
        answers.put("/fetchnoteimage?img=img-1", new MockResponse().setBody(OpenBook.png()));
        MockWebServer server = OpenBook.server(answers);
        PlayerActivity player = OpenBook.open("fixed-book", server.url("/gpe").toString());
        OpenBook.highlight("i1", "Hello", "#82DB4F", "2025-03-02 10:00:00",
                "{\"content\":[{\"type\":\"image\",\"url\":\"img-1\"}]}");

        OpenBook.click(player, R.string.player_my_data);
        ExpandableListView list = OpenBook.find(player.findViewById(R.id.player_panel_content), ExpandableListView.class);
        list.expandGroup(0);
        // With group 0 expanded, flat position 1 is its first child: the highlight whose note is
        // only an image.
        list.performItemClick(null, 1, 0);
        Intent viewer = shadowOf(player).getNextStartedActivity();
        assertEquals(MyDataImageViewer.class.getName(), viewer.getComponent().getClassName());
        // The viewer is given the image hash rather than the picture, and it fetches the image
        // itself.
        assertEquals("img-1", viewer.getStringExtra("image_id"));

        // The viewer is built from the recorded intent, and creating it sends the fetch checked
        // next.
        MyDataImageViewer shown = Robolectric.buildActivity(MyDataImageViewer.class, viewer).setup().get();
        RecordedRequest image = OpenBook.request(server, "/fetchnoteimage");
        assertEquals("/gpe/reading/acid/7/sid/4/kitabooId/42/fetchnoteimage?img=img-1", image.getPath());
        assertEquals("gpe-token", image.getHeader("x-at"));
        OpenBook.settleUntil(() -> ((ImageView) shown.findViewById(R.id.note_image_view)).getDrawable() != null);
        Drawable picture = ((ImageView) shown.findViewById(R.id.note_image_view)).getDrawable();
        // The drawable keeps the fetched image's 40 by 30 size.
        assertEquals(40, picture.getIntrinsicWidth());
        assertEquals(30, picture.getIntrinsicHeight());
        server.shutdown();
    }

    @Test
    public void theNotesPopupOpensANewNoteOnThePageShownAndMyData() throws Exception {
        PlayerActivity player = OpenBook.open("fixed-book", "http://127.0.0.1:9/proxy");

        OpenBook.click(player, R.string.player_notes);
        PopupWindow notes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // This popup also reuses the new_note and my_data ids. new_note opens an empty note editor
        // on the page shown, i1.
        notes.getContentView().findViewById(R.id.new_note).performClick();
        assertFalse(notes.isShowing());
        View window = player.getWindow().getDecorView();
        OpenBook.find(window, EditTextImage.class).setText("On the first page");
        window.findViewById(R.id.text_save).performClick();
        ReactHost.settle();
        HighlightVO note = DatabaseManager.getInstance(player).getHighlight(OpenBook.USER, OpenBook.BOOK).get(0);
        assertEquals("i1", note.getFolioID());
        // A note created from the popup is stored in the same JSON form as one made from a
        // highlight.
        assertEquals("{\"content\":[{\"type\":\"text\",\"value\":\"On the first page\"}]}", note.getNoteData());

        OpenBook.click(player, R.string.player_notes);
        // my_data here opens the My Data panel, which now lists the new note under i1.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.my_data).performClick();
        assertEquals("i1:1", shown(player));
    }

    /** Picks a date in the export dialog's date field with the date picker. */
    private static void pickDate(View dialog, int field, int year, int month, int day) {
        dialog.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March. The field then shows the date day
        // first, as in 02/03/2025.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper runs the picker's callback, so the field is filled before the next
        // step.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theExportsPageRangeSkipsPagesWithoutANumberAndItsDateRangeMayBeOneDay() throws Exception {
        PlayerActivity player = OpenBook.open("fixed-book", "http://127.0.0.1:9/proxy");
        // Folio i1 has no page number, so the range 1 to 5 drops it. Page 7 lies outside the
        // range, and page 4 lies inside it but is dated 5 March, outside the date range.
        OpenBook.highlight("i1", "Front matter", "#82DB4F", "2025-03-02 12:00:00", "");
        OpenBook.highlight("3", "On three", "#82DB4F", "2025-03-02 12:00:00", "");
        OpenBook.highlight("7", "On seven", "#82DB4F", "2025-03-02 12:00:00", "");
        OpenBook.highlight("4", "Days later", "#82DB4F", "2025-03-05 12:00:00", "");

        OpenBook.click(player, R.string.player_my_data);
        OpenBook.click(player, R.string.player_export);
        View dialog = ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("export")).requireView();
        ((CheckBox) dialog.findViewById(R.id.select_all_color)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.filter_page_start)).setText("1");
        ((EditText) dialog.findViewById(R.id.filter_page_end)).setText("5");
        // Start and end fall on the same day. A highlight at noon that day is still exported, so
        // the end date covers the whole day.
        pickDate(dialog, R.id.note_start_date, 2025, 2, 2);
        pickDate(dialog, R.id.note_end_date, 2025, 2, 2);
        assertEquals("02/03/2025", ((EditText) dialog.findViewById(R.id.note_end_date)).getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        dialog.findViewById(R.id.button_export_pdf).performClick();
        OpenBook.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        File[] written = player.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).listFiles();
        assertEquals(1, written.length);
        try (PDDocument pdf = PDDocument.load(written[0])) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text, text.contains("On three"));
            assertFalse(text, text.contains("Front matter") || text.contains("On seven") || text.contains("Days later"));
        }
    }

    @Test
    public void aMyDataRowUnderItsPagesBookmarkTakesTheReaderToThatPage() throws Exception {
        PlayerActivity player = OpenBook.open("fixed-book", "http://127.0.0.1:9/proxy");
        OpenBook.bookmark("i2", "Second page", "2025-03-01 09:00:00");
        OpenBook.highlight("i2", "Second", "#E94E87", "2025-03-03 10:00:00", "");

        OpenBook.click(player, R.string.player_my_data);
        ExpandableListView list = OpenBook.find(player.findViewById(R.id.player_panel_content), ExpandableListView.class);
        list.expandGroup(0);
        // With group 0 (page i2) expanded, flat position 0 is the group, 1 is the bookmark and 2
        // is the highlight.
        list.performItemClick(null, 2, 0);
        ReactHost.settle();
        // Choosing a row closes the panel and moves the reader to that row's page.
        assertEquals(View.GONE, player.findViewById(R.id.player_panel).getVisibility());
        assertEquals("i2", SDKManager.getInstance().getCurrentFolioId());
    }
}
