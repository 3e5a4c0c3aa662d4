/*
 * Connects the feedback screen's view fields to the views of its inflated layout, and later
 * releases them. The constructor looks up eight views by id in the source view and stores each
 * one, cast to its widget type, in the activity's fields. unbind clears the same fields.
 * Construction must come before unbind, and unbind may run only once.
 */
package com.cydalin.transmore.ui.user;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.cydalin.transmore.R;

import butterknife.internal.Utils;

public class FeedBackActivity_ViewBinding implements Unbinder {
  private FeedBackActivity target;

  /**
   * Utils.findRequiredViewAsType throws when an id is absent from source or the view has another
   * type. A layout that lacks any of these ids therefore fails here, rather than later with a null
   * field.
   */
  public FeedBackActivity_ViewBinding(FeedBackActivity target, View source) {
    this.target = target;

    target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    target.mEdtProblemDesc = Utils.findRequiredViewAsType(source, R.id.edt_problem_desc, "field 'mEdtProblemDesc'", EditText.class);
    target.mEdtEmailAddress = Utils.findRequiredViewAsType(source, R.id.edt_email_address, "field 'mEdtEmailAddress'", EditText.class);
    target.mTilProblemDesc = Utils.findRequiredViewAsType(source, R.id.til_problem_desc, "field 'mTilProblemDesc'", TextInputLayout.class);
    target.mTilEmailAddress = Utils.findRequiredViewAsType(source, R.id.til_email_address, "field 'mTilEmailAddress'", TextInputLayout.class);
    target.mTvErrorTips = Utils.findRequiredViewAsType(source, R.id.tv_error_tips, "field 'mTvErrorTips'", TextView.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.check_box, "field 'mCheckBox'", CheckBox.class);
    target.mTvFeedBack = Utils.findRequiredViewAsType(source, R.id.tv_feed_back, "field 'mTvFeedBack'", TextView.class);
  }

  @Override
  public void unbind() {
    FeedBackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvClose = null;
    target.mEdtProblemDesc = null;
    target.mEdtEmailAddress = null;
    target.mTilProblemDesc = null;
    target.mTilEmailAddress = null;
    target.mTvErrorTips = null;
    target.mCheckBox = null;
    target.mTvFeedBack = null;
  }
}
