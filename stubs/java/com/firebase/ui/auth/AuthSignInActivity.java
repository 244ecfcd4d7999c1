// Stand-in for FirebaseUI Auth (sign-in screens for Firebase Authentication, not available here):
// one button a provider; tapping one signs in with it through the Firebase Auth stand-in and
// returns the result; back cancels.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class AuthSignInActivity extends Activity {
    static final String EXTRA_PROVIDERS = "providers";
    static final String EXTRA_PROVIDER = "provider";
    static final String EXTRA_ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        List<String> providers = getIntent().getStringArrayListExtra(EXTRA_PROVIDERS);
        for (final String provider : providers) {
            Button button = new Button(this);
            String name = provider.equals("anonymous") ? "anonymous" : "google";
            button.setId(getResources().getIdentifier("firebase_ui_sign_in_" + name, "id", getPackageName()));
            button.setText(name.equals("google") ? "Sign in with Google" : "Continue as guest");
            button.setOnClickListener(v -> {
                FirebaseAuth.getInstance().signIn(this, provider);
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_PROVIDER, provider));
                finish();
            });
            layout.addView(button);
        }
        setContentView(layout);
    }
}
