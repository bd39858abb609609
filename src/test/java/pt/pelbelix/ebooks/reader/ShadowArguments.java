/*
 * Replaces Arguments.createMap under Robolectric, so maps sent to JavaScript can be built and read
 * back in JVM tests.
 */
package pt.pelbelix.ebooks.reader;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Arguments.createMap() builds a JNI-backed map that can't load on the JVM; here it is a plain Java
 * one. For tests that reach the JS emitter (@Config(shadows = ShadowArguments.class)).
 */
@Implements(Arguments.class)
public class ShadowArguments {
    @Implementation
    public static WritableMap createMap() {
        // Tests cast the map back to JavaOnlyMap to read its entries.
        return new JavaOnlyMap();
    }
}
