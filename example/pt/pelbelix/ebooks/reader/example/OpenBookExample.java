/*
 * Runs as a Robolectric test with native graphics: it reads the book path from a system property,
 * opens the book through ReactHost, lays the reader's decor view out at a fixed 1080 by 1920 size,
 * prints its visible view tree and draws the same window into a PNG file. The layout comes before
 * both the print and the draw so that both use one frame.
 */
package pt.pelbelix.ebooks.reader.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentalio.reader.kitaboosdkrenderer.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: opens the book at -Dbook through the module's calls, prints what PlayerActivity
 * shows and saves its window as a PNG at -Dpng (README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenBookExample {

    @Test
    public void open() throws IOException {
        String book = System.getProperty("book");
        // A missing or empty property stops the run before any host is built, so no WorkManager or
        // reader setup is done.
        if (book == null || book.isEmpty()) {
            throw new IllegalArgumentException("give the book's path with -Dbook=...");
        }
        ReactHost host = new ReactHost().init("http://127.0.0.1:9/proxy", "http://127.0.0.1:9/");
        // get() on the returned controller gives the activity itself; openBook has already settled
        // the main looper, so the book is loaded at this point.
        PlayerActivity player = host.openBook(new File(book).getAbsolutePath(), null).get();

        View window = player.getWindow().getDecorView();
        // The window is measured and laid out with exact specs, so the printed tree and the bitmap
        // both see the same 1080 by 1920 frame.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        System.out.println("PlayerActivity shows:");
        print(window, "  ");

        // Without -Dpng the file goes to target/player.png. Its folder must already exist, because
        // FileOutputStream creates no folders.
        File png = new File(System.getProperty("png", "target/player.png"));
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window saved to " + png.getAbsolutePath());
    }

    /**
     * Walks the visible subtree depth first and prints one line per view: its class, its resource
     * entry name when its id is positive, and its text when it is a non-empty TextView. Each level
     * is indented by two more spaces. A view that is not VISIBLE is skipped together with all its
     * children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Views without an id (NO_ID is -1) skip the name lookup.
        if (view.getId() > 0 && view.getResources().getResourceName(view.getId()) != null) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
