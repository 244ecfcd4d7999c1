/*
 * Names Android string resources and reads their localized text with a fallback. The constants
 * hold resource names, not display text, for payment status messages and cloud-storage prompts;
 * get turns a name into a resource id through CPResourceUtil and reads the text from the given
 * Context.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.text.TextUtils;

public class ULString {
    public final static String UL_PAY_COMMON_PAYMENT_CANCELLED_NAME = "ul_pay_common_payment_cancelled";//支付已取消
    public final static String UL_PAY_COMMON_PAYMENT_FAILED_NAME = "ul_pay_common_payment_failed";//支付已失败
    public final static String UL_PAY_COMMON_PAYMENT_SUCCEEDED_NAME = "ul_pay_common_payment_succeeded";//支付已成功
    public final static String UL_PAY_COMMON_PAYMENT_EXECUTING = "ul_pay_common_payment_executing";//正在支付
    public final static String UL_PAY_COMMON_PAYMENT_SERVICE_UNAVAILABLE = "ul_pay_common_payment_service_unavailable";//支付服务不可用
    public final static String UL_PAY_COMMON_PRODUCT_CONFIGURATION_NOT_EXISTS = "ul_pay_common_product_info_not_exist";//商品配置不存在

    /**
     * Resource names for cloud-storage prompts and the not-logged-in message, each passed to get
     * as strName.
     */
    public final static String UL_CLOUD_STORAGE_CONFLICT_MESSAGE = "ul_cloud_storage_conflict_message";
    public final static String UL_CLOUD_STORAGE_NEW_ACCOUNT_MESSAGE = "ul_cloud_storage_new_account_message";
    public final static String UL_CLOUD_STORAGE_YES = "ul_cloud_storage_yes";
    public final static String UL_CLOUD_STORAGE_NO = "ul_cloud_storage_no";
    public final static String UL_CLOUD_STORAGE_EXIT = "ul_cloud_storage_exit";
    public final static String UL_CLOUD_STORAGE_UNKNOWN = "ul_cloud_storage_unknown";
    public final static String UL_CLOUD_STORAGE_CONTINUE = "ul_cloud_storage_continue";
    public final static String UL_NOT_LOGGED_IN = "ul_not_logged_in";

    /**
     * Returns strDef when the resource text is empty, or when the id lookup or getString throws,
     * which is logged; a null strDef is returned as is.
     */
    public static String get(Context context, String strName, String strDef) {
        String text = "";
        try {
            int id = CPResourceUtil.getStringId(context, strName);
            text = context.getString(id);
            if (TextUtils.isEmpty(text)) {
                text = strDef;
            }
        } catch (Exception e) {
            e.printStackTrace();
            text = strDef;
        }
        return text;
    }
}
