// Stand-in for the AppLovin MAX SDK (ad service, not available here).
// A native ad rendered in MAX's plain template: its title, tappable (max_native_ad_view).
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaxNativeAdView extends FrameLayout {
    public MaxNativeAdView(Context context, String title) {
        super(context);
        setId(getResources().getIdentifier("max_native_ad_view", "id", context.getPackageName()));
        setBackgroundColor(Color.rgb(0x21, 0x96, 0xF3));
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setText(title);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
