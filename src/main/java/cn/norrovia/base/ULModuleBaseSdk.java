/*
 * Base for channel SDK modules, adding payment, exit and more-games hooks to the module contract.
 * A pay request from the game enters onOpenPay(JsonValue), which looks up the channel pay code and
 * hands a request to the subclass. The subclass reports back through payResult, which sends the
 * /c/payResult reply to the game and then calls onPayResult.
 */
package cn.norrovia.base;

import cn.norrovia.utils.ULPaymentUtil;
import cn.norrovia.utils.ULString;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * 渠道SDK模块基类：支付、退出、更多游戏
 */
public abstract class ULModuleBaseSdk extends ULModuleBase {

    /**
     * 渠道支付优先级
     */
    public static final int PAY_PRIORITY_CHANNEL = 100;

    public enum payState {
        paySuccess, payFailed, payCancel
    }

    public enum exitState {
        exitGame, cancelExit
    }

    public enum sortLoopLevel {
        high, normal, low
    }

    /**
     * Per-instance priorities that the code here only stores; both start at 0.
     */
    public final ULPriority ulPriority = new ULPriority();

    public static class ULPriority {
        private int payPriority;
        private int exitPriority;

        public void setPayPriority(int payPriority) {
            this.payPriority = payPriority;
        }

        public void setExitPriority(int exitPriority) {
            this.exitPriority = exitPriority;
        }
    }

    /**
     * 支付请求：游戏的支付参数及其payId在渠道配置中对应的payCode
     */
    public static class ULPayRequestInfo {
        private final String payCode;
        private final JsonValue payParams;

        public ULPayRequestInfo(String payCode, JsonValue payParams) {
            this.payCode = payCode;
            this.payParams = payParams;
        }

        public String getPayCode() {
            return payCode;
        }

        public JsonValue getPayParams() {
            return payParams;
        }
    }

    /**
     * The object stored under getChannelPayInfoObjKey() in the merged config, or null.
     */
    public JsonObject getPayInfoObj() {
        return ULTool.getMergeJsonConfigObject(getChannelPayInfoObjKey(), null);
    }

    /**
     * 打开支付：data为游戏的支付参数{payId, userData}；payId未配置时payCode为null，由渠道按商品不存在处理
     */
    public void onOpenPay(JsonValue data) {
        // Missing or non-object data becomes an empty object, so payId is then "" and userData is
        // absent.
        JsonObject params = ULTool.asObject(data, new JsonObject());
        // Looks up the pay code for payId in this channel's pay info object from the merged
        // config.
        String payCode = ULPaymentUtil.getPayCodeByPayIdFromPayInfoObj(getPayInfoObj(),
                ULTool.GetJsonVal(params, "payId", ""));
        // Always passes false for isStopDispatch; params travel with the request so that payResult
        // can echo payId and userData.
        onOpenPay(new ULPayRequestInfo(payCode, params), false);
    }

    /**
     * 支付结果通知游戏(/c/payResult)：code 1成功，0失败，2取消；提示文字取自ULString的资源名
     *
     * @param isStopDispatch true when the request was settled by this channel alone, without
     *                       being handed on; the reply to the game is the same either way
     */
    public void payResult(payState state, JsonObject params, boolean isStopDispatch) {
        String name;
        String def;
        int code;
        // Any state other than success or cancel, which here means payFailed, maps to code 0.
        switch (state) {
            case paySuccess:
                code = 1;
                name = ULString.UL_PAY_COMMON_PAYMENT_SUCCEEDED_NAME;
                def = "支付已成功";
                break;
            case payCancel:
                code = 2;
                name = ULString.UL_PAY_COMMON_PAYMENT_CANCELLED_NAME;
                def = "支付已取消";
                break;
            default:
                code = 0;
                name = ULString.UL_PAY_COMMON_PAYMENT_FAILED_NAME;
                def = "支付已失败";
                break;
        }
        JsonObject result = new JsonObject();
        result.set("code", code);
        // The message comes from the named string resource, with the Chinese text as fallback.
        result.set("msg", ULString.get(NorroVia.getApplication(), name, def));
        result.set("payId", ULTool.GetJsonVal(params, "payId", ""));
        // payId and userData are echoed so the game can match the reply to its request; missing
        // values become empty strings.
        result.set("userData", ULTool.GetJsonVal(params, "userData", ""));
        ULLog.i(getClass().getSimpleName(), "payResult:" + result + ",isStopDispatch:" + isStopDispatch);
        NorroViaManager.JsonRpcCall("/c/payResult", result);
        // The subclass hook runs only after the game has been sent the result.
        onPayResult(state);
    }

    protected abstract void onOpenPay(ULPayRequestInfo pri, boolean isStopDispatch);

    public abstract void onPayResult(payState state);

    public abstract void onExitGame(JsonValue result);

    public abstract void onExitGameResult(exitState state);

    public abstract void onOpenMoreGame(JsonValue result);

    public abstract sortLoopLevel getSortLevel();

    public abstract String getChannelPayInfoObjKey();
}
