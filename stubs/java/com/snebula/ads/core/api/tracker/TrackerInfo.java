// Stand-in for the SNebula ads SDK (ad mediation and its tracker, not available here): what the
// tracker knows of one ad.
package com.snebula.ads.core.api.tracker;

import com.snebula.ads.core.api.tracker.contentinfo.AdContentInfo;

public class TrackerInfo {
    private final int networkId;
    private final int adType;
    private final float eCPM;
    private final String networkAdUnitId;
    private final String adUnitId;
    private final String adUnitName;
    private final String sceneId;
    private final AdContentInfo adContentInfo = new AdContentInfo();

    public TrackerInfo(int networkId, int adType, float eCPM, String networkAdUnitId, String adUnitId,
                       String adUnitName, String sceneId) {
        this.networkId = networkId;
        this.adType = adType;
        this.eCPM = eCPM;
        this.networkAdUnitId = networkAdUnitId;
        this.adUnitId = adUnitId;
        this.adUnitName = adUnitName;
        this.sceneId = sceneId;
    }

    public int getNetworkId() {
        return networkId;
    }

    public int getAdType() {
        return adType;
    }

    public float geteCPM() {
        return eCPM;
    }

    public String getNetworkAdUnitId() {
        return networkAdUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdUnitName() {
        return adUnitName;
    }

    public String getSceneId() {
        return sceneId;
    }

    /** the mediation line item: network and its placement */
    public String getLineItem() {
        return networkId + ":" + networkAdUnitId;
    }

    /** the line item inside the network's own mediation; this tracker sees none */
    public String getSecondaryLineItem() {
        return "";
    }

    public AdContentInfo getAdContentInfo() {
        return adContentInfo;
    }

    @Override
    public String toString() {
        return "TrackerInfo{network=" + networkId + ", adType=" + adType + ", eCPM=" + eCPM + ", adUnitId=" + adUnitId
                + ", adUnitName=" + adUnitName + ", sceneId=" + sceneId + "}";
    }
}
