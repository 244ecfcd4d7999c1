/*
 * Sends debug and error messages to the Android log under the tag "EmbedSDK".
 */
package we.studio.embed;

import android.util.Log;

public class EmbedLog {
    private static final String TAG = "EmbedSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * This overload also logs the throwable's stack trace.
     */
    public static void e(String msg, Throwable throwable) {
        Log.e(TAG, msg, throwable);
    }
}
