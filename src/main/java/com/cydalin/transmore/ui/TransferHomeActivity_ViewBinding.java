/*
 * Finds TransferHomeActivity's four tab buttons, pager, title, avatar, divider and toolbar layout
 * by id under the source view and stores them in the target's fields. Each lookup fails at once if
 * the id is missing or, for the typed lookups, if the view has another type. unbind nulls every
 * field and can succeed only once.
 */
package com.cydalin.transmore.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cydalin.transmore.R;

public class TransferHomeActivity_ViewBinding implements Unbinder {
  private TransferHomeActivity target;

  /**
   * source must already contain the activity layout, so this has to run after the content view is
   * set.
   */
  public TransferHomeActivity_ViewBinding(TransferHomeActivity target, View source) {
    this.target = target;

    // The tab buttons are looked up as CompoundButton, so the layout may use any checkable button
    // type for them.
    target.mRbtnTabSend = Utils.findRequiredViewAsType(source, R.id.rbtn_tab_send, "field 'mRbtnTabSend'", CompoundButton.class);
    target.mRbtnTabLink = Utils.findRequiredViewAsType(source, R.id.rbtn_tab_link, "field 'mRbtnTabLink'", CompoundButton.class);
    target.mRbtnTabProfile = Utils.findRequiredViewAsType(source, R.id.rbtn_tab_profile, "field 'mRbtnTabProfile'", CompoundButton.class);
    target.mRbtnTabRecord = Utils.findRequiredViewAsType(source, R.id.rbtn_tab_record, "field 'mRbtnTabRecord'", CompoundButton.class);
    target.mVpContent = Utils.findRequiredViewAsType(source, R.id.vp_content, "field 'mVpContent'", ViewPager.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mIvAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'mIvAvatar'", ImageView.class);
    // The divider is kept as a plain View, so no type check is made on it.
    target.mViewLine = Utils.findRequiredView(source, R.id.view_line, "field 'mViewLine'");
    target.mRlToolbar = Utils.findRequiredViewAsType(source, R.id.rl_toolbar, "field 'mRlToolbar'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    TransferHomeActivity target = this.target;
    // target is cleared on the first call, so a second unbind ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the target's references to the views.
    target.mRbtnTabSend = null;
    target.mRbtnTabLink = null;
    target.mRbtnTabProfile = null;
    target.mRbtnTabRecord = null;
    target.mVpContent = null;
    target.mTvTitle = null;
    target.mIvAvatar = null;
    target.mViewLine = null;
    target.mRlToolbar = null;
  }
}
