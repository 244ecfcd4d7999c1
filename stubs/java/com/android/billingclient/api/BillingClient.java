// Stand-in for Google Play Billing (the Play Store's billing service, not available here).
// Connects at once, answers product queries from the store's catalogue and reports every result on
// the main thread, as the real client does. It logs what it is given.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class FeatureType {
        public static final String PRODUCT_DETAILS = "fff";
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final String TAG = PlayStore.TAG;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * The context is ignored here; Play Billing's Builder keeps it, and its build throws
     * IllegalArgumentException when the context or the listener is missing.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A no-op in this stub; Play Billing's build throws IllegalArgumentException unless this
         * was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    /**
     * Always succeeds here and never calls onBillingServiceDisconnected, unlike Play Billing,
     * whose connection can fail or drop.
     */
    public void startConnection(final BillingClientStateListener listener) {
        Log.i(TAG, "startConnection");
        main.post(() -> {
            connected = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public BillingResult isFeatureSupported(String feature) {
        return FeatureType.PRODUCT_DETAILS.equals(feature) ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ids.add(product.productId);
            ProductDetails details = PlayStore.product(product.productId);
            if (details != null) {
                found.add(details);
            }
        }
        Log.i(TAG, "queryProductDetailsAsync " + ids + " -> " + found);
        main.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String id : params.skusList) {
            if (PlayStore.catalogue().containsKey(id)) {
                try {
                    found.add(new SkuDetails(PlayStore.catalogue().get(id).put("productId", id).toString()));
                } catch (Exception e) {
                    Log.e(TAG, "querySkuDetailsAsync " + id, e);
                }
            }
        }
        Log.i(TAG, "querySkuDetailsAsync " + params.skusList + " -> " + found.size());
        main.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    /**
     * Opens the payment sheet (PaymentSheetActivity) for the product; its outcome reaches the
     * PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i(TAG, "launchBillingFlow " + params.productId);
        if (!connected) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        final ProductDetails product = PlayStore.product(params.productId);
        if (product == null) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "unknown product " + params.productId);
        }
        for (Purchase owned : PlayStore.owned.values()) {
            if (owned.getProducts().contains(product.getProductId())) {
                Log.i(TAG, "item already owned " + product.getProductId());
                deliver(result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned."), null);
                return result(BillingResponseCode.OK, "");
            }
        }
        PlayStore.launching = this;
        activity.startActivity(new Intent(activity, PaymentSheetActivity.class)
                .putExtra(PaymentSheetActivity.EXTRA_PRODUCT_ID, product.getProductId()));
        return result(BillingResponseCode.OK, "");
    }

    void deliver(final BillingResult result, final List<Purchase> purchases) {
        main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, purchases));
    }

    /**
     * The product type is only logged: every owned purchase comes back, where Play Billing returns
     * just those of the requested type.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        // Owned purchases live only in this process's memory, so a restart forgets them; Play
        // Billing keeps them with the user's account.
        final List<Purchase> purchases = new ArrayList<>(PlayStore.owned.values());
        Log.i(TAG, "queryPurchasesAsync " + params.productType + " -> " + purchases.size() + " owned");
        main.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final boolean owned = PlayStore.owned.remove(params.purchaseToken) != null;
        Log.i(TAG, "consumeAsync " + params.purchaseToken + (owned ? " consumed" : " not owned"));
        main.post(() -> listener.onConsumeResponse(result(owned ? BillingResponseCode.OK
                : BillingResponseCode.ITEM_NOT_OWNED, ""), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = PlayStore.owned.get(params.purchaseToken);
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        if (purchase != null) {
            try {
                PlayStore.owned.put(params.purchaseToken, purchase.acknowledged());
                code = BillingResponseCode.OK;
            } catch (Exception e) {
                code = BillingResponseCode.ERROR;
            }
        }
        Log.i(TAG, "acknowledgePurchase " + params.purchaseToken + " -> " + code);
        final BillingResult result = result(code, "");
        main.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }
}
