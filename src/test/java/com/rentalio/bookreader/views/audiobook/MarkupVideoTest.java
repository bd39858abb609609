/*
 * Checks that an inline plain video link on a book page opens the markup full-screen player with
 * the clip's absolute path and the book and link ids. It also checks that closing that player
 * returns to the page with the inline video still playing. openInlineVideo builds the book copy,
 * starts the video and passes the activity out through a one-element array. The test finds the
 * video's controls among the window manager's views, follows the recorded intent into a
 * full-screen activity built with Robolectric, closes it, and delivers its result back to the
 * reader.
 */
package com.rentalio.bookreader.views.audiobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;

import com.rentalio.bookreader.renderer.PageView;
import com.rentalio.bookreader.views.link.InlineVideoPlayer;
import com.rentalio.epubreader.R;
import com.rentalio.reader.kitaboosdkrenderer.PlayerActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

import db.LinkDatabase;
import pt.pelbelix.ebooks.reader.example.ReactHost;

@RunWith(RobolectricTestRunner.class)
public class MarkupVideoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A fixed book whose first page has only an inline video link; the page is given its links
     * as the reader gives them (setLinks), and the video's play button plays it in the page.
     */
    private InlineVideoPlayer openInlineVideo(PlayerActivity[] activity) throws Exception {
        File book = tmp.newFolder("fixed-book");
        FileUtils.copyDirectory(new File("example/books/fixed-book"), book);
        // The clip goes to the path the link row names and is given a 60 000 ms length; that
        // length comes back later as the full-screen player's duration.
        File clip = new File(book, "assets/links/clip.mp4");
        FileUtils.copyFile(new File("example/books/video-book/video1.mp4"), clip);
        MediaBooks.media(clip, 60_000);
        String links = new File(book, "assets/xml-bin/xml.sqlite").getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(links, null, SQLiteDatabase.OPEN_READWRITE);
        // Every link of page i1 is removed first, so the inserted row, with id 3, is the page's
        // only link.
        db.execSQL("DELETE FROM Link WHERE FolioID = 'i1'");
        // The target is stored relative to the book, but the full-screen intent is expected to
        // carry it as an absolute path under the temporary folder.
        db.execSQL("INSERT INTO Link VALUES (3, 1, 'i1', 'video', 'none', '40;100;160;90', 'assets/links/clip.mp4',"
                + " 'isInline:true', 'Clip', '', '')");
        db.close();
        activity[0] = new ReactHost().init("http://127.0.0.1:9/proxy", "http://127.0.0.1:9/")
                .openBook(book.getAbsolutePath(), null).get();
        PageView page = MediaBooks.find((ViewGroup) activity[0].getWindow().getDecorView(), PageView.class);
        LinkDatabase linkDatabase = LinkDatabase.open(activity[0], links);
        // The 42 given here is the value the full-screen intent is later expected to carry as
        // bookID.
        page.setLinks(linkDatabase.getLinks("i1", false, "", 42));
        linkDatabase.close();
        ReactHost.settle();
        InlineVideoPlayer video = MediaBooks.find(page.getAssetsViewGroup(), InlineVideoPlayer.class);
        video.findViewById(R.id.playPauseOneTime).performClick();
        ReactHost.settle();
        return video;
    }

    @Test
    public void inlineVideoGoesFullScreenAndComesBackToThePage() throws Exception {
        // The one-element array lets openInlineVideo hand back the activity while it returns the
        // video.
        PlayerActivity[] activity = new PlayerActivity[1];
        InlineVideoPlayer video = openInlineVideo(activity);
        assertTrue(video.isPlaying());

        // The controls are taken as the last view the window manager added, not from the
        // activity's own view tree.
        ShadowWindowManagerImpl windows = Shadow.extract(activity[0].getSystemService(Context.WINDOW_SERVICE));
        View controls = windows.getViews().get(windows.getViews().size() - 1);
        controls.findViewById(R.id.fullscreen).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity[0]).getNextStartedActivityForResult();
        // Request code 1004 must come back unchanged for the later receiveResult to match this
        // request.
        assertEquals(1004, started.requestCode);
        assertEquals(CustomMarkupBookPlayerActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(new File(tmp.getRoot(), "fixed-book/assets/links/clip.mp4").getAbsolutePath(),
                started.intent.getStringExtra("videoUrl"));
        assertEquals(42, started.intent.getLongExtra("bookID", 0));
        assertEquals(3, started.intent.getLongExtra("linkID", 0));

        // The full-screen activity is built from the recorded intent and brought through setup, as
        // a real launch would do.
        ActivityController<CustomMarkupBookPlayerActivity> fullScreen =
                Robolectric.buildActivity(CustomMarkupBookPlayerActivity.class, started.intent).setup();
        ReactHost.settle();
        CustomMarkupBookPlayer player = fullScreen.get().getCustomMarkupVideoBookPlayer();
        assertEquals(60_000, player.getSimpleExoPlayer().getDuration());
        // playWhenReady set to true means the full-screen player starts playing on its own.
        assertTrue(player.getSimpleExoPlayer().getPlayWhenReady());
        MediaBooks.play(10_000);

        fullScreen.get().findViewById(R.id.close_btn).performClick();
        assertTrue(fullScreen.get().isFinishing());
        ShadowActivity result = shadowOf(fullScreen.get());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // The close button must finish the activity with RESULT_OK and a close flag set to true.
        assertTrue(result.getResultIntent().getBooleanExtra("close", false));
        fullScreen.pause().stop().destroy();

        // Once the result is delivered, the inline video must play again and the reader must stay
        // open.
        shadowOf(activity[0]).receiveResult(started.intent, result.getResultCode(), result.getResultIntent());
        ReactHost.settle();
        assertTrue(video.isPlaying());
        assertFalse(activity[0].isFinishing());
    }
}
