/*
 * Home screen with a side drawer, feature buttons and an account/VIP panel. onCreate sets the
 * layout and calls initViews, which binds the clicks to onClick and draws the first account state.
 * onClick either opens a feature screen directly or, for login and upgrade flows, starts screens
 * for a result with codes 10003, 10004 and 10005, which onActivityResult turns into follow-up
 * steps. refreshUserState reads the cached user info from AccountManager to pick the logged-in or
 * logged-out look and the VIP or upgrade banner. A handler repeats requestLoginInfo until
 * onDestroy clears it.
 */
package com.cydalin.drfoneapp;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.AccountManager;
import app.format.Logger;
import app.util.DialogManager;
import app.util.PreferenceHelper;
import app.util.Tracker;

import com.cydalin.transmore.logic.bean.UserInfoBean;
import com.cydalin.drfoneapp.ui.activity.DFLoginActivity;
import com.cydalin.drfoneapp.ui.activity.DeepRecoveryScanInfoActivity;
import com.cydalin.drfoneapp.ui.activity.NanoMainActivity;
import com.cydalin.drfoneapp.ui.activity.RootedRecoveryActivity;
import com.cydalin.drfoneapp.ui.activity.VLMainActivity;
import com.cydalin.mobilego.welcome;
import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.ui.TransferHomeActivity;
import com.cydalin.transmore.ui.user.AboutActivity;
import com.cydalin.transmore.ui.user.VipActivity;

public class PDFMainActivity extends DFBaseActivity implements View.OnClickListener {
    /**
     * Created in onCreate and cleared in onDestroy; it carries only the periodic login refresh.
     */
    private Handler handler;
    private TextView userNameView;
    TextView upgradeView, vipView, vipTipView, logoutView;
    ImageView headerImage, titleIcon;

    private Toolbar toolbar;
    /**
     * 侧滑菜单
     */
    private DrawerLayout drawerLayout;
    RelativeLayout vipBackground;

    protected void initViews() {
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect on API
        // 21 and up, and alpha 0 makes the bar fully transparent.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.argb(0, 246, 246, 246));
        }
        userNameView = (TextView) findViewById(R.id.tv_user_name);
        upgradeView = (TextView) findViewById(R.id.tv_upgrade);
        vipView = (TextView) findViewById(R.id.tv_vip);
        vipTipView = (TextView) findViewById(R.id.tv_vip_tip);

        toolbar = (Toolbar)findViewById(R.id.toolBar);
        //标题
        toolbar.setTitle("");

        drawerLayout = (DrawerLayout)findViewById(R.id.drawer);

        // The toggle ties the drawer state to the toolbar; the two strings are its accessibility
        // descriptions for opening and closing.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.common_open_on_phone, R.string.email_content);

        mDrawerToggle.syncState();

        // Removing the navigation icon after syncState hides the toggle's button, so the drawer
        // opens by swiping or through titleIcon's click in onClick.
        toolbar.setNavigationIcon(null);
        drawerLayout.setDrawerListener(mDrawerToggle);

        titleIcon = (ImageView) findViewById(R.id.iv_title_icon);

        findViewById(R.id.main_drawer_famisafe).setOnClickListener(this);
        findViewById(R.id.main_drawer_setting).setOnClickListener(this);
        findViewById(R.id.main_drawer_about_us).setOnClickListener(this);
        findViewById(R.id.tv_storage_tips).setOnClickListener(this);
        findViewById(R.id.main_drawer_rate_us).setOnClickListener(this);
        findViewById(R.id.main_drawer_share).setOnClickListener(this);
        findViewById(R.id.main_drawer_feedback).setOnClickListener(this);
        findViewById(R.id.main_drawer_support).setOnClickListener(this);

        headerImage = (ImageView) findViewById(R.id.iv_header);
        headerImage.setOnClickListener(this);
        vipBackground = (RelativeLayout) findViewById(R.id.rl_vip_bg);

