/*
 * Reads and writes privacy state in one private preferences file: a config string, the agreement
 * flag, the offline flag and two long timestamps. Each method opens the file from the context it
 * is given. Values never written read back as "", false, false, 0 and 0.
 */
package com.draralia.privacy.policy.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 隐私配置、用户是否同意、下线标志和两个更新时间的本地保存
 */
public class SharedPrefHelper {
    private static final String FILE = "privacy_policy";

    private static SharedPreferences get(Context context) {
        // No instance is cached; the preferences are fetched on every call, so any context of the
        // app reaches the same file.
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getHarborPrivacyConfig(Context context) {
        return get(context).getString("harbor_privacy_config", "");
    }

    /**
     * apply writes to disk asynchronously, but a get made right afterwards in the same process
     * already sees the new value.
     */
    public static void setHarborPrivacyConfig(Context context, String config) {
        get(context).edit().putString("harbor_privacy_config", config).apply();
    }

    public static boolean isUserAgreePolicy(Context context) {
        return get(context).getBoolean("user_agree_policy", false);
    }

    public static void setUserAgreePolicy(Context context, boolean agree) {
        get(context).edit().putBoolean("user_agree_policy", agree).apply();
    }

    public static boolean isOffline(Context context) {
        return get(context).getBoolean("offline", false);
    }

    public static void setIsOffline(Context context, boolean offline) {
        get(context).edit().putBoolean("offline", offline).apply();
    }

    public static long getPrivacyUpdateTime(Context context) {
        return get(context).getLong("privacy_update_time", 0);
    }

    public static void setPrivacyUpdateTime(Context context, long time) {
        get(context).edit().putLong("privacy_update_time", time).apply();
    }

    public static long getUserAgreementUpdateTime(Context context) {
        return get(context).getLong("user_agreement_update_time", 0);
    }

    public static void setUserAgreementUpdateTime(Context context, long time) {
        get(context).edit().putLong("user_agreement_update_time", time).apply();
    }

    /**
     * Removes every key in this file, so all getters return their defaults afterwards, including
     * agreement false. StorageHelper's id lives in a different file and is not touched.
     */
    public static void clearCache(Context context) {
        get(context).edit().clear().apply();
    }
}
