/*
 * Builds an ad-check section with one button per configured label. A click either asks
 * ULAdvManager to show an ad or dispatches a show event named from the subclass key and the
 * button's type. Subclasses must fill the label array and the label-to-type map before initView,
 * which MCULManager calls right after initData. initView then builds the row, wraps it with
 * createModuleLayout and attaches the click handlers. removeView drops the callback listener.
 */
package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告检测：每种广告一个按钮，发出"eventShow"+getShowAdvEventKey()+类型事件("default"由ULAdvManager选择)；
 * getCallBackEventName事件的内容显示在页面上
 */
public abstract class MCULAdvBase extends MCULBase {
    /**
     * The defaults are empty, so a subclass that sets nothing yields a section with no buttons.
     */
    private String[] advTypeNames = new String[0];
    private Map<String, String> advTypeMap = new HashMap<>();
    private LinearLayout advLayout;
    private LinearLayout buttons;

    public abstract String getMainClassName();

    public abstract String getModuleNameDesc();

    public abstract String getCallBackEventName();

    public abstract String getShowAdvEventKey();

    public void initAdvTypeArray(String[] advTypeNames) {
        this.advTypeNames = advTypeNames;
    }

    public void initAdvTypeMap(HashMap<String, String> advTypeMap) {
        this.advTypeMap = advTypeMap;
    }

    @Override
    public View getGroupLayout() {
        return advLayout;
    }

    @Override
    public void initView() {
        Activity activity = MCULManager.sActivity;
        buttons = MCULModuleLayoutCreater.getSameLayout(activity);
        for (String name : advTypeNames) {
            Button button = MCULModuleLayoutCreater.getSameButton(activity, name);
            // A label absent from the map gets a null tag, so its click dispatches an event name
            // ending in null.
            button.setTag(advTypeMap.get(name));
            buttons.addView(button);
        }
        advLayout = createModuleLayout(getModuleNameDesc(), buttons, getCallBackEventName());
        onClick();
    }

    @Override
    public void onClick() {
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String type = (String) v.getTag();
                    if ("default".equals(type)) {
                        ULAdvManager.showAdv(new JsonObject());
                    } else {
                        // For example, key K and tag reward dispatch eventShowKreward with an
                        // empty JSON object.
                        ULEventDispatcher.getInstance().dispatchEventWith(
                                "eventShow" + getShowAdvEventKey() + type, new JsonObject());
                    }
                }
            });
        }
    }

    @Override
    public void removeView() {
        removeModuleLayout(advLayout, getCallBackEventName());
    }
}
