// Stand-in for the SNebula ads SDK (ad mediation and its tracker, not available here).
package com.snebula.ads.core.api.utils;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
