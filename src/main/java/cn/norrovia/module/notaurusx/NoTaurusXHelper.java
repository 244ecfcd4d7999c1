/*
 * Reports an ad impression served through AppLovin MAX as the w_ad_imp event to both Firebase
 * Analytics and EmbedSDK. The same keys and values go into a Bundle for Firebase and a string map
 * for EmbedSDK. Type and SDK codes pass through the ADs translation tables, and the serving
 * network's details come from MaxHelper.
 */
package cn.norrovia.module.notaurusx;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.norrovia.module.notaurusx.common.ADs;
import cn.norrovia.module.notaurusx.common.SecondaryLineItem;

import com.applovin.mediation.MaxAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import we.studio.embed.EmbedSDK;

public class NoTaurusXHelper {

    /**
     * 广告展示后上报 w_ad_imp 事件
     * @param maxAd ALCallback内部返回的类型
     */
    public static void send_w_ad_impForMax(Context context, MaxAd maxAd) {
        if (context == null || maxAd == null) {
            return;
        }

        String adType = MaxHelper.getAdType(maxAd);

        Bundle bundle = new Bundle();
        Map<String, String> map = new HashMap<>();


        // The reporting SDK is always MAX, so sdk_name is always its translated code, 5.
        bundle.putString("sdk_name", ADs.transSdkName(ADs.AD_SDK_APPLOVIN_MAX));
        map.put("sdk_name", ADs.transSdkName(ADs.AD_SDK_APPLOVIN_MAX));

        if (!TextUtils.isEmpty(maxAd.getAdUnitId())) {
            bundle.putString("pid", maxAd.getAdUnitId());
            map.put("pid", maxAd.getAdUnitId());
        }

        if (!TextUtils.isEmpty(adType)) {
            bundle.putString("type", ADs.transType(adType));
            map.put("type", ADs.transType(adType));
        }

        try {
            // A failure while building the network details is swallowed so the event is still
            // sent; keys already added stay. m_sdk_name is 99 unless the network id equals one of
            // the ADs SDK codes.
            SecondaryLineItem lineItem = MaxHelper.generateSecondaryLineItem("NoTaurusXHelper", maxAd);
            if (lineItem != null) {
                String networkId = String.valueOf(lineItem.getNetwork().getNetworkId());
                bundle.putString("m_sdk_name", ADs.transSdkName(networkId));
                bundle.putString("m_pid", lineItem.getAdUnitId());
                bundle.putString("m_ecpm", String.valueOf(lineItem.geteCPM()));

                map.put("m_sdk_name",ADs.transSdkName(networkId));
                map.put("m_pid",lineItem.getAdUnitId());
                map.put("m_ecpm",String.valueOf(lineItem.geteCPM()));
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        FirebaseAnalytics.getInstance(context).logEvent("w_ad_imp", bundle);
        EmbedSDK.reportCustomEvent(context,"w_ad_imp",map);
    }
}
