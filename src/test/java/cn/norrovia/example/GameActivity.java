/*
 * Hosts the SDK as a bare activity: a single title view, the SDK started in onCreate, and each
 * lifecycle and window callback passed on to the SDK's static handlers after the framework's own.
 * JSON commands go in through send. Every answer the SDK gives arrives at the callback registered
 * in onCreate, which stores it in received and passes it on to the optional printer.
 */
package cn.norrovia.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.myinterface.ULICallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game: starts NorroVia with itself as the game activity, forwards its lifecycle,
 * sends the game's JSON commands and keeps every message the SDK sends back.
 */
public class GameActivity extends Activity {
    /**
     * Every message the SDK has returned, in arrival order, including those from before a printer
     * was set.
     */
    public final List<String> received = new ArrayList<>();
    /**
     * Optional; when it is null, messages are only stored.
     */
    public ULICallback.One<String> printer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        TextView title = new TextView(this);
        title.setText("Example game");
        root.addView(title);
        setContentView(root);
        // init registers this activity and the result callback; it runs before the onCreate
        // forward below.
        NorroViaManager.init(this, new ULICallback.One<String>() {
            @Override
            public void onResult(String message) {
                received.add(message);
                if (printer != null) {
                    printer.onResult(message);
                }
            }

            @Override
            public void onError(Object errorInfo) {
                if (printer != null) {
                    printer.onError(errorInfo);
                }
            }
        });
        NorroViaManager.onCreate();
    }

    public void send(String json) {
        // The answer does not come back here; it arrives later through the callback given to init.
        NorroViaManager.callJsonAPI(json);
    }

    @Override
    protected void onStart() {
        super.onStart();
        NorroViaManager.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NorroViaManager.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NorroViaManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NorroViaManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NorroViaManager.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NorroViaManager.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results delivered by Device.settle come through here to the SDK.
        NorroViaManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NorroViaManager.onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        NorroViaManager.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NorroViaManager.onConfigurationChanged(newConfig);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        NorroViaManager.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        // The framework's default finishes the activity before the SDK is told about the back
        // press.
        super.onBackPressed();
        NorroViaManager.onBackPressed();
    }
}
