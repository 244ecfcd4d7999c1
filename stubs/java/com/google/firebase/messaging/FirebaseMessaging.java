// Stand-in for Firebase Cloud Messaging (needs Google Play services and Google's servers): the
// registration token is derived from the device.
package com.google.firebase.messaging;

import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        String token = "fcm:" + UUID.nameUUIDFromBytes(Build.FINGERPRINT.getBytes(StandardCharsets.UTF_8));
        Log.i("FirebaseMessaging", "getToken " + token);
        return Tasks.forResult(token);
    }
}
