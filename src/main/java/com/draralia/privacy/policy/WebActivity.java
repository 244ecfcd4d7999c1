/*
 * Shows one agreement document full screen in a WebView. Each time the activity is created, it
 * reads the document's address from the stored privacy config.
 */
package com.draralia.privacy.policy;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.draralia.privacy.policy.common.Tag;
import com.draralia.privacy.policy.utils.SharedPrefHelper;

/**
 * 显示"tag"(Tag序号)对应的协议文档，地址来自保存的隐私配置；没有地址时关闭
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An extra outside the Tag range throws ArrayIndexOutOfBoundsException, and a missing
        // extra selects USER_AGREEMENT.
        Tag tag = Tag.values()[getIntent().getIntExtra("tag", Tag.USER_AGREEMENT.ordinal())];
        String url = PublishConfig.fromJson(SharedPrefHelper.getHarborPrivacyConfig(this)).getDocumentUrl(tag);
        Log.d("PrivacyPolicy", "WebActivity " + tag + ": " + url);
        if (url == null) {
            finish();
            return;
        }
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(url);
    }
}
