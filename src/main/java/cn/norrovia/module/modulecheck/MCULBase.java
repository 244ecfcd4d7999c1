/*
 * Defines one module's section on the check panel, with subclasses building their own views.
 * createModuleLayout stacks a callback text, a title and the button row, and subscribes the text
 * to a callback event. removeModuleLayout undoes that by dropping the event's whole listener list
 * and clearing the views.
 */
package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;

/**
 * 模块检测页面：MC+模块类名，MCULManager按创建的模块打开
 */
public abstract class MCULBase {

    public String getTAG() {
        // Gives the runtime subclass name, so pay pages send their own class name as userData.
        return getClass().getSimpleName();
    }

    public abstract View getGroupLayout();

    public abstract void initView();

    public abstract void removeView();

    public abstract void onClick();

    public abstract void updateUi();

    public abstract void initData();

    /**
     * 模块区域：回调信息(callBackEventName事件的内容)、模块名和一行按钮
     */
    protected LinearLayout createModuleLayout(String moduleNameDesc, LinearLayout buttons, String callBackEventName) {
        Activity activity = MCULManager.sActivity;
        LinearLayout layout = MCULModuleLayoutCreater.getModuleCommonLayout(activity);
        final TextView textCallback = MCULModuleLayoutCreater.getModuleCommonText(activity);
        // Attached before any event arrives, so every later callback text is recorded in the
        // history. The initial hint is set earlier, so it is not recorded.
        MCULModuleLayoutCreater.setInterceptListener(textCallback);
        layout.addView(textCallback);
        layout.addView(MCULModuleLayoutCreater.getSameText(activity, moduleNameDesc + ":"));
        layout.addView(buttons);
        ULEventDispatcher.getInstance().addEventListener(callBackEventName, -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                textCallback.setText(String.valueOf(event.data));
            }
        });
        return layout;
    }

    /**
     * Removes the whole callBackEventName entry; only the check pages listen to it.
     */
    protected void removeModuleLayout(LinearLayout layout, String callBackEventName) {
        ULEventDispatcher.getInstance().eventsMap.remove(callBackEventName);
        if (layout != null) {
            layout.removeAllViews();
        }
    }
}
