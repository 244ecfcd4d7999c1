/*
 * Shows an "invite to rate" dialog and sends the player to an app store review page. onInitModule
 * registers an event listener, reads the target market package and web URL from config, starts
 * preparing Play in-app review when that market is the installed Play Store, and builds the dialog
 * on the UI thread. The dialog opens either through the "eventOpenInviteComment" event or through
 * the JSON API command "/c/openInviteComment", which can also replace the dialog's texts. The jump
 * button tries the in-app review, or else a market app, a browser page or the default market, in
 * that order. Each outcome is reported back through "/c/openInviteCommentResult".
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.CPResourceUtil;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.safedk.android.utils.Logger;

public class ULInviteComment extends ULModuleBase {

    private static final String TAG = "ULInviteComment";
    private Dialog inviteRateDialog;
    private TextView tvInviteCommentDesc;
    private Button btnJump;
    private Activity mActivity;
    /**
     * Both values are static and filled in by init from config, and they stay empty when the keys
     * are absent; an empty market makes isPlayStoreApp and startMarketApp fail at once.
     */
    private static String market = ""; // 市场包名
    private static String market_url = ""; // 市场网页地址
    private static final String PLAY_STORE_PACKAGE_NAME = "com.android.vending";

    private ReviewManager reviewManager;
    /**
     * reviewInfo is filled in asynchronously by initReviewManager and stays null until that
     * request succeeds.
     */
    private ReviewInfo reviewInfo;

    @Override
    public void onInitModule() {
        ULLog.i(TAG, "onInitModule");
        addListener();
        mActivity = NorroViaManager.getGameActivity();
        init();
    }

    private void init() {
        market = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "app_market_package_name", "");
        market_url = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "app_market_url", "");
        // In-app review is prepared only when the configured market is the Play Store package and
        // that package is installed on the device.
        if(PLAY_STORE_PACKAGE_NAME.equals(market) && isPlayStoreApp()){
            initReviewManager();
        }
        initView();
    }

    @Override
    public void onDisposeModule() {

    }

    @Override
    public String onJsonRpcCall(String s) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject gameinfo) {
        return null;
    }

    /**
     * stopImmediatePropagation keeps any later listeners from receiving the same event before the
     * dialog is shown on the current game activity.
     */
    private void addListener() {
        ULEventDispatcher.getInstance().addEventListener("eventOpenInviteComment", -1,
                new ULEvent.EventCallBack() {
                    @Override
                    public void callEvent(ULEvent evt) {
                        evt.stopImmediatePropagation();
                        showInterface(NorroViaManager.getGameActivity());
                    }
                });
    }

    private void initView() {
        // The dialog and its views are built inside this UI-thread runnable; showInterface and
        // updateView use inviteRateDialog, tvInviteCommentDesc and btnJump, so they depend on this
        // runnable having run first.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inviteRateDialog = new Dialog(mActivity,
                        CPResourceUtil.getStyleId(mActivity,"ULInviteCommentDialogStyle"));
                View dialogContentView = mActivity.getLayoutInflater().inflate(CPResourceUtil.getLayoutId(mActivity,"ul_invite_comment_dialog"), null, false);
                inviteRateDialog.setContentView(dialogContentView);

                ImageView btnClose = dialogContentView.findViewById(CPResourceUtil.getId(mActivity,"btn_close"));
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inviteRateDialog.dismiss();
                    }
                });

                tvInviteCommentDesc = dialogContentView.findViewById(CPResourceUtil.getId(mActivity,"tv_invite_comment"));
                btnJump = dialogContentView.findViewById(CPResourceUtil.getId(mActivity,"btn_jump"));
                btnJump.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(inviteRateDialog != null) {
                            inviteRateDialog.dismiss();
                        }

                        // The same Play Store condition as init is checked, so the in-app review
                        // path is taken only when initReviewManager may have run.
                        if(PLAY_STORE_PACKAGE_NAME.equals(market) && isPlayStoreApp()){
                            openPlayCommentViewInApp();
                        }
                        else{
                            // The && chain stops at the first launcher that succeeds. For example,
                            // if the market app can't be resolved but market_url can, the browser
                            // opens and success is reported; failure is reported only when all
                            // three fail.
                            if (!startMarketApp(mActivity) && !startBrowser(mActivity) && !startDefaultMarketApp(mActivity)) {
                                openInviteCommentResult(0, "failed");
                            } else {
                                openInviteCommentResult(1, "success");
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * This returns true only when market is non-empty and PackageManager knows a package by that
     * name; NameNotFoundException falls through to false.
     */
    private boolean isPlayStoreApp(){
        if (!TextUtils.isEmpty(market)) {
            PackageManager packageManager = mActivity.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(market, 0);
                if (packageInfo != null)
                    return true;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    private void initReviewManager(){
        reviewManager = ReviewManagerFactory.create(mActivity);
        // The review request is asynchronous, and its result is kept in reviewInfo for a later
        // button press.
        Task<ReviewInfo> reviewInfoTask = reviewManager.requestReviewFlow();
        reviewInfoTask.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ULLog.i(TAG, "isSuccessful:" );
                    reviewInfo = task.getResult();
                } else {
                    ULLog.e(TAG, task.getException().getMessage());
                }
            }
        });
    }
    private void openPlayCommentViewInApp(){
        // A click before reviewInfo has arrived, or after review was never prepared, reports
        // failure at once without opening anything.
        if(reviewManager == null || reviewInfo == null){
            openInviteCommentResult(0, "failed");
        }else {
            ULLog.i(TAG, "openPlayCommentViewInApp");
            Task<Void> flow = reviewManager.launchReviewFlow(mActivity, reviewInfo);
            // Success is reported once the launch task completes; task.isSuccessful is not checked
            // here.
            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    ULLog.i(TAG, "openPlayCommentViewInApp:onComplete");
                    openInviteCommentResult(1, "success");
                }
            });
        }
    }


    private boolean startMarketApp(Activity mainActivity) {
        ULLog.i(TAG, "打开指定应用市场:market=" + market);
        if (!TextUtils.isEmpty(market)) {
            String packageName = mainActivity.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?id=" + packageName);
            intent.setData(uri);
            intent.setPackage(market);
            // A null result from resolveActivity means no activity handles the intent, so the
            // method returns false and the fallback chain goes on to the next launcher.
            if (intent.resolveActivity(mainActivity.getPackageManager()) != null) {
                safedkStartActivity(mainActivity, intent);
                return true;
            }
        }

        ULLog.i(TAG, "打开指定应用市场失败:market=" + market);
        return false;
    }

    private boolean startBrowser(Activity mainActivity) {
        ULLog.i(TAG, "打开指定网页应用商店:market_url=" + market_url);
        if (!TextUtils.isEmpty(market_url)) {
            String packageName = mainActivity.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // market_url is concatenated directly with "details?id=", so it has to end where that
            // suffix can follow, for example with a trailing slash.
            Uri uri = Uri.parse(market_url + "details?id=" + packageName);
            intent.setData(uri);
            if (intent.resolveActivity(mainActivity.getPackageManager()) != null) {
                safedkStartActivity(mainActivity, intent);
                return true;
            }
        }

        ULLog.i(TAG, "打开指定网页应用商店失败:market_url=" + market_url);
        return false;
    }

    /**
     * No package is set here, so any app that handles the market: scheme can answer the intent.
     */
    private boolean startDefaultMarketApp(Activity mainActivity) {
        ULLog.i(TAG, "打开默认应用市场");
        String packageName = mainActivity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("market://details?id=" + packageName);
        intent.setData(uri);
        if (intent.resolveActivity(mainActivity.getPackageManager()) != null) {
            safedkStartActivity(mainActivity, intent);
            return true;
        } else {
            ULLog.i(TAG, "打开默认应用市场失败");
            return false;
        }
    }

    /**
     * A null payload leaves the dialog unchanged, and an empty "desc" or "btnSure" keeps the text
     * the view already shows.
     */
    private void updateView(JsonValue json) {
        if(json == null) {
            return;
        }

        JsonObject jsonObject = json.asObject();
        String inviteCommentMessage = ULTool.GetJsonVal(jsonObject, "desc", "");
        String inviteCommentJump = ULTool.GetJsonVal(jsonObject, "btnSure", "");

        if (!inviteCommentMessage.isEmpty()) {
            tvInviteCommentDesc.setText(inviteCommentMessage);
        }
        if (!inviteCommentJump.isEmpty()) {
            btnJump.setText(inviteCommentJump);
        }
    }

    private void showInterface(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                inviteRateDialog.show();
            }
        });
    }

    /**
     * The outcome goes to the game as code 1 with "success" or code 0 with "failed".
     */
    private void openInviteCommentResult(int code, String msg) {
        JsonObject json = new JsonObject();
        json.set("code", code);
        json.set("msg", msg);
        NorroViaManager.JsonRpcCall("/c/openInviteCommentResult", json);
    }

    /**
     * Unparsable input is logged and returns null. Only the "/c/openInviteComment" command has an
     * effect, and every path returns null.
     */
    @Override
    public String onJsonAPI(String jsonval) {
        JsonObject json;
        try {
            json = JsonObject.readFrom(jsonval);
        } catch (Exception e) {
            ULLog.e(TAG, "onJsonAPI:" + e.getMessage());
            return null;
        }

        String bridgeName = ULTool.GetJsonVal(json, "cmd", "");

        switch (bridgeName) {
            case "/c/openInviteComment":
                ULLog.i(TAG, "打开邀评");
                // ULTool.asObject gives null when "data" is missing or isn't an object, and
                // updateView then keeps the current texts.
                updateView(ULTool.asObject(json.get("data"), null));
                showInterface(NorroViaManager.getGameActivity());
                break;
        }

        return null;
    }

    /**
     * 隐式Intent跳转, intent为null时忽略.
     *
     * @param intent 隐式Intent
     */
    public static void safedkStartActivity(Activity activity, Intent intent) {
        // A SafeDK marker line is logged before the start; a null intent is ignored.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
