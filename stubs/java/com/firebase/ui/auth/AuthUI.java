// Stand-in for FirebaseUI Auth (sign-in screens for Firebase Authentication, not available here):
// builds the sign-in request for the chosen providers; the result contract sends it to
// AuthSignInActivity.
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {
        final String providerId;

        private IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static class AnonymousBuilder {
            public IdpConfig build() {
                return new IdpConfig("anonymous");
            }
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }
    }

    public static class SignInIntentBuilder {
        private final ArrayList<String> providers = new ArrayList<>();

        /**
         * Here ids are appended unchecked; FirebaseUI throws for a provider given twice or for
         * guest sign-in as the only provider.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> configs) {
            for (IdpConfig config : configs) {
                providers.add(config.providerId);
            }
            return this;
        }

        public Intent build() {
            return new Intent().putStringArrayListExtra(AuthSignInActivity.EXTRA_PROVIDERS, providers);
        }
    }
}
