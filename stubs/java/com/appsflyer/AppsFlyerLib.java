// Stand-in for the AppsFlyer SDK (ad attribution service, not available here): logs what it is
// given. With no install referrer on this device, the install is attributed as organic.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void registerConversionListener(Context context, final AppsFlyerConversionListener listener) {
        Log.i(TAG, "registerConversionListener");
        final Map<String, Object> data = new HashMap<>();
        data.put("af_status", "Organic");
        data.put("is_first_launch", !context.getSharedPreferences(TAG, 0).contains("uid"));
        getAppsFlyerUID(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "onConversionDataSuccess " + data);
                listener.onConversionDataSuccess(data);
            }
        });
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
    }

    /** created once per install and kept */
    public String getAppsFlyerUID(Context context) {
        String uid = context.getSharedPreferences(TAG, 0).getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getLeastSignificantBits();
            context.getSharedPreferences(TAG, 0).edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
