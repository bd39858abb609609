/*
 * Drives the audiobook player in PlayerActivity on books that MediaBooks copies into the temporary
 * folder, each given a length in milliseconds. MediaBooks.play advances playback time instead of
 * the test waiting for it. Each test opens its own book and works one control: play, chapters,
 * bookmarks, speed, the sleep timer or the sample limit. It then checks the player's state, the
 * labels shown and what is stored in the database. Positions are in milliseconds, while seek-bar
 * progress and saved bookmark times are in seconds.
 */
package com.rentalio.bookreader.views.audiobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentalio.commons.Constants.PlayerUIConstants;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.reader.kitaboosdkrenderer.Activities.PurchaseAudioBookActivity;
import com.rentalio.reader.kitaboosdkrenderer.PlayerActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pt.pelbelix.ebooks.reader.ShadowArguments;
import pt.pelbelix.ebooks.reader.example.ReactHost;

@RunWith(RobolectricTestRunner.class)
public class AudioBookTest {

    /**
     * Each test gets a fresh folder, so its copied book, and any edit to mediabook.json, starts
     * from the same files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playAndPause() throws Exception {
        // A length of 600_000 ms shows as an end time of 10:00, and playback has already started
        // once the book opens.
        PlayerActivity activity = MediaBooks.open(MediaBooks.copy(tmp.getRoot(), "audio-book", 600_000));
        CustomAudioBookPlayers player = MediaBooks.player(activity);
        TextView playPause = activity.findViewById(R.id.audioPlayPauseButtonTextView);
        SeekBar seekBar = activity.findViewById(R.id.audioSeekBar);
        assertEquals("10:00", ((TextView) activity.findViewById(R.id.endTimeTextView)).getText().toString());
        assertTrue(player.getPlaying());
        assertEquals(PlayerUIConstants.DOWNLOAD_PAUSE_IC_TEXT, playPause.getText().toString());

        // Positions are measured from this value, not from zero.
        long start = player.getCurrentPosition();
        MediaBooks.play(5_000);
        // Pausing after 5 s means the next 5 s of play time must not move the position.
        playPause.performClick();
        MediaBooks.play(5_000);
        assertEquals(PlayerUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT, playPause.getText().toString());
        assertFalse(player.getPlaying());
        // Only the first 5 s count, within 20 ms.
        assertEquals(start + 5_000, player.getCurrentPosition(), 20);
        // Progress is in whole seconds, so 5 000 ms gives 5.
        assertEquals(5, seekBar.getProgress());

        // Resuming adds 2.5 s, for 7 500 ms in all.
        playPause.performClick();
        MediaBooks.play(2_500);
        assertTrue(player.getPlaying());
        assertEquals(start + 7_500, player.getCurrentPosition(), 20);
        // the seek bar follows every 300 ms: its last refresh was at 7.4 s
        assertEquals(7, seekBar.getProgress());
    }

    /**
     * Native graphics mode lays out and measures text, which the line-count and row-height checks
     * need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chapterJumpByTheNextButtonAndTheChapterList() throws Exception {
        PlayerActivity activity = MediaBooks.open(MediaBooks.copy(tmp.getRoot(), "audio-book", 600_000));
        CustomAudioBookPlayers player = MediaBooks.player(activity);
        TextView title = activity.findViewById(R.id.audioTitleTextView);
        TextView chapterOf = activity.findViewById(R.id.chapterOfTextView);
        // Some play time comes first, so a position of 0 after the jump shows that the new chapter
        // starts from its beginning.
        MediaBooks.play(3_000);

        activity.findViewById(R.id.nextAudioTextView).performClick();
        ReactHost.settle();
        assertEquals("chapter2.mp3", player.getPlayingUrl());
        assertEquals("Chapter two", title.getText().toString());
        assertEquals("Chapter 2 of 2", chapterOf.getText().toString());
        // A chapter change starts the new file at 0 and keeps playing.
        assertEquals(0, player.getCurrentPosition());
        assertTrue(player.getPlaying());

        MediaBooks.toolbarButton(activity, com.rentalio.reader.kitaboosdkrenderer.R.string.player_chapters).performClick();
        RecyclerView chapters = activity.findViewById(R.id.rvLists);
        assertEquals(Arrays.asList("Chapter one", "Chapter two"), MediaBooks.rows(chapters, R.id.chapterTitleTextView));
        // each row shows its title on one line, at a row's height
        for (int i = 0; i < 2; i++) {
            View row = chapters.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(1, ((TextView) row.findViewById(R.id.chapterTitleTextView)).getLineCount());
            // A row must be less than 1600 / 8 = 200 px high.
            assertTrue(row.getHeight() < 1600 / 8);
        }
        // Going back to row 0 also restarts at 0, not at the point where chapter 1 was left.
        MediaBooks.clickRow(chapters, 0);
        ReactHost.settle();
        assertEquals("chapter1.mp3", player.getPlayingUrl());
        assertEquals("Chapter one", title.getText().toString());
        assertEquals("Chapter 1 of 2", chapterOf.getText().toString());
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void thePlayingChaptersTitleShowsLightOnItsDarkBand() throws Exception {
        PlayerActivity activity = MediaBooks.open(MediaBooks.copy(tmp.getRoot(), "audio-book", 600_000));
        TextView title = activity.findViewById(R.id.audioTitleTextView);
        assertEquals("Chapter one", title.getText().toString());
        // The title's background is a plain ColorDrawable, and its colour is the band.
        int band = ((ColorDrawable) title.getBackground()).getColor();
        // Color.luminance runs from 0 for black to 1 for white, so the text must be lighter than
        // its band by more than half that range.
        assertTrue(Color.luminance(title.getCurrentTextColor()) - Color.luminance(band) > 0.5f);
    }

    @Test
    public void bookmarkAddedAndListed() throws Exception {
        PlayerActivity activity = MediaBooks.open(MediaBooks.copy(tmp.getRoot(), "audio-book", 600_000));
        // The book plays for 30 s and is then paused, so the bookmark is taken at 00:30.
        MediaBooks.play(30_000);
        activity.findViewById(R.id.audioPlayPauseButtonTextView).performClick();

        activity.findViewById(R.id.audioBookMarkTextViewView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the current position as mm:ss.
        assertEquals("00:30", ((TextView) dialog.findViewById(R.id.audioBookMarkDurationTextView)).getText().toString());
        ((EditText) dialog.findViewById(R.id.audioBookMarkEditText)).setText("Lighthouse");
        dialog.findViewById(R.id.addBookMarkButton).performClick();
        assertFalse(dialog.isShowing());

        MediaBooks.toolbarButton(activity, com.rentalio.reader.kitaboosdkrenderer.R.string.player_bookmarks).performClick();
        RecyclerView list = activity.findViewById(R.id.chaptersRecyclerView);
        // A bookmark row joins the chapter name and the typed name with " : ".
        assertEquals(Collections.singletonList("Chapter one : Lighthouse"), MediaBooks.rows(list, R.id.bookMarkTitleTextView));
        assertTrue(MediaBooks.rows(list, R.id.bookMarkDurationTextView).get(0).startsWith("00:30"));
        List<BookMarkVO> saved = DatabaseManager.getInstance(activity).getBookMarks(1001, 42);
        assertEquals(1, saved.size());
        // The stored time is in seconds, 30, while positions elsewhere are in milliseconds.
        assertEquals(30, saved.get(0).getCurrentTime());
        assertEquals("Chapter one", saved.get(0).getChaptername());
    }

    @Test
    public void narrationSpeedAppliedFromThePopup() throws Exception {
        PlayerActivity activity = MediaBooks.open(MediaBooks.copy(tmp.getRoot(), "audio-book", 600_000));
        CustomAudioBookPlayers player = MediaBooks.player(activity);
        TextView speed = activity.findViewById(R.id.audioSpeedTextView);
        assertEquals("1.0x", speed.getText().toString());

        speed.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Row 4 of the speed list is the one shown as 1.5x once applied.
        MediaBooks.clickRow(dialog.findViewById(R.id.speedRecyclerView), 4);
        dialog.findViewById(R.id.applySpeedButton).performClick();
        assertEquals("1.5x", speed.getText().toString());
        long before = player.getCurrentPosition();
        MediaBooks.play(10_000);
        // At 1.5x, 10 000 ms of play time moves the position exactly 15 000 ms.
        assertEquals(before + 15_000, player.getCurrentPosition());
    }

    @Test
    public void sleepTimerPausesWhenItRunsOut() throws Exception {
        // The book lasts 30 minutes, longer than the 15-minute timer, so the timer runs out before
        // the audio does.
        PlayerActivity activity = MediaBooks.open(MediaBooks.copy(tmp.getRoot(), "audio-book", 1_800_000));
        CustomAudioBookPlayers player = MediaBooks.player(activity);
        TextView label = activity.findViewById(R.id.tvSleepTime);

        MediaBooks.toolbarButton(activity, R.string.audio_book_timer_title).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Off", "15 minutes", "30 minutes", "45 minutes", "60 minutes", "Custom timer"),
                MediaBooks.rows(dialog.findViewById(R.id.rvTimer), R.id.sleepTimerTitleTextView));
        // Row 1 is "15 minutes".
        MediaBooks.clickRow(dialog.findViewById(R.id.rvTimer), 1);
        dialog.findViewById(R.id.applyTimerButton).performClick();
        MediaBooks.play(60_000);
        assertEquals(View.VISIBLE, label.getVisibility());
        // After one minute of the fifteen, the label shows the 14:00 left.
        assertEquals("14:00", label.getText().toString());
        assertTrue(player.getPlaying());

        // The remaining 14 minutes end the timer: playback pauses and the label is hidden.
        MediaBooks.play(14 * 60_000);
        assertFalse(player.getPlaying());
        assertEquals(View.GONE, label.getVisibility());
        long stopped = player.getCurrentPosition();
        MediaBooks.play(10_000);
        // The position stays where the timer stopped it, so the pause holds.
        assertEquals(stopped, player.getCurrentPosition());
    }

    @Test
    public void aSleepTimerLeavesTheSpeedAsItWas() throws Exception {
        PlayerActivity activity = MediaBooks.open(MediaBooks.copy(tmp.getRoot(), "audio-book", 600_000));
        CustomAudioBookPlayers player = MediaBooks.player(activity);
        MediaBooks.toolbarButton(activity, R.string.audio_book_timer_title).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        MediaBooks.clickRow(dialog.findViewById(R.id.rvTimer), 1);
        dialog.findViewById(R.id.applyTimerButton).performClick();

        // Moving to the next chapter while a timer runs keeps the speed at 1.0x.
        activity.findViewById(R.id.nextAudioTextView).performClick();
        ReactHost.settle();
        assertEquals("chapter2.mp3", player.getPlayingUrl());
        assertEquals("1.0x", ((TextView) activity.findViewById(R.id.audioSpeedTextView)).getText().toString());
        MediaBooks.play(10_000);
        // From chapter 2's start at 0, 10 s of play moves exactly 10 000 ms, the 1.0x rate.
        assertEquals(10_000, player.getCurrentPosition());
    }

    @Test
    @Config(shadows = ShadowArguments.class)
    public void sampleBookStopsAtItsShareAndOpensThePurchasePrompt() throws Exception {
        File book = MediaBooks.copy(tmp.getRoot(), "audio-book", 60_000);
        File json = new File(book, "mediabook.json");
        // The sample settings become the first member of mediabook.json by replacing its first
        // "{", which is escaped because a bare brace is special in a regular expression; 50
        // percent of the 60 000 ms book is 30 000 ms.
        FileUtils.writeStringToFile(json, FileUtils.readFileToString(json, StandardCharsets.UTF_8).replaceFirst("\\{",
                "{\"sample\": {\"percentage\": 50, \"acceptURL\": \"http://127.0.0.1:9/buy\", \"continueText\": \"Buy\","
                        + " \"closeText\": \"Close book\"},"), StandardCharsets.UTF_8);
        PlayerActivity activity = MediaBooks.open(book);
        CustomAudioBookPlayers player = MediaBooks.player(activity);
        // At 29 s, inside the 30 s share, the book still plays and no prompt has started.
        MediaBooks.play(29_000);
        assertTrue(player.getPlaying());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Two more seconds pass the 30 s mark, so playback stops and PurchaseAudioBookActivity is
        // started.
        MediaBooks.play(2_000);
        assertFalse(player.getPlaying());
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseAudioBookActivity.class.getName(), prompt.getComponent().getClassName());
        PurchaseAudioBookActivity purchase = Robolectric.buildActivity(PurchaseAudioBookActivity.class, prompt).setup().get();
        assertEquals("Buy", ((TextView) purchase.findViewById(R.id.button_continue)).getText().toString());
        // The close view finishes only the prompt, and the book stays open.
        purchase.findViewById(R.id.close).performClick();
        assertTrue(purchase.isFinishing());
        assertFalse(activity.isFinishing());

        // Playing on is stopped again at once; Continue only opens the store page.
        activity.findViewById(R.id.audioPlayPauseButtonTextView).performClick();
        // Pressing play after the share is used stops again within 1.5 s and starts another
        // prompt, which is built next.
        MediaBooks.play(1_500);
        assertFalse(player.getPlaying());
        purchase = Robolectric.buildActivity(PurchaseAudioBookActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Continue starts a VIEW intent on acceptURL and leaves the player stopped.
        purchase.findViewById(R.id.button_continue).performClick();
        Intent store = shadowOf(purchase).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://127.0.0.1:9/buy", store.getDataString());
        assertFalse(player.getPlaying());

        // Closing the book queues its reading data for upload.
        purchase = Robolectric.buildActivity(PurchaseAudioBookActivity.class, prompt).setup().get();
        // Unlike close, button_close finishes the player activity as well.
        purchase.findViewById(R.id.button_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
