/*
 * Screen that asks for an account email and requests a password reset for it. initListeners routes
 * the close, back and send-code taps to onClick, and hides the error tip whenever the email field
 * gains focus. On send, the trimmed email is checked, a loading dialog is shown and
 * AccountManager.forgetPassword is called. Its callback dismisses the dialog, then either shows
 * the success tip and closes the screen or shows a failure message.
 */
package com.cydalin.transmore.ui.user;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.R;
import com.cydalin.transmore.ui.base.BaseActivity;

import app.format.Logger;

import app.account.AccountManager;

import app.util.AppUtils;

public class ForgotPwdActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.tv_send_code)
    TextView mTvSendCode;
    @BindView(R.id.tv_error_tips)
    TextView mTvErrorTips;
    Activity mActivity;
    @BindView(R.id.forgot_account)
    EditText mForgotAccount;
    @BindView(R.id.tv_back)
    TextView mTvBack;

    @Override
    public int getLayoutId() {
        return R.layout.activity_forgot_pwd;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initInjector() {
        appComponent.inject(this);
    }

    @Override
    public void initListeners() {
        mIvClose.setOnClickListener(this);
        mTvSendCode.setOnClickListener(this);
        mTvBack.setOnClickListener(this);
        mForgotAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setErrorTipsVisible(false);
                }
            }
        });
    }

    @Override
    protected void initData() {
        setErrorTipsVisible(false);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Every path ends with SensorsDataAutoTrackHelper.trackViewOnClick(v). The early return
        // below calls it itself because returning skips the call after the switch.
        switch (v.getId()){
            case R.id.iv_close:
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_send_code:
                // Hide soft input
                AppUtils.toggleKeyboard(mActivity);
                String registerEmail = mForgotAccount.getText().toString().trim();
                // An empty email, or one that isValidEmail rejects, stops here with a message, and
                // no request is sent.
                if (TextUtils.isEmpty(registerEmail) || !AppUtils.isValidEmail(registerEmail)) {
                    showMessage(getResources().getString(R.string.account_error_tip));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                showLoadingDialog();
                AccountManager.getInstance(mActivity).forgetPassword(registerEmail,
                        new AccountManager.ResultCallback() {
                    @Override
                    public void onResponse(Object response, int errorCode) {
                        Logger.e("POSTDEBUG", "onResponse: " + errorCode);
                        dismissLoadingDialog();
                        // Only errorCode 200 counts as success. Any other code shows the same
                        // send-failure message and leaves the screen open for another try.
                        if (errorCode == 200) {
                            showMessage(getResources().getString(R.string.forgot_pwd_tips));
                            finish();
                        } else {
                            showMessage(getResources().getString(R.string.send_code_fail));
                        }
                    }
                });

                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * INVISIBLE rather than GONE keeps the tip's space in the layout, so showing or hiding it does
     * not shift the views around it.
     */
    private void setErrorTipsVisible(boolean visible) {
        mTvErrorTips.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
