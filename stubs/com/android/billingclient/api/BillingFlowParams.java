// Stand-in for Google Play Billing 4.x (com.android.billingclient.api, not served): only the members
// the app calls. The stand-in store answers unpaid: no purchases, and a purchase flow that ends
// without a purchase; only a test's own call (StandInBilling.setPurchases) sets a purchase.
package com.android.billingclient.api;

public class BillingFlowParams {
    private final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails details) {
            this.skuDetails = details;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails);
        }
    }
}
