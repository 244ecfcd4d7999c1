/*
 * Holds the game's main activity, the modules built from config and the game's message receiver,
 * and routes messages between them. init must run first: it rebuilds the module list from the
 * config's "modules" names and "adv_objects" entries, also registering ad objects with
 * ULAdvManager, and then initialises every module. callJsonAPI acts on framework commands and then
 * passes the raw text to every module. JsonRpcCall sends results back, letting every module see
 * the text before the game receiver does. The lifecycle methods forward activity events to modules
 * that implement ULILifeCycle.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.myinterface.ULICallback;
import cn.norrovia.base.myinterface.ULILifeCycle;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.sdk.ULFirebaseUiActivity;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 框架管理：按配置创建模块，转发游戏主Activity的生命周期，以及游戏与SDK之间的JSON指令
 * 框架指令: /c/setVersion, /c/pay, /c/getChannelInfo, /c/userLogin, /c/showAdv, /c/closeAdv
 * 游戏到SDK: callJsonAPI({"cmd":..,"data":..})；SDK到游戏: JsonRpcCall(cmd, data)交给游戏的接收者
 */
public class NorroViaManager {
    private static final String TAG = "NorroViaManager";
    /**
     * Joined with configured names to form class names loaded by reflection; for example a module
     * name X loads cn.norrovia.module.sdk.X.
     */
    private static final String MODULE_PACKAGE = "cn.norrovia.module.sdk.";

    private static Activity gameActivity;
    private static ULICallback.One<String> gameReceiver;
    private static String channelUserId;
    /**
     * Shared by the command, result and lifecycle paths; getModules returns this list itself, so
     * callers see later changes.
     */
    private static final List<ULModuleBase> modules = new ArrayList<>();

    /**
     * 游戏主Activity创建时调用：创建配置的模块(modules)和广告对象(adv_objects: {name, arg})并初始化；
     * receiver接收SDK发给游戏的消息
     */
    public static void init(Activity activity, ULICallback.One<String> receiver) {
        gameActivity = activity;
        gameReceiver = receiver;
        // Clearing first means a repeated init replaces the modules rather than adding duplicates.
        modules.clear();
        for (String name : ULTool.jsonArrayToStringList(
                ULTool.GetJsonValArray(ULConfig.getConfigJsonObject(), "modules", new JsonArray()))) {
            try {
                // Needs a public no-argument constructor; a class absent from the build is logged
                // and skipped so the remaining modules still load.
                modules.add((ULModuleBase) Class.forName(MODULE_PACKAGE + name).newInstance());
            } catch (ClassNotFoundException e) {
                ULLog.e(TAG, "module not built, skipped:" + name);
            } catch (Exception e) {
                ULLog.e(TAG, "create module " + name + " failed:" + e);
            }
        }
        // Ad objects are reset together with the modules so the ad registry and the module list
        // stay in step.
        ULAdvManager.clear();
        for (JsonValue item : ULTool.GetJsonValArray(ULConfig.getConfigJsonObject(), "adv_objects", new JsonArray())) {
            String name = ULTool.GetJsonVal(ULTool.asObject(item, null), "name", "");
            try {
                // Ad objects take their arg through a one-String constructor, so an entry {name,
                // arg} becomes a new name-class built with arg; each object goes into both
                // ULAdvManager and the module list, so it also receives commands and lifecycle
                // calls.
                ULAdvObjectBase advObject = (ULAdvObjectBase) Class.forName(MODULE_PACKAGE + name)
                        .getConstructor(String.class).newInstance(ULTool.GetJsonVal(item.asObject(), "arg", ""));
                ULAdvManager.addAdvObject(advObject);
                modules.add(advObject);
            } catch (ClassNotFoundException e) {
                ULLog.e(TAG, "adv object not built, skipped:" + name);
            } catch (Exception e) {
                ULLog.e(TAG, "create adv object " + name + " failed:" + e);
            }
        }
        // Initialisation starts only after all modules and ad objects exist; looping over a copy
        // lets a module change the list during onInitModule without breaking the loop.
        for (ULModuleBase module : new ArrayList<>(modules)) {
            module.onInitModule();
        }
        // Ad objects hear about main activity creation only after every module has been
        // initialised.
        ULAdvManager.receiveMainActivityCreate();
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }

    public static List<ULModuleBase> getModules() {
        return modules;
    }

    public static void setChannelUserId(String userId) {
        channelUserId = userId;
    }

    public static String getChannelUserId() {
        return channelUserId;
    }

