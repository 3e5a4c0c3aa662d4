/*
 * Binds seven views from the layout of DownloadFileActivity into that activity's fields when it is
 * constructed with the activity and its root view. unbind clears those fields again and may be
 * called only once.
 */
package com.cydalin.transmore.ui.receive;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.cydalin.transmore.R;

public class DownloadFileActivity_ViewBinding implements Unbinder {
  private DownloadFileActivity target;

  /**
   * Each lookup is required: Utils.findRequiredViewAsType throws when the id is absent or the view
   * has another type, and names the field string in the message.
   */
  public DownloadFileActivity_ViewBinding(DownloadFileActivity target, View source) {
    this.target = target;

    target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    target.download_progress = Utils.findRequiredViewAsType(source, R.id.download_progress, "field 'download_progress'", ProgressBar.class);
    target.tv_process = Utils.findRequiredViewAsType(source, R.id.tv_process, "field 'tv_process'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.ivUpdloading = Utils.findRequiredViewAsType(source, R.id.iv_uploading, "field 'ivUpdloading'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mBtnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mBtnCancel'", Button.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is nulled first, so a second unbind finds null
    // and throws instead of clearing twice.
    DownloadFileActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling drops the activity's references to its views, so they are not held after unbind.
    target.mIvClose = null;
    target.download_progress = null;
    target.tv_process = null;
    target.name = null;
    target.ivUpdloading = null;
    target.mTvTitle = null;
    target.mBtnCancel = null;
  }
}
