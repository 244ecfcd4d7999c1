/*
 * Builds a panel that lists recently loaded web URLs, one per line, under a row holding a close
 * button. createView builds the views once and keeps the root in a field, and later calls only
 * refresh the text and return that same root. updateResult writes into the shared text view, so it
 * may run only after that view exists.
 */
package cn.norrovia.module.modulecheck.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrovia.base.ULWebActivity;
import cn.norrovia.module.modulecheck.MCULModuleLayoutCreater;

import java.util.List;

public class MCULUrlLoadInfoViewController extends MCULSinglePageViewController {

    private View urlLoadInfoView;
    private TextView urlLoadInfoTextView;

    @Override
    public View createView(Activity activity) {
        // On repeat calls the cached panel is reused, so the list is refreshed here instead of the
        // views being rebuilt.
        if (urlLoadInfoView != null) {
            updateResult();
            return urlLoadInfoView;
        }

        LinearLayout layout = MCULModuleLayoutCreater.getModuleCheckForthLayout(activity);
        LinearLayout secondLayout = MCULModuleLayoutCreater.getSameLayout(activity);
        Button closeButton = MCULModuleLayoutCreater.getSameButton(activity, "关闭");
        secondLayout.addView(closeButton);
        urlLoadInfoTextView = MCULModuleLayoutCreater.getSameBigTextArea(activity, "这里显示参数配置信息",
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0F);
        updateResult();

        layout.addView(secondLayout);
        layout.addView(urlLoadInfoTextView);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read when the click happens, and by then it is set, since it is
                // assigned below before the view is returned.
                removeSelf(urlLoadInfoView);
            }
        });

        urlLoadInfoView = layout;

        return urlLoadInfoView;
    }

    /**
     * Puts a newline after every entry, so URLs a and b give a, newline, b, newline; an empty list
     * sets empty text.
     */
    private void updateResult() {
        List<String> list = ULWebActivity.getRecentLoadUrlList();
        StringBuilder builder = new StringBuilder();
        for (String uri : list) {
            builder.append(uri);
            builder.append("\n");
        }

        urlLoadInfoTextView.setText(builder);
    }
}
