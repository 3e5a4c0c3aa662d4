/*
 * Shows the receive screen for one transfer task and downloads all of its files in the background.
 * Files come either straight from the sender's HTTP server on the local network or from OSS object
 * storage, and the code can wait for the sender to finish uploading first. The task JSON arrives
 * in the intent and is parsed once for the UI and again inside FileDownloadTask, whose
 * doInBackground picks the route, reports progress through publishProgress and stores the outcome
 * as a TaskDBInfo row. A bound WebServer service supplies the local address, EventBus
 * TransferFileStatus events can update progress or end the screen early, and finishOnExit decides
 * whether finish() closes or asks to cancel.
 */
package com.cydalin.transmore.ui.receive;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.google.gson.Gson;
import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.data.TaskDBInfo;
import com.cydalin.transmore.data.TaskInfoResponse;
import com.cydalin.transmore.data.TaskInfoResponseFileInfo;
import com.cydalin.transmore.data.TaskStatusResponse;
import com.cydalin.transmore.data.TaskStatusResponseFile;
import com.cydalin.transmore.data.TransferFileStatus;
import com.cydalin.transmore.data.TransferFilesStatus;
import com.cydalin.transmore.server.WebServer;
import com.cydalin.transmore.ui.base.BaseActivity;

import app.format.FileUtils;
import app.format.HttpUtils;
import app.format.OssHelper;
import app.format.TransferApi;

import app.util.AppUtils;
import app.util.ToastUtils;
import app.util.Tracker;

import app.format.Logger;

import dialog.LoadingDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One activity instance drives one download; the background task, the event handler and the cancel
 * dialog all read the fields below, so they share state across the main thread and the task's
 * worker thread.
 */
public class DownloadFileActivity extends BaseActivity {

