/*
 * Splash screen that routes the user after a fixed two-second wait, unless a restored subscription
 * routes them sooner. onCreate keeps any launch URI in MyApplication.pendingUrl for the home
 * screen, or sends it straight to TransferHomeActivity when an existing task was brought to the
 * front. initViews refreshes the token and asks BillingManager for existing purchases. A known
 * subscription makes onPurchasesUpdated open the home screen and finish, and the timer callback
 * then sees isFinishing and stops. Otherwise the timer chooses the guide, login or VIP screen from
 * saved preferences and account state.
 */
package com.cydalin.transmore.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.android.billingclient.api.Purchase;
import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.ui.base.BaseActivity;
import com.cydalin.transmore.ui.guide.TransMoreGuideActivity;
import com.cydalin.transmore.ui.user.DrFoneLoginActivity;
import com.cydalin.transmore.ui.user.VipActivity;

import app.account.AccountManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util.PreferenceHelper;
import app.util.Tracker;

import billing.BillingManager;

public class SplashActivity extends BaseActivity implements BillingManager.BillingListener {

    /**
     * SplashActivity_MembersInjector sets this during initInjector. It serves as the context for
     * the AccountManager and PreferenceHelper calls below.
     */
    Activity activity;
    /** Restores a subscription: purchases found go to onPurchasesUpdated. */
    private BillingManager billingManager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initInjector() {
        appComponent.inject(this);
    }

    @Override
    public void initViews() {
        AccountManager.getInstance(activity).refreshTokenIfNeeded();
        // This activity is both the context and the listener, so results come back in
        // onPurchasesUpdated or onBillingIdle.
        billingManager = new BillingManager(this, this);
        billingManager.queryPurchases();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            Uri queryString = intent.getData();
            // When the task is brought to the front, the link goes straight to
            // TransferHomeActivity as the "downloadUrl" extra, which its onNewIntent reads. On a
            // fresh launch the link is kept in pendingUrl, which TransferHomeActivity.initData
            // reads once and clears.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                if (queryString != null) {
                    startActivityWithExtras(TransferHomeActivity.class, "downloadUrl", queryString.toString());
                }
            } else {
                if (queryString != null) {
                    MyApplication.pendingUrl = queryString.toString();
                }
            }
        } catch (Exception e) {
            // Any failure while reading the intent is only printed, and the splash carries on to
            // its timer.
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        // The wait runs on the io scheduler, but the result is delivered on the main thread, so
        // starting and finishing activities happens on the UI thread.
        Observable.timer(2000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @TargetApi(Build.VERSION_CODES.KITKAT)
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (isFinishing()) {
                            return; // a restored subscription already went on
                        }

                        // The default TRUE means that, while "show_guide" has never been written,
                        // every launch goes to the guide first.
                        if (PreferenceHelper.getInstance(activity).getBoolean("show_guide", Boolean.TRUE)) {
                            startActivityWithExtras(TransMoreGuideActivity.class);
                            overridePendingTransition(0, android.R.anim.fade_out);
                            finish();
                            return;
                        }

                        // Both cached user info and a non-empty access token are needed. If either
                        // is missing, the user goes to login.
                        if (AccountManager.getInstance(activity).getCachedUserInfo() != null
                                && !TextUtils.isEmpty(AccountManager.getInstance(activity).getAccessToken())) {
                                // "purchase_sub" holds the SKU that onPurchasesUpdated last saved.
                                // Empty means no known subscription, so the user is sent to the
                                // VIP screen with "type_back_home" set and the source "Start".
                                String autoVip = PreferenceHelper.getInstance(activity).getString("purchase_sub", "");
                                if (!TextUtils.isEmpty(autoVip)) {
                                    startActivityWithExtras(TransferHomeActivity.class);
                                    finish();
                                } else {
                                    Intent intent = new Intent(SplashActivity.this, VipActivity.class);
                                    intent.putExtra("type_back_home", true);
                                    intent.putExtra("purchase_source", "Start");
                                    startActivity(intent);
                                    overridePendingTransition(0, android.R.anim.fade_out);
                                    finish();
                                }
                        } else {
                            startActivityWithExtras(DrFoneLoginActivity.class);
                            overridePendingTransition(0, android.R.anim.fade_out);
                            finish();
                        }
                    }
                });
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // Each SKU is checked in order. The first one that matches one of the three subscription
        // ids is saved to "purchase_sub", opens the home screen, and returns from the whole
        // method. A non-matching SKU clears "purchase_sub", opens the VIP screen, tracks
        // "PurchaseDisplay" and finishes. An empty list does nothing, which leaves the choice to
        // the timer.
        for (Purchase purchase : purchases) {
            List<String> skuLists = purchase.getSkus();
            for (String skuList : skuLists) {
                switch (skuList) {
                    case "transmore_annual_subscription":
                    case "transmore_subscribe_monthly":
                    case "transmore_quarterly_subscription":
                        startActivityWithExtras(TransferHomeActivity.class);
                        overridePendingTransition(0, android.R.anim.fade_out);
                        PreferenceHelper.getInstance(activity).putString("purchase_sub", skuList);
                        finish();
                        return;
                    default:
                        break;
                }
                PreferenceHelper.getInstance(activity).putString("purchase_sub", "");
                Intent intent = new Intent(this, VipActivity.class);
                intent.putExtra("type_back_home", true);
                intent.putExtra("purchase_source", "Start");
                startActivity(intent);
                overridePendingTransition(0, android.R.anim.fade_out);
                Tracker.getInstance().track("PurchaseDisplay", "source", "Start");
                finish();
            }
        }
    }

    @Override
    public void onBillingIdle() {
        // nothing to restore: the timer in initData decides where to go
    }

    @Override
    protected void onDestroy() {
        // billingManager is still null if the screen is destroyed before initViews ran.
        if (billingManager != null) {
            billingManager.destroy();
        }
        super.onDestroy();
    }
}