        titleIcon.setOnClickListener(this);
        findViewById(R.id.btnBasicRecovery).setOnClickListener(this);
        LinearLayout btnTransfer = (LinearLayout)findViewById(R.id.btnTransfer);
        btnTransfer.setOnClickListener(this);
        RelativeLayout btnvlocation = (RelativeLayout) findViewById(R.id.btnvlocation);
        btnvlocation.setOnClickListener(this);
        findViewById(R.id.btn_wifitransfer).setOnClickListener(this);
        findViewById(R.id.btnTransfer).setOnClickListener(this);
        findViewById(R.id.btnMobilego).setOnClickListener(this);
        RelativeLayout btnSwitch = (RelativeLayout)findViewById(R.id.btnSwitch);
        btnSwitch.setOnClickListener(this);
        findViewById(R.id.btnBackup).setOnClickListener(this);
        findViewById(R.id.btnPcontrol).setOnClickListener(this);
        upgradeView.setOnClickListener(this);
        userNameView.setOnClickListener(this);
        logoutView = (TextView)findViewById(R.id.tv_logout);
        // Logout does nothing when no account name is stored; otherwise it shows a centered dialog
        // whose exit and cancel views are wired below.
        logoutView.setOnClickListener(v->{
            try {
                if (TextUtils.isEmpty(AccountManager.getInstance(DrfoneApplication.getAppContext()).getAccount())) {return;}
                View bottomView = DialogManager.getInstance().showCenteredDialog(PDFMainActivity.this, R.layout.logout_bottom_dialog);
                TextView mExitView = (TextView) bottomView.findViewById(R.id.tv_exit);
                TextView mCancel = (TextView) bottomView.findViewById(R.id.tv_cancel);
                mExitView.setOnClickListener(v1->{
                    // The main program's sign-out: the user's data goes with the login.
                    MyApplication.getInstance().logout();

                    // Clears the stored login, the account name, the purchase marker and the
                    // avatar, then closes the dialog before the screen is redrawn.
                    AccountManager.getInstance(DrfoneApplication.getAppContext()).clearLoginInfo();
                    AccountManager.getInstance(DrfoneApplication.getAppContext()).setAccount("");
                    PreferenceHelper.getInstance(DrfoneApplication.getAppContext()).putString("purchase_sub", "");
                    PreferenceHelper.getInstance(DrfoneApplication.getAppContext()).putString("user_avatar", "");
                    DialogManager.getInstance().cancelDialog();

                    // With -1 the redraw depends only on what AccountManager now caches, so an
                    // emptied cache gives the logged-out look and the upgrade banner.
                    PDFMainActivity.this.refreshUserState(-1);
                });
                mCancel.setOnClickListener(v1 -> DialogManager.getInstance().cancelDialog());

            } catch (Exception e) {
                // Any failure while building the dialog is printed and dropped, and the screen
                // stays as it was.
                e.printStackTrace();
            }
        });


        // First draw of the account panel; onResume draws it again.
        refreshUserState(-1);


        // These three entries get their visibility here, whatever the layout declares.
        btnvlocation.setVisibility(View.GONE);

        btnTransfer.setVisibility(View.VISIBLE);

