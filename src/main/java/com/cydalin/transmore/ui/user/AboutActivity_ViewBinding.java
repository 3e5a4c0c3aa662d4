package com.cydalin.transmore.ui.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AboutActivity_ViewBinding implements Unbinder {
    private AboutActivity target;

    public AboutActivity_ViewBinding(AboutActivity aboutActivity, View view) {
        this.target = aboutActivity;
        aboutActivity.mIvClose = Utils.findRequiredViewAsType(view, 2131296450, "field 'mIvClose'", ImageView.class);
        aboutActivity.mTvPrivacyPolicy = Utils.findRequiredViewAsType(view, 2131296787, "field 'mTvPrivacyPolicy'", TextView.class);
        aboutActivity.mTvUserAgreeMent = Utils.findRequiredViewAsType(view, 2131296819, "field 'mTvUserAgreeMent'", TextView.class);
        aboutActivity.mTvVersionCode = Utils.findRequiredViewAsType(view, 2131296821, "field 'mTvVersionCode'", TextView.class);
        aboutActivity.mTvAboutTip = Utils.findRequiredViewAsType(view, 2131296732, "field 'mTvAboutTip'", TextView.class);
    }

    @Override
    public void unbind() {
        // Only drops this binder's reference. The view fields already set on the activity stay
        // assigned.
        this.target = null;
    }
}
