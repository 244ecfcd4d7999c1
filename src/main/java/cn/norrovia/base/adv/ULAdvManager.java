/*
 * Keeps the registry of ad objects and per-key load failure counts, and turns ad commands and ad
 * object events into messages for the game. NorroViaManager clears and fills the registry in init
 * and forwards /c/showAdv and /c/closeAdv here. Ad objects report show, success, click, close,
 * fail and skip through methods that share one response path, each producing a /c/showAdvResult. A
 * request with no usable ad object gets an immediate skip or close result instead.
 */
package cn.norrovia.base.adv;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULLog;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告管理：/c/showAdv、/c/closeAdv按advType交给配置的广告对象，广告对象的生命周期以/c/showAdvResult通知游戏
 * /c/showAdvResult: 游戏的展示参数加上advType, advKey, state(show, success, click, close, fail, skip),
 * code(skip -1, fail 0, 其余 1)和msg
 */
public class ULAdvManager {
    private static final String TAG = "ULAdvManager";

    public enum typeExp {
        inter, video, banner, splash
    }

    /**
     * 统计使用的旧类型名
     */
    public enum oldTypeExp {
        interstitial
    }

    public static final String ADV_VIDEO_PLAY_FAIL_MSG = "视频未播放完成";

    /**
     * Kept in registration order, which breaks ties in getAdvObject; getAdvObjects returns this
     * list itself.
     */
    private static final List<ULAdvObjectBase> advObjects = new ArrayList<>();
    /**
     * Keyed by advKey; a missing key means no failures since the last successful load or clear.
     */
    private static final Map<String, Integer> advFailCounts = new HashMap<>();

    public static void addAdvObject(ULAdvObjectBase advObject) {
        advObjects.add(advObject);
    }

    public static List<ULAdvObjectBase> getAdvObjects() {
        return advObjects;
    }

    public static void clear() {
        advObjects.clear();
        advFailCounts.clear();
    }

    /**
     * The ad object of that type (any type when null) that has an ad loaded, else the first one.
     */
    public static ULAdvObjectBase getAdvObject(String advType) {
        ULAdvObjectBase first = null;
        for (ULAdvObjectBase advObject : advObjects) {
            // A loaded match is returned at once; otherwise the first match is kept as a fallback,
            // so two video objects in states 0 and 1 yield the second, and both in state 0 yield
            // the first.
            if (advType == null || advType.equals(advObject.getAdvType())) {
                if (advObject.getPreLoadState() == 1) {
                    return advObject;
                }
                if (first == null) {
                    first = advObject;
                }
            }
        }
        return first;
    }

    private static ULAdvObjectBase getAdvObjectByKey(String advKey) {
        for (ULAdvObjectBase advObject : advObjects) {
            // Returns the first registered object with this key, or null when none has it.
            if (advObject.getAdvKey().equals(advKey)) {
                return advObject;
            }
        }
        return null;
    }

    public static void receiveSetVersion() {
        // Loops over a copy so an ad object can change the registry from its callback.
        for (ULAdvObjectBase advObject : new ArrayList<>(advObjects)) {
            advObject.receiveSetVersion();
        }
    }

    public static void receiveMainActivityCreate() {
        for (ULAdvObjectBase advObject : new ArrayList<>(advObjects)) {
            advObject.receiveMainActivityCreate();
        }
    }

    /**
     * /c/showAdv {advType, ...}
     */
    public static void showAdv(JsonObject data) {
        String advType = ULTool.GetJsonVal(data, "advType", null);
        ULAdvObjectBase advObject = getAdvObject(advType);
        // Happens when no object has the type or the registry is empty; the game still gets a
        // result that echoes its data with state skip and code -1.
        if (advObject == null) {
            JsonObject result = ULTool.clone(data);
            result.set("state", "skip").set("code", -1).set("msg", "no adv object of type " + advType);
            NorroViaManager.JsonRpcCall("/c/showAdvResult", result);
            return;
        }
        advObject.showAdv(data);
    }

