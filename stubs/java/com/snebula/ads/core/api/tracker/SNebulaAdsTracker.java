// Stand-in for the SNebula ads SDK (ad mediation and its tracker, not available here): the ads of
// that SDK report their life through track(), which reaches every registered listener.
package com.snebula.ads.core.api.tracker;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SNebulaAdsTracker {
    private static final String TAG = "SNebulaAdsTracker";
    private static final SNebulaAdsTracker INSTANCE = new SNebulaAdsTracker();
    private final List<SimpleTrackerListener> listeners = new CopyOnWriteArrayList<>();

    public static SNebulaAdsTracker getInstance() {
        return INSTANCE;
    }

    public void registerListener(SimpleTrackerListener listener) {
        listeners.add(listener);
    }

    /** event: request, fill, callshow, show, click, close or reward */
    public void track(String event, TrackerInfo info) {
        Log.i(TAG, "track " + event + " " + info);
        for (SimpleTrackerListener listener : listeners) {
            switch (event) {
                case "request":
                    listener.onAdRequest(info);
                    break;
                case "fill":
                    listener.onAdLoaded(info);
                    break;
                case "callshow":
                    listener.onAdCallShow(info);
                    break;
                case "show":
                    listener.onAdShown(info);
                    break;
                case "click":
                    listener.onAdClicked(info);
                    break;
                case "close":
                    listener.onAdClosed(info);
                    break;
                case "reward":
                    listener.onRewarded(info);
                    break;
                default:
                    throw new IllegalArgumentException("unknown tracker event " + event);
            }
        }
    }
}
