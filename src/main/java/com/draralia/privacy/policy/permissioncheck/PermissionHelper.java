/*
 * Passes a permission dialog's outcome to a callback held in one static field. Each setCallback is
 * delivered at most once.
 */
package com.draralia.privacy.policy.permissioncheck;

import java.util.List;

/**
 * 权限弹框的结果交给调用方设置的回调
 */
public class PermissionHelper {

    public interface Callback {
        void onResult(boolean allGranted, List<String> deniedPermissions);
    }

    private static Callback sCallback;

    /**
     * Set before PermissionDialogActivity(V2).start; it gets that dialog's result once.
     */
    public static void setCallback(Callback callback) {
        sCallback = callback;
    }

    static void onResult(boolean allGranted, List<String> deniedPermissions) {
        // The field is cleared before the callback is invoked. A second onResult, or a later
        // dialog with no new callback, then reaches no one. A callback that calls setCallback from
        // inside onResult keeps the new one.
        Callback callback = sCallback;
        sCallback = null;
        if (callback != null) {
            callback.onResult(allGranted, deniedPermissions);
        }
    }
}
