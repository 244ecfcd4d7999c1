/*
 * Base for ad SDK modules that ties events and SDK init results to the ad objects belonging to the
 * module. Matching is by simple class name: an ad object's class is the module's class name plus a
 * type, and it names its module through getMainClassName.
 */
package cn.norrovia.base.adv;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;

/**
 * 广告模块基类：广告对象(ULAdvObjectBase)的getMainClassName为模块类名
 */
public abstract class ULAdvBase extends ULModuleBase {
    private static final String TAG = "ULAdvBase";

    public abstract void addListener();

    /**
     * 模块检测：事件prefix+type展示本模块的广告对象(类名为模块类名+type)
     */
    public void addModuleCheckListener(String prefix, String... types) {
        for (String type : types) {
            // For example, a module class Foo with type Inter matches an ad object class FooInter;
            // the first match is shown with the event data, or with an empty object when the data
            // is not a JSON object.
            final String className = getClass().getSimpleName() + type;
            ULEventDispatcher.getInstance().addEventListener(prefix + type, -1, new ULEvent.EventCallBack() {
                @Override
                public void callEvent(ULEvent event) {
                    for (ULAdvObjectBase advObject : ULAdvManager.getAdvObjects()) {
                        if (advObject.getClass().getSimpleName().equals(className)) {
                            advObject.showAdv(event.data instanceof JsonObject ? (JsonObject) event.data : new JsonObject());
                            return;
                        }
                    }
                    ULLog.e(TAG, "no adv object:" + className);
                }
            });
        }
    }

    /**
     * 通知本模块的广告对象SDK初始化结果
     */
    public void notifyInitState(boolean state) {
        for (ULAdvObjectBase advObject : ULAdvManager.getAdvObjects()) {
            // Every ad object whose getMainClassName equals this module's simple class name
            // receives the state.
            if (getClass().getSimpleName().equals(advObject.getMainClassName())) {
                advObject.receiveInitState(state);
            }
        }
    }
}
