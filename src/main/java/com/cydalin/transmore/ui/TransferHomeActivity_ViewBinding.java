package com.cydalin.transmore.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.cydalin.transmore.R;

public class TransferHomeActivity_ViewBinding implements Unbinder {
  private TransferHomeActivity target;

  public TransferHomeActivity_ViewBinding(TransferHomeActivity target, View source) {
    this.target = target;

    target.mRbtnTabSend = q.a_2.c(source, R.id.rbtn_tab_send, "field 'mRbtnTabSend'", CompoundButton.class);
    target.mRbtnTabLink = q.a_2.c(source, R.id.rbtn_tab_link, "field 'mRbtnTabLink'", CompoundButton.class);
    target.mRbtnTabProfile = q.a_2.c(source, R.id.rbtn_tab_profile, "field 'mRbtnTabProfile'", CompoundButton.class);
    target.mRbtnTabRecord = q.a_2.c(source, R.id.rbtn_tab_record, "field 'mRbtnTabRecord'", CompoundButton.class);
    target.mVpContent = q.a_2.c(source, R.id.vp_content, "field 'mVpContent'", ViewPager.class);
    target.mTvTitle = q.a_2.c(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mIvAvatar = q.a_2.c(source, R.id.iv_avatar, "field 'mIvAvatar'", ImageView.class);
    target.mViewLine = q.a_2.b(source, R.id.view_line, "field 'mViewLine'");
    target.mRlToolbar = q.a_2.c(source, R.id.rl_toolbar, "field 'mRlToolbar'", RelativeLayout.class);
  }
}
