/*
 * Sets up the module-check screen for this union ad module. It supplies the display name, the
 * callback event name, the show-ad key and the ad types that can be tested.
 */
package cn.norrovia.module.modulecheck;

import cn.norrovia.module.sdk.ULAdvModooplayUnion;

import java.util.HashMap;

/**
 * 广告相关
 */
public class MCULAdvModooplayUnion extends MCULAdvBase {

    @Override
    public String getTAG() {
        return this.getClass().getSimpleName();
    }

    @Override
    public String getMainClassName() {
        return ULAdvModooplayUnion.class.getSimpleName();
    }

    @Override
    public String getModuleNameDesc() {
        return "魔度聚合sdk广告";
    }

    @Override
    public String getCallBackEventName() {
        return "eventShowModooplayUnionAdvCallBack";
    }

    @Override
    public String getShowAdvEventKey() {
        return "ModooplayUnion";
    }

    @Override
    public void updateUi() {

    }

    @Override
    public void initData() {
        // The labels are given in display order, and advTypeMap turns each label into the type key
        // handed to the base class, so 视频 becomes Video. Both must list the same labels.
        String[] advTypeNames = {"默认", "插屏", "视频", "原生模板横幅"};
        HashMap<String, String> advTypeMap = new HashMap<>();
        advTypeMap.put("默认", "default");
        advTypeMap.put("插屏", "Inter");
        advTypeMap.put("视频", "Video");
        advTypeMap.put("原生模板横幅", "TemplatesBanner");
        initAdvTypeArray(advTypeNames);
        initAdvTypeMap(advTypeMap);
    }
}
