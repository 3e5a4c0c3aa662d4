/*
 * Tests the VIP paywall against a StandInServer and the static StandInBilling store, which reports
 * no purchases unless a test sets some and records which SKUs had a purchase flow launched. open
 * builds VipActivity with the purchase_source and type_back_home extras, and type_back_home
 * decides where closing leads. purchase builds a Play Purchase from JSON carrying orderId,
 * productIds and purchaseToken. After a purchase is verified, the app writes the SKU into the
 * purchase_sub preference, which purchaseSub reads.
 */
package com.cydalin.transmore.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInBilling;
import com.cydalin.transmore.R;
import com.cydalin.transmore.Screens;
import com.cydalin.transmore.ui.SplashActivity;
import com.cydalin.transmore.ui.TransferHomeActivity;
import com.stx.xhb.xbanner.XBanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.account.AccountManager;
import app.format.FileUtils;
import app.util.PreferenceHelper;
import standin.StandInAccounts;
import standin.StandInServer;

/** The VIP screen and purchases, against the stand-in store (unpaid unless a test sets a purchase) and server. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {
    /**
     * The product ids the screen launches for the monthly and annual plans.
     */
    private static final String MONTHLY = "transmore_subscribe_monthly";
    private static final String ANNUAL = "transmore_annual_subscription";
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(0).useAsAppServer();
        server.start();
    }

    @After
    public void stopServer() {
        // Billing state is static, so it is cleared here; otherwise purchases or launched SKUs
        // from one test would carry into the next.
        StandInBilling.clear();
        server.stop();
    }

    private static Purchase purchase(String sku, String token) throws Exception {
        // The token is used in both orderId and purchaseToken, so each token gives a distinct
        // order; the signature is a fixed string.
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"productIds\":[\"" + sku + "\"],\"purchaseToken\":\""
                + token + "\"}", "sig");
    }

    private static VipActivity open(boolean backHome) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipActivity.class)
                .putExtra("purchase_source", "Settings").putExtra("type_back_home", backHome);
        return Robolectric.buildActivity(VipActivity.class, intent).setup().get();
    }

    private static String purchaseSub() {
        return PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).getString("purchase_sub", "");
    }

    private static Intent started(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        // Unlike the helper in AccountJobsTest, this one returns any started intent, including a
        // permission request.
        Screens.until("a started screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void showsPlansLimitsAndBannerAndBuysTheChosenPlanButTheStoreSellsNothing() throws Exception {
        Screens.signIn(server, "ann@example.com");
        // Only the single-transfer limit is set, to 50 MiB (52428800 bytes). The configs are
        // loaded into trans_config before the screen opens, and the other three limits are read
        // back through configLong.
        server.accounts().setConfig("SINGLE_TRANSFER_SIZE", String.valueOf(50L * 1024 * 1024));
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).loadConfigs((config, code) ->
                PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).putObject("trans_config", config));
        Screens.until("the config", () -> PreferenceHelper.getObject("trans_config") != null);

        VipActivity vip = open(false);
        StandInAccounts a = server.accounts();
        assertEquals(vip.getString(R.string.text_free_vip, FileUtils.formatFileSize(50L * 1024 * 1024),
                FileUtils.formatFileSize(a.configLong("VIP_SINGLE_TRANSFER_SIZE")),
                FileUtils.formatFileSize(a.configLong("LINK_STORAGE_SIZE")),
                FileUtils.formatFileSize(a.configLong("VIP_LINK_STORAGE_SIZE"))),
                ((TextView) vip.findViewById(R.id.tv_single_desc)).getText().toString());
        XBanner banner = vip.findViewById(R.id.xbannder);
        // The banner has three slides, and the title on show is slider_vip_1.
        assertEquals(3, banner.getRealCount());
        assertEquals(vip.getString(R.string.slider_vip_1),
                ((TextView) banner.findViewById(R.id.tv_banner_title)).getText().toString());

        vip.findViewById(R.id.ll_annually).performClick();
        // The plans arrive from the store asynchronously, so purchase is clicked until a flow
        // launches; the first launched SKU must be the annual plan picked just before.
        Screens.until("the plans from the store", () -> {
            vip.findViewById(R.id.tv_purchase).performClick();
            return !StandInBilling.launchedSkus().isEmpty();
        });
        assertEquals(ANNUAL, StandInBilling.launchedSkus().get(0));
        vip.findViewById(R.id.ll_monthly).performClick();
        vip.findViewById(R.id.tv_purchase).performClick();
        Screens.until("the monthly flow", () -> StandInBilling.launchedSkus().contains(MONTHLY));

        // Lets pending work run; with no purchase reported, nothing is stored, sent to the server
        // or opened, and the screen stays.
        Screens.until("idle", () -> true);
        assertEquals("", purchaseSub());
        assertTrue(a.purchases().isEmpty());
        assertFalse(a.isSubscriber(a.findUser("ann@example.com")));
        assertFalse(vip.isFinishing());
        assertNull(shadowOf(vip).getNextStartedActivity());
    }

    @Test
    public void aPurchaseIsVerifiedOnTheServerAndItsErrorsAreShown() throws Exception {
        Screens.signIn(server, "ann@example.com");
        // The purchase is reported as soon as the screen opens. It is verified on the server and
        // recorded as monthly_sub for the monthly SKU, and then the screen goes home and finishes.
        StandInBilling.setPurchases(Arrays.asList(purchase(MONTHLY, "tok1")));
        VipActivity vip = open(false);
        assertEquals(TransferHomeActivity.class.getName(), started(vip).getComponent().getClassName());
        assertTrue(vip.isFinishing());
        assertEquals(MONTHLY, purchaseSub());
        StandInAccounts.User ann = server.accounts().findUser("ann@example.com");
        assertTrue(server.accounts().isSubscriber(ann));
        assertEquals("monthly_sub", server.accounts().purchases().get(0).plan);
        assertEquals(1, AccountManager.getInstance(vip).getCachedUserInfo().getSubscriber());

        AccountManager.getInstance(vip).clearLoginInfo();
        Screens.signIn(server, "bob@example.com"); // the same Play purchase for another account
        String twice = vip.getString(R.string.activate_error_twice_verify);
        // The server refuses a token already verified for another account; the screen shows
        // activate_error_twice_verify in a dialog and stays open.
        VipActivity bobs = open(false);
        Screens.until("the verified-twice message", () -> Screens.dialogText().contains(twice));
        assertFalse(bobs.isFinishing());

        // A product the app has no plan for gives the activate_error_paypal message and makes
        // nobody a subscriber.
        StandInBilling.setPurchases(Arrays.asList(purchase("some_other_product", "tok2")));
        String other = vip.getString(R.string.activate_error_paypal);
        open(false);
        Screens.until("the other error's message", () -> Screens.dialogText().contains(other));
        assertFalse(server.accounts().isSubscriber(server.accounts().findUser("bob@example.com")));
    }

    @Test
    public void theFirstPaywallShowsItsLimitsLineAndClosingGoesHomeOnlyWhenOpenedSo() throws Exception {
        // Opened with type_back_home true and no config loaded, the description is text_vip_desc,
        // and closing starts TransferHomeActivity. Opened with false, closing only finishes the
        // screen.
        VipActivity fromSplash = open(true);
        assertEquals(fromSplash.getString(R.string.text_vip_desc), ((TextView) fromSplash.findViewById(R.id.tv_single_desc)).getText().toString());
        fromSplash.findViewById(R.id.iv_close).performClick();
        assertEquals(TransferHomeActivity.class.getName(), shadowOf(fromSplash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromSplash.isFinishing());
        VipActivity fromProfile = open(false);
        fromProfile.findViewById(R.id.iv_close).performClick();
        assertNull(shadowOf(fromProfile).getNextStartedActivity());
        assertTrue(fromProfile.isFinishing());
    }

    @Test
    public void splashKeepsARestoredSubscriptionAndOpensNoPaywall() throws Exception {
        Screens.signIn(server, "ann@example.com");
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean("show_guide", false);
        StandInBilling.setPurchases(Arrays.asList(purchase(ANNUAL, "tok3")));
        // A restored annual purchase is written to purchase_sub, and the splash goes straight
        // home.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(TransferHomeActivity.class.getName(), started(splash).getComponent().getClassName());
        assertEquals(ANNUAL, purchaseSub());
        Thread.sleep(2500); // the splash timer opens nothing more
        // After the sleep, this lets queued work run; then no further screen, such as a paywall,
        // may have been started.
        Screens.until("idle", () -> true);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
