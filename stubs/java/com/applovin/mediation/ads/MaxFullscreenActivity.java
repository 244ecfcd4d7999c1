// Stand-in for the AppLovin MAX SDK (ad service, not available here).
// The screen of a full-screen ad.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaxFullscreenActivity extends Activity {
    private MaxFullscreenAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = MaxFullscreenAd.showing;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A text label with the ad unit id replaces the creative AppLovin renders; tapping it
        // reports a click.
        TextView creative = new TextView(this);
        creative.setId(getResources().getIdentifier("max_ad_creative", "id", getPackageName()));
        creative.setText("Ad by AppLovin: " + ad.adUnitId);
        creative.setOnClickListener(v -> ad.listener.onAdClicked(ad.shown));
        layout.addView(creative);
        Button close = new Button(this);
        close.setId(getResources().getIdentifier("max_ad_close", "id", getPackageName()));
        close.setText("X");
        close.setOnClickListener(v -> finish());
        layout.addView(close);
        setContentView(layout);
        ad.onDisplayed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ad.onHidden();
    }
}
