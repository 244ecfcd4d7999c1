package com.draralia.privacy.policy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.draralia.privacy.policy.R;

/**
 * 应用已下线的提示，不能取消
 */
public class OfflineDialog extends Dialog {

    public OfflineDialog(Context context) {
        super(context, R.style.privacy_dialog);
        // the screen it shows on, so that another screen gets a dialog of its own
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        TextView message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setPadding(48, 96, 48, 96);
        message.setText("本应用已停止运营，感谢您的支持");
        setContentView(message);
        setCancelable(false);
    }
}
