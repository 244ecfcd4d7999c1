// Stand-in for the TGCenter SDK (publisher's unified services, not available here): logs what it
// is given.
package com.tgcenter.unified.sdk.api;

import android.content.Context;
import android.util.Log;

public class TGCenter {
    private static final String TAG = "TGCenter";

    public static void init(Context context, InitConfig config) {
        Log.i(TAG, "init " + context.getPackageName() + " " + config);
    }

    public static String getSdkVersion() {
        return "stand-in";
    }
}
