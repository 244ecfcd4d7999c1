package com.draralia.privacy.policy;

import com.draralia.privacy.policy.common.Tag;

import org.json.JSONObject;

import java.util.Locale;

/**
 * 服务器下发的隐私配置：{"offline", "privacy_update_time", "agreements_update_time",
 * "documents": {"user_agreement", "privacy_policy", "top_up_agreement", "service_agreement"}}
 */
public class PublishConfig {
    private final JSONObject json;

    private PublishConfig(JSONObject json) {
        this.json = json;
    }

    /**
     * Text that is not a JSON object gives an empty config: online, times 0, no documents.
     */
    public static PublishConfig fromJson(String text) {
        try {
            return new PublishConfig(new JSONObject(text));
        } catch (Exception e) {
            return new PublishConfig(new JSONObject());
        }
    }

    public boolean isOffline() {
        return json.optBoolean("offline", false);
    }

    public long getPrivacyUpdateTime() {
        return json.optLong("privacy_update_time", 0);
    }

    public long getAgreementsUpdateTime() {
        return json.optLong("agreements_update_time", 0);
    }

    /**
     * The document's address, or null when the config has none.
     */
    public String getDocumentUrl(Tag tag) {
        JSONObject documents = json.optJSONObject("documents");
        String url = documents == null ? "" : documents.optString(tag.name().toLowerCase(Locale.ROOT));
        return url.isEmpty() ? null : url;
    }
}
