/*
 * Binds the profile screen's fourteen view fields, one per findRequiredViewAsType call, to views
 * found by id in the inflated layout, and clears them on unbind. The constructor runs once with
 * the activity and its root view. unbind nulls target first, so a second call throws "Bindings
 * already cleared." rather than clearing again. These are the fields PersonalActivity reads in
 * initListeners and bindUserInfo, so they are non-null only between construction and unbind.
 */
package com.cydalin.transmore.ui.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.cydalin.transmore.R;
import com.cydalin.transmore.widget.CircleImageView;

import butterknife.internal.Utils;

public class PersonalActivity_ViewBinding implements Unbinder {
  private PersonalActivity target;

  /**
   * Each lookup throws if the id is absent from source or the view has a different type, so a
   * layout that lacks an id or uses another widget fails at binding time. For example, mIvHeader
   * must be a CircleImageView, not just an ImageView.
   */
  public PersonalActivity_ViewBinding(PersonalActivity target, View source) {
    this.target = target;

    target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    target.mRlAvatar = Utils.findRequiredViewAsType(source, R.id.rl_avatar, "field 'mRlAvatar'", RelativeLayout.class);
    target.mIvHeader = Utils.findRequiredViewAsType(source, R.id.iv_header, "field 'mIvHeader'", CircleImageView.class);
    target.mTvNickName = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTvNickName'", TextView.class);
    target.mTvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'mTvEmail'", TextView.class);
    target.mIvIconVip = Utils.findRequiredViewAsType(source, R.id.iv_icon_vip, "field 'mIvIconVip'", ImageView.class);
    target.mTvStorageTips = Utils.findRequiredViewAsType(source, R.id.tv_storage_tips, "field 'mTvStorageTips'", TextView.class);
    target.mRlVip = Utils.findRequiredViewAsType(source, R.id.rl_vip, "field 'mRlVip'", RelativeLayout.class);
    target.mRlTransferHistory = Utils.findRequiredViewAsType(source, R.id.rl_transfer_history, "field 'mRlTransferHistory'", RelativeLayout.class);
    target.mRlSettings = Utils.findRequiredViewAsType(source, R.id.rl_settings, "field 'mRlSettings'", RelativeLayout.class);
    target.mRlFeedback = Utils.findRequiredViewAsType(source, R.id.rl_feedback, "field 'mRlFeedback'", RelativeLayout.class);
    target.mRlFaq = Utils.findRequiredViewAsType(source, R.id.rl_faq, "field 'mRlFaq'", RelativeLayout.class);
    target.mRlAbout = Utils.findRequiredViewAsType(source, R.id.rl_about, "field 'mRlAbout'", RelativeLayout.class);
    target.mTvVipLimitTime = Utils.findRequiredViewAsType(source, R.id.tv_vip_limit_time, "field 'mTvVipLimitTime'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copying target to a local before nulling the field lets the method clear the views while the
    // binding already reports as cleared.
    PersonalActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvClose = null;
    target.mRlAvatar = null;
    target.mIvHeader = null;
    target.mTvNickName = null;
    target.mTvEmail = null;
    target.mIvIconVip = null;
    target.mTvStorageTips = null;
    target.mRlVip = null;
    target.mRlTransferHistory = null;
    target.mRlSettings = null;
    target.mRlFeedback = null;
    target.mRlFaq = null;
    target.mRlAbout = null;
    target.mTvVipLimitTime = null;
  }
}
