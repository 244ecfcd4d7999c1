// Stand-in for the SNebula ads SDK (ad mediation and its tracker, not available here).
package com.snebula.ads.core.api.model;

public enum Network {
    UNKNOWN(0), ADMOB(2), APPLOVIN(3), TOUTIAO(18);

    private final int networkId;

    Network(int networkId) {
        this.networkId = networkId;
    }

    public int getNetworkId() {
        return networkId;
    }
}
