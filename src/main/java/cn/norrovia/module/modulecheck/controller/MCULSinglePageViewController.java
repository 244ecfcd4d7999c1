/*
 * Base for full-screen pages: subclasses build the view, and removeSelf detaches it from its
 * parent, doing nothing for a null or detached view.
 */
package cn.norrovia.module.modulecheck.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 模块检测的单独一页，显示在检测面板之上
 */
public abstract class MCULSinglePageViewController {

    public abstract View createView(Activity activity);

    public void removeSelf(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
