// Stand-in for FirebaseUI Auth (sign-in screens for Firebase Authentication, not available here).
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;

public class FirebaseAuthUIActivityResultContract extends ActivityResultContract<Intent, FirebaseAuthUIAuthenticationResult> {
    @Override
    public Intent createIntent(Context context, Intent input) {
        return new Intent(input).setClass(context, AuthSignInActivity.class);
    }

    /**
     * A user who backs out gives no response, as FirebaseUI does.
     */
    @Override
    public FirebaseAuthUIAuthenticationResult parseResult(int resultCode, Intent intent) {
        IdpResponse response = null;
        if (intent != null && intent.hasExtra(AuthSignInActivity.EXTRA_PROVIDER)) {
            // The response holds only the provider and, when the result code is not RESULT_OK, an
            // error; FirebaseUI's also carries the user's email and tokens.
            response = new IdpResponse(intent.getStringExtra(AuthSignInActivity.EXTRA_PROVIDER),
                    resultCode == Activity.RESULT_OK ? null
                            : new FirebaseUiException(intent.getIntExtra(AuthSignInActivity.EXTRA_ERROR, 0), "sign-in failed"));
        }
        return new FirebaseAuthUIAuthenticationResult(resultCode, response);
    }
}
