/*
 * Callback through which a native ad item's user registers the rendered ad view.
 */
package cn.norrovia.base.adv;

/**
 * 原生广告适配器：由原生广告项的使用方提供，render完成时登记该广告视图(如向广告SDK注册点击和展示)
 */
public interface ULAdvNativeAdapter {
    void register(ULAdvNativeItemNew<?> item);
}
