/*
 * Shows the about screen: a tip paragraph with two tappable, accent-coloured link phrases, links
 * to the privacy policy and user agreement, and the app version with its last segment cut off. The
 * overrides supply the layout, injection, views, listeners and data that BaseActivity asks for.
 * Every handled click ends by reporting the view to SensorsDataAutoTrackHelper. The link phrases
 * and the agreement links all open their pages through startWebView, the phrases at paths under
 * ServerConfig's base URL.
 */
package com.cydalin.transmore.ui.user;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.config.ServerConfig;
import com.cydalin.transmore.R;
import com.cydalin.transmore.ui.base.BaseActivity;

import app.util.AppUtils;
import app.util.Tracker;
import web.AgreementType;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    Activity activity;
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.tv_about_tip)
    TextView mTvAboutTip;
    @BindView(R.id.tv_privacy_policy)
    TextView mTvPrivacyPolicy;
    @BindView(R.id.tv_user_agreement)
    TextView mTvUserAgreeMent;
    @BindView(R.id.tv_version_code)
    TextView mTvVersionCode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initInjector() {
        appComponent.inject(this);
    }

    @Override
    public void initListeners() {
        // All three views send clicks to this activity's onClick, which tells them apart by view
        // id.
        this.mIvClose.setOnClickListener(this);
        this.mTvPrivacyPolicy.setOnClickListener(this);
        this.mTvUserAgreeMent.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            finish();
        } else if (id == R.id.tv_privacy_policy) {
            Tracker.getInstance().track("");
            startWebView(AgreementType.PRIVACY_POLICY, getResources().getString(R.string.privacy_policy));
        } else if (id == R.id.tv_user_agreement) {
            Tracker.getInstance().track("");
            startWebView(AgreementType.USER_AGREEMENT, getResources().getString(R.string.user_agreement));
        }
        // Runs after every branch, including the one that calls finish(), so each click on a
        // registered view is reported once.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void initViews() {
        String websiteLink = getString(R.string.about_link_website);
        String appsLink = getString(R.string.about_link_apps);
        // The five parts are joined with single spaces, so each link phrase appears in the text
        // exactly as its string resource gives it; for example, if about_tip_1 is 5 characters
        // long, the website link starts at index 6.
        String tip = String.format("%s %s %s %s %s", getString(R.string.about_tip_1), websiteLink, getString(R.string.about_tip_2), appsLink, getString(R.string.about_tip_3));
        SpannableString spannableString = new SpannableString(tip);
        // indexOf returns the first match, so if a link phrase also occurs earlier in the text,
        // say inside about_tip_1, the span lands on that earlier copy; the phrase is always
        // inserted, so the index is never -1.
        int websiteStart = tip.indexOf(websiteLink);
        int appsStart = tip.indexOf(appsLink);
        // Each link range gets two spans over the same start and end: this ClickableSpan handles
        // the tap and a ForegroundColorSpan below gives the accent colour.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The website phrase opens the root of the base URL, and the apps phrase opens
                // app.html under it; each page is titled with its own link text.
                startWebView(ServerConfig.getBaseUrl() + "/", getResources().getString(R.string.about_link_website));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }, websiteStart, websiteLink.length() + websiteStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                startWebView(ServerConfig.getBaseUrl() + "/app.html", getResources().getString(R.string.about_link_apps));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }, appsStart, appsLink.length() + appsStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MyApplication.context, R.color.accent)), websiteStart, websiteLink.length() + websiteStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MyApplication.context, R.color.accent)), appsStart, appsLink.length() + appsStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.mTvAboutTip.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans, so
        // the phrases would be coloured but would not respond.
        this.mTvAboutTip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initData() {
        // Show the version name without its last dot-separated segment
        String name = AppUtils.getCurrentAppVersionName();
        // String.split drops trailing empty strings, so "3.1." splits into ["3","1"]; the last
        // segment is "1", lastIndexOf(".1") is 1, and "3" is shown. An empty name splits into one
        // empty element and is shown as is.
        String[] split = name.split("\\.");
        // A name with no dot splits into one element, and the full name is shown.
        String str = split[split.length - 1];
        // Example: "3.1.2" gives last segment "2"; only that last ".2" goes, leaving "3.1".
        String replace = split.length > 1 ? name.substring(0, name.lastIndexOf("." + str)) : name;
        new StringBuilder().append("processLogic: lastVer--.").append(str).append("--finalVer--").append(replace);
        this.mTvVersionCode.setText(replace);
    }
}
