// Stand-in for the Pangle (Toutiao) ads SDK's rewarded video screen (ad network, not available
// here): shows the advertised app's name, given as the "app_name" extra, in tt_reward_ad_appname.
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class TTRewardVideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView appName = new TextView(this);
        appName.setId(getResources().getIdentifier("tt_reward_ad_appname", "id", getPackageName()));
        appName.setText(getIntent().getStringExtra("app_name"));
        setContentView(appName);
    }
}