    /**
     * 游戏调用SDK：框架先处理自己的指令，再把原文交给每个模块的onJsonAPI
     */
    public static void callJsonAPI(String jsonData) {
        // Anything that does not parse as a JSON object, such as an array or malformed text, goes
        // to the receiver's onError as the original text, and no module sees it.
        JsonObject json = ULTool.asObject(ULTool.parse(jsonData), null);
        if (json == null) {
            ULLog.e(TAG, "callJsonAPI: not a json object:" + jsonData);
            if (gameReceiver != null) {
                gameReceiver.onError(jsonData);
            }
            return;
        }
        String cmd = ULTool.GetJsonVal(json, "cmd", "");
        JsonValue data = json.get("data");
        ULLog.i(TAG, "callJsonAPI:" + jsonData);
        // An unknown or missing cmd matches no case, so only the modules handle it.
        switch (cmd) {
            case "/c/setVersion":
                ULEventDispatcher.getInstance().dispatchEventWith("eventSetVersion", data);
                // Event listeners get the version data before the ad objects are told.
                ULAdvManager.receiveSetVersion();
                break;
            case "/c/showAdv":
                ULAdvManager.showAdv(ULTool.asObject(data, new JsonObject()));
                break;
            case "/c/closeAdv":
                ULAdvManager.closeAdv(data);
                break;
            case "/c/pay":
                ULEventDispatcher.getInstance().dispatchEventWith("eventShowChannelPay", data);
                break;
            case "/c/getChannelInfo":
                // Each module adds to the same result object, either directly or by returning a
                // part that is merged with overwrite, so a later module's key replaces an earlier
                // one's.
                JsonObject result = new JsonObject();
                for (ULModuleBase module : modules) {
                    JsonObject part = module.onResultChannelInfo(result);
                    if (part != null) {
                        ULTool.mergeJson(part, result, true);
                    }
                }
                JsonRpcCall("/c/getChannelInfoResult", result);
                break;
            case "/c/userLogin":
                // Opens the login activity from the game activity, passing data's userData string,
                // or null when it is absent.
                gameActivity.startActivity(new Intent(gameActivity, ULFirebaseUiActivity.class)
                        .putExtra("fromGame", true)
                        .putExtra("userData", ULTool.GetJsonVal(ULTool.asObject(data, null), "userData", null)));
                break;
            default:
                break;
        }
        // Modules see every command, including the framework ones already handled above.
        for (ULModuleBase module : new ArrayList<>(modules)) {
            module.onJsonAPI(jsonData);
        }
    }

    /**
     * SDK调用游戏：{"cmd":cmd,"data":data}交给游戏的接收者，模块的onJsonRpcCall先收到同一文本
     */
    public static void JsonRpcCall(String cmd, JsonValue data) {
        JsonObject message = new JsonObject();
        message.set("cmd", cmd);
        // A null data is sent as JSON null, so the message always carries both keys;
        // JsonRpcCall("/c/x", null) sends {"cmd":"/c/x","data":null}.
        message.set("data", data == null ? JsonValue.NULL : data);
        String text = message.toString();
        ULLog.i(TAG, "JsonRpcCall:" + text);
        for (ULModuleBase module : new ArrayList<>(modules)) {
            module.onJsonRpcCall(text);
        }
        // Before init sets a receiver, modules still see the message but the game does not.
        if (gameReceiver != null) {
            gameReceiver.onResult(text);
        }
    }

    private interface LifeCycleCall {
        void call(ULILifeCycle lifeCycle);
    }

    /**
     * Runs the call on each module that implements ULILifeCycle and skips the rest; looping over a
     * copy lets callbacks change the module list.
     */
    private static void forEachLifeCycle(LifeCycleCall call) {
        for (ULModuleBase module : new ArrayList<>(modules)) {
            if (module instanceof ULILifeCycle) {
                call.call((ULILifeCycle) module);
            }
        }
    }

    public static void onCreate() {
        forEachLifeCycle(ULILifeCycle::onCreate);
    }

    public static void onStart() {
        forEachLifeCycle(ULILifeCycle::onStart);
    }

    public static void onRestart() {
        forEachLifeCycle(ULILifeCycle::onRestart);
    }

    public static void onResume() {
        forEachLifeCycle(ULILifeCycle::onResume);
    }

    public static void onPause() {
        forEachLifeCycle(ULILifeCycle::onPause);
    }

    public static void onStop() {
        forEachLifeCycle(ULILifeCycle::onStop);
    }

    public static void onDestroy() {
        forEachLifeCycle(ULILifeCycle::onDestroy);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        forEachLifeCycle(l -> l.onActivityResult(requestCode, resultCode, data));
    }

    public static void onNewIntent(Intent intent) {
        forEachLifeCycle(l -> l.onNewIntent(intent));
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        forEachLifeCycle(l -> l.onWindowFocusChanged(hasFocus));
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        forEachLifeCycle(l -> l.onConfigurationChanged(newConfig));
    }

    public static void onAttachedToWindow() {
        forEachLifeCycle(ULILifeCycle::onAttachedToWindow);
    }

    public static void onBackPressed() {
        forEachLifeCycle(ULILifeCycle::onBackPressed);
    }
}
