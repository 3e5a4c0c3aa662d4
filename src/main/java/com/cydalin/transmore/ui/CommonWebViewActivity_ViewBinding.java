package com.cydalin.transmore.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.cydalin.transmore.R;
import com.cydalin.transmore.widget.DrFoneWebview;

public class CommonWebViewActivity_ViewBinding implements Unbinder {
  private CommonWebViewActivity target;

  public CommonWebViewActivity_ViewBinding(CommonWebViewActivity target, View source) {
    this.target = target;

    target.mDrFoneWebview = q.a_2.c(source, R.id.widget, "field 'mDrFoneWebview'", DrFoneWebview.class);
    target.mIvClose = q.a_2.c(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    target.mTitleBar = q.a_2.c(source, R.id.tv_title, "field 'mTitleBar'", TextView.class);
  }
}
