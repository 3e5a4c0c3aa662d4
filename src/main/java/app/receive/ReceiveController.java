/*
 * Runs the receive screen. It takes a transfer code that is typed or scanned, checks the network
 * type, and asks the server for the task info through GetTaskInfoTask, which opens
 * DownloadFileActivity with that info as JSON. A second path is driven by the startServiceWhat
 * handler message: it starts and binds the WebServer service, posts the task id and local address
 * to "key/ready", and starts a 15-second countdown. If an event reaches onEventMainThread before
 * the countdown ends, it opens the transfer history; otherwise the countdown's finish starts
 * StatusPollTask. The flags transferDone, waitingForTask and timedOut decide which of these paths
 * may act, and bindViews must run before any receive because it creates the countdown and looks up
 * the views.
 */
package app.receive;

import dialog.LoadingDialog;
import app.format.DialogUtil;
import app.format.HttpUtils;
import app.format.Logger;
import app.format.OssHelper;
import app.util.PreferenceHelper;
import app.util.AppUtils;
import app.util.ToastUtils;
import app.util.Tracker;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.cydalin.transmore.MyApplication;
import com.cydalin.transmore.R;
import com.cydalin.transmore.config.ServerConfig;
import com.cydalin.transmore.data.TaskInfoResponse;
import com.cydalin.transmore.data.TransferFileStatus;
import com.cydalin.transmore.server.WebServer;
import com.cydalin.transmore.ui.history.TransferHistoryActivity;
import com.cydalin.transmore.ui.receive.DownloadFileActivity;
import com.cydalin.transmore.ui.receive.ScanQRActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReceiveController {
    private ImageView clearButton;
    private Fragment fragment;
    private Activity activity;
    private RelativeLayout inputLayout;
    private Button receiveButton;
    private EditText codeInput;
    private TaskInfoResponse taskInfo;
    /**
     * The two what codes the handler below switches on; any other message value is ignored.
     */
    private final int startServiceWhat = 0x1000;
    private final int clearInputWhat = 0x1001;
    private final int scanRequestCode = 0x123;
    private String serverIp;
    StatusPollTask statusTask;
    private final int timeoutMs = 5000;
    /**
     * 15 * 1000 = 15000 ms, the wait between reporting the key ready and falling back to status
     * polling.
     */
    private final int countdownMs = 1000 * 15;
    CodeCountdownTimer countdownTimer;
    /**
     * The no-argument Handler uses the Looper of the thread that constructs this controller, so
     * input clearing and service starts run on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case clearInputWhat:
                    codeInput.setText("");
                    break;
                case startServiceWhat:
                    Intent intent = new Intent(activity, WebServer.class);
                    activity.startService(intent);
                    // serviceConnection is set when its field is declared, so in practice binding
                    // happens whenever webServer is still null or not running; the key is then
                    // reported from onServiceConnected, not here.
                    if (serviceConnection == null
                            || webServer == null
                            || !webServer.isServerRunning()) {
                        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                        return;
                    }

                    serverIp = webServer.getAddress();
                    // A null or empty address is logged and the message stops here, so no
                    // countdown starts and nothing is sent to the server.
                    if (serverIp == null || TextUtils.isEmpty(serverIp)) {
                        Logger.error("mServerIp null" + serverIp);
                        return;
                    }

                    reportKeyReady();
                    break;
            }
        }
    };

    private InputMethodManager inputMethodManager;
    private View permissionTip;
    boolean serverStarted = false;
    private WebServer webServer = null;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.debug("onServiceConnected");
            // The cast holds only when the bound service returns WebServer.LocalBinder, which is
            // true for a service in this same process.
            WebServer.LocalBinder binder = (WebServer.LocalBinder) service;
            webServer = binder.getService();

            // A bound but stopped server is only logged; nothing here retries the start.
            if (webServer.isServerRunning()) {
                serverIp = webServer.getAddress();
                if (serverIp == null || TextUtils.isEmpty(serverIp)) {
                    Logger.error("mServerIp null" + serverIp);
                    return;
                }
                reportKeyReady();
            } else {
                Logger.debug("onServiceConnected: Start web server Error");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; webServer still holds the last service reference after a disconnect.
            Logger.debug("onServiceDisconnected  A");
        }
    };

    /**
     * Needs taskInfo and taskInfo.data to be set by an earlier GetTaskInfoTask, and countdownTimer
     * to be set by bindViews; otherwise the first lines throw. The timer starts before the post,
     * and ReadyNotifyTask cancels it if the post gets no reply. The local address is also written
     * into taskInfo.data.host_url.
     */
    private void reportKeyReady() {
        countdownTimer.start();
        // Until the countdown ends, a transfer event ends the wait.
        waitingForTask = true;

        taskInfo.data.host_url = serverIp;
        // The map goes out as a single form field whose value is its JSON, in the shape
        // param={"key":<task id>,"ip":<address>}.
        final Map<String, String> params = new HashMap<>();
        params.put("key", taskInfo.data.id);
        params.put("ip", serverIp);

        Gson gson = new Gson();
        Logger.debug("param:" + gson.toJson(params));
        // The post is built on a fresh Handler tied to the current thread and runs one second
        // (1000 ms) after the countdown has already started.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ReadyNotifyTask task = new ReadyNotifyTask();
                task.execute(ServerConfig.getApiUrl() + "key/ready", String.format("param=%s", new Gson().toJson(params)));

            }
        }, 1000l);


    }

    /**
     * Dismisses the loading dialog even when there is no task info. The input is cleared by a
     * handler message, so the clear runs on a later pass of the handler's loop. Any exception
     * while starting the history screen is printed and swallowed.
     */
    private void openHistory(boolean isFromCloud, String presignedUrl) {
        loadingDialog.dismiss();
        try {
            if (this.taskInfo == null) {
                return;
            }
            this.handler.sendEmptyMessage(clearInputWhat);

            Intent intent = new Intent(activity, TransferHistoryActivity.class);
            intent.putExtra("key_transfer_type", 1);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void hideKeyboard() {
        ((InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);//强制隐藏键盘

    }


    /**
     * Any running status poll is cancelled first, so an earlier poll cannot later open history or
     * show a dialog over this new attempt. A code shorter than six characters, such as "12345",
     * shows a toast and hides the input layout that the receive button just showed.
     */
    private void startReceive(boolean intoScan) {
        if (statusTask != null) {
            statusTask.cancel(true);
        }

        String code = String.valueOf(codeInput.getText());
        if (TextUtils.isEmpty(code) || code.length() < 6) {
            ToastUtils.showToastResource(activity, R.string.transfer_key_invalid);
            inputLayout.setVisibility(View.GONE);
            return;
        }

        // Scanned input is labeled "Scan" and typed input "Digital"; the label goes both to
        // tracking and to the task as its source tag.
        if (intoScan) {
            source = "Scan";
        } else {
            try {
                source = "Digital";
            } catch (NumberFormatException e) {
                source = "Link";
            }
        }
        Tracker.getInstance().trackWithProperty("ReceiveClick", "source", source);
        // Network type 0 shows a one-button dialog and stops, type 1 goes through the confirmation
        // check below, and any other value starts the task directly at the end.
        int network = AppUtils.getNetworkType(activity);
        if (network == 0) {
            final LoadingDialog dialog = new LoadingDialog(activity);
            dialog.showMessage("", activity.getString(R.string.network_unavaliable_dialog), 0, activity.getString(R.string.confirm),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            inputLayout.setVisibility(View.GONE);
                        }
                    });
            return;

        }
        // The confirmation is skipped only when "networktime" holds a time later than five minutes
        // ago. For example, at 10:07:00 the cutoff is 10:02:00, so a stored 10:03:00 skips the
        // prompt and a stored 10:01:00 shows it. An empty or unparsable value also shows it.
        if (network == 1) {
            final String format = "yyyy-MM-dd HH:mm:ss";
            final SimpleDateFormat sdf = new SimpleDateFormat(format);
            boolean shouldshow = true;
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.add(Calendar.MINUTE, -5);

            String lastChoiceTime = PreferenceHelper.getInstance(activity).getString("networktime", "");
            if (!TextUtils.isEmpty(lastChoiceTime)) {
                try {
                    Date oldtime = sdf.parse(lastChoiceTime);
                    if (oldtime.getTime() > nowCalendar.getTime().getTime()) {
                        shouldshow = false;
                    }
                } catch (Exception e) {
                    // an unreadable stored time keeps the confirmation on
                }
            }
            if (shouldshow) {
                // The three listeners are confirm, cancel and the remember checkbox. Confirm hides
                // the input and starts the task. Ticking the box stores the time of the tick
                // itself, not of the confirm, and unticking stores "", which brings the prompt
                // back next time.
                loadingDialog.showNetworkConfirm(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            inputLayout.setVisibility(View.GONE);
                                            startReceiveTask(code, false, source);
                                            transferDone = false;
                                        }

                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            loadingDialog.dismiss();
                                        }

                                    },
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                if (isChecked) {
                                    Date date = new Date();
                                    PreferenceHelper.getInstance(activity).putString("networktime", sdf.format(date));
                                } else {
                                    PreferenceHelper.getInstance(activity).putString("networktime", "");
                                }
                            }
                        });
            } else {
                startReceiveTask(code, false, source);
                transferDone = false;
            }
            return;


        }
        // transferDone is cleared only after the task is started, so a new receive can again
        // accept one transfer event.
        startReceiveTask(code, false, source);
        transferDone = false;

    }

    final String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    final int storageRequestCode = 0x66;

    /**
     * Activity.checkSelfPermission exists only from API 23, so callers must check the version
     * first. permissionBanner comes from bindViews, which must have run.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void updatePermissionView() {
        int granted = activity.checkSelfPermission(storagePermission);
        if (granted == PackageManager.PERMISSION_DENIED) {
            permissionBanner.setVisibility(View.VISIBLE);
        } else {
            permissionBanner.setVisibility(View.GONE);
        }

    }

    /**
     * Only the keyboard service and dialog are set up here; views, listeners and the countdown
     * come from bindViews.
     */
    public ReceiveController(Activity activity, Fragment fragment) {
        this.inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.loadingDialog = new LoadingDialog(activity);
        this.activity = activity;
        this.fragment = fragment;
    }

    String source;

    /**
     * Acts at most once per wait, and only while the key is reported, not yet handled and the
     * countdown has not finished. Cancelling the countdown keeps its onFinish from starting a
     * status poll after history is opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final TransferFileStatus event) {
        Logger.debug("key -------onEventMainThread : " + transferDone);
        if (!transferDone && waitingForTask && !timedOut) {

            finishReceive(false);
            transferDone = true;
            loadingDialog.stopLoading();
            countdownTimer.cancel();
        }
    }

    /**
     * The history screen is opened with no cloud URL on this path.
     */
    private void finishReceive(boolean isFromCloud) {
        openHistory(isFromCloud, "");
    }

    private LoadingDialog loadingDialog;

    /**
     * permissionBanner and permissionTip are both looked up by R.id.permission, so they refer to
     * the same view.
     */
    public void bindViews(View view) {
        this.inputLayout = (RelativeLayout) view.findViewById(R.id.input_layout);
        this.codeInput = (EditText) view.findViewById(R.id.code_input);
        this.clearButton = (ImageView) view.findViewById(R.id.clear);


        // onTextChanged tracks "Input" on every change, including the programmatic clears and the
        // text set by receiveFromScan.
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Tracker.getInstance().track("Input");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }

            }
        });
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInput.setText("");
            }
        });

        this.receiveButton = (Button) view.findViewById(R.id.receive);
        permissionBanner = view.findViewById(R.id.permission);
        // The input layout is shown before the attempt, and each early return in startReceive and
        // the result handler of GetTaskInfoTask hide it again.
        receiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                inputLayout.setVisibility(View.VISIBLE);
                hideKeyboard();
                startReceive(false);
            }
        });
        View scan = view.findViewById(R.id.scan);
        scan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyboard();
                Tracker.getInstance().track("ScanClick");
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    Tracker.getInstance().track("CameraOpenDisplay");
                }

                // forSupportFragment makes the scan result come back through the fragment's
                // onActivityResult, with ScanQRActivity as the camera screen.
                IntentIntegrator.forSupportFragment(fragment).setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                        .setBarcodeImageEnabled(true).setCaptureActivity(ScanQRActivity.class).initiateScan();
            }
        });
        // A single timer serves every receive on this view; reportKeyReady restarts it and the
        // event handler or a failed ready post cancels it.
        this.countdownTimer = new CodeCountdownTimer(countdownMs, 1000);


        this.permissionTip = view.findViewById(R.id.permission);
        this.settingsButton = view.findViewById(R.id.settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's system details page, where the user can change its permissions.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });

    }

    /**
     * transferDone marks that an event already opened history. timedOut is set when the countdown
     * ends. waitingForTask is set once the key is reported. GetTaskInfoTask clears the last two on
     * a successful lookup.
     */
    boolean transferDone = false;
    boolean timedOut = false;
    boolean waitingForTask = false;

    View permissionBanner;
    private View settingsButton;


    /**
     * onFinish sets timedOut first, so a transfer event that arrives late is ignored. It then
     * replaces any poll with a new one for taskInfo.data.id.
     */
    class CodeCountdownTimer extends CountDownTimer {

        public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            timedOut = true;
            if (statusTask != null) statusTask.cancel(true);
            statusTask = new StatusPollTask(ReceiveController.this.taskInfo);
            statusTask.execute(ReceiveController.this.taskInfo.data.id);
            // 倒计时结束需要处理的事
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // 倒计时期间需要处理的事
            Logger.debug("onTick :" + millisUntilFinished);

        }
    }

    /**
     * The loop sleeps one second before each request, so the first query goes out about one second
     * after start. An empty reply or a code other than "200" just loops again. Cancelling with
     * true interrupts the sleep; the InterruptedException is caught, and AsyncTask then skips
     * onPostExecute for the cancelled task.
     */
    private class StatusPollTask extends AsyncTask<String, Integer, String> {

        private final TaskInfoResponse taskInfo;

        public StatusPollTask(TaskInfoResponse taskInfo) {
            this.taskInfo = taskInfo;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                while (!isCancelled()) {
                    Thread.sleep(1000);

                    String ret = HttpUtils.httpPost(ServerConfig.getApiUrl() + "key/get-status", "key=" + params[0]);
                    if (!TextUtils.isEmpty(ret)) {
                        JSONObject jsonObject = new JSONObject(ret);

                        boolean isOk = jsonObject.has("code") && jsonObject.getString("code").equals("200");
                        if (isOk) {
                            // Epoch seconds (the same in every zone), taken at each poll.
                            long currentTime = System.currentTimeMillis() / 1000;
                            // Both sides are epoch seconds. For example, expire 100 against a
                            // current time of 105 ends the poll with null, and null shows the
                            // invalid-code message.
                            if (jsonObject.has("expire") && jsonObject.getLong("expire") < currentTime) {
                                return null;
                            }

                            // Status "1" keeps polling and "2" returns a presigned URL for the
                            // key. Any other value returns null. A reply with no "status" throws
                            // from getString, which the catch turns into null.
                            if (jsonObject.has("status") && jsonObject.getString("status").equals("1")) {
                                continue;
                            } else if (jsonObject.getString("status").equals("2")) {
                                return OssHelper.getPresignedUrl(activity, params[0]);
                            } else {
                                return null;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs only for a poll that was not cancelled. A null or empty result shows the
         * invalid-code message; anything else opens the history screen.
         */
        @Override
        protected void onPostExecute(String presignedUrl) {
            loadingDialog.stopLoading();
            loadingDialog.dismiss();
            if (TextUtils.isEmpty(presignedUrl)) {
                DialogUtil.showMessage(activity, "", activity.getString(R.string.group_msg_invalid));
            } else {

                    openHistory(true, presignedUrl);

            }
        }
    }

    /**
     * params[0] is the full URL and params[1] is the form body built in reportKeyReady. Only an
     * empty or null reply counts as a failure; the content of a non-empty reply is not examined.
     */
    private class ReadyNotifyTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            Logger.debug("doInBackground(Params... params) called");
            return HttpUtils.httpPost(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String ret) {
            Logger.debug("onPostExecute:" + ret);
            if (ret == null || TextUtils.isEmpty(ret)) {
                // Cancelling the countdown here stops onFinish from starting a status poll for a
                // key the server never got.
                loadingDialog.stopLoading();
                countdownTimer.cancel();
                 /*网络错误*/
                DialogUtil.showMessage(activity, "", activity.getString(R.string.group_msg_invalid));
            }
        }
    }

    /**
     * Lets the owner stop a running status poll, for example when the screen stops receiving.
     */
    public void cancelStatusTask() {
        if (statusTask != null) {
            statusTask.cancel(true);
        }
    }

    /**
     * Setting the text also fires the text watcher. The scanned content may be a full link, and
     * startReceiveTask sorts that out after the length check.
     */
    public void receiveFromScan(String content) {
        codeInput.setText(content);
        startReceive(true);
    }

    public void startReceiveTask(final String code, boolean isGroupLink, final String source) {
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(MyApplication.getContext());
        }

        try {
            if (code.indexOf("/link/") > 0) {
                if (!isGroupLink) {
                    AppUtils.trackEvent("ReceiveModule", "Receive_LinkFrom", "InputLink");
                }

                (new GetTaskInfoTask(true, source)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, code.substring(code.lastIndexOf('/') + 1, code.length()), "2");
            } else if (code.indexOf("/transfer/") > 0) {
                AppUtils.trackEvent("ReceiveModule", "Receive_KeyFrom", "ScanQRcode");
                (new GetTaskInfoTask(false, source)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, code.substring(code.lastIndexOf('/') + 1, code.length()), "1");
            } else {
                AppUtils.trackEvent("ReceiveModule", "Receive_KeyFrom", "InputKey");
                (new GetTaskInfoTask(false, source)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, code, "1");
            }

        } catch (Exception e) {
            e.printStackTrace();
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Link mode sends link_code, and key mode sends transfer_key. Only key mode records taskKey,
     * so a link lookup stores "" as the response's transfer_key.
     */
    public class GetTaskInfoTask extends AsyncTask<String, Void, String> {
        boolean linkMode;
        String taskKey = "";
        String sourceTag;

        public GetTaskInfoTask(boolean isLinkMode, String tag) {
            this.linkMode = isLinkMode;
            this.sourceTag = tag;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String response;
                if (this.linkMode) {
                    response = HttpUtils.callTransferApi("transfer/get-info", new HashMap<String, String>() {
                        {
                            put("link_code", params[0]);
                            put("transfer_type", params[1]);
                        }
                    });
                } else { //key
                    AppUtils.trackEvent("ReceiveModule", "RecieveProcess", "StartRecieve");
                    taskKey = params[0];
                    response = HttpUtils.callTransferApi("transfer/get-info", new HashMap<String, String>() {
                        {
                            put("transfer_type", params[1]);
                            put("transfer_key", params[0]);
                        }
                    });
                }
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            Logger.debug("onPostExecute:" + result);
            inputLayout.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("code");
                // Codes 200 and 204100 are both parsed as TaskInfoResponse, and the flags are
                // reset for a fresh wait. 204100 shows the expired message and stops.
                if (code == 200 || code == 204100) {
                    taskInfo = new Gson().fromJson(result, TaskInfoResponse.class);
                    taskInfo.transfer_key = taskKey;
                    waitingForTask = false;
                    timedOut = false;
                    if (taskInfo != null) {
                        if (taskInfo.code == 204100) {
                            loadingDialog.stopLoading();
                            DialogUtil.showMessage(activity, "", activity.getString(R.string.group_msg_expired));
                            loadingDialog.stopLoading();
                            loadingDialog.dismiss();
                            return;
                        }

                        long freeStorage = DialogUtil.getAvailableStorage();

                        //out of storage space
                        if (freeStorage < taskInfo.data.total_size) {
                            loadingDialog.stopLoading();
                            DialogUtil.showMessage(activity, "", activity.getString(R.string.no_enought_space_dialog));
                            return;
                        }
                        codeInput.setText("");
                        Intent intent = new Intent(activity, DownloadFileActivity.class);
                        intent.putExtra("TASKINFO", new Gson().toJson(taskInfo));
                        // TASKTYPE repeats the transfer_type sent in the request: "2" for a link
                        // and "1" for a key.
                        intent.putExtra("TASKTYPE", linkMode ? "2" : "1");

                        intent.putExtra("key_source", sourceTag);
                        activity.startActivity(intent);
                    }

                } else {
                    // Any other code shows the server's "msg" text, and a reply without
                    // "msg" falls into the catch.
                    String msg = jsonObject.getString("msg");
                    DialogUtil.showMessage(activity, "", msg);
                    Tracker.getInstance().trackWithProperty("CodeExpired", "source", "Start");

                }

            } catch (Exception e) {
                e.printStackTrace();
                DialogUtil.showMessage(activity, "", activity.getString(R.string.group_msg_invalid));
                Tracker.getInstance().trackWithProperty("CodeExpired", "source", "Start");

            }

        }
    }
}
