/*
 * Binds VipActivity's ten view fields. The constructor looks up each ID in the source view and
 * assigns the result to the matching field, and unbind drops this binder's reference to the
 * activity.
 */
package com.cydalin.transmore.ui.user;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.stx.xhb.xbanner.XBanner;
import com.cydalin.transmore.R;

public class VipActivity_ViewBinding implements Unbinder {
  private VipActivity target;

  public VipActivity_ViewBinding(VipActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an ID is missing from the layout or the view has another
    // type, so the layout IDs and field types must stay in step.
    target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    target.mLlAnnually = Utils.findRequiredViewAsType(source, R.id.ll_annually, "field 'mLlAnnually'", LinearLayout.class);
    target.mLlSeason = Utils.findRequiredViewAsType(source, R.id.ll_season, "field 'mLlSeason'", LinearLayout.class);
    target.mLlMonthly = Utils.findRequiredViewAsType(source, R.id.ll_monthly, "field 'mLlMonthly'", LinearLayout.class);
    target.tv_purchase = Utils.findRequiredViewAsType(source, R.id.tv_purchase, "field 'tv_purchase'", Button.class);
    target.mTvSingleDesc = Utils.findRequiredViewAsType(source, R.id.tv_single_desc, "field 'mTvSingleDesc'", TextView.class);
    target.mxbBannder = Utils.findRequiredViewAsType(source, R.id.xbannder, "field 'mxbBannder'", XBanner.class);
    target.mTvVipPrivacy = Utils.findRequiredViewAsType(source, R.id.tv_vip_privacy, "field 'mTvVipPrivacy'", TextView.class);
    target.mTvTipPrice = Utils.findRequiredViewAsType(source, R.id.tv_tip_price, "field 'mTvTipPrice'", TextView.class);
    target.mRlLoading = Utils.findRequiredViewAsType(source, R.id.rl_loading, "field 'mRlLoading'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    VipActivity target = this.target;
    // Calling unbind a second time throws. It clears only this binder's reference and leaves the
    // activity's view fields still set.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

  }
}
