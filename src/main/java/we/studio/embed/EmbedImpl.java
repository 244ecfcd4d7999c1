/*
 * Turns ad lifecycle calls into named events. Each report* builds a string map from the ad's
 * common fields plus its own extras, and report logs the map and hands it to EventIO.logEvent. The
 * common fields are ecpm, plus sdk_name and type translated through ADs, plus pid and source only
 * when non-empty. interruptECTimer reaches the TimerHandler singleton to cancel a pending EC.
 */
package we.studio.embed;

import android.content.Context;
import android.text.TextUtils;

import cn.norrovia.module.notaurusx.common.ADs;

import com.satori.sdk.io.event.EventIO;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告事件上报：每个report*成为一个命名事件，其值交给EventIO
 */
public class EmbedImpl {
    /**
     * Created eagerly when the class loads, so getInstance needs no lock.
     */
    private static final EmbedImpl INSTANCE = new EmbedImpl();

    public static EmbedImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Public entry also used by EmbedSDK and by TimerHandler's delayed tasks; the map is passed on
     * as given.
     */
    public void report(Context context, String eventName, Map<String, String> values) {
        EmbedLog.d("report " + eventName + " " + values);
        EventIO.logEvent(context, eventName, values);
    }

    /**
     * The keys of SNebulaHelper's timer params: the sdk name and type as ADs codes, empty ids left out.
     */
    private static Map<String, String> adValues(String eCPM, String networkId, String networkAdUnitId,
                                                String adType, String adUnitId) {
        Map<String, String> values = new HashMap<>();
        // ecpm is put even when it is null or empty, unlike pid and source.
        values.put("ecpm", eCPM);
        values.put("sdk_name", ADs.transSdkName(networkId));
        putIfNotEmpty(values, "pid", networkAdUnitId);
        values.put("type", ADs.transType(adType));
        putIfNotEmpty(values, "source", adUnitId);
        return values;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both leave the key out.
     */
    private static void putIfNotEmpty(Map<String, String> values, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            values.put(key, value);
        }
    }

    /**
     * The ad's values and then keysAndValues (key, value, key, value...), empty ones left out.
     */
    private void reportAd(Context context, String eventName, String eCPM, String networkId, String networkAdUnitId,
                          String adType, String adUnitId, String... keysAndValues) {
        Map<String, String> values = adValues(eCPM, networkId, networkAdUnitId, adType, adUnitId);
        // Pairs are read two at a time. A trailing key without a value is skipped, because i + 1
        // must be in range: with three items only the first pair is used.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            putIfNotEmpty(values, keysAndValues[i], keysAndValues[i + 1]);
        }
        report(context, eventName, values);
    }

    public void reportADRequest(Context context, String eCPM, String networkId, String networkAdUnitId,
                                String adType, String adUnitId, String adUnitName) {
        // The ad unit's name is reported under item_id.
        reportAd(context, "w_ad_request", eCPM, networkId, networkAdUnitId, adType, adUnitId, "item_id", adUnitName);
    }

    public void reportADFill(Context context, String eCPM, String networkId, String networkAdUnitId,
                             String adType, String adUnitId, String adUnitName) {
        reportAd(context, "w_ad_fill", eCPM, networkId, networkAdUnitId, adType, adUnitId, "item_id", adUnitName);
    }

    public void reportADShow(Context context, String eCPM, String networkId, String networkAdUnitId,
                             String adType, String adUnitId, String sceneId) {
        // This overload reports w_ad_show with scene_id as its only extra.
        reportAd(context, "w_ad_show", eCPM, networkId, networkAdUnitId, adType, adUnitId, "scene_id", sceneId);
    }

    /**
     * The show with what the ad showed: content is title///subtitle///body///call to action.
     */
    public void reportADShow(Context context, String eCPM, String networkId, String networkAdUnitId,
                             String adType, String adUnitId, String sceneId, String content, String advertiser,
                             String pkgName, String isApp, String contentType, String clickUrl) {
        // Each extra is left out when empty, so an empty clickUrl adds no click_url key.
        reportAd(context, "w_ad_show", eCPM, networkId, networkAdUnitId, adType, adUnitId, "scene_id", sceneId,
                "content", content, "advertiser", advertiser, "pkg_name", pkgName, "is_app", isApp,
                "content_type", contentType, "click_url", clickUrl);
    }

    public void reportADImp(Context context, String lineItem, String secondaryLineItem, String eCPM, String networkId,
                            String networkAdUnitId, String adType, String adUnitId, String sceneId) {
        // Both line items are optional extras and are omitted when empty.
        reportAd(context, "w_ad_imp", eCPM, networkId, networkAdUnitId, adType, adUnitId, "scene_id", sceneId,
                "line_item", lineItem, "secondary_line_item", secondaryLineItem);
    }

    public void reportADClick(Context context, String eCPM, String networkId, String networkAdUnitId,
                              String adType, String adUnitId, String sceneId) {
        reportAd(context, "w_ad_click", eCPM, networkId, networkAdUnitId, adType, adUnitId, "scene_id", sceneId);
    }

    public void reportADClose(Context context, String eCPM, String networkId, String networkAdUnitId,
                              String adType, String adUnitId, String sceneId) {
        reportAd(context, "w_ad_close", eCPM, networkId, networkAdUnitId, adType, adUnitId, "scene_id", sceneId);
    }

    public void reportADReward(Context context, String eCPM, String networkId, String networkAdUnitId,
                               String adType, String adUnitId, String sceneId) {
        reportAd(context, "w_ad_reward", eCPM, networkId, networkAdUnitId, adType, adUnitId, "scene_id", sceneId);
    }

    /**
     * 广告关闭时中断EC计时：展示不足threshold毫秒的广告不上报EC
     */
    public static void interruptECTimer(Context context, long threshold) {
        EmbedLog.d("interruptECTimer: an ad closed within " + threshold + "ms has no EC");
        TimerHandler.getInstance(context).interruptECTimer();
    }
}
