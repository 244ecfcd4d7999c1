// Stand-in for the SafeDK SDK's logger (ad SDK monitoring, not available here): logs the line.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
