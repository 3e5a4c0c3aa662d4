/*
 * Collects a problem description and sends it to the server through AccountManager.sendFeedback,
 * closing the screen when the reply code is 200. Focus changes on the two text fields restyle
 * their TextInputLayout hints through applyHintStyle, and focusing the email field also hides the
 * error tip. The send click checks connectivity and a non-empty description before it shows the
 * loading dialog, which the reply callback always dismisses.
 */
package com.cydalin.transmore.ui.user;

import android.app.Activity;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.R;
import com.cydalin.transmore.ui.base.BaseActivity;

import app.account.AccountManager;

import app.util.AppUtils;
import app.util.NetworkUtils;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    Activity activity;
    @BindView(R.id.check_box)
    CheckBox mCheckBox;
    @BindView(R.id.edt_email_address)
    EditText mEdtEmailAddress;
    @BindView(R.id.edt_problem_desc)
    EditText mEdtProblemDesc;
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.til_email_address)
    TextInputLayout mTilEmailAddress;
    @BindView(R.id.til_problem_desc)
    TextInputLayout mTilProblemDesc;
    @BindView(R.id.tv_error_tips)
    TextView mTvErrorTips;
    @BindView(R.id.tv_feed_back)
    TextView mTvFeedBack;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    public void initInjector() {
        appComponent.inject(this);
    }

    @Override
    public void initViews() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void initListeners() {
        this.mIvClose.setOnClickListener(this);
        this.mTvFeedBack.setOnClickListener(this);
        // Gaining focus passes 1003 and losing focus passes 1002 to applyHintStyle, so the hint
        // style follows focus both ways.
        this.mEdtProblemDesc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    applyHintStyle(1003, mTilProblemDesc, mEdtProblemDesc);
                    return;
                }
                applyHintStyle(1002, mTilProblemDesc, mEdtProblemDesc);
            }
        });
        this.mEdtEmailAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The tip is hidden as INVISIBLE, so it keeps its space, each time the email
                    // field gains focus.
                    FeedBackActivity.this.mTvErrorTips.setVisibility(View.INVISIBLE);
                    applyHintStyle(1003, mTilEmailAddress, mEdtEmailAddress);
                    return;
                }
                applyHintStyle(1002, mTilEmailAddress, mEdtEmailAddress);
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();
        // Close finishes at once; any id other than close or the send button does nothing except
        // reach the tracking call.
        if (id != R.id.iv_close) {
            if (id == R.id.tv_feed_back) {
                // The keyboard is toggled before the checks, so it changes even when the send is
                // refused.
                AppUtils.toggleKeyboard(this.activity);
                if (!NetworkUtils.isNetworkAvailable()) {
                    showMessage(getResources().getString(R.string.internet_error));
                } else {
                    String problemDesc = this.mEdtProblemDesc.getText().toString().trim();
                    if (TextUtils.isEmpty(problemDesc)) {
                        showMessage(getResources().getString(R.string.feedback_empty));
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    showLoadingDialog();
                    // Only the trimmed description is sent; the email field and the checkbox are
                    // not read in this method. A non-200 reply only dismisses the dialog and
                    // leaves the screen open without a message.
                    AccountManager.getInstance(this.activity).sendFeedback(problemDesc, new AccountManager.ResultCallback() {
                        @Override
                        public void onResponse(Object response, int code) {
                            FeedBackActivity.this.dismissLoadingDialog();
                            if (code == 200) {
                                showMessage(getResources().getString(R.string.feedback_sent));
                                FeedBackActivity.this.finish();
                            }
                        }
                    });
                }
            }
        } else {
            finish();
        }
        // Reached by every path except the empty-description return, which reports the click
        // itself.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
