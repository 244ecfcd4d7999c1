/*
 * Builds a test panel with a text area for callback output and one button that fires the
 * eventOpenInviteComment event. initView must run first, because it creates the views on
 * MCULManager's activity and wires up the button. removeView then drops the event's listeners and
 * empties both layouts.
 */
package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrovia.base.ULLog;
import cn.norrovia.events.ULEventDispatcher;

/**
 * 邀请评论
 */
public class MCULInviteComment extends MCULBase {
    private static final String TAG = "MCULInviteComment";
    private final String textInviteComment = "邀评:";

    private LinearLayout inviteRateLayout;
    private Activity mainActivity;
    private TextView textModuleName, textCallback;
    private Button btnAction;
    private LinearLayout linearLayout;

    public MCULInviteComment() {
    }

    @Override
    public View getGroupLayout() {
        return inviteRateLayout;
    }

    @Override
    public void initView() {
        // The activity is read from MCULManager only once, and later calls to initView reuse it.
        if (mainActivity == null) {
            mainActivity = MCULManager.sActivity;
        }
        addBackListener();
        inviteRateLayout = MCULModuleLayoutCreater.getModuleCommonLayout(mainActivity);
        textCallback = MCULModuleLayoutCreater.getModuleCommonText(mainActivity);
        MCULModuleLayoutCreater.setInterceptListener(textCallback);
        linearLayout = MCULModuleLayoutCreater.getSameLayout(mainActivity);
        textModuleName = MCULModuleLayoutCreater.getSameText(mainActivity, textInviteComment);
        btnAction = MCULModuleLayoutCreater.getSameButton(mainActivity, "点击弹出");
        linearLayout.addView(textModuleName);
        linearLayout.addView(MCULModuleLayoutCreater.getBlankView(mainActivity));
        linearLayout.addView(btnAction);
        inviteRateLayout.addView(textCallback);
        inviteRateLayout.addView(linearLayout);
        // onClick uses btnAction, so it may run only after the button has been created above.
        onClick();
    }


    @Override
    public void removeView() {
        ULLog.i(TAG, "removeView:");
        removeEventListener();
        // The null checks cover removeView being called before initView has built the layouts.
        if (linearLayout != null) {
            linearLayout.removeAllViews();
            linearLayout.removeAllViewsInLayout();
        }
        if (inviteRateLayout != null) {
            inviteRateLayout.removeAllViews();
            inviteRateLayout.removeAllViewsInLayout();
        }
    }

    private void removeEventListener() {
        // Removes the whole map entry, so every listener registered under this event name goes,
        // not only ones tied to this panel.
        ULEventDispatcher.getInstance().eventsMap.remove("eventOpenInviteComment");
    }

    @Override
    public void onClick() {
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholder is written before the dispatch, so any output a listener writes
                // afterward replaces it.
                textCallback.setText("这里显示广告或者支付的回调信息(单击显示当前信息，长按显示历史信息)");
                ULEventDispatcher.getInstance().dispatchEventWith("eventOpenInviteComment", null);
            }
        });
    }

    private void addBackListener() {
    }

    @Override
    public void updateUi() {

    }

    @Override
    public void initData() {

    }

}
