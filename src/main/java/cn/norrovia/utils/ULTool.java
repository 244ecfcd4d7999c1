/*
 * Helpers for reading settings from the merged cloud-and-local config, plus small UI and screen
 * queries. Every getMergeJsonConfig call rebuilds the merged object from scratch. It therefore
 * sees the latest values of both sources, but pays for a clone and a merge each time.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.Toast;

import cn.norrovia.base.NorroVia;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULCop;

import com.eclipsesource.json.JsonObject;

/**
 * 工具类：JSON读取继承自ULJsonUtil；getMergeJson*读取云参(ULCop)覆盖在本地配置(ULConfig)之上的值
 */
public class ULTool extends ULJsonUtil {

    /**
     * A fresh object each call: a copy of the config with the cloud parameters forced over it.
     */
    public static JsonObject getMergeJsonObjectByCopAndConfig() {
        JsonObject config = clone(ULConfig.getConfigJsonObject());
        // A null clone falls back to an empty object, so only the cloud values remain.
        return mergeJson(ULCop.getCopJsonObject(), config == null ? new JsonObject() : config, true);
    }

    public static String getMergeJsonConfigString(String key, String def) {
        return GetJsonVal(getMergeJsonObjectByCopAndConfig(), key, def);
    }

    public static int getMergeJsonConfigInt(String key, int def) {
        return GetJsonValInt(getMergeJsonObjectByCopAndConfig(), key, def);
    }

    public static long getMergeJsonConfigLong(String key, long def) {
        return GetJsonValLong(getMergeJsonObjectByCopAndConfig(), key, def);
    }

    public static boolean getMergeJsonConfigBoolean(String key, boolean def) {
        return GetJsonValBoolean(getMergeJsonObjectByCopAndConfig(), key, def);
    }

    public static JsonObject getMergeJsonConfigObject(String key, JsonObject def) {
        return GetJsonValObject(getMergeJsonObjectByCopAndConfig(), key, def);
    }

    public static String[] getStrArray(String... values) {
        // Returns the varargs array itself, so getStrArray("a", "b") gives a two-element array.
        return values;
    }

    /**
     * Shown on the main thread; a null context or message shows nothing.
     */
    public static void showToast(final Context context, final String msg) {
        if (context == null || msg == null) {
            return;
        }
        // Posting keeps the Toast on the main thread even when this is called from a background
        // thread.
        NorroVia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean isLandscape(Context context) {
        // Square or undefined orientation counts as not landscape.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenHeight(Activity activity) {
        // Height in pixels for the current orientation, taken from the resources' display metrics.
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
