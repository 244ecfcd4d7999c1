/*
 * Sets up the AppLovin MAX SDK for the ad module and reports ad revenue to Firebase Analytics and
 * EmbedSDK. onInitModule registers the module-check listeners, selects "max" mediation, starts SDK
 * initialization and calls notifyInitState(true) only from the SDK's initialized callback. The
 * static helpers are shared with the ad objects: getErrorMessage turns a MaxError into loggable
 * text, and reportAdImpression logs each paid impression and keeps a running revenue total per ad
 * format in ULSharedInfo under the AD_REVENUE name.
 */
package cn.norrovia.module.sdk;

import android.app.Application;
import android.os.Bundle;

import cn.norrovia.base.ULApplication;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.adv.ULAdvBase;
import cn.norrovia.utils.ULSharedInfo;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.eclipsesource.json.JsonObject;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import we.studio.embed.EmbedSDK;

/**
 * 广告管理器
 */
public class ULAdvModooplayUnion extends ULAdvBase {

    private static final String TAG = ULAdvModooplayUnion.class.getSimpleName();
    /**
     * Created once in the static block, so reportAdImpression can be called from any ad object
     * without an init step of its own.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static final String MC_PREFIX = "eventShowModooplayUnion";
    private static final String AD_REVENUE_SHARED_NAME = "AD_REVENUE";

    static {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ULApplication.getMApplication());
    }

    @Override
    public void addListener() {
        // Registers check listeners under MC_PREFIX for the "Inter", "Video" and "TemplatesBanner"
        // kinds; how prefix and kind are combined is decided by addModuleCheckListener.
        addModuleCheckListener(MC_PREFIX, "Inter", "Video", "TemplatesBanner");
    }

    @Override
    public void onInitModule() {
        ULLog.i(TAG, "onInitModule!");
        addListener();
        final AppLovinSdk sdk = AppLovinSdk.getInstance(ULApplication.getMApplication());
        // The mediation provider is set before initializeSdk so the SDK starts in MAX mode.
        sdk.setMediationProvider("max");
        AppLovinSdk.initializeSdk(ULApplication.getMApplication(), new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                ULLog.i(TAG, "onInitModule:onSdkInitialized:" + configuration.toString());
                // This callback is the only place that reports the init state, and it always
                // reports true.
                notifyInitState(true);
            }
        });
    }

    @Override
    public void onDisposeModule() {

    }

    @Override
    public String onJsonRpcCall(String input) {
        return null;
    }

    @Override
    public String onJsonAPI(String input) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject channelInfo) {
        return null;
    }


    public static String getErrorMessage(MaxError error) {
        // A null error yields the fixed "未知错误" text, so callers can log and forward the result
        // without a null check.
        return  null != error?error.toString():"未知错误";
    }

    public static void reportAdImpression(MaxAd ad) {
        Application app = ULApplication.getMApplication();
        double revenue = ad.getRevenue();
        Bundle params = new Bundle();
        params.putString("ad_platform", "appLovin");
        params.putString("ad_source", ad.getNetworkName());
        params.putString("ad_format", ad.getFormat().getLabel());
        params.putString("ad_unit_name", ad.getAdUnitId());
        params.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        mFirebaseAnalytics.logEvent("ad_impression", params);

        // Revenue is accumulated per ad format and reported once it exceeds 0.01
        double totalRevenue = ULSharedInfo.getInstance().getFloat(app, AD_REVENUE_SHARED_NAME, ad.getFormat().getLabel(), 0) + revenue;
        // Example: stored total 0.004 plus revenue 0.008 gives 0.012, which passes, so both total
        // events carry 0.012 and the stored value resets to 0; revenue 0.003 instead gives 0.007,
        // which is saved as a float and nothing is sent.
        if (totalRevenue > 0.01) {
            // A fresh Bundle so the total events carry only value and currency, not the
            // per-impression network, format and unit fields.
            params = new Bundle();
            params.putDouble(FirebaseAnalytics.Param.VALUE, totalRevenue);
            params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
            mFirebaseAnalytics.logEvent("Total_Ads_Revenue_001", params);
            mFirebaseAnalytics.logEvent("Ad_Impression_Revenue", params);
            Map<String, String> map = new HashMap<>();
            map.put(FirebaseAnalytics.Param.VALUE, String.valueOf(totalRevenue));
            map.put("currency", "USD");
            EmbedSDK.reportCustomEvent(app, "Total_Ads_Revenue_001", map);
            EmbedSDK.reportCustomEvent(app, "Ad_Impression_Revenue", map);
            // Resetting to 0 makes the next accumulation for this format start from the amount
            // just reported.
            ULSharedInfo.getInstance().putFloat(app, AD_REVENUE_SHARED_NAME, ad.getFormat().getLabel(), 0);
        } else {
            ULSharedInfo.getInstance().putFloat(app, AD_REVENUE_SHARED_NAME, ad.getFormat().getLabel(), (float)totalRevenue);
        }
    }
}
