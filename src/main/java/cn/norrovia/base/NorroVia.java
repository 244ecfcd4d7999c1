/*
 * Gives static access to the application object, the most recently resumed activity and the main
 * thread. ACTIVITY_TRACKER keeps the activity reference, and ULApplication registers it in its
 * onCreate, so getCurrentActivity returns null until the first activity resumes.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * 框架入口：应用、当前Activity和主线程工具
 */
public class NorroVia {
    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread whichever thread
     * posted it.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static Activity currentActivity;

    public static Application getApplication() {
        return ULApplication.getMApplication();
    }

    /**
     * The activity resumed last, until it is destroyed.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs before this call returns; from any other thread it
        // is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    public static void runOnMainThreadDelay(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }

    static final Application.ActivityLifecycleCallbacks ACTIVITY_TRACKER = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears only when the destroyed activity is the tracked one, so an older activity
            // destroyed after a newer one resumed leaves the newer reference in place.
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    };
}
