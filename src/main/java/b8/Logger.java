/*
 * Static wrappers that send a debug or error message to Android's log under the given tag.
 */
package b8;

import android.util.Log;

public class Logger {
    public static void debug(String msg, String tag) {
        Log.d(tag, msg);
    }

    public static void error(String msg, String tag, Exception exception) {
        Log.e(tag, msg, exception);
    }
}
