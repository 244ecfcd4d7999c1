/*
 * Bridges ad lifecycle events from the SNebula ads tracker into EmbedImpl reporting calls. One
 * shared instance builds a single SimpleTrackerListener on the first init and registers it with
 * SNebulaAdsTracker. Each callback reads fields from the TrackerInfo, turns the numbers into
 * strings and forwards them, using mContext as the context for every report. Impressions start an
 * EC timer, clicks interrupt it and start a BR timer, and closes interrupt EC through EmbedImpl
 * with a threshold. Shows on networks that RewardedVideoAdDataHelper targets are not reported at
 * once; they are reported later, through a listener registered with that helper.
 */
package we.studio.embed;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.norrovia.module.notaurusx.common.ADs;

import com.snebula.ads.core.api.tracker.SNebulaAdsTracker;
import com.snebula.ads.core.api.tracker.SimpleTrackerListener;
import com.snebula.ads.core.api.tracker.TrackerInfo;
import com.snebula.ads.core.api.tracker.contentinfo.AdContentInfo;
import com.snebula.ads.core.api.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Reached only through INSTANCE, because the constructor is private, so every caller shares the
 * same mContext and trackerListener.
 */
public class SNebulaHelper {

    private static final String TAG = "SNebulaHelper";

    public static final SNebulaHelper INSTANCE = new SNebulaHelper();
    /**
     * Written on every init, including calls that return early, so the registered callbacks report
     * with whichever context was passed last; it is null until the first init.
     */
    private Context mContext;

    private SNebulaHelper() {
    }

    /**
     * Non-null once init has built the listener; it doubles as the guard that makes later init
     * calls skip building and registering again.
     */
    private SimpleTrackerListener trackerListener;

