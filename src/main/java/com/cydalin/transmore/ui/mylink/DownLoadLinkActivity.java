/*
 * Downloads each file of a shared link to local storage while showing progress, then records the
 * outcome as a task row. initViews reads the MyLinkInfo from the "link_detail_info" extra and
 * fills in the name and size. initData checks the network, free storage and storage permissions
 * before starting a DownloadTask. That background task fetches the files one by one in list order
 * through OssHelper, publishes overall percent progress, marks each file's status and writes a row
 * through MyApplication.getTaskDao(). The finished flag gates finish(): until it is set, any
 * attempt to close shows a confirm dialog instead.
 */
package com.cydalin.transmore.ui.mylink;

import app.format.FileUtils;
import app.format.OssHelper;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.DialogManager;
import app.util.NetworkUtils;
import app.format.PathUtils;
import app.util.PreferenceHelper;
import util.SelectionManager;
import app.util.StorageUtils;

import app.format.Logger;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.data.TaskDBInfo;
import com.cydalin.transmore.logic.bean.MyLinkInfo;
import com.cydalin.transmore.ui.base.BaseActivity;

import callback.PermissionCallback;
import callback.ResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DownLoadLinkActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Requested in initData. The download starts only from the onGranted callback.
     */
    public static final String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};
    @BindView(R.id.tv_detail_name)
    TextView mTvDetailName;
    @BindView(R.id.tv_detail_size)
    TextView mTvDetailSize;
    @BindView(R.id.progress)
    ProgressBar mProgressBar;
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.btn_cancel)
    Button mBtnCancel;
    @BindView(R.id.tv_process)
    TextView tv_process;
    @BindView(R.id.iv_updloading)
    ImageView ivUpdloading;
    Activity activity;
    @BindView(R.id.iv_file_cover)
    ImageView mIvFileCover;
    @BindView(R.id.tvTitle)
    TextView mTvTitle;
    private MyLinkInfo linkInfo;
    DownloadTask downloadTask;
    /**
     * Set once the activity may close without asking: when the link is missing or empty, after a
     * cancel, or when the task completes.
     */
    private boolean finished = false;

    /**
     * Total bytes of all files, parsed from files_size. It is the denominator for the progress
     * percent and is compared with free storage before starting.
     */
    private long totalSize;

    /**
     * Sets finished after cancelling, so the finish() that follows in the confirm callback closes
     * directly instead of reopening the dialog.
     */
    private void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        finished = true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_link;
    }

    @Override
    public void initInjector() {
        appComponent.inject(this);
    }

    @Override
    public void initListeners() {
        mIvClose.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    /**
     * Closes only when finished is set; otherwise it asks for confirmation. The confirm path sets
     * finished through cancelDownload and then calls finish again.
     */
    @Override
    public void finish() {
        if (finished) {
            super.finish();
        } else {
            showExitDialog();
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.btn_cancel:
                showExitDialog();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void initViews() {
        mTvTitle.setText(R.string.download_my_link);
        linkInfo = (MyLinkInfo) getIntent().getSerializableExtra("link_detail_info");

        // A missing link, or one with no files, closes at once without the confirm dialog, because
        // finished is set first.
        if (linkInfo == null || PreferenceHelper.isListEmpty(linkInfo.getUpload_files())) {
            finished = true;
            finish();
            return;
        }
        // Throws NumberFormatException if files_size is not a decimal integer.
        totalSize = Long.parseLong(linkInfo.getFiles_size());
        mProgressBar.setMax(100);
        mTvDetailName.setText(linkInfo.getLink_name());
        mTvDetailSize.setText(FileUtils.formatFileSize(Long.parseLong(linkInfo.getFiles_size())));

        FileUtils.fileExists(PathUtils.getThumbPath(0L) + linkInfo.getId());

        Glide.with(this).asGif().load(R.drawable.icon_link_download).into(ivUpdloading);

    }


    @Override
    protected void initData() {
        if (linkInfo == null) {
            // initViews found no link and is finishing.
            return;
        }
        // Repeats the initViews guard, so no task starts for a link with no files.
        if (PreferenceHelper.isListEmpty(linkInfo.getUpload_files())) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable()) {
            showMessage(AppHelper.getString(R.string.text_network_disabled));
            return;
        }
        // Not enough free space: the dialog offers to open this app's system settings page, and
        // the download is not started.
        if (totalSize > StorageUtils.getAvailableStorage()) {
            DialogManager.getInstance().showConfirmDialog(activity, AppHelper.getString(R.string.storage_low_title), AppHelper.getString(R.string.bt_clear_cache_warning_content), AppHelper.getString(R.string.text_button_yes), AppHelper.getString(R.string.bt_clear_cache_warning_cancel), new ResultCallback<Boolean>() {
                @Override
                public void onResult(Boolean result) {
                    if (result) {
                        Intent manage = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        manage.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(manage);
                    }
                }

                @Override
                public void onError(String msg) {

                }
            });
            return;
        }

        requestAppPermissions(new PermissionCallback() {
            @Override
            public void onGranted() {

                downloadTask = new DownloadTask();
                downloadTask.execute();
            }

            @Override
            public void onDenied() {
                showPermissionDialog();

            }
        }, permissions);

    }


    private void showExitDialog() {
        //取消传输
        DialogManager.getInstance().showConfirmDialog(activity, AppHelper.getString(R.string.cancel_title_link), AppHelper.getString(R.string.cancel_hit_link_receive), AppHelper.getString(R.string.text_button_cancel), AppHelper.getString(R.string.text_button_ok), new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                if (!result) {
                    return;
                }
                cancelDownload();
                finish();

            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    /**
     * Runs the downloads off the main thread. Progress reaches the UI through onProgressUpdate and
     * completion through onPostExecute.
     */
    class DownloadTask extends AsyncTask<String, Integer, Integer> {


        @Override
        protected Integer doInBackground(String... url) {

            long completedBytes = 0;

            int success = 0;
            int total = linkInfo.getUpload_files().size();
            boolean downloadSuccess = true;
            for (int i = 0; i < total; i++) {

                // Checked before each file, so a cancel ends the loop at the next file boundary.
                // The row id is the link id plus the current time in ms, so each attempt on the
                // same link writes its own row.
                if (isCancelled()) {
                    // task type 1005, status 8: download canceled
                    MyApplication.getTaskDao().insertOrReplace(new TaskDBInfo(Long.parseLong(linkInfo.getId()) + System.currentTimeMillis(), 1005, 8, (SelectionManager.INSTANCE.encode(linkInfo))));
                    return 0;
                }

                MyLinkInfo.UploadFilesBean item = linkInfo.getUpload_files().get(i);
                String outputPath = AppUtils.buildOutputPath(linkInfo.getUpload_files().get(i).getName(), linkInfo.getUpload_files().get(i).getType() + "");
                // Bytes of the earlier files, captured for the callback so that progress continues
                // from where the previous file ended.
                long baseBytes = completedBytes;
                // The object key is the link's object_prefix and the file's key joined by "/".
                // downloadObject returns whether the file was saved to outputPath.
                boolean result = OssHelper.downloadObject(getApplicationContext(), String.format("%s/%s", linkInfo.getObject_prefix(), linkInfo.getUpload_files().get(i).getKey()), outputPath, new OSSProgressCallback<GetObjectRequest>() {
                    @Override
                    public void onProgress(GetObjectRequest getObjectRequest, long currentSize, long fileSize) {
                        // Overall percent across all files. Example: with totalSize 200, 100 bytes
                        // of earlier files and currentSize 50, the result is (50 + 100) / 200 *
                        // 100 = 75.
                        publishProgress((int) ((currentSize + baseBytes) * 1.0 / totalSize * 100));
                    }
                });
                if (result) {
                    success++;
                    // Status 3 marks a downloaded file and status 4 a failed one. The statuses are
                    // stored in linkInfo, so they end up in the encoded task row, with the local
                    // path of each downloaded file as its name.
                    item.setStatus(3 + "");
                    item.setName(outputPath);
                } else {
                    item.setStatus(4 + "");
                    downloadSuccess = false;
                }
                // Adds the size declared in the file list, not the bytes actually received, so a
                // failed file still advances the base for the next one.
                completedBytes += Long.parseLong(linkInfo.getUpload_files().get(i).getSize());
            }
            Logger.info(currentActivityName, "doInBackground: downloadSuccessfully" + downloadSuccess + "  count:" + success + " num:" + total);
            // Both conditions hold only when every file succeeded. A single failure writes status
            // 7 instead.
            if (downloadSuccess && success == total) {
                Map<String, String> mLinkProcess = new HashMap<>();
                mLinkProcess.put("DownloadLinkProcess", "DownloadSuccess");
                AppUtils.trackEventProperties("LinkProcess", mLinkProcess);
                // status 6: all files downloaded
                MyApplication.getTaskDao().insertOrReplace(new TaskDBInfo(Long.parseLong(linkInfo.getId()) + System.currentTimeMillis(), 1005, 6, (SelectionManager.INSTANCE.encode(linkInfo))));
            } else {
                // status 7: at least one file failed
                MyApplication.getTaskDao().insertOrReplace(new TaskDBInfo(Long.parseLong(linkInfo.getId()) + System.currentTimeMillis(), 1005, 7, (SelectionManager.INSTANCE.encode(linkInfo))));

            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (isCancelled()) {
                MyApplication.getTaskDao().insertOrReplace(new TaskDBInfo(Long.parseLong(linkInfo.getId()) + System.currentTimeMillis(), 1005, 8, (SelectionManager.INSTANCE.encode(linkInfo))));
            }

            // Posts the integer 2 on the default EventBus to subscribers of Integer events.
            EventBus.getDefault().post(2);

            // Set before finish() so that the activity closes without the confirm dialog.
            finished = true;

            finish();

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Values of 5 or less are shown as 0%, so the bar stays empty until progress passes 5.
            if (progress[0] > 5) {
                mProgressBar.setProgress(progress[0]);
                tv_process.setText(progress[0] + "%");
            } else {
                mProgressBar.setProgress(0);
                tv_process.setText(0 + "%");
            }


        }
    }

}
