/*
 * Exercises the video book player opened from the video-book sample. It covers switching captions
 * on and off and choosing their language, video quality from the more menu, moving on once a video
 * ends, the chapter list, the top bar's controls, the title and time labels, and closing by the
 * back button. Each test copies the sample with 60 000 ms media and sometimes first edits its
 * mediabook.json or adds caption files. It then opens the book through MediaBooks, which returns
 * the service's ExoPlayer. A track listener keeps the latest selection, so caption checks can read
 * entry 2, the text track.
 */
package com.rentalio.bookreader.views.audiobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rentalio.commons.Constants.PlayerUIConstants;
import com.rentalio.epubreader.R;
import com.rentalio.exoplayer3.Player;
import com.rentalio.exoplayer3.SimpleExoPlayer;
import com.rentalio.exoplayer3.source.TrackGroupArray;
import com.rentalio.exoplayer3.trackselection.TrackSelectionArray;
import com.rentalio.reader.kitaboosdkrenderer.PlayerActivity;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import pt.pelbelix.ebooks.reader.ShadowArguments;
import pt.pelbelix.ebooks.reader.example.ReactHost;

@RunWith(RobolectricTestRunner.class)
public class VideoBookTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final PlayerActivity[] activity = new PlayerActivity[1];
    /** The tracks the player plays: video, audio, text. */
    private final TrackSelectionArray[] selected = new TrackSelectionArray[1];
    /**
     * This is the media service's player, as returned by MediaBooks.open.
     */
    private SimpleExoPlayer player;

    private void open(String... captions) throws Exception {
        File book = MediaBooks.copy(tmp.getRoot(), "video-book", 60_000);
        for (String caption : captions) {
            // Each caption name becomes a file video1.<name>.vtt next to video1.mp4, holding only
            // a WEBVTT header. With no names, no caption files exist.
            FileUtils.writeStringToFile(new File(book, "video1." + caption + ".vtt"), "WEBVTT\n", StandardCharsets.UTF_8);
        }
        player = MediaBooks.open(book, activity);
        // The listener is added after opening, so selected[0] stays null until the tracks change
        // after this point.
        player.addListener(new Player.EventListener() {
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                selected[0] = trackSelections;
            }
        });
    }

    private Dialog moreOption(int option) {
        // The more button opens a popup window. The option is clicked inside the popup's content,
        // and the dialog that option opened is returned.
        activity[0].findViewById(R.id.videoMoreTextView).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        more.getContentView().findViewById(option).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void captionsOnAndOffAndTheirLanguage() throws Exception {
        open("English", "Português");
        TextView cc = activity[0].findViewById(R.id.videoCCTextView);
        // With two caption files present, the caption layout is shown.
        assertEquals(View.VISIBLE, activity[0].findViewById(R.id.llCcLayout).getVisibility());

        cc.performClick();
        ReactHost.settle();
        // The first click turns captions on with the first file, English, as the text selection at
        // index 2.
        assertEquals("English", selected[0].get(2).label);
        assertEquals(PlayerUIConstants.CC_SUBTITLE_VIDEO_IC_TEXT_FILL, cc.getText().toString());
        cc.performClick();
        ReactHost.settle();
        // The second click clears the text selection, so entry 2 becomes null.
        assertNull(selected[0].get(2));
        assertEquals(PlayerUIConstants.CC_SUBTITLE_VIDEO_IC_TEXT, cc.getText().toString());

        Dialog languages = moreOption(R.id.llSubtitleLayout);
        RecyclerView list = languages.findViewById(R.id.speedRecyclerView);
        assertEquals(Arrays.asList("English", "Português"), MediaBooks.rows(list, R.id.selectedSpeedTextView));
        ((SwitchCompat) languages.findViewById(R.id.switch_cc)).setChecked(true);
        // Row 1 is Português. After apply it becomes the text track, and its index 1 is stored
        // under AUDIO_SUBTITLE_42.
        MediaBooks.clickRow(list, 1);
        languages.findViewById(R.id.applySpeedButton).performClick();
        ReactHost.settle();
        assertEquals("Português", selected[0].get(2).label);
        assertEquals(1, activity[0].getSharedPreferences("currentSubTitle", Context.MODE_PRIVATE).getInt("AUDIO_SUBTITLE_42", -1));
    }

    @Test
    public void qualityChosenFromTheMoreMenu() throws Exception {
        open();
        // Without caption files, the caption layout is hidden.
        assertEquals(View.GONE, activity[0].findViewById(R.id.llCcLayout).getVisibility());

        Dialog quality = moreOption(R.id.llQualityLayout);
        RecyclerView list = quality.findViewById(R.id.speedRecyclerView);
        assertEquals(Arrays.asList("360p"), MediaBooks.rows(list, R.id.selectedSpeedTextView));
        MediaBooks.clickRow(list, 0);
        quality.findViewById(R.id.applySpeedButton).performClick();
        ReactHost.settle();
        assertEquals(360, player.getVideoFormat().height);
        // Choosing the only row stores index 0 under VIDEO_FRAME_42.
        assertEquals(0, activity[0].getSharedPreferences("currentVideoFrame", Context.MODE_PRIVATE).getInt("VIDEO_FRAME_42", -1));
    }

    @Test
    public void aVideoPlayedToItsEndShowsPausedAndTheNextVideoPlays() throws Exception {
        File book = MediaBooks.copy(tmp.getRoot(), "video-book", 60_000);
        File json = new File(book, "mediabook.json");
        String second = "{\"url\": \"video2.mp4\", \"content\": [{\"title\": \"Two\", \"seek_time\": 0}]}";
        // The regex finds the last ] before the final } at the end of the file and inserts the
        // second video entry before it. If the file does not end that way, nothing changes.
        FileUtils.writeStringToFile(json, FileUtils.readFileToString(json, StandardCharsets.UTF_8)
                .replaceFirst("\\]\\s*}\\s*$", "," + second + "]}"), StandardCharsets.UTF_8);
        FileUtils.copyFile(new File(book, "video1.mp4"), new File(book, "video2.mp4"));
        // The copy needs its own metadata, because metadata is keyed by path.
        MediaBooks.media(new File(book, "video2.mp4"), 60_000);
        player = MediaBooks.open(book, activity);

        // 61 000 ms is 1 000 ms past the 60 000 ms length, so the first video must have ended and
        // the button must show play.
        MediaBooks.play(61_000);
        assertEquals(Player.STATE_ENDED, player.getPlaybackState());
        assertEquals(PlayerUIConstants.ONLINE_VIDIEO_PLAY_IC_TEXT,
                ((TextView) activity[0].findViewById(R.id.videoPlayPauseTextView)).getText().toString());
        activity[0].findViewById(R.id.videoNextTextView).performClick();
        ReactHost.settle();
        assertEquals("video2.mp4", MediaBooks.player(activity[0]).getPlayingUrl());
    }

    @Test
    public void theChapterListShowsEachChaptersTitleAndTimeBesideItsThumbnail() throws Exception {
        File book = MediaBooks.copy(tmp.getRoot(), "video-book", 60_000);
        File json = new File(book, "mediabook.json");
        // A Middle chapter at seek_time 30 is inserted after the first } followed by ], which
        // closes the first chapter list.
        FileUtils.writeStringToFile(json, FileUtils.readFileToString(json, StandardCharsets.UTF_8)
                .replaceFirst("}\\s*]", "}, {\"title\": \"Middle\", \"seek_time\": 30}]"), StandardCharsets.UTF_8);
        player = MediaBooks.open(book, activity);

        MediaBooks.toolbarButton(activity[0], com.rentalio.reader.kitaboosdkrenderer.R.string.player_chapters).performClick();
        RecyclerView list = activity[0].findViewById(R.id.chaptersRecyclerView);
        assertEquals(Arrays.asList("Start", "Middle"), MediaBooks.rows(list, R.id.chapterTitleTextView));
        // Seek times show as minutes and seconds: 30 becomes 00:30.
        assertEquals(Arrays.asList("00:00", "00:30"), MediaBooks.rows(list, R.id.chapterDurationTextView));
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // A width above zero means the title and the time were both laid out beside the
            // thumbnail.
            assertTrue(row.findViewById(R.id.chapterTitleTextView).getWidth() > 0);
            assertTrue(row.findViewById(R.id.chapterDurationTextView).getWidth() > 0);
        }
        MediaBooks.clickRow(list, 1);
        ReactHost.settle();
        // Clicking Middle seeks to 30 seconds, so 30 000 ms divided by 1000 gives 30.
        assertEquals(30, player.getCurrentPosition() / 1000);
    }

    @Test
    public void theTopBarShowsNoControlWithoutAJob() throws Exception {
        open();
        // With a plain open, collapse, expand, shift and close stay hidden, and only the back
        // button shows.
        for (int id : new int[] {R.id.text_collapse, R.id.text_expand, R.id.shiftIcon, R.id.close_btn}) {
            assertEquals(View.GONE, activity[0].findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, activity[0].findViewById(R.id.backButtonTextView).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBarsShowTheVideosTitleLightOnTheirDarkAndFullScreenAndTheTimesOnOneLine() throws Exception {
        open();
        TextView title = activity[0].findViewById(R.id.videoTitleTextView);
        assertEquals("Start", title.getText().toString());
        // A luminance above 0.5 marks the title text as light.
        assertTrue(Color.luminance(title.getCurrentTextColor()) > 0.5f);
        for (int id : new int[] {R.id.fullscreen, R.id.videoStartTime, R.id.videoEndTime}) {
            // Native graphics mode gives real text layouts, so each label's line count is measured
            // rather than assumed.
            assertEquals(1, ((TextView) activity[0].findViewById(id)).getLayout().getLineCount());
        }
    }

    @Test
    @Config(shadows = ShadowArguments.class)
    public void closedByItsBackButton() throws Exception {
        open();
        activity[0].findViewById(R.id.backButtonTextView).performClick();
        assertTrue(activity[0].isFinishing());
        // The back button only finishes the activity. Taking the reader through pause, stop and
        // destroy is what leaves readerClosed as the second-to-last JS event.
        MediaBooks.reader.pause().stop().destroy();
        assertEquals("readerClosed", MediaBooks.host.jsEvents.get(MediaBooks.host.jsEvents.size() - 2));
    }
}
