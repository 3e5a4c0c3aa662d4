/*
 * Fills AboutActivity's bound view fields by looking up each id in the inflated layout and casting
 * the view to the field's type. findRequiredViewAsType fails with an error naming the field if a
 * view is missing or has the wrong type. unbind only drops the reference to the activity and
 * leaves the activity's view fields set.
 */
package com.cydalin.transmore.ui.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydalin.transmore.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AboutActivity_ViewBinding implements Unbinder {
    private AboutActivity target;

    public AboutActivity_ViewBinding(AboutActivity aboutActivity, View view) {
        this.target = aboutActivity;
        aboutActivity.mIvClose = Utils.findRequiredViewAsType(view, R.id.iv_close, "field 'mIvClose'", ImageView.class);
        aboutActivity.mTvPrivacyPolicy = Utils.findRequiredViewAsType(view, R.id.tv_privacy_policy, "field 'mTvPrivacyPolicy'", TextView.class);
        aboutActivity.mTvUserAgreeMent = Utils.findRequiredViewAsType(view, R.id.tv_user_agreement, "field 'mTvUserAgreeMent'", TextView.class);
        aboutActivity.mTvVersionCode = Utils.findRequiredViewAsType(view, R.id.tv_version_code, "field 'mTvVersionCode'", TextView.class);
        aboutActivity.mTvAboutTip = Utils.findRequiredViewAsType(view, R.id.tv_about_tip, "field 'mTvAboutTip'", TextView.class);
    }

    @Override
    public void unbind() {
        this.target = null;
    }
}
