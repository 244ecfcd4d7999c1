/*
 * Shows a top-aligned hint panel while permissions are requested one group at a time, with no
 * buttons. start() and the map handling match the list dialog, but onCreate sends the first
 * request at once, and each system result triggers the next until the queue is empty. Each request
 * shows the reason for the permission being asked. Denials build up in deniedPermissions across
 * rounds. Once the queue is empty, PermissionHelper.onResult is told true only if nothing was
 * denied. Storage read and write permissions are taken out of the queue together and share one
 * fixed hint.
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
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.draralia.privacy.policy.R;
import com.draralia.privacy.policy.utils.ScreenUtil;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PermissionDialogActivityV2 extends Activity {

    private static final int REQUEST_CODE = 10000;
    private static final String PERMISSIONS = "permissions";
    private static final String TAG = PermissionDialogActivityV2.class.getSimpleName();

    private HashMap<String, String> mShowMap = new HashMap<>();
    /**
     * Used as a queue: requestPermissionImpl removes from the front, so each permission is asked
     * at most once.
     */
    private List<String> mNeedRequestPermissions = new ArrayList<>();
    /**
     * Collects denials across every round; cleared in onCreate before the first request.
     */
    private List<String> deniedPermissions =new ArrayList<>();

    private TextView tvPermissionHint;
    /**
     * Made visible each time a request is sent.
     */
    private View root;

    public static void start(Context context, HashMap<String, String> hashMap) {
        Intent intent = new Intent(context, PermissionDialogActivityV2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(PERMISSIONS, hashMap);
        safedkStartActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_dialog_v2);
        initWindow();
        initViews();

        // Precondition: the intent must carry the map under PERMISSIONS, as start() puts it; a
        // missing extra leaves map null and the loop below throws.
        HashMap<String, String> map = (HashMap<String, String>)getIntent().getSerializableExtra(PERMISSIONS);

        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey())) {
                mNeedRequestPermissions.add(entry.getKey());
                mShowMap.put(convertPermissionToTitle(entry.getKey()), entry.getValue());
                Log.d(TAG, "NeedRequestPermissions: " + entry.getKey());
            }
        }
        deniedPermissions.clear();
        // If no non-empty key was passed this returns false, and the activity stays open with no
        // result reported.
        requestPermissionImpl();
    }

    private void initViews() {
        tvPermissionHint=findViewById(R.id.tvPermissionHint);
        root=findViewById(R.id.ll_root);
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public void onBackPressed() {
    }

    private void initWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();

        params.width = ScreenUtil.getScreenWidth(this) - ScreenUtil.dp2px(this, 32);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Pins the hint panel to the top of the screen.
        params.gravity= Gravity.TOP;
        getWindow().setAttributes(params);
        setFinishOnTouchOutside(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d(TAG, "onRequestPermissionsResult: permissions length :" + permissions.length + ", grantResults length :" + grantResults.length);
        // On a mismatched code or empty arrays, no next round starts: the denials so far are
        // reported as not all granted and the activity finishes.
        if (requestCode == REQUEST_CODE && permissions.length > 0 && grantResults.length > 0) {

            // Only denials are recorded; granted entries in this round add nothing.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: deniedPermissions :" + permissions[i]);
                    deniedPermissions.add(permissions[i]);
                }
            }

            // request the next pending permission; report once none are left
            if (!requestPermissionImpl()) {
                // Example: with the queue [CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE],
                // where CAMERA is denied and the storage pair is granted, round two empties the
                // queue and the report is onResult(false, [CAMERA]).
                PermissionHelper.onResult(deniedPermissions.size() == 0, deniedPermissions);
                finish();
            }


        } else {
            Log.d(TAG, "onRequestPermissionsResult: Error, requestCode error or Array length = 0");
            // Permissions still waiting in the queue are not added to this list.
            PermissionHelper.onResult(false, deniedPermissions);
            finish();
        }

    }

    /**
     * Returns true when a request has been sent and the hint shown, and false once the queue is
     * empty.
     */
    private boolean requestPermissionImpl() {
        if (mNeedRequestPermissions.size() > 0) {
            // Removing the head first means a permission is never asked twice, even if its result
            // never arrives.
            String permission = mNeedRequestPermissions.remove(0);
            String title = convertPermissionToTitle(permission);
            // The reason is found again through its title, so permissions that share a title also
            // share a reason.
            String hint = mShowMap.get(title);

            List<String> requestList = new ArrayList<>();
            requestList.add(permission);
            // storage permissions are requested together with a shared hint
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                // Removing through the iterator lets the queue shrink during the scan without
                // throwing ConcurrentModificationException.
                Iterator<String> iterator = mNeedRequestPermissions.iterator();
                while (iterator.hasNext()) {
                    String permission2 = iterator.next();
                    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission2) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission2)){
                        requestList.add(permission2);
                        iterator.remove();
                        // Replaced only when a second storage permission is still queued; a single
                        // storage permission keeps the caller's reason.
                        hint = "用于保存和读取应用运行过程中产生的数据";
                    }
                }

            }
            if (requestList.size() > 0) {
                ActivityCompat.requestPermissions(this,
                        requestList.toArray(new String[requestList.size()]),
                        REQUEST_CODE);
                // The request is asynchronous, so the panel and hint are set right after it is
                // sent and stay shown until the next round or finish.
                root.setVisibility(View.VISIBLE);
                tvPermissionHint.setText(hint);
                return true;
            }
        }
        return false;
    }

    /**
     * Same title table as the list dialog; an unlisted permission logs an error and gets "".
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
