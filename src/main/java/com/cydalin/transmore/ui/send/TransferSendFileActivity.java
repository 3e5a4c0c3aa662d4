/*
 * Runs the Wi-Fi send screen: it starts and binds the local WebServer service and writes that
 * server's address into the shared SendFileFragment.taskInfo. It then creates a transfer on the
 * remote API and shows the returned key and QR code. A ten-minute countdown runs, and the server
 * is polled for a receiver. CreateTransferTask fills the activity-level taskInfo in place, and
 * CreateLinkTask, CheckClientTask, the try_pct button and the EventBus handler all read that
 * object afterwards. The countdown's start time is stored through AccountManager, so onResume can
 * rebuild the remaining time after a pause. Either a receiver status above zero from polling or a
 * TransferFileStatus event hands off to FileUploadActivity.
 */
package com.cydalin.transmore.ui.send;

import app.account.AccountManager;
import app.apps.SendFileFragment;
import dialog.LoadingDialog;
import app.format.Logger;
import app.format.TransferApi;
import app.login.net.AccountApi;
import app.util.AppUtils;
import app.format.FileUtils;
import app.util.PreferenceHelper;
import app.util.ToastUtils;
import app.util.Tracker;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.transmore.R;
import com.cydalin.transmore.config.ServerConfig;
import com.cydalin.transmore.data.CreateTaskRespons;
import com.cydalin.transmore.data.FileTypes;
import com.cydalin.transmore.data.SendFileTaskInfo;
import com.cydalin.transmore.data.TransferFileStatus;
import com.cydalin.transmore.server.WebServer;
import com.cydalin.transmore.ui.base.BaseActivity;
import com.cydalin.transmore.ui.user.VipActivity;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferSendFileActivity extends BaseActivity {

    /**
     * Lifetime of a created key in seconds (600, i.e. 10 minutes), used both as the countdown
     * start and as the limit onResume measures elapsed time against.
     */
    final int TIMEOUT_SECONDS = 60 * 10;
    /**
     * Counts down once per tick of timerRunnable; onResume overwrites it from the stored send
     * timestamp.
     */
    int remainingSeconds = TIMEOUT_SECONDS;
    String serverUrl = ServerConfig.getApiUrl() + "key/del";
    /**
     * Filled in place by CreateTransferTask and returned as its result, so every later reader sees
     * the same object; inner classes reach it as TransferSendFileActivity.this.taskInfo because
     * their own taskInfo fields shadow it.
     */
    CreateTaskRespons taskInfo = new CreateTaskRespons();
    /**
     * Created while the activity is built, so timerRunnable runs on the main thread and may touch
     * views directly.
     */
    Handler handler = new Handler();
    /**
     * Each tick decrements before displaying, so from 600 the first tick shows 09:59; the tick
     * that reaches 0 shows 00:00 and re-posts once more, and the next one drops to -1 and calls
     * onCountdownFinished, which clamps it back to 0.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                remainingSeconds--;
                if (remainingSeconds >= 0) {
                    // Minutes and seconds with two digits each, e.g. 125 becomes "02:05".
                    timerText.setText(String.format("%02d:%02d", remainingSeconds / 60, remainingSeconds % 60));
                    handler.postDelayed(this, 1000);
                } else {
                    onCountdownFinished();
                }

            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }

    };
    private TextView keyText;
    private TextView timerText;
    private View loadingView;
    private View successView;
    private View errorView;
    /**
     * Receiver poll; stays null until a transfer is created successfully.
     */
    private CheckClientTask checkTask;
    private ImageView qrImage;
    LoadingDialog progressDialog;
    /**
     * Set by the get_link click and by CreateLinkTask.onPreExecute, cleared in its onPostExecute;
     * while true, further taps start no second link task.
     */
    boolean linkCreating = false;
    /**
     * Ensures the EventBus path starts FileUploadActivity at most once.
     */
    boolean transferStarted = false;
    /**
     * Ensures the polling path starts FileUploadActivity at most once.
     */
    boolean uploadStarted = false;
    /**
     * Removes pending ticks only; remainingSeconds is left as is, and onResume recomputes it from
     * the stored timestamp.
     */
    private void stopTimer() {

        if (handler != null) {
            handler.removeCallbacks(timerRunnable);
        }
    }

    /**
     * Acts only once remainingSeconds is zero or below, so the unconditional call from onResume
     * does nothing while time remains. On expiry it freezes the display, turns the key red, stops
     * polling and drops further ticks.
     */
    private void onCountdownFinished() {
        if (remainingSeconds <= 0) {
            remainingSeconds = 0;
            timerText.setText(String.format("00:00"));
            keyText.setTextColor(Color.RED);
            checkTask.cancel(true);
            // Clearing the stored timestamp makes the ts > 0 check in onResume fail, so a later
            // resume does not restart the expired countdown.
            AccountManager.getInstance(this).setSendTimestamp(-1);
            if (handler != null) {
                handler.removeCallbacks(timerRunnable);
            }
        }

    }

    private WebServer webServer = null;
    /**
     * On connection the transfer can only be created if the local server runs, because receivers
     * are pointed at its address.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            WebServer.LocalBinder binder = (WebServer.LocalBinder) service;
            webServer = binder.getService();
            if (webServer.isServerRunning()) {
                // The shared fragment task (a SendFileTaskInfo), not the activity's
                // CreateTaskRespons field of the same name.
                SendFileTaskInfo taskInfo = SendFileFragment.taskInfo;

                taskInfo.ipAddress = "http://" + webServer.getAddress() + "/";
                new CreateTransferTask(taskInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                keyText.setText("server error!");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only drops the reference; no transfer state is reset.
            webServer = null;
        }
    };

    /**
     * Creates a link-style transfer (transfer_type "2") for subscribers. The file list is sent
     * hex-encoded, and the client name is built from brand and model. On code 200 the key from the
     * current Wi-Fi transfer is marked with status "1" so that one is retired.
     */
    public class CreateLinkTask extends AsyncTask<Void, Void, Boolean> {
        SendFileTaskInfo taskInfo;
        /**
         * Raw reply kept for onPostExecute, which re-parses it instead of using the Boolean
         * result.
         */
        String responseStr;

        public CreateLinkTask(SendFileTaskInfo taskInfo) {
            this.taskInfo = taskInfo;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected Boolean doInBackground(Void... ints) {
            AppUtils.trackEvent("LinkProcess", "Click_CrateLink","1");
            HashMap<String, String> params = new HashMap<String, String>() {
                {
                    put("file_list", AppUtils.toHex(taskInfo.getFilesJson()));
                    put("transfer_type", "2");
                    put("upload_client_name", AppUtils.getBrand() + " " + AppUtils.getModel());
                    put("files_mark", taskInfo.getTaskType());

                }
            };


            AccountApi api = new AccountApi();
            responseStr = api.postToApi(params, "transfer/create");
            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                // The code is compared as a string; org.json's getString coerces a numeric 200 to
                // "200".
                if (jsonObject.has("code") && jsonObject.getString("code").equals("200")) {
                    TransferApi.setTransferKeyStatus(TransferSendFileActivity.this.taskInfo.transfer_key,
                            TransferSendFileActivity.this.taskInfo.id, "1", 5);
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean response) {
            linkCreating = false;
            if (!TextUtils.isEmpty(responseStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    if (jsonObject.has("code")) {
                        String code = jsonObject.getString("code");
                        if (!TextUtils.isEmpty(code)) {
                            if (code.equals("200")) {
                                Tracker.getInstance().logEvent("GetLink", "is_success", "True");
                                Tracker.getInstance().logEvent("", "source", "Send");
                                Intent intent = new Intent(getBaseContext(), FileUploadActivity.class);
                                intent.putExtra("TRANSFER_TYPE", "2");
                                intent.putExtra("TRANSFER_LINK_INFO", responseStr);
                                startActivity(intent);
                                finish();
                                return;
                            } else if (code.equals("204012")) {
                                AppUtils.showStorageLimitDialog(getBaseContext());
                                Tracker.getInstance().logEvent("GetLink", "is_success", "False");
                                Tracker.getInstance().logEvent("GetLink", "fail_reason", "204012");
                                return;
                            } else if (jsonObject.has("msg")) {
                                Toast.makeText(getBaseContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                Tracker.getInstance().logEvent("GetLink", "is_success", "False");
                                Tracker.getInstance().logEvent("GetLink", "fail_reason", jsonObject.getString("msg"));
                                return;
                            } else {
                                Tracker.getInstance().logEvent("GetLink", "is_success", "False");
                                Tracker.getInstance().logEvent("GetLink", "fail_reason", "other");
                                return;
                            }
                        } else {
                            Tracker.getInstance().logEvent("GetLink", "is_success", "False");
                            Tracker.getInstance().logEvent("GetLink", "fail_reason", "code empty");
                        }
                    } else {
                        Tracker.getInstance().logEvent("GetLink", "is_success", "False");
                        Tracker.getInstance().logEvent("GetLink", "fail_reason", "object no code");
                    }
                } catch (Exception e) {
                    Tracker.getInstance().logEvent("GetLink", "is_success", "False");
                    Tracker.getInstance().logEvent("GetLink", "fail_reason", e.toString());
                    e.printStackTrace();
                }
            }
            Tracker.getInstance().logEvent("GetLink", "is_success", "False");
            Tracker.getInstance().logEvent("GetLink", "fail_reason", getString(R.string.check_connect));
            Toast.makeText(getBaseContext(), R.string.check_connect, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            linkCreating = true;
        }
    }

    /**
     * Creates the Wi-Fi transfer (transfer_type "1", transfer_id "110") using the wsid-retrying
     * post, then copies key, link, object prefix, id and expiry from the reply's data object into
     * the activity's taskInfo.
     */
    class CreateTransferTask extends AsyncTask<Void, Void, CreateTaskRespons> {
        SendFileTaskInfo taskInfo;

        public CreateTransferTask(SendFileTaskInfo taskInfo) {
            this.taskInfo = taskInfo;
        }

        @Override
        protected CreateTaskRespons doInBackground(Void[] ints) {

            Logger.debug("CreateTransferTask: doInBackground");
            String responsStr;
            // Analytics only; the empty catch means a file entry without "type" or any tracking
            // failure never blocks creating the transfer.
            try{
                AppUtils.trackEvent("SendModule", "SendProcess","ClickSend");
                for(Map.Entry<String, HashMap<String, Object>> entry:taskInfo.files.entrySet()){
                    AppUtils.trackEvent("SendModule", "Send_DataType",FileTypes.getTypeString(entry.getValue().get("type").toString()));
                }
                AppUtils.trackEvent("SendModule", "Send_DataAmount", FileUtils.formatFileSize(taskInfo.totalsize));
            }catch (Exception e){}

            try {

                HashMap<String, String> params = new HashMap<String, String>() {
                    {
                        put("file_list", AppUtils.toHex(taskInfo.getFilesJson()));
                        put("transfer_type", "1");
                        put("upload_client_name", AppUtils.getDeviceName());
                        put("transfer_id", "110");
                        put("files_mark", taskInfo.getTaskType());

                    }
                };

                // Posted against ServerConfig.getApiUrl(), the same base used for the other API
                // calls.
                responsStr = new AccountApi().postWithWsidRetry(params, "transfer/create", ServerConfig.getApiUrl());
                Logger.debug("CreateTransferTask transferCreatWsid responsStr:" + responsStr);
                try {
                    JSONObject jsonObject = new JSONObject(responsStr);
                    // The code is stored before the data fields are read, so it is set even if a
                    // later field is missing.
                    TransferSendFileActivity.this.taskInfo.code = jsonObject.getInt("code");
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    TransferSendFileActivity.this.taskInfo.transfer_key = dataObj.getString("transfer_key");
                    TransferSendFileActivity.this.taskInfo.link = dataObj.getString("transfer_link");
                    TransferSendFileActivity.this.taskInfo.prefix = dataObj.getString("object_prefix");
                    TransferSendFileActivity.this.taskInfo.id = String.valueOf(dataObj.getInt("id"));
                    TransferSendFileActivity.this.taskInfo.expire = dataObj.getInt("expire");
                    if(dataObj.has("msg")){
                        TransferSendFileActivity.this.taskInfo.message=dataObj.getString("msg");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failure text is stored in message; the outer catch does the same for errors
                    // raised while building or sending the request.
                    TransferSendFileActivity.this.taskInfo.message=e.getMessage();
                }
            } catch (Exception e) {
                    e.printStackTrace();
                    TransferSendFileActivity.this.taskInfo.message=e.getMessage();
            }
            // Returns the shared object itself; onPostExecute reads the field rather than its
            // parameter, which is the same reference.
            return TransferSendFileActivity.this.taskInfo;
        }

        @Override
        protected void onPostExecute(CreateTaskRespons createRespons) {
            loadingView.setVisibility(View.GONE);
            Logger.debug("CreateTransferTask createRespons.code:" + TransferSendFileActivity.this.taskInfo.code);
            // Only code 200 counts as success; any other value, including one left over from a
            // failed parse, shows the error view with its reload button.
            if (TransferSendFileActivity.this.taskInfo.code == 200) {
                successView.setVisibility(View.VISIBLE);
                // Records the creation time so onResume can compute how much of the 10 minutes is
                // left after a pause.
                AccountManager.getInstance(TransferSendFileActivity.this).setSendTimestamp(System.currentTimeMillis());
                startTimer();
                try {
                    // The link is encoded as a 200 x 200 pixel QR bitmap, then given rounded
                    // corners with radius 30.
                    Bitmap qrBitmap = new BarcodeEncoder().encodeBitmap(TransferSendFileActivity.this.taskInfo.link,
                            BarcodeFormat.QR_CODE,
                            200,
                            200);

                    Bitmap roundedQrBitmap = AppUtils.toRoundedBitmap(qrBitmap, 30, 30);
                    qrImage.setImageBitmap(roundedQrBitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }

                // Polling starts only after a successful creation, with transfer type "1" and the
                // id just stored.
                checkTask = new CheckClientTask(TransferSendFileActivity.this.taskInfo, "1");
                checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Shows the key split after its third character, e.g. "123456" as "123 456"; the
                // copy handler strips the space again. The key must have at least three characters
                // or substring throws.
                keyText.setText(TransferSendFileActivity.this.taskInfo.transfer_key.substring(0, 3) + " "
                        + TransferSendFileActivity.this.taskInfo.transfer_key.substring(3));
            } else {
                errorView.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected void onPreExecute() {
            loadingView.setVisibility(View.VISIBLE);
            successView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The activity finishes on key release, and the event is still passed to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//点击的是返回键
            if (event.getAction() == KeyEvent.ACTION_UP) {
                TransferSendFileActivity.this.finish();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is paired with the register(this) call in initData.
        EventBus.getDefault().unregister(this);
        // Pairs with bindService in initData; the service was also started with startService, so
        // unbinding alone does not stop it.
        unbindService(serviceConnection);

        // Clears the stored start time so a later send screen does not resume this countdown.
        AccountManager.getInstance(this).setSendTimestamp(-1);
        if (null != checkTask) {
            // cancel(true) interrupts the poll thread; the interrupted sleep is swallowed, one
            // more status request is made, and then the isCancelled loop check ends it.
            checkTask.cancel(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TransferFileStatus transferFileStatus) {
        new StringBuilder().append("onEventMainThread:").append(transferFileStatus.toString());
        if (null != checkTask) {
            checkTask.cancel(true);
        }
        if(!transferStarted){
            transferStarted = true;
            Intent intent = new Intent(getApplicationContext(), FileUploadActivity.class);
            intent.putExtra("TRANSFER_TYPE", "3");
            intent.putExtra("TRANSFER_INFO", taskInfo);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Polls TransferApi.getStatus every 4 seconds until cancelled. A 200 reply with data copies a
     * non-empty receive_client_name into the shared fragment task. A status above zero means a
     * receiver has connected and ends the loop with true.
     */
    class CheckClientTask extends AsyncTask<String, Integer, Boolean> {

        private final CreateTaskRespons respons;
        private final String transferType;

        public CheckClientTask(CreateTaskRespons taskInfo, String type) {
            this.respons = taskInfo;
            this.transferType = type;
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        protected Boolean doInBackground(String... params) {
            Logger.debug("CreateTransferTask checkClientConnected");
            try {
                String status;
                // Cancellation is checked only between rounds, so a round already past its sleep
                // still makes its request.
                while (!isCancelled()) {
                    try {
                        Thread.sleep(4 * 1000);
                    } catch (Exception e) {
                    }
                    status = TransferApi.getStatus(respons.id, transferType);
                    Logger.debug("CreateTransferTask checkClientConnected responsStr:" + status);
                    try {
                        JSONObject jsonObject = new JSONObject(status);
                        if (jsonObject.has("code")) {
                            String code = jsonObject.getString("code");
                            if (code.equals("200") && jsonObject.has("data")) {
                                JSONObject jo = jsonObject.getJSONObject("data");
                                if(jo.has("receive_client_name")) {
                                    String name = jo.getString("receive_client_name");
                                    if (!TextUtils.isEmpty(name)) {
                                        SendFileFragment.taskInfo.name = name;
                                    }
                                }
                                if (jo.has("status")) {
                                    // The status arrives as a string; a non-numeric value throws
                                    // NumberFormatException, which skips the JSONException catch,
                                    // so the outer catch ends polling with false.
                                    int receiverStatus = Integer.parseInt(jo.getString("status"));
                                    if (receiverStatus > 0) {
                                        return true;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Logger.debug("CreateTransferTask checkClientConnected onPostExecute");
            progressDialog.dismiss();
            if (result && !isCancelled()) {
                synchronized (this) {
                    // The flag, not the lock, prevents a second launch; the lock is this task
                    // instance, and onPostExecute runs on the main thread anyway.
                    if(!uploadStarted){
                        uploadStarted=true;
                        Logger.debug("CreateTransferTask checkClientConnected startActivity(intent);");
                        Intent intent = new Intent(getApplicationContext(), FileUploadActivity.class);
                        intent.putExtra("TRANSFER_TYPE", "1");
                        intent.putExtra("TRANSFER_INFO", respons);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Copies the text as a plain-text clip labelled "text" and toasts success; any failure is only
     * printed.
     */
    private void copyToClipboard(View v, String keyText) {
        try {
            ClipboardManager cmb = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("text", keyText));
            ToastUtils.showToast(v.getContext(), v.getContext().getResources().getString(R.string.copied_successfully));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first tick comes one second later; each call posts another chain, so it relies on
     * onPause having removed the previous one.
     */
    private void startTimer() {
        if(handler==null) {
            handler = new Handler();
        }
        handler.postDelayed(timerRunnable, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        long ts = AccountManager.getInstance(this).getSendTimestamp();
        if (ts > 0) {
            int leave = TIMEOUT_SECONDS - (int) ((System.currentTimeMillis() - ts) / 1000);
            if (leave <= 0) {
                remainingSeconds = 0;
            } else {
                remainingSeconds = leave;
                startTimer();
            }
        }
        onCountdownFinished();
    }

    @Override
    public void initViews() {
        // Drops any start time left by an earlier send, so no countdown appears before this
        // screen's transfer exists.
        AccountManager.getInstance(this).setSendTimestamp(-1);

        ((TextView) findViewById(R.id.action_bar_title)).setText(R.string.transfer_wifi);
        findViewById(R.id.action_bar).bringToFront();
        progressDialog = new LoadingDialog(this);
        loadingView = findViewById(R.id.loading);
        successView = findViewById(R.id.success);
        keyText = findViewById(R.id.key);
        timerText = findViewById(R.id.time);
        errorView = findViewById(R.id.error);
        findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Retries creation with the shared fragment task; it relies on ipAddress having
                // been set when the service connected.
                new CreateTransferTask(SendFileFragment.taskInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        loadingView.setVisibility(View.VISIBLE);
        successView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        qrImage = findViewById(R.id.qr_image);

        // Leaves the screen: polling stops, and the key's status is set to "1" on a separate
        // thread because the call goes over the network.
        findViewById(R.id.try_pct).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (checkTask != null && checkTask.getStatus() != AsyncTask.Status.FINISHED) {
                    checkTask.cancel(true);
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            TransferApi.setTransferKeyStatus(taskInfo.transfer_key, taskInfo.id, "1", 5);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // A non-empty purchase_sub preference counts as a subscription: subscribers get the link
        // button, others the VIP prompt.
        if (!TextUtils.isEmpty(PreferenceHelper.getInstance(this).getString("purchase_sub", ""))) {
            findViewById(R.id.get_link).setVisibility(View.VISIBLE);
            findViewById(R.id.link_vip).setVisibility(View.GONE);
        } else {
            findViewById(R.id.get_link).setVisibility(View.GONE);
            findViewById(R.id.link_vip).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btn_vip).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                startActivityWithExtras(VipActivity.class, "purchase_source", "Link");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        findViewById(R.id.get_link).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {

                // Checked again at click time, so a subscription bought after the screen opened is
                // honoured.
                if (!TextUtils.isEmpty(PreferenceHelper.getInstance(TransferSendFileActivity.this).getString("purchase_sub", ""))) {
                    if (checkTask != null) {
                        // Only a running poll is cancelled; a pending or finished one is left
                        // alone.
                        if (checkTask.getStatus() == AsyncTask.Status.RUNNING) {
                            checkTask.cancel(true);
                        }
                    }
                    if (!linkCreating) {
                        linkCreating = true;
                        new CreateLinkTask(SendFileFragment.taskInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    startActivityWithExtras(VipActivity.class, "purchase_source", "Link");
                    Tracker.getInstance().logEvent("PurchaseDisplay", "source", "Link");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                Tracker.getInstance().logAction("SendPageCopy");
                // Appending "" turns the CharSequence into a String; an empty key (before
                // creation) copies nothing.
                String copyToClip = keyText.getText() + "";
                if (!TextUtils.isEmpty(copyToClip)) {
                    // Removes the display space added after the third character.
                    copyToClipboard(v, copyToClip.replace(" ", ""));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Spins the reload icon endlessly around its own centre, one full turn every 1.5 seconds.
        ImageView refreshIcon = findViewById(R.id.reload_icon);
        //实例化旋转动画对象：RotateAnimation（开始角度，结束角度，中心点横坐标，中心点纵坐标，是以自身还是以父控件为中心）
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1500);//设置旋转时长，需要注意单位为毫秒
        animation.setRepeatCount(Animation.INFINITE);//设置动画执行次数，正整数（int型），如果为无限执行写Animation.INFINITE
        animation.setFillAfter(true);
        animation.setStartOffset(10);//设置动画开始时候的延迟时间
        refreshIcon.setAnimation(animation);//给图片添加动画事件
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        Intent intent = new Intent(this, WebServer.class);
        startService(intent);

        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void initListeners() {
    }

    @Override
    public int getLayoutId() {
        // Layout that supplies every view id looked up in initViews.
        return R.layout.activity_send_file_transfer;
    }

    @Override
    public void initInjector() {
        // Injection through the base class's appComponent.
        appComponent.inject(this);
    }
}
