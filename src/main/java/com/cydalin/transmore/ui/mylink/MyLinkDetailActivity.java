/*
 * Shows the details of one shared link, taken from the MyLinkInfo passed in the intent under
 * "link_detail_info": uploader name, remaining time or upload date, file count, total size and the
 * file list. initViews asks for storage permission and reads the link, then either sets up the
 * list or closes the screen. initData fills the views, and the injected adapter and activity are
 * used throughout. Tapping download-all checks the network, asks for consent on mobile data and
 * has the account manager check the link. On success it hands the same MyLinkInfo to
 * DownLoadLinkActivity and closes this screen.
 */
package com.cydalin.transmore.ui.mylink;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.R;
import com.cydalin.transmore.logic.bean.MyLinkInfo;
import com.cydalin.transmore.logic.bean.UserInfoBean;
import com.cydalin.transmore.ui.adapter.LinkDetailListAdapter;
import com.cydalin.transmore.ui.base.BaseActivity;
import com.cydalin.transmore.widget.WrapContentLinearLayoutManager;

import app.account.AccountManager;

import app.format.FileUtils;

import app.util.AppHelper;
import app.util.AppUtils;
import app.util.DialogManager;
import app.util.NetworkUtils;

import callback.PermissionCallback;
import callback.ResultCallback;

import java.util.HashMap;
import java.util.Map;

