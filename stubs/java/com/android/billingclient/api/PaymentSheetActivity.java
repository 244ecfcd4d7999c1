// Stand-in for Google Play Billing (the Play Store's billing service, not available here).
// The payment sheet: shows the product and asks the store's payment sheet for a purchase. Without a
// means of payment it can only be closed (play_billing_close or back), which cancels the purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PaymentSheetActivity extends Activity {
    static final String EXTRA_PRODUCT_ID = "productId";
    private BillingClient client;
    private boolean delivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        client = PlayStore.launching;
        ProductDetails product = PlayStore.product(getIntent().getStringExtra(EXTRA_PRODUCT_ID));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(product.getName() + "  " + product.getOneTimePurchaseOfferDetails().getFormattedPrice());
        layout.addView(title);
        TextView note = new TextView(this);
        note.setText("No payment method on this device");
        layout.addView(note);
        Button close = new Button(this);
        close.setId(getResources().getIdentifier("play_billing_close", "id", getPackageName()));
        close.setText("Close");
        close.setOnClickListener(v -> finish());
        layout.addView(close);
        setContentView(layout);

        Purchase purchase;
        try {
            // Play Billing's sheet takes payment from the user's account; here
            // PlayStore.paymentSheet supplies the purchase, and its default answers null, leaving
            // the sheet open until it is closed.
            purchase = PlayStore.paymentSheet.pay(product);
        } catch (Exception e) {
            Log.e(PlayStore.TAG, "payment failed", e);
            deliver(new BillingResult(BillingClient.BillingResponseCode.ERROR, e.toString()), null);
            return;
        }
        if (purchase != null) {
            PlayStore.owned.put(purchase.getPurchaseToken(), purchase);
            Log.i(PlayStore.TAG, "purchased " + purchase);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            deliver(new BillingResult(BillingClient.BillingResponseCode.OK, ""), purchases);
        }
    }

    private void deliver(BillingResult result, List<Purchase> purchases) {
        delivered = true;
        client.deliver(result, purchases);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!delivered) {
            Log.i(PlayStore.TAG, "payment sheet closed");
            client.deliver(new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED,
                    "User canceled the purchase"), null);
        }
    }
}
