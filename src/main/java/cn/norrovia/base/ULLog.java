/*
 * Thin wrappers over android.util.Log that pass a null message as the text "null".
 */
package cn.norrovia.base;

import android.util.Log;

/**
 * 日志
 */
public class ULLog {
    private static final String TAG = "ULLog";

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }
}
