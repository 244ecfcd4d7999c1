/*
 * Tracks a set of keys; while any key is held, getMacAddress returns the placeholder and does not
 * read the Wi-Fi MAC. All three methods are static synchronized, so they share one lock on the
 * class.
 */
package com.draralia.privacy.policy.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * 用户同意隐私政策前不提供MAC地址：hookMacAddress后getMacAddress只返回占位地址，直到同一key的unHookMacAddress
 */
public class HookUtils {
    public static final String PLACEHOLDER_MAC = "02:00:00:00:00:00";
    private static final Set<String> hookKeys = new HashSet<>();

    public static synchronized void hookMacAddress(String key, Context context) {
        // Because this is a set, hooking the same key twice needs only one unHook for that key,
        // while different keys must each be removed.
        hookKeys.add(key);
        Log.d("PrivacyPolicy", "hookMacAddress:" + key);
    }

    public static synchronized void unHookMacAddress(String key, Context context) {
        hookKeys.remove(key);
        Log.d("PrivacyPolicy", "unHookMacAddress:" + key);
    }

    @SuppressWarnings("deprecation")
    public static synchronized String getMacAddress(Context context) {
        // Any remaining key keeps the placeholder in place. For example, after hooking "a" and "b"
        // and unhooking "a", this still returns the placeholder.
        if (!hookKeys.isEmpty()) {
            return PLACEHOLDER_MAC;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The placeholder is also returned when the Wi-Fi service or its connection info is
        // absent.
        return wifi == null || wifi.getConnectionInfo() == null ? PLACEHOLDER_MAC : wifi.getConnectionInfo().getMacAddress();
    }
}
