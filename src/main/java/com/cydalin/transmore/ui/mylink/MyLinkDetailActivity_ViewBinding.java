/*
 * Looks up the eight views of MyLinkDetailActivity by id in the given root view and stores them in
 * the activity's bound fields. unbind clears them again.
 */
package com.cydalin.transmore.ui.mylink;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cydalin.transmore.R;

public class MyLinkDetailActivity_ViewBinding implements Unbinder {
  private MyLinkDetailActivity target;

  public MyLinkDetailActivity_ViewBinding(MyLinkDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field when an id is absent from
    // source or the view has another type, so the layout must hold all eight views.
    target.mIvBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
    target.mCircleImageView = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'mCircleImageView'", ImageView.class);
    target.mTvFileName = Utils.findRequiredViewAsType(source, R.id.tv_file_name, "field 'mTvFileName'", TextView.class);
    target.mTvFileDesc = Utils.findRequiredViewAsType(source, R.id.tv_file_desc, "field 'mTvFileDesc'", TextView.class);
    target.mTvDownload = Utils.findRequiredViewAsType(source, R.id.tv_download_all, "field 'mTvDownload'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rcv_list_show, "field 'mRecyclerView'", RecyclerView.class);
    target.mTvFileCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTvFileCount'", TextView.class);
    target.mTvFileSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'mTvFileSize'", TextView.class);
  }

  @Override
  public void unbind() {
    MyLinkDetailActivity target = this.target;
    // unbind works once: a second call finds target null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields leaves the activity holding no view references after unbinding.
    target.mIvBack = null;
    target.mCircleImageView = null;
    target.mTvFileName = null;
    target.mTvFileDesc = null;
    target.mTvDownload = null;
    target.mRecyclerView = null;
    target.mTvFileCount = null;
    target.mTvFileSize = null;
  }
}
