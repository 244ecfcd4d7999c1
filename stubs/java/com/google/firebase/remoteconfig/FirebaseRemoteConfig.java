// Stand-in for Firebase Remote Config (needs Google's servers): the project's values are read
// from remote_config.json (stubs/resources). A fetch within the minimum interval keeps what was
// fetched before; fetchAndActivate answers whether the active values changed.
package com.google.firebase.remoteconfig;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private long minimumFetchIntervalMillis = 12 * 3600 * 1000L;
    private long lastFetch = -1;
    private final Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        Log.i(TAG, "setConfigSettingsAsync minimumFetchInterval=" + settings.minimumFetchIntervalInSeconds + "s");
        minimumFetchIntervalMillis = settings.minimumFetchIntervalInSeconds * 1000;
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        long now = SystemClock.elapsedRealtime();
        if (lastFetch >= 0 && now - lastFetch < minimumFetchIntervalMillis) {
            Log.i(TAG, "fetchAndActivate: throttled, values kept");
            return Tasks.forResult(false);
        }
        Map<String, String> fetched = new HashMap<>();
        try (InputStream in = FirebaseRemoteConfig.class.getResourceAsStream("/remote_config.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONObject json = new JSONObject(scanner.next());
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                fetched.put(key, json.getString(key));
            }
        } catch (Exception e) {
            Log.e(TAG, "fetch failed", e);
            return Tasks.forException(e);
        }
        lastFetch = now;
        boolean changed = !fetched.equals(active);
        active.clear();
        active.putAll(fetched);
        Log.i(TAG, "fetchAndActivate " + fetched + " changed=" + changed);
        return Tasks.forResult(changed);
    }

    /**
     * Only the fetched values come back here; the real getAll also includes in-app defaults, which
     * this stub gives no way to set.
     */
    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (Map.Entry<String, String> entry : active.entrySet()) {
            all.put(entry.getKey(), new FirebaseRemoteConfigValue(entry.getValue()));
        }
        return all;
    }
}
