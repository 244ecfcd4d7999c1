// Stand-in for the SNebula ads SDK (ad mediation and its tracker, not available here).
package com.snebula.ads.core.api.tracker;

import com.snebula.ads.core.api.tracker.contentinfo.AdContentInfo;

public class AdUnitInfo {
    private final int adType;
    private final AdContentInfo adContentInfo = new AdContentInfo();

    public AdUnitInfo(int adType) {
        this.adType = adType;
    }

    public int getAdType() {
        return adType;
    }

    public AdContentInfo getAdContentInfo() {
        return adContentInfo;
    }
}
