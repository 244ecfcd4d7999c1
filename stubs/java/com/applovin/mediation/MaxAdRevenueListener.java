// Stand-in for the AppLovin MAX SDK (ad service, not available here).
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
