/*
 * Reports a Google in-app purchase as a "w_payment" event to four analytics services. Each service
 * receives the same type, value and item_id data, and Adjust is called only when config maps the
 * event to a token.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.norrovia.utils.ULGetSign;
import cn.norrovia.utils.ULTool;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.eclipsesource.json.JsonObject;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import we.studio.embed.EmbedSDK;

public class ULModooplayAdapter {
    /**
     * Only product ids starting with "GPA" are reported. amount is read as a number of hundredths
     * and scaled to 85 percent; a non-numeric amount makes parseDouble throw before any event is
     * sent.
     */
    public static void reportPayment(Activity activity, String amount, String payProductId){
        //从UL上报的支付只处理来自GOOGLE内购的情况。
        if(!payProductId.startsWith("GPA")){
            return;
        }
        // For example, amount "999" gives 9.99, and 9.99 × 0.85 gives the value string "8.4915".
        double cny = Double.parseDouble(amount) / 100;
        String value = String.valueOf(BigDecimal.valueOf(cny).multiply(BigDecimal.valueOf(0.85)).doubleValue());
        //执行获取APK签名信息的代码。
        ULGetSign.getSelfApkSignInfo(activity, "YOUR_SIGN_KEY");
        {//处理Embed SDK上报
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "gpa");
            params.put("value", value);
            params.put("item_id", payProductId);

            EmbedSDK.reportCustomEvent(activity, "w_payment", params);
        }
        {//处理Firebase上报
            Bundle bundle = new Bundle();
            bundle.putString("type", "gpa");
            bundle.putString("value", value);
            bundle.putString("item_id", payProductId);
            FirebaseAnalytics.getInstance(activity).logEvent("w_payment", bundle);
        }
        {//处理AppsFlyer上报
            Map<String, Object> params = new HashMap<String,Object>();
            params.put("type", "gpa");
            params.put("value", value);
            params.put("item_id", payProductId);
            AppsFlyerLib.getInstance().logEvent(activity, "w_payment", params);
        }
        {//处理Adjust上报
            String token;//该事件的Adjust_Token值
            // The token comes from the "w_payment" entry of the merged
            // "o_sdk_modooplay_union_adjust_event_token_map" config; when it is missing or empty,
            // no Adjust event is tracked.
            JsonObject jsonTokens = ULTool.getMergeJsonConfigObject("o_sdk_modooplay_union_adjust_event_token_map", null);
            token = ULTool.GetJsonVal(jsonTokens, "w_payment", "");
            if (!TextUtils.isEmpty(token)) {
                AdjustEvent event = new AdjustEvent(token);
                event.addCallbackParameter("type", "gpa");
                event.addCallbackParameter("value", value);
                event.addCallbackParameter("item_id", payProductId);
                Adjust.trackEvent(event);
            }
        }
    }
}
