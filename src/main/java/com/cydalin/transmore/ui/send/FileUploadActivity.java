/*
 * Shows the progress of sending a set of files and runs the upload on a background task. initViews
 * reads the transfer type from the intent. Type "2" also reads a link JSON string; every other
 * type reads a CreateTaskRespons. It then fills the receiver name and total size from the shared
 * SendFileFragment.taskInfo and starts an UploadTask unless the type is "3". UploadTask sends a
 * thumbnail and each file through OssHelper, reports progress to the screen and to TransferApi,
 * then records the result and closes. Until the finished flag is set, finish() asks for
 * cancellation instead, and CancelTask then cancels the upload. TransferFileStatus events from
 * EventBus can also move the bar, rename the receiver or end the task.
 */
package com.cydalin.transmore.ui.send;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.data.CreateTaskRespons;
import com.cydalin.transmore.data.SendFileTaskInfo;
import com.cydalin.transmore.data.TaskDBInfo;
import com.cydalin.transmore.data.TransferFileStatus;
import com.cydalin.transmore.data.TransferFilesStatus;
import com.cydalin.transmore.server.WebServer;
import com.cydalin.transmore.ui.base.BaseActivity;

import app.format.DialogUtil;
import app.format.OssHelper;
import app.format.TransferApi;
import app.apps.SendFileFragment;
import app.util.AppUtils;
import app.util.Tracker;

