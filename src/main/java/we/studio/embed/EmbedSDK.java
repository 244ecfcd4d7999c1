/*
 * Keeps the application context for reports that have no caller context, and starts ShuzilmHelper
 * and SNebulaHelper in init. Custom and rewarded-video events are forwarded to EmbedImpl, each as
 * one named event with a small string map.
 */
package we.studio.embed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Embed统计入口：init保存应用上下文并启动数盟ID与SNebula广告追踪；自定义事件交给EmbedImpl上报
 */
public class EmbedSDK {
    private static final EmbedSDK INSTANCE = new EmbedSDK();
    private Context mContext;

    public static EmbedSDK getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return mContext;
    }

    public static void init(Context context) {
        // The context is stored before the two helpers start, so a reportWThirdID made while they
        // start already finds it.
        INSTANCE.mContext = context.getApplicationContext();
        ShuzilmHelper.init(context);
        SNebulaHelper.INSTANCE.init(context);
    }

    public static void reportCustomEvent(Context context, String eventName, Map<String, String> values) {
        EmbedImpl.getInstance().report(context, eventName, values);
    }

    /**
     * 激励视频埋点展示，time为游戏传来的时间
     */
    public static void reportAdSceneShow(Context context, String time) {
        Map<String, String> values = new HashMap<>();
        values.put("time", time);
        EmbedImpl.getInstance().report(context, "w_ad_scene_show", values);
    }

    /**
     * 激励视频埋点点击
     */
    public static void reportAdRewardClick(Context context, String time) {
        Map<String, String> values = new HashMap<>();
        values.put("time", time);
        EmbedImpl.getInstance().report(context, "w_ad_reward_click", values);
    }

    /**
     * 第三方设备ID，type为来源(如sm:数盟)
     */
    public static void reportWThirdID(String type, String id) {
        Map<String, String> values = new HashMap<>();
        values.put("type", type);
        values.put("id", id);
        // Uses the context saved by init; before init it is null.
        EmbedImpl.getInstance().report(INSTANCE.mContext, "w_third_id", values);
    }
}
