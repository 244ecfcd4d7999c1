/*
 * Stores two cloud parameter objects under one class-wide lock and builds a merged result from
 * them.
 */
package cn.norrovia.base;

import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

/**
 * 云参：第三方平台(如Firebase Remote Config)下发的参数合并为云参，ULTool.getMergeJson*以云参覆盖本地配置
 */
public class ULCop {
    private static JsonObject copJsonObject;
    private static JsonObject thirdPlatformCopJsonObject;

    public static synchronized JsonObject getCopJsonObject() {
        return copJsonObject;
    }

    public static synchronized void setCopJsonObject(JsonObject cop) {
        copJsonObject = cop;
    }

    public static synchronized JsonObject getThirdPlatformCopJsonObject() {
        return thirdPlatformCopJsonObject;
    }

    public static synchronized void setThirdPlatformCopJsonObject(JsonObject cop) {
        thirdPlatformCopJsonObject = cop;
    }

    /**
     * A new object: the current cloud parameters with the third-platform values forced over them.
     */
    public static synchronized JsonObject mergeCop() {
        // A null cloud object starts from an empty object; for example cop {a:1,b:2} with
        // third-platform {b:3} gives {a:1,b:3}.
        JsonObject merged = ULTool.clone(copJsonObject);
        return ULTool.mergeJson(ULTool.clone(thirdPlatformCopJsonObject),
                merged == null ? new JsonObject() : merged, true);
    }
}
