/*
 * Runs a consent flow for a privacy policy and user agreement, with its state kept in shared
 * preferences. Building a helper reads an app id from a string resource. If the network is up and
 * no config is stored, it fetches the config on a worker thread and saves the config, the offline
 * flag and the first update times. The static checkPrivacyPolicy refetches the config and clears
 * saved consent when a published update time changes. The helper shows a non-cancelable dialog
 * whose choices reach agree or disAgree, and hasUpdate compares a fetched id with the stored one
 * and reports the result on the main thread.
 */
package com.draralia.privacy.policy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.draralia.privacy.policy.common.Constants;
import com.draralia.privacy.policy.common.StorageHelper;
import com.draralia.privacy.policy.common.Tag;
import com.draralia.privacy.policy.dialog.BasePrivacyDialog;
import com.draralia.privacy.policy.dialog.OfflineDialog;
import com.draralia.privacy.policy.dialog.PrivacyDialog;
import com.draralia.privacy.policy.utils.HookUtils;
import com.draralia.privacy.policy.utils.SharedPrefHelper;
import com.draralia.privacy.policy.utils.UtilNetworking;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Privacy Policy Helper class
 * init privacy policy and provide interface
 *
 */
public class PrivacyPolicyHelper {

    /**
     * Both the first fetch and checkPrivacyPolicy use this endpoint, with app_id passed as request
     * data to doGET.
     */
    private static final String Harbor_CONFIG_URL = Constants.SERVER + "/api/product/app/ad_info";

    private final Context mContext;
    private final IPrivacyPolicyCallback mCallback;

    /**
     * Holds the caller's dialog or a PrivacyDialog built with this helper, so its buttons can call
     * agree and disAgree.
     */
    private Dialog mPrivacyDialog;
    /**
     * Static so repeated showOfflineDialog calls from the same screen can show one instance again.
     */
    private static Dialog mOfflineDialog;
    /**
     * Written by the fetch thread and by checkUpdateTime on worker threads and read by isOffline;
     * volatile makes those writes visible across threads.
     */
    private static volatile boolean mIsOffline = false;
    /**
     * A single permit is held from the stored-config check until the fetch thread ends. A helper
     * built meanwhile blocks in its constructor, then normally finds the saved config and skips a
     * second fetch.
     */
    private Semaphore mLock = new Semaphore(1);


    /**
     * Constructor
     * @param context android context
     * @param callback callback api
     * @param dialog dialog for show
     * @param showServiceAgreement 是否显示服务协议
     */
    PrivacyPolicyHelper(Context context, IPrivacyPolicyCallback callback, Dialog dialog, boolean showServiceAgreement) {
        mContext = context;
        if (dialog != null) {
            mPrivacyDialog = dialog;
        } else{
            mPrivacyDialog = new PrivacyDialog(context, this, showServiceAgreement);
        }
        mCallback = callback;

        // The app id comes only from resources; if lookup fails, an empty id is still sent in the
        // request.
        String appId = getAppId(context);
        initPrivacyConfig(context, appId);
    }

    private String getAppId(Context context) {
        Resources resources = context.getResources();
        String result = "";
        // getIdentifier returns 0 when no such resource exists, so getString throws
        // NotFoundException below and the result stays empty.
        int id = resources.getIdentifier("tgCenter_appId", "string", context.getPackageName());
        try {
            result = resources.getString(id);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            Log.e("PrivacyPolicy","GetAppId fail, resources not found");
        }
        return result;
    }

