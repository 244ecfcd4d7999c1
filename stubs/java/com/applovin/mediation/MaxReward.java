// Stand-in for the AppLovin MAX SDK (ad service, not available here).
package com.applovin.mediation;

public class MaxReward {
    public String getLabel() {
        return "reward";
    }

    public int getAmount() {
        return 1;
    }
}
