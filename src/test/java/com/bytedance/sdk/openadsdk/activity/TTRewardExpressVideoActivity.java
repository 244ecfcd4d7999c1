package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.core.fullrewardexpress.FullRewardExpressView;

/**
 * The Pangle express rewarded video screen as it resumes before its express view is made.
 */
public class TTRewardExpressVideoActivity extends Activity {
    private FullRewardExpressView expressView;
}
