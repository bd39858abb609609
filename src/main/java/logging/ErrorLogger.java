/*
 * Writes the reader's log lines to the Android log through one shared instance that is created on
 * first use. The alias methods only forward to another method, so each level reaches Log in
 * exactly one place.
 */
package logging;

import android.util.Log;

/**
 * The reader's log: messages, information and errors of the reader, written to the Android log
 * under the caller's tag. The call forms differ only in level: log/logMessage are debug, logInfo
 * and info are info, and log with a Throwable is an error.
 */
public class ErrorLogger {

    private static ErrorLogger instance;

    /**
     * Synchronized so that two threads making the first call together cannot each create an
     * instance; every later call returns the same object.
     */
    public static synchronized ErrorLogger getInstance() {
        if (instance == null) {
            instance = new ErrorLogger();
        }
        return instance;
    }

    public void log(String tag, String message) {
        Log.d(tag, message);
    }

    public void log(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public void logMessage(String tag, String message) {
        log(tag, message);
    }

    public void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public void info(String tag, String message) {
        logInfo(tag, message);
    }
}
