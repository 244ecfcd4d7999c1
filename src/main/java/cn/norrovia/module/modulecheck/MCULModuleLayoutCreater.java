/*
 * Factory for the check panel's views: rows, labels, buttons, a spacer, a full-page background and
 * a selectable text area, each created on the given Activity. setInterceptListener gives a
 * callback text view a recorded history. A single click or a long click then redisplays the newest
 * entry or the whole history, without adding those redisplays to it.
 */
package cn.norrovia.module.modulecheck;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块检测页面的视图
 */
public class MCULModuleLayoutCreater {
    public static final String CALLBACK_HINT = "这里显示广告或者支付的回调信息(单击显示当前信息，长按显示历史信息)";

    /**
     * 一个模块的区域
     */
    public static LinearLayout getModuleCommonLayout(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not density-independent units.
        layout.setPadding(16, 16, 16, 16);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * 回调信息
     */
    public static TextView getModuleCommonText(Activity activity) {
        TextView textView = getSameText(activity, CALLBACK_HINT);
        textView.setTextColor(Color.rgb(0x1B, 0x5E, 0x20));
        return textView;
    }

    /**
     * 记录文字的历史：单击显示最新的，长按显示全部
     */
    public static void setInterceptListener(final TextView textView) {
        final List<String> history = new ArrayList<>();
        // A one-element array lets the anonymous listeners and show share one mutable flag.
        final boolean[] showing = {false};
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each text set from outside is appended, duplicates included. Texts set by show
                // are skipped because the flag is raised around them.
                if (!showing[0]) {
                    history.add(s.toString());
                }
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty history the hint is shown again.
                show(textView, history.isEmpty() ? CALLBACK_HINT : history.get(history.size() - 1), showing);
            }
        });
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                show(textView, TextUtils.join("\n", history), showing);
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
    }

    private static void show(TextView textView, String text, boolean[] showing) {
        // setText calls afterTextChanged synchronously, so raising the flag only for this call
        // keeps redisplays out of the history.
        showing[0] = true;
        textView.setText(text);
        showing[0] = false;
    }

    /**
     * 一行
     */
    public static LinearLayout getSameLayout(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        return layout;
    }

    public static TextView getSameText(Activity activity, String text) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.BLACK);
        return textView;
    }

    public static Button getSameButton(Activity activity, String text) {
        Button button = new Button(activity);
        button.setText(text);
        return button;
    }

    public static View getBlankView(Activity activity) {
        View view = new View(activity);
        // Zero width with weight 1 takes the row's leftover space and pushes later views in the
        // row to its end.
        view.setLayoutParams(new LinearLayout.LayoutParams(0, 1, 1f));
        return view;
    }

    /**
     * 单独一页：铺满并遮住下面的内容
     */
    public static LinearLayout getModuleCheckForthLayout(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Clickable so that touches on empty areas are consumed here instead of reaching the views
        // beneath.
        layout.setClickable(true);
        return layout;
    }

    /**
     * @param width  -1 for the parent's width
     * @param height -1 for the parent's height
     */
    public static TextView getSameBigTextArea(Activity activity, String hint, int width, int height, float weight) {
        TextView textView = new TextView(activity);
        textView.setHint(hint);
        textView.setTextColor(Color.BLACK);
        textView.setTextIsSelectable(true);
        // The weight only matters when the parent is a LinearLayout, and -2 for either size
        // requests the content size.
        textView.setLayoutParams(new LinearLayout.LayoutParams(width, height, weight));
        return textView;
    }
}