    private void initPrivacyConfig(final Context context, final String appId) {
        //1. check network
        Log.d("PrivacyPolicy","Start initPrivacyConfig");
        // Returns before taking the permit, so nothing is stored and a later construction tries
        // again.
        if (!UtilNetworking.isNetWorkConnected(context)) {
            Log.e("PrivacyPolicy","initPrivacyConfig error, network is not connected");
            return;
        }
        try {
            mLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //2. check config exist
        String savedConfig = SharedPrefHelper.getHarborPrivacyConfig(context);
        // A stored config of any content skips the fetch, so later server changes arrive only
        // through checkPrivacyPolicy. The permit is released here because no worker thread will
        // release it.
        if (!TextUtils.isEmpty(savedConfig)) {
            Log.e("PrivacyPolicy","initPrivacyConfig error, Configuration has been saved");
            mLock.release();
            return;
        }

        //3. fetch config from network
        Thread fetchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("PrivacyPolicy","Get privacy config by network.");
                    Map<String, String> header = new HashMap<>();
                    header.put("x-token", "YOUR_X_TOKEN");
                    header.put("Content-Type", "application/json");
                    Map<String, Object> data = new HashMap<>();
                    data.put("app_id", appId);
                    // The request runs on this worker thread because Android forbids network calls
                    // on the main thread.
                    UtilNetworking.Response response = UtilNetworking.doGET(Harbor_CONFIG_URL, header, data);
                    String result = response.retResp;
                    Log.d("PrivacyPolicy","initPrivacyConfig = " + result);
                    //save config to local
                    SharedPrefHelper.setHarborPrivacyConfig(context, result);
                    PublishConfig publishConfig = PublishConfig.fromJson(result);

                    mIsOffline = publishConfig.isOffline();
                    Log.d("PrivacyPolicy","checkIsOffline :" + mIsOffline);

                    SharedPrefHelper.setIsOffline(context, publishConfig.isOffline());
                    // Times are seeded only when none is stored (0). For example, stored 0 and
                    // published 42 saves 42, while a time already stored stays as it is.
                    if (SharedPrefHelper.getPrivacyUpdateTime(context) == 0) {
                        SharedPrefHelper.setPrivacyUpdateTime(context, publishConfig.getPrivacyUpdateTime());
                    }
                    if (SharedPrefHelper.getUserAgreementUpdateTime(context) == 0) {
                        SharedPrefHelper.setUserAgreementUpdateTime(context, publishConfig.getAgreementsUpdateTime());
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                } finally {
                    mLock.release();
                }
            }
        });
        fetchThread.start();
    }

    /**
     * 检查隐私协议配置
     * @param context content
     * @param appId APP ID
     */
    public static void checkPrivacyPolicy(final Context context, final String appId) {
        // Static and needs no helper; when offline, nothing is fetched and saved consent is left
        // unchanged.
        if (!UtilNetworking.isNetWorkConnected(context)) {
            Log.e("PrivacyPolicy","checkPrivacyPolicy error, network is not connected");
            return;
        }
        Thread checkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> header = new HashMap<>();
                    header.put("x-token", "YOUR_X_TOKEN");
                    header.put("Content-Type", "application/json");
                    Map<String, Object> data = new HashMap<>();
                    data.put("app_id", appId);
                    UtilNetworking.Response response = UtilNetworking.doGET(Harbor_CONFIG_URL, header, data);
                    String netHarborConfig = response.retResp;
                    Log.d("PrivacyPolicy","netHarborConfig = " + netHarborConfig);

                    // Runs on the worker thread, so the preference writes and the mIsOffline
                    // update happen off the main thread.
                    checkUpdateTime(netHarborConfig, context);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
        checkThread.start();
    }

    /**
     * 判断政策是否有更新
     */
    private static void checkUpdateTime(String harborConfig, Context context) {

        long oldPrivacyTime = SharedPrefHelper.getPrivacyUpdateTime(context);
        // 0 means no published time; an empty reply leaves both new times at 0, so neither branch
        // below touches consent.
        long newPrivacyTime = 0;
        long oldUserAgreementTime = SharedPrefHelper.getUserAgreementUpdateTime(context);
        long newUserAgreementTime = 0;

        Log.d("PrivacyPolicy", "checkUpdateTime, old privacy time is :" + oldPrivacyTime);
        Log.d("PrivacyPolicy", "checkUpdateTime, old user agreement time is :" + oldUserAgreementTime);

        if (!TextUtils.isEmpty(harborConfig)) {
            PublishConfig publishConfig = PublishConfig.fromJson(harborConfig);

            mIsOffline = publishConfig.isOffline();
            Log.d("PrivacyPolicy","checkIsOffline :" + mIsOffline);

            SharedPrefHelper.setIsOffline(context, publishConfig.isOffline());

            newPrivacyTime = publishConfig.getPrivacyUpdateTime();
            newUserAgreementTime = publishConfig.getAgreementsUpdateTime();

            Log.d("PrivacyPolicy", "checkUpdateTime, newPrivacyTime is :" + newPrivacyTime);
            Log.d("PrivacyPolicy", "checkUpdateTime, newUserAgreementTime is :" + newUserAgreementTime);
        } else{
            Log.e("PrivacyPolicy","mHarborPrivacyConfig is empty");
        }

        // Any difference counts, older or newer. For example, stored 10 and published 12 clears
        // consent and saves 12 and the config, while published 10 or 0 changes nothing.
        if (newPrivacyTime != 0 && newPrivacyTime != oldPrivacyTime) {
            SharedPrefHelper.setUserAgreePolicy(context, false);
            SharedPrefHelper.setPrivacyUpdateTime(context, newPrivacyTime);
            SharedPrefHelper.setHarborPrivacyConfig(context, harborConfig);
            Log.d("PrivacyPolicy", "Privacy has update");
        } else {
            Log.d("PrivacyPolicy", "Privacy has not update");
        }

        // Checked apart from the privacy time; if both changed, consent is cleared and the same
        // config is saved twice.
        if (newUserAgreementTime != 0 && newUserAgreementTime != oldUserAgreementTime) {
            SharedPrefHelper.setUserAgreePolicy(context, false);
            SharedPrefHelper.setUserAgreementUpdateTime(context, newUserAgreementTime);
            SharedPrefHelper.setHarborPrivacyConfig(context, harborConfig);
            Log.d("PrivacyPolicy", "UserAgreement has update");
        } else {
            Log.d("PrivacyPolicy", "UserAgreement has not update");
        }
    }

    /**
     * Builder
     */
    public static class Builder {

        private final Context mContext;
        /**
         * Left null unless dialog() is called, which makes the constructor build its own
         * PrivacyDialog.
         */
        private Dialog mDialog;
        private IPrivacyPolicyCallback mCallback;
        /**
         * Only passed to that default PrivacyDialog; a caller-supplied dialog never sees it.
         */
        private boolean mIsServiceAgreementNeed = false;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder dialog(BasePrivacyDialog dialog) {
            mDialog = dialog;
            return this;
        }

        public Builder callback(IPrivacyPolicyCallback callback) {
            mCallback = callback;
            return this;
        }

        public Builder needServiceAgreement() {
            mIsServiceAgreementNeed = true;
            return this;
        }

        /**
         * Construction reads resources at once, may block on the permit, and may start the fetch
         * thread.
         */
        public PrivacyPolicyHelper build() {
            return new PrivacyPolicyHelper(mContext, mCallback, mDialog, mIsServiceAgreementNeed);
        }

    }

    /**
     * 是否同意隐私协议
     *
     * @param context content
     * @return true:agree
     */
    public static boolean isUserAgreePolicy(Context context) {
        // Set true by agree and reset to false by checkUpdateTime when a published time changes.
        boolean isUserAgreePolicy = SharedPrefHelper.isUserAgreePolicy(context);
        Log.d("PrivacyPolicy","SharedPrefHelper.isUserAgreePolicy: " + isUserAgreePolicy);
        return isUserAgreePolicy;
    }

    public static boolean isOffline(Context context) {
        boolean isOffline = false;
        // A true value in memory wins; otherwise the saved preference is used, so a flag stored in
        // an earlier run still counts.
        if (mIsOffline) {
            isOffline = true;
        } else {
            isOffline = SharedPrefHelper.isOffline(context);
        }
        Log.d("PrivacyPolicy","SharedPrefHelper.isOffline: " + isOffline);
        return isOffline;
    }

    public void showDialog() {
        // Back press and outside taps cannot close it; only agree dismisses it, since disAgree
        // leaves it open.
        mPrivacyDialog.setCancelable(false);
        mPrivacyDialog.show();
        fetchIdIfNotExist();
        // Hooked here and unhooked in agree under the same "Hook" key, so it stays in place from
        // showing until the user agrees.
        HookUtils.hookMacAddress("Hook", mContext);
    }

    public static void showOfflineDialog(Context context) {
        // The offline dialog is static and reused while the same screen asks for it; another
        // screen gets a new one on its own window.
        if (mOfflineDialog == null || mOfflineDialog.getOwnerActivity() != context){
            mOfflineDialog = new OfflineDialog(context);
        }
        // Shown every call even when reused; a new dialog is built when none exists or its owner
        // activity is not the given context.
        mOfflineDialog.show();
    }

    /**
     * 本地未保存 ID 时, 拉取并保存
     */
    private void fetchIdIfNotExist() {
        // An empty or null stored id starts one background fetch; a failed fetch stores nothing,
        // so the next showDialog tries again.
        String id = StorageHelper.getInstance(mContext).getId();
        final String idUrl = Constants.getIDUrl(mContext);
        if (TextUtils.isEmpty(id)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        UtilNetworking.Response response = UtilNetworking.doGET(idUrl, null, null);
                        String result = response.retResp;
                        // The response body is stored as-is, without checks.
                        StorageHelper.getInstance(mContext).putId(result);
                        Log.i("PrivacyPolicy", "First time fetch id :" + result);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 检查政策是否有更新的回调; ID 与本地不同时保存新 ID
     */
    public interface CheckUpdateCallback {
        /**
         * 找到更新
         */
        void onResult(boolean hasUpdate);
    }

    /**
     * Fetches the id on each call and answers on the main thread. A differing id with a non-empty
     * local one gives true. An equal id, a first id (local empty, which is stored) or any
     * throwable gives false. For example, local "a" and remote "b" stores "b" and reports true.
     */
    public void hasUpdate(final CheckUpdateCallback callback) {
        final String idUrl = Constants.getIDUrl(mContext);
        // Bound to the main looper, so the callback runs on the UI thread whichever thread called
        // hasUpdate.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    UtilNetworking.Response response = UtilNetworking.doGET(idUrl, null, null);
                    final String result = response.retResp;
                    final String id = StorageHelper.getInstance(mContext).getId();
                    Log.i("PrivacyPolicy", "hasUpdate netId:" + result + ",localId:" + id);
                    // A null body throws here and ends in the catch below, which reports false.
                    if (result.equals(id)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(false);
                            }
                        });
                    } else {
                        // Saved before reporting, so the next call compares against the new id and
                        // reports false.
                        StorageHelper.getInstance(mContext).putId(result);
                        final boolean localEmpty = TextUtils.isEmpty(id);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResult(!localEmpty);
                            }
                        });
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(false);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * start WebActivity to check user agreement
     */
    public void jumpToUserAgreement() {
        Intent intent = new Intent(mContext, WebActivity.class);
        // The extra carries a Tag ordinal, so reordering the Tag constants changes what each
        // number means to readers of "tag".
        intent.putExtra("tag", Tag.USER_AGREEMENT.ordinal());
        safedkStartActivity(mContext, intent);
    }

    /**
     * start WebActivity to check privacy policy
     */
    public void jumpToPrivacyPolicy() {
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("tag", Tag.PRIVACY_POLICY.ordinal());
        safedkStartActivity(mContext, intent);
    }

    /**
     * start WebActivity to check charging agreement
     */
    public void jumpToTopUpAgreement() {
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("tag", Tag.TOP_UP_AGREEMENT.ordinal());
        safedkStartActivity(mContext, intent);
    }

    /**
     * 服务协议
     */
    public void jumpToServiceAgreement() {
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("tag", Tag.SERVICE_AGREEMENT.ordinal());
        safedkStartActivity(mContext, intent);
    }

    /**
     * agree user agreement
     */
    public void agree() {
        //call callback
        if (mCallback != null) {
            // The callback runs before consent is saved, so isUserAgreePolicy read inside
            // onUserAgree still gives the earlier value.
            mCallback.onUserAgree();
        }
        //save agree to local
        SharedPrefHelper.setUserAgreePolicy(mContext, true);
        // The dialog is dismissed only after consent is saved.
        mPrivacyDialog.dismiss();
        HookUtils.unHookMacAddress("Hook", mContext);
    }

    /**
     * disagree user agreement
     */
    public void disAgree() {
        if (mCallback != null) {
            mCallback.onUserDisagree();
        }
        // The dialog stays open, and the toast tells the user to read and agree before using the
        // app.
        Toast.makeText(mContext, "您需要阅读并同意后才可以使用本应用", Toast.LENGTH_SHORT).show();
    }

    /**
     * 清除隐私协议的缓存的信息
     * @param context content
     */
    public static void clearCache(Context context) {
        // Only the preferences are cleared; mIsOffline in memory is not reset, so isOffline may
        // still return true in this process.
        SharedPrefHelper.clearCache(context);
    }


    public static String getSDKVersion() {
        // A fixed literal returned to callers.
        return "1.2.5";
    }

    /**
     * 记录日志后启动 Activity, intent 为空时不做处理
     */
    public static void safedkStartActivity(Context context, Intent intent) {
        // The log line is written before the null check, so a null intent is logged too.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
