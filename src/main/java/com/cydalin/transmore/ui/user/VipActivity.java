/*
 * Shows the VIP subscription screen, with a three-image carousel, a plan picker, legal links and
 * size limits read from cached config, and runs Google Play subscription purchases through
 * BillingManager. initViews creates the billing manager and, after a short delay, loads SKU
 * details into skuDetailsMap and queries purchases. The purchase button launches the billing flow
 * for PLAN_SKUS[selectedPlan] once that map exists. Purchases come back through onPurchasesUpdated
 * into onPurchases, which sends each SKU's token to the account server. On a "200" code it
 * refreshes user info, posts refresh events and leaves the screen. The loading dialog made in
 * initData and the injected activity are shared with those callbacks.
 */
package com.cydalin.transmore.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.entity.BaseBannerInfo;
import com.stx.xhb.xbanner.entity.LocalImageInfo;
import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.logic.bean.ConfigBean;
import com.cydalin.transmore.logic.bean.UserInfoBean;
import com.cydalin.transmore.ui.TransferHomeActivity;
import com.cydalin.transmore.ui.base.BaseActivity;

import app.account.AccountManager;
import web.AgreementType;
import billing.BillingManager;
import dialog.LoadingDialog;
import app.format.FileUtils;
import app.format.Logger;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.PreferenceHelper;
import app.util.Tracker;
import callback.DataCallback;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * VIP页面
 */
public class VipActivity extends BaseActivity implements View.OnClickListener, BillingManager.BillingListener {
    /**
     * Created in initViews with this activity as its BillingListener, and destroyed in onDestroy.
     */
    private BillingManager billingManager;

