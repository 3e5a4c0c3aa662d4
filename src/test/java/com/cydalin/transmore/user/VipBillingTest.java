package com.cydalin.transmore.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInBilling;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.account.AccountManager;
import billing.BillingManager;

/**
 * The VIP gate's inputs on a fresh install: nobody is signed in, and Play (the stand-in store)
 * reports no purchase; a purchase reaches the listener only when the test itself sets one.
 */
@RunWith(RobolectricTestRunner.class)
public class VipBillingTest {

    private final List<String> events = new ArrayList<>();

    private final BillingManager.BillingListener listener = new BillingManager.BillingListener() {
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            for (Purchase purchase : purchases) {
                events.add("purchase:" + purchase.getSkus() + ":" + purchase.getPurchaseToken());
            }
        }

        @Override
        public void onBillingIdle() {
            events.add("idle");
        }
    };

    @After
    public void clearStore() {
        StandInBilling.clear();
    }

    @Test
    public void freshInstallIsSignedOutAndUnpaid() {
        AccountManager accounts = AccountManager.getInstance(RuntimeEnvironment.getApplication());
        accounts.refreshTokenIfNeeded();
        assertNull(accounts.getCachedUserInfo());
        assertNull(accounts.getAccessToken());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager billing = new BillingManager(activity, listener);
        billing.queryPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, billing.getResponseCode());
        assertEquals(Collections.singletonList("idle"), events);
        billing.destroy();
    }

    @Test
    public void onlyATestPurchaseReachesTheListener() throws Exception {
        StandInBilling.setPurchases(Collections.singletonList(new Purchase(
                "{\"orderId\":\"GPA.1\",\"productIds\":[\"transmore_subscribe_monthly\"],\"purchaseToken\":\"tok\"}",
                "sig")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingManager billing = new BillingManager(activity, listener);
        billing.queryPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("purchase:[transmore_subscribe_monthly]:tok"));
        billing.destroy();
    }
}
