package com.bytedance.sdk.openadsdk.core.fullrewardexpress;

/**
 * The type of the express screen's ad view, which the helper finds the view's field by.
 */
public class FullRewardExpressView {
}
