/*
 * Checks, under Robolectric, that an inline Kaltura video on a book page keeps its caption choice
 * and its playback place when it goes full screen and comes back. The test first registers a media
 * entry that has two text tracks. It then rewrites the copied book's link table so that page i1
 * holds one inline kaltura_video link, opens the book through ReactHost and hands the page its
 * links. It picks a caption inline, starts the full-screen player from the intent the page fires,
 * and checks the choice there. Finally it closes that player and feeds its result back to the
 * reader activity. The helpers read the caption rows, count Kaltura views, and lay out the caption
 * list so its rows can be read.
 */
package com.rentalio.bookreader.views.audiobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kaltura.playkit.PKMediaEntry;
import com.kaltura.playkit.player.TextTrack;
import com.kaltura.tvplayer.KalturaOvpPlayer;
import com.rentalio.bookreader.renderer.PageView;
import com.rentalio.bookreader.views.link.InlineVideoPlayer;
import com.rentalio.reader.kitaboosdkrenderer.PlayerActivity;
import com.rentalio.reader.kitaboosdkrenderer.R;
import com.rentalio.reader.kitaboosdkrenderer.views.CustomKalturaVideoPlayer;
import com.rentalio.reader.kitaboosdkrenderer.views.CustomKalturaVideoView;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;

import db.LinkDatabase;
import pt.pelbelix.ebooks.reader.example.ReactHost;

