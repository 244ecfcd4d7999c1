/*
 * Shows a dialog-styled activity that lists the permissions a caller needs, each with its reason,
 * and asks the system for them only after the agree button is tapped. start() passes a map from
 * permission name to reason as an intent extra. onCreate keeps each non-empty key in a request
 * list and rekeys the map by display title for the list adapter. Disagree reports every listed
 * permission as denied. The system result reports whether all were granted, along with the denied
 * ones. Both paths call PermissionHelper.onResult and then finish, while the back key and outside
 * taps do nothing.
 */
package com.draralia.privacy.policy.permissioncheck;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draralia.privacy.policy.R;
import com.draralia.privacy.policy.utils.ScreenUtil;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限申请拦截提示弹框
 *
 */
public class PermissionDialogActivity extends Activity {

    /**
     * Results carrying any other request code are taken as an interrupted request.
     */
    private static final int REQUEST_CODE = 10000;
    /**
     * Extra key shared by start(), which writes the map, and onCreate, which reads it back.
     */
    private static final String PERMISSIONS = "permissions";
    private static final String TAG = PermissionDialogActivity.class.getSimpleName();

    /**
     * Keyed by display title, so permissions that share a title (any two unmapped ones both give
     * "") keep only the reason put last.
     */
    private HashMap<String, String> mShowMap = new HashMap<>();
    /**
     * Filled in HashMap iteration order, which is the order the system is asked in, not the
     * caller's order.
     */
    private List<String> mNeedRequestPermissions = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private Button mAgreeBtn;
    private Button mDisagreeBtn;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as an application context, start
     * this activity.
     */
    public static void start(Context context, HashMap<String, String> hashMap) {
        Intent intent = new Intent(context, PermissionDialogActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PERMISSIONS, hashMap);
        safedkStartActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_dialog);
        initWindow();
        initViews();

        // Precondition: the intent must carry the map under PERMISSIONS, as start() puts it; a
        // missing extra leaves map null and the loop below throws.
        HashMap<String, String> map = (HashMap<String, String>)getIntent().getSerializableExtra(PERMISSIONS);

        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Entries with an empty or null key are dropped, so they are neither shown nor
            // requested.
            if (!TextUtils.isEmpty(entry.getKey())) {
                mNeedRequestPermissions.add(entry.getKey());
                mShowMap.put(convertPermissionToTitle(entry.getKey()), entry.getValue());
                Log.d(TAG, "NeedRequestPermissions: " + entry.getKey());
            }
        }

        PermissionRvAdapter adapter = new PermissionRvAdapter(this, mShowMap);
        mRecyclerView.setAdapter(adapter);

        // The system prompt appears only when the agree button is tapped, after the list is read.
    }

    private void initViews() {
        mRecyclerView = findViewById(R.id.permission_rv);
        mAgreeBtn = findViewById(R.id.agree_btn);
        mDisagreeBtn = findViewById(R.id.disagree_btn);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        // The list does not take its own nested scrolling or touch focus.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setFocusableInTouchMode(false);

        mDisagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the whole request list as denied without prompting the system.
                PermissionHelper.onResult(false, mNeedRequestPermissions);
                finish();
            }
        });

        mAgreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissionImpl();
            }
        });
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public void onBackPressed() {
    }

    private void initWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();

        // The window takes the screen width less 32 dp, converted by dp2px, leaving a margin, and
        // is only as tall as its content.
        params.width = ScreenUtil.getScreenWidth(this) - ScreenUtil.dp2px(this, 32);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        getWindow().setAttributes(params);
        // Together with the empty onBackPressed, this leaves the two buttons as the only way to
        // close the dialog.
        setFinishOnTouchOutside(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d(TAG, "onRequestPermissionsResult: permissions length :" + permissions.length + ", grantResults length :" + grantResults.length);
        // The platform returns empty arrays when a request is interrupted. In that case every
        // requested permission is reported as denied, as by the disagree button.
        if (requestCode == REQUEST_CODE && permissions.length > 0 && grantResults.length > 0) {
            boolean isAllGranted = true;
            List<String> deniedPermissions = new ArrayList<>();

            // permissions and grantResults are parallel arrays, so index i pairs a name with its
            // result; for [CAMERA, RECORD_AUDIO] with [GRANTED, DENIED], the report is
            // onResult(false, [RECORD_AUDIO]).
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: deniedPermissions :" + permissions[i]);
                    deniedPermissions.add(permissions[i]);
                    isAllGranted = false;
                }
            }

            // When everything is granted, the denied list passed here is empty.
            PermissionHelper.onResult(isAllGranted, deniedPermissions);
        } else {
            Log.d(TAG, "onRequestPermissionsResult: Error, requestCode error or Array length = 0");
            PermissionHelper.onResult(false, mNeedRequestPermissions);
        }

        // Finishes after every result, whichever branch ran.
        finish();
    }

    private void requestPermissionImpl() {
        // With an empty list no system prompt appears, nothing is reported and the activity stays
        // open until disagree is tapped.
        if (mNeedRequestPermissions.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    mNeedRequestPermissions.toArray(new String[mNeedRequestPermissions.size()]),
                    REQUEST_CODE);
        }
    }

    /**
     * Maps a permission name to the display title used as the mShowMap key; an unlisted permission
     * logs an error and gets "".
     */
    private String convertPermissionToTitle(String permission) {
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return "读取存储设备的内容";
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "修改存储设备的内容";
            case Manifest.permission.CAMERA:
                return "访问摄像头进行拍照和摄像";
            case Manifest.permission.RECORD_AUDIO:
                return "通过麦克风录制声音";
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return "GPS定位";
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return "通过无线网络获取定位";
            case Manifest.permission.READ_PHONE_STATE:
                return "获取手机状态";
            case Manifest.permission.CALL_PHONE:
                return "拨打电话";
            case Manifest.permission.READ_CONTACTS:
                return "读取用户联系人信息";
            case Manifest.permission.WRITE_CONTACTS:
                return "修改联系人信息";
            case Manifest.permission.GET_ACCOUNTS:
                return "获取Gmail列表服务";
            case Manifest.permission.READ_CALENDAR:
                return "读取系统日程";
            case Manifest.permission.WRITE_CALENDAR:
                return "修改系统日程";
            case Manifest.permission.SYSTEM_ALERT_WINDOW:
                return "显示系统警示窗口";
            case Manifest.permission.RECEIVE_SMS:
                return "获取短信状态";
            case Manifest.permission.READ_SMS:
                return "读取用户短信";
            case Manifest.permission.RECEIVE_BOOT_COMPLETED:
                return "开机自动启动";
            case Manifest.permission.WRITE_CALL_LOG:
                return "新增通话记录";
            case Manifest.permission.READ_CALL_LOG:
                return "读取用户通话记录";
            case Manifest.permission.GET_TASKS:
                return "获取系统任务";
            case Manifest.permission.VIBRATE:
                return "允许手机震动";
            case Manifest.permission.READ_LOGS:
                return "读取日志";
            case Manifest.permission.MODIFY_AUDIO_SETTINGS:
                return "修改声音设置信息";
            default:
                Log.e(TAG, "Mismatched permission mapping : " + permission);
                return "";
        }
    }

    /**
     * Logs a fixed debug line through the SafeDK logger, then starts the activity; a null intent
     * is ignored after the log.
     */
    public static void safedkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
