// Stand-in for Google Play Billing 4.x (com.android.billingclient.api, not served): only the members
// the app calls. The stand-in store answers unpaid: no purchases, and a purchase flow that ends
// without a purchase; only a test's own call (StandInBilling.setPurchases) sets a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;

        private BillingResponseCode() {
        }
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract void queryPurchasesAsync(String skuType, PurchasesResponseListener listener);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    /**
     * The context is ignored here; nothing in this stub reads it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This build never throws. Play Billing rejects a builder that has no listener, or on
         * which enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new StandInClient(listener);
        }
    }

    /** The stand-in store: connects at once, lists the products asked for, sells nothing. */
    private static final class StandInClient extends BillingClient {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final PurchasesUpdatedListener listener;
        private boolean ready;

        StandInClient(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void startConnection(final BillingClientStateListener stateListener) {
            // The client counts as ready at once. In Play Billing, isReady turns true only once
            // the service has connected.
            ready = true;
            main.post(new Runnable() {
                @Override
                public void run() {
                    stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
                }
            });
        }

        @Override
        public void endConnection() {
            ready = false;
        }

        @Override
        public void queryPurchasesAsync(String skuType, final PurchasesResponseListener responseListener) {
            final boolean connected = ready;
            final List<Purchase> purchases = StandInBilling.currentPurchases();
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (connected) {
                        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
                    } else {
                        responseListener.onQueryPurchasesResponse(
                                new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<Purchase>());
                    }
                }
            });
        }

        @Override
        public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
            final List<SkuDetails> details = new ArrayList<>();
            final boolean connected = ready;
            if (connected) {
                for (String sku : params.getSkusList()) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("productId", sku);
                        json.put("type", params.getSkuType());
                        json.put("title", sku);
                        // The price is empty and the title is the product id. Play returns the
                        // values from the store listing.
                        json.put("price", "");
                        details.add(new SkuDetails(json.toString()));
                    } catch (Exception e) {
                        // a product the stand-in cannot describe is left out
                    }
                }
            }
            main.post(new Runnable() {
                @Override
                public void run() {
                    responseListener.onSkuDetailsResponse(connected ? new BillingResult(BillingResponseCode.OK)
                            : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), details);
                }
            });
        }

        /** The flow opens and ends without a purchase (reported as USER_CANCELED). */
        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            if (!ready || params == null || params.getSkuDetails() == null) {
                return new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
            }
            StandInBilling.flowLaunched(params.getSkuDetails().getSku());
            if (listener != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // the stand-in store sells nothing
                        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                    }
                });
            }
            return new BillingResult(BillingResponseCode.OK);
        }
    }
}