@RunWith(RobolectricTestRunner.class)
public class KalturaVideoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The caption list's row texts, and the row whose selected mark shows. */
    private static String captions(View controls) {
        RecyclerView list = controls.findViewById(R.id.cc_adapter);
        StringBuilder rows = new StringBuilder();
        // Rows are reached through their view holders, so the list must already be measured and
        // laid out; openCaptions does this, and a row the layout has not bound has no holder.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Each row reads as its track name, followed by * when its selected icon is visible.
            // So "none* English Français" means the none row is the chosen one.
            rows.append(((TextView) row.findViewById(R.id.tvTrackName)).getText())
                    .append(row.findViewById(R.id.selected_icon).getVisibility() == View.VISIBLE ? "*" : "").append(' ');
        }
        // trim drops the space appended after the last row.
        return rows.toString().trim();
    }

    /** The Kaltura views the inline player holds. */
    private static int kalturaViews(ViewGroup inline) {
        int count = 0;
        for (int i = 0; i < inline.getChildCount(); i++) {
            // Only direct children are counted. The test uses this to check that the return from
            // full screen leaves exactly one Kaltura view in the inline player.
            count += inline.getChildAt(i) instanceof CustomKalturaVideoView ? 1 : 0;
        }
        return count;
    }

    private static void openCaptions(View controls, int button) {
        // After the caption button is clicked, the list is measured and laid out at exactly 800 by
        // 800 pixels, so that captions() finds a bound view holder for every row.
        controls.findViewById(button).performClick();
        RecyclerView list = controls.findViewById(R.id.cc_adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 800);
    }

    @Test
    public void kalturaInlineVideoTakesItsCaptionChoiceToFullScreenAndBack() throws Exception {
        // The entry id 1_kal must match the 1_kal target of the link row inserted below. Its two
        // text tracks, plus a none row, give the three caption rows asserted later.
        KalturaOvpPlayer.putMediaEntry(new PKMediaEntry("1_kal", 120_000, Arrays.asList(
                new TextTrack("en", "en", "English"), new TextTrack("fr", "fr", "Français"))));
        File book = tmp.newFolder("fixed-book");
        // The example book is copied into the temporary folder, so the SQL edits below only change
        // the copy.
        FileUtils.copyDirectory(new File("example/books/fixed-book"), book);
        String links = new File(book, "assets/xml-bin/xml.sqlite").getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(links, null, SQLiteDatabase.OPEN_READWRITE);
        // Every link of page i1 is removed first, so the page holds only the inserted link. That
        // link's id 5 is asserted later as the linkID extra of the full-screen intent.
        db.execSQL("DELETE FROM Link WHERE FolioID = 'i1'");
        db.execSQL("INSERT INTO Link VALUES (5, 1, 'i1', 'kaltura_video', 'none', '40;100;160;90', '1_kal',"
                + " 'isInline:true', 'Clip', '', '')");
        db.close();
        // openBook hands back an activity controller, and get() gives the reader's PlayerActivity.
        PlayerActivity activity = new ReactHost().init("http://127.0.0.1:9/proxy", "http://127.0.0.1:9/")
                .openBook(book.getAbsolutePath(), null).get();
        PageView page = MediaBooks.find((ViewGroup) activity.getWindow().getDecorView(), PageView.class);
        LinkDatabase linkDatabase = LinkDatabase.open(activity, links);
        page.setLinks(linkDatabase.getLinks("i1", false, "", 42));
        linkDatabase.close();
        ReactHost.settle();
        InlineVideoPlayer inline = MediaBooks.find(page.getAssetsViewGroup(), InlineVideoPlayer.class);
        // The play button id comes from the epubreader R, not from the kitaboosdkrenderer R
        // imported for the rest of this test.
        inline.findViewById(com.rentalio.epubreader.R.id.playPauseOneTime).performClick();
        // Advancing the main looper by 3 000 ms lets the inline player load before its Kaltura
        // view is looked up.
        MediaBooks.play(3_000);
        CustomKalturaVideoView view = MediaBooks.find(inline, CustomKalturaVideoView.class);
        assertEquals("1_kal", view.getEntryID());

        // the caption choice in the page
        View controls = view.findViewById(R.id.playerControls_view);
        openCaptions(controls, R.id.inline_text_cc);
        // Before any choice, the none row carries the mark.
        assertEquals("none* English Français", captions(controls));
        ((RecyclerView) controls.findViewById(R.id.cc_adapter)).findViewHolderForAdapterPosition(2)
                .itemView.findViewById(R.id.tvTrackName).performClick();
        // Row 2 is Français, after none and English. The clock then runs 20 000 ms, and the
        // position must pass 20 000, so playback went on through the choice.
        MediaBooks.play(20_000);
        assertTrue(view.getCurrentPosition() > 20_000);

        // full screen: the same entry, caption and place
        controls.findViewById(R.id.text_full_screen).performClick();
        // The shadow records the full-screen request instead of launching it, so the intent can be
        // checked and then used to build the activity by hand.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CustomKalturaVideoPlayer.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("1_kal", started.intent.getStringExtra("entry_id"));
        assertTrue(started.intent.getBooleanExtra("isInline", false));
        assertEquals(5, started.intent.getLongExtra("linkID", 0));
        // The inline position at the switch is held here; the inline view must still report it
        // after the full-screen player has run 5 000 ms.
        long held = view.getCurrentPosition();
        ActivityController<CustomKalturaVideoPlayer> fullScreen =
                Robolectric.buildActivity(CustomKalturaVideoPlayer.class, started.intent).setup();
        MediaBooks.play(5_000);
        View fullControls = fullScreen.get().findViewById(R.id.playerControls);
        openCaptions(fullControls, R.id.text_cc);
        // The full-screen list must mark Français, so the choice travelled with the intent.
        assertEquals("none English Français*", captions(fullControls));
        assertEquals(held, view.getCurrentPosition());

        // Closing must finish with RESULT_OK and an is_kaltura_inline flag set to true; the
        // activity is then taken through pause, stop and destroy.
        fullScreen.get().findViewById(R.id.close_btn).performClick();
        ShadowActivity result = shadowOf(fullScreen.get());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertTrue(result.getResultIntent().getBooleanExtra("is_kaltura_inline", false));
        fullScreen.pause().stop().destroy();

        // back in the page, the inline player plays on with the caption
        shadowOf(activity).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
        MediaBooks.play(3_000);
        assertEquals(1, kalturaViews(inline));
        CustomKalturaVideoView back = MediaBooks.find(inline, CustomKalturaVideoView.class);
        View backControls = back.findViewById(R.id.playerControls_view);
        openCaptions(backControls, R.id.inline_text_cc);
        assertEquals("none English Français*", captions(backControls));
        // After 3 000 ms more, the returned player must be past the held position, so it resumed
        // rather than restarting.
        assertTrue(back.getCurrentPosition() > held);
    }
}
