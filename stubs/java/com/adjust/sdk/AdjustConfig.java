// Stand-in for the Adjust SDK (ad attribution service, not available here).
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    private final String appToken;
    private final String environment;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    @Override
    public String toString() {
        return "appToken=" + appToken + " environment=" + environment;
    }
}
