/*
 * Shared helpers for the media book tests. They copy an example book into a scratch folder,
 * register metadata for its media files with Robolectric's ShadowMediaMetadataRetriever, and open
 * the book through ReactHost. open also feeds the media service its start command and returns the
 * service's player. The host and the reader controller are kept in static fields, so later steps,
 * such as closing the reader, can reach them; each call to open overwrites them. The other helpers
 * advance the main looper clock, lay out a RecyclerView to read or click its rows, find a toolbar
 * button by its text, and search a view tree for a view of a given class.
 */
package com.rentalio.bookreader.views.audiobook;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaMetadataRetriever;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentalio.bookreader.views.audiobook.services.AudioBookService;
import com.rentalio.exoplayer3.SimpleExoPlayer;
import com.rentalio.reader.kitaboosdkrenderer.PlayerActivity;

import org.apache.commons.io.FileUtils;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pt.pelbelix.ebooks.reader.example.ReactHost;

/**
 * A copy of an example media book opened through the module in PlayerActivity; its media files
 * have the given length for the player (the stand-in reads it with MediaMetadataRetriever).
 */
final class MediaBooks {

    /** The host and the reader that open last opened. */
    static ReactHost host;
    /**
     * The controller drives the reader's lifecycle afterwards, for example pause, stop and destroy
     * when a test closes the book.
     */
    static ActivityController<PlayerActivity> reader;

    private MediaBooks() {
    }

    static File copy(File dir, String sample, long durationMs) throws IOException {
        FileUtils.copyDirectory(new File("example/books", sample), dir);
        // Only files directly inside dir are listed, so media in subfolders gets no metadata.
        for (File media : dir.listFiles((d, name) -> name.endsWith(".mp3") || name.endsWith(".mp4"))) {
            media(media, durationMs);
        }
        return dir;
    }

    static void media(File media, long durationMs) {
        // Metadata is keyed by absolute path, so the player must ask for the file by this same
        // path.
        String path = media.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        // Only .mp4 files get video metadata at 640 by 360. That height is why the quality list
        // shows a single 360p row.
        if (path.endsWith(".mp4")) {
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        }
        // Every file, audio or video, is marked as having audio.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
    }

    /**
     * openBook as JS calls it; then what Android does for the player's startService: the media
     * service gets the start command (Robolectric only records it). Returns the service's player.
     */
    static SimpleExoPlayer open(File book, PlayerActivity[] activity) {
        // Each call creates a new host, which replaces the one kept from an earlier call.
        host = new ReactHost().init("http://127.0.0.1:9/proxy", "http://127.0.0.1:9/");
        reader = host.openBook(book.getAbsolutePath(), null);
        activity[0] = reader.get();
        Context app = RuntimeEnvironment.getApplication();
        // The activities started while opening are cleared, so a test's later
        // getNextStartedActivityForResult sees only the ones the test itself triggers.
        shadowOf(activity[0]).clearNextStartedActivities();
        // The reader's recorded service start intent is kept, to be replayed into the service once
        // it is bound.
        Intent start = shadowOf(activity[0]).getNextStartedService();
        // The one-element array lets the connection callback hand out the player.
        SimpleExoPlayer[] player = new SimpleExoPlayer[1];
        // BIND_AUTO_CREATE creates the service. The connection then passes the recorded intent to
        // onStartCommand, with flags 0 and start id 1, and captures the service's ExoPlayer.
        app.bindService(new Intent(app, AudioBookService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                AudioBookService.AudioBookServiceBinder service = (AudioBookService.AudioBookServiceBinder) binder;
                service.getServiceInstance().onStartCommand(start, 0, 1);
                player[0] = service.getExoPlayerInstance();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        ReactHost.settle();
        // player[0] is filled in only by onServiceConnected and stays null until that callback has
        // run.
        return player[0];
    }

    static PlayerActivity open(File book) {
        PlayerActivity[] activity = new PlayerActivity[1];
        // The player that open returns is dropped here; only the activity is needed.
        open(book, activity);
        return activity[0];
    }

    /** Lets the players' clocks run. */
    static void play(long ms) {
        // idleFor moves the main looper's clock forward by ms and runs every task that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Clicks row `position` of the list, laid out first as its window would. */
    static void clickRow(RecyclerView list, int position) {
        // An exact 800 by 1600 layout binds the rows, so the row at position must fit inside it or
        // it has no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The text of each row of the list. */
    static List<String> rows(RecyclerView list, int textId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The textId view of each row must be a TextView, or the cast throws
            // ClassCastException.
            rows.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(textId)).getText().toString());
        }
        return rows;
    }

    /** The button of PlayerActivity's row that shows the text. */
    static View toolbarButton(PlayerActivity activity, int text) {
        ViewGroup toolbar = activity.findViewById(com.rentalio.reader.kitaboosdkrenderer.R.id.player_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Each toolbar child is cast to TextView, so a child of another type fails here. The
            // first child whose text equals the string resource wins.
            if (((TextView) toolbar.getChildAt(i)).getText().toString().equals(activity.getString(text))) {
                return toolbar.getChildAt(i);
            }
        }
        // No matching button fails the test with the text that was looked for.
        throw new AssertionError("no button " + activity.getString(text));
    }

    static CustomAudioBookPlayers player(PlayerActivity activity) {
        return find((ViewGroup) activity.getWindow().getDecorView(), CustomAudioBookPlayers.class);
    }

    /**
     * The search goes depth first, in child order: each child is tested, then searched, before its
     * next sibling. It returns the first match, or null if there is none.
     */
    static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
