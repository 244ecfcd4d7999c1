// Stand-in for the EventIO SDK's OpenUDID client (publisher's analytics service, not available
// here): an id derived from the device and the app.
package com.satori.sdk.io.event.openudid;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OpenUDIDClient {
    public static String getOpenUDID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((androidId + context.getPackageName()).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
    }
}
