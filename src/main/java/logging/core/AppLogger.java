/*
 * Writes debug and error lines to Android's log, all under one tag.
 */
package logging.core;

import android.util.Log;

/**
 * 应用日志
 */
public final class AppLogger {
    private static final String TAG = "XuePay";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logError(Throwable error) {
        // String.valueOf makes a null message log as the text "null".
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }

    public static void error(Throwable error, String message, Object... args) {
        // The args are appended in brackets, so the message "msg" with args 1 and 2 logs "msg [1,
        // 2]".
        Log.e(TAG, message + " " + java.util.Arrays.toString(args), error);
    }
}
