// Stand-in for the AppLovin MAX SDK (ad service, not available here).
// The video plays for VIDEO_MILLIS after it is displayed; then it is completed and the user is
// rewarded. Closing it before that gives no reward.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxFullscreenAd {
    public static final long VIDEO_MILLIS = 5000;
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();
    private MaxRewardedAdListener rewardedListener;
    private final Runnable reward = () -> {
        rewardedListener.onRewardedVideoCompleted(shown);
        rewardedListener.onUserRewarded(shown, new MaxReward());
    };

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity, MaxAdFormat.REWARDED);
    }

    /** one instance an ad unit, as the real SDK keeps them; it shows over the latest activity */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = INSTANCES.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId, activity);
            INSTANCES.put(adUnitId, ad);
        }
        ad.activity = activity;
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
        this.rewardedListener = listener;
    }

    @Override
    void onDisplayed() {
        super.onDisplayed();
        main.postDelayed(reward, VIDEO_MILLIS);
    }

    @Override
    void onHidden() {
        main.removeCallbacks(reward);
        super.onHidden();
    }
}
