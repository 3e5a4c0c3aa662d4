/*
 * Finds CommonWebViewActivity's web view, close icon and title by id under the source view and
 * stores them in the target's fields. Construction fails at once if an id is missing or the view
 * has another type. unbind nulls the fields and can succeed only once.
 */
package com.cydalin.transmore.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cydalin.transmore.R;
import com.cydalin.transmore.widget.DrFoneWebview;

public class CommonWebViewActivity_ViewBinding implements Unbinder {
  private CommonWebViewActivity target;

  public CommonWebViewActivity_ViewBinding(CommonWebViewActivity target, View source) {
    this.target = target;

    target.mDrFoneWebview = Utils.findRequiredViewAsType(source, R.id.widget, "field 'mDrFoneWebview'", DrFoneWebview.class);
    target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleBar'", TextView.class);
  }

  @Override
  public void unbind() {
    CommonWebViewActivity target = this.target;
    // target is cleared on the first call, so a second unbind ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDrFoneWebview = null;
    target.mIvClose = null;
    target.mTitleBar = null;
  }
}
