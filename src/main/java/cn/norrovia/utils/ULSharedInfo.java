/*
 * Singleton wrapper that opens the named preferences file in private mode on every call, then
 * reads, writes or removes one key.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences读写：file为文件名，key为键
 */
public class ULSharedInfo {
    private static final ULSharedInfo INSTANCE = new ULSharedInfo();

    public static ULSharedInfo getInstance() {
        return INSTANCE;
    }

    private SharedPreferences get(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public int getInt(Context context, String file, String key, int def) {
        // Returns def when the key is absent. A key stored with another type throws
        // ClassCastException.
        return get(context, file).getInt(key, def);
    }

    /**
     * apply updates memory at once and writes to disk in the background, so a read right after
     * sees the new value.
     */
    public void putInt(Context context, String file, String key, int value) {
        get(context, file).edit().putInt(key, value).apply();
    }

    public float getFloat(Context context, String file, String key, float def) {
        return get(context, file).getFloat(key, def);
    }

    public void putFloat(Context context, String file, String key, float value) {
        get(context, file).edit().putFloat(key, value).apply();
    }

    public String getString(Context context, String file, String key, String def) {
        return get(context, file).getString(key, def);
    }

    public void putString(Context context, String file, String key, String value) {
        get(context, file).edit().putString(key, value).apply();
    }

    public void remove(Context context, String file, String key) {
        get(context, file).edit().remove(key).apply();
    }

    public Map<String, ?> getAll(Context context, String file) {
        // By the platform contract, the returned map must not be modified.
        return get(context, file).getAll();
    }
}
