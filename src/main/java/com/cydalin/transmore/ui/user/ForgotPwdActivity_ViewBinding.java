/*
 * Binds the forgot-password screen's five view fields to views found by id in the inflated layout,
 * and clears them again on unbind. The constructor must run first. unbind sets target to null
 * before clearing the fields, so a second unbind throws instead of touching the activity again.
 */
package com.cydalin.transmore.ui.user;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.cydalin.transmore.R;

import butterknife.internal.Utils;

public class ForgotPwdActivity_ViewBinding implements Unbinder {
  private ForgotPwdActivity target;

  /**
   * A missing id or a mismatched view type makes findRequiredViewAsType throw, with the field
   * named in its message.
   */
  public ForgotPwdActivity_ViewBinding(ForgotPwdActivity target, View source) {
    this.target = target;

    target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    target.mForgotAccount = Utils.findRequiredViewAsType(source, R.id.forgot_account, "field 'mForgotAccount'", EditText.class);
    target.mTvSendCode = Utils.findRequiredViewAsType(source, R.id.tv_send_code, "field 'mTvSendCode'", TextView.class);
    target.mTvErrorTips = Utils.findRequiredViewAsType(source, R.id.tv_error_tips, "field 'mTvErrorTips'", TextView.class);
    target.mTvBack = Utils.findRequiredViewAsType(source, R.id.tv_back, "field 'mTvBack'", TextView.class);
  }

  @Override
  public void unbind() {
    ForgotPwdActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvClose = null;
    target.mForgotAccount = null;
    target.mTvSendCode = null;
    target.mTvErrorTips = null;
    target.mTvBack = null;
  }
}
