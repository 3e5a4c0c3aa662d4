/*
 * Wraps a single Play Billing client for subscriptions. The constructor starts the connection.
 * queryPurchases, querySkuDetailsAsync and launchBillingFlow all go through whenConnected, which
 * runs a request at once after an OK setup and otherwise parks it in pending until a later OK
 * setup drains the queue. Both purchase-query results and purchase-flow updates end in deliver,
 * which chooses between the listener's two callbacks. After destroy the client and listener are
 * gone, so queued and new requests are dropped and late results reach no one.
 */
package billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one Google Play Billing client (subscriptions). It connects on creation; requests made
 * before the connection is up wait for it. Purchases found or made go to the BillingListener
 * (onPurchasesUpdated); a query or flow that ends without purchases reports onBillingIdle.
 */
public class BillingManager implements PurchasesUpdatedListener {
    /** Receives the purchases of this user (SplashActivity restores them, VipActivity verifies them). */
    public interface BillingListener {
        void onPurchasesUpdated(List<Purchase> purchases);

        void onBillingIdle();
    }

    /** Before the connection is set up. */
    public static final int RESPONSE_NOT_CONNECTED = BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;

    private final Activity activity;
    private BillingListener listener;
    private BillingClient billingClient;
    /**
     * Starts as disconnected so requests made before setup finishes are queued rather than run.
     */
    private int responseCode = RESPONSE_NOT_CONNECTED;
    private final List<Runnable> pending = new ArrayList<>();

    public BillingManager(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                responseCode = billingResult.getResponseCode();
                // On a setup error the queued requests stay in pending; they run only if a later
                // setup callback reports OK.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // The queue is copied and cleared before running, so a request that re-enters
                    // whenConnected cannot change the list while it is being iterated.
                    List<Runnable> queued = new ArrayList<>(pending);
                    pending.clear();
                    for (Runnable r : queued) {
                        r.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnect, new requests are queued instead of run.
                responseCode = RESPONSE_NOT_CONNECTED;
            }
        });
    }

    /** 0 (OK) once connected to Play, else the setup's error code (-1 while connecting). */
    public int getResponseCode() {
        return responseCode;
    }

    /** Looks up this user's subscriptions; found ones go to onPurchasesUpdated. */
    public void queryPurchases() {
        whenConnected(new Runnable() {
            @Override
            public void run() {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        deliver(billingResult, purchases);
                    }
                });
            }
        });
    }

    /** Looks up the store's details for skus of skuType ("subs"). */
    public void querySkuDetailsAsync(final String skuType, final List<String> skus,
                                     final SkuDetailsResponseListener responseListener) {
        whenConnected(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(skus)
                        .setType(skuType)
                        .build();
                billingClient.querySkuDetailsAsync(params, responseListener);
            }
        });
    }

    /** Opens Play's purchase flow for skuDetails; the outcome arrives in onPurchasesUpdated. */
    public void launchBillingFlow(final SkuDetails skuDetails, String skuType) {
        // A null product is ignored without any callback, so the listener hears nothing for it.
        if (skuDetails == null) {
            return;
        }
        whenConnected(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                billingClient.launchBillingFlow(activity, params);
            }
        });
    }

    /** Ends the connection; no callback follows. */
    public void destroy() {
        // Clearing the listener before ending the connection makes deliver drop any result that
        // still arrives.
        pending.clear();
        listener = null;
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        deliver(billingResult, purchases);
    }

    /**
     * Only an OK result with at least one purchase counts as purchases. An error code, a null list
     * or an empty list all become onBillingIdle; for example, a user backing out of the flow gets
     * a non-OK code and so reaches onBillingIdle.
     */
    private void deliver(BillingResult billingResult, List<Purchase> purchases) {
        // Read once into a local, so the null check and the call use the same listener.
        BillingListener target = listener;
        if (target == null) {
            return;
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null && !purchases.isEmpty()) {
            target.onPurchasesUpdated(purchases);
        } else {
            target.onBillingIdle();
        }
    }

    private void whenConnected(Runnable request) {
        // After destroy the client is null and requests are dropped, not queued.
        if (billingClient == null) {
            return;
        }
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            request.run();
        } else {
            pending.add(request);
        }
    }
}
