// Stand-in for the OneSignal SDK (push service, not available here): logs what it is given.
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {
    private static final String TAG = "OneSignal";

    public enum LOG_LEVEL {
        NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE
    }

    public static void setLogLevel(LOG_LEVEL logCatLevel, LOG_LEVEL visualLevel) {
        Log.i(TAG, "setLogLevel " + logCatLevel + " " + visualLevel);
    }

    public static void initWithContext(Context context) {
        Log.i(TAG, "initWithContext " + context.getPackageName());
    }

    public static void setAppId(String appId) {
        Log.i(TAG, "setAppId " + appId);
    }
}
