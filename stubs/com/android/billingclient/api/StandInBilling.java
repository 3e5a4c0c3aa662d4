// Stand-in for Google Play Billing 4.x (com.android.billingclient.api, not served): only the members
// the app calls. The stand-in store answers unpaid: no purchases, and a purchase flow that ends
// without a purchase; only a test's own call (StandInBilling.setPurchases) sets a purchase.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stand-in store's state. It starts (and stays) unpaid; only a test may put purchases in it
 * with setPurchases, and clear() empties it again. Not part of Play Billing.
 */
public final class StandInBilling {
    private static final List<Purchase> purchases = Collections.synchronizedList(new ArrayList<Purchase>());
    private static final List<String> launched = Collections.synchronizedList(new ArrayList<String>());

    private StandInBilling() {
    }

    /** For tests only: the purchases queryPurchasesAsync reports from now on. */
    public static void setPurchases(List<Purchase> testPurchases) {
        purchases.clear();
        if (testPurchases != null) {
            purchases.addAll(testPurchases);
        }
    }

    public static void clear() {
        purchases.clear();
        launched.clear();
    }

    /** The products whose purchase flow was opened, in order (the flow never completes). */
    public static List<String> launchedSkus() {
        synchronized (launched) {
            return new ArrayList<>(launched);
        }
    }

    static void flowLaunched(String sku) {
        launched.add(sku);
    }

    static List<Purchase> currentPurchases() {
        synchronized (purchases) {
            return new ArrayList<>(purchases);
        }
    }
}
