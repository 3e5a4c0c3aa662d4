/*
 * Looks up the refresh layout, list, empty view, empty image and empty text of MyLinkFragment by
 * id in the given root view and stores them in the fragment's fields. unbind clears them.
 */
package com.cydalin.transmore.ui.mylink;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.cydalin.transmore.R;

public class MyLinkFragment_ViewBinding implements Unbinder {
  private MyLinkFragment target;

  public MyLinkFragment_ViewBinding(MyLinkFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is absent or the view has
    // another type.
    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.baseSmartRefreshLayout, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mLlEmptyView = Utils.findRequiredViewAsType(source, R.id.rl_empty_view, "field 'mLlEmptyView'", RelativeLayout.class);
    target.mIvEmptyImg = Utils.findRequiredViewAsType(source, R.id.iv_empty_img, "field 'mIvEmptyImg'", ImageView.class);
    target.mTvEmptyText = Utils.findRequiredViewAsType(source, R.id.tv_empty_text, "field 'mTvEmptyText'", TextView.class);
  }

  @Override
  public void unbind() {
    MyLinkFragment target = this.target;
    // A second unbind throws IllegalStateException. Once the fields are cleared, the null checks
    // on mSmartRefreshLayout in the fragment's delayed and posted code skip their work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSmartRefreshLayout = null;
    target.mRecyclerView = null;
    target.mLlEmptyView = null;
    target.mIvEmptyImg = null;
    target.mTvEmptyText = null;
  }
}
