/*
 * Declares one callback per Application lifecycle step. Each takes the same argument as the
 * platform callback it mirrors, such as a base Context, a new Configuration or a trim level.
 */
package cn.norrovia.base.myinterface;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 模块的Application生命周期，由ULApplication转发
 */
public interface ULIApplication {
    void onFakeAttachBaseContext(Context base);

    void onFakeCreate();

    void onFakeConfigurationChanged(Configuration newConfig);

    void onFakeLowMemory();

    void onFakeTerminate();

    void onFakeTrimMemory(int level);
}
