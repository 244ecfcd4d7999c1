// Stand-in for the Shuzilm device-id SDK (outside service, not available here): the query id is
// derived from the device and the app key, and delivered on another thread.
package cn.shuzilm.core;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Main {
    private static final String TAG = "Shuzilm";
    private static String appKey;

    public static void init(Context context, String key) {
        Log.i(TAG, "init " + key);
        appKey = key;
    }

    public static void getQueryID(final Context context, String channel, String message, int type, final Listener listener) {
        Log.i(TAG, "getQueryID type=" + type);
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.handler("D" + UUID.nameUUIDFromBytes((androidId + appKey).getBytes(StandardCharsets.UTF_8))
                        .toString().replace("-", "").toUpperCase());
            }
        }, "shuzilm").start();
    }
}
