/*
 * Requests the messaging token and logs it, or logs the failure's exception.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.ULLog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * FCM
 */
public class ULFirebaseMessagingSdk {
    private static final String TAG = "ULFirebaseMessagingSdk";

    /**
     * 获取FCM token并记录
     */
    public static void getToken() {
        // Returns at once, and the listener runs when the task completes. The token is only
        // logged, never returned or stored.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    ULLog.e(TAG, "getToken failed:" + task.getException());
                    return;
                }
                ULLog.i(TAG, "FCM token:" + task.getResult());
            }
        });
    }
}
