/*
 * Registration screen that collects an email, a password typed twice and agreement to the terms,
 * then creates the account through AccountManager. initViews starts a background lookup of the
 * user's country and builds the agreement sentence with tappable privacy and terms links. On
 * sign-up, onClick checks the network, the checkbox and the fields in a fixed order and stops at
 * the first failure with a message. It then registers and, on success, opens the login screen and
 * closes itself.
 */
package com.cydalin.transmore.ui.user;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.logic.bean.CountryBean;
import com.cydalin.transmore.logic.bean.LoginBean;
import com.cydalin.transmore.ui.base.BaseActivity;

import app.account.AccountManager;

import app.util.AppUtils;
import app.util.NetworkUtils;

import web.AgreementType;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.tv_sign_up)
    TextView mTvSignUp;
    @BindView(R.id.tv_back_sign)
    TextView mTvBackSigin;
    Activity mActivity;
    @BindView(R.id.et_email)
    EditText mEtEmail;
    @BindView(R.id.et_password)
    EditText mEtPassword;
    @BindView(R.id.et_cfm_pwd)
    EditText mEtConfirmPwd;
    @BindView(R.id.tv_protocols)
    TextView mTvPrivacy;
    @BindView(R.id.checkbox)
    CheckBox mCheckBox;
    @BindView(R.id.tv_error_tips)
    TextView mTvErrorTips;

    /**
     * Filled asynchronously by onCountriesLoaded, so it may still be null when sign-up is tapped,
     * and registration then falls back to "us".
     */
    CountryBean mCountry = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_up;
    }

    @Override
    public void initViews() {
        fetchInitialData();

        // 隐私政策和使用条款设置点击和颜色
        String str1 = getString(R.string.in_privacy_policy);
        String str2 = getString(R.string.product_term_of_use);
        // The four parts are joined with single spaces and end with a period. For example, the
        // parts "Read", "Privacy", "and", "Terms" give "Read Privacy and Terms.", and the two link
        // spans cover indexes 5 to 12 and 17 to 22.
        String allContent = String.format("%s %s %s %s.", getString(R.string.by_signup_has_read),
                str1, getString(R.string.and), str2);
        SpannableString msp = new SpannableString(allContent);
        // indexOf finds the first occurrence, so if a link title also appears inside the leading
        // sentence, the span lands there instead.
        int startIndex1 = allContent.indexOf(str1);
        int startIndex2 = allContent.indexOf(str2);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // 网址链接访问
                startWebView(AgreementType.PRIVACY_POLICY, getResources().getString(R.string.in_privacy_policy));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        msp.setSpan(clickableSpan1, startIndex1, startIndex1 + str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // 网址链接访问
                startWebView(AgreementType.TERMS_OF_USE, getResources().getString(R.string.product_term_of_use));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        msp.setSpan(clickableSpan2, startIndex2, startIndex2 + str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The color spans cover the same ranges as the clickable spans, so the tappable words are
        // exactly the colored ones.
        msp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MyApplication.sContext, R.color.accent)),
                startIndex1, startIndex1 + str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MyApplication.sContext, R.color.accent)),
                startIndex2, startIndex2 + str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvPrivacy.setText(msp);
        // Without LinkMovementMethod, the TextView does not dispatch taps to the ClickableSpans.
        mTvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void fetchInitialData() {
        // clientLogin is called with empty credentials, and the country is requested only once it
        // answers; the login result itself is not used.
        AccountManager.getInstance(mActivity).clientLogin("", "",
            (response, errorCode) -> SignUpActivity.this.onCountriesLoaded(response, errorCode));
    }

    /**
     * Both parameters are ignored. loadCountry runs whatever the clientLogin outcome was, and its
     * response, possibly null, replaces mCountry.
     */
    private void onCountriesLoaded(LoginBean loginBean, int errorCode) {
        AccountManager.getInstance(mActivity).loadCountry(new AccountManager.ResultCallback<CountryBean>() {
            @Override
            public void onResponse(CountryBean response, int errorCode) {
                mCountry = response;
            }
        });
    }

    @Override
    public void initInjector() {
        appComponent.inject(this);
    }

    @Override
    public void initListeners() {
        mIvClose.setOnClickListener(this);
        mTvSignUp.setOnClickListener(this);
        // The back-to-sign-in link just closes this screen and returns to whatever activity
        // started it.
        mTvBackSigin.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        mEtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        mEtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        mEtConfirmPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Each early return calls trackViewOnClick itself because returning skips the call after
        // the switch.
        switch (v.getId()){
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_sign_up:
                hideKeyboard();
                // The checks run in this order: network, agreement checkbox, email format,
                // password format, password strength, confirmation match. Only the first failure
                // is reported; for example, a weak password that also differs from its
                // confirmation gets the strength message.
                if(!NetworkUtils.isNetworkAvailable()) {
                    showMessage(getResources().getString(R.string.network_invalid));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if(!mCheckBox.isChecked()) {
                    showMessage(getResources().getString(R.string.terms_of_use_tip));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                String account = mEtEmail.getText().toString().trim();
                // Passwords are trimmed before they are checked and sent, so leading or trailing
                // spaces never become part of the password.
                String password = mEtPassword.getText().toString().trim();
                String confirmPwd = mEtConfirmPwd.getText().toString().trim();

                if (TextUtils.isEmpty(account) || !AppUtils.isValidEmail(account)) {
                    showMessage(getResources().getString(R.string.account_error_tip));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (TextUtils.isEmpty(password) || !AppUtils.isValidPassword(password)) {
                    showMessage(getResources().getString(R.string.password_error_tip));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (!AppUtils.isStrongPassword(password)) {
                    showMessage(getResources().getString(R.string.password_not_strong_enough));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (!password.equals(confirmPwd)) {
                    showMessage(getResources().getString(R.string.psd_confirm_error));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // The loading dialog stays up until the register callback dismisses it, whatever
                // the error code.
                showLoadingDialog();

                // A null country and an empty country name both end up as "us". The time zone and
                // version are sent as empty strings.
                String country = mCountry != null ? mCountry.getCountry_name() : "us";
                String timeZone = "";
                String version = "";
                country = TextUtils.isEmpty(country) ? "us" : country;
                AccountManager.getInstance(mActivity).register(account, password, country, timeZone,version,
                        new AccountManager.ResultCallback<LoginBean>() {
                    @Override
                    public void onResponse(LoginBean response, int errorCode) {
                        dismissLoadingDialog();

                        // 200 means registered, and 203004 and 231100 both mean the email is
                        // already taken. For any other code, the network message shows if the
                        // device is offline when the response arrives; otherwise the generic
                        // failure shows.
                        if (errorCode == 200){
                            AppUtils.trackEventProperties("RegisterSuccess", null);
                            // Registering does not log the user in here; the user is sent to the
                            // login screen and this screen closes.
                            startActivityWithExtras(DrFoneLoginActivity.class);
                            finish();
                        } else if (errorCode == 203004 || errorCode == 231100) {
                            showMessage(getResources().getString(R.string.account_exist_tip));
                        } else {
                            if (NetworkUtils.isNetworkAvailable()) {
                                showMessage(getResources().getString(R.string.register_fail));
                            } else {
                                showMessage(getResources().getString(R.string.network_invalid));
                            }
                        }
                    }
                });
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
