/*
 * Application subclass that passes its own lifecycle on to per-module application helpers. In
 * attachBaseContext it records itself for NorroVia.getApplication, reads the config's "modules"
 * list and creates a helper for each name that has one. Every later application callback reaches
 * those helpers in creation order, after the platform's own handling.
 */
package cn.norrovia.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import cn.norrovia.base.myinterface.ULIApplication;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：为每个配置的模块创建cn.norrovia.module.application.Application+模块名(ULIApplication)并转发生命周期
 */
public class ULApplication extends Application {
    private static final String TAG = "ULApplication";
    /**
     * Set in attachBaseContext, so it is null before that; ULConfig opens the assets through it.
     */
    private static Application mApplication;
    private final List<ULIApplication> applications = new ArrayList<>();

    public static Application getMApplication() {
        return mApplication;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must be set before the config is read, because ULConfig opens its file through this
        // application's assets.
        mApplication = this;
        JsonArray modules = ULTool.GetJsonValArray(ULConfig.getConfigJsonObject(), "modules", new JsonArray());
        for (String module : ULTool.jsonArrayToStringList(modules)) {
            try {
                applications.add((ULIApplication) Class.forName(
                        "cn.norrovia.module.application.Application" + module).newInstance());
            } catch (ClassNotFoundException e) {
                // 模块没有Application组件
            } catch (Exception e) {
                ULLog.e(TAG, "create Application" + module + " failed:" + e);
            }
        }
        for (ULIApplication application : applications) {
            // Helpers receive the base context only after all of them are created, in config
            // order.
            application.onFakeAttachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here starts current-activity tracking for NorroVia before any activity is
        // created.
        registerActivityLifecycleCallbacks(NorroVia.ACTIVITY_TRACKER);
        for (ULIApplication application : applications) {
            application.onFakeCreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (ULIApplication application : applications) {
            application.onFakeConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (ULIApplication application : applications) {
            application.onFakeLowMemory();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (ULIApplication application : applications) {
            application.onFakeTerminate();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (ULIApplication application : applications) {
            application.onFakeTrimMemory(level);
        }
    }
}
