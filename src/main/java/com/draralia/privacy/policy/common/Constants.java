package com.draralia.privacy.policy.common;

import android.content.Context;

/**
 * 隐私配置服务器：地址默认为SERVER，系统属性privacy.policy.server可改为其他服务器(如本机)
 */
public class Constants {
    public static final String SERVER = "https://privacy-config.example";
    public static final String SERVER_PROPERTY = "privacy.policy.server";

    /**
     * A url of SERVER with the server set in privacy.policy.server put in its place, if set.
     */
    public static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        return server != null && url.startsWith(SERVER) ? server + url.substring(SERVER.length()) : url;
    }

    /**
     * 当前隐私政策ID的地址
     */
    public static String getIDUrl(Context context) {
        int id = context.getResources().getIdentifier("tgCenter_appId", "string", context.getPackageName());
        String appId = id == 0 ? "" : context.getString(id);
        return SERVER + "/api/product/app/privacy_id?app_id=" + appId;
    }
}
