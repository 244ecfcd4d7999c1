/*
 * Keeps one string, the privacy policy id, in the private preferences file
 * "privacy_policy_storage" through one lazily created instance per process. getId returns "" until
 * putId has stored a value.
 */
package com.draralia.privacy.policy.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的隐私政策ID
 */
public class StorageHelper {
    private static StorageHelper mInstance;
    private final SharedPreferences mPreferences;

    private StorageHelper(Context context) {
        // The application context is used, so the process-wide instance does not keep the first
        // caller's activity alive.
        mPreferences = context.getApplicationContext().getSharedPreferences("privacy_policy_storage", Context.MODE_PRIVATE);
    }

    public static synchronized StorageHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new StorageHelper(context);
        }
        return mInstance;
    }

    public String getId() {
        return mPreferences.getString("id", "");
    }

    public void putId(String id) {
        mPreferences.edit().putString("id", id).apply();
    }
}
