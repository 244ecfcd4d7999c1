/*
 * Declares callbacks that match the Activity lifecycle and event methods, with the same parameters
 * as the platform ones. An implementer must supply every method, even those it ignores.
 */
package cn.norrovia.base.myinterface;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * 游戏主Activity的生命周期，由NorroViaManager转发给模块和广告对象
 */
public interface ULILifeCycle {
    void onCreate();

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onWindowFocusChanged(boolean hasFocus);

    void onConfigurationChanged(Configuration newConfig);

    void onAttachedToWindow();

    void onBackPressed();
}