public class MyLinkDetailActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.iv_back) ImageView mIvBack;
    @BindView(R.id.iv_right) ImageView mCircleImageView;
    @BindView(R.id.tv_file_name) TextView mTvFileName;
    @BindView(R.id.tv_file_desc) TextView mTvFileDesc;
    @BindView(R.id.tv_download_all) TextView mTvDownload;
    @BindView(R.id.rcv_list_show)RecyclerView mRecyclerView;
    @BindView(R.id.tv_count) TextView mTvFileCount;
    @BindView(R.id.tv_size) TextView mTvFileSize;
    private MyLinkInfo linkInfo;
    /**
     * Injected. When the list is set up it gets the link's object prefix as its search key, and in
     * initData it gets the link's uploaded files as items.
     */
    LinkDetailListAdapter adapter;

    /**
     * Injected Activity, used as context for the layout manager, the account manager, the network
     * check and the mobile-data dialog.
     */
    Activity activity;

    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Holds the last answer to the storage request made in initViews: false until granted, and set
     * back to false on a denial.
     */
    private boolean storagePermissionGranted = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_link_detail2;
    }

    @Override
    public void initViews() {
        // The answer may come later, so the list is set up either way; the download screen asks
        // for storage again before it writes.
        requestAppPermissions(new PermissionCallback() {
            @Override
            public void onGranted() {
                storagePermissionGranted = true;
            }

            @Override
            public void onDenied() {
                showPermissionDialog();
                storagePermissionGranted = false;
            }
        }, STORAGE_PERMISSIONS);
        // With no link in the intent the screen finishes without building the list, and initData
        // returns early.
        linkInfo = (MyLinkInfo)getIntent().getSerializableExtra("link_detail_info");
        if (linkInfo != null) {
            initRecyclerView();
        } else {
            finish();
        }
    }

    private void initRecyclerView() {
        // Vertical list, top to bottom; the next line turns off change animations so that updated
        // rows are redrawn without the change cross-fade.
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // adapter is injected in initInjector, so it must have run before this.
        adapter.setSearchKey(linkInfo.getObject_prefix());
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void initInjector() {
        appComponent.inject(this);
    }

    @Override
    protected void initData() {
        if (linkInfo == null) {
            // initViews found no link and is finishing.
            return;
        }
        // TextUtils.isEmpty treats null as empty, so a missing uploader name shows as blank text.
        mTvFileName.setText(TextUtils.isEmpty(linkInfo.getUpload_client_name()) ? "" : linkInfo.getUpload_client_name());
        // Shows whole hours, then the leftover whole minutes, and drops the seconds: 93784 s gives
        // 26 hours and (93784 - 93600) / 60 = 3 minutes, so "Exp. 26H 3M". A zero expiry shows
        // nothing. The subscriber branches below set the color and, for subscriber 1, replace the
        // text; any other subscriber value keeps this text in its existing color.
        if (linkInfo.getExpire_sec() != 0) {
            int hour = linkInfo.getExpire_sec() / 3600;
            int minute = (linkInfo.getExpire_sec() - hour * 3600) / 60;
            mTvFileDesc.setText("Exp. " + hour + "H " + minute + "M");
        } else {
            mTvFileDesc.setText("");
        }
        UserInfoBean userInfoBean = AccountManager.getInstance(activity).getCachedUserInfo();
        if (userInfoBean == null) {
            // With no cached user the link shows as for a free user.
            userInfoBean = new UserInfoBean();
        }
        if (userInfoBean.getSubscriber() == 0) {
            // 0 免费用户
            if (linkInfo.getExpire_sec() != 0) {
                int hour = linkInfo.getExpire_sec() / 3600;
                int minute = (linkInfo.getExpire_sec() - hour * 3600) / 60;
                // Under 24 hours is shown in red, 24 hours or more in gray, as in the link list.
                if (hour < 24) {
                    // For example, 7200 s gives hour 2, which is red; 86400 s gives hour 24, which
                    // is gray.
                    mTvFileDesc.setTextColor(AppHelper.getContext().getResources().getColor(R.color.cl_exp_red));
                } else if (hour >= 24) {
                    mTvFileDesc.setTextColor(AppHelper.getContext().getResources().getColor(R.color.cl_exp_gray));
                }
                mTvFileDesc.setText("Exp. " + hour + "H " + minute + "M");
            } else {
                mTvFileDesc.setText("");
            }
        } else if (userInfoBean.getSubscriber() == 1) {
            // 1 VIP用户
            String uploadTime = AppUtils.formatTimestamp(linkInfo.getUploaded_time(), "dd/MM/yyyy");
            // Subscribers see the upload date, formatted day/month/year, instead of the remaining
            // time, in the red color.
            mTvFileDesc.setText(AppHelper.getString(R.string.uploaded_prompt) + " " + uploadTime);
            mTvFileDesc.setTextColor(AppHelper.getContext().getResources().getColor(R.color.cl_exp_red));
        }
        // The count is joined to the Global_count string with no space between them.
        mTvFileCount.setText(linkInfo.getFiles_count() + getResources().getString(R.string.Global_count));
        // files_size holds the total as a string; it must parse as a decimal long, or parseLong
        // throws NumberFormatException.
        mTvFileSize.setText(FileUtils.formatFileSize(Long.parseLong(linkInfo.getFiles_size())));
        // Hands the link's uploaded files to the adapter and redraws the whole list.
        adapter.setItems(linkInfo.getUpload_files());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initListeners() {
        mIvBack.setOnClickListener(this);
        mTvDownload.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_download_all:
                if (!NetworkUtils.isNetworkConnected()) {
                    showMessage(getString(R.string.text_network_disabled));
                    // The early return skips the tracking call at the end of the method, so the
                    // click is tracked here as well.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // On mobile data the user is asked first; on Wi-Fi (or any other network) it starts.
                if (NetworkUtils.isMobileConnected(activity)) {
                    // Only a true result starts the download; a false answer or an error leaves
                    // the screen as it is.
                    DialogManager.getInstance().showMobileDialog(activity, new ResultCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean result) {
                            if (result) {
                                downloadLink();
                            }
                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
                } else {
                    downloadLink();
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void downloadLink() {
        // AccountManager checks the link by its id first. Code 200 lets the download go ahead, and
        // any other code is shown to the user as an expired link.
        AccountManager.getInstance(activity).checkLink(linkInfo.getId(), new AccountManager.ResponseCallback() {
            @Override
            public void onResponse(Object object, final int code) {
                if (code == 200) {
                    Map<String, String> bundle = new HashMap<>();
                    bundle.put("Receive_LinkFrom", "AppInside");
                    AppUtils.trackEventProperties("LinkProcess", bundle);
                    // The download screen gets the same MyLinkInfo under the same key, and this
                    // screen finishes so that Back skips it.
                    startActivityWithExtras(DownLoadLinkActivity.class, "link_detail_info", linkInfo);
                    finish();
                } else {
                    showMessage(getString(R.string.expired_link));
                }
            }
        });
    }
}
