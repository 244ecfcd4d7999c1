// Stand-in for the EventIO event client (publisher's analytics service, not available here): the
// reports of the Embed helpers end here and are logged.
package com.satori.sdk.io.event;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class EventIO {
    private static final String TAG = "EventIO";

    public static void logEvent(Context context, String eventName, Map<String, String> values) {
        Log.i(TAG, "logEvent " + eventName + " " + (values == null ? "{}" : new TreeMap<>(values)));
    }
}
