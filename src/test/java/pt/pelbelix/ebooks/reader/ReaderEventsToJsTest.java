package pt.pelbelix.ebooks.reader;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;

import pt.pelbelix.ebooks.reader.event.ReaderBookshelfEventBridge;
import pt.pelbelix.ebooks.reader.example.ReactHost;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderEventsToJsTest.ShadowArguments.class)
public class ReaderEventsToJsTest {

    /** Arguments.createMap() builds a JNI-backed map; on the JVM it is a plain Java one. */
    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        public static WritableMap createMap() {
            return new JavaOnlyMap();
        }
    }

    @Test
    public void anEventThroughTheBridgeReachesJs() {
        ReactHost host = new ReactHost().init("http://127.0.0.1:9/gpe", "http://127.0.0.1:9/");

        ReaderBookshelfEventBridge.triggerEvent("readerClosed", Collections.singletonMap("bookId", "42"));

        int last = host.jsEvents.size() - 2;
        assertEquals("readerClosed", host.jsEvents.get(last));
        assertEquals("42", ((JavaOnlyMap) host.jsEvents.get(last + 1)).getString("bookId"));
    }
}
