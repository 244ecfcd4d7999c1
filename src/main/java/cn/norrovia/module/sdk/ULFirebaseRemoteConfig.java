/*
 * Fetches Firebase Remote Config and merges its values into the app's third-party config. The
 * minimum fetch interval comes from a merged config key and defaults to 600 seconds. After a
 * successful fetch-and-activate, every Remote Config key is copied as a string into the
 * third-party config object, which is then stored, and the combined config is rebuilt through
 * ULCop.mergeCop. A failed task leaves both objects unchanged.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.ULCop;
import cn.norrovia.base.ULLog;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Iterator;
import java.util.Map;

public class ULFirebaseRemoteConfig {
    private static final String TAG = "ULFirebaseRemoteConfig";

    public static void init() {
        // The value is in seconds: 600 means that fetches made within ten minutes of the last one
        // are answered from the cache.
        int interval = ULTool.getMergeJsonConfigInt("i_sdk_modooplay_firebase_remote_config_fetch_interval", 600);
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(interval)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                ULLog.i(TAG, "onComplete:" + task.isSuccessful());
                // The result is true only when newly fetched values were activated, but either
                // result leads to the copy below.
                if (task.isSuccessful()) {
                    ULLog.i(TAG, "updated:" + String.valueOf(task.getResult()));
                } else {
                    return;
                }
                Map<String, FirebaseRemoteConfigValue> values = remoteConfig.getAll(); //获取所有key value对
                Iterator<Map.Entry<String, FirebaseRemoteConfigValue>> it = values.entrySet().iterator();
                JsonObject cop = ULCop.getThirdPlatformCopJsonObject();
                // With no existing third-party config, the remote values start a new object
                // instead of being dropped.
                if (cop == null) cop = new JsonObject();
                while (it.hasNext()) {
                    Map.Entry<String, FirebaseRemoteConfigValue> item = it.next();
                    String key = item.getKey();
                    FirebaseRemoteConfigValue value = item.getValue();
                    try {
                        // Remote values overwrite local entries with the same key, and every value
                        // is stored as a string, so a numeric 5 becomes "5"; a value that fails to
                        // convert is skipped.
                        cop.set(key, value.asString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ULLog.i(TAG, "thirdPlatformCopJson:" + cop);
                // The third-party object is stored before mergeCop runs, so the rebuilt config
                // includes the new remote values.
                ULCop.setThirdPlatformCopJsonObject(cop);
                ULCop.setCopJsonObject(ULCop.mergeCop());
            }
        });
    }

}
