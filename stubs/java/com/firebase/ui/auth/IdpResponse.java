// Stand-in for FirebaseUI Auth (sign-in screens for Firebase Authentication, not available here):
// the provider a user signed in with, or the error of a failed sign-in.
package com.firebase.ui.auth;

public class IdpResponse {
    private final String providerType;
    private final FirebaseUiException error;

    IdpResponse(String providerType, FirebaseUiException error) {
        this.providerType = providerType;
        this.error = error;
    }

    public String getProviderType() {
        return providerType;
    }

    public FirebaseUiException getError() {
        return error;
    }
}