    /**
     * /c/closeAdv {advType, ...}: closes the open ad objects of that type
     */
    public static void closeAdv(JsonValue data) {
        String advType = ULTool.GetJsonVal(ULTool.asObject(data, null), "advType", null);
        boolean closed = false;
        for (ULAdvObjectBase advObject : new ArrayList<>(advObjects)) {
            // A null advType closes every open object, whatever its type.
            if (advObject.isOpened() && (advType == null || advType.equals(advObject.getAdvType()))) {
                advObject.closeAdv(data);
                closed = true;
            }
        }
        // When nothing was open, the game gets /c/closeAdvResult with code 0 right away.
        if (!closed) {
            responseCloseAdvResult(data, 0, "no open adv of type " + advType);
        }
    }

    /**
     * Starts from the show data the game sent and then sets the fields; extra is merged last with
     * overwrite, so its keys can replace even state or code.
     */
    private static void response(String advKey, String state, int code, String msg, JsonObject extra, JsonObject showData) {
        ULAdvObjectBase advObject = getAdvObjectByKey(advKey);
        JsonObject result = showData == null ? new JsonObject() : ULTool.clone(showData);
        // An unknown key still produces a result, with an empty advType.
        result.set("advType", advObject == null ? "" : advObject.getAdvType());
        result.set("advKey", advKey);
        result.set("state", state);
        result.set("code", code);
        result.set("msg", msg == null ? "" : msg);
        if (extra != null) {
            ULTool.mergeJson(extra, result, true);
        }
        NorroViaManager.JsonRpcCall("/c/showAdvResult", result);
    }

    public static void onAdvObjectLifeCycleShow(String advKey, String msg, JsonObject showData) {
        response(advKey, "show", 1, msg, null, showData);
    }

    public static void onAdvObjectLifeCycleSuccess(String advKey, String msg, JsonObject extra, JsonObject showData) {
        response(advKey, "success", 1, msg, extra, showData);
    }

    public static void onAdvObjectLifeCycleClick(String advKey, String msg, JsonObject extra, JsonObject showData) {
        response(advKey, "click", 1, msg, extra, showData);
    }

    public static void onAdvObjectLifeCycleClose(String advKey, JsonObject showData) {
        response(advKey, "close", 1, "关闭广告", null, showData);
    }

    public static void onAdvObjectLifeCycleFail(String advKey, String msg, JsonObject showData) {
        response(advKey, "fail", 0, msg, null, showData);
    }

    static void advSkip(ULAdvObjectBase advObject, JsonObject showData, String msg) {
        // Skip uses code -1, apart from fail at 0 and the other states at 1.
        response(advObject.getAdvKey(), "skip", -1, msg, null, showData);
    }

    public static void onAdvObjectLifeCycleRequestSuccess(String advKey) {
        // A success resets the consecutive failure count for this key.
        advFailCounts.remove(advKey);
        ULLog.i(TAG, "request success:" + advKey);
    }

    public static void onAdvObjectLifeCycleRequestFailed(String advKey, String msg) {
        ULLog.e(TAG, "request failed:" + advKey + ":" + msg);
    }

    /**
     * 连续加载失败次数，加载成功时清零
     */
    public static int addAdvFailCount(String advKey) {
        Integer count = advFailCounts.get(advKey);
        // Three failures in a row return 1, 2 and 3; a success in between restarts the count at 1.
        count = count == null ? 1 : count + 1;
        advFailCounts.put(advKey, count);
        ULLog.e(TAG, "fail count:" + advKey + ":" + count);
        return count;
    }

    public static void pauseSound() {
        NorroViaManager.JsonRpcCall("/c/pauseSound", new JsonObject());
    }

    public static void resumeSound() {
        NorroViaManager.JsonRpcCall("/c/resumeSound", new JsonObject());
    }

    /**
     * /c/closeAdvResult: the closeAdv parameters with code and msg
     */
    public static void responseCloseAdvResult(JsonValue parameters, int code, String msg) {
        // Echoes the closeAdv parameters, or starts from an empty object when they are not an
        // object.
        JsonObject result = ULTool.clone(ULTool.asObject(parameters, new JsonObject()));
        result.set("code", code);
        result.set("msg", msg);
        NorroViaManager.JsonRpcCall("/c/closeAdvResult", result);
    }
}