    public void init(Context context) {
        mContext = context;
        /**
         * 初始化Ads相关配置
         */
        try {
            if (trackerListener != null) {
                return;
            }
            trackerListener = new SimpleTrackerListener() {
                @Override
                public void onAdRequest(TrackerInfo trackerInfo) {
                    LogUtil.d(TAG, "track onAdRequest");
                    LogUtil.d(TAG, trackerInfo.toString());

                    // eCPM, network id and ad type are passed as strings via String.valueOf, so a
                    // network id of 3 becomes "3"; request and fill end with the ad unit name,
                    // while the later events send the scene id in its place.
                    EmbedImpl.getInstance().reportADRequest(mContext, String.valueOf(trackerInfo.geteCPM()), String.valueOf(trackerInfo.getNetworkId()),
                            trackerInfo.getNetworkAdUnitId(), String.valueOf(trackerInfo.getAdType()), trackerInfo.getAdUnitId(), trackerInfo.getAdUnitName());
                }

                @Override
                public void onAdLoaded(TrackerInfo trackerInfo) {
                    LogUtil.d(TAG, "track onAdLoaded");
                    LogUtil.d(TAG, trackerInfo.toString());
                    EmbedImpl.getInstance().reportADFill(mContext, String.valueOf(trackerInfo.geteCPM()), String.valueOf(trackerInfo.getNetworkId()),
                            trackerInfo.getNetworkAdUnitId(), String.valueOf(trackerInfo.getAdType()), trackerInfo.getAdUnitId(), trackerInfo.getAdUnitName());
                }

                @Override
                public void onAdCallShow(final TrackerInfo trackerInfo) {
                    LogUtil.d(TAG, "track onAdCallShow");
                    // Shows on a network the data helper targets are not reported here: the helper
                    // is initialised on first need with the application context, and a listener
                    // built from this TrackerInfo is registered, so the show is reported only when
                    // the helper calls updateTrackInfo.
                    if (RewardedVideoAdDataHelper.getInstance().isTargetNetwork(trackerInfo)) {
                        if (!RewardedVideoAdDataHelper.getInstance().hasInited()) {
                            RewardedVideoAdDataHelper.getInstance().init((Application) mContext.getApplicationContext());
                        }
                        RewardedVideoAdDataHelper.getInstance().
                                registerLineItemCallShowListener(new RewardedVideoAdDataHelper.LineItemCallShowListener(trackerInfo) {
                                    @Override
                                    public void updateTrackInfo(TrackerInfo trackerInfo) {
                                        // Every field below comes from the TrackerInfo passed to
                                        // updateTrackInfo, which shadows the one captured from
                                        // onAdCallShow.
                                        LogUtil.d(TAG, String.valueOf(trackerInfo.getAdContentInfo()));
                                        AdContentInfo adContentInfo = trackerInfo.getAdContentInfo();
                                        // With content info, the longer reportADShow overload also
                                        // carries creative text, advertiser, package, app flag,
                                        // content type and click URL; without it, only the six
                                        // tracker fields are sent.
                                        if (adContentInfo != null) {
                                            // Title, subtitle, body and call to action are joined
                                            // with "///", and concatenation turns a null part into
                                            // the text "null", so a title "Play" with the rest
                                            // null gives "Play///null///null///null". isApp and
                                            // content type become "" when null, while advertiser,
                                            // package and click URL pass through unchanged.
                                            EmbedImpl.getInstance().reportADShow(mContext,
                                                    String.valueOf(trackerInfo.geteCPM()),
                                                    String.valueOf(trackerInfo.getNetworkId()),
                                                    trackerInfo.getNetworkAdUnitId(),
                                                    String.valueOf(trackerInfo.getAdType()),
                                                    trackerInfo.getAdUnitId(),
                                                    trackerInfo.getSceneId(),
                                                    adContentInfo.getTitle() + "///" + adContentInfo.getSubTitle() + "///" + adContentInfo.getBody() + "///" + adContentInfo.getCallToAction(),
                                                    adContentInfo.getAdvertiser(),
                                                    adContentInfo.getPkgName(),
                                                    adContentInfo.getIsApp() == null ? "" : adContentInfo.getIsApp().toString(),
                                                    adContentInfo.getContentType() == null ? "" : adContentInfo.getContentType().toString(),
                                                    adContentInfo.getClickUrl());
                                        } else {
                                            EmbedImpl.getInstance().reportADShow(mContext,
                                                    String.valueOf(trackerInfo.geteCPM()),
                                                    String.valueOf(trackerInfo.getNetworkId()),
                                                    trackerInfo.getNetworkAdUnitId(),
                                                    String.valueOf(trackerInfo.getAdType()),
                                                    trackerInfo.getAdUnitId(),
                                                    trackerInfo.getSceneId());
                                        }
                                    }
                                });
                    } else {
                        // Other networks report straight away from this call's TrackerInfo,
                        // splitting on content info the same way as the deferred path.
                        LogUtil.d(TAG, trackerInfo.toString());
                        AdContentInfo adContentInfo = trackerInfo.getAdContentInfo();
                        if (adContentInfo != null) {
                            EmbedImpl.getInstance().reportADShow(mContext,
                                    String.valueOf(trackerInfo.geteCPM()),
                                    String.valueOf(trackerInfo.getNetworkId()),
                                    trackerInfo.getNetworkAdUnitId(),
                                    String.valueOf(trackerInfo.getAdType()),
                                    trackerInfo.getAdUnitId(),
                                    trackerInfo.getSceneId(),
                                    adContentInfo.getTitle() + "///" + adContentInfo.getSubTitle() + "///" + adContentInfo.getBody() + "///" + adContentInfo.getCallToAction(),
                                    adContentInfo.getAdvertiser(),
                                    adContentInfo.getPkgName(),
                                    adContentInfo.getIsApp() == null ? "" : adContentInfo.getIsApp().toString(),
                                    adContentInfo.getContentType() == null ? "" : adContentInfo.getContentType().toString(),
                                    adContentInfo.getClickUrl());
                        } else {
                            EmbedImpl.getInstance().reportADShow(mContext,
                                    String.valueOf(trackerInfo.geteCPM()),
                                    String.valueOf(trackerInfo.getNetworkId()),
                                    trackerInfo.getNetworkAdUnitId(),
                                    String.valueOf(trackerInfo.getAdType()),
                                    trackerInfo.getAdUnitId(),
                                    trackerInfo.getSceneId());
                        }
                    }
                }

                @Override
                public void onAdShown(TrackerInfo trackerInfo) {
                    LogUtil.d(TAG, "track onAdShown");
                    LogUtil.d(TAG, trackerInfo.toString());
                    // Read into locals because the same values feed both reportADImp and the EC
                    // timer parameters.
                    float eCPM = trackerInfo.geteCPM();
                    int networkId = trackerInfo.getNetworkId();
                    String networkAdUnitId = trackerInfo.getNetworkAdUnitId();
                    int adType = trackerInfo.getAdType();
                    String adUnitId = trackerInfo.getAdUnitId();
                    String adUnitName = trackerInfo.getAdUnitName();
                    // The impression report is the only one in this listener that carries the line
                    // item and the secondary line item.
                    EmbedImpl.getInstance().reportADImp(mContext, trackerInfo.getLineItem(), trackerInfo.getSecondaryLineItem(),
                            String.valueOf(eCPM), String.valueOf(networkId),
                            networkAdUnitId, String.valueOf(adType), trackerInfo.getAdUnitId(), trackerInfo.getSceneId());
                    //埋入EC事件轮询上报模型
                    if (mContext != null) {
                        // Only ecpm, sdk_name and type are always set. pid, source and item_id are
                        // added only when non-empty, so the timer can receive as few as three
                        // keys. sdk_name and type are mapped from the numeric strings by ADs.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("ecpm", String.valueOf(eCPM));
                        params.put("sdk_name", ADs.transSdkName(String.valueOf(networkId)));
                        if (!TextUtils.isEmpty(networkAdUnitId)) {
                            params.put("pid", networkAdUnitId);
                        }
                        params.put("type", ADs.transType(String.valueOf(adType)));
                        if (!TextUtils.isEmpty(adUnitId)) {
                            params.put("source", adUnitId);
                        }
                        if (!TextUtils.isEmpty(adUnitName)) {
                            params.put("item_id", adUnitName);
                        }
                        // The EC timer started here is the one that the click and close callbacks
                        // below interrupt.
                        TimerHandler.getInstance(mContext).startECTimer(params);
                    }
                }

                @Override
                public void onAdClicked(TrackerInfo trackerInfo) {
                    LogUtil.d(TAG, "track onAdClicked");
                    LogUtil.d(TAG, trackerInfo.toString());
                    //中断EC事件轮询
                    if (mContext != null) {
                        // The EC timer is stopped first, before the click is reported and before
                        // the BR timer starts.
                        TimerHandler.getInstance(mContext).interruptECTimer();
                    }
                    float eCPM = trackerInfo.geteCPM();
                    int networkId = trackerInfo.getNetworkId();
                    String networkAdUnitId = trackerInfo.getNetworkAdUnitId();
                    int adType = trackerInfo.getAdType();
                    String adUnitId = trackerInfo.getAdUnitId();
                    String adUnitName = trackerInfo.getAdUnitName();
                    EmbedImpl.getInstance().reportADClick(mContext, String.valueOf(eCPM), String.valueOf(networkId),
                            networkAdUnitId, String.valueOf(adType), adUnitId, trackerInfo.getSceneId());
                    //埋入BR事件轮询上报模型
                    if (mContext != null) {
                        // Built with the same keys and the same non-empty rules as the impression
                        // map, but from this click's values.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("ecpm", String.valueOf(eCPM));
                        params.put("sdk_name", ADs.transSdkName(String.valueOf(networkId)));
                        if (!TextUtils.isEmpty(networkAdUnitId)) {
                            params.put("pid", networkAdUnitId);
                        }
                        params.put("type", ADs.transType(String.valueOf(adType)));
                        if (!TextUtils.isEmpty(adUnitId)) {
                            params.put("source", adUnitId);
                        }
                        if (!TextUtils.isEmpty(adUnitName)) {
                            params.put("item_id", adUnitName);
                        }
                        TimerHandler.getInstance(mContext).startBRTimer(params);
                    }
                }

                @Override
                public void onAdClosed(TrackerInfo trackerInfo) {
                    LogUtil.d(TAG, "track onAdClosed");
                    LogUtil.d(TAG, trackerInfo.toString());
                    //中断现有ec事件
                    //中断EC事件轮询
                    if (mContext != null) {
                        // Close interrupts EC through the static EmbedImpl.interruptECTimer with
                        // the threshold from EmbedConstant, not through TimerHandler as a click
                        // does. The close report below is sent even when mContext is null.
                        long ecThreshold = EmbedConstant.getECThreshold();
                        EmbedImpl.interruptECTimer(mContext, ecThreshold);
                    }
                    EmbedImpl.getInstance().reportADClose(mContext, String.valueOf(trackerInfo.geteCPM()),
                            String.valueOf(trackerInfo.getNetworkId()), trackerInfo.getNetworkAdUnitId(),
                            String.valueOf(trackerInfo.getAdType()), trackerInfo.getAdUnitId(), trackerInfo.getSceneId());
                }

                @Override
                public void onAdFailedToLoad(TrackerInfo trackerInfo) {
                    // Failed loads, video start and completion, and failed rewards are only
                    // logged; nothing is reported for them.
                    LogUtil.d(TAG, "track onAdFailedToLoad");
                    LogUtil.d(TAG, trackerInfo.toString());
                }

                @Override
                public void onVideoStarted(TrackerInfo trackerInfo) {
                    LogUtil.d(TAG, "track onVideoStarted");
                    LogUtil.d(TAG, trackerInfo.toString());
                }

                @Override
                public void onVideoCompleted(TrackerInfo trackerInfo) {
                    LogUtil.d(TAG, "track onVideoCompleted");
                    LogUtil.d(TAG, trackerInfo.toString());
                }

                @Override
                public void onRewarded(TrackerInfo trackerInfo) {
                    LogUtil.d(TAG, "track onRewarded");
                    LogUtil.d(TAG, trackerInfo.toString());
                    // Rewards carry the scene id, like show, click and close, rather than the ad
                    // unit name.
                    EmbedImpl.getInstance().
                            reportADReward(mContext, String.valueOf(trackerInfo.geteCPM()), String.valueOf(trackerInfo.getNetworkId()),
                                    trackerInfo.getNetworkAdUnitId(), String.valueOf(trackerInfo.getAdType()),
                                    trackerInfo.getAdUnitId(), trackerInfo.getSceneId());
                }

                @Override
                public void onRewardFailed(TrackerInfo trackerInfo) {
                    LogUtil.d(TAG, "track onRewardFailed");
                    LogUtil.d(TAG, trackerInfo.toString());
                }
            };

            // If this throws a NullPointerException, trackerListener is already set, so a later
            // init returns early and does not retry registration.
            SNebulaAdsTracker.getInstance().registerListener(trackerListener);
            // Logged only when registration returns without throwing.
            EmbedLog.d("EmbedSDK init success!");
        } catch (NullPointerException e) {
            // Only a NullPointerException is caught; any other exception from registration
            // propagates to the caller of init.
            EmbedLog.e("EmbedSDK init failed!", e);
        }
    }
}
