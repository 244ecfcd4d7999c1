/*
 * Shows a web page from the intent's url extra and keeps a bounded history of URLs loaded by any
 * instance, shared across the process.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页：加载intent的"url"，记录最近加载的地址(模块检测的URL加载信息页显示)
 */
public class ULWebActivity extends Activity {
    private static final int RECENT_LIMIT = 20;
    private static final List<String> recentLoadUrlList = new ArrayList<>();

    /**
     * Oldest first; at most the last RECENT_LIMIT loads.
     */
    public static synchronized List<String> getRecentLoadUrlList() {
        // Returns a copy taken under the lock, so callers can iterate it while later loads keep
        // adding entries.
        return new ArrayList<>(recentLoadUrlList);
    }

    private static synchronized void recordLoadUrl(String url) {
        recentLoadUrlList.add(url);
        // Drops the oldest entry once the list grows past the limit, so the 21st load removes the
        // first and 20 remain.
        if (recentLoadUrlList.size() > RECENT_LIMIT) {
            recentLoadUrlList.remove(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                recordLoadUrl(url);
                // Returning false lets the WebView load the link itself after it has been
                // recorded.
                return false;
            }
        });
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        // Without a url the page stays blank and nothing is recorded.
        if (url != null) {
            recordLoadUrl(url);
            webView.loadUrl(url);
        }
    }
}
