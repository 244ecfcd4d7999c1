/*
 * Gives MCULPayBase this channel's pay event names, its display label and the config key that
 * holds its pay info. initData only writes a log line.
 */
package cn.norrovia.module.modulecheck;

import cn.norrovia.base.ULLog;

/**
 * 支付
 */
public class MCULModooplayUnion extends MCULPayBase {

    @Override
    public String getCallBackEventName() {
        return "eventOpenModooplayUnionPayCallBack";
    }

    @Override
    public String getModuleNameDesc() {
        return "谷歌(魔度)支付";
    }

    @Override
    public String getChannelPayInfoObjKey() {
        return "o_sdk_pay_modooplay_union_pay_info";
    }

    @Override
    public String getOpenPayEventName() {
        return "eventOpenModooplayUnionPay";
    }

    @Override
    public void updateUi() {

    }

    @Override
    public void initData() {
        // getTAG comes from the base class, and initData sets up no data, only logs.
        ULLog.e(getTAG(), "initData");
    }

}
