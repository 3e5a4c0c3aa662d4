package com.cydalin.transmore.ui.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DrFoneLoginActivity_ViewBinding implements Unbinder {
    private DrFoneLoginActivity target;

    /**
     * Every id here that is also a case in DrFoneLoginActivity.onClick must keep the same value on
     * both sides. Otherwise clicks fall through to tracking only. Each lookup fails at bind time
     * if its view is missing or has another type. mLLTitle, mRlEmail and mRlPsd are the panels
     * that switchLoginMode shows and hides.
     */
    public DrFoneLoginActivity_ViewBinding(DrFoneLoginActivity drFoneLoginActivity, View view) {
        this.target = drFoneLoginActivity;
        drFoneLoginActivity.mUserLoginEdtAccount = Utils.findRequiredViewAsType(view, 2131296838, "field 'mUserLoginEdtAccount'", EditText.class);
        drFoneLoginActivity.mEtLoginPassword = Utils.findRequiredViewAsType(view, 2131296839, "field 'mEtLoginPassword'", EditText.class);
        drFoneLoginActivity.mIvPwdSwitch = Utils.findRequiredViewAsType(view, 2131296319, "field 'mIvPwdSwitch'", ImageView.class);
        drFoneLoginActivity.mTvForgotPwd = Utils.findRequiredViewAsType(view, 2131296762, "field 'mTvForgotPwd'", TextView.class);
        drFoneLoginActivity.mBtnLogin = Utils.findRequiredViewAsType(view, 2131296318, "field 'mBtnLogin'", Button.class);
        drFoneLoginActivity.mTvLoginGoogle = Utils.findRequiredViewAsType(view, 2131296774, "field 'mTvLoginGoogle'", TextView.class);
        drFoneLoginActivity.mTvRegister = Utils.findRequiredViewAsType(view, 2131296791, "field 'mTvRegister'", TextView.class);
        drFoneLoginActivity.mBtnNext = Utils.findRequiredViewAsType(view, 2131296317, "field 'mBtnNext'", Button.class);
        drFoneLoginActivity.mIvBack = Utils.findRequiredViewAsType(view, 2131296466, "field 'mIvBack'", ImageView.class);
        drFoneLoginActivity.mLLTitle = Utils.findRequiredViewAsType(view, 2131296512, "field 'mLLTitle'", LinearLayout.class);
        drFoneLoginActivity.mRlEmail = Utils.findRequiredViewAsType(view, 2131296583, "field 'mRlEmail'", RelativeLayout.class);
        drFoneLoginActivity.mRlPsd = Utils.findRequiredViewAsType(view, 2131296592, "field 'mRlPsd'", RelativeLayout.class);
        drFoneLoginActivity.mTvDour = Utils.findRequiredViewAsType(view, 2131296380, "field 'mTvDour'", TextView.class);
    }

    @Override
    public void unbind() {
        // Only clears the reference. The activity's view fields remain set.
        this.target = null;
    }
}
