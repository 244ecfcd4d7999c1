package cn.norrovia.module.modulecheck;

import android.view.View;

/**
 * 模块检测页面：MC+模块类名，MCULManager按创建的模块打开
 */
public abstract class MCULBase {

    public String getTAG() {
        return getClass().getSimpleName();
    }

    public abstract View getGroupLayout();

    public abstract void initView();

    public abstract void removeView();

    public abstract void onClick();

    public abstract void updateUi();

    public abstract void initData();
}
