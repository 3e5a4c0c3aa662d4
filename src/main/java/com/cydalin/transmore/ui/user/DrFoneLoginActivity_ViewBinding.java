/*
 * Fills DrFoneLoginActivity's bound fields by looking up each id in the inflated layout and
 * casting the view to the field's widget type. findRequiredViewAsType fails with an error naming
 * the field when a view is missing or is not of that type, so the layout must contain every id
 * listed here. Each lookup is independent of the others, so their order does not matter. unbind
 * only clears the target reference; the activity keeps its view fields.
 */
package com.cydalin.transmore.ui.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydalin.transmore.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DrFoneLoginActivity_ViewBinding implements Unbinder {
    private DrFoneLoginActivity target;

    /**
     * A layout without email_dour, for example, fails at the last lookup with an error naming
     * field 'mTvDour', after the earlier fields have already been assigned.
     */
    public DrFoneLoginActivity_ViewBinding(DrFoneLoginActivity drFoneLoginActivity, View view) {
        this.target = drFoneLoginActivity;
        drFoneLoginActivity.mUserLoginEdtAccount = Utils.findRequiredViewAsType(view, R.id.user_login_edt_account, "field 'mUserLoginEdtAccount'", EditText.class);
        drFoneLoginActivity.mEtLoginPassword = Utils.findRequiredViewAsType(view, R.id.user_login_edt_password, "field 'mEtLoginPassword'", EditText.class);
        drFoneLoginActivity.mIvPwdSwitch = Utils.findRequiredViewAsType(view, R.id.btn_pwd_switch, "field 'mIvPwdSwitch'", ImageView.class);
        drFoneLoginActivity.mTvForgotPwd = Utils.findRequiredViewAsType(view, R.id.tv_forgot_pwd, "field 'mTvForgotPwd'", TextView.class);
        drFoneLoginActivity.mBtnLogin = Utils.findRequiredViewAsType(view, R.id.btn_login, "field 'mBtnLogin'", Button.class);
        drFoneLoginActivity.mTvLoginGoogle = Utils.findRequiredViewAsType(view, R.id.tv_login_google, "field 'mTvLoginGoogle'", TextView.class);
        drFoneLoginActivity.mTvRegister = Utils.findRequiredViewAsType(view, R.id.tv_register, "field 'mTvRegister'", TextView.class);
        drFoneLoginActivity.mBtnNext = Utils.findRequiredViewAsType(view, R.id.btn_email_next, "field 'mBtnNext'", Button.class);
        drFoneLoginActivity.mIvBack = Utils.findRequiredViewAsType(view, R.id.iv_login_back, "field 'mIvBack'", ImageView.class);
        drFoneLoginActivity.mLLTitle = Utils.findRequiredViewAsType(view, R.id.ll_title, "field 'mLLTitle'", LinearLayout.class);
        drFoneLoginActivity.mRlEmail = Utils.findRequiredViewAsType(view, R.id.rl_email, "field 'mRlEmail'", RelativeLayout.class);
        drFoneLoginActivity.mRlPsd = Utils.findRequiredViewAsType(view, R.id.rl_psd, "field 'mRlPsd'", RelativeLayout.class);
        drFoneLoginActivity.mTvDour = Utils.findRequiredViewAsType(view, R.id.email_dour, "field 'mTvDour'", TextView.class);
    }

    @Override
    public void unbind() {
        this.target = null;
    }
}
