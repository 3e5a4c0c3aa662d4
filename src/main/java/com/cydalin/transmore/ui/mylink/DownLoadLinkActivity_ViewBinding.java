/*
 * ButterKnife binding for DownLoadLinkActivity. The constructor looks up nine views in source by
 * id and assigns them to the activity's @BindView fields, and unbind releases them.
 * findRequiredViewAsType fails with an error naming the field if a view is missing or has the
 * wrong type.
 */
package com.cydalin.transmore.ui.mylink;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cydalin.transmore.R;

public class DownLoadLinkActivity_ViewBinding implements Unbinder {
  private DownLoadLinkActivity target;

  public DownLoadLinkActivity_ViewBinding(DownLoadLinkActivity target, View source) {
    this.target = target;

    target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    target.mTvDetailName = Utils.findRequiredViewAsType(source, R.id.tv_detail_name, "field 'mTvDetailName'", TextView.class);
    target.mTvDetailSize = Utils.findRequiredViewAsType(source, R.id.tv_detail_size, "field 'mTvDetailSize'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
    target.tv_process = Utils.findRequiredViewAsType(source, R.id.tv_process, "field 'tv_process'", TextView.class);
    target.ivUpdloading = Utils.findRequiredViewAsType(source, R.id.iv_updloading, "field 'ivUpdloading'", ImageView.class);
    target.mIvFileCover = Utils.findRequiredViewAsType(source, R.id.iv_file_cover, "field 'mIvFileCover'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'mTvTitle'", TextView.class);
    target.mBtnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mBtnCancel'", Button.class);
  }

  @Override
  public void unbind() {
    DownLoadLinkActivity target = this.target;
    // A second unbind finds target already cleared and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views once the layout is released.
    target.mIvClose = null;
    target.mTvDetailName = null;
    target.mTvDetailSize = null;
    target.mProgressBar = null;
    target.tv_process = null;
    target.ivUpdloading = null;
    target.mIvFileCover = null;
    target.mTvTitle = null;
    target.mBtnCancel = null;
  }
}
