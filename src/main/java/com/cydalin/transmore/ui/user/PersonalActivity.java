/*
 * Profile screen that shows the signed-in user's avatar, name, email, membership state and storage
 * use. It links to the avatar, membership, transfer-history, sign-out, feedback, FAQ and about
 * pages. initData chooses between a fresh fetch through AccountManager and the cached profile, and
 * both paths end in bindUserInfo, which fills the views. The screen registers with EventBus in
 * initViews and unregisters in onDestroy; between those, a "refresh_userinfo" event rebinds from
 * the cache. bindUserInfo stores the formatted used storage in mUsedStorage, which the
 * transfer-history dialog later reads.
 */
package com.cydalin.transmore.ui.user;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.logic.bean.UserInfoBean;
import com.cydalin.transmore.ui.base.BaseActivity;
import com.cydalin.transmore.widget.CircleImageView;

import app.format.FileUtils;
import app.format.OssHelper;

import app.account.AccountManager;

import app.util.AppHelper;
import app.util.AppUtils;
import app.util.FileIconLoader;
import app.util.NetworkUtils;
import app.format.PathUtils;
import app.util.PreferenceHelper;
import app.util.SchedulerUtils;
import app.util.DialogManager;

import app.format.Logger;

import web.AgreementType;

import callback.DataCallback;
import callback.PermissionCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 个人中心页
 */
