/*
 * Opens and closes a full-screen check panel over an Activity. The panel has a header with
 * URL-info and close buttons, followed by one section per created module whose check page class
 * exists. open stores the Activity in sActivity, which every page reads while building its views,
 * so it must be set before any page is created. close tears the pages down and detaches the panel,
 * so open can build it again.
 */
package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.module.modulecheck.controller.MCULUrlLoadInfoViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块检测面板：显示在游戏主Activity之上，每个创建的模块一页(MC+模块类名)，另有URL加载信息页
 */
public class MCULManager {
    private static final String TAG = "MCULManager";
    public static Activity sActivity;
    private static final List<MCULBase> pages = new ArrayList<>();
    private static final MCULUrlLoadInfoViewController urlLoadInfo = new MCULUrlLoadInfoViewController();
    private static View panel;

    public static void open(final Activity activity) {
        // A second open while the panel is attached does nothing.
        if (panel != null) {
            return;
        }
        sActivity = activity;
        LinearLayout root = MCULModuleLayoutCreater.getModuleCheckForthLayout(activity);
        LinearLayout header = MCULModuleLayoutCreater.getSameLayout(activity);
        header.addView(MCULModuleLayoutCreater.getSameText(activity, "模块检测"));
        header.addView(MCULModuleLayoutCreater.getBlankView(activity));
        Button urlButton = MCULModuleLayoutCreater.getSameButton(activity, "URL加载信息");
        urlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click adds another full-screen view from the controller on top of the
                // panel.
                activity.addContentView(urlLoadInfo.createView(activity), new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
        header.addView(urlButton);
        Button closeButton = MCULModuleLayoutCreater.getSameButton(activity, "关闭面板");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        header.addView(closeButton);
        root.addView(header);
        for (ULModuleBase module : NorroViaManager.getModules()) {
            MCULBase page;
            try {
                // A module class named ULFoo looks up cn.norrovia.module.modulecheck.MCULFoo and
                // creates it with its no-argument constructor.
                page = (MCULBase) Class.forName("cn.norrovia.module.modulecheck.MC"
                        + module.getClass().getSimpleName()).newInstance();
            } catch (ClassNotFoundException e) {
                // Modules without a check page are skipped silently, while other creation failures
                // are logged and skipped.
                continue;
            } catch (Exception e) {
                ULLog.e(TAG, "create page for " + module.getClass().getSimpleName() + " failed:" + e);
                continue;
            }
            // initData runs first so subclasses can fill their data before initView builds the
            // views. The ad and pay bases return null from getGroupLayout until initView has run.
            page.initData();
            page.initView();
            root.addView(page.getGroupLayout());
            pages.add(page);
        }
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setBackgroundColor(Color.WHITE);
        scrollView.addView(root);
        activity.addContentView(scrollView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panel = scrollView;
    }

    public static void close() {
        for (MCULBase page : pages) {
            // The ad and pay pages unregister their callback event here and clear their views.
            page.removeView();
        }
        pages.clear();
        if (panel != null && panel.getParent() != null) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        // Reset so the next open builds a fresh panel.
        panel = null;
    }
}
