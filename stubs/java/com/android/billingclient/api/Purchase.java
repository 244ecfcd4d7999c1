// Stand-in for Google Play Billing (the Play Store's billing service, not available here).
// A purchase as the store reports it, read from its JSON: orderId, productIds, purchaseToken,
// purchaseState (a PurchaseState value) and acknowledged.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String originalJson;
    private final JSONObject json;

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.json = new JSONObject(originalJson);
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        // A lone productId field is ignored here; Play Billing falls back to it.
        JSONArray ids = json.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            products.add(ids.optString(i));
        }
        return products;
    }

    public List<String> getSkus() {
        return getProducts();
    }

    public int getPurchaseState() {
        // Returns the raw JSON value here; Play Billing maps a raw 4 to PENDING and anything else
        // to PURCHASED.
        return json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    Purchase acknowledged() throws JSONException {
        return new Purchase(new JSONObject(originalJson).put("acknowledged", true).toString(), "");
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