        btnSwitch.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so a cancelled login or purchase screen runs the same case as
        // a completed one.
        Logger.log("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        switch (requestCode){
            case 10002:
                initData();
                break;
            // Back from a login opened by the header, the user name or the upgrade text: the panel
            // is redrawn, and a user who is now cached but has subscriber 0 goes straight on to
            // the VIP screen, whose result returns as 10005.
            case 10003:
                refreshUserState(-1);
                UserInfoBean bean = AccountManager.getInstance(DrfoneApplication.getAppContext()).getCachedUserInfo();
                if (bean != null && bean.getSubscriber() == 0) {
                    startActivityForResult(new Intent(DrfoneApplication.getAppContext(), VipActivity.class), 10005);
                }
                break;
            // Back from a login opened by the transfer button: if login left cached user info, the
            // transfer screen opens as first asked; otherwise nothing more happens.
            case 10004:
                bean = AccountManager.getInstance(DrfoneApplication.getAppContext()).getCachedUserInfo();
                refreshUserState(-1);
                if (bean != null) {
                    startActivity(new Intent(DrfoneApplication.getAppContext(), TransferHomeActivity.class));
                }
                break;
            case 10005:
                // The flag comes with the result; without that extra it is -1.
                int flag = data != null ? data.getIntExtra("UserInfoBean", -1) : -1;
                // For example, a flag of 1 forces the VIP look even when the cached subscriber
                // value is not 1.
                refreshUserState(flag);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // One Intent serves all cases; the feature cases fill it with setClass and extras, while
        // the store, share and login cases build their own.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_title_icon:
            {
                // The title icon toggles the start drawer, the only tap that opens it, because
                // initViews removed the toolbar's icon.
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
                break;
            }
            case R.id.main_drawer_rate_us:
            {
                Uri uri = Uri.parse("market://details?id=" + DrfoneApplication.getAppContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.main_drawer_share:
            {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"Drfone");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
            }
            case R.id.main_drawer_about_us: {
                startActivityWithExtras(AboutActivity.class);
                break;
            }
            case R.id.btnvlocation: {
                intent.setClass(PDFMainActivity.this, VLMainActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.tv_storage_tips:
                startActivityWithExtras(VipActivity.class, "purchase_source", "Settings");
                break;

            case R.id.btnBasicRecovery:
                Tracker.getInstance().logEvent("ClickRecovery");
                intent.setClass(PDFMainActivity.this, RootedRecoveryActivity.class);

                startActivity(intent);
                break;
            case R.id.btnBackup:
                Tracker.getInstance().logEvent("ClickBackup");
                // btnBackup and btnSwitch open the same screen and differ only in the "type"
                // extra, "backup" or "clone".
                intent.putExtra("type", "backup");
                intent.setClass(PDFMainActivity.this, DeepRecoveryScanInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.btnSwitch:
                Tracker.getInstance().logEvent("ClickSwitch");
                intent.putExtra("type", "clone");
                intent.setClass(PDFMainActivity.this, DeepRecoveryScanInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.btnPcontrol:
                Tracker.getInstance().logEvent("ClickParentalControl");
                try {
                    // A web store link, so any browser can handle it; the catch covers a device
                    // with no handler at all.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cydalin.famisafe"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnMobilego:
                Tracker.getInstance().logEvent("ClickMobileGo");
                intent.setClass(PDFMainActivity.this, welcome.class);
                startActivity(intent);
                break;
            case R.id.btnTransfer:
                Tracker.getInstance().logEvent("ClickTransMore");
                // Cached user info counts as logged in; without it, login starts with 10004 so
                // that onActivityResult can go on to the transfer screen.
                if (AccountManager.getInstance(DrfoneApplication.getAppContext()).getCachedUserInfo() != null) {
                    startActivity(new Intent(DrfoneApplication.getAppContext(), TransferHomeActivity.class));
                } else {
                    startActivityForResult(new Intent(DrfoneApplication.getAppContext(), DFLoginActivity.class), 10004);
                }
                break;
            case R.id.btn_wifitransfer:
                Tracker.getInstance().logEvent("ClickWiFiTransfer");
                intent.setClass(PDFMainActivity.this, NanoMainActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_header:{
                // Only a logged-out user (empty account name) is sent to login; for a logged-in
                // user the tap does nothing.
                if (TextUtils.isEmpty(AccountManager.getInstance(DrfoneApplication.getAppContext()).getAccount())){
                    startActivityForResult(new Intent(DrfoneApplication.getAppContext(), DFLoginActivity.class), 10003);
                }
                break;
            }
            case R.id.tv_user_name:
            // A logged-in non-subscriber goes to VIP with 10005 and a subscriber's tap does
            // nothing; with no cached user, login starts with 10003, which can then lead on to VIP
            // in onActivityResult.
            case R.id.tv_upgrade:{
                UserInfoBean info = AccountManager.getInstance(DrfoneApplication.getAppContext()).getCachedUserInfo();
                if (info != null){
                    if (info.getSubscriber() == 0){
                        startActivityForResult(new Intent(DrfoneApplication.getAppContext(), VipActivity.class), 10005);
                    }
                } else {
                    startActivityForResult(new Intent(DrfoneApplication.getAppContext(), DFLoginActivity.class), 10003);
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addDataScheme("file");

        // The layout is set before initViews so that each findViewById there finds its view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_pdf);
        initViews();
        initData();
        // Refresh the login info every 25 minutes, until onDestroy
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PDFMainActivity.this.requestLoginInfo();
                // Re-posting the same Runnable from inside run keeps the cycle going; 30*50000 is
                // 1,500,000 ms.
                handler.postDelayed(this, 30*50000);
            }
        }, 30*50000);
    }
    private void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every callback and message, including the next scheduled refresh.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        return super.dispatchKeyEvent(event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume redraws the account panel from the cache, asks the base class for fresh
        // login info and hides the keyboard.
        refreshUserState(-1);
        requestLoginInfo();
        hideKeyboard();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    /**
     * A flag of 1 means the caller reports an active subscription; any other value leaves the
     * decision to the cached bean.
     */
    private void refreshUserState(int flag) {
        UserInfoBean bean = AccountManager.getInstance(DrfoneApplication.getAppContext()).getCachedUserInfo();
        Logger.log("subscriber: " + flag);
        // The account name shows only when a cached user exists; logged out, the name is empty and
        // blue, and the logout view is INVISIBLE, so it keeps its space.
        if (bean != null) {
            userNameView.setText(AccountManager.getInstance(DrfoneApplication.getAppContext()).getAccount());
            headerImage.setImageResource(R.drawable.avatar48_login);
            userNameView.setTextColor(Color.BLACK);
            titleIcon.setImageResource(R.drawable.avatar48_login);
            logoutView.setVisibility(View.VISIBLE);
        } else {
            userNameView.setText("");
            headerImage.setImageResource(R.drawable.avatar48_logout);
            userNameView.setTextColor(ContextCompat.getColor(DrfoneApplication.getAppContext(), R.color.blue));
            titleIcon.setImageResource(R.drawable.avatar48_logout);
            logoutView.setVisibility(View.INVISIBLE);
        }
        // The upgrade look is used only when flag is not 1 and there is no cached user or its
        // subscriber is not 1; for example, flag -1 with subscriber 0 clears purchase_sub, shows
        // the upgrade prompt and returns.
        if (flag != 1) {
            if (bean == null || bean.getSubscriber() != 1) {
                PreferenceHelper.getInstance(DrfoneApplication.getAppContext()).putString("purchase_sub", "");
                upgradeView.setVisibility(View.VISIBLE);
                vipView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.vip_no), null, null, null);
                vipTipView.setText(R.string.df_vip_tip_upgrade);
                vipBackground.setBackgroundResource(R.drawable.bg_upgrade_df);
                return;
            }
        }
        // Reached with flag 1 or with a cached subscriber equal to 1: the upgrade prompt is hidden
        // and the VIP icon, tip and background are shown.
        upgradeView.setVisibility(View.GONE);
        vipView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_vip), null, null, null);
        vipTipView.setText(R.string.df_vip_tip);
        vipBackground.setBackgroundResource(R.drawable.bg_vip_df);
    }
}
