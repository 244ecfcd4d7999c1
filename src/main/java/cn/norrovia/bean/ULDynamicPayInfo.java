/*
 * Holds one dynamically priced purchase as public string fields and turns it into a JSON object or
 * its string form.
 */
package cn.norrovia.bean;

import com.eclipsesource.json.JsonObject;

/**
 * 动态购买信息
 */
public class ULDynamicPayInfo {
    public String payCode;//支付代码
    public String price;//支付价格
    public String proName;//商品名称
    public String currencyCode;//货币代码
    public String displayPrice;//本地化的有货币符号的价格

    /**
     * Only non-null fields become keys, so an unset field is absent from the JSON rather than
     * written as null. toJsonString builds a fresh object on each call.
     */
    public JsonObject toJson() {
        JsonObject object = new JsonObject();
        if (payCode != null)
            object.set("payCode", payCode);
        if (price != null)
            object.set("price", price);
        if (proName != null)
            object.set("proName", proName);
        if (currencyCode != null)
            object.set("currencyCode", currencyCode);
        if (displayPrice != null)
            object.set("displayPrice", displayPrice);
        return object;
    }

    public String toJsonString() {
        return toJson().toString();
    }

}
