/*
 * ButterKnife binding for GuideFragment. The constructor finds each bound id inside the fragment's
 * root view and assigns it to the matching field, failing if a view is missing or of the wrong
 * type. unbind nulls every field and may be called only once.
 */
package com.cydalin.transmore.ui.guide;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import com.cydalin.transmore.R;
import butterknife.internal.Utils;

public class GuideFragment_ViewBinding implements Unbinder {
  private GuideFragment target;

  /**
   * Each findRequiredViewAsType throws if the id is absent from source or the view cannot be cast;
   * the quoted field name goes into that error message.
   */
  public GuideFragment_ViewBinding(GuideFragment target, View source) {
    this.target = target;

    target.mLlGuideOne = Utils.findRequiredViewAsType(source, R.id.ll_guide_one, "field 'mLlGuideOne'", LinearLayout.class);
    target.mLlGuideTwo = Utils.findRequiredViewAsType(source, R.id.ll_guide_two, "field 'mLlGuideTwo'", LinearLayout.class);
    target.mLlGuideThree = Utils.findRequiredViewAsType(source, R.id.ll_guide_three, "field 'mLlGuideThree'", LinearLayout.class);
    target.mCheckBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'mCheckBox'", CheckBox.class);
    target.mTvService = Utils.findRequiredViewAsType(source, R.id.tv_service, "field 'mTvService'", TextView.class);
    target.mTvPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.tv_privacy_policy, "field 'mTvPrivacyPolicy'", TextView.class);
    target.mTvStart = Utils.findRequiredViewAsType(source, R.id.tv_start, "field 'mTvStart'", TextView.class);
  }

  @Override
  public void unbind() {
    GuideFragment target = this.target;
    // A second unbind call throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The instance's reference is cleared before the fields are, so this binding no longer holds
    // the fragment.
    this.target = null;

    target.mLlGuideOne = null;
    target.mLlGuideTwo = null;
    target.mLlGuideThree = null;
    target.mCheckBox = null;
    target.mTvService = null;
    target.mTvPrivacyPolicy = null;
    target.mTvStart = null;
  }
}