import dialog.LoadingDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.Glide;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileUploadActivity extends BaseActivity {

    @BindView(R.id.progress)
    ProgressBar progressBar;
    @BindView(R.id.iv_updloading)
    ImageView ivUpdloading;
    @BindView(R.id.tv_process)
    TextView tv_process;
    @BindView(R.id.tv_status)
    TextView tv_status;
    @BindView(R.id.btn_close)
    ImageView btn_close;
    TextView tvReceiverName;
    private LoadingDialog dialog;
    private CreateTaskRespons taskInfo;
    /**
     * Gate for finish(): while false, finish() asks for cancellation instead of closing, so every
     * path that really closes sets this true first.
     */
    private boolean finished = false;
    /**
     * Created once in initViews; cancelUpload checks its status and CancelTask cancels it.
     */
    UploadTask uploadTask;
    String message = "";
    @BindView(R.id.tv_title)
    TextView tvTitle;
    long pendingBytes = 0;
    /**
     * Highest byte position seen in Processing events; it only grows, so a smaller pos arriving
     * later never moves the bar back.
     */
    long reportedBytes = 0;
    /**
     * Transfer kind from the intent. "2" uploads under a link JSON, "1" is written to the local
     * database when it ends, and "3" starts no upload here.
     */
    private String transferType;
    /**
     * Raw JSON for type "2"; its data object supplies id and object_prefix.
     */
    private String linkInfo;
    @Override
    public void initInjector() {
        appComponent.inject(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_upload;
    }

    @Override
    public void initListeners() {
        btn_close.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                cancelUpload();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelUpload();
            }
        });
    }

    @BindView(R.id.btnCancel)
    Button btnCancel;


    /**
     * Any call to finish, including the default back handling, goes to the cancel confirmation
     * until the upload has ended; code that really wants to close sets finished first.
     */
    @Override
    public void finish() {
        if (finished) {
            super.finish();
        } else {
            cancelUpload();
        }
    }

    /**
     * Unregisters from EventBus to match the register in initViews. Resets the shared
     * SendFileFragment.taskInfo to a new object so the next send starts empty. If the fragment is
     * still alive, it refreshes its views.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        SendFileFragment.taskInfo = new SendFileTaskInfo();
        if (SendFileFragment.instance!=null) {
            SendFileFragment.instance.updateFloatView();
            SendFileFragment.instance.refreshFragments();
        }
    }

    @Override
    public void initViews() {
        tvTitle.setText(R.string.str_sending);
        Tracker.getInstance().trackPage("SendPage");
        Intent intent = getIntent();
        transferType = intent.getStringExtra("TRANSFER_TYPE");
        // Type "2" carries a link JSON string instead of a serialized CreateTaskRespons, so
        // taskInfo stays null on that path.
        if ("2".equals(transferType)) {
            AppUtils.trackEvent("LinkProcess","CrateLinkSuccess", "1");
            linkInfo = intent.getStringExtra("TRANSFER_LINK_INFO");
        } else {
            taskInfo = (CreateTaskRespons) intent.getSerializableExtra("TRANSFER_INFO");
        }
        tvReceiverName = findViewById(R.id.receiver_name);
        // Shows this device's name until a receiver name is known.
        if (!TextUtils.isEmpty(SendFileFragment.taskInfo.name))
            tvReceiverName.setText(SendFileFragment.taskInfo.name);
        else tvReceiverName.setText(AppUtils.getDeviceName());
        EventBus.getDefault().register(this);
        TextView fileInfo = findViewById(R.id.tv_total_files);
        String size = DialogUtil.formatSize(SendFileFragment.taskInfo.totalsize);
        String string = String.format(getString(R.string.str_total_files),size,SendFileFragment.taskInfo.files.size());
        SpannableString ss = new SpannableString(string);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(MyApplication.context,R.color.new_blue));
        // The span covers only the first size.length() characters, so the size must be the first
        // placeholder in str_total_files for it to be the coloured part.
        ss.setSpan(colorSpan,0,size.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        fileInfo.setText(ss);
        dialog = new LoadingDialog(this);
        // The null check keeps a second initViews call from executing another task, since an
        // AsyncTask can run only once.
        if (!"3".equals(transferType)) {
            if (uploadTask == null) {
                uploadTask = new UploadTask(SendFileFragment.taskInfo,taskInfo,transferType,linkInfo);
                uploadTask.execute(new Void[0]);
            }
        }
        Glide.with(this).asGif().load(R.mipmap.upload_energy).into(ivUpdloading);
    }
    @Override
    protected void initData() {

    }

    /**
     * Asks for confirmation first. On confirm, an upload that has already finished just closes;
     * otherwise CancelTask reports the cancellation off the main thread and closes when it is
     * done.
     */
    private void cancelUpload() {
        dialog.showConfirmDialog(getString(R.string.msg_cancel_upload), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_close.setEnabled(false);
                if (uploadTask != null && uploadTask.getStatus() == AsyncTask.Status.FINISHED) {
                    finished = true;
                    finish();
                } else {
                    // For type "2" the link's numeric id serves as both the task id and the status
                    // key. If parsing fails, both stay empty and the cancel request still runs
                    // with them.
                    String taskId= "",taskKey= "";
                    if(transferType.equals("2")){
                        try {
                            JSONObject jsonObject = new JSONObject(linkInfo);
                            JSONObject data = jsonObject.getJSONObject("data");
                            int id = data.getInt("id");
                            taskKey = taskId = String.valueOf(id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        taskId = taskInfo.id;
                        taskKey = taskInfo.transfer_key;
                    }
                    // Sends status 5 with progress -1. THREAD_POOL_EXECUTOR lets it run while
                    // UploadTask, started with execute(), still holds the default serial executor.
                    new CancelTask(taskId,taskKey, transferType, 5 ,- 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        });
    }

    /**
     * Reports a status to the server in the background and stores a Cancel status under the task
     * key. Then, on the main thread, it cancels UploadTask and closes the activity.
     */
    class CancelTask extends AsyncTask<Void, Void, Boolean> {
        private final String taskKey;
        private final String transferId;
        private final String transferType;
        private final int statusCode;
        double progressValue;

        public CancelTask(String transferId,String taskKey, String transferType, int statusCode, double progressValue) {
            this.transferId = transferId;
            this.taskKey = taskKey;
            this.transferType = transferType;
            this.statusCode = statusCode;
            this.progressValue = progressValue;
        }

        @Override
        protected Boolean doInBackground(Void... voidArr) {
            // Set before the network call so the pool-thread progress reporters in UploadTask stop
            // sending status 2 updates after the cancel.
            cancelRequested = true;
            boolean isUpdateProgress = TransferApi.updateProgress(this.transferId, this.transferType, this.statusCode, this.progressValue);
            TransferFileStatus transferFileStatus = new TransferFileStatus();
            transferFileStatus.taskstatus = TransferFilesStatus.Cancel.toString();
            // Stores the Cancel status under taskKey in WebServer.taskStatuses.
            WebServer.taskStatuses.put(taskKey, transferFileStatus);
            return isUpdateProgress;
        }

        @Override
        protected void onPostExecute(Boolean bool) {
            // cancel(true) makes UploadTask run onCancelled instead of onPostExecute once its
            // background work returns.
            if (FileUploadActivity.this.uploadTask != null) {
                FileUploadActivity.this.uploadTask.cancel(true);
            }
            // Only type "1" records the task, with state 5, in the local database; the activity
            // closes whatever the server call returned.
            if (transferType.equals("1")){
                MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(taskInfo.id), Integer.valueOf(Integer.parseInt(transferType)),5, SendFileFragment.taskInfo.toString()));
            }
            FileUploadActivity.this.finished = true;
            FileUploadActivity.this.finish();
        }
    }

    /**
     * Runs on the main thread. Task-level events (isTaskStatus) either set the receiver name
     * (status "1") or end the transfer. Ending stores state 3 for "6", 4 for "7" and 8 for any
     * other value, then closes. Other events either move the progress bar for Processing or copy a
     * per-file status into the shared file map.
     */
    @TargetApi(19)
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TransferFileStatus status) {
        new StringBuilder().append("onEventMainThread: ").append(status.toString());
        if (status.isTaskStatus) {
            if (status.taskstatus.equals(String.valueOf(1))) {
                String value = status.receive_client_name;
                SendFileFragment.taskInfo.name = value;
                tvReceiverName.setText(value);
            } else if (status.taskstatus.equals(String.valueOf(6))) {
                // These branches parse taskInfo.id, so they rely on a CreateTaskRespons having
                // been passed in the intent.
                MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(taskInfo.id), Integer.valueOf(Integer.parseInt(transferType)),3, SendFileFragment.taskInfo.toString()));
                finished = true;
                finish();
            } else if (status.taskstatus.equals(String.valueOf(7))){
                MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(taskInfo.id), Integer.valueOf(Integer.parseInt(transferType)),4, SendFileFragment.taskInfo.toString()));
                finished = true;
                finish();
            }else {
                MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(taskInfo.id), Integer.valueOf(Integer.parseInt(transferType)),8, SendFileFragment.taskInfo.toString()));
                finished = true;
                finish();
            }
            // Posts Integer 2 on the bus after every task-level event, including a name update;
            // any exception from posting is dropped.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        EventBus.getDefault().post(Integer.valueOf(2));
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            if (TransferFilesStatus.Processing.toString().equalsIgnoreCase(status.taskstatus)) {

                // Example: totalsize 200000 and pos 50000 give 25.0, so the bar shows 25%. Any
                // value of 5% or less is shown as 0%.
                if (reportedBytes < status.pos) {
                    reportedBytes = status.pos;
                }
                double totalSize = SendFileFragment.taskInfo.totalsize;
                double process = reportedBytes * 100.0/totalSize;
                int progress = (int) process;
                if (progress > 5) {
                    progressBar.setProgress(progress);
                    tv_process.setText(String.valueOf(progress) + "%");

                } else {
                    progressBar.setProgress(0);
                    tv_process.setText("0%");
                }
            } else if (!TextUtils.isEmpty(status.filekey)) {
                // Per-file events are matched to the shared file map by status.name; an unknown
                // name is ignored.
                HashMap<String, Object> fileEntry = SendFileFragment.taskInfo.files.get(status.name);
                if (fileEntry != null) {
                    fileEntry.put("status", status.taskstatus);
                }
            }
        }
        // Keeps the label in step with SendFileFragment.taskInfo.name, which a status "1" event
        // may have changed; with no name the device name set in initViews stays.
        if (!TextUtils.isEmpty(SendFileFragment.taskInfo.name) && !tvReceiverName.getText().equals(SendFileFragment.taskInfo.name)) {
            tvReceiverName.setText(SendFileFragment.taskInfo.name);
        }


    }

    /**
     * Written by CancelTask's background thread and read by UploadTask's reporters on pool
     * threads, hence volatile.
     */
    volatile boolean cancelRequested = false;

    /**
     * Type "2" is delegated to uploadLinkFiles. Other types report status 2, upload the thumbnail
     * and each file under createResponse.prefix, mark each file's status, then report the overall
     * result. onPostExecute records the result and closes; onCancelled cancels the pending OSS
     * requests.
     */
    class UploadTask extends AsyncTask<Void, Integer, Boolean> {
        SendFileTaskInfo sendInfo;
        CreateTaskRespons createResponse;
        /**
         * Highest percent shown so far; onProgressUpdate skips smaller or repeated values, even
         * across files.
         */
        int lastProgress = 0;
        String transferType;
        String transferJson;
        String taskId;
        /** Folder of this upload's objects: each file is stored as prefix/md5(path). */
        String uploadPrefix;
        public UploadTask(SendFileTaskInfo taskInfo, CreateTaskRespons taskJson, String type, String json) {
            this.sendInfo = taskInfo;
            this.createResponse = taskJson;
            this.transferType = type;
            this.transferJson = json;
        }


        /**
         * Reads object_prefix and id from the link JSON and uploads a thumbnail when the task type
         * is below 4. Each file then goes to prefix/md5(path). Success means at least one file
         * uploaded, and the server then gets status 3, otherwise 4. A cancel or any exception
         * returns false without a final status call.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        private Boolean uploadLinkFiles(){
            try {
                JSONObject jsonObject = new JSONObject(transferJson);
                JSONObject obj = jsonObject.getJSONObject("data");
                String prefix = obj.getString("object_prefix");
                uploadPrefix = prefix;
                int id = obj.getInt("id");
                boolean isUploadSuccess = false;
                String tid = taskId = String.valueOf(id);
                long start = 0;
                // getTaskType is parsed outside the thumbnail's try, so a non-numeric type throws
                // into the outer catch and the method returns false.
                if(Integer.parseInt(sendInfo.getTaskType())<4){
                    try {//上传缩略图
                        if (isCancelled())return false;
                        String thumbName = prefix + File.separator + tid + "_thumb";
                        boolean ok = OssHelper.putBytes(getApplicationContext(), thumbName, AppUtils.bitmapToPng(sendInfo.getCover()));
                        new StringBuilder().append("uploadLinkFiles: ").append(thumbName).append("  ").append(ok);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                for (Map.Entry<String, HashMap<String, Object>> entry : sendInfo.files.entrySet()) {
                    if (isCancelled())return false;
                    if (entry.getValue().get("type").equals("5")){
                        sendInfo.careteVCF(FileUploadActivity.this.getBaseContext());
                    }
                    // Copied into a final local because the anonymous callback can only capture
                    // effectively final values. Earlier files' bytes are added so progress covers
                    // the whole set: with 300 earlier bytes, 200 sent and totalsize 1000,
                    // (200+300+0.1)/1000*100 gives 50.
                    long fileStart = start;
                    boolean success = OssHelper.uploadFile(getApplicationContext(), prefix + File.separator + AppUtils.md5(entry.getKey()), entry.getKey(), new OSSProgressCallback() {
                        int lastPercent = 0;
                        @Override
                        public void onProgress(Object request, long currentSize, long totalSize) {
                            double progress = currentSize + fileStart + 0.1;
                            int percent = (int) (progress / sendInfo.totalsize*100);
                            // lastPercent belongs to one callback, so it only filters repeats
                            // within one file.
                            if (percent > lastPercent) {
                                lastPercent = percent;
                                publishProgress(percent);
                            }
                        }
                    });
                    if (isCancelled())return false;
                    if (success && !isUploadSuccess){
                        isUploadSuccess = true;
                    }
                    // Size comes from the entry's "size" value; a missing or non-numeric value
                    // throws into the outer catch.
                    start += Long.parseLong(entry.getValue().get("size").toString());
                }
                if (isUploadSuccess){
                    return TransferApi.updateProgress(tid, transferType,3,- 1);
                } else {
                    TransferApi.updateProgress(tid, transferType,4,- 1);
                    return false;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected Boolean doInBackground(Void[] voidArr) {
            if(transferType.equals("2")){
                return uploadLinkFiles();
            }
           // The task is first reported with status 2. If that server call fails, nothing is
           // uploaded and onPostExecute gets false.
           boolean updateProgressRspons= TransferApi.updateProgress(createResponse.id, transferType, 2,- 1);
            if (!updateProgressRspons)return false;
            uploadPrefix = createResponse.prefix;
            // Registers the prefix under the transfer key for the length of the upload;
            // onPostExecute removes it.
            if (createResponse.transfer_key != null && createResponse.prefix != null) {
                OssHelper.transferPrefixes.put(createResponse.transfer_key, createResponse.prefix);
            }
            String thumbName = createResponse.prefix + File.separator + createResponse.id + "_thumb";
            OssHelper.putBytes(getApplicationContext(), thumbName, AppUtils.bitmapToPng(sendInfo.getCover()));
            // A cancel during the thumbnail upload reports status 5 here. Later cancel checks
            // return without a server call, since CancelTask already reports 5.
            if (isCancelled()){
                TransferApi.updateProgress(createResponse.id, transferType, 5,- 1);
                return false;
            }
            long start = 0;
            boolean isUploadSuccess = false;
            long lastReportTime = System.currentTimeMillis();
            // Single-element array so the anonymous callbacks, one per file, can share and update
            // the last report time.
            final Long[] lastReportTimeObj = {lastReportTime};
            for (Map.Entry<String, HashMap<String, Object>> entry : sendInfo.files.entrySet()) {
                if(entry.getValue().get("type").equals("5")){
                    sendInfo.careteVCF(FileUploadActivity.this.getBaseContext());
                }
                long fileStart = start;
                boolean success = OssHelper.uploadFile(getApplicationContext(), createResponse.prefix + "/" + AppUtils.md5(entry.getKey()), entry.getKey(), new OSSProgressCallback() {
                    int lastPercent = 0;
                    @Override
                    public void onProgress(Object request, long currentSize, long totalSize) {
                        double progress = currentSize + fileStart + 0.1;
                        double percent = progress / sendInfo.totalsize * 100;
                        long currentTime = System.currentTimeMillis();
                        // report progress to the server at most every 5 seconds
                        long elapsedSeconds = (currentTime - lastReportTimeObj[0])/1000;
                        // Integer division means a report goes out only after at least 6000 ms. It
                        // carries the current percent as status 2 and runs on a pool thread so the
                        // upload callback is not blocked.
                        if (elapsedSeconds > 5 && !isCancelled()) {
                            lastReportTimeObj[0] = currentTime;
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                // Checked again on the pool thread, since a cancel may arrive
                                // between scheduling and sending.
                                if (!cancelRequested)
                                TransferApi.updateProgress(createResponse.id, transferType, 2, percent);
                                return null;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                        int ipercent = (int) percent;
                        if (ipercent > lastPercent) {
                            lastPercent = ipercent;
                            new StringBuilder().append("onProgress: ").append(String.valueOf(percent));
                            publishProgress(ipercent);
                        }
                    }
                });
                // Each file's result is stored in its entry as 1 or 2. It is also reported through
                // updateTaskStatus unless the task has been cancelled.
                if (success) {
                    entry.getValue().put("status", 1);
                    if (!isCancelled()) TransferApi.updateTaskStatus(createResponse.id, transferType, 1, - 1, entry.getKey());
                } else {
                    entry.getValue().put("status", 2);
                    if (!isCancelled()) TransferApi.updateTaskStatus(createResponse.id, transferType, 2, - 1, entry.getKey());
                }
                if (isCancelled())return false;
                if (success && !isUploadSuccess){
                    isUploadSuccess = true;
                }
                start += Long.parseLong(entry.getValue().get("size").toString());
            }
            // The overall result is success if any single file uploaded; the server gets 3 then,
            // otherwise 4.
            if (isCancelled())return false;
            if (isUploadSuccess){
                TransferApi.updateProgress(createResponse.id, transferType,3,- 1);
            } else {
                TransferApi.updateProgress(createResponse.id, transferType,4,- 1);
            }
            return isUploadSuccess;
        }

        /**
         * Runs on the main thread only when the task was not cancelled.
         */
        @Override
        protected void onPostExecute(Boolean success) {
            // Type "2" has no createResponse, hence the null check before removing the prefix
            // registration.
            if (createResponse != null && createResponse.transfer_key != null) {
                OssHelper.transferPrefixes.remove(createResponse.transfer_key);
            }
            // Type "1" always stores the result (3 for success, 4 for failure), posts 2 and
            // closes. Other types close on success after posting "refresh_link_list" and 1; on
            // failure they show a tip whose button closes.
            if ("1".equals(transferType)) {
                MyApplication.getDaoSession().insertOrReplace(new TaskDBInfo(Long.parseLong(createResponse.id), Integer.valueOf(Integer.parseInt(transferType)),success?3:4, sendInfo.toString()));
                EventBus.getDefault().post(Integer.valueOf(2));
                finished = true;
                finish();
            } else {
                if (success) {
                    EventBus.getDefault().post("refresh_link_list");
                    EventBus.getDefault().post(Integer.valueOf(1));
                    finished = true;
                    finish();
                } else {
                    dialog.showTipDialog(R.string.task_fail, -1, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finished = true;
                            finish();

                        }

                    });
                }
            }

        }

        /**
         * Accepts only rising values up to 100. Example: 3, then 7, then 6 shows 0%, then 7%, and
         * ignores 6.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            if (progress[0] > lastProgress && progress[0] < 101){
                lastProgress = progress[0];
                if (progress[0] > 5) {
                    progressBar.setProgress(progress[0]);
                    tv_process.setText(progress[0] + "%");
                } else {
                    progressBar.setProgress(0);
                    tv_process.setText("0%");
                }
            }
        }
        /**
         * Builds the same prefix/md5(path) key each upload used and passes it to
         * OssHelper.cancelTask for every file in the set.
         */
        @Override
        protected void onCancelled() {
            for (Map.Entry<String, HashMap<String, Object>> entry : sendInfo.files.entrySet()) {
                OssHelper.cancelTask(uploadPrefix + "/" + AppUtils.md5(entry.getKey()));
            }
        }
    }
}