    private final int bufferSize = 4096;
    private final int maxBufferSize = 4097;
    @BindView(R.id.download_progress)
    ProgressBar download_progress;
    @BindView(R.id.tv_process)
    TextView tv_process;
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.iv_uploading)
    ImageView ivUpdloading;
    @BindView(R.id.btn_cancel)
    Button mBtnCancel;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    /**
     * Started once in initViews; cancelDownload cancels it with interruption, and its loops check
     * isCancelled between files and polls.
     */
    FileDownloadTask downloadTask;
    LoadingDialog confirmDialog;
    /**
     * Activity-level parse of the task JSON used by the header, the event handler and
     * cancelDownload. FileDownloadTask keeps its own separate parse, so file entries changed by
     * the task are not seen here, and changes made here are not seen by the task.
     */
    TaskInfoResponse taskInfo;
    private String taskInfoJson;
    private String taskType;
    private String source;
    private String localIp;
    private ImageView thumbView;
    /**
     * Gate checked by finish(): while false, a close request turns into the cancel confirmation;
     * every path that really ends the screen sets it to true first.
     */
    private boolean finishOnExit = false;
    /**
     * Set by any TransferFileStatus event on the main thread and read by the background task; once
     * true, waitForUploadDone and the polling loop stop and doInBackground returns -10.
     */
    boolean statusReceived = false;
    /**
     * Highest byte position reported by Processing events; it only grows, so a smaller position
     * arriving later never moves the bar backwards.
     */
    long downloadedBytes = 0;
    /**
     * Null until onServiceConnected runs; doInBackground waits up to about two seconds for it in
     * local mode.
     */
    private WebServer webServer = null;
    /**
     * Receives the WebServer instance once binding completes; disconnection only logs and keeps
     * the old reference.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger.debug("onServiceConnected");
            // The cast relies on the binder coming from WebServer, which is the service bound in
            // initData.
            WebServer.LocalBinder localBinder = (WebServer.LocalBinder) iBinder;
            webServer = localBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.debug("onServiceDisconnected  A");
        }
    };
    /**
     * Stays empty for OSS tasks (taskType "2") because doInBackground returns before assigning it;
     * while empty, onEventMainThread ignores events apart from setting statusReceived.
     */
    String taskId = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_download;
    }

    /**
     * Strips everything up to the last slash or backslash, so both Unix and Windows style sender
     * paths give a bare file name; null stays null.
     */
    private static String localFileName(String name) {
        if (name == null) {
            return null;
        }
        // For "C:\docs\a.pdf" the backslash at index 7 wins, giving "a.pdf"; a name with no
        // separator gives -1 and comes back whole from substring(0).
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(index + 1);
    }

    @Override
    public void initInjector() {
        appComponent.inject(this);
    }

    @Override
    public void initListeners() {
        // Both the close icon and the cancel button end in the cancel confirmation while
        // finishOnExit is false, since the icon calls the overridden finish().
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDownload();
            }
        });
    }

    /**
     * Overridden so every call to finish(), including the default back handling of Activity, goes
     * through cancelDownload until the download has ended; super.finish runs only when
     * finishOnExit is true.
     */
    @Override
    public void finish() {
        if (finishOnExit) {
            super.finish();
        } else {
            cancelDownload();
        }
    }

    /**
     * Unregisters from EventBus and unbinds WebServer; the service was also started with
     * startService in initData, so unbinding alone does not stop it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unbindService(serviceConnection);
    }

    /**
     * Task-level events store a final TaskDBInfo row and close the screen; file-level events
     * either advance the progress bar or patch the matching file entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onEventMainThread(TransferFileStatus status) {
        statusReceived = true;
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        // Task status strings are compared with decimal text: "1" is ignored, "3" or "6" is stored
        // as 6, "4" is stored as 7, and any other value is stored as 5.
        if (status.isTaskStatus == true) {
            if (status.taskstatus.equals(String.valueOf(1))) {
                return;
            }
            if (status.taskstatus.equals(String.valueOf(3)) || status.taskstatus.equals(String.valueOf(6))) {
                // Requires taskId and the TASKTYPE extra to hold decimal numbers; Long.parseLong
                // and Integer.parseInt throw otherwise. The stored JSON is this activity's copy of
                // the task.
                MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(taskId), Integer.valueOf(Integer.parseInt(taskType)), 6, new Gson().toJson(taskInfo)));
                // finishOnExit is set before finish() so the call closes the screen instead of
                // opening the cancel prompt.
                finishOnExit = true;
                finish();
            } else if (status.taskstatus.equals(String.valueOf(4))) {
                MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(taskId), Integer.valueOf(Integer.parseInt(taskType)), 7, new Gson().toJson(taskInfo)));
                finishOnExit = true;
                finish();
            } else {
                MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(taskId), Integer.valueOf(Integer.parseInt(taskType)), 5, new Gson().toJson(taskInfo)));
                finishOnExit = true;
                finish();
            }
            // This handler already runs on the main thread, so runOnUiThread executes the post at
            // once; posting the Integer 2 is the same signal onPostExecute sends, and exceptions
            // from subscribers are swallowed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EventBus.getDefault().post(2);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            // The position is divided by total_size, so it counts bytes of the whole task: e.g.
            // pos 2,500,000 of 10,000,000 gives 25%, while anything up to 5% is shown as 0%.
            if (TransferFilesStatus.Processing.toString().equalsIgnoreCase(status.taskstatus)) {
                if (downloadedBytes < status.pos) {
                    downloadedBytes = status.pos;
                }
                int percent = (int) (downloadedBytes * 100.0 / taskInfo.data.total_size);
                if (percent > 5) {
                    download_progress.setProgress(percent);
                    tv_process.setText(String.valueOf(percent) + "%");
                } else {
                    download_progress.setProgress(0);
                    tv_process.setText("0%");
                }
            } else if (status.isForOuter == false) {
                for (TaskInfoResponseFileInfo item : taskInfo.data.files) {
                    if (status.filekey != null && status.filekey.equals(item.key)) {
                        item.name = status.name;
                        // taskstatus must be numeric on this path; parseInt throws otherwise.
                        item.status = Integer.parseInt(status.taskstatus);
                        break;
                    }
                }
            }
        }
    }


    /**
     * Registers for events before anything else, reads the task JSON, type and source from the
     * intent, fills the header, then starts FileDownloadTask.
     */
    @Override
    public void initViews() {
        EventBus.getDefault().register(this);
        mTvTitle.setText(R.string.receiving);
        taskInfoJson = getIntent().getStringExtra("TASKINFO");
        taskType = getIntent().getStringExtra("TASKTYPE");
        source = getIntent().getStringExtra("key_source");
        // Without task JSON there is nothing to download, so the screen closes at once with
        // finishOnExit set to skip the cancel prompt.
        if (TextUtils.isEmpty(taskInfoJson)) {
            ToastUtils.showToastWithDuration(this, "no task info!", Toast.LENGTH_SHORT);
            finishOnExit = true;
            finish();
            return;
        }
        TextView tv_status = findViewById(R.id.tv_status);
        // Parse or formatting failures here are only logged; the header stays blank and the
        // download still starts with the same JSON.
        try {
            taskInfo = new Gson().fromJson(taskInfoJson, TaskInfoResponse.class);
            name.setText(taskInfo.data.upload_client_name);
            String sizeString = FileUtils.formatFileSize(taskInfo.data.total_size);

            String statusRecivingStr = getString(R.string.transfer_size);
            // The format string takes the formatted size and the file count; the colour span
            // covers the first sizeString.length() characters, which marks the size only when the
            // localized string starts with it.
            statusRecivingStr = String.format(statusRecivingStr, sizeString, taskInfo.data.files.length);
            SpannableString styledText = new SpannableString(statusRecivingStr);
            styledText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MyApplication.appContext, R.color.theme_1)), 0, sizeString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv_status.setText(styledText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        thumbView = findViewById(R.id.iv_thumb);

        // The same dialog serves the cancel confirmation and the final error messages.
        confirmDialog = new LoadingDialog(this);
        downloadTask = new FileDownloadTask();
        // Runs on the shared thread pool rather than the default serial executor, so it does not
        // queue behind other AsyncTasks in the app.
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskInfoJson);
        Tracker.getInstance().track("ReceivePage", "source", source);
        Glide.with(this).load(R.drawable.receiving).into(ivUpdloading);
    }

    /**
     * Starts and binds WebServer so a task without a host URL can learn the local address; binding
     * completes asynchronously, which is why doInBackground waits for webServer.
     */
    @Override
    protected void initData() {
        Intent intent = new Intent(context, WebServer.class);
        context.startService(intent);
        context.bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }


    /**
     * Only asks for confirmation. On confirm it cancels the background task, sends status 8 for
     * the transfer key and records a Cancel status off the main thread, then closes.
     */
    private void cancelDownload() {
        confirmDialog.showConfirm(getString(R.string.cancel_task), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.getInstance().track("ReceiveCancel", "source", source);
                if (downloadTask != null) {
                    downloadTask.cancel(true);
                    // finishOnExit is set here only when a task exists; the finish() below closes
                    // the screen only if it is true.
                    finishOnExit = true;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TransferApi.setTransferKeyStatus(taskInfo.transfer_key, taskInfo.data.id, "1", 8);
                            TransferFileStatus status = new TransferFileStatus();
                            status.taskstatus = TransferFilesStatus.Cancel.toString();
                            // WebServer.taskStatuses is a static map keyed by transfer key, so the
                            // Cancel entry is visible to WebServer code outside this activity.
                            WebServer.taskStatuses.put(taskInfo.transfer_key, status);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                finish();
            }
        });
    }

    /**
     * Fetches one preview image into the cache directory and shows it in thumbView. sourceType "3"
     * fetches from the sender's thum endpoint with the key as keycode; any other value downloads
     * the object host/fileKey_thumb through OssHelper, so host holds an object prefix in that
     * case.
     */
    class ThumbnailDownloadTask extends AsyncTask<Void, Void, String> {
        String fileKey;
        String sourceType;
        String host;

        public ThumbnailDownloadTask(String sourceType, String host, String fileKey) {
            this.sourceType = sourceType;
            this.host = host;
            this.fileKey = fileKey;
        }

        @Override
        protected String doInBackground(Void... aVoid) {
            try {
                // The cache file is named after the key plus "_thumb", so repeat downloads for the
                // same key target the same path.
                String outputfile = getCacheDir().getAbsolutePath() + File.separator + fileKey + "_thumb";
                boolean retvalue = false;
                if ("3".equals(this.sourceType)) {
                    String url = String.format("http://%s/thum?keycode=%s", this.host, this.fileKey);
                    retvalue = HttpUtils.downloadFile(url, outputfile, null);
                } else {
                    String objectname = this.host + File.separator + this.fileKey + "_thumb";
                    retvalue = OssHelper.downloadObject(DownloadFileActivity.this, objectname, outputfile, null);
                }
                // Returns the path on success, an empty string on a failed download and null on an
                // exception; onPostExecute treats empty and null alike as no thumbnail.
                return retvalue ? outputfile : "";
            } catch (Exception e) {

                return null;
            }
        }

        @Override
        protected void onPostExecute(String outputfile) {
            // The isFinishing check keeps the image from being loaded into a screen that is
            // closing.
            if (!TextUtils.isEmpty(outputfile) && thumbView != null && !isFinishing()) {
                Glide.with(DownloadFileActivity.this).load(new File(outputfile)).into(thumbView);
            }
        }
    }

    /**
     * Runs the whole receive in doInBackground and returns a code for onPostExecute: 1 closes the
     * screen, -1 and -2 show an error dialog, and -10 does nothing because an event already
     * handled the end.
     */
    class FileDownloadTask extends AsyncTask<String, Integer, Integer> {

        /**
         * Separate parse of the same JSON; downloads rename entries here to their local paths, and
         * this copy is what most TaskDBInfo rows serialize.
         */
        TaskInfoResponse taskInfo;
        boolean localMode = false;
        /**
         * Highest percentage shown so far; onProgressUpdate ignores anything not above it.
         */
        int lastProgress = 0;

        /**
         * Lets the Runnables inside this task create ThumbnailDownloadTask, an inner class of the
         * activity, with the qualified new syntax.
         */
        final DownloadFileActivity getOuterActivity() {
            return DownloadFileActivity.this;
        }

        /**
         * Downloads one file from OSS at object_prefix/key into the path chosen by AppUtils,
         * reporting progress over the whole task. On success the entry's name becomes the local
         * path, its status becomes 3 and the media scanner is asked to index the file.
         */
        private boolean downloadFile(final long completedBytes, TaskInfoResponseFileInfo item) {
            String outputfile = AppUtils.buildOutputPath(localFileName(item.name), item.type);
            boolean result = OssHelper.downloadObject(getBaseContext(),
                    String.format("%s/%s", taskInfo.data.object_prefix, item.key),
                    outputfile, new OSSProgressCallback<GetObjectRequest>() {
                        @Override
                        public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                            // e.g. 3,000,000 bytes of earlier files plus 1,000,000 of this one
                            // over a total of 8,000,000 gives (4,000,000.1 / 8,000,000) * 100,
                            // which truncates to 50.
                            Integer progress = (int) ((completedBytes + currentSize + 0.1) / taskInfo.data.total_size * 100);
                            publishProgress(progress);
                        }
                    });
            if (result) {
                item.name = outputfile;
                item.status = 3;
                try {
                    String[] paths = new String[]{outputfile};
                    // The scan callback is empty; the scan only makes the new file visible to
                    // media apps.
                    MediaScannerConnection.scanFile(getBaseContext(), paths, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }


        /**
         * Polls the server for the sender's upload status: checks cancellation and statusReceived,
         * sleeps 4 s, then asks TransferApi about the keys in keysHex. It returns the parsed
         * response on code 200, and null on cancel, on an event, on an empty reply or after three
         * failed attempts; a non-200 code or any exception uses up one attempt.
         */
        private TaskStatusResponse waitForUploadDone(String taskId, String keysHex) {

            int tryCount = 3;
            Logger.debug("DownloadFileTask WaitFileUploadDone");
            while (tryCount > 0) {
                try {
                    if (isCancelled()) {
                        return null;
                    }
                    if (statusReceived) {
                        return null;
                    }
                    // An InterruptedException from cancel(true) lands in the catch and costs an
                    // attempt; the next pass sees isCancelled, or the loop ends, and null is
                    // returned.
                    Thread.sleep(4000);
                    if (statusReceived) {
                        return null;
                    }
                    String strJson = TransferApi.getTaskStatus(taskInfo.data.id, "1", keysHex);
                    Logger.debug("DownloadFileTask WaitFileUploadDone taskstatus: " + strJson);
                    if (TextUtils.isEmpty(strJson) == false) {

                        TaskStatusResponse statusResponse = new Gson().fromJson(strJson, TaskStatusResponse.class);
                        if (statusResponse.code != 200) {
                            // A non-200 code is turned into an exception so it shares the retry
                            // path with network and parse errors.
                            throw new Exception("ee");
                        }
                        return statusResponse;
                    }
                    break;
                } catch (Exception ex) {
                    --tryCount;
                }
            }
            return null;
        }

        /**
         * Downloads every file straight from the sender's HTTP server and reports each step back
         * through update-status requests: status 1 at start, 3 or 4 per file, then 6 when all
         * succeeded, 7 otherwise, or 8 on cancel. The same final status is stored in TaskDBInfo,
         * and 1 is returned only when every file succeeded.
         */
        private int downloadViaLocalServer(final String[] params) {
            try {
                long completedByte = 0;
                String server = taskInfo.data.host_url.replace("http://", "").replace("/", "");
                // The device name is sent hex encoded rather than placed raw in the query string.
                String statusurl = String.format("http://%s/update-status?id=%s&keycode=%s&status=%d&receive_client_name=%s", server, taskInfo.data.id, taskInfo.transfer_key, 1, AppUtils.bytesToHex(AppUtils.getDeviceName().getBytes()));
                HttpUtils.httpGet(statusurl, "");
                // The thumbnail fetch runs in parallel and uses the transfer key as its key.
                new ThumbnailDownloadTask("3", server, taskInfo.transfer_key).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                boolean result = true;
                int successCount = 0;
                for (TaskInfoResponseFileInfo item : taskInfo.data.files) {
                    String destFile = AppUtils.buildOutputPath(localFileName(item.name), item.type);
                    // Cancellation is checked at the start of each file; a cancelled transfer
                    // reports status 8 to the sender, stores it and returns -1.
                    if (isCancelled()) {
                        statusurl = String.format("http://%s/update-status?id=%s&keycode=%s&status=%d", server, taskInfo.data.id, taskInfo.transfer_key, 8);
                        HttpUtils.httpGet(statusurl, "");
                        MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(taskInfo.data.id), Integer.valueOf(taskInfo.type), 8, new Gson().toJson(taskInfo)));
                        return -1;
                    }
                    // The sender's own path goes hex encoded into filepath, alongside the transfer
                    // key, task id and file key.
                    final String fileurl = String.format("http://%s/get-file?filepath=%s&keycode=%s&id=%s&filekey=%s", server, AppUtils.bytesToHex(item.name.getBytes()), taskInfo.transfer_key, taskInfo.data.id, item.key);
                    // baseBytes freezes the bytes of earlier files for the callback, which needs
                    // an effectively final value.
                    final long baseBytes = completedByte;
                    if (HttpUtils.downloadFile(fileurl, destFile, new HttpUtils.ProgressCallback() {
                        long lastUpdate = System.currentTimeMillis();

                        @Override
                        public void onProgress(long currentSize, long totalSize) {
                            // report progress to the sender at most once per second
                            if (System.currentTimeMillis() - lastUpdate > 1000) {
                                lastUpdate = System.currentTimeMillis();
                                // Progress is a fraction here: e.g. 2,000,000 earlier bytes plus
                                // 500,000 of this file over 10,000,000 gives 0.25, sent as
                                // progress=0.250000 through %f and published as 25.
                                double progress = (currentSize + baseBytes + 0.1) / taskInfo.data.total_size;

                                String statusurl = String.format("http://%s/update-status?id=%s&keycode=%s&progress=%f", server, taskInfo.data.id, taskInfo.transfer_key, progress);
                                HttpUtils.httpGet(statusurl, "");

                                publishProgress((int) (progress * 100));
                            }
                        }
                    })) {
                        // Each finished file is reported with its key and original path before the
                        // entry is renamed to the local file.
                        statusurl = String.format("http://%s/update-status?id=%s&keycode=%s&status=%d&filekey=%s&filepath=%s", server, taskInfo.data.id, taskInfo.transfer_key, 3, item.key, AppUtils.bytesToHex(item.name.getBytes()));
                        HttpUtils.httpGet(statusurl, "");

                        item.name = destFile;
                        item.status = 3;
                        try {
                            String[] paths = new String[]{destFile};
                            MediaScannerConnection.scanFile(getBaseContext(), paths, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ++successCount;
                    } else {
                        result = false;
                        statusurl = String.format("http://%s/update-status?id=%s&keycode=%s&status=%d&filekey=%s&filepath=%s", server, taskInfo.data.id, taskInfo.transfer_key, 4, item.key, AppUtils.bytesToHex(item.name.getBytes()));
                        HttpUtils.httpGet(statusurl, "");
                    }
                    // Every file's size is added whether it succeeded or not, so later files start
                    // from the right offset; item.size must be a decimal string or parseLong
                    // throws and the method returns -1.
                    completedByte += Long.parseLong(item.size);
                }
                // One failed file is enough to report 7; with an empty file list the loop is
                // skipped and the task counts as done.
                if (result == false || successCount != taskInfo.data.files.length) {
                    statusurl = String.format("http://%s/update-status?id=%s&keycode=%s&status=%d", server, taskInfo.data.id, taskInfo.transfer_key, 7);
                    HttpUtils.httpGet(statusurl, "");
                    MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(taskInfo.data.id), Integer.valueOf(taskInfo.type), 7, new Gson().toJson(taskInfo)));
                    return -1;
                }
                statusurl = String.format("http://%s/update-status?id=%s&keycode=%s&status=%d", server, taskInfo.data.id, taskInfo.transfer_key, 6);
                HttpUtils.httpGet(statusurl, "");
                MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(taskInfo.data.id), Integer.valueOf(taskInfo.type), 6, new Gson().toJson(taskInfo)));
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        /**
         * Used when the task type is "2": downloads every file from OSS in list order with no
         * status polling and no server updates, storing results with type 1005.
         */
        private int downloadViaOss(final String[] params) {
            try {
                new ThumbnailDownloadTask("2", taskInfo.data.object_prefix, taskInfo.data.id).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                long completedByte = 0;
                boolean result = true;
                int successCount = 0;
                for (TaskInfoResponseFileInfo item : taskInfo.data.files) {
                    String destFile = AppUtils.buildOutputPath(localFileName(item.name), item.type);
                    if (isCancelled()) {
                        // The first TaskDBInfo value here is the task id plus the current time in
                        // milliseconds, unlike the other paths, which pass the task id alone.
                        MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(taskInfo.data.id) + System.currentTimeMillis(), 1005, 8, new Gson().toJson(taskInfo)));
                        return -1;
                    }
                    final long baseBytes = completedByte;
                    boolean ret = OssHelper.downloadObject(getBaseContext(),
                            String.format("%s/%s", taskInfo.data.object_prefix, item.key),
                            destFile, new OSSProgressCallback<GetObjectRequest>() {
                                @Override
                                public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                                    Integer progress = (int) ((baseBytes + currentSize + 0.1) / taskInfo.data.total_size * 100);
                                    publishProgress(progress);
                                }
                            });
                    if (ret) {
                        item.name = destFile;
                        item.status = 3;
                        try {
                            String[] paths = new String[]{destFile};
                            MediaScannerConnection.scanFile(getBaseContext(), paths, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ++successCount;
                    } else {
                        result = false;
                    }
                    completedByte += Long.parseLong(item.size);
                }
                if (result == false || successCount != taskInfo.data.files.length) {
                    MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(taskInfo.data.id) + System.currentTimeMillis(), 1005, 7, new Gson().toJson(taskInfo)));
                    return -1;
                }
                MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(taskInfo.data.id) + System.currentTimeMillis(), 1005, 6, new Gson().toJson(taskInfo)));
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        /**
         * Picks the route: type "2" goes straight to OSS; an empty host_url means local mode,
         * where the address comes from the bound WebServer; a sender that answers the check
         * request is downloaded from directly; otherwise the task registers with the server and
         * polls until the sender's upload lets files be fetched from OSS.
         */
        @Override
        protected Integer doInBackground(String... params) {
            Logger.debug("DownloadFileTask doInBackground");
            taskInfo = new Gson().fromJson(params[0], TaskInfoResponse.class);
            if ("2".equals(taskType)) {
                return downloadViaOss(params);
            }
            // Set on this worker thread only for non-OSS tasks; from here on onEventMainThread no
            // longer ignores events.
            taskId = taskInfo.data.id;
            AppUtils.trackEvent("ReceiveModule", "RecieveProcess", "KeyConfirmSuccess");
            String ipserver = taskInfo.data.host_url;
            Logger.debug("DownloadFileTask doInBackground ipserver:" + ipserver);
            if (ipserver == null || TextUtils.isEmpty(ipserver)) {
                localMode = true;
                int trycount = 2;
                // give the web server service a moment to get bound
                while (trycount-- > 0 && webServer == null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (webServer != null && webServer.isServerRunning()) {
                    localIp = webServer.getAddress();
                    Logger.debug("DownloadFileTask doInBackground localIP :" + localIp);
                } else {
                    Logger.debug("DownloadFileTask doInBackground bindService is null.");
                }
            } else {
                String server = ipserver.replace("http://", "").replace("/", "");
                localMode = false;
                if (!server.contains("0.0.0.0") && !server.contains("127.0.0.1")) {
                    String checkurl = String.format("http://%s/check?id=%s&keycode=%s", server, taskInfo.data.id, taskInfo.transfer_key);

                    // An empty reply falls back to polling; any non-empty reply is taken as a live
                    // sender server.
                    String retstr = HttpUtils.httpGet(checkurl, "");
                    if (TextUtils.isEmpty(retstr)) {
                        Logger.debug("DownloadFileTask doInBackground OSS server");
                    } else {
                        Logger.debug("DownloadFileTask doInBackground is local server");
                        AppUtils.trackEvent("ReceiveModule", "RecieveProcess", "ConnectSuccess");
                        return downloadViaLocalServer(params);
                    }
                }
            }
            // Registers this receiver with status 1, retrying once on failure; local mode also
            // passes this device's server URL and name.
            try {
                boolean bResult;
                if (localMode) {
                    bResult = TransferApi.setStatusWithHost(taskInfo.data.id, "1", 1, "http://" + localIp + "/", AppUtils.getDeviceName());
                    if (!bResult) {
                        bResult = TransferApi.setStatusWithHost(taskInfo.data.id, "1", 1, "http://" + localIp + "/", AppUtils.getDeviceName());
                    }
                } else {
                    bResult = TransferApi.updateProgress(taskInfo.data.id, "1", 1, -1);
                    if (!bResult) {
                        bResult = TransferApi.updateProgress(taskInfo.data.id, "1", 1, -1);
                    }
                }

                if (bResult) {
                    AppUtils.trackEvent("ReceiveModule", "RecieveProcess", "ConnectSuccess");
                    // filemap holds files not yet handled; entries leave it when the sender
                    // reports them done or failed, and the loop below runs until it is empty.
                    Map<String, TaskInfoResponseFileInfo> filemap = new HashMap<String, TaskInfoResponseFileInfo>();
                    JSONArray jsArray = new JSONArray();
                    for (TaskInfoResponseFileInfo item : taskInfo.data.files) {
                        filemap.put(item.key, item);
                        jsArray.put(item.key);
                    }
                    // The key list travels as the hex encoding of a JSON array, e.g. keys a and b
                    // are sent as the hex bytes of ["a","b"].
                    String keysHex = AppUtils.bytesToHex(jsArray.toString().getBytes());
                    long completedByte = 0;
                    long lastUpdateTime = System.currentTimeMillis();
                    double lastProgressPercent = 0.0;
                    boolean result = true;
                    int completedCount = 0;
                    int totalFiles = 0;
                    boolean uithread_started = false;

                    // Each pass spends about four seconds inside waitForUploadDone before a single
                    // status request.
                    while (filemap.size() > 0) {
                        TaskStatusResponse statusresp = waitForUploadDone(taskInfo.data.id, keysHex);
                        // An event has taken over; -10 makes onPostExecute do nothing because the
                        // event handler closes the screen itself.
                        if (statusReceived) {
                            return -10;
                        }
                        if (isCancelled()) {
                            MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(taskInfo.data.id), Integer.valueOf(taskInfo.type), 8, new Gson().toJson(taskInfo)));
                            return -1;
                        }
                        // Null after cancellation or an event is handled above, so null here means
                        // the status requests failed or came back empty.
                        if (statusresp == null) {
                            return -1;
                        }

                        // Status 2 downloads files as the sender reports them, 3 downloads every
                        // remaining file and finishes, 4 and 5 store that status and stop, and any
                        // other value polls again.
                        switch (statusresp.data.status) {
                            case 2:
                                // give up when the sender's progress has not changed for 30 seconds
                                if (lastProgressPercent == statusresp.data.progress
                                        && System.currentTimeMillis() - lastUpdateTime > 30000) {
                                    MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(taskInfo.data.id), Integer.valueOf(taskInfo.type), 7, new Gson().toJson(taskInfo)));
                                    return -1;
                                } else {
                                    // Any change in the sender's progress resets the 30 second
                                    // timer; each finished download below resets it too.
                                    if (lastProgressPercent != statusresp.data.progress) {
                                        lastUpdateTime = System.currentTimeMillis();
                                        lastProgressPercent = statusresp.data.progress;
                                    }
                                }
                                // The thumbnail task is started from the UI thread once, on the
                                // first status 2 reply.
                                if (uithread_started == false) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ThumbnailDownloadTask thumbnailDownloadTask = getOuterActivity().new ThumbnailDownloadTask("1", taskInfo.data.object_prefix, taskInfo.data.id);
                                            thumbnailDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        }
                                    });
                                    uithread_started = true;
                                }
                                // totalFiles takes the count from the latest reply and is compared
                                // with completedCount after the loop.
                                totalFiles = statusresp.data.files.length;
                                for (TaskStatusResponseFile file : statusresp.data.files) {
                                    TaskInfoResponseFileInfo item = filemap.get(file.key);
                                    if (item == null) {
                                        continue;
                                    }
                                    // Per-file status 1 removes the entry and downloads it now; 2
                                    // removes it and counts it as failed without downloading;
                                    // other values leave it for a later pass.
                                    switch (file.status) {
                                        case 1:
                                            filemap.remove(file.key);
                                            boolean ret = downloadFile(completedByte, item);
                                            lastUpdateTime = System.currentTimeMillis();
                                            if (ret) {
                                                ++completedCount;
                                            } else {
                                                result = false;
                                            }
                                            // completedByte grows after each download, so with
                                            // sizes 4 MB and 6 MB the second file's progress
                                            // starts at 4 of 10 MB, or 40%.
                                            completedByte += Long.parseLong(item.size);
                                            break;
                                        case 2:
                                            filemap.remove(file.key);
                                            completedByte += Long.parseLong(item.size);
                                            result = false;
                                            break;
                                    }
                                }
                                break;
                            // Everything still in filemap is downloaded in HashMap iteration
                            // order, which need not match the task's file order.
                            case 3: {
                                if (uithread_started == false) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ThumbnailDownloadTask thumbnailDownloadTask = getOuterActivity().new ThumbnailDownloadTask("1", taskInfo.data.object_prefix, taskInfo.data.id);
                                            thumbnailDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        }
                                    });
                                }
                                // downloadedCount is compared with filemap.size(), which holds
                                // only files not handled in earlier passes; earlier outcomes count
                                // only through result.
                                int downloadedCount = 0;
                                for (Map.Entry<String, TaskInfoResponseFileInfo> entry : filemap.entrySet()) {
                                    if (isCancelled()) {
                                        MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(taskInfo.data.id), Integer.valueOf(taskInfo.type), 8, new Gson().toJson(taskInfo)));
                                        return -1;
                                    }
                                    if (downloadFile(completedByte, entry.getValue())) {
                                        ++downloadedCount;
                                    } else {
                                        result = false;
                                    }
                                    completedByte += Long.parseLong(entry.getValue().size);
                                }
                                if (result && downloadedCount == filemap.size()) {
                                    // The final status is both sent and stored; the failure row
                                    // stores the original JSON with the sender's names, while the
                                    // success row stores the updated entries with local paths.
                                    TransferApi.updateProgress(taskInfo.data.id, "1", 6, -1);
                                    MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(taskInfo.data.id), Integer.valueOf(taskInfo.type), 6, new Gson().toJson(taskInfo)));
                                } else {
                                    TransferApi.updateProgress(taskInfo.data.id, "1", 7, -1);
                                    MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(taskInfo.data.id), Integer.valueOf(taskInfo.type), 7, params[0]));
                                }
                                return 1;
                            }
                            // Statuses 4 and 5 are stored with the original JSON; 5 returns -2 so
                            // onPostExecute shows the key_timeout message, while 4 gets the
                            // generic failure.
                            case 4:
                                MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(taskInfo.data.id), Integer.valueOf(taskInfo.type), 4, params[0]));
                                return -1;
                            case 5:
                                MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(taskInfo.data.id), Integer.valueOf(taskInfo.type), 5, params[0]));
                                return -2;
                            default:
                                break;
                        }
                    }
                    // Reached once every file has been reported in status 2 replies; success needs
                    // no failure and completedCount equal to the file count of the last reply.
                    if (result == false || (completedCount != totalFiles)) {
                        TransferApi.updateProgress(taskInfo.data.id, "1", 7, -1);
                        MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(taskInfo.data.id), Integer.valueOf(taskInfo.type), 7, params[0]));
                    } else {
                        TransferApi.updateProgress(taskInfo.data.id, "1", 6, -1);
                        MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(taskInfo.data.id), Integer.valueOf(taskInfo.type), 6, new Gson().toJson(taskInfo)));
                    }
                    return 1;
                } else {

                    // Both registration attempts failed: status 7 is stored and -1 returned
                    // without any further server call.
                    MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(taskInfo.data.id), Integer.valueOf(taskInfo.type), 7, new Gson().toJson(taskInfo)));
                    return -1;
                }
            } catch (Exception e) {
                // Any exception, such as a number parse error, ends in -1 through the return
                // below.
                Logger.debug("DownloadFileTask doInBackground doInBackground: " + e.toString());
            }
            return -1;
        }

        /**
         * Runs on the main thread after doInBackground; when the task was cancelled AsyncTask
         * calls onCancelled instead, so this is skipped.
         */
        @Override
        protected void onPostExecute(Integer result) {
            Tracker.getInstance().track("ReceiveSuccess", "source", source);
            if (result == -10) {
                return;
            }
            // Every result except -10 posts 2 on EventBus before any dialog, matching the post in
            // onEventMainThread.
            EventBus.getDefault().post(2);
            if (result == -1) {
                Tracker.getInstance().track("ReceiveSuccess", "is_success", "False");
                Tracker.getInstance().track("ReceiveSuccess", "fail_reason", getString(R.string.onlineTransferFailed));
                // The dialog's button is the way out, since it sets finishOnExit before calling
                // finish.
                confirmDialog.showMessage(R.string.onlineTransferFailed, -1, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishOnExit = true;
                        finish();
                    }
                });
            } else if (result == -2) {
                Tracker.getInstance().track("ReceiveSuccess", "is_success", "False");
                Tracker.getInstance().track("ReceiveSuccess", "fail_reason", getString(R.string.key_timeout));
                confirmDialog.showMessage(R.string.key_timeout, -1, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishOnExit = true;
                        finish();
                    }
                });
            } else {
                AppUtils.trackEvent("ReceiveModule", "RecieveProcess", "DownloadSuccess");
                Tracker.getInstance().track("ReceiveSuccess", "is_success", "True");
                finishOnExit = true;
                finish();
            }
        }

        /**
         * Accepts only values that rise and stay at or below 100, so repeated or stale callbacks
         * cannot move the bar back.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (progress[0] > lastProgress && progress[0] < 101) {
                lastProgress = progress[0];
                // e.g. the sequence 3, 7, 6, 12 updates at 3 (shown as 0%), 7 and 12, and skips 6.
                if (progress[0] > 5) {
                    download_progress.setProgress(progress[0]);
                    tv_process.setText(progress[0] + "%");
                } else {
                    download_progress.setProgress(0);
                    tv_process.setText("0%");
                }
            }
        }
    }
}
