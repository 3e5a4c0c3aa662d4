/*
 * Connects a SignUpActivity to the views in its layout through ButterKnife. The constructor looks
 * up nine views under the given source view by id, casts each to its widget type and stores it in
 * the activity's fields. unbind clears those fields again. The binding keeps the activity until
 * unbind runs, so unbind must be called once when the screen's views go away, and a second call
 * throws.
 */
package com.cydalin.transmore.ui.user;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.cydalin.transmore.R;

import butterknife.internal.Utils;

public class SignUpActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; unbind uses that to detect a repeated call.
   */
  private SignUpActivity target;

  public SignUpActivity_ViewBinding(SignUpActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view has a different type, so
    // the layout must contain all nine views.
    target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    target.mEtEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'mEtEmail'", EditText.class);
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);
    target.mEtConfirmPwd = Utils.findRequiredViewAsType(source, R.id.et_cfm_pwd, "field 'mEtConfirmPwd'", EditText.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckBox'", CheckBox.class);
    target.mTvSignUp = Utils.findRequiredViewAsType(source, R.id.tv_sign_up, "field 'mTvSignUp'", TextView.class);
    target.mTvErrorTips = Utils.findRequiredViewAsType(source, R.id.tv_error_tips, "field 'mTvErrorTips'", TextView.class);
    target.mTvBackSigin = Utils.findRequiredViewAsType(source, R.id.tv_back_sign, "field 'mTvBackSigin'", TextView.class);
    target.mTvPrivacy = Utils.findRequiredViewAsType(source, R.id.tv_protocols, "field 'mTvPrivacy'", TextView.class);
  }

  @Override
  public void unbind() {
    SignUpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvClose = null;
    target.mEtEmail = null;
    target.mEtPassword = null;
    target.mEtConfirmPwd = null;
    target.mCheckBox = null;
    target.mTvSignUp = null;
    target.mTvErrorTips = null;
    target.mTvBackSigin = null;
    target.mTvPrivacy = null;
  }
}
