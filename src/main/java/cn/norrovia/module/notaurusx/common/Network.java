/*
 * Maps each ad network to an integer id parsed from the matching ADs constant when the enum class
 * is initialised. getNetworkId returns that parsed value.
 */
package cn.norrovia.module.notaurusx.common;

/**
 * 广告网络：getNetworkId与ADs的AD_SDK_*一致，ADs.transSdkName按它转换上报代码
 */
public enum Network {
    UNKNOWN(ADs.AD_SDK_UNKNOWN),
    ADCOLONY(ADs.AD_SDK_ADCOLONY),
    ADMOB(ADs.AD_SDK_ADMOB),
    APPLOVIN(ADs.AD_SDK_APPLOVIN),
    CHARTBOOST(ADs.AD_SDK_CHARTBOOST),
    FACEBOOK(ADs.AD_SDK_FACEBOOK),
    IRON_SOURCE(ADs.AD_SDK_IRON_SOURCE),
    MOPUB(ADs.AD_SDK_MOPUB),
    UNITY(ADs.AD_SDK_UNITY),
    FYBER(ADs.AD_SDK_FYBER),
    INMOBI(ADs.AD_SDK_INMOBI),
    VUNGLE(ADs.AD_SDK_VUNGLE),
    DFP(ADs.AD_SDK_DFP),
    TAPJOY(ADs.AD_SDK_TAPJOY),
    MINTEGRAL(ADs.AD_SDK_MOBVISTA),
    NEND(ADs.AD_SDK_NEND),
    MAIO(ADs.AD_SDK_MAIO),
    PANGLE(ADs.AD_SDK_PANGLE),
    APPLOVIN_EXCHANGE(ADs.AD_SDK_AppLovin_Exchange),
    // ADs has no id of its own for Verve, so it is reported as an unknown SDK
    VERVE("58");

    private final int networkId;

    Network(String networkId) {
        // Every constant passed here must be a decimal integer string, or loading the enum throws
        // NumberFormatException.
        this.networkId = Integer.parseInt(networkId);
    }

    public int getNetworkId() {
        return networkId;
    }
}