    /**
     * Filled by appComponent.inject in initInjector, and used as the context for preferences and
     * for formatting the limits text.
     */
    @Inject
    Activity activity;
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.ll_annually)
    LinearLayout mLlAnnually;
    @BindView(R.id.ll_season)
    LinearLayout mLlSeason;
    @BindView(R.id.ll_monthly)
    LinearLayout mLlMonthly;
    @BindView(R.id.tv_purchase)
    Button tv_purchase;
    @BindView(R.id.tv_single_desc)
    TextView mTvSingleDesc;
    @BindView(R.id.xbannder)
    XBanner mxbBannder;
    @BindView(R.id.tv_vip_privacy)
    TextView mTvVipPrivacy;
    @BindView(R.id.tv_tip_price)
    TextView mTvTipPrice;
    @BindView(R.id.rl_loading)
    RelativeLayout mRlLoading;

    /**
     * Sent as "source" with every Tracker event here. initViews replaces it with null when the
     * intent has no "purchase_source" extra.
     */
    private String purchaseSource = "";

    //订阅页面选择的plan,0:年，1:季，2:月
    private int selectedPlan = 1;
    /** SKU of each plan index of selectPlan: 0 annual, 1 quarterly, 2 monthly. */
    private static final String[] PLAN_SKUS = {"transmore_annual_subscription",
            "transmore_quarterly_subscription", "transmore_subscribe_monthly"};

    /**
     * Null until the first successful SKU details query, and the purchase button does nothing
     * while it is null. It is keyed by SKU string.
     */
    private Map<String, SkuDetails> skuDetailsMap = null;
    /**
     * Read by the close button: when true, the user is sent to TransferHomeActivity before this
     * screen finishes. Set from "type_back_home" in initViews and onNewIntent.
     */
    public boolean isBackToHome = false;
    /**
     * Created in initData. The verify callback shows its error messages in it, so it must exist
     * before any purchase arrives.
     */
    LoadingDialog dialog;
    /**
     * Plan label sent to the server in verifyPurchase, and read again by the user-info callback to
     * choose the tracked VIP type.
     */
    String currentPlan = "monthly_sub";

    /**
     * Makes one verifyPurchase call per SKU of each purchase. The SKU is saved under
     * "purchase_sub" and PurchaseSuccess is tracked before the server replies, so both happen even
     * when verification then fails.
     */
    private void onPurchases( final List<Purchase> purchaseHistory) {
        for (Purchase purchase : purchaseHistory) {
            Logger.d("Purchase:" + purchase.toString());
            for (String sku : purchase.getSkus()) {
                // Maps the SKU to the label the server receives; for example
                // "transmore_annual_subscription" becomes "year_sub". Any other SKU gives an empty
                // label.
                switch (sku) {
                    case "transmore_subscribe_monthly"://月度订阅
                        currentPlan = "monthly_sub";
                        break;
                    case "transmore_quarterly_subscription"://季度订阅
                        currentPlan = "quarter_sub";
                        break;
                    case "transmore_annual_subscription"://年度订阅
                        currentPlan = "year_sub";
                        break;
                    default:
                        currentPlan = "";
                        break;
                }
                PreferenceHelper.getInstance(activity).putString("purchase_sub", sku);
                Tracker.getInstance().track("PurchaseSuccess", "source", purchaseSource);
                AccountManager accountManager = AccountManager.getInstance(VipActivity.this);
                // The loading overlay stays up until the verify callback hides it.
                mRlLoading.setVisibility(View.VISIBLE);
                accountManager.verifyPurchase(accountManager.getUsername2(), currentPlan, purchase.getPurchaseToken(), purchase.getOrderId(), new AccountManager.ResultCallback() {
                    @Override
                    public void onResponse(Object data, int code) {
                        mRlLoading.setVisibility(View.GONE);
                        // A reply that is not a non-empty String, has no "code", fails to parse,
                        // or carries a code other than "200" or "205003" falls through to the
                        // activate_error_paypal dialog below. For example, {"code":"500"} ends
                        // there.
                        if (data != null && data instanceof String) {
                            String response = (String) data;
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.has("code")) {
                                        // getString turns a numeric code into text, so both 200
                                        // and "200" match the comparisons below.
                                        String monthSixThirteen = jsonObject.getString("code");

                                        if ("200".equals(monthSixThirteen)) {
                                            try {
                                                // This runs asynchronously and finish() below does
                                                // not wait for it, so on success
                                                // TransferHomeActivity is started while this screen
                                                // is already finishing. currentPlan is read when the
                                                // reply arrives, not when the request was sent.
                                                accountManager.refreshUserInfo(new DataCallback<UserInfoBean>() {
                                                    @Override
                                                    public void onSuccess(UserInfoBean userInfoBean) {
                                                        if (userInfoBean != null) {
                                                            switch (currentPlan) {
                                                                case "monthly_sub":
                                                                    AppUtils.trackEvent("BuyModule", "Buy_VipType", "Monthly");
                                                                    break;
                                                                case "quarter_sub":
                                                                    AppUtils.trackEvent("BuyModule", "Buy_VipType", "Quarterly");
                                                                    break;
                                                                case "year_sub":
                                                                    AppUtils.trackEvent("BuyModule", "Buy_VipType", "Annually");
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                            // Posted as plain String events, so subscribers must
                                                            // match on these exact strings.
                                                            EventBus.getDefault().post("refresh_userinfo");

                                                            EventBus.getDefault().post("refresh_link_list");
                                                            startActivityWithExtras(TransferHomeActivity.class);
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(String s) {

                                                    }
                                                });
                                            } catch (Exception e) {
                                            }

                                            // On a "200" code the screen ends whether or not the
                                            // refresh succeeds, and return skips the generic error
                                            // dialog.
                                            finish();
                                            return;
                                        } else if ("205003".equals(monthSixThirteen)) {
                                            // Code "205003" shows its own message, and return
                                            // keeps the activate_error_paypal dialog from also
                                            // showing.
                                            dialog.showMessage(R.string.activate_error_twice_verify, new View.OnClickListener() {

                                                @Override
                                                @SensorsDataInstrumented
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                                }
                                            });
                                            return;
                                        }
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                        // Fallback dialog reached by every path above that did not return.
                        dialog.showMessage(R.string.activate_error_paypal, new View.OnClickListener() {

                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                dialog.dismiss();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    }

                });
            }
        }
    }

    /**
     * Callback of querySkuDetailsAsync. Response code 0 (BillingClient OK) rebuilds skuDetailsMap
     * from scratch, keyed by getSku(). Any other code tracks PurchaseFailed with the code and
     * leaves the previous map, which is still null if no query has succeeded yet.
     */
    private void onSkuDetailsResponse(BillingResult billingResult,
                                      List<SkuDetails> skuDetailsList) {
        Logger.d("querySkuDetailsAsync result:" + skuDetailsList);
        if (billingResult.getResponseCode() == 0) {
            skuDetailsMap = new HashMap<>();
            for (SkuDetails skuDetails: skuDetailsList) {
                skuDetailsMap.put(skuDetails.getSku(), skuDetails);
            }
        } else {
            Tracker.getInstance().track("PurchaseFailed", "source",
                    "querySkuDetailsAsync errorcode:" + billingResult.getResponseCode());
            Logger.d("querySkuDetailsAsync error");
        }
    }

    private void querySkuDetails(){
        Logger.d("querySkuDetailsAsync");
        // Requests the same three SKUs as PLAN_SKUS, as the "subs" type, and hands the result to
        // onSkuDetailsResponse.
        ArrayList<String> skuList = new ArrayList<>(Arrays.asList("transmore_annual_subscription",
                "transmore_quarterly_subscription", "transmore_subscribe_monthly"));
        billingManager.querySkuDetailsAsync("subs", skuList, (billingResult, skuDetailsList) -> onSkuDetailsResponse(billingResult,
                skuDetailsList));
    }

    /**
     * Takes one drawable ID per plan row plus the plan index. For example, tapping the season row
     * passes the blue border for the middle row and 1, so a later purchase uses PLAN_SKUS[1],
     * "transmore_quarterly_subscription".
     */
    private void selectPlan(int annual, int season, int monthly, int plan) {
        mLlAnnually.setBackground(getResources().getDrawable(annual));
        mLlSeason.setBackground(getResources().getDrawable(season));
        mLlMonthly.setBackground(getResources().getDrawable(monthly));
        selectedPlan = plan;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_vip;
    }

    @Override
    public void initViews() {
        // Purchases are queried at once only when the manager reports response code 0, and again
        // after 150 ms along with the SKU details. The purchase button therefore stays inert until
        // that delayed query answers.
        billingManager = new BillingManager(this, this);
        if (billingManager.getResponseCode() == 0) {
            billingManager.queryPurchases();
        }
        // Handler bound to the current thread's looper, so the delayed runnable runs on that same
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                querySkuDetails();
                billingManager.queryPurchases();
            }
        }, 150);
        Intent intent = getIntent();
        if (intent != null) {
            purchaseSource = intent.getStringExtra("purchase_source");
            isBackToHome = intent.getBooleanExtra("type_back_home", false);
            Logger.debug("initViews isBackHome:" + isBackToHome);
        }
        List<BaseBannerInfo> banners = new ArrayList<>();
        LocalImageInfo localImageInfo1 = new LocalImageInfo(R.drawable.fll_vip_1);
        banners.add(localImageInfo1);
        LocalImageInfo localImageInfo2 = new LocalImageInfo(R.drawable.fll_vip_2);
        banners.add(localImageInfo2);
        LocalImageInfo localImageInfo3 = new LocalImageInfo(R.drawable.fll_vip_3);
        banners.add(localImageInfo3);

        // Auto-play is on only with more than one banner, which always holds for the three images
        // added here.
        mxbBannder.setAutoPlayAble(banners.size() > 1);
        mxbBannder.setBannerData(R.layout.xabnner_img_vip, banners);
        mxbBannder.setmAdapter(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {

                ImageView ivFeedback = view.findViewById(R.id.iv_banner_vip);
                // Each page loads the image at its own position and gets a title for positions 0
                // to 2. Any other position keeps the layout's text.
                Glide.with(VipActivity.this).load(banners.get(position).getXBannerUrl()).into(ivFeedback);
                TextView textView = view.findViewById(R.id.tv_banner_title);
                switch (position) {
                    case 0:
                        textView.setText(R.string.slider_vip_1);
                        break;
                    case 1:
                        textView.setText(R.string.slider_vip_2);
                        break;
                    case 2:
                        textView.setText(R.string.slider_vip_3);
                        break;
                    default:
                        break;
                }


                int[] colors = new int[]{Color.parseColor("#B4CCF5"), Color.parseColor("#BBB2F4"), Color.parseColor("#F3BACB"),
                        Color.parseColor("#F8E2C7")};
                //渐变的位置，取值范围：0 ~ 1
                float[] position2 = new float[]{0, 0.2f, 0.5f, 0.8f};
                // The gradient runs horizontally from 0 to the text size times the character
                // count, which estimates the text width. Its stops sit at 0, 0.2, 0.5 and 0.8, and
                // CLAMP extends the edge colors past the ends. For example, 14 px text of 10
                // characters spans 140 px, with the last color from 112 px on.
                LinearGradient mcolorGrandient = new LinearGradient(0, 0,
                        textView.getPaint().getTextSize() * textView.getText().length(), 0,
                        colors, position2, Shader.TileMode.CLAMP);
                // Putting the shader on the TextView's paint colors the glyphs themselves, and
                // invalidate redraws them with it.
                textView.getPaint().setShader(mcolorGrandient);
                textView.invalidate();
            }
        });
        mxbBannder.setIsClipChildrenMode(true);
        String privacyTerms = getString(R.string.privacy_policy);
        String terms = getString(R.string.terms_of_service);
        // Joins the four strings with single spaces: agreement text, privacy policy, license text,
        // then terms.
        String key = String.format("%s %s %s %s", getString(R.string.agree_privacy_policy),
                privacyTerms, getString(R.string.policy_license), terms);

        SpannableString obSpannableString = new SpannableString(key);
        // indexOf finds the first occurrence, so if an earlier string already contains the same
        // words, the span lands there. Each of the two ranges gets a click span, a color and an
        // underline.
        int start1 = key.indexOf(privacyTerms);
        int start2 = key.indexOf(terms);
        obSpannableString.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                VipActivity.this.startWebView(AgreementType.PRIVACY_POLICY,
                        getResources().getString(R.string.privacy_policy));
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        }, start1, start1 + privacyTerms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        obSpannableString.setSpan(new ClickableSpan() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                VipActivity.this.startWebView(AgreementType.TERMS_OF_SERVICE,
                        getResources().getString(R.string.terms_of_service));
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        }, start2, start2 + terms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        obSpannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MyApplication.appContext,
                R.color.legal_inline_url_jianshu)), start1, start1 + privacyTerms.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        obSpannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MyApplication.appContext,
                R.color.legal_inline_url_jianshu)), start2, start2 + terms.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        obSpannableString.setSpan(new UnderlineSpan(), start1, start1 + privacyTerms.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        obSpannableString.setSpan(new UnderlineSpan(), start2, start2 + terms.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvVipPrivacy.setText(obSpannableString);
        // ClickableSpan clicks fire only when LinkMovementMethod is set on the TextView.
        mTvVipPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableString price = new SpannableString(getString(R.string.renew_tip));
        // Strikes through the first six characters of renew_tip. The string must be at least six
        // characters long, or setSpan throws.
        price.setSpan(new StrikethroughSpan(), 0, 6,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvTipPrice.setText(price);
    }

    @Override
    public void initListeners() {
        mIvClose.setOnClickListener(this);
        mLlAnnually.setOnClickListener(this);
        mLlSeason.setOnClickListener(this);
        mLlMonthly.setOnClickListener(this);
        tv_purchase.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The plan rows only change the highlight and selectedPlan; the purchase button reads them
        // later.
        switch (v.getId()) {
            case R.id.iv_close:
                // When isBackToHome is true, TransferHomeActivity is opened before closing;
                // otherwise the screen just closes back to its caller.
                if (isBackToHome) {
                    startActivityWithExtras(TransferHomeActivity.class);
                    finish();
                } else {
                    finish();
                }

                break;
            case R.id.ll_annually:
                selectPlan(R.drawable.fll_ripple_blue_border, R.drawable.fll_riple_gray,
                        R.drawable.fll_riple_gray, 0);
                break;
            case R.id.ll_season:
                selectPlan(R.drawable.fll_riple_gray, R.drawable.fll_ripple_blue_border,
                        R.drawable.fll_riple_gray, 1);
                break;
            case R.id.ll_monthly:
                selectPlan(R.drawable.fll_riple_gray, R.drawable.fll_riple_gray,
                        R.drawable.fll_ripple_blue_border, 2);
                break;
            case R.id.tv_purchase:
                Tracker.getInstance().track("PurchaseClick", "source", purchaseSource);

                // Launches the chosen plan's SKU. Nothing happens until skuDetailsMap has been
                // filled.
                if (skuDetailsMap != null) {
                    // get returns null when Play sent no details for that SKU, and launchPurchase
                    // passes the value on unchanged.
                    launchPurchase(skuDetailsMap.get(PLAN_SKUS[selectedPlan]));
                }
                break;
        }
        // Click tracking runs for every branch, including close.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * BillingListener callback; every reported purchase list goes through server verification in
     * onPurchases.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        Logger.d("onPurchasesUpdated");
        onPurchases(purchases);
    }

    /**
     * Required by BillingManager.BillingListener; this screen has nothing to do here.
     */
    @Override
    public void onBillingIdle() {

    }

    @Override
    public void onDestroy(){
        // Releases the billing manager, then tracks PurchaseClose, which fires however the screen
        // is closed.
        if (billingManager != null) {
            billingManager.destroy();
        }
        Tracker.getInstance().track("PurchaseClose", "source", purchaseSource);
        super.onDestroy();
    }

    @Override
    protected void initData() {
        // Created here because the onPurchases callbacks show messages in it.
        dialog = new LoadingDialog(this);
        // Reads the cached "trans_config" preference. Without a ConfigBean there, the description
        // keeps its layout text.
        Object configObject = PreferenceHelper.getInstance(AppHelper.getContext())
                .getObject("trans_config");
        if (configObject != null && configObject instanceof ConfigBean) {
            ConfigBean configInfo = (ConfigBean) configObject;

            // Each limit is a byte count stored as a string. Long.parseLong throws if one is not a
            // decimal number, and formatFileSize turns the count into readable size text.
            String freemiumSingleLimitStr = FileUtils.formatFileSize(Long.parseLong(configInfo.get_$PBSINGLE_TRANSFER_SIZE97()));
            String vipSingleLimitStr = FileUtils.formatFileSize(Long.parseLong(configInfo.get_$PBVIP_SINGLE_TRANSFER_SIZE173()));
            String freemiumLinkLimitStr = FileUtils.formatFileSize(Long.parseLong(configInfo.get_$PBLINK_STORAGE_SIZE205()));
            String vipLinkLimitStr = FileUtils.formatFileSize(Long.parseLong(configInfo.get_$PBVIP_LINK_STORAGE_SIZE264()));
            new StringBuilder().append("processLogic: noSubSigleStr--").append(freemiumSingleLimitStr)
                    .append("--subedSigleStr--").append(vipSingleLimitStr).append("--noSubLinkStr--")
                    .append(freemiumLinkLimitStr).append("--subedLinkStr--").append(vipLinkLimitStr);
            // text_free_vip receives the free single, VIP single, free link and VIP link limits,
            // in that order.
            mTvSingleDesc.setText(activity.getString(R.string.text_free_vip, freemiumSingleLimitStr,
                    vipSingleLimitStr, freemiumLinkLimitStr, vipLinkLimitStr));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Always requests the subscription type for whatever SkuDetails onClick looked up.
     */
    private void launchPurchase(SkuDetails skuDetails) {
        billingManager.launchBillingFlow(skuDetails, BillingClient.SkuType.SUBS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * For a reused instance only isBackToHome is refreshed; purchaseSource keeps the value from
     * the first intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            isBackToHome = intent.getBooleanExtra("type_back_home", false);
            Logger.debug("onNewIntent isBackHome:" + isBackToHome);
        }
    }

    @Override
    public void initInjector() {
        appComponent.inject(this);
    }
}
