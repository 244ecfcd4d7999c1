/*
 * Builds a pay-check section with one button per key of the merged cloud-and-local config object
 * that the subclass names. A click dispatches the subclass's open-pay event. The result arrives
 * through the callback event, whose text createModuleLayout shows in the section.
 */
package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

/**
 * 支付检测：配置的每个payId一个按钮，发出getOpenPayEventName事件；getCallBackEventName事件的内容显示在页面上
 */
public abstract class MCULPayBase extends MCULBase {
    private LinearLayout payLayout;
    private LinearLayout buttons;

    public abstract String getCallBackEventName();

    public abstract String getModuleNameDesc();

    public abstract String getChannelPayInfoObjKey();

    public abstract String getOpenPayEventName();

    @Override
    public View getGroupLayout() {
        return payLayout;
    }

    @Override
    public void initView() {
        Activity activity = MCULManager.sActivity;
        buttons = MCULModuleLayoutCreater.getSameLayout(activity);
        // A missing key yields the empty default, so the row has no buttons.
        JsonObject payInfo = ULTool.getMergeJsonConfigObject(getChannelPayInfoObjKey(), new JsonObject());
        for (String payId : payInfo.names()) {
            Button button = MCULModuleLayoutCreater.getSameButton(activity, "payId:" + payId);
            button.setTag(payId);
            buttons.addView(button);
        }
        payLayout = createModuleLayout(getModuleNameDesc(), buttons, getCallBackEventName());
        onClick();
    }

    @Override
    public void onClick() {
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JsonObject data = new JsonObject();
                    // For a page MCULFoo and payId 1001, the event data is
                    // {"payId":"1001","userData":"MCULFoo"}.
                    data.set("payId", (String) v.getTag());
                    data.set("userData", getTAG());
                    // The event name is read again on each click rather than cached when the
                    // buttons are built.
                    ULEventDispatcher.getInstance().dispatchEventWith(getOpenPayEventName(), data);
                }
            });
        }
    }

    @Override
    public void removeView() {
        removeModuleLayout(payLayout, getCallBackEventName());
    }
}
