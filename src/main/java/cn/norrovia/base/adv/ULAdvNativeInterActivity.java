/*
 * Full-screen host for a native ad item, passed in through a static cache keyed by the item's
 * hashCode, which the launching intent carries as hash. The item is told about this activity and
 * its pause and resume, and it is closed when the activity ends while its view is still attached.
 */
package cn.norrovia.base.adv;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 原生插屏页面：显示按"hash"找到的缓存广告项；页面结束时广告项仍显示则关闭它
 */
public class ULAdvNativeInterActivity extends Activity {
    /**
     * Entries are removed when an activity takes them, so each caching is shown at most once.
     */
    private static final Map<Integer, ULAdvNativeItemNew<?>> CACHE = new HashMap<>();
    private ULAdvNativeItemNew<?> item;

    public static void cacheDisplayNativeItem(ULAdvNativeItemNew<?> item) {
        CACHE.put(item.hashCode(), item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing hash reads as 0; with no cached item or no view, the activity finishes at
        // once.
        item = CACHE.remove(getIntent().getIntExtra("hash", 0));
        if (item == null || item.getAdView() == null) {
            finish();
            return;
        }
        item.setDisplayActivity(this);
        FrameLayout root = new FrameLayout(this);
        root.addView(item.getAdView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (item != null) {
            item.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (item != null) {
            item.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the item only while its view still has a parent.
        if (item != null && item.getAdView().getParent() != null) {
            item.close();
        }
    }
}
