package com.cydalin.transmore.ui.user;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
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

import app.util.AppUtils2;
import app.util.Tracker;
import web.AgreementType;

/**
 * Screen showing the app version and two rows that open agreement pages. The ids checked in
 * onClick are the ones AboutActivity_ViewBinding uses for mIvClose, mTvPrivacyPolicy and
 * mTvUserAgreeMent.
 */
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
        return 2131492892;
    }

    @Override
    public void initInjector() {
        appComponent.inject(this);
    }

    @Override
    public void initListeners() {
        this.mIvClose.setOnClickListener(this);
        this.mTvPrivacyPolicy.setOnClickListener(this);
        this.mTvUserAgreeMent.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();
        // These ids must stay equal to the ones bound in AboutActivity_ViewBinding. If one side
        // changes alone, the click only reaches the tracking call at the end.
        if (id == 2131296450) {
            finish();
        } else if (id == 2131296787) {
            Tracker.getInstance().track("");
            startWebView(AgreementType.PRIVACY_POLICY, getResources().getString(2131755285));
        } else if (id == 2131296819) {
            Tracker.getInstance().track("");
            startWebView(AgreementType.USER_AGREEMENT, getResources().getString(2131755388));
        }
        // Runs after every branch, including the close button, so each click is reported once.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void initViews() {
        String string = getString(2131755414);
        String string2 = getString(2131755415);
        // The two link words sit between three plain pieces, each separated by one space. The
        // spans below find the link words by searching this assembled string.
        String str = String.format("%s %s %s %s %s", getString(2131755051), string, getString(2131755055), string2, getString(2131755050));
        SpannableString spannableString = new SpannableString(str);
        // indexOf gives the first match. If a link word also appears inside an earlier plain
        // piece, its span lands on that earlier text.
        int indexOf = str.indexOf(string);
        int indexOf2 = str.indexOf(string2);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                AboutActivity aboutActivity = AboutActivity.this;
                aboutActivity.startWebView(ServerConfig.getBaseUrl() + "/", aboutActivity.getResources().getString(2131755414));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }, indexOf, string.length() + indexOf, 33);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                AboutActivity aboutActivity = AboutActivity.this;
                aboutActivity.startWebView(ServerConfig.getBaseUrl() + "/app.html", aboutActivity.getResources().getString(2131755415));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        }, indexOf2, string2.length() + indexOf2, 33);
        // The colour spans cover the same ranges as the clickable spans, so exactly the tappable
        // words are tinted.
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MyApplication.context, 2131099688)), indexOf, string.length() + indexOf, 33);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MyApplication.context, 2131099688)), indexOf2, string2.length() + indexOf2, 33);
        this.mTvAboutTip.setText(spannableString);
        // Without LinkMovementMethod the TextView does not send taps to the ClickableSpans.
        this.mTvAboutTip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void initData() {
        // Show the version name without its last dot-separated segment
        String name = AppUtils2.getCurrentAppVersionName();
        String[] split = name.split("\\.");
        // A name with no dot splits into one element, and the full name is shown.
        String str = split[split.length - 1];
        // Example: "3.1.2" gives last segment "2"; only that last ".2" goes, leaving "3.1".
        String replace = split.length > 1 ? name.substring(0, name.lastIndexOf("." + str)) : name;
        new StringBuilder().append("processLogic: lastVer--.").append(str).append("--finalVer--").append(replace);
        this.mTvVersionCode.setText(replace);
    }
}
