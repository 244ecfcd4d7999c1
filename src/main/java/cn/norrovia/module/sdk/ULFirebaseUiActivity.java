/*
 * Runs a FirebaseUI sign-in screen and turns its outcome into a login callback for the game.
 * onCreate reads the launching intent's extras and, on a fresh start, calls login, which builds
 * the provider list from merged configuration and starts the sign-in flow through signInLauncher.
 * The result arrives in onSignInResult, which shows a toast, dispatches
 * "eventOnUserLoginCallback", optionally makes a JSON-RPC call and closes the activity. A
 * main-looper handler shares the activity's lifetime and reveals a no-response warning if nothing
 * has finished after ten seconds.
 */
package cn.norrovia.module.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.CPResourceUtil;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

public class ULFirebaseUiActivity extends AppCompatActivity {

    /**
     * Both message fields are static and start with built-in text; onCreate replaces them with the
     * app's localized strings before any toast can use them.
     */
    private static String MSG_LOGIN_SUCCEEDED = "login fucceeded";
    private static String MSG_LOGIN_FAILED = "login failed";
    /**
     * The no-response warning is delayed by 10000 ms, which is 10 seconds after onCreate.
     */
    private static final int MAX_WARNING_TIME_MS = 10000;

    private static final String TAG = "ULFirebaseUiActivity";
    /**
     * Posted from onCreate, this only makes the warning text view in the inflated layout visible;
     * removeCallbacksAndMessages in onDestroy or in login's empty-provider branch cancels it.
     */
    private final Runnable showNoResponseWarning = new Runnable() {
        @Override
        public void run() {
            findViewById(CPResourceUtil.getId(ULFirebaseUiActivity.this, "tv_login_no_response_warning")).setVisibility(View.VISIBLE);
        }
    };
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(CPResourceUtil.getLayoutId(this, "activity_ul_firebase_ui"));
        MSG_LOGIN_SUCCEEDED = this.getString(CPResourceUtil.getStringId(this, "ul_firebase_login_succeeded"));
        MSG_LOGIN_FAILED = this.getString(CPResourceUtil.getStringId(this, "ul_firebase_login_failed"));
        // The handler is bound to the main looper, so the delayed warning runnable touches views
        // on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());

        // fromGame and userData must be set here, before any sign-in result arrives, because
        // onSignInResult echoes userData and uses fromGame to decide on the JSON-RPC call.
        Intent intent = getIntent();
        if(intent != null){
            fromGame = intent.getBooleanExtra("fromGame",false);
            userData = intent.getStringExtra("userData");
        }

        // Choose authentication providers and launch sign-in intent; a recreated activity gets
        // the result of the sign-in it already launched
        if (savedInstanceState == null) {
            login();
        }
        // Show a no-response warning if the login takes too long
        mHandler.postDelayed(showNoResponseWarning, MAX_WARNING_TIME_MS);
    }

    private boolean fromGame;
    private String userData;

    /**
     * The launcher is registered as a field initializer so that it exists before the activity
     * starts, as the Activity Result API requires; every result is forwarded to onSignInResult.
     */
    private final ActivityResultLauncher<Intent> signInLauncher = registerForActivityResult(
            new FirebaseAuthUIActivityResultContract(),
            new ActivityResultCallback<FirebaseAuthUIAuthenticationResult>() {
                @Override
                public void onActivityResult(FirebaseAuthUIAuthenticationResult result) {
                    ULLog.i(TAG, "onActivityResult");
                    onSignInResult(result);
                }
            }
    );

    /**
     * Provider codes are deduplicated in their first-seen order, then mapped to FirebaseUI
     * configs. For example, a configured list [1, 0, 1, 5] gives the types [1, 0, 5], and the flow
     * offers Google and anonymous sign-in, because getLoginConfig returns null for 5.
     */
    private void login() {

        JsonObject jsonObject = ULTool.getMergeJsonObjectByCopAndConfig();
        JsonArray providers = ULTool.GetJsonValArray(jsonObject, "a_sdk_modooplay_union_login_method", null);
        if(providers != null && !providers.isEmpty()) {
            List<Integer> types = new ArrayList<>();
            List<AuthUI.IdpConfig> idpConfigs = new ArrayList<>();
            for (int i = 0; i < providers.size(); i++) {
                // An element that can't be read as an int takes the default -1, and getLoginConfig
                // maps that to no provider.
                int type = ULTool.asInt(providers.get(i), -1);
                if (!types.contains(type)) {
                    types.add(type);
                }
            }

            for (Integer type : types) {
                AuthUI.IdpConfig idpConfig = getLoginConfig(type);
                if (idpConfig != null) {
                    idpConfigs.add(idpConfig);
                }
            }

            Intent signInIntent = AuthUI.getInstance()
                    .createSignInIntentBuilder()
                    .setAvailableProviders(idpConfigs)
                    .build();

            signInLauncher.launch(signInIntent);
        }
        else{
            // With no configured providers nothing is launched: the pending warning is cancelled
            // and the activity closes without dispatching any login callback.
            mHandler.removeCallbacksAndMessages(null);
            finish();
        }
    }

    private AuthUI.IdpConfig getLoginConfig(int type) {
        switch (type) {
            case 0: // 访客登录
                return new AuthUI.IdpConfig.AnonymousBuilder().build();
            case 1: // 谷歌登录
                return new AuthUI.IdpConfig.GoogleBuilder().build();
            default:
                return null;
        }
   }

    /**
     * The callback JSON carries userData when present, code 1 or 0, and msg; on success it also
     * carries loginData with gameId, channel "modooplay" and openId.
     */
    private void onSignInResult(FirebaseAuthUIAuthenticationResult result) {
        IdpResponse response = result.getIdpResponse();
        JsonObject callBackJson = new JsonObject();
        if(userData!=null) {
            callBackJson.set("userData", userData);
        }
        if (result.getResultCode() == RESULT_OK) {
            // Successfully signed in
            ULTool.showToast(this, MSG_LOGIN_SUCCEEDED);
            ULLog.e(TAG, "登录成功");
            callBackJson.set("code", 1);
            callBackJson.set("msg", "登录成功");

            JsonObject json = new JsonObject();
            json.set("gameId", ULConfig.getGameIdInt());
            json.set("channel", "modooplay");
            // The signed-in user's uid is recorded as the channel user id and also sent as openId.
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            NorroViaManager.setChannelUserId(user.getUid());
            json.set("openId", user.getUid());

            callBackJson.set("loginData", json);
        } else {
            // Sign in failed
            String errorCode = "";
            // Without an IdpResponse, errorCode stays empty, so the toast and msg end in a colon
            // with nothing after it.
            if (response != null){
                ULLog.e(TAG, "code=" + response.getError().getErrorCode());
                ULLog.e(TAG, response.getError().toString());
                errorCode = String.valueOf(response.getError().getErrorCode());
            }

            ULTool.showToast(this, MSG_LOGIN_FAILED + ":" + errorCode);
            callBackJson.set("code", 0);
            callBackJson.set("msg", "登录失败:" + errorCode);
        }

        // The event is dispatched for every result, but the "/c/userLoginResult" JSON-RPC call is
        // made only when the activity was started with fromGame set to true.
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnUserLoginCallback", callBackJson);
        if(fromGame) {
            NorroViaManager.JsonRpcCall("/c/userLoginResult", callBackJson);
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps the delayed warning from running against an activity that is being
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
