/*
 * ButterKnife binding that finds guide_view_pager in the activity's root view and assigns
 * mViewPager. unbind clears that field and may be called only once.
 */
package com.cydalin.transmore.ui.guide;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cydalin.transmore.R;

public class TransMoreGuideActivity_ViewBinding implements Unbinder {
  private TransMoreGuideActivity target;

  public TransMoreGuideActivity_ViewBinding(TransMoreGuideActivity target, View source) {
    this.target = target;

    // Throws if the id is missing from source or the view is not a ViewPager.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.guide_view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    TransMoreGuideActivity target = this.target;
    // A second unbind call throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
  }
}
