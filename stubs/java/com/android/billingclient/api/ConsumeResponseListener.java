// Stand-in for Google Play Billing (the Play Store's billing service, not available here).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
