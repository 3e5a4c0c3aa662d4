// Stand-in for Google Play Billing 4.x (com.android.billingclient.api, not served): only the members
// the app calls. The stand-in store answers unpaid: no purchases, and a purchase flow that ends
// without a purchase; only a test's own call (StandInBilling.setPurchases) sets a purchase.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
