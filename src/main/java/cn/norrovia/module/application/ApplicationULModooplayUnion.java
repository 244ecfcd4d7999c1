/*
 * Starts this module's third-party SDKs when the platform reports that the application is created.
 * onFakeCreate runs the setup in a fixed order: an AppsFlyer conversion listener, the unified SDK
 * with a debug flag from merged config, OneSignal push, the embed SDK, then Adjust. App ids and
 * tokens come from merged JSON config keys that default to an empty string. The other lifecycle
 * hooks do nothing.
 */
package cn.norrovia.module.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import cn.norrovia.base.ULApplication;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.myinterface.ULIApplication;
import cn.norrovia.utils.ULTool;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;
import com.satori.sdk.io.event.openudid.OpenUDIDClient;
import com.tgcenter.unified.sdk.api.InitConfig;
import com.tgcenter.unified.sdk.api.TGCenter;

import java.util.Map;

import we.studio.embed.EmbedSDK;

/**
 * 模块组件声明周期,必须继承自ULIApplication，且类名为(平台index+模块名)
 */
public class ApplicationULModooplayUnion implements ULIApplication {

    private static final String TAG = "ApplicationULModooplayUnion";
    private static boolean isAdjustInit;

    @Override
    public void onFakeAttachBaseContext(Context base) {

    }

    @Override
    public void onFakeLowMemory() {

    }

    @Override
    public void onFakeTerminate() {

    }

    @Override
    public void onFakeTrimMemory(int level) {

    }

    @Override
    public void onFakeCreate() {
        // Every step here uses the application from ULApplication, except Adjust, which is given
        // NorroVia.getApplication().
        addAppsFlyerListener();//加一下AppsFlyer监听,转化成功后设置Firebase用户属性
        initSdk();
        initOneSignalSdk();
        EmbedSDK.init(ULApplication.getMApplication());
        initAdjust();
    }

    @Override
    public void onFakeConfigurationChanged(Configuration newConfig) {

    }

    private void addAppsFlyerListener() {
        AppsFlyerLib.getInstance().registerConversionListener(ULApplication.getMApplication(), new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                // Any Exception or Error from the calls below is caught and dropped, so a failure
                // while setting user properties is ignored silently.
                try {
                    // The Firebase user properties are set only when the conversion data has an
                    // af_status key. They record the AppsFlyer device id and the OpenUDID.
                    if (map.containsKey("af_status")) {
                        FirebaseAnalytics.getInstance(ULApplication.getMApplication()).setUserProperty("appsflyer_device_id", AppsFlyerLib.getInstance().getAppsFlyerUID(ULApplication.getMApplication()));
                        FirebaseAnalytics.getInstance(ULApplication.getMApplication()).setUserProperty("openudid", OpenUDIDClient.getOpenUDID(ULApplication.getMApplication()));
                    }
                } catch (Exception | Error e) {
                }

            }

            @Override
            public void onConversionDataFail(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        });

    }

    private void initSdk() {
        // Falls back to false when the merged config lacks the key. It only switches the unified
        // SDK's debug mode.
        boolean debug = ULTool.getMergeJsonConfigBoolean("debug", false);
        TGCenter.init(ULApplication.getMApplication(), InitConfig.newBuilder().setDebugMode(debug).build());
        ULLog.e(TAG, "SDK_VERSION:" + TGCenter.getSdkVersion());
    }

    private void initOneSignalSdk() {
        // Falls back to an empty string when the config key is missing, and it is passed to
        // setAppId either way.
        String appId = ULTool.getMergeJsonConfigString("s_sdk_modooplay_union_one_signal_app_id", "");
// Enable verbose OneSignal logging to debug issues if needed.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
// OneSignal Initialization
        OneSignal.initWithContext(ULApplication.getMApplication());
        // The app id is set only after initWithContext has received the application.
        OneSignal.setAppId(appId);
    }


    private void initAdjust() {
        String appToken = ULTool.getMergeJsonConfigString("s_sdk_modooplay_union_adjust_app_token", "");
        // With no token, Adjust is skipped entirely: there is no onCreate call and no lifecycle
        // callbacks are registered.
        if (TextUtils.isEmpty(appToken))
            return;
        // The Adjust environment is fixed to production.
        Adjust.onCreate(new AdjustConfig(NorroVia.getApplication(), appToken, "production"));
        // Adjust tracks sessions through resume and pause calls, so each activity's resume and
        // pause is forwarded to it. The other callbacks are left empty.
        NorroVia.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Adjust.onResume();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Adjust.onPause();
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

    }

}
