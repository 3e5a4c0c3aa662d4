/*
 * Main screen with four tabs, send, link, record and profile, shown as ViewPager pages backed by
 * fragments from TransferManager. Tab buttons and pages are kept in step both ways. Checking a
 * button moves the pager. Swiping, or an Integer posted on EventBus, re-checks the buttons through
 * the select…Tab methods. The screen also starts the WebServer service, caches the remote config
 * in preferences, and starts a receive task for a link handed over by SplashActivity. It refreshes
 * the access token on resume, on each page change and every 1500 s. onDestroy stops that timer,
 * unregisters from EventBus, and releases TransferManager, MyApplication and the shared send task
 * info.
 */
package com.cydalin.transmore.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.logic.bean.ConfigBean;
import com.cydalin.transmore.server.WebServer;
import com.cydalin.transmore.ui.base.BaseActivity;
import com.cydalin.transmore.ui.user.PersonalActivity;

import app.account.AccountManager;

import app.apps.SendFileFragment;

import app.util.AppHelper;
import app.util.AppUtils;
import app.util.PreferenceHelper;
import app.util.Tracker;
import util.TransferManager;

import java.util.ArrayList;
import java.util.List;

import fragment.BaseFragment;
import fragment.GuidePagerAdapter;

import com.gyf.barlibrary.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransferHomeActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener, ViewPager.OnPageChangeListener, View.OnClickListener {

    @BindView(R.id.tv_title)
    TextView mTvTitle;

    @BindView(R.id.iv_avatar)
    ImageView mIvAvatar;

    @BindView(R.id.view_line)
    View mViewLine;

    /**
     * Pages are fixed at 0 send, 1 link, 2 record and 3 profile, the same indices used in
     * onCheckedChanged, onPageSelected and onEventMainThread.
     */
    GuidePagerAdapter pagerAdapter;

    @BindView(R.id.rbtn_tab_send)
    CompoundButton mRbtnTabSend;
    @BindView(R.id.rbtn_tab_link)
    CompoundButton mRbtnTabLink;
    @BindView(R.id.rbtn_tab_profile)
    CompoundButton mRbtnTabProfile;
    @BindView(R.id.rbtn_tab_record)
    CompoundButton mRbtnTabRecord;

    @BindView(R.id.vp_content)
    ViewPager mVpContent;
    @BindView(R.id.rl_toolbar)
    RelativeLayout mRlToolbar;

    Activity activity;
    /**
     * The order of the adds in initViews sets the page indices, so reordering them breaks every
     * tab switch.
     */
    private List<BaseFragment> fragments = new ArrayList(4);
    /** Refreshes the token every 1500 s while this screen exists. */
    private final Handler tokenHandler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.activity_transfer_home;
    }

    @Override
    public void initInjector() {
        appComponent.inject(this);
    }

    @Override
    public void initViews() {
        // Checks the send button and sets its title before the pager has an adapter, so the screen
        // opens on send.
        selectSendTab();

        // A limit of 4 with four pages keeps every fragment alive once created, so switching tabs
        // never rebuilds one.
        mVpContent.setOffscreenPageLimit(4);
        fragments.add(TransferManager.getInstance(this).getSendFragment());
        fragments.add(TransferManager.getInstance(this).getLinkFragment());
        fragments.add(TransferManager.getInstance(this).getRecordFragment());
        fragments.add(TransferManager.getInstance(this).getProfileFragment());
        pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager(), fragments);
        mVpContent.setAdapter(pagerAdapter);

        // Sets up the home status and navigation bar colours. The tab handlers later switch these
        // bars to transparent.
        immersionBar = ImmersionBar.with(this)
                .statusBarColor(R.color.home_status_bar)
                .navigationBarColor(R.color.tip_gray)
                .statusBarDarkFont(false, 0.2f)
                .statusBarColorTransform(R.color.home_status_bar_dark)
                .fitsSystemWindows(true)
                .flymeOSStatusBarFontColor(R.color.home_bar_text);
        immersionBar.init();

        // The service is started each time views are built; a start on a service that is already
        // running only delivers another start command.
        startService(new Intent(this, WebServer.class));
    }

    @Override
    protected void initData() {
        try {
            AccountManager.getInstance(activity).loadConfigs(new AccountManager.ResultCallback<ConfigBean>() {
                @Override
                public void onResponse(ConfigBean configBean, int responseCode) {
                    new StringBuilder().append("onResponse: responseCode--").append(responseCode).append("--configBean--")
                            .append(configBean != null ? configBean.get_$PBLINK_DOWNLOAD_LIMIT146() : "configBean is null");
                    // The config is saved under "trans_config" only for HTTP 200 with a non-null
                    // body; any other reply leaves the old cached config in place.
                    if (responseCode == 200 && configBean != null) {

                        PreferenceHelper pref = PreferenceHelper.getInstance(AppHelper.getContext());
                        pref.putObject("trans_config", configBean);
                    }
                }
            });
        } catch (Exception e) {
            new StringBuilder().append("processLogic: Exception--").append(e.getLocalizedMessage());
        }

        try {
            // pendingUrl is read once and cleared before use, so a later initData does not start
            // the same receive again.
            if (!TextUtils.isEmpty(MyApplication.pendingUrl)) {
                final String queryString = MyApplication.pendingUrl;
                MyApplication.pendingUrl = "";

                // Moves the pager to the send page without animation and re-checks the buttons to
                // match.
                mVpContent.setCurrentItem(0, false);
                selectSendTab();

                AppUtils.trackEvent("ReceiveModule", "Receive_LinkFrom", "AppOutside");
                // The receiver belongs to the send page, whose view exists after the first layout.
                mVpContent.post(new Runnable() {
                    @Override
                    public void run() {
                        TransferManager.getInstance(TransferHomeActivity.this).getReceiver().startReceiveTask(queryString, true, "Link");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        AccountManager.getInstance(this).refreshTokenIfNeeded();
        // onNewIntent never calls setIntent, so this is always the intent that first launched the
        // screen.
        Intent intent = getIntent();
        Uri queryString = intent.getData();
        if (queryString != null) {
            new StringBuilder().append("queryString: ").append(queryString.toString());
        }
    }

    private void onStartup() {
    }

    @Override
    public void initListeners() {
        // One listener serves all four buttons. Because the select…Tab methods call setChecked,
        // unchecking the other buttons also fires onCheckedChanged with isChecked false.
        mRbtnTabSend.setOnCheckedChangeListener(this);
        mRbtnTabLink.setOnCheckedChangeListener(this);
        mRbtnTabRecord.setOnCheckedChangeListener(this);
        mRbtnTabProfile.setOnCheckedChangeListener(this);
        mVpContent.setOnPageChangeListener(this);
        mIvAvatar.setOnClickListener(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked events skip the switch but still reach the tracking call.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.rbtn_tab_send:
                    // setCurrentItem also triggers onPageSelected, which calls selectSendTab
                    // again. This stops there because setChecked on a button already in that state
                    // fires no callback.
                    mVpContent.setCurrentItem(0, false);
                    mRlToolbar.setVisibility(View.VISIBLE);
                    selectSendTab();
                    ImmersionBar.with(this).transparentStatusBar().transparentNavigationBar().fitsSystemWindows(true).transparentBar().init();
                    break;
                case R.id.rbtn_tab_link:
                    Tracker.getInstance().track("", "source", "Receive");
                    mVpContent.setCurrentItem(1, false);
                    mRlToolbar.setVisibility(View.VISIBLE);
                    selectLinkTab();
                    ImmersionBar.with(this).transparentStatusBar().transparentNavigationBar().fitsSystemWindows(true).transparentBar().init();
                    break;
                case R.id.rbtn_tab_record:
                    Tracker.getInstance().track("", "source", "Receive");
                    mVpContent.setCurrentItem(2, false);
                    mRlToolbar.setVisibility(View.VISIBLE);
                    selectRecordTab();
                    ImmersionBar.with(this).transparentStatusBar().transparentNavigationBar().fitsSystemWindows(true).transparentBar().init();
                    break;
                case R.id.rbtn_tab_profile:
                    Tracker.getInstance().trackScreen("");
                    mVpContent.setCurrentItem(3, false);
                    selectProfileTab();
                    // The profile page hides the toolbar and turns off fitsSystemWindows, so its
                    // content draws under the status bar.
                    mRlToolbar.setVisibility(View.GONE);
                    ImmersionBar.with(this).transparentStatusBar().transparentNavigationBar().fitsSystemWindows(false).transparentBar().init();
                    break;
            }
            // Only the newly checked button pulses.
            animateTab(buttonView);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
    }

    /**
     * Each select…Tab method sets the title, hides the divider and leaves exactly one button
     * checked.
     */
    private void selectSendTab() {
        mTvTitle.setText(getResources().getString(R.string.tab_send));
        mViewLine.setVisibility(View.GONE);
        mRbtnTabSend.setChecked(true);
        mRbtnTabLink.setChecked(false);
        mRbtnTabProfile.setChecked(false);
        mRbtnTabRecord.setChecked(false);
    }

    private void selectLinkTab() {
        mTvTitle.setText(getResources().getString(R.string.tab_link));
        mViewLine.setVisibility(View.GONE);
        mRbtnTabSend.setChecked(false);
        mRbtnTabLink.setChecked(true);
        mRbtnTabProfile.setChecked(false);
        mRbtnTabRecord.setChecked(false);
    }

    private void selectRecordTab() {
        mTvTitle.setText(getResources().getString(R.string.tab_record));
        mViewLine.setVisibility(View.GONE);
        mRbtnTabSend.setChecked(false);
        mRbtnTabLink.setChecked(false);
        mRbtnTabProfile.setChecked(false);
        mRbtnTabRecord.setChecked(true);
    }

    private void selectProfileTab() {
        mTvTitle.setText(getResources().getString(R.string.tab_link));
        mViewLine.setVisibility(View.GONE);
        mRbtnTabSend.setChecked(false);
        mRbtnTabLink.setChecked(false);
        mRbtnTabProfile.setChecked(true);
        mRbtnTabRecord.setChecked(false);
    }

    /**
     * Scales the view on X and Y together, from 1 to 1.2 and back to 1, over 250 ms, so it ends at
     * normal size.
     */
    private void animateTab(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f, 1f))
                .with(ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f, 1f));
        animatorSet.setDuration(250);
        animatorSet.start();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_avatar) {
            startActivityWithExtras(PersonalActivity.class);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is acted on when the key is released. On the send page, if the send fragment can
        // still scroll up, this returns false without dispatching, and the screen stays. Otherwise
        // the screen finishes and the event still goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP) {
            if (mVpContent.getCurrentItem() == 0 && TransferManager.getInstance(this).getSendFragment().canChildScrollUp())
                return false;
            finish();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onPageScrolled(final int position, float positionOffset, final int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // The token is refreshed with the application context on every page change.
        AccountManager.getInstance(MyApplication.getInstance()).refreshTokenIfNeeded();

        // Keeps the buttons in step with swipes. The checked state changes only for the button
        // that differs, so onCheckedChanged then finds the pager already on that page.
        switch (position) {
            case 0:
                selectSendTab();
                break;
            case 1:
                selectLinkTab();
                break;
            case 2:
                selectRecordTab();
                break;
            case 3:
                selectProfileTab();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try {
            // Reads the "downloadUrl" extra that SplashActivity sends when it brings this task to
            // the front. Unlike initData, the receive task starts at once here instead of being
            // posted.
            Object link = intent.getSerializableExtra("downloadUrl");
            if (link != null) {
                String queryString = link.toString();
                mVpContent.setCurrentItem(0, false);
                selectSendTab();

                AppUtils.trackEvent("ReceiveModule", "Receive_LinkFrom", "AppOutside");
                TransferManager.getInstance(this).getReceiver().startReceiveTask(queryString, true, "Link");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so Integer events reach only a live
        // screen.
        EventBus.getDefault().register(this);

        onStartup();

        // 1500 * 1000 ms is 1,500,000 ms, or 25 minutes. The runnable reposts itself until
        // onDestroy removes all of the handler's callbacks.
        tokenHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AccountManager.getInstance(MyApplication.getInstance()).refreshTokenIfNeeded();
                tokenHandler.postDelayed(this, 1500 * 1000);
            }
        }, 1500 * 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10002:
                onStartup();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing everything with null stops the self-reposting refresh, so it cannot fire after
        // destroy.
        tokenHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        TransferManager.release();
        MyApplication.release();
        // Empties the static send task info (files, contacts and a total size of 0), so a new home
        // screen starts with no leftover send selection.
        SendFileFragment.taskInfo.files.clear();
        SendFileFragment.taskInfo.contacts.clear();
        SendFileFragment.taskInfo.totalsize = 0;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Integer integer) {
        new StringBuilder().append("onEventMainThread: ").append(String.valueOf(integer));
        switch (integer.intValue()) {
            case 0:
                selectSendTab();
                break;
            case 1:
                selectLinkTab();
                break;
            case 2:
                selectRecordTab();
                break;
            case 3:
                selectProfileTab();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a view has focus, a touch release hides the keyboard and returns that result
        // instead of calling super. An activity gets only the touches that no view consumed.
        if (getCurrentFocus() != null && event.getAction() == MotionEvent.ACTION_UP) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }
}
