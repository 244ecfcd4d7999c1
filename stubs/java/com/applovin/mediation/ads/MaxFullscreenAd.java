// Stand-in for the AppLovin MAX SDK (ad service, not available here).
// What interstitial and rewarded ads share: a load answers loaded on the main thread (an empty ad
// unit id fails), and showing opens MaxFullscreenActivity, which reports displayed and the paid
// revenue, a click on max_ad_creative, and hidden when it closes (max_ad_close or back).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class MaxFullscreenAd {
    static final String TAG = "AppLovinMax";
    /** the ad on screen; one at a time */
    static MaxFullscreenAd showing;

    final String adUnitId;
    final Handler main = new Handler(Looper.getMainLooper());
    Activity activity;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;
    MaxAd shown;

    MaxFullscreenAd(String adUnitId, Activity activity, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        Log.i(TAG, "loadAd " + format.getLabel() + " " + adUnitId);
        main.post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-5603, "Invalid ad unit id"));
                return;
            }
            loaded = new MaxAd(adUnitId, format);
            listener.onAdLoaded(loaded);
        });
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd() {
        Log.i(TAG, "showAd " + format.getLabel() + " " + adUnitId);
        if (loaded == null) {
            listener.onAdDisplayFailed(new MaxAd(adUnitId, format), new MaxError(-24, "Ad not ready"));
            return;
        }
        shown = loaded;
        loaded = null;
        showing = this;
        activity.startActivity(new Intent(activity, MaxFullscreenActivity.class));
    }

    public void destroy() {
        loaded = null;
    }

    void onDisplayed() {
        listener.onAdDisplayed(shown);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(shown);
        }
    }

    void onHidden() {
        listener.onAdHidden(shown);
    }
}
