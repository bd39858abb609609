// Stand-in for ExoPlayer 2.9's util.Log, under the renamed package.
package com.rentalio.exoplayer3.util;

/**
 * Logging, passed on to android.util.Log.
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String message) {
        // Always logs; ExoPlayer's Log honours its set log level.
        android.util.Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
