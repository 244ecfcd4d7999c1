// Stand-in for the AppLovin MAX SDK (ad service, not available here).
// A load renders the ad into a MaxNativeAdView on the main thread (an empty ad unit id fails).
// The impression, and with it the paid revenue, counts when the view is attached to a window;
// a tap on the view is a click.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {
    private static final String TAG = "AppLovinMax";
    private final String adUnitId;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        Log.i(TAG, "loadAd NATIVE " + adUnitId);
        main.post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError(-5603, "Invalid ad unit id"));
                return;
            }
            final MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE);
            MaxNativeAdView view = new MaxNativeAdView(context, "Sponsored by AppLovin: " + adUnitId);
            view.setOnClickListener(v -> listener.onNativeAdClicked(ad));
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    if (revenueListener != null) {
                        revenueListener.onAdRevenuePaid(ad);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            listener.onNativeAdLoaded(view, ad);
        });
    }

    public void destroy(MaxAd ad) {
        Log.i(TAG, "destroy NATIVE " + ad.getAdUnitId());
    }

    public void destroy() {
        Log.i(TAG, "destroy NATIVE loader " + adUnitId);
    }
}
