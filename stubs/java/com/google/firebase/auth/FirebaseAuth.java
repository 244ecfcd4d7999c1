// Stand-in for Firebase Authentication (sign-in service, not available here): signs in as a
// provider's user, whose uid is derived from the provider and the device (a guest gets a new one).
package com.google.firebase.auth;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public FirebaseUser signIn(Context context, String provider) {
        String seed = "anonymous".equals(provider) ? UUID.randomUUID().toString()
                : provider + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        currentUser = new FirebaseUser(UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").substring(0, 28));
        Log.i("FirebaseAuth", "signed in with " + provider + " as " + currentUser.getUid());
        return currentUser;
    }
}