@Deprecated
public class PersonalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both storage permissions are requested together before the transfer-history dialog opens.
     */
    public static final String[] STORAGE_PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};

    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.iv_header)
    CircleImageView mIvHeader;
    @BindView(R.id.tv_nickname)
    TextView mTvNickName;
    @BindView(R.id.tv_email)
    TextView mTvEmail;
    @BindView(R.id.iv_icon_vip)
    ImageView mIvIconVip;
    @BindView(R.id.tv_storage_tips)
    TextView mTvStorageTips;
    Activity mActivity;
    @BindView(R.id.rl_settings)
    RelativeLayout mRlSettings;
    @BindView(R.id.rl_feedback)
    RelativeLayout mRlFeedback;
    @BindView(R.id.rl_faq)
    RelativeLayout mRlFaq;
    @BindView(R.id.rl_about)
    RelativeLayout mRlAbout;
    @BindView(R.id.rl_avatar)
    RelativeLayout mRlAvatar;
    @BindView(R.id.rl_vip)
    RelativeLayout mRlVip;
    @BindView(R.id.rl_transfer_history)
    RelativeLayout mRlTransferHistory;
    @BindView(R.id.tv_vip_limit_time)
    TextView mTvVipLimitTime;

    /**
     * Formatted used-storage text from the last bindUserInfo. It is null until the first binding,
     * and until then onClick passes an empty string instead.
     */
    private String mUsedStorage;

    @Override
    public int getLayoutId() {
        return R.layout.activity_personal;
    }

    @Override
    public void initViews() {
        // This registration pairs with the unregister in onDestroy; onEventMainThread receives
        // events only in between.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initInjector() {
        appComponent.inject(this);
    }

    @Override
    public void initListeners() {
        mIvClose.setOnClickListener(this);
        mRlAvatar.setOnClickListener(this);
        mRlVip.setOnClickListener(this);
        mRlTransferHistory.setOnClickListener(this);
        mRlSettings.setOnClickListener(this);
        mRlFeedback.setOnClickListener(this);
        mRlFaq.setOnClickListener(this);
        mRlAbout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        UserInfoBean userInfoBean = AccountManager.getInstance(mActivity).getCachedUserInfo();

        // A fresh fetch is made whenever the network is up or nothing is cached. The cached copy
        // is shown only when offline with a cache. A failed fetch shows the cache, if any.
        if (userInfoBean == null || NetworkUtils.isNetworkAvailable()) {
            // The callback captures userInfoBean, so onError can still fall back to the copy read
            // before the request was made.
            AccountManager.getInstance(mActivity).refreshUserInfo(new DataCallback<UserInfoBean>() {
                @Override
                public void onSuccess(UserInfoBean data) {
                    bindUserInfo(data);
                }

                @Override
                public void onError(String message) {
                    // the cached profile, when there is one, rather than nothing
                    if (userInfoBean != null) {
                        bindUserInfo(userInfoBean);
                    }
                }
            });
        } else {
            bindUserInfo(userInfoBean);
        }
    }

    /**
     * Fills every profile view from one UserInfoBean; a null bean leaves the views unchanged.
     * getUsername() and getLinks() are dereferenced without checks, so a non-null bean must carry
     * both.
     */
    private void bindUserInfo(UserInfoBean userInfoBean) {
        if (userInfoBean == null) {
            return;
        }

        /**
         * 头像
         * 1.取缓存的图片
         * 2.设置图片
         */
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(AppHelper.getContext());
        // Avatar sources in order of priority: first the path or URL saved under "user_avatar",
        // then an http avatar URL loaded directly, then any other avatar value downloaded through
        // OssHelper to a local file. The saved value wins even when the bean carries a different
        // avatar.
        String avatarUrl = preferenceHelper.getString("user_avatar", "");
        new StringBuilder().append("setData: avatar--").append(avatarUrl).append("--getAvatar--").append(userInfoBean.getAvatar());
        if (!TextUtils.isEmpty(avatarUrl)) {
            FileIconLoader.INSTANCE.load(mIvHeader, avatarUrl, R.color.avatar_placeholder);
        } else {
            if (!TextUtils.isEmpty(userInfoBean.getAvatar())) {
                if (userInfoBean.getAvatar().startsWith("http")) {
                    FileIconLoader.INSTANCE.load(mIvHeader, userInfoBean.getAvatar(), R.color.avatar_placeholder);
                } else {
                    // The download runs on an io thread, and ioToMainTransformer delivers the
                    // result on the main thread. A failed download emits nothing, so the
                    // placeholder stays and nothing is saved, and the next binding tries the
                    // download again.
                    Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                            // 下载头像到本地: 目录 + 用户名.png
                            String pathFile = PathUtils.getCachePath(0L) + userInfoBean.getUsername() + ".png";
                            boolean result = OssHelper.downloadObject(MyApplication.getInstance(), userInfoBean.getAvatar(), pathFile, null);
                            if (result) {
                                emitter.onNext(pathFile);
                            }
                        }
                    }).compose(SchedulerUtils.ioToMainTransformer())
                            .subscribe(new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(String pathFile) {
                                    // avatarUrl is always empty on this branch, so the downloaded
                                    // pathFile is what gets loaded and saved under "user_avatar".
                                    // The saved path lets later bindings skip the download.
                                    if (pathFile != null) {
                                        Logger.e("picTest", "onBindViewHolder: " + pathFile);
                                        FileIconLoader.INSTANCE.load(mIvHeader, TextUtils.isEmpty(avatarUrl) ? pathFile : avatarUrl, R.color.avatar_placeholder);
                                        PreferenceHelper.getInstance(AppHelper.getContext()).putString("user_avatar", TextUtils.isEmpty(avatarUrl) ? pathFile : avatarUrl);
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
            }
        }

        // 用户名以 G 开头时不显示邮箱
        if(!TextUtils.isEmpty(userInfoBean.getNickname())
                || userInfoBean.getUsername().startsWith("G")) {
            mTvNickName.setText(TextUtils.isEmpty(userInfoBean.getNickname()) ? "" : userInfoBean.getNickname());
            if (userInfoBean.getUsername().startsWith("G")){
                mTvEmail.setVisibility(View.GONE);
            } else {
                mTvEmail.setVisibility(View.VISIBLE);
            }
        } else {
            mTvNickName.setText(TextUtils.isEmpty(userInfoBean.getUsername()) ? "" : userInfoBean.getUsername());
            mTvEmail.setVisibility(View.GONE);
        }
        // The email line's text is always set to the username, even when it was just hidden above.
        mTvEmail.setText(TextUtils.isEmpty(userInfoBean.getUsername()) ? "" : userInfoBean.getUsername());
        // Any non-zero subscriber value shows the VIP badge, although only 0 and 1 get a
        // limit-time text below.
        mIvIconVip.setVisibility(userInfoBean.getSubscriber()==0? View.GONE : View.VISIBLE);
        // FileUtils.formatFileSize formats both getUsed() and getAvailable(), and they go into the
        // storage_tips format string as used, then total.
        mUsedStorage = FileUtils.formatFileSize(userInfoBean.getLinks().getUsed());
        String totalStorage = FileUtils.formatFileSize(userInfoBean.getLinks().getAvailable());
        mTvStorageTips.setText(mActivity.getString(R.string.storage_tips, mUsedStorage, totalStorage));
        // Subscriber 0 shows the free membership text and 1 shows "Valid by MM/dd/yyyy" from sub_expires.
        // Any other value leaves the previous text in place.
        if(userInfoBean.getSubscriber() == 0){
            mTvVipLimitTime.setText(getResources().getString(R.string.free_membership));
        } else if(userInfoBean.getSubscriber() == 1){
            mTvVipLimitTime.setText("Valid by " + AppUtils.formatTimestamp(String.valueOf(userInfoBean.getSub_expires()), "MM/dd/yyyy"));
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Every branch falls through to the trackViewOnClick call at the end; ids not listed here
        // do nothing else.
        switch (v.getId()){
            case R.id.iv_close:
                finish();
                break;
            case R.id.rl_avatar:
                startActivityWithExtras(UserAvatarActivity.class);
                break;
            case R.id.rl_vip:
                AppUtils.trackEvent("BuyModule", "Buy_Entrance", "MyVip");
                // The purchase_source extra "Settings" and the tracked event both mark this
                // profile row as the entry point.
                startActivityWithExtras(VipActivity.class, "purchase_source", "Settings");
                break;
            case R.id.rl_transfer_history:
                // The dialog opens only after both storage permissions are granted; a denial shows
                // the permission dialog instead.
                requestAppPermissions(new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        DialogManager.getInstance().showDeleteDialog(mActivity, TextUtils.isEmpty(mUsedStorage) ? "" : mUsedStorage);
                    }

                    @Override
                    public void onDenied() {
                        showPermissionDialog();
                    }
                }, STORAGE_PERMISSIONS);
                break;
            case R.id.rl_settings:
                // v.getContext() is cast to Activity, so this row must be inflated with the
                // activity as its context. The dialog is shown only while that activity is
                // running.
                if (AppUtils.isActivityRunning((Activity) v.getContext())) {
                    // A failure while showing the dialog or looking up its two buttons is caught
                    // below and printed, and the screen is left as it was.
                    try {
                        View dialogView = DialogManager.getInstance().showCenteredDialog(mActivity, R.layout.layout_dialog_delete_hint);
                        TextView mBtnNextDialog = dialogView.findViewById(R.id.btn_next);
                        TextView mTvNoDialog = dialogView.findViewById(R.id.tv_cancel);
                        mBtnNextDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                // Confirming signs out. Login info and app user data are cleared,
                                // and the saved avatar is reset to empty so the next account's
                                // binding does not load this user's picture. The login screen then
                                // opens and the dialog closes.
                                AccountManager.getInstance(AppHelper.getContext()).clearLoginInfo();
                                MyApplication.getInstance().clearUserData();
                                PreferenceHelper.getInstance(AppHelper.getContext()).putString("user_avatar", "");
                                startActivityWithExtras(DrFoneLoginActivity.class);
                                DialogManager.getInstance().cancelDialog();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        mTvNoDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                DialogManager.getInstance().cancelDialog();
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.rl_feedback:
                startActivityWithExtras(FeedBackActivity.class);
                break;
            case R.id.rl_faq:
                // 网址链接访问
                startWebView(AgreementType.FAQ, getResources().getString(R.string.help_and_feedback));
                break;
            case R.id.rl_about:
                startActivityWithExtras(AboutActivity.class);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * EventBus delivers this on the main thread for any posted String. Only "refresh_userinfo"
     * rebinds, using the cached profile without a network fetch, and bindUserInfo ignores a null
     * cache.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String action) {
        if ("refresh_userinfo".equals(action)) {
            UserInfoBean userInfoBean = AccountManager.getInstance(mActivity).getCachedUserInfo();
            bindUserInfo(userInfoBean);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the default EventBus would keep a reference to the destroyed activity and
        // keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }
}
