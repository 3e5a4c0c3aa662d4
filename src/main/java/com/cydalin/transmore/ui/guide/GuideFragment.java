/*
 * One page of a three-page guide. The channel_position argument, read in onCreate, decides which
 * of three guide layouts initViews shows. Each page links to the service terms and the privacy
 * policy and has a Start button that works only when the agreement box is checked. Start then
 * stores show_guide as false in preferences, opens the login activity and finishes the host
 * activity.
 */
package com.cydalin.transmore.ui.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.R;
import com.cydalin.transmore.ui.user.DrFoneLoginActivity;

import fragment.BaseFragment;

import app.util.AppUtils;
import app.util.NetworkUtils;
import app.util.PreferenceHelper;
import web.AgreementType;

/**
 * 新手引导Fragment
 */

public class GuideFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.tv_service)
    TextView mTvService;
    @BindView(R.id.tv_privacy_policy)
    TextView mTvPrivacyPolicy;
    @BindView(R.id.tv_start)
    TextView mTvStart;
    @BindView(R.id.checkbox)
    CheckBox mCheckBox;
    @BindView(R.id.ll_guide_one)
    LinearLayout mLlGuideOne;
    @BindView(R.id.ll_guide_two)
    LinearLayout mLlGuideTwo;
    @BindView(R.id.ll_guide_three)
    LinearLayout mLlGuideThree;
    /**
     * Holds 0, 1 or 2 to pick the visible layout; it stays 0 when the fragment has no arguments.
     */
    private int channelPosition; //标记

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        NetworkUtils.checkNetwork();
    }

    @Override
    public int getLayoutId() {
        return R.layout.guide_fragment;
    }

    @Override
    public void initInjector() {
        fragmentComponent.inject(this);
    }

    @Override
    public void initViews(View view) {
        // A value outside 0 to 2 matches no case, so the layouts keep the visibility set in the
        // XML.
        switch (channelPosition) {
            case 0:
                setGuideVisibility(View.VISIBLE, View.GONE, View.GONE);
                break;
            case 1:
                setGuideVisibility(View.GONE, View.VISIBLE, View.GONE);
                break;
            case 2:
                setGuideVisibility(View.GONE, View.GONE, View.VISIBLE);
                break;
        }
    }

    @Override
    public void initData() {

    }


    @Override
    public void initListeners() {
        mTvService.setOnClickListener(this);
        mTvPrivacyPolicy.setOnClickListener(this);
        mTvStart.setOnClickListener(this);
        mCheckBox.setOnCheckedChangeListener(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击服务协议
            case R.id.tv_service:
                startWebView(AgreementType.SERVICE, getResources().getString(R.string.title_service));
                break;
            //点击隐私政策
            case R.id.tv_privacy_policy:
                startWebView(AgreementType.PRIVACY_POLICY, getResources().getString(R.string.title_privacy_policy));
                break;
            //点击Start
            case R.id.tv_start:
                AppUtils.trackEventProperties("ClickStart", null);
                // With the box unchecked, the user only sees a prompt and stays on the guide.
                if (!mCheckBox.isChecked()) {
                    showMessage(getResources().getString(R.string.check_agree));
                } else {
                    // The flag is written before leaving, and finish() closes the host activity so
                    // Back does not return to the guide.
                    PreferenceHelper.getInstance(activity).putBoolean("show_guide", false);
                    openActivity(DrFoneLoginActivity.class);
                    activity.finish();
                }
                break;
        }
        // Runs for every click, including ids that no case matches.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Called from onCreate, so channelPosition is set before initViews reads it.
     */
    private void readArguments() {
        if (getArguments() != null) {
            channelPosition = getArguments().getInt("channel_position");
        }
    }

    /**
     * The arguments follow the order of the three layouts.
     */
    private void setGuideVisibility(int visibleOne, int visibleTwo, int visibleThree) {
        mLlGuideOne.setVisibility(visibleOne);
        mLlGuideTwo.setVisibility(visibleTwo);
        mLlGuideThree.setVisibility(visibleThree);
    }


    @SensorsDataInstrumented
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only checking the box sends the CheckAgree event; unchecking gets just the generic
        // view-click tracking below.
        if (isChecked) {
            AppUtils.trackEventProperties("CheckAgree", null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }
}
