/*
 * Connects the game to Google Play billing and to event reporting for AppsFlyer, Adjust and
 * Firebase. onInitModule registers event listeners, but billing starts only when eventSetVersion
 * arrives: ULGooglePayAdapter is then initialised with the channel pay info. Its listener turns
 * billing callbacks into pay results, or into dynamic pay-list updates sent to the game through
 * JsonRpcCall. Each pay request enters through onOpenPay, which stores the request parameters and
 * stop-dispatch flag in fields that later billing callbacks read, and a static isPaying flag
 * rejects overlapping requests. Ad-view and level-completion counters are kept in ULSharedInfo and
 * reported at fixed counts, depending on the cop_channel_id and cop_game_id config values.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import cn.norrovia.base.ULApplication;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.myinterface.ULILifeCycle;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULSharedInfo;
import cn.norrovia.utils.ULTool;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ULModooplayUnion extends ULModuleBaseSdk implements ULILifeCycle {

    private static final String TAG = "ULModooplayUnion";

    /**
     * Taken once in onInitModule and never reassigned, so billing, toasts and the level reports
     * all use the game activity present at module init.
     */
    private Activity mActivity;

    /**
     * Pay parameters of the most recent onOpenPay call; onPayLaunch, onPayFail and onPayCancel
     * read this field rather than their own arguments, so they always refer to the last request
     * that was started.
     */
    private JsonObject mParams;
    /**
     * Copied from the latest onOpenPay call and passed unchanged to payResult when that purchase
     * fails or is cancelled.
     */
    private boolean isStopDispatch;
    /**
     * Static, so it is shared by every instance; set in onOpenPay and cleared by the success,
     * fail, cancel and owned-product callbacks, but not by onReissuePurchase.
     */
    private static boolean isPaying;

    @Override
    public void onInitModule() {
        ULLog.i(TAG, "onInitModule!");

        ulPriority.setPayPriority(PAY_PRIORITY_CHANNEL);
        ulPriority.setExitPriority(-2);

        // Listeners are registered before mActivity is read; their callbacks read mActivity only
        // when an event actually fires.
        addListener();

        mActivity = NorroViaManager.getGameActivity();

        //初始化FCM
        ULFirebaseMessagingSdk.getToken();
        //初始化RemoteConfig
        ULFirebaseRemoteConfig.init();
    }


    /**
     * Registers five listeners, each at priority -1; the two pay events and the two Modooplay
     * report events stop propagation, while eventSetVersion lets other listeners receive it as
     * well.
     */
    private void addListener() {
        //打开支付，使用Google支付
        ULEventDispatcher.getInstance().addEventListener("eventShowChannelPay", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                // Stopping propagation first keeps any later listener on the same event from
                // opening a second pay flow for one request.
                event.stopImmediatePropagation();
                ULModooplayUnion.this.onOpenPay((JsonValue) event.data);
            }
        });

        //打开支付，使用Google支付
        ULEventDispatcher.getInstance().addEventListener("eventOpenModooplayUnionPay", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                // Same handling as eventShowChannelPay; both events hand the raw event data to the
                // base-class onOpenPay overload that takes a JsonValue.
                ULModooplayUnion.this.onOpenPay((JsonValue) event.data);
            }
        });

        //收到版本设置事件后初始化Google支付
        ULEventDispatcher.getInstance().addEventListener("eventSetVersion", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                // Billing is initialised here rather than in onInitModule, so pay calls made
                // before this event reach an uninitialised adapter; each further eventSetVersion
                // calls init again.
                ULLog.i(TAG, "setVersion");

                //初始化
                ULGooglePayAdapter.init(mActivity, getPayInfoObj(), new ULGooglePayAdapter.GooglePayListener() {
                    @Override
                    public void onProductDetailsUpdate(List<ProductDetails> productDetailsList) {
                        ULLog.i(TAG, "onProductDetailsUpdate:" + productDetailsList);

                        // A null list sends nothing to the game; otherwise the game gets code 1,
                        // "success" and the pay info from getDynamicPayInfo2, the same payload
                        // that /c/getDynamicPayInfo returns.
                        if (productDetailsList != null) {
                            JsonObject message = new JsonObject();
                            JsonObject payInfo = ULGooglePayAdapter.getDynamicPayInfo2();
                            //通知游戏更新动态支付列表
                            message.set("code", 1);
                            message.set("msg", "success");
                            message.set("payInfo", payInfo);
                            NorroViaManager.JsonRpcCall("/c/getDynamicPayInfoResult", message);
                        }
                    }

                    @Override
                    public void onSkuDetailsUpdate(List<SkuDetails> skuDetailsList) {
                        ULLog.i(TAG, "onSkuDetailsUpdate:" + skuDetailsList);

                        // Same message shape as the product-details path, but the pay info comes
                        // from getDynamicPayInfo instead of getDynamicPayInfo2.
                        if (skuDetailsList != null) {
                            JsonObject message = new JsonObject();
                            JsonObject payInfo = ULGooglePayAdapter.getDynamicPayInfo();
                            //通知游戏更新动态支付列表
                            message.set("code", 1);
                            message.set("msg", "success");
                            message.set("payInfo", payInfo);
                            NorroViaManager.JsonRpcCall("/c/getDynamicPayInfoResult", message);
                        }
                    }

                    @Override
                    public void onPayLaunch(String productId) {
                        ULLog.i(TAG, "onPayLaunch:productId=" + productId);
                        // Stores the serialised params of the current request with the adapter
                        // under the product id.
                        ULGooglePayAdapter.savePayCacheInfo(productId, mParams.toString());
                    }

                    @Override
                    public void onPaySuccess(JsonObject extInfoObj, Purchase purchase) {
                        ULLog.i(TAG, "onPaySuccess:" + purchase);
                        // Unlike fail and cancel, this listener calls no payResult itself; it
                        // passes the purchase to handleCurrentPurchase and then frees the pay
                        // guard.
                        ULGooglePayAdapter.handleCurrentPurchase(purchase);
                        isPaying = false;
                    }

                    @Override
                    public void onPayFail(String productId, String msg) {
                        ULLog.e(TAG, String.format("onPayFail:productId=%s,msg=%s", productId, msg));
                        // Fail and cancel both report with the stored mParams and isStopDispatch,
                        // then clear isPaying so a new request can start.
                        payResult(payState.payFailed, mParams, isStopDispatch);
                        isPaying = false;
                    }

                    @Override
                    public void onPayCancel(String transactionIdentifier) {
                        ULLog.e(TAG, "onPayCancel:" + transactionIdentifier);
                        payResult(payState.payCancel, mParams, isStopDispatch);
                        isPaying = false;
                    }

                    @Override
                    public void onReissuePurchase(Purchase purchase) {
                        ULLog.i(TAG, "onReissuePurchase:" + purchase);
                        // Reissued purchases go to handleQueryPurchase and leave isPaying
                        // untouched, since they do not belong to a request started here.
                        ULGooglePayAdapter.handleQueryPurchase(purchase);
                    }

                    @Override
                    public void onHandleOwnedProduct(List<Purchase> purchases) {
                        ULLog.i(TAG, "onHandleOwnedProduct:" + purchases);
                        // Owned products are handed to the adapter as a batch, and the guard is
                        // cleared because the current attempt ends here.
                        ULGooglePayAdapter.handlePurchaseOwned(purchases);
                        isPaying = false;
                    }
                });
            }
        });


        //广告观看完成后调用，填写提供的eventId
        ULEventDispatcher.getInstance().addEventListener("eventOnModooplayAdvVideoCountIncrease", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                // Both config values default to empty, so without them no branch matches and
                // nothing is counted.
                String copChannelId = ULTool.getMergeJsonConfigString("cop_channel_id", "");
                String copGameId = ULTool.getMergeJsonConfigString("cop_game_id", "");
                if ("2".equals(copChannelId)) {
                    if ("5".equals(copGameId)) {
                        //从SharedInfo中获取看完广告的次数
                        int videoCount = ULSharedInfo.getInstance().getInt(ULApplication.getMApplication(), "videoCount", "count", 0);
                        //videoCount++
                        videoCount++;
                        // The counter grows on every call, even after reporting stops. Example:
                        // stored 3 becomes 4, which is even and at most 16, so "Event_4" is
                        // logged; stored 17 becomes 18, and nothing is sent.
                        ULSharedInfo.getInstance().putInt(ULApplication.getMApplication(), "videoCount", "count", videoCount);

                        //偶数次时上报。即：2、4、6……，最多到达16
                        if (videoCount % 2 == 0) {
                            if (videoCount <= 16) {
                                String eventId = "Event_" + videoCount;
                                ULLog.e(TAG, "eventId:" + eventId);
                                AppsFlyerLib.getInstance().logEvent(ULApplication.getMApplication(), eventId, null);
                            }
                        }
                    }
                    else if ("11".equals(copGameId)) {
                        // Uses the same "videoCount"/"count" entry as the game "5" branch, so both
                        // branches share one counter value.
                        int videoCount = ULSharedInfo.getInstance().getInt(ULApplication.getMApplication(), "videoCount", "count", 0);
                        //videoCount++
                        videoCount++;
                        ULSharedInfo.getInstance().putInt(ULApplication.getMApplication(), "videoCount", "count", videoCount);

                        //只在第4、6、8、10、12次广告回调时上报
                        if (videoCount != 4 && videoCount != 6 && videoCount != 8 && videoCount != 10 && videoCount != 12) {
                            // Early return after the counter is saved, so counts outside 4 to 12
                            // still advance the stored value.
                            return;
                        }

                        //第4、8、12次广告回调，上报Adjust的Token
                        if (videoCount == 4 || videoCount == 8 || videoCount == 12) {
                            // The Adjust key is lowercase "event_N" while the AppsFlyer and
                            // Firebase name is "Event_N". Example: count 8 looks up "event_8" in
                            // the token map and also logs "Event_8"; count 6 skips Adjust and logs
                            // only "Event_6".
                            JsonObject adjustJson = ULTool.getMergeJsonConfigObject("o_sdk_modooplay_union_adjust_event_token_map", null);
                            String eventIdAj = "event_" + videoCount;
                            ULLog.e(TAG, "eventIdAj:" + eventIdAj);
                            String eventToken = ULTool.GetJsonVal(adjustJson, eventIdAj, "");
                            // A missing map or missing key yields an empty token, and then only
                            // the Adjust call is skipped.
                            if(!TextUtils.isEmpty(eventToken)) {
                                AdjustEvent adjustEvent = new AdjustEvent(eventToken);
                                Adjust.trackEvent(adjustEvent);
                            }
                        }

                        //AppsFlyer和Firebase上报Event_次数
                        String eventId = "Event_" + videoCount;
                        ULLog.e(TAG, "eventId:" + eventId);
                        AppsFlyerLib.getInstance().logEvent(ULApplication.getMApplication(), eventId, null);
                        FirebaseAnalytics.getInstance(NorroVia.getApplication()).logEvent(eventId, null);
                    }
                }
            }
        });


        //支付上报，传入价格和订单ID
        ULEventDispatcher.getInstance().addEventListener("eventOnModooplayPaymentReport", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                JsonObject data = (JsonObject) event.data;
                // Price stays a string with default "0", and orderId defaults to empty; both go to
                // reportPayment with the activity as they are.
                String price = ULTool.GetJsonVal(data, "price", "0");
                String orderID = ULTool.GetJsonVal(data, "orderId", "");

                ULModooplayAdapter.reportPayment(mActivity, price, orderID);

            }
        });
    }

    @Override
    public String onJsonAPI(String jsonData) {
        JsonObject json;
        try {
            json = JsonObject.readFrom(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        String cmd = ULTool.GetJsonVal(json, "cmd", "");
        switch (cmd) {
            case "/c/getDynamicPayInfo":
                //请求更新动态支付列表
                JsonObject message = new JsonObject();
                // Answers a pull request from the game with the same payload the product-details
                // callback pushes, sent to /c/getDynamicPayInfoResult.
                JsonObject payInfo = ULGooglePayAdapter.getDynamicPayInfo2();
                //通知游戏更新动态支付列表
                message.set("code", 1);
                message.set("msg", "success");
                message.set("payInfo", payInfo);
                NorroViaManager.JsonRpcCall("/c/getDynamicPayInfoResult", message);
                break;

            case "/c/postMegadata":
                //关卡完成时，需要上报，填写提供的eventId
                String copChannelId = ULTool.getMergeJsonConfigString("cop_channel_id", "");
                String copGameId = ULTool.getMergeJsonConfigString("cop_game_id", "");
                if ("2".equals(copChannelId)) {
                    if ("5".equals(copGameId)) {
                        // data is read as [eventKey, levelId, actionType]. Example:
                        // ["levelComplete", 30012, 1] passes the id > 30000 and action 1 checks
                        // and raises the counter; if it becomes 6, "Level_6" is logged.
                        JsonArray data = ULTool.GetJsonValArray(json, "data", null);
                        String eventKey = ULTool.asString(data.get(0),"");

                        if ("levelComplete".equals(eventKey)) {
                            //data中，第2个值为关卡id
                            int eventId = ULTool.asInt(data.get(1),-1);

                            if (eventId > 30000) {
                                ULLog.e(TAG, "eventId:" + eventId);
                                //第3个值为完成类型，1代表完成
                                int actionType = ULTool.asInt(data.get(2),-1);
                                if (actionType == 1) {
                                    ULLog.e(TAG, "actionType:" + actionType);
                                    //从SharedInfo中获取完成关卡的次数
                                    int levelCount = ULSharedInfo.getInstance().getInt(ULApplication.getMApplication(), "levelCompleteCount", "count", 0);
                                    //levelCount++
                                    levelCount++;
                                    // The count is saved before the modulo check, so completions
                                    // between multiples of 3, and those past 21, still raise it;
                                    // at most seven events (3 to 21) are ever sent.
                                    ULSharedInfo.getInstance().putInt(ULApplication.getMApplication(), "levelCompleteCount", "count", levelCount);
                                    ULLog.e(TAG, "levelCount:" + levelCount);

                                    //每3次上报一次，即：3、6、9……最多到达21
                                    if (levelCount % 3 == 0) {
                                        if (levelCount <= 21) {
                                            String levelEvent = "Level_" + levelCount;
                                            ULLog.e(TAG, "levelEvent:" + levelEvent);
                                            AppsFlyerLib.getInstance().logEvent(NorroViaManager.getGameActivity(), levelEvent, null);
                                        }
                                    }
                                }
                            }
                        }
                    } else if ("11".equals(copGameId)) {
                        // For this game the level id is read as a string, and only ids exactly
                        // five characters long are considered.
                        JsonArray data = ULTool.GetJsonValArray(json, "data", null);
                        String eventKey = ULTool.asString(data.get(0),"");

                        if ("levelComplete".equals(eventKey)) {
                            //data中，第2个值为关卡id
                            String levelId = ULTool.asString(data.get(1),"");
                            if (levelId.length() == 5) {
                                // Example: "61003" with action 1 and a stored main_level_count of
                                // 2 logs "main_level3" and saves 3. Once the count reaches 5,
                                // further main levels are ignored.
                                if (levelId.startsWith("61")) {
                                    //第3个值为完成类型，1代表完成
                                    int actionType = ULTool.asInt(data.get(2),-1);
                                    if (actionType == 1) {
                                        ULLog.i(TAG, "【主线关卡完成】上报：" + levelId);
                                        String mainLevelStr = "main_level";
                                        // The counter is read with mActivity as the context and is
                                        // raised only when an event is actually sent, unlike the
                                        // video and game "5" level counters.
                                        int mainLevelCount = ULSharedInfo.getInstance().getInt(mActivity, "MD_166_REPORT", "main_level_count", 0);
                                        // 最多上报5个
                                        if (mainLevelCount < 5) {
                                            mainLevelCount++;
                                            String eventId = mainLevelStr + mainLevelCount;
                                            ULLog.i(TAG, "【主线关卡完成】上报：" + eventId);
                                            AppsFlyerLib.getInstance().logEvent(mActivity, eventId, null);
                                            ULSharedInfo.getInstance().putInt(mActivity, "MD_166_REPORT", "main_level_count", mainLevelCount);
                                        }
                                    }
                                } else if(levelId.startsWith("3")) {
                                    //第3个值为完成类型，1代表完成
                                    int actionType = ULTool.asInt(data.get(2),-1);
                                    if (actionType == 1) {
                                        ULLog.i(TAG, "【无尽关卡完成】上报：" + levelId);
                                        String infinityLevelStr = "infinity_level";
                                        int infinityLevelCount = ULSharedInfo.getInstance().getInt(mActivity, "MD_166_REPORT", "infinity_level_count", 0);
                                        // 最多上报8个
                                        if (infinityLevelCount < 8) {
                                            infinityLevelCount++;
                                            String eventId = infinityLevelStr + infinityLevelCount;
                                            ULLog.i(TAG, "【无尽关卡完成】上报：" + eventId);
                                            AppsFlyerLib.getInstance().logEvent(mActivity, eventId, null);
                                            ULSharedInfo.getInstance().putInt(mActivity, "MD_166_REPORT", "infinity_level_count", infinityLevelCount);
                                        }
                                    }
                                }
                            }
                        } else if ("commonEvent".equals(eventKey)) {
                            //commonEvent
                            String eventName = ULTool.asString(data.get(1),"");
                            if ("90001".equals(eventName)) {
                                //90001，此处提供的作为主塔等级。
                                String event = ULTool.asString(data.get(2),"0");
                                // Only these six tower levels are reported, as "main_tower" with
                                // the level string as the "level" value. Nothing records earlier
                                // sends, so a level that arrives twice is reported twice.
                                List<String> eventList = Arrays.asList("10", "14", "18", "22", "26", "30");

                                if (eventList.contains(event)) {
                                    ULLog.i(TAG, "【主塔等级】上报：" + event);
                                    Map<String, Object> eventValues = new HashMap<String, Object>();
                                    eventValues.put("level", event);
                                    AppsFlyerLib.getInstance().logEvent(mActivity, "main_tower", eventValues);
                                }
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }

        return null;
    }

    @Override
    public String onJsonRpcCall(String jsonData) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject result) {
        //计费信息
        JsonObject payInfoObj = ULTool.GetJsonValObject(result, "payInfo", null);
        if (payInfoObj != null) {
            // Configured channel pay info is merged into the payInfo the result already has; if
            // the result has none, the configured object is set as it is. The result is changed in
            // place, and the method returns null.
            payInfoObj = ULTool.mergeJson(payInfoObj, getPayInfoObj(), false);
            result.set("payInfo", payInfoObj);
        }else {
            if(getPayInfoObj() != null){
                result.set("payInfo", getPayInfoObj());
            }
        }
        return null;
    }

    @Override
    public String getChannelPayInfoObjKey() {
        // Config key this module gives as its channel pay-info key.
        return "o_sdk_pay_modooplay_union_pay_info";
    }

    @Override
    protected void onOpenPay(ULPayRequestInfo pri, boolean isStopDispatch) {
        // A request made while another purchase is still running fails at once, with stop-dispatch
        // forced to true. mParams and isStopDispatch keep the values of the running purchase, so
        // its callbacks still report against the right request.
        if (isPaying) {
            ULTool.showToast(mActivity, ULGooglePayAdapter.PAYMENT_EXECUTING);
            payResult(payState.payFailed, pri.getPayParams().asObject(), true);
            return;
        }
        isPaying = true;

        // The fields must be set before the billing flow launches, because onPayLaunch and the
        // fail and cancel callbacks read them.
        mParams = pri.getPayParams().asObject();
        // The pay code from the request is passed to launchBillingFlow, and the string it returns
        // is sent on as eventOpenModooplayUnionPayCallBack, without waiting for the purchase
        // outcome.
        this.isStopDispatch = isStopDispatch;
        //商品ID
        String productCode = pri.getPayCode();
        //支持动态商品
        String result = ULGooglePayAdapter.launchBillingFlow(mActivity, productCode, mParams);
        //回调结果
        ULEventDispatcher.getInstance().dispatchEventWith("eventOpenModooplayUnionPayCallBack", result);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Forwards configuration changes to the billing adapter; this is the only lifecycle hook
        // here that has work to do.
        ULGooglePayAdapter.onConfigurationChanged();
    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onPayResult(payState state) {

    }

    @Override
    public void onExitGame(JsonValue result) {

    }

    @Override
    public void onExitGameResult(exitState state) {

    }

    @Override
    public void onOpenMoreGame(JsonValue result) {

    }

    @Override
    public sortLoopLevel getSortLevel() {
        // Returns null, so this module supplies no sort level.
        return null;
    }

    @Override
    public void onDisposeModule() {

    }


}
