/*
 * Shows the settings screen. It binds the signed-in user's avatar, nickname and subscription
 * notice, and routes taps on its rows by view id. onCreateView inflates the layout and calls
 * initViews, which finds the views, registers on EventBus and attaches the click listener.
 * initData runs one second later and calls bindUserInfo with cached or refreshed user info.
 * bindUserInfo sets usageText, which the clear-data dialog reads. It also reads and writes the
 * "user_avatar" preference, which logout resets. The activity field is filled by
 * SettingsFragment_MembersInjector.
 */
package app.ui.settings;

import app.format.FileUtils;
import app.format.OssHelper;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.R;
import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.logic.bean.UserInfoBean;
import com.cydalin.transmore.ui.user.AboutActivity;
import com.cydalin.transmore.ui.user.DrFoneLoginActivity;
import com.cydalin.transmore.ui.user.FeedBackActivity;
import com.cydalin.transmore.ui.user.PersonalActivity;
import com.cydalin.transmore.ui.user.VipActivity;
import com.cydalin.transmore.widget.CircleImageView;

import app.format.Logger;

import app.account.AccountManager;

import web.AgreementType;
import callback.PermissionCallback;
import callback.DataCallback;
import fragment.BaseFragment;
import app.apps.SendFileFragment;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.DialogManager;
import app.util.FileIconLoader;
import app.util.NetworkUtils;
import app.format.PathUtils;
import app.util.PreferenceHelper;
import app.util.SchedulerUtils;
import app.util.Tracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Storage write and read permissions. They are requested together before the clear-data dialog
     * is shown.
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Set by SettingsFragment_MembersInjector.injectMembers. It is used as the context for
     * preferences, AccountManager and dialogs, so it must be set before initData or a click runs.
     */
    Activity activity;

    // UI组件声明
    RelativeLayout profileLayout;    // 个人信息布局
    RelativeLayout vipLayout;        // VIP会员布局
    RelativeLayout shareLayout;      // 清理数据布局
    RelativeLayout logoutLayout;     // 退出登录布局
    RelativeLayout feedbackLayout;   // 意见反馈布局
    RelativeLayout privacyLayout;    // 隐私政策布局
    RelativeLayout aboutLayout;      // 关于我们布局
    RelativeLayout rateLayout;       // 给我们评分布局
    RelativeLayout helpLayout;       // 帮助中心布局
    RelativeLayout termsLayout;      // 服务条款布局
    RelativeLayout inviteLayout;     // 邀请好友布局
    CircleImageView avatarImage;     // 用户头像
    TextView vipTag;               // VIP标签
    TextView subscriptionIcon;     // 订阅图标
    TextView subscriptionText;     // 订阅文本
    TextView nicknameText;    // 昵称文本
    /**
     * Null until bindUserInfo runs. The clear-data dialog then receives "" instead.
     */
    private String usageText;         // 使用情况文本
    /**
     * Returns at once on null, because callers pass cached or refreshed info that may be absent.
     * The avatar source is chosen in this order: a cached preference path, a bean avatar starting
     * with "http" loaded directly, or any other non-empty avatar downloaded first. A subscriber
     * value of 0 or 1 picks the notice; any other value leaves those views as they were.
     */
    private void bindUserInfo(UserInfoBean userinfoBean) {
        // 空值检查
        if (userinfoBean == null) {
            return;
        }

        // 获取缓存的头像并处理显示
        String avatar = PreferenceHelper.getInstance(AppHelper.getContext()).getString("user_avatar", "");
        // 用户信息及头像处理
        // A cached "user_avatar" value always wins over the bean's avatar. Logout resets it, so a
        // new remote avatar shows only after that.
        if (!TextUtils.isEmpty(avatar)) {
            // 显示缓存的头像
            FileIconLoader.INSTANCE.load(avatarImage, avatar, R.color.avatar_placeholder);
        } else if (!TextUtils.isEmpty(userinfoBean.getAvatar())) {
            // Also matches "https". Anything else is passed to OssHelper.downloadObject as the
            // object to fetch.
            if (userinfoBean.getAvatar().startsWith("http")) {
                // 加载网络头像
                FileIconLoader.INSTANCE.load(avatarImage, userinfoBean.getAvatar(), R.color.avatar_placeholder);
            } else {
                // 下载头像到本地
                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        // The file name is the username plus ".png" under the cache path. For
                        // username "u1" it ends in "u1.png", so each user keeps one local avatar
                        // file.
                        String strLocalAvatar = PathUtils.getCachePath(0L) + userinfoBean.getUsername() + ".png";
                        // An item is emitted only on a successful download. On false nothing is
                        // emitted and no completion is signalled. A thrown exception is routed by
                        // Observable.create to onError, which ignores it.
                        if (OssHelper.downloadObject(MyApplication.getInstance(), userinfoBean.getAvatar(), strLocalAvatar, null)) {
                            emitter.onNext(strLocalAvatar);
                        }
                    }
                }).compose(SchedulerUtils.<String>ioToMainTransformer())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                            }

                            @Override
                            public void onNext(String s) {
                                if (s != null) {
                                    Logger.e("picTest", "onBindViewHolder: " + s);
                                    // This branch runs only when the cached avatar was empty, so s
                                    // is both loaded and stored. The next bind then takes the
                                    // cached-path branch and skips the download.
                                    FileIconLoader.INSTANCE.load(avatarImage, TextUtils.isEmpty(avatar) ? s : avatar, R.color.avatar_placeholder);
                                    PreferenceHelper.getInstance(AppHelper.getContext())
                                            .putString("user_avatar", TextUtils.isEmpty(avatar) ? s : avatar);
                                }
                            }

                            // Download failures are swallowed, so the avatar view is left as it
                            // was.
                            @Override
                            public void onError(Throwable throwable) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            }
        }

        // 设置用户昵称
        nicknameText.setText(AccountManager.getInstance(getContext()).getDisplayName());

        if (!TextUtils.isEmpty(userinfoBean.getNickname()) || userinfoBean.getUsername().startsWith("G")) {
            userinfoBean.getUsername().startsWith("G");
        }

        // 格式化显示存储空间使用情况
        usageText = FileUtils.formatFileSize(userinfoBean.getLinks().getUsed());
        if (userinfoBean.getSubscriber() != 0) {
            userinfoBean.getSubscriber();
        }
        // 根据用户订阅状态显示不同的UI
        if (userinfoBean.getSubscriber() == 0) {
            // A free user clears the stored "purchase_sub" marker and sees the VIP tag.
            PreferenceHelper.getInstance(activity).putString("purchase_sub", "");
            vipTag.setVisibility(View.VISIBLE);
            subscriptionIcon.setCompoundDrawablesWithIntrinsicBounds(SettingsFragment.this.getResources().getDrawable(2131231110), null, null, null); // 设置左侧图标
            String msg = getString(2131755289);
            String needReplaceText = getString(2131755355);
            SpannableString mSpannableString = new SpannableString(msg);
            // start is where the highlighted phrase begins in msg, and the colour span covers
            // start up to start plus its length. For example, a phrase found at index 10 with
            // length 4 is coloured over characters 10 to 13.
            int start = msg.indexOf(needReplaceText);
            mSpannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MyApplication.appContext, 2131099891)), start, start + needReplaceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            subscriptionText.setText(mSpannableString);
        } else if (userinfoBean.getSubscriber() == 1) {
            // For a subscriber this stores "Subscriber=1".
            PreferenceHelper.getInstance(activity).putString("purchase_sub", "Subscriber=" + userinfoBean.getSubscriber());
            // Subscribers no longer see the VIP tag, so the tag's purchase shortcut is hidden too.
            vipTag.setVisibility(View.GONE);
            subscriptionIcon.setCompoundDrawablesWithIntrinsicBounds(SettingsFragment.this.getResources().getDrawable(2131230984), null, null, null); // 设置左侧图标
            String msg = getString(2131755290);
            String needReplaceText = getString(2131755356);
            SpannableString mSpannableString = new SpannableString(msg);
            int start = msg.indexOf(needReplaceText);
            mSpannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MyApplication.appContext, 2131099891)), start, start + needReplaceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            subscriptionText.setText(mSpannableString);
        }
    }

    @Override
    public int getLayoutId() {
        // onCreateView inflates this layout.
        return R.layout.fragment_settings;
    }

    @Override
    public void initInjector() {
        fragmentComponent.inject(this);
    }

    @Override
    public void initViews(View view) {
        // 注册事件总线
        // Registered once per view; onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            // Registration depends on the isRegistered check, and onDestroyView undoes it. Without
            // the check, a second initViews on the same instance would register twice.
            EventBus.getDefault().register(this);
        }

        // 初始化各个布局组件
        profileLayout = view.findViewById(R.id.rlUserProfile);
        avatarImage = view.findViewById(R.id.ivAvatar);
        vipLayout = view.findViewById(R.id.layVip);
        shareLayout = view.findViewById(R.id.rlClearData);
        logoutLayout = view.findViewById(R.id.rlLogout);
        feedbackLayout = view.findViewById(R.id.rlFeedback);
        privacyLayout = view.findViewById(R.id.rlPrivacy);
        aboutLayout = view.findViewById(R.id.rlAbout);
        rateLayout = view.findViewById(R.id.rate);
        helpLayout = view.findViewById(R.id.rlHelp);
        termsLayout = view.findViewById(R.id.rlTerms);
        inviteLayout = view.findViewById(R.id.rlInviteFriend);

        vipTag = view.findViewById(R.id.tvIconVIP);
        subscriptionIcon = view.findViewById(R.id.ivNoticeIcon);
        subscriptionText = view.findViewById(R.id.tvNoticeText);
        nicknameText = view.findViewById(R.id.tvUserName);
        // Must come after every findViewById above, because initListeners dereferences each of
        // these fields.
        initListeners();
    }


    @Override
    public void initListeners() {
        // 设置点击监听器
        profileLayout.setOnClickListener(this);
        vipLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        // The tag shares the VIP row's branch in onClick, so tapping either opens the purchase
        // screen.
        vipTag.setOnClickListener(this);
    }

    @SensorsDataInstrumented
    @Override

    public void onClick(View v) {
        // Exactly one branch matches per id, and every path, including an unmatched id, reaches
        // trackViewOnClick at the end.
        int id = v.getId();
        if (id == R.id.layVip || id == R.id.tvIconVIP) {

            AppUtils.trackEvent("BuyModule", "Buy_Entrance", "MyVip");
            // 跳转到VIP会员界面
            Tracker.getInstance().track("PurchaseDisplay", "source", "Settings");
            // The source "Settings" is both tracked and passed on as the purchase_source extra.
            openActivity(VipActivity.class, "purchase_source", "Settings");
        } else if (id == R.id.rlClearData) {
            // 申请存储权限
            requestAppPermissions(new PermissionCallback() {
                @Override
                public void onDenied() {
                    // On denial the clear-data dialog is not shown.
                    showPermissionDialog();
                }

                // Reads usageText at grant time, so a bind that has not finished yet yields an
                // empty size string.
                @Override
                public void onGranted() {
                    // 显示删除数据对话框
                    DialogManager.getInstance().showDeleteDialog(activity, TextUtils.isEmpty(usageText) ? "" : usageText);
                }
            }, PERMISSIONS);

        } else if (id == R.id.rlLogout) {
            // 处理退出登录操作
            if (AppUtils.isActivityRunning((Activity) v.getContext())) {
                // The confirm dialog is built only while the hosting activity is running. Any
                // exception while building it is printed, and no dialog appears.
                try {
                    // 显示确认对话框
                    View view1 = DialogManager.getInstance().showCenteredDialog(activity, R.layout.layout_dialog_logout);
                    TextView tvOk = view1.findViewById(R.id.tv_dialog_confirm);
                    TextView tvCancel = view1.findViewById(R.id.tv_dialog_cancel);
                    tvOk.setOnClickListener(new View.OnClickListener() {
                        @SensorsDataInstrumented
                        @Override

                        public void onClick(View v) {
                            // The static instance may not exist, hence the null check before
                            // refreshing it.
                            if (SendFileFragment.instance != null) {
                                SendFileFragment.instance.updateFloatView();
                                SendFileFragment.instance.refreshFragments();
                            }
                            // 清除登录信息并跳转到登录页面
                            AccountManager.getInstance(AppHelper.getContext()).clearLoginInfo();
                            MyApplication.getInstance().logout();
                            // Clears the cached avatar. bindUserInfo prefers this value, so
                            // otherwise the next account would show the previous user's picture.
                            PreferenceHelper.getInstance(AppHelper.getContext()).putString("user_avatar", "");
                            openActivity(DrFoneLoginActivity.class);
                            // The dialog is closed only after the login screen has been started.
                            DialogManager.getInstance().cancelDialog();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });

                    tvCancel.setOnClickListener(new View.OnClickListener() {

                        @SensorsDataInstrumented
                        @Override
                        public void onClick(View v) {
                            DialogManager.getInstance().cancelDialog();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (id == R.id.rlFeedback) {
            // 意见反馈与隐私政策
            openActivity(FeedBackActivity.class);
        } else if (id == R.id.rlUserProfile) {
            openActivity(PersonalActivity.class);
        } else if (id == R.id.rlPrivacy) {
            // Privacy, help and terms all go through startWebView, differing only in AgreementType
            // and title.
            startWebView(AgreementType.PROTOCOL, getResources().getString(R.string.settings_privacy_title));
        } else if (id == R.id.rlAbout) {
            // 关于界面、帮助中心与服务中心
            Tracker.getInstance().setSource("");
            openActivity(AboutActivity.class);
        } else if (id == R.id.rlHelp) {
            startWebView(AgreementType.HELP, getResources().getString(R.string.settings_help_title));
        } else if (id == R.id.rlTerms) {
            startWebView(AgreementType.SERVICE, getResources().getString(R.string.settings_terms_title));
        } else if (id == R.id.rate) {
            Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // With no app to handle the link, the exception is caught and printed, and nothing
                // else happens.
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                // 未找到应用市场
                e.printStackTrace();
            }
        } else if (id == R.id.rlInviteFriend) {
            // 与系统分享有关
            Intent textIntent = new Intent();
            // Shares the app name as plain text, without a chooser and without catching
            // ActivityNotFoundException.
            textIntent.setAction(Intent.ACTION_SEND);
            textIntent.putExtra(Intent.EXTRA_TEXT, getContext().getString(R.string.app_name));
            textIntent.setType("text/plain");
            // Unlike the rate branch, a missing handler here is not caught.
            startActivity(textIntent);
        }
        // The analytics call runs for every click after its branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void initData() {
        // Cached info is used only while offline. When online, or when there is no cache, the info
        // is refreshed, even if a cached copy exists.
        UserInfoBean userinfoBean = AccountManager.getInstance(activity).getCachedUserInfo();
        if (userinfoBean != null && !NetworkUtils.isNetworkAvailable()) {
            bindUserInfo(userinfoBean);
        } else {
            // 刷新用户信息
            AccountManager.getInstance(activity).refreshUserInfo(new DataCallback<UserInfoBean>() {
                @Override
                public void onSuccess(UserInfoBean object) {
                    // A null result is harmless, because bindUserInfo returns at once.
                    bindUserInfo(object);
                }

                // Refresh errors are ignored, so the screen keeps whatever it showed before.
                @Override
                public void onError(String error) {
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to container; the fragment framework attaches the returned view.
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        // Runs initData 1000 ms later on this thread's looper. By then initView has found every
        // view that bindUserInfo writes to. onDestroyView drops it if the view goes first.
        initDataHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler's looper, so bindUserInfo touches the views on that thread.
                initData();
            }
        }, 1000L);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        resumeLoad();
    }


    /**
     * Delivered on the main thread. Only the "refresh_userinfo" string triggers a rebind from
     * cache, and a missing cache makes bindUserInfo return.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        if ("refresh_userinfo".equals(event)) {
            bindUserInfo(AccountManager.getInstance(activity).getCachedUserInfo());
        }
    }

    /**
     * Created without a Looper argument, so it uses the looper of the thread that constructs the
     * fragment.
     */
    private final Handler initDataHandler = new Handler();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null token removes every pending callback, including the delayed initData, so it
        // cannot bind into a destroyed view.
        initDataHandler.removeCallbacksAndMessages(null);
        // Pairs with the guarded register in initViews, so a new view can register again.
        EventBus.getDefault().unregister(this);
    }
}
