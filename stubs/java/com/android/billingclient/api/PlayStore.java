// Stand-in for Google Play Billing (the Play Store's billing service, not available here).
// The store behind BillingClient: the products of billing_catalogue.json (stubs/resources) and the
// purchases this user owns. With no means of payment here, the payment sheet can only be closed,
// so every purchase comes back cancelled.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

final class PlayStore {
    static final String TAG = "PlayBilling";

    interface PaymentSheet {
        /** the purchase the user made, or null when the sheet was closed */
        Purchase pay(ProductDetails product) throws Exception;
    }

    static PaymentSheet paymentSheet = product -> null;

    /** the client whose payment sheet is open */
    static BillingClient launching;

    /** owned purchases by purchase token, until consumed */
    static final Map<String, Purchase> owned = new LinkedHashMap<>();

    private static Map<String, JSONObject> catalogue;

    static synchronized Map<String, JSONObject> catalogue() {
        if (catalogue == null) {
            catalogue = new LinkedHashMap<>();
            try (InputStream in = PlayStore.class.getResourceAsStream("/billing_catalogue.json");
                 Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                JSONObject json = new JSONObject(scanner.next());
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String id = it.next();
                    catalogue.put(id, json.getJSONObject(id));
                }
            } catch (Exception e) {
                throw new IllegalStateException("billing_catalogue.json", e);
            }
        }
        return catalogue;
    }

    static ProductDetails product(String productId) {
        JSONObject item = productId == null ? null : catalogue().get(productId);
        return item == null ? null : new ProductDetails(productId, item.optString("title"),
                item.optString("price"), item.optString("price_currency_code"));
    }
}
