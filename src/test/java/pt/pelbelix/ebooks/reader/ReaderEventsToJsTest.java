/*
 * Fires a reader event through ReaderBookshelfEventBridge and checks that the example's React host
 * passes it on to JavaScript with its name and payload. ShadowArguments lets the payload map be
 * built on the JVM.
 */
package pt.pelbelix.ebooks.reader;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import pt.pelbelix.ebooks.reader.event.ReaderBookshelfEventBridge;
import pt.pelbelix.ebooks.reader.example.ReactHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowArguments.class)
public class ReaderEventsToJsTest {

    @Test
    public void anEventThroughTheBridgeReachesJs() {
        ReactHost host = new ReactHost().init("http://127.0.0.1:9/gpe", "http://127.0.0.1:9/");

        ReaderBookshelfEventBridge.triggerEvent("readerClosed", Collections.singletonMap("bookId", "42"));

        // jsEvents holds each event's name followed by its map, so the last event's name sits at
        // size - 2 and its map right after it.
        int last = host.jsEvents.size() - 2;
        assertEquals("readerClosed", host.jsEvents.get(last));
        assertEquals("42", ((JavaOnlyMap) host.jsEvents.get(last + 1)).getString("bookId"));
    }
}
