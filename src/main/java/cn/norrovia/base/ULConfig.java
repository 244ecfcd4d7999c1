/*
 * Loads the JSON configuration from the app's assets on first use and keeps it for the rest of the
 * process.
 */
package cn.norrovia.base;

import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 本地配置：assets/norrovia_config.json，首次使用时读取
 */
public class ULConfig {
    private static final String TAG = "ULConfig";
    public static final String CONFIG_FILE = "norrovia_config.json";
    private static JsonObject configJsonObject;

    public static synchronized JsonObject getConfigJsonObject() {
        // Synchronized lazy load: the first caller reads the file, and a missing file, a read
        // error or non-object content gives an empty object, which is cached so the read is not
        // retried.
        if (configJsonObject == null) {
            try (Reader reader = new InputStreamReader(
                    ULApplication.getMApplication().getAssets().open(CONFIG_FILE), "UTF-8")) {
                configJsonObject = ULTool.asObject(ULTool.parse(reader), new JsonObject());
            } catch (Exception e) {
                ULLog.e(TAG, "read " + CONFIG_FILE + " failed:" + e);
                configJsonObject = new JsonObject();
            }
        }
        return configJsonObject;
    }

    public static int getGameIdInt() {
        // Returns 0 when game_id is absent.
        return ULTool.GetJsonValInt(getConfigJsonObject(), "game_id", 0);
    }
}
